package com.qn.device.listener;

/**
 * The app's side of a QNBleProtocolHandler.
 */
public interface QNBleProtocolDelegate {
}
