/*
 * Holds the settings that the WSP and user-management scale configs share: which user to connect
 * as, and whether to treat them as a visitor, switch to them, register them or read the serial
 * number. It also carries slots to delete, Wi-Fi and firmware-update settings, and a key for Wi-Fi
 * traffic. Being package-private and abstract, it is used only through its subclasses. Every
 * member is a plain field with a getter and a setter, with no checks.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * What QNWspConfig and QNUserScaleConfig share: the user to connect as, what to do with them,
 * and the Wi-Fi and firmware to set up.
 */
abstract class ScaleUserConfig {
    /**
     * This flag and the four below it default to false, so a fresh config requests none of these
     * actions.
     */
    private boolean visitor;
    private boolean change;
    private boolean regist;
    private boolean readSN;
    private boolean delayScreenOff;
    /**
     * When this is null, no user is set for the connection.
     */
    private QNUser curUser;
    private QNBleOTAConfig otaConfig;
    private QNWiFiConfig wifiConfig;
    /**
     * Starts as an empty list rather than null. The getter returns this same list, so callers can
     * add slots in place. setDeleteUsers replaces the list and may set it to null.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private String otaUrl;
    /**
     * The 16-character length stated on the getter is not checked here; any text or null is
     * stored.
     */
    private String encryption;

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    /**
     * User slots to delete from the scale.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public void setDeleteUsers(List<Integer> deleteUsers) {
        this.deleteUsers = deleteUsers;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    /**
     * The 16-character key of the scale's Wi-Fi traffic.
     */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }
}
