/*
 * Builds the app-facing measurement from the SDK's BleScaleData. forUser first has the SDK compute
 * the data for the user's height, age, gender and athlete type, then copies weight, BMI, body fat
 * and time, and attaches the user.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * A measurement with the values computed from it for its user.
 */
public class QNScaleData {
    private double weight;
    private double bmi;
    private double bodyFat;
    private Date measureTime;
    private QNUser user;

    /**
     * Copies four values from the SDK model and returns this, so it can be chained after new. The
     * user is not touched.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        weight = data.getWeight();
        bmi = data.getBmi();
        bodyFat = data.getBodyFat();
        measureTime = data.getMeasureTime();
        return this;
    }

    /**
     * The measurement computed for the user; without a user it is taken as it is.
     */
    static QNScaleData forUser(BleScaleData data, QNUser user) {
        // initWithSecAthlete is called on the caller's BleScaleData, so that object is changed
        // too, not only the copy made here.
        if (user != null) {
            // false leaves slot and key unset, since only the person's body values are needed for
            // the calculation.
            BleUser bleUser = user.toBleUser(user, false);
            data.initWithSecAthlete(1, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        }
        QNScaleData scaleData = new QNScaleData().convertDataWithPhysiqueCalculation(data);
        // Set after conversion because convertDataWithPhysiqueCalculation does not carry a user.
        scaleData.user = user;
        return scaleData;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public QNUser getUser() {
        return user;
    }
}
