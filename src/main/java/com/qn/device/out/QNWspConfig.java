/*
 * Holds the settings for connecting to a WSP scale, on top of the user, Wi-Fi and firmware
 * settings it inherits. It adds three switches, a fallback server URL and a location given as
 * longitude and latitude text. Every member is a plain field with a getter and a setter, so values
 * are kept exactly as set, with no checks.
 */
package com.qn.device.out;

/**
 * How to connect to a WSP scale (QNBleApi.connectWspDevice).
 */
public class QNWspConfig extends ScaleUserConfig {
    /**
     * Defaults to false, like the other two switches, until a setter is called.
     */
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    private String dataUrl;
    /**
     * Kept as the text it was given; this class neither parses it nor checks its range.
     */
    private String longitude;
    private String latitude;

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        this.bleTransfer = bleTransfer;
    }

    /**
     * The server URL used when the Wi-Fi config has none.
     */
    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
