package com.qn.device.out;

/**
 * A tape ruler seen in a scan (device type 170).
 */
public class QNBleRulerDevice extends QNBleDevice {
}
