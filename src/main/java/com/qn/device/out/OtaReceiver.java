/*
 * Turns firmware-upgrade broadcast intents into calls on a QNBleOTAListener. The intent's action
 * picks the listener method, and its extras carry the error code or the progress.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleOTAListener;

/**
 * Hands the progress of a firmware upgrade to the app. Once it holds a device it ignores
 * broadcasts for other MACs.
 */
public class OtaReceiver extends BroadcastReceiver {
    private final QNBleOTAListener listener;
    /**
     * Null until setDevice; until then broadcasts for every MAC are passed on with a null device.
     */
    private QNBleDevice device;

    public OtaReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no extra_mac gives null, which never equals the held MAC, so it is
        // ignored once a device is set.
        if (device != null && !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        // A null action becomes the text "null", which reaches default rather than throwing in the
        // switch.
        switch (String.valueOf(intent.getAction())) {
            case "action_ota_start":
                listener.onOTAStart(device);
                break;
            case "action_ota_upgrading":
                listener.onOTAUpgrading(device);
                break;
            case "action_ota_completed":
                listener.onOTACompleted(device);
                break;
            case "action_ota_failed":
            // A general Bluetooth error broadcast is reported as an upgrade failure and reads the
            // same extra_error_code, which defaults to 0.
            case "com.qingniu.ble.BROADCAST_ERROR":
                listener.onOTAFailed(device, intent.getIntExtra("extra_error_code", 0));
                break;
            case "action_ota_progress":
                // Progress is whatever integer the broadcast carries, and 0 if the extra is
                // missing.
                listener.onOTAProgress(device, intent.getIntExtra("extra_progress", 0));
                break;
            default:
                break;
        }
    }
}
