package com.qn.device.constant;

/**
 * State of the phone's Bluetooth. QNBleApi.getCurSystemBleState returns the ordinal, so the order
 * is part of the API.
 */
public enum QNBLEState {
    Unknown, Unsupported, Unauthiorized, PoweredOff, PoweredOn
}
