/*
 * Covers scanning and device building under Robolectric. Scan results seeded into the shadow LE
 * scanner become discovery callbacks from QNBleApi, sorted by kind into scale, kitchen and ruler
 * devices. Other tests pin down the order of the checks made before a scan, the Bluetooth state
 * the API reports, the ignore-advertise switch, enhanced broadcast, and how the build methods read
 * an advertisement handed to them directly. TestSupport's Recorder and Results collect callbacks
 * and statuses, and idle runs posted callbacks before they are read.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.advertisement;
import static com.qn.device.out.TestSupport.app;
import static com.qn.device.out.TestSupport.bluetoothDevice;
import static com.qn.device.out.TestSupport.idle;
import static com.qn.device.out.TestSupport.readyApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * An advertisement that no build method accepts: buildDevice returns null for it, and
     * discovery does not report it.
     */
    private static final byte[] STRANGER = {6, 0x09, 'P', 'h', 'o', 'n', 'e'};
    /**
     * Raw bytes that buildBroadcastDevice rejects with ERROR_ILLEGAL_ARGUMENT.
     */
    private static final byte[] JUNK = {9, 0x09, 'P'};

    /**
     * Seeds the shadow LE scanner; a result added here is delivered, with RSSI −60, once
     * startBleDeviceDiscovery starts a scan.
     */
    private static void addScanResult(String mac, byte[] record) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(bluetoothDevice(mac), ScanRecord.parseFromBytes(record), -60, 0));
    }

    /**
     * Returns the object recorded with the first matching call, on the assumption that Recorder
     * keeps values index for index with calls; a call that was never recorded makes indexOf return
     * −1, and get fails.
     */
    private static Object found(TestSupport.Recorder recorder, String call) {
        return recorder.values.get(recorder.calls.indexOf(call));
    }

    @Test
    public void discoveryReportsEachScaleAsItsKind() {
        QNBleApi api = readyApi();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        api.setBleDeviceDiscoveryListener(recorder);
        // Five results go in: a scale, a second scale with other flags, a kitchen scale, a ruler
        // and STRANGER.
        addScanResult("AA:00:00:00:00:01", advertisement("Scale", 100, 100, 1 << 5, 3, "0001"));
        addScanResult("AA:00:00:00:00:02", advertisement("Wsp", 140, 132, 1 << 13, 4, "0140"));
        addScanResult("AA:00:00:00:00:03", advertisement("Kitchen", 101, 101, 0, 0, "0101", 0, 0, 0));
        addScanResult("AA:00:00:00:00:04", advertisement("Ruler", 170, 170, 0, 0, "0170"));
        addScanResult("AA:00:00:00:00:05", STRANGER);

        TestSupport.Results start = new TestSupport.Results();
        api.startBleDeviceDiscovery(start);
        idle();

        assertEquals(CheckStatus.OK, start.last());
        // onStartScan plus one call for each of the four known devices makes five; STRANGER adds
        // none.
        assertEquals(5, recorder.calls.size());
        assertEquals("onStartScan:null", recorder.calls.get(0));
        QNBleDevice scale = (QNBleDevice) found(recorder, "onDeviceDiscover:AA:00:00:00:00:01");
        assertEquals(100, scale.getDeviceType());
        assertEquals("Scale", scale.getBluetoothName());
        assertEquals("0001", scale.getModeId());
        // The fifth advertisement argument comes back as getDefaultAlgorithm, and the mode id
        // string passes through unchanged.
        assertEquals(3, scale.getDefaultAlgorithm());
        assertTrue(scale.isSupportReadDeviceInfo());
        assertFalse(scale.isUserScale());
        QNBleDevice wsp = (QNBleDevice) found(recorder, "onDeviceDiscover:AA:00:00:00:00:02");
        // The second advertisement must yield all three of these flags on one device.
        assertTrue(wsp.isNewWspScale() && wsp.isUserScale() && wsp.isSupportBow());
        // Kitchen and ruler advertisements go to their own callbacks and device classes, not to
        // onDeviceDiscover.
        assertTrue(found(recorder, "onKitchenDeviceDiscover:AA:00:00:00:00:03") instanceof QNBleKitchenDevice);
        assertEquals("0170", ((QNBleRulerDevice) found(recorder, "onRulerDeviceDiscover:AA:00:00:00:00:04")).getModeId());

        api.stopBleDeviceDiscovery(new TestSupport.Results());
        idle();
        // Stopping adds onStopScan after the five calls from the scan.
        assertEquals("onStopScan:null", recorder.calls.get(5));
    }

    @Test
    public void discoveryChecksListenerThenBluetoothThenLocation() {
        QNBleApi api = readyApi();
        api.setBleDeviceDiscoveryListener(null);
        TestSupport.Results noListener = new TestSupport.Results();
        api.startBleDeviceDiscovery(noListener);
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER, noListener.last());

        api.setBleDeviceDiscoveryListener(new TestSupport.Recorder());
        // All three blockers are set at once and each later call lifts one, so the statuses give
        // the precedence: LE support, then adapter on, then location permission.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        TestSupport.Results results = new TestSupport.Results();
        api.startBleDeviceDiscovery(results);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        api.startBleDeviceDiscovery(results);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api.startBleDeviceDiscovery(results);
        // setNotCheckGPS(true) skips the location check, so the denied permission no longer blocks
        // the scan.
        api.getConfig().setNotCheckGPS(true);
        api.startBleDeviceDiscovery(results);
        api.getConfig().setNotCheckGPS(false);
        // The target SDK is read through the API's private context field; at 31 the denied
        // location permission does not stop the scan, and it goes back to 24 afterwards.
        ApplicationInfo info = ReflectionHelpers.<Context>getField(api, "context").getApplicationInfo();
        info.targetSdkVersion = 31;
        api.startBleDeviceDiscovery(results);
        info.targetSdkVersion = 24;

        assertEquals(List.of(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED, CheckStatus.ERROR_BLUETOOTH_CLOSED,
                CheckStatus.ERROR_LOCATION_PERMISSION, CheckStatus.OK, CheckStatus.OK), results.statuses);
        // stopBleDeviceDiscovery accepts a null callback.
        api.stopBleDeviceDiscovery(null);
    }

    @Test
    public void ignoreAdvertiseLetsEveryDeviceThrough() {
        QNBleApi api = readyApi();
        List<String> seen = new ArrayList<>();
        // Collects the MAC of every local action_device_appear broadcast.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(((android.bluetooth.BluetoothDevice) intent.getParcelableExtra("extra_device")).getAddress());
            }
        }, new IntentFilter("action_device_appear"));
        api.setBleDeviceDiscoveryListener(new TestSupport.Recorder());
        addScanResult("AA:00:00:00:00:05", STRANGER);

        api.startBleDeviceDiscovery(new TestSupport.Results());
        idle();
        // With ignoreAdvertise off, STRANGER is never broadcast.
        assertTrue(seen.isEmpty());

        // With ignoreAdvertise on, STRANGER is broadcast once with its MAC; the switch is turned
        // off again before asserting.
        api.setIgnoreAdvertise(true);
        api.startBleDeviceDiscovery(new TestSupport.Results());
        idle();
        api.setIgnoreAdvertise(false);
        assertEquals(List.of("AA:00:00:00:00:05"), seen);
        api.stopBleDeviceDiscovery(null);
    }

    @Test
    public void enhancedBroadcastRunsWithDiscovery() {
        QNBleApi api = readyApi();
        api.setBleDeviceDiscoveryListener(new TestSupport.Recorder());
        // With enhanceBleBroadcast set, starting discovery also starts QNAdvertiseManager
        // advertising, and stopping discovery ends it.
        api.getConfig().setEnhanceBleBroadcast(true);
        api.startBleDeviceDiscovery(new TestSupport.Results());
        assertTrue(QNAdvertiseManager.getInstance(null).isAdvertising());
        api.stopBleDeviceDiscovery(null);
        api.getConfig().setEnhanceBleBroadcast(false);
        assertFalse(QNAdvertiseManager.getInstance(null).isAdvertising());
    }

    @Test
    public void bleStateFollowsTheAdapter() throws Exception {
        QNBleApi api = readyApi();
        // getCurSystemBleState returns a QNBLEState ordinal. Each later step keeps the earlier
        // conditions, so the results give the precedence: missing LE support over a denied
        // BLUETOOTH permission, and that over the adapter being off.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());
        shadowOf(app()).denyPermissions(Manifest.permission.BLUETOOTH);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
    }

    @Test
    public void bleStateListenerHearsTheAdapterTurnOff() throws Exception {
        QNBleApi api = readyApi();
        TestSupport.Results init = new TestSupport.Results();
        // The SDK is initialised and awaited before the state listener is set.
        api.initSdk("app-1", "/no/licence.qn", init);
        init.await();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        // Setting null first must not stop the later listener from hearing state changes.
        api.setBleStateListener(null);
        api.setBleStateListener(recorder);
        // An adapter STATE_OFF broadcast on the application context becomes one onBleSystemState
        // call with PoweredOff.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(List.of("onBleSystemState:null:PoweredOff"), recorder.calls);
    }

    @Test
    public void buildDeviceReadsTheAdvertisement() {
        QNBleApi api = readyApi();
        TestSupport.Results results = new TestSupport.Results();
        // This type 124 advertisement reads back as a one-to-one device.
        QNBleDevice device = api.buildDevice(bluetoothDevice("AA:00:00:00:00:01"), -50, advertisement("Scale", 124, 124, 1, 2, "0124"), results);
        assertEquals("AA:00:00:00:00:01", device.getMac());
        assertTrue(device.getOneToOne());
        assertNull(api.buildDevice(bluetoothDevice("AA:00:00:00:00:05"), -50, STRANGER, results));
        // A successful buildDevice adds no status; only the failure for STRANGER is reported.
        assertEquals(List.of(CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.statuses);

        // buildFlutterDevice takes a MAC and a mode id without any advertisement.
        QNBleDevice flutter = api.buildFlutterDevice("AA:00:00:00:00:06", "0006");
        assertEquals("AA:00:00:00:00:06", flutter.getMac());
        assertEquals("0006", flutter.getModeId());
    }

    @Test
    public void buildBroadcastAndKitchenDevicesReadTheirWeight() {
        QNBleApi api = readyApi();
        TestSupport.Results results = new TestSupport.Results();
        // The three trailing values carry the weight and steady state the broadcast device
        // reports: 70.5 and steady here.
        byte[] broadcastScale = advertisement("Broadcast", 120, 120, 0, 0, "0120", 0x8A, 0x1B, 1);
        QNBleBroadcastDevice broadcast = api.buildBroadcastDevice(bluetoothDevice("AA:00:00:00:00:07"), -50, broadcastScale, results);
        assertEquals(70.5, broadcast.getWeight(), 0.001);
        assertTrue(broadcast.isSteady());
        QNBleKitchenDevice kitchen = api.buildKitchenDevice(bluetoothDevice("AA:00:00:00:00:08"), -50,
                advertisement("Kitchen", 123, 123, 0, 0, "0123", 0x64, 0, 0), results);
        assertEquals(1.0, kitchen.getWeight(), 0.001);
        assertFalse(kitchen.isSteady());

        // A plain scale advertisement fails buildBroadcastDevice, and a broadcast one fails
        // buildKitchenDevice, both with ERROR_DEVICE_TYPE, while JUNK gives
        // ERROR_ILLEGAL_ARGUMENT; unlike buildDevice, these two methods also report OK on success.
        assertNull(api.buildBroadcastDevice(bluetoothDevice("AA:00:00:00:00:01"), -50, advertisement("Scale", 100, 100, 0, 3, "0001"), results));
        assertNull(api.buildKitchenDevice(bluetoothDevice("AA:00:00:00:00:07"), -50, broadcastScale, results));
        assertNull(api.buildBroadcastDevice(bluetoothDevice("AA:00:00:00:00:09"), -50, JUNK, results));
        assertEquals(List.of(CheckStatus.OK, CheckStatus.OK, CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.ERROR_DEVICE_TYPE,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.statuses);
    }
}
