package com.qingniu.scale.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the maker's scale library: one measurement. Only BMI and body fat are computed,
 * body fat by the Deurenberg formula 1.2·BMI + 0.23·age − 10.8·male − 5.4.
 */
public class BleScaleData implements Serializable {
    public static String NOW_APP_ID;

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private double bmi;
    private double bodyFat;

    public static double getAdjustProtein() {
        return 0;
    }

    /**
     * height in cm, age in years, gender 1 for a man and 0 for a woman.
     */
    public void initWithSecAthlete(int secAthlete, int height, int age, int gender, int athleteType, double adjustProtein) {
        double meters = height / 100.0;
        bmi = weight / (meters * meters);
        bodyFat = 1.2 * bmi + 0.23 * age - 10.8 * gender - 5.4;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFat() {
        return bodyFat;
    }
}
