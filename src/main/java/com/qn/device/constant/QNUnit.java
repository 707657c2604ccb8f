package com.qn.device.constant;

/**
 * The SDK's weight units, as set on QNConfig and passed to the convert calls.
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST = 3;
}
