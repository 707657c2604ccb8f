package com.qingniu.scale.model;

/**
 * Stand-in for the maker's scale library: a VA user's own settings.
 */
public class VaCustomConfig extends WspCustomConfig {
    private boolean babyMeasure;

    public void setBabyMeasure(boolean babyMeasure) {
        this.babyMeasure = babyMeasure;
    }
}
