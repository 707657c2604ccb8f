package com.qingniu.heightscale.ble;

import android.content.Context;

import com.qingniu.scale.measure.ScaleStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the maker's service of height scales.
 */
public class HeightScaleBleService {
    public static final ScaleStandIn STAND_IN = new ScaleStandIn();

    public static void start(Context context, BleScale scale, BleUser user) {
        STAND_IN.start(context, scale, user);
    }

    public static void stop(Context context) {
        STAND_IN.stop();
    }
}
