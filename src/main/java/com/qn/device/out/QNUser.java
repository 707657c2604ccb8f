/*
 * A person as the SDK sees them. build sets the body values and the scale slot, toBleUser turns
 * them into the SDK's BleUser, and initFromBleUser copies the values a scale reports back. Other
 * settings have their own setters and keep their defaults unless changed.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * A person who is measured. QNBleApi.buildUser checks the values before build is called.
 */
public class QNUser {
    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    /**
     * Shape and goal start at their NONE values, but build overwrites them with whatever is
     * passed, null included.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;
    private int selfhood;
    private boolean adjustBodyAge;
    /**
     * Both start true; build does not reset them, so earlier setter calls survive a later build.
     */
    private boolean measureFat = true;
    private boolean indicateDis = true;

    /**
     * height in cm, gender "male" or "female", index the user's slot on a user-management scale
     * and secret its key there.
     */
    public QNUser build(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape,
                        UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        // Every parameter is stored as given. selfhood, adjustBodyAge, measureFat and indicateDis
        // are left as they were.
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The user as a scale takes it, with slot and key for a user-management scale; null for a
     * gender other than "male" or "female".
     */
    public BleUser toBleUser(QNUser user, boolean isUserScale) {
        // Reads all values from the argument, not from this. The test is case-sensitive: "Male" or
        // a null gender returns null.
        if (!"male".equals(user.gender) && !"female".equals(user.gender)) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setHeight(user.height);
        // male becomes 1 and female becomes 0; initFromBleUser maps them back.
        bleUser.setGender("male".equals(user.gender) ? 1 : 0);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        // Slot and key are sent only to a user-management scale. Otherwise they stay at whatever
        // BleUser starts with.
        if (isUserScale) {
            bleUser.setUserIndex(user.index);
            bleUser.setUserKey(user.secret);
        }
        return bleUser;
    }

    /**
     * Any gender code other than 1 becomes "female". userId, shape, goal, clothes weight and
     * indicator config keep their current values.
     */
    public void initFromBleUser(BleUser bleUser) {
        height = bleUser.getHeight();
        gender = bleUser.getGender() == 1 ? "male" : "female";
        birthDay = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    /**
     * The algorithm the user chose, in force when above 0.
     */
    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    /**
     * 0, the starting value, or any negative number means no algorithm was chosen.
     */
    public boolean isSelfhoodValid() {
        return selfhood > 0;
    }

    public boolean isAdjustBodyAge() {
        return adjustBodyAge;
    }

    public void setAdjustBodyAge(boolean adjustBodyAge) {
        this.adjustBodyAge = adjustBodyAge;
    }

    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    public boolean isIndicateDis() {
        return indicateDis;
    }

    public void setIndicateDis(boolean indicateDis) {
        this.indicateDis = indicateDis;
    }

    public int getIndex() {
        return index;
    }

    /**
     * No range check here; a slot of 1 to 8 is expected on a user-management scale.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    /**
     * No range check here; the scale expects a key from 1 to 9999.
     */
    public void setSecret(int secret) {
        this.secret = secret;
    }
}
