/*
 * Helpers shared by the tests in this package. readyApi sets up the Robolectric Bluetooth host and
 * returns the API. device builds a QNBleDevice from a raw advertisement that advertisement
 * assembles byte by byte. user builds a valid thirty-year-old user. Results and Recorder record,
 * in arrival order, the result codes and listener calls that tests assert on. send and idle run
 * the main looper so that broadcast receivers fire before a test reads what was recorded.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared setup of the tests: a Bluetooth host, stand-in advertisements, and recorders of results
 * and listener calls.
 */
class TestSupport {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every helper that needs the API calls this, so user() and readyApi() work on the instance
     * that getInstance returns for the same Application.
     */
    static QNBleApi api() {
        return QNBleApi.getInstance(app());
    }

    /**
     * A phone with BLE, the adapter on and the Bluetooth and location permissions granted, behind
     * the licence.
     */
    static QNBleApi readyApi() {
        // BLE support, an enabled adapter and both permissions are set on the shadows so that the
        // API's environment checks pass.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        // Setting the static flag directly skips initSdk, so tests that need no licence can run
        // their calls as if setup had finished.
        QNBleApi.SDK_INITIALIZED = true;
        return api();
    }

    static void idle() {
        // Runs every task queued on the main looper, including delayed posts that are already due,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void send(Intent intent) {
        // LocalBroadcastManager hands the intent to receivers through the main looper, so the idle
        // call that follows is what makes receivers run before send returns.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        idle();
    }

    static BluetoothDevice bluetoothDevice(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * The stand-in advertisement: local name, then manufacturer data of company 0xFFFF with type,
     * category, flags, default algorithm, model and the extra bytes.
     */
    static byte[] advertisement(String name, int type, int category, int flags, int algorithm, String model, int... extra) {
        // The output is two AD structures, each a length byte followed by that many bytes: a
        // complete-local-name record and a manufacturer-specific record.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length covers the 0x09 type byte and the name, so "QN-Scale" (8 characters) gives 9.
        out.write(name.length() + 1);
        out.write(0x09);
        out.writeBytes(name.getBytes(StandardCharsets.US_ASCII));
        // The length counts 1 type byte, 2 company bytes, 5 bytes for type, category, two flag
        // bytes and algorithm, and 4 model bytes, which sums to 3 + 9. A model of any length other
        // than four characters makes this byte wrong.
        out.write(3 + 9 + extra.length);
        // The first 0xFF is the AD type for manufacturer data, and the next two are company
        // 0xFFFF. Flags go in low byte first, so 1 << 13 is written as 0x00 then 0x20.
        out.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) type, (byte) category, (byte) flags, (byte) (flags >> 8), (byte) algorithm});
        out.writeBytes(model.getBytes(StandardCharsets.US_ASCII));
        for (int b : extra) {
            out.write(b);
        }
        return out.toByteArray();
    }

    static QNBleDevice device(String mac, int type, int category, int flags) {
        // Every device uses the same name, an RSSI of -50, algorithm 3 and model "0001". Only mac,
        // type, category and flags vary, which is what the tests use to pick the device kind.
        return new QNBleDevice().buildFromScan(bluetoothDevice(mac), -50, advertisement("QN-Scale", type, category, flags, 3, "0001"));
    }

    static QNUser user(int index, int secret) {
        // The birthday is thirty years and one extra day ago, so the thirtieth birthday has
        // already passed today.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, -1);
        // A fresh Results takes the build status, so a test's own Results only sees statuses from
        // the calls it makes.
        return api().buildUser("user-1", 175, "male", birthday.getTime(), 0, com.qn.device.constant.UserShape.SHAPE_NONE,
                com.qn.device.constant.UserGoal.GOAL_NONE, 0.0, index, secret, new Results());
    }

    /**
     * A negative count gives a future date, as the birthday check in UserConfigTest uses.
     */
    static Date yearsAgo(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        return calendar.getTime();
    }

    /**
     * Records the CheckStatus of each result, in order.
     */
    static class Results implements QNResultCallback {
        /**
         * Callbacks may arrive on threads other than the test thread while await polls, so the
         * list is copy-on-write.
         */
        final List<CheckStatus> statuses = new CopyOnWriteArrayList<>();

        @Override
        public void onResult(int code, String msg) {
            // Each CheckStatus whose code matches is added. A code that matches none is dropped,
            // so the list can be shorter than the number of results.
            for (CheckStatus status : CheckStatus.values()) {
                if (status.getCode() == code) {
                    statuses.add(status);
                }
            }
        }

        CheckStatus last() {
            // Returns null when no status has arrived.
            return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
        }

        /**
         * The last status once one has come, idling the main looper while waiting.
         */
        CheckStatus await() throws InterruptedException {
            // Waits at most 500 rounds of 10 ms, about five seconds, and idles the main looper
            // each round so that results posted there can arrive. If nothing comes in time, it
            // returns null.
            for (int i = 0; i < 500 && statuses.isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            return last();
        }
    }

    /**
     * Records every listener call as "method:mac[:value]".
     */
    static class Recorder implements QNBleDeviceDiscoveryListener, QNBleConnectionChangeListener, QNScaleDataListener,
            QNBleKitchenDataListener, QNBleOTAListener, QNBleRulerListener, QNBleStateListener {
        /**
         * One entry per listener call, such as "onGetSN:AA:00:00:00:03:01:SN1", or
         * "onStartScan:null" for calls that have no device.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Holds the raw value of each call, or the device when the call has no value, in the same
         * order as calls.
         */
        final List<Object> values = new CopyOnWriteArrayList<>();

        private void call(String method, QNBleDevice device, Object value) {
            // A null device is turned into the text "null", and a null value adds no trailing part
            // at all.
            calls.add(method + ":" + (device == null ? null : device.getMac()) + (value == null ? "" : ":" + value));
            values.add(value == null ? device : value);
        }

        @Override
        public void onDeviceDiscover(QNBleDevice device) {
            call("onDeviceDiscover", device, null);
        }

        @Override
        public void onKitchenDeviceDiscover(QNBleKitchenDevice device) {
            call("onKitchenDeviceDiscover", device, null);
        }

        @Override
        public void onRulerDeviceDiscover(QNBleRulerDevice device) {
            call("onRulerDeviceDiscover", device, null);
        }

        @Override
        public void onStartScan() {
            call("onStartScan", null, null);
        }

        @Override
        public void onStopScan() {
            call("onStopScan", null, null);
        }

        @Override
        public void onScanFail(int code) {
            call("onScanFail", null, code);
        }

        @Override
        public void onConnecting(QNBleDevice device) {
            call("onConnecting", device, null);
        }

        @Override
        public void onConnected(QNBleDevice device) {
            call("onConnected", device, null);
        }

        @Override
        public void onServiceSearchComplete(QNBleDevice device) {
            call("onServiceSearchComplete", device, null);
        }

        @Override
        public void onDisconnecting(QNBleDevice device) {
            call("onDisconnecting", device, null);
        }

        @Override
        public void onDisconnected(QNBleDevice device) {
            call("onDisconnected", device, null);
        }

        @Override
        public void onConnectError(QNBleDevice device, int errorCode) {
            call("onConnectError", device, errorCode);
        }

        @Override
        public void onStartInteracting(QNBleDevice device) {
            call("onStartInteracting", device, null);
        }

        @Override
        public void onReadyInteract(QNBleDevice device) {
            call("onReadyInteract", device, null);
        }

        @Override
        public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
            call("onGetUnsteadyWeight", device, weight);
        }

        @Override
        public void onGetScaleData(QNBleDevice device, QNScaleData data) {
            call("onGetScaleData", device, data);
        }

        @Override
        public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList) {
            call("onGetStoredScale", device, storedDataList);
        }

        @Override
        public void onGetElectric(QNBleDevice device, int electric) {
            call("onGetElectric", device, electric);
        }

        @Override
        public void onScaleStateChange(QNBleDevice device, int status) {
            call("onScaleStateChange", device, status);
        }

        @Override
        public void onMeasureHeightFail(QNBleDevice device) {
            call("onMeasureHeightFail", device, null);
        }

        @Override
        public void onGetSN(QNBleDevice device, String sn) {
            call("onGetSN", device, sn);
        }

        @Override
        public void onRegisterUserComplete(QNBleDevice device, QNUser user) {
            // Only the user's index is recorded, so a registration that gets slot 3 reads
            // "onRegisterUserComplete:<mac>:3".
            call("onRegisterUserComplete", device, user.getIndex());
        }

        @Override
        public void onDeleteUsersResult(QNBleDevice device, boolean success) {
            call("onDeleteUsersResult", device, success);
        }

        @Override
        public void onVisitUserResult(QNBleDevice device, boolean success) {
            call("onVisitUserResult", device, success);
        }

        @Override
        public void onSyncUserInfoResult(QNBleDevice device, boolean success) {
            call("onSyncUserInfoResult", device, success);
        }

        @Override
        public void onBowLocationResult(QNBleDevice device, boolean success) {
            call("onBowLocationResult", device, success);
        }

        @Override
        public void onResetScaleResult(QNBleDevice device, boolean success) {
            call("onResetScaleResult", device, success);
        }

        @Override
        public void onUpdateIdentifyWeightResult(QNBleDevice device, boolean success) {
            call("onUpdateIdentifyWeightResult", device, success);
        }

        @Override
        public void onSetUserScaleConfigResult(QNBleDevice device, boolean success) {
            call("onSetUserScaleConfigResult", device, success);
        }

        @Override
        public void onSetFatMeasurementResult(QNBleDevice device, boolean success) {
            call("onSetFatMeasurementResult", device, success);
        }

        @Override
        public void onGetDeviceSupportFunction(QNBleDevice device, int function) {
            call("onGetDeviceSupportFunction", device, function);
        }

        @Override
        public void onGetKitchenWeight(QNBleKitchenDevice device, double weight, boolean steady) {
            // Weight and steadiness are joined into one value, so a steady 2.5 is recorded as "2.5
            // steady".
            call("onGetKitchenWeight", device, weight + (steady ? " steady" : ""));
        }

        @Override
        public void onKitchenConnectionChange(QNBleKitchenDevice device, int state) {
            call("onKitchenConnectionChange", device, state);
        }

        @Override
        public void onKitchenError(QNBleKitchenDevice device, int errorCode) {
            call("onKitchenError", device, errorCode);
        }

        @Override
        public void onOTAStart(QNBleDevice device) {
            call("onOTAStart", device, null);
        }

        @Override
        public void onOTAUpgrading(QNBleDevice device) {
            call("onOTAUpgrading", device, null);
        }

        @Override
        public void onOTACompleted(QNBleDevice device) {
            call("onOTACompleted", device, null);
        }

        @Override
        public void onOTAFailed(QNBleDevice device, int errorCode) {
            call("onOTAFailed", device, errorCode);
        }

        @Override
        public void onOTAProgress(QNBleDevice device, int progress) {
            call("onOTAProgress", device, progress);
        }

        @Override
        public void onRulerConnectionChange(QNBleRulerDevice device, int state) {
            call("onRulerConnectionChange", device, state);
        }

        @Override
        public void onGetReceiveRealTimeData(QNBleRulerDevice device, double length) {
            call("onGetReceiveRealTimeData", device, length);
        }

        @Override
        public void onGetReceiveResultData(QNBleRulerDevice device, double length) {
            call("onGetReceiveResultData", device, length);
        }

        @Override
        public void onBleSystemState(QNBLEState state) {
            call("onBleSystemState", null, state);
        }
    }
}
