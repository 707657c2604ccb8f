/*
 * Passes a tape ruler's connection state, live length and final length from TapeBleService's local
 * broadcasts to a QNBleRulerListener. register must be called before anything arrives. Listener
 * and device are set through setters. Without a listener every broadcast is dropped; without a
 * device, broadcasts from any MAC pass.
 */
package sdk.core.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.tape.ble.TapeBleService;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerDevice;

/**
 * Hands a tape ruler's connection state and lengths (cm) to the app's QNBleRulerListener. Once it
 * holds a device it ignores broadcasts for other MACs.
 */
public class RulerReceiver extends BroadcastReceiver {
    private QNBleRulerListener listener;
    private QNBleRulerDevice device;

    public void setListener(QNBleRulerListener listener) {
        this.listener = listener;
    }

    public QNBleRulerDevice getDevice() {
        return device;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    /**
     * Registers with LocalBroadcastManager for exactly these three actions, so only broadcasts
     * sent inside this app process through that manager reach this receiver.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(TapeBleService.ACTION_CONNECTION_STATE);
        filter.addAction(TapeBleService.ACTION_REAL_TIME_DATA);
        filter.addAction(TapeBleService.ACTION_RESULT_DATA);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The MAC must match the held ruler's MAC exactly.
        if (listener == null || (device != null && !device.getMac().equals(intent.getStringExtra("extra_mac")))) {
            return;
        }
        switch (String.valueOf(intent.getAction())) {
            case TapeBleService.ACTION_CONNECTION_STATE:
                // The state is 0 when the extra is missing.
                listener.onRulerConnectionChange(device, intent.getIntExtra("extra_connection_state", 0));
                break;
            case TapeBleService.ACTION_REAL_TIME_DATA:
                // Lengths are 0 when the extra is missing. Live readings and the final result come
                // in on different actions, so each goes to its own listener method.
                listener.onGetReceiveRealTimeData(device, intent.getDoubleExtra("extra_length", 0));
                break;
            case TapeBleService.ACTION_RESULT_DATA:
                listener.onGetReceiveResultData(device, intent.getDoubleExtra("extra_length", 0));
                break;
            default:
                break;
        }
    }
}
