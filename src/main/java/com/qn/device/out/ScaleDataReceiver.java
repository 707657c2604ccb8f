/*
 * Turns the scale service's broadcasts into calls on a QNScaleDataListener: connection state,
 * unsteady weight, a finished measurement, stored records, battery level and a failed height
 * measurement. The held device and user are stamped on every result. Both can be swapped through
 * the setters while the receiver stays registered, so later broadcasts use the new values. Each
 * broadcast first passes the MAC filter in isForDevice, which ScaleEventReceiver reuses.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a scale's measurements to the app's QNScaleDataListener. Once it holds a device it
 * ignores broadcasts for other MACs.
 */
public class ScaleDataReceiver extends BroadcastReceiver {
    /**
     * When null, broadcasts from every MAC are accepted and the listener is given a null device.
     */
    QNBleDevice device;
    /**
     * Copied into each converted measurement and stored record, so it should be set before data
     * arrives.
     */
    QNUser user;
    final QNScaleDataListener listener;

    public ScaleDataReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    /**
     * True when no device is held or when the broadcast's extra_mac matches the held device's MAC
     * exactly, letter case included.
     */
    boolean isForDevice(Intent intent) {
        return device == null || device.getMac().equals(intent.getStringExtra("extra_mac"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isForDevice(intent)) {
            return;
        }
        // String.valueOf turns a missing action into the text "null", so the switch goes to
        // default instead of throwing.
        switch (String.valueOf(intent.getAction())) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // The state is 0 when the extra is missing.
                listener.onScaleStateChange(device, intent.getIntExtra("extra_connection_state", 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra("extra_weight", 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                BleScaleData data = (BleScaleData) intent.getSerializableExtra("extra_scale_data");
                // Converts the raw reading together with the currently held user, so a user
                // swapped in later does not affect results already delivered.
                listener.onGetScaleData(device, QNScaleData.forUser(data, user));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA":
                @SuppressWarnings("unchecked")
                List<BleScaleData> stored = (List<BleScaleData>) intent.getSerializableExtra("extra_store_data");
                // Each stored record becomes its own QNScaleStoreData with the weight, time, both
                // resistances and heart rate. The current user and device go on every entry, so
                // all entries in one list share them.
                List<QNScaleStoreData> storeDataList = new ArrayList<>();
                for (BleScaleData item : stored) {
                    QNScaleStoreData storeData = new QNScaleStoreData();
                    storeData.setUser(user);
                    storeData.setWeight(item.getWeight());
                    storeData.setMeasureTime(item.getMeasureTime());
                    storeData.setResistance50(item.getResistance50());
                    storeData.setResistance500(item.getResistance500());
                    storeData.setHeartRate(item.getHeartRate());
                    storeData.setDevice(device);
                    storeDataList.add(storeData);
                }
                listener.onGetStoredScale(device, storeDataList);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA":
                // The battery level is 0 when the extra is missing.
                listener.onGetElectric(device, intent.getIntExtra("extra_battery", 0));
                break;
            case "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL":
                listener.onMeasureHeightFail(device);
                break;
            default:
                break;
        }
    }
}
