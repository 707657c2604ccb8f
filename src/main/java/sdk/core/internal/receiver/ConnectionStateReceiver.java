/*
 * Maps the BLE service's connection broadcasts onto QNBleConnectionChangeListener calls: state
 * changes are split into connecting, connected, disconnecting and disconnected, along with errors,
 * discovered services, the start of interaction and readiness. Listener, device and Wi-Fi config
 * are set from outside through setters. Without a listener every broadcast is dropped; without a
 * device, broadcasts from any MAC pass and the listener gets a null device.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * Hands a scale's connection states and errors to the app's QNBleConnectionChangeListener. Once
 * it holds a device it ignores broadcasts for other MACs. It also keeps the Wi-Fi config of the
 * connection being set up.
 */
public class ConnectionStateReceiver extends BroadcastReceiver {
    private QNBleConnectionChangeListener listener;
    private QNBleDevice device;
    /**
     * Only stored and returned here; onReceive never reads it.
     */
    private QNWiFiConfig wifiConfig;

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The MAC must match the held device's MAC exactly. A null device lets every broadcast
        // through.
        if (listener == null || (device != null && !device.getMac().equals(intent.getStringExtra("extra_mac")))) {
            return;
        }
        switch (String.valueOf(intent.getAction())) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing extra gives -1, which matches no state in onState and is ignored.
                onState(intent.getIntExtra("extra_connection_state", -1));
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
            // A timeout is reported through the same onConnectError call as an error, with code 0
            // when the extra is missing.
            case "com.qingniu.ble.BROADCAST_CONNECT_OUTTIME":
                listener.onConnectError(device, intent.getIntExtra("extra_error_code", 0));
                break;
            case "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.qingniu.ble.BROADCAST_ON_START_INTERACTING":
                listener.onStartInteracting(device);
                break;
            case "com.qingniu.ble.DEVICE_READY":
                listener.onReadyInteract(device);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the four BluetoothProfile connection states onto the matching listener calls; any other
     * value is ignored.
     */
    private void onState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTING:
                listener.onConnecting(device);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                listener.onConnected(device);
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                listener.onDisconnecting(device);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                listener.onDisconnected(device);
                break;
            default:
                break;
        }
    }
}
