package com.qn.device.constant;

/**
 * Area whose parameters the physique calculation uses; compared by its code.
 */
public enum QNAreaType {
    AreaTypeOther(0), AreaTypeAsia(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
