package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.measure.ScaleStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the maker's service of broadcast and one-to-one scales.
 */
public class ScaleBroadcastService {
    public static final ScaleStandIn STAND_IN = new ScaleStandIn();

    public static void start(Context context, BleScale scale, BleUser user, boolean notCheckGPS) {
        STAND_IN.start(context, scale, user);
    }

    public static void stop(Context context) {
        STAND_IN.stop();
    }
}
