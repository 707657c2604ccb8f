/*
 * Gets a ruler's connection state and its length readings: live values while measuring and the
 * final result.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleRulerDevice;

public interface QNBleRulerListener {
    void onRulerConnectionChange(QNBleRulerDevice device, int state);

    void onGetReceiveRealTimeData(QNBleRulerDevice device, double length);

    void onGetReceiveResultData(QNBleRulerDevice device, double length);
}
