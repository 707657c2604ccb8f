package com.qingniu.scale.model;

/**
 * Stand-in for the maker's scale library: a firmware image to send to a scale.
 */
public class WspOTAInfo {
    private byte[] otaData;
    private int otaVer;

    public void setOTAData(byte[] otaData) {
        this.otaData = otaData;
    }

    public void setOTAVer(int otaVer) {
        this.otaVer = otaVer;
    }
}
