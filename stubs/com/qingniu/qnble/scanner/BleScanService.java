package com.qingniu.qnble.scanner;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * Stand-in for the maker's Bluetooth library: scans with the adapter's BluetoothLeScanner and
 * broadcasts what it sees. Without the ignore-advertise flag only scales pass.
 */
public class BleScanService {
    private static Callback callback;

    public static void startScan(Context context, String scanId, boolean notCheckGPS) {
        Context appContext = context.getApplicationContext();
        stopScan(appContext);
        callback = new Callback(appContext);
        send(appContext, new Intent("action_start_scan"));
        BleUtils.getBluetoothAdapter(appContext).getBluetoothLeScanner().startScan(callback);
    }

    public static void stopScan(Context context) {
        if (callback == null) {
            return;
        }
        BluetoothLeScanner scanner = BleUtils.getBluetoothAdapter(context).getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
        callback = null;
        send(context, new Intent("action_stop_scan"));
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static class Callback extends ScanCallback {
        private final Context context;

        Callback(Context context) {
            this.context = context;
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            ScanResult scan = new ScanResult(result.getDevice(), ScanRecord.parseFromBytes(bytes), result.getRssi());
            if (!BleUtils.isIgnoreAdvertise() && !ScaleBleUtils.isQNScale(scan)) {
                return;
            }
            send(context, new Intent("action_device_appear")
                    .putExtra("extra_device", result.getDevice())
                    .putExtra("extra_rssi", result.getRssi())
                    .putExtra("extra_scan_record", bytes));
        }

        @Override
        public void onScanFailed(int errorCode) {
            send(context, new Intent("action_scan_fail").putExtra("extra_error_code", errorCode));
        }
    }
}
