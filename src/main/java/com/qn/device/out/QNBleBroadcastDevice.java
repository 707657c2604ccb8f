package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A scale that sends its weight in its advertisement: bytes [9..10] of the manufacturer data are
 * the weight × 100 in kg (little endian), bit 0 of [11] says it is steady.
 */
public class QNBleBroadcastDevice extends QNBleDevice {
    private double weight;
    private boolean steady;

    public void buildData(Context context, ScanResult result) {
        if (read(result)) {
            byte[] data = ScaleBleUtils.getScaleData(result);
            if (data.length >= 12) {
                weight = ((data[9] & 0xFF) | ((data[10] & 0xFF) << 8)) / 100.0;
                steady = (data[11] & 1) == 1;
            }
        }
    }

    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }
}
