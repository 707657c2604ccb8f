package com.qn.device.constant;

/**
 * The user's goal, one input of the algorithm choice.
 */
public enum UserGoal {
    GOAL_NONE(0);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
