/*
 * Bundles, for one scale, the SDK's scale and user models, the scanned device, the app's delegate
 * and an Android context. The constructor only stores them, and every field is final, so a handler
 * stays bound to the same five objects for its whole life.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * Drives a scale through the app's own Bluetooth stack, which the delegate stands for.
 */
public class QNBleProtocolHandler {
    private final BleScale scale;
    private final BleUser user;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;
        this.context = context;
    }
}
