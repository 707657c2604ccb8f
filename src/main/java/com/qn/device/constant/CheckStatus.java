/*
 * Each constant pairs a fixed number with a readable message. Success is 0, and the failures take
 * the codes 1001 to 1023, one per constant in declaration order with no gaps. getCode and getMsg
 * expose the pair.
 */
package com.qn.device.constant;

/**
 * Result of an SDK call, handed to QNResultCallback as its code and message.
 */
public enum CheckStatus {
    /**
     * 0 is the only code below 1001, so a caller can tell success from failure by the number
     * alone.
     */
    OK(0, "success"),
    ERROR_NOT_INIT_SDK(1001, "the SDK is not initialised"),
    ERROR_FIRST_DATA_FILE_URI(1002, "the configuration file path is wrong or the file is empty"),
    ERROR_INIT_FILE(1003, "the configuration file can't be read"),
    ERROR_INVALIDATE_APP_ID(1004, "the appId is invalid"),
    ERROR_PACKAGE_NAME(1005, "the package name does not match the configuration"),
    ERROR_BLUETOOTH_UNSUPPORTED(1006, "the device does not support Bluetooth LE"),
    ERROR_BLUETOOTH_CLOSED(1007, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1008, "the location permission is missing"),
    ERROR_ILLEGAL_ARGUMENT(1009, "illegal argument"),
    ERROR_MISS_DISCOVERY_LISTENER(1010, "no discovery listener is set"),
    ERROR_MISS_DATA_LISTENER(1011, "no data listener is set"),
    ERROR_USER_GENDER(1012, "the user's gender must be male or female"),
    ERROR_USER_SHAPE_GOAL_TYPE(1013, "the user's shape and goal do not match an algorithm"),
    ERROR_USER_ID_EMPTY(1014, "the user id is empty"),
    ERROR_USER_BIRTHDAY(1015, "the user's birthday is invalid"),
    ERROR_USER_ATHLETE_TYPE(1016, "the athlete type must be 0 or 1"),
    ERROR_WSP_USER_SECRET(1017, "the WSP user secret must be from 1 to 9999"),
    ERROR_WSP_USER_INDEX(1018, "the WSP user index must be from 1 to 8"),
    ERROR_USER_SECRET(1019, "the user secret must be from 1 to 9999"),
    ERROR_USER_INDEX(1020, "the user index must be from 1 to 8"),
    ERROR_DEVICE_TYPE(1021, "the device type does not support this call"),
    ERROR_REGISTER_DEVICE(1022, "the device could not be registered"),
    ERROR_WIFI_PARAMS(1023, "the Wi-Fi parameters are invalid");

    /**
     * Callers receive this number, so renumbering a constant changes the results that existing app
     * code sees.
     */
    private final int code;
    private final String msg;

    /**
     * Both values are fixed per constant when the enum loads and never change afterwards.
     */
    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
