package com.qn.device.out;

import java.util.List;

/**
 * How to connect to a user-management scale (QNBleApi.connectUserScaleDevice).
 */
public class QNUserScaleConfig extends ScaleUserConfig {
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    private boolean babyCarryingModel;
    private List<QNUser> userlist;
    private int qnAreaType;

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    /**
     * Whether the settings last beyond this connection.
     */
    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public boolean isBabyCarryingModel() {
        return babyCarryingModel;
    }

    public void setBabyCarryingModel(boolean babyCarryingModel) {
        this.babyCarryingModel = babyCarryingModel;
    }

    /**
     * The users registered on the scale; every other slot from 1 to 8 is deleted.
     */
    public List<QNUser> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    /**
     * A QNAreaType code.
     */
    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }
}
