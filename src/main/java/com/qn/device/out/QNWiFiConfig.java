package com.qn.device.out;

import android.text.TextUtils;

/**
 * The Wi-Fi network and server that a Wi-Fi scale is set up with.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * The serve URL is an http or https URL.
     */
    public boolean checkServerVail() {
        return serveUrl != null && serveUrl.matches("https?://\\S+");
    }

    public boolean checkPWDVail() {
        return pwd != null;
    }

    public boolean checkSSIDVail() {
        return !TextUtils.isEmpty(ssid);
    }
}
