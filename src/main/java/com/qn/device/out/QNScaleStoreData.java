/*
 * Holds one offline record set field by field. generateScaleData rebuilds an SDK BleScaleData from
 * it and runs the same per-user calculation as a live measurement through QNScaleData.forUser.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.Date;

/**
 * A measurement the scale kept while no phone was connected; generateScaleData computes it for
 * its user.
 */
public class QNScaleStoreData {
    /**
     * May stay null, in which case generateScaleData returns the values without a per-user
     * calculation.
     */
    private QNUser user;
    private double weight;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private int category;
    private Date measureTime;
    private int userScaleFlag;
    private QNBleDevice device;

    public QNScaleData generateScaleData() {
        // A new BleScaleData each call, so repeated calls give independent results and do not
        // change this record.
        BleScaleData data = new BleScaleData();
        // Only weight, time, both resistances and heart rate go into the calculation; category,
        // user-scale flag and device are not copied.
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        // The user, if any, is attached to the result as well as used for the calculation.
        return QNScaleData.forUser(data, user);
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }
}
