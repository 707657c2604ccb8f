/*
 * A mutable settings object. Its fields start at false or 0, except the weight unit, which starts
 * at kilograms. Setters accept any value without checks.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * The app's settings for scanning and measuring; QNBleApi.getConfig returns the one in force.
 */
public class QNConfig {
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;
    /**
     * Starts at kilograms, so a config that is never changed still holds a QNUnit value (0 kg, 1
     * lb, 2 jin, 3 st).
     */
    private int unit = QNUnit.WEIGHT_UNIT_KG;
    private int heightUnit;
    private int duration;

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    /**
     * A QNUnit weight unit.
     */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * 0 for cm, 1 for inches.
     */
    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    /**
     * Stored as given; no range is checked here.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
