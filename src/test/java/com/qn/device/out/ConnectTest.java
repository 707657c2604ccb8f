/*
 * Drives QNBleApi through connecting, delivering measurements, disconnecting and body-composition
 * calculation for the different scale kinds, under Robolectric. Each test starts from
 * TestSupport.readyApi and feeds the SDK scale broadcasts through TestSupport.send. It then reads
 * what the Recorder listeners and Results callbacks collected, and checks the service the API
 * routed to through its STAND_IN field. Callbacks posted to the main looper only arrive after idle
 * or idleFor, so every assertion on a Recorder or Results comes after one of them.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.idle;
import static com.qn.device.out.TestSupport.readyApi;
import static com.qn.device.out.TestSupport.send;
import static com.qn.device.out.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScaleData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.FileDataStore;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Prefix of the scale broadcast actions; appending a suffix such as GET_REAL_TIME_WEIGHT gives
     * the full action the API listens for.
     */
    private static final String SCALE = "com.qingniu.scale.constant.BROADCAST_";

    /**
     * Stamps the reading with the current time; only the weight drives the BMI and body-fat
     * expectations below.
     */
    private static BleScaleData measurement(double weight) {
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(new Date());
        return data;
    }

    /**
     * Runs 200 ms of posted main-looper work so the disconnect callback arrives before its status
     * is read.
     */
    private static CheckStatus disconnect(QNBleApi api, String mac) {
        TestSupport.Results results = new TestSupport.Results();
        api.disconnectDevice(mac, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return results.last();
    }

    @Test
    public void aConnectedScaleDeliversItsMeasurements() throws Exception {
        QNBleApi api = readyApi();
        // The status of this call is never asserted; the flow below only needs the listeners set
        // after it.
        api.initSdk("app-1", "/no/licence.qn", new TestSupport.Results());
        TestSupport.Recorder connection = new TestSupport.Recorder();
        TestSupport.Recorder data = new TestSupport.Recorder();
        TestSupport.Recorder replaced = new TestSupport.Recorder();
        api.setBleConnectionChangeListener(connection);
        // replaced is the data listener while connecting; data takes over once connected, and the
        // empty replaced log asserted later shows measurements go to whichever listener is current
        // when they arrive, not the one set at connect.
        api.setDataListener(replaced);
        QNBleDevice scale = device("AA:00:00:00:02:01", 100, 100, 0);
        TestSupport.Results connect = new TestSupport.Results();
        api.connectDevice(scale, user(0, 0), connect);
        idle();
        api.setDataListener(data);
        assertEquals(CheckStatus.OK, connect.last());
        assertEquals(List.of("onConnecting:AA:00:00:00:02:01", "onConnected:AA:00:00:00:02:01"), connection.calls);

        // Drops what was recorded while connecting, so indexes 0 to 3 below map to the four
        // measurement broadcasts that get through.
        data.calls.clear();
        data.values.clear();
        replaced.calls.clear();
        String mac = scale.getMac();
        ArrayList<BleScaleData> stored = new ArrayList<>(List.of(measurement(68), measurement(69)));
        send(new Intent(SCALE + "GET_REAL_TIME_WEIGHT").putExtra("extra_mac", mac).putExtra("extra_weight", 70.2));
        // A weight for a MAC that was never connected; the total of four calls asserted below
        // shows it is dropped.
        send(new Intent(SCALE + "GET_REAL_TIME_WEIGHT").putExtra("extra_mac", "AA:00:00:00:02:99").putExtra("extra_weight", 50.0));
        send(new Intent(SCALE + "GET_REAL_TIME_DATA").putExtra("extra_mac", mac).putExtra("extra_scale_data", measurement(70.5)));
        send(new Intent(SCALE + "GET_STORE_DATA").putExtra("extra_mac", mac).putExtra("extra_store_data", stored));
        send(new Intent(SCALE + "GET_BATTERY_DATA").putExtra("extra_mac", mac).putExtra("extra_battery", 80));

        assertEquals("onGetUnsteadyWeight:AA:00:00:00:02:01:70.2", data.calls.get(0));
        // values line up index for index with calls, so index 1 holds the GET_REAL_TIME_DATA
        // reading and index 2 the stored list.
        QNScaleData measured = (QNScaleData) data.values.get(1);
        assertEquals(70.5, measured.getWeight(), 0.001);
        // The expectations assume a height of 1.75 m: 70.5 / 3.0625 = 23.02, so BMI 23.0, and body
        // fat 1.2 × 23.02 + 6.9 − 10.8 − 5.4 ≈ 18.32.
        assertEquals(23.0, measured.getBmi(), 0.05);
        assertEquals(1.2 * 70.5 / (1.75 * 1.75) + 0.23 * 30 - 10.8 - 5.4, measured.getBodyFat(), 0.001);
        @SuppressWarnings("unchecked")
        List<QNScaleStoreData> storeData = (List<QNScaleStoreData>) data.values.get(2);
        // Stored readings keep the order sent: index 1 is 69 kg, and index 0 at 68 kg gives 68 /
        // 3.0625 = 22.20, hence BMI 22.2.
        assertEquals(69, storeData.get(1).generateScaleData().getWeight(), 0.001);
        assertEquals(22.2, storeData.get(0).generateScaleData().getBmi(), 0.05);
        assertEquals("onGetElectric:AA:00:00:00:02:01:80", data.calls.get(3));
        assertEquals(4, data.calls.size());
        assertEquals(List.of(), replaced.calls);

        // Disconnecting must report OK and leave ScaleBleService.STAND_IN disconnected, with
        // onDisconnected following onConnecting and onConnected in the connection log.
        assertEquals(CheckStatus.OK, disconnect(api, mac));
        assertFalse(ScaleBleService.STAND_IN.isConnected());
        assertEquals("onDisconnected:AA:00:00:00:02:01", connection.calls.get(2));
    }

    /**
     * The device type picks the service: 120 and 124 go to ScaleBroadcastService, 160 to
     * HeightScaleBleService, and type 100 to ScaleBleService as in the other tests.
     */
    @Test
    public void eachKindOfScaleGetsItsService() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        // connectDevice accepts a null user, and the broadcast service still receives the scale.
        api.connectDevice(device("AA:00:00:00:02:02", 120, 120, 0), null, new TestSupport.Results());
        assertEquals(120, ScaleBroadcastService.STAND_IN.getScale().getScaleCategory());
        assertEquals(CheckStatus.OK, disconnect(api, "AA:00:00:00:02:02"));
        assertFalse(ScaleBroadcastService.STAND_IN.isConnected());

        api.connectDevice(device("AA:00:00:00:02:03", 124, 124, 1), null, new TestSupport.Results());
        assertEquals(124, ScaleBroadcastService.STAND_IN.getScale().getScaleCategory());
        assertEquals(CheckStatus.OK, disconnect(api, "AA:00:00:00:02:03"));

        api.connectDevice(device("AA:00:00:00:02:04", 160, 160, 0), null, new TestSupport.Results());
        assertTrue(HeightScaleBleService.STAND_IN.isConnected());
        // A MAC that no service holds gets ERROR_ILLEGAL_ARGUMENT.
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT, disconnect(api, "AA:00:00:00:02:99"));
        TestSupport.Results byDevice = new TestSupport.Results();
        // disconnectDevice also takes a device object; a fresh QNBleDevice with the same MAC finds
        // the connection.
        api.disconnectDevice(device("AA:00:00:00:02:04", 160, 160, 0), byDevice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(CheckStatus.OK, byDevice.last());
        assertFalse(HeightScaleBleService.STAND_IN.isConnected());
    }

    /**
     * The checks run in a fixed order: data listener, then MAC, then Bluetooth, as the four
     * statuses below show.
     */
    @Test
    public void connectRefusesWithoutListenerMacOrBluetooth() {
        QNBleApi api = readyApi();
        api.setDataListener(null);
        TestSupport.Results results = new TestSupport.Results();
        api.connectDevice(device("AA:00:00:00:02:05", 100, 100, 0), null, results);
        api.setDataListener(new TestSupport.Recorder());
        // A device built with a null MAC fails with ERROR_ILLEGAL_ARGUMENT even once a data
        // listener is set.
        api.connectDevice(api.buildFlutterDevice(null, "0001"), null, results);
        api.connectDevice(device("AA:00:00:00:02:05", 100, 100, 0), null, results);
        // With the adapter off, connecting 02:06 gives ERROR_BLUETOOTH_CLOSED, so 02:06 has
        // nothing to disconnect, while 02:05, connected earlier, disconnects with OK.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.connectDevice(device("AA:00:00:00:02:06", 100, 100, 0), null, results);
        assertEquals(List.of(CheckStatus.ERROR_MISS_DATA_LISTENER, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.OK,
                CheckStatus.ERROR_BLUETOOTH_CLOSED), results.statuses);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT, disconnect(api, "AA:00:00:00:02:06"));
        assertEquals(CheckStatus.OK, disconnect(api, "AA:00:00:00:02:05"));
    }

    @Test
    public void physiqueCalculationFollowsTheLicence() {
        QNBleApi api = readyApi();
        // The licence is stored directly through FileDataParser and FileDataStore;
        // physiqueCalculation reads supportPhysiqueCalculation from whichever licence is stored at
        // call time.
        FileDataStore.save(FileDataParser.parse("{\"appId\":\"app-1\",\"supportPhysiqueCalculation\":true}"));
        QNScaleData data = api.physiqueCalculation(user(0, 0), QNAreaType.AreaTypeAsia.getCode(), 70.5, new Date());
        assertEquals(23.0, data.getBmi(), 0.05);
        assertEquals(1.2 * 70.5 / (1.75 * 1.75) + 0.23 * 30 - 10.8 - 5.4, data.getBodyFat(), 0.001);
        // A blank QNUser yields null instead of a result.
        assertNull(api.physiqueCalculation(new QNUser(), QNAreaType.AreaTypeAsia.getCode(), 70.5, new Date()));
        // Replacing the licence with one that lacks the flag turns the same call into null.
        FileDataStore.save(FileDataParser.parse("{\"appId\":\"app-1\"}"));
        assertNull(api.physiqueCalculation(user(0, 0), QNAreaType.AreaTypeAsia.getCode(), 70.5, new Date()));
    }

    @Test
    public void theAlgorithmAndUnitsReachTheScale() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        QNUser chooser = user(0, 0);
        List<Integer> algorithms = new ArrayList<>();
        // Each pair is the algorithm carried in the advertisement and the user's selfhood; the
        // expected 3, 5 and 1 show that selfhood 5 replaced algorithm 3 but not algorithm 1, and
        // that selfhood 0 left 3 unchanged.
        for (int[] deviceAndSelfhood : new int[][]{{3, 0}, {3, 5}, {1, 5}}) {
            chooser.setSelfhood(deviceAndSelfhood[1]);
            api.connectDevice(new QNBleDevice().buildFromScan(TestSupport.bluetoothDevice("AA:00:00:00:02:07"), -50,
                    TestSupport.advertisement("Scale", 100, 100, 0, deviceAndSelfhood[0], "0001")), chooser, new TestSupport.Results());
            algorithms.add(ScaleBleService.STAND_IN.getScale().getAlgorithm());
        }
        // This device gives algorithm 7 both on the scale and on the user handed to
        // ScaleBleService.
        api.connectDevice(device("AA:00:00:00:02:08", 100, 127, 0), null, new TestSupport.Results());
        algorithms.add(ScaleBleService.STAND_IN.getScale().getAlgorithm());
        algorithms.add(ScaleBleService.STAND_IN.getUser().getAlgorithm());
        assertEquals(List.of(3, 5, 1, 7, 7), algorithms);

        // Height unit 1 on the API config reaches ScaleConfigManager as 2 at connect time;
        // resetting it to 0 afterwards leaves the stored config unchanged, as the assertion shows.
        api.getConfig().setHeightUnit(1);
        api.connectDevice(device("AA:00:00:00:02:08", 100, 100, 0), null, new TestSupport.Results());
        api.getConfig().setHeightUnit(0);
        assertEquals(2, ScaleConfigManager.getInstance().getScaleConfig().getHeightUnit());
    }
}
