/*
 * Turns broadcast intents into calls on a QNBleKitchenDataListener. The intent's action picks the
 * listener method, and the intent's extras become its arguments.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleKitchenDataListener;

/**
 * Hands a kitchen scale's weight, connection state and errors to the app. Once it holds a device
 * it ignores broadcasts for other MACs.
 */
public class KitchenDataReceiver extends BroadcastReceiver {
    private final QNBleKitchenDataListener listener;
    /**
     * Null until setDevice is called; while it is null, broadcasts for any MAC pass the filter and
     * the listener gets a null device.
     */
    private QNBleKitchenDevice device;

    public KitchenDataReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extra_mac gives null here, which never equals the held MAC, so such
        // intents are dropped once a device is set.
        if (device != null && !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        // String.valueOf turns a null action into the text "null", which matches no case, so an
        // intent without an action falls to default instead of throwing.
        switch (String.valueOf(intent.getAction())) {
            case "com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA":
                // A missing extra reads as weight 0 and not steady.
                listener.onGetKitchenWeight(device, intent.getDoubleExtra("extra_weight", 0), intent.getBooleanExtra("extra_steady", false));
                break;
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra reads as 0, and a missing error code at the next case also
                // reads as 0.
                listener.onKitchenConnectionChange(device, intent.getIntExtra("extra_connection_state", 0));
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
                listener.onKitchenError(device, intent.getIntExtra("extra_error_code", 0));
                break;
            default:
                break;
        }
    }
}
