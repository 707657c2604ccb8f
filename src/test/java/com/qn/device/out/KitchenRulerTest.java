/*
 * Covers kitchen scales and rulers alongside ordinary scales: building and connecting each, the
 * weight and length broadcasts, and the disconnects. Data enters through TestSupport.send as SDK
 * broadcasts and comes out through the listener held by QNBleApi, which must be set before
 * connecting.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.advertisement;
import static com.qn.device.out.TestSupport.bluetoothDevice;
import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.readyApi;
import static com.qn.device.out.TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.tape.ble.TapeBleService;
import com.qn.device.constant.CheckStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KitchenRulerTest {
    private static final String KITCHEN = "AA:00:00:00:05:01";
    private static final String RULER = "AA:00:00:00:05:02";

    @Test
    public void aKitchenScaleSendsItsWeight() {
        QNBleApi api = readyApi();
        QNBleKitchenDevice kitchen = api.buildKitchenDevice(bluetoothDevice(KITCHEN), -50,
                advertisement("Kitchen", 101, 101, 0, 0, "0101", 0, 0, 0), new TestSupport.Results());
        // Connecting with no kitchen listener gives ERROR_MISS_DATA_LISTENER; the same device then
        // connects with OK once a listener is set.
        api.setKitchenDataListener(null);
        TestSupport.Results results = new TestSupport.Results();
        api.connectBleKitchenDevice(kitchen, results);
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        api.setKitchenDataListener(recorder);
        api.connectBleKitchenDevice(kitchen, results);
        assertEquals(List.of(CheckStatus.ERROR_MISS_DATA_LISTENER, CheckStatus.OK), results.statuses);
        TestSupport.idle();
        // Drops the calls made while connecting, so only the weights remain.
        recorder.calls.clear();

        send(new Intent("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA").putExtra("extra_mac", KITCHEN).putExtra("extra_weight", 120.5));
        // extra_steady marks the reading steady; without it the same weight is reported as
        // unsteady.
        send(new Intent("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA").putExtra("extra_mac", KITCHEN).putExtra("extra_weight", 120.5)
                .putExtra("extra_steady", true));
        assertEquals(List.of("onGetKitchenWeight:" + KITCHEN + ":120.5", "onGetKitchenWeight:" + KITCHEN + ":120.5 steady"), recorder.calls);
        // disconnectDevice by MAC also reaches the kitchen connection held by ScaleFoodietManager.
        api.disconnectDevice(KITCHEN, new TestSupport.Results());
        assertFalse(ScaleFoodietManager.getInstance(null).isConnected());

        QNBleKitchenConfig config = new QNBleKitchenConfig();
        api.setBleKitchenDeviceConfig(config);
        // KitchenConfigManager keeps the very config object passed in, not a copy.
        assertSame(config, KitchenConfigManager.getInstance().getConfig());
    }

    @Test
    public void aRulerSendsItsLengths() {
        QNBleApi api = readyApi();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        api.setBleRulerListener(recorder);
        // The ruler is built from its advertisement directly, not through the API.
        QNBleRulerDevice ruler = new QNBleRulerDevice();
        ruler.buildFromScan(bluetoothDevice(RULER), -50, advertisement("Ruler", 170, 170, 0, 0, "0170"));
        TestSupport.Results results = new TestSupport.Results();
        api.connectRulerDevice(ruler, results);
        assertEquals(CheckStatus.OK, results.last());
        send(new Intent(TapeBleService.ACTION_REAL_TIME_DATA).putExtra("extra_mac", RULER).putExtra("extra_length", 35.2));
        send(new Intent(TapeBleService.ACTION_RESULT_DATA).putExtra("extra_mac", RULER).putExtra("extra_length", 36.0));
        api.disconnectRulerDevice(ruler, new TestSupport.Results());
        TestSupport.idle();
        assertFalse(TapeBleService.STAND_IN.isConnected());
        // Connection codes 1 and 2 come before any length, and 0 follows the disconnect; real-time
        // and result lengths each get their own callback.
        assertEquals(List.of("onRulerConnectionChange:" + RULER + ":1", "onRulerConnectionChange:" + RULER + ":2",
                "onGetReceiveRealTimeData:" + RULER + ":35.2", "onGetReceiveResultData:" + RULER + ":36.0",
                "onRulerConnectionChange:" + RULER + ":0"), recorder.calls);
    }

    @Test
    public void aScaleDisconnectsWhileARulerListenerIsSet() {
        QNBleApi api = readyApi();
        // Even with a ruler listener set, disconnectDevice for a scale MAC still goes to
        // ScaleBleService.
        api.setBleRulerListener(new TestSupport.Recorder());
        api.setDataListener(new TestSupport.Recorder());
        api.connectDevice(device("AA:00:00:00:05:03", 100, 100, 0), null, new TestSupport.Results());
        assertTrue(ScaleBleService.STAND_IN.isConnected());
        api.disconnectDevice("AA:00:00:00:05:03", new TestSupport.Results());
        assertFalse(ScaleBleService.STAND_IN.isConnected());
    }
}
