package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.measure.ScaleStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the maker's service of old WSP scales. A command succeeds only while a scale is
 * connected.
 */
public class ScaleWspBleService {
    public static final ScaleStandIn STAND_IN = new ScaleStandIn();

    public static void start(Context context, BleScale scale, BleUser user) {
        STAND_IN.start(context, scale, user);
    }

    public static void stop(Context context) {
        STAND_IN.stop();
    }

    public static boolean reset(Context context) {
        return STAND_IN.isConnected();
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return STAND_IN.isConnected();
    }

    public static boolean identifyWeight(Context context, double weight) {
        return STAND_IN.isConnected();
    }

    public static boolean setFatMeasurementSwitch(Context context, boolean measureFat, boolean isVisitor) {
        return STAND_IN.isConnected();
    }
}
