/*
 * Gets a kitchen scale's weight with a steadiness flag, its connection state and its error codes;
 * KitchenDataReceiver makes these calls.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

public interface QNBleKitchenDataListener {
    void onGetKitchenWeight(QNBleKitchenDevice device, double weight, boolean steady);

    void onKitchenConnectionChange(QNBleKitchenDevice device, int state);

    void onKitchenError(QNBleKitchenDevice device, int errorCode);
}
