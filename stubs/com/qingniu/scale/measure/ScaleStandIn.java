package com.qingniu.scale.measure;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

/**
 * Stand-in for the connection that the maker's scale services keep with a scale: no scale and no
 * protocol exist here. start keeps the scale and user and broadcasts the states connecting and
 * connected for the scale's MAC; stop broadcasts disconnected and forgets them. The scale's
 * measurements are what tests and tries send as broadcasts.
 */
public class ScaleStandIn {
    private final String stateAction;
    private Context context;
    private BleScale scale;
    private BleUser user;

    public ScaleStandIn() {
        this("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
    }

    public ScaleStandIn(String stateAction) {
        this.stateAction = stateAction;
    }

    public void start(Context context, BleScale scale, BleUser user) {
        this.context = context.getApplicationContext();
        this.scale = scale;
        this.user = user;
        sendState(BluetoothProfile.STATE_CONNECTING);
        sendState(BluetoothProfile.STATE_CONNECTED);
    }

    public void stop() {
        if (scale != null) {
            sendState(BluetoothProfile.STATE_DISCONNECTED);
            scale = null;
            user = null;
        }
    }

    public boolean isConnected() {
        return scale != null;
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }

    private void sendState(int state) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(stateAction)
                .putExtra("extra_mac", scale.getMac())
                .putExtra("extra_connection_state", state));
    }
}
