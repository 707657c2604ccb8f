package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * A kitchen scale; it advertises its weight as a broadcast scale does.
 */
public class QNBleKitchenDevice extends QNBleBroadcastDevice {
    private boolean bluetooth;

    /**
     * bluetooth is true for a kitchen scale that connects (type 101), false for one that only
     * broadcasts (type 123).
     */
    public void buildData(ScanResult result, boolean bluetooth) {
        buildData(null, result);
        this.bluetooth = bluetooth;
    }
}
