/*
 * Everything a connected scale reports reaches the app here: unsteady weights while the user
 * stands on it, finished measurements, measurements kept while offline, battery level, state
 * changes and serial number. It also receives a success flag for each user-management or setting
 * command sent to the scale. Each call names its device, so one listener can serve several scales.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.List;

public interface QNScaleDataListener {
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    /**
     * Each stored record can be turned into a full measurement with
     * QNScaleStoreData.generateScaleData.
     */
    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    void onGetElectric(QNBleDevice device, int electric);

    void onScaleStateChange(QNBleDevice device, int status);

    void onMeasureHeightFail(QNBleDevice device);

    void onGetSN(QNBleDevice device, String sn);

    void onRegisterUserComplete(QNBleDevice device, QNUser user);

    void onDeleteUsersResult(QNBleDevice device, boolean success);

    void onVisitUserResult(QNBleDevice device, boolean success);

    void onSyncUserInfoResult(QNBleDevice device, boolean success);

    void onBowLocationResult(QNBleDevice device, boolean success);

    void onResetScaleResult(QNBleDevice device, boolean success);

    void onUpdateIdentifyWeightResult(QNBleDevice device, boolean success);

    void onSetUserScaleConfigResult(QNBleDevice device, boolean success);

    void onSetFatMeasurementResult(QNBleDevice device, boolean success);

    void onGetDeviceSupportFunction(QNBleDevice device, int function);
}
