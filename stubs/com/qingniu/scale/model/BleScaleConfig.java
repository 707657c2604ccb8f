package com.qingniu.scale.model;

/**
 * Stand-in for the maker's scale library: the units a scale shows.
 */
public class BleScaleConfig {
    public static final int UNIT_KG = 1;
    public static final int UNIT_LB = 2;
    public static final int UNIT_JIN = 3;
    public static final int UNIT_ST = 4;

    private int scaleUnit = UNIT_KG;
    private int heightUnit;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }
}
