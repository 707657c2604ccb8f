package com.qingniu.scale.measure.ble;

import android.content.Context;

import com.qingniu.scale.measure.ScaleStandIn;
import com.qingniu.scale.model.BleScale;

/**
 * Stand-in for the maker's manager of BLE kitchen scales.
 */
public class ScaleFoodietManager extends ScaleStandIn {
    private static ScaleFoodietManager instance;
    private final Context context;

    private ScaleFoodietManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager(context);
        }
        return instance;
    }

    public void startConnect(BleScale scale) {
        start(context, scale, null);
    }

    public void stopConnect() {
        stop();
    }
}
