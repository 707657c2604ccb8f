/*
 * Handles the scanner's broadcasts. Start, stop and failure of the scan are passed straight on.
 * Each device that appears is sorted by ScaleBleUtils.checkScaleType into a kitchen, ruler or
 * ordinary device object. Every listener call is posted to the Handler, so the listener always
 * runs on that Handler's thread and never inside onReceive. stopScan asks BleScanService to stop
 * using the Context given at construction.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNBleRulerDevice;

/**
 * Turns the scan's broadcasts into calls of the app's QNBleDeviceDiscoveryListener, made on the
 * given Handler: kitchen scales (types 101 and 123), rulers (type 170) and other scales each as
 * their own kind of device. An advertisement that is not a scale's is dropped.
 */
public class DiscoveryReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    /**
     * Used only by stopScan; onReceive uses the Context passed to it instead.
     */
    private final Context context;

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    public void stopScan() {
        BleScanService.stopScan(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (String.valueOf(intent.getAction())) {
            case "action_start_scan":
                // Posted rather than called directly, so the listener runs on the Handler's thread
                // after onReceive returns.
                handler.post(listener::onStartScan);
                break;
            case "action_stop_scan":
                handler.post(listener::onStopScan);
                break;
            case "action_scan_fail":
                // The code is read into a local before posting, so the posted lambda captures the
                // value and does not keep the Intent.
                int code = intent.getIntExtra("extra_error_code", 0);
                handler.post(() -> listener.onScanFail(code));
                break;
            case "action_device_appear":
                // The RSSI is 0 when the extra is missing.
                onDeviceAppear(intent.getParcelableExtra("extra_device"), intent.getIntExtra("extra_rssi", 0),
                        intent.getByteArrayExtra("extra_scan_record"));
                break;
            default:
                break;
        }
    }

    private void onDeviceAppear(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // The scan record bytes are parsed into a ScanResult so that checkScaleType can inspect
        // them.
        ScanResult result = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(scanRecord), rssi);
        int type = ScaleBleUtils.checkScaleType(result);
        // -1 means the advertisement is not from a scale, so it is dropped without any listener
        // call.
        if (type == -1) {
            return;
        }
        if (type == 101 || type == 123) {
            QNBleKitchenDevice device = new QNBleKitchenDevice();
            // The second argument is true only for type 101, which separates the two kitchen
            // types.
            device.buildData(result, type == 101);
            handler.post(() -> listener.onKitchenDeviceDiscover(device));
        } else if (type == 170) {
            QNBleRulerDevice device = new QNBleRulerDevice();
            device.buildFromScan(bluetoothDevice, rssi, scanRecord);
            handler.post(() -> listener.onRulerDeviceDiscover(device));
        } else {
            // Any other scale type is built as a plain QNBleDevice from the raw device, RSSI and
            // record bytes.
            QNBleDevice device = new QNBleDevice().buildFromScan(bluetoothDevice, rssi, scanRecord);
            handler.post(() -> listener.onDeviceDiscover(device));
        }
    }
}
