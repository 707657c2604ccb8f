package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.measure.ScaleStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the maker's service of VA user-management scales. A command succeeds only while a
 * scale is connected.
 */
public class ScaleVAManagerService extends ScaleStandIn {
    private static ScaleVAManagerService instance;

    public static synchronized ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService();
        }
        return instance;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
        start(context, scale, user);
    }

    public void stopConnect() {
        stop();
    }

    public boolean switchUser(BleUser user) {
        return isConnected();
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return isConnected();
    }

    public boolean identifyWeight(double weight) {
        return isConnected();
    }

    public boolean setFatMeasurementSwitch(boolean measureFat, boolean isVisitor) {
        return isConnected();
    }

    public boolean setBabyCarryingModelSwitch(boolean babyCarrying) {
        return isConnected();
    }
}
