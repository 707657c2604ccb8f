package com.qn.device.out;

/**
 * Settings of kitchen scales.
 */
public class QNBleKitchenConfig {
}
