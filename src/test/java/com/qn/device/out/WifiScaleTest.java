/*
 * Checks Wi-Fi scales: registering them with a server and handing them a network over BLE. Both
 * tests call initSdk and wait for its result before starting. Registration runs against a
 * CloudServer on a loopback port, and ConfigDownloader.SERVER_URL_PROPERTY points the code at it.
 * One registration is counted, the same device is registered again, and then the server is
 * stopped. connectDeviceSetWiFi is fed a valid config and then ones that break a single rule each,
 * all into one Results.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.readyApi;
import static org.junit.Assert.assertEquals;

import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qn.device.constant.CheckStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloud.CloudServer;
import sdk.core.internal.util.ConfigDownloader;

@RunWith(RobolectricTestRunner.class)
public class WifiScaleTest {
    /**
     * Flag bit 3 in the advertisement marks a device as Wi-Fi capable for these tests.
     */
    private static final int WIFI = 1 << 3;

    private static QNWiFiConfig wifi(String ssid, String serveUrl) {
        QNWiFiConfig config = new QNWiFiConfig();
        config.setSsid(ssid);
        config.setPwd("secret");
        config.setServeUrl(serveUrl);
        return config;
    }

    @Test
    public void registerWiFiBleDeviceRegistersWithTheServerOnce() throws Exception {
        QNBleApi api = readyApi();
        TestSupport.Results init = new TestSupport.Results();
        // The licence path does not exist, and await only waits until initSdk has reported
        // something, whatever the status.
        api.initSdk("app-1", "/no/licence.qn", init);
        init.await();
        // Port 0 lets the system choose a free port, which is then read back from the server
        // address.
        HttpServer server = CloudServer.start(0);
        System.setProperty(ConfigDownloader.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            TestSupport.Results first = new TestSupport.Results();
            api.registerWiFiBleDevice(device("AA:00:00:00:04:01", 100, 100, WIFI), first);
            // Registration answers off the test thread, so the test waits with await rather than
            // reading last.
            assertEquals(CheckStatus.OK, first.await());
            // The app id comes from initSdk, and the model "0001" comes from the advertisement
            // built by TestSupport.device.
            assertEquals(List.of("app-1,AA:00:00:00:04:01,0001"), CloudServer.REGISTRATIONS);
            TestSupport.Results again = new TestSupport.Results();
            api.registerWiFiBleDevice(device("AA:00:00:00:04:01", 100, 100, WIFI), again);
            // The second registration of the same mac gets OK while the server still counts one
            // registration, so it does not reach the server again.
            assertEquals(CheckStatus.OK, again.last());
            assertEquals(1, CloudServer.REGISTRATIONS.size());
        } finally {
            server.stop(0);
        }
        TestSupport.Results stopped = new TestSupport.Results();
        api.registerWiFiBleDevice(device("AA:00:00:00:04:02", 100, 100, WIFI), stopped);
        // A new mac with the server stopped fails with ERROR_REGISTER_DEVICE.
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE, stopped.await());
        System.clearProperty(ConfigDownloader.SERVER_URL_PROPERTY);
        TestSupport.Results wsp = new TestSupport.Results();
        api.registerWiFiBleDevice(device("AA:00:00:00:04:03", 140, 132, WIFI), wsp);
        // Type 140 with category 132 is refused for registration even with the Wi-Fi flag, and the
        // status is already there without waiting.
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE, wsp.last());
    }

    @Test
    public void connectDeviceSetWiFiHandsTheScaleItsNetwork() throws Exception {
        QNBleApi api = readyApi();
        TestSupport.Results init = new TestSupport.Results();
        api.initSdk("app-1", "/no/licence.qn", init);
        init.await();
        api.setDataListener(new TestSupport.Recorder());
        TestSupport.Results results = new TestSupport.Results();
        QNBleDevice wifiScale = device("AA:00:00:00:04:04", 140, 132, WIFI);
        api.connectDeviceSetWiFi(wifiScale, null, wifi("home", "http://127.0.0.1/data"), results);
        assertEquals("home", ScaleNewWspService.STAND_IN.getScale().getWspWiFIInfo().getWifiName());
        // This config and the next are each rejected with ERROR_WIFI_PARAMS.
        api.connectDeviceSetWiFi(wifiScale, null, wifi("", "http://127.0.0.1/data"), results);
        api.connectDeviceSetWiFi(wifiScale, null, wifi("home", "data"), results);
        // A device without the Wi-Fi flag and of type 100/100 is refused with ERROR_DEVICE_TYPE.
        api.connectDeviceSetWiFi(device("AA:00:00:00:04:05", 100, 100, 0), null, wifi("home", "http://127.0.0.1/data"), results);
        assertEquals(List.of(CheckStatus.OK, CheckStatus.ERROR_WIFI_PARAMS, CheckStatus.ERROR_WIFI_PARAMS, CheckStatus.ERROR_DEVICE_TYPE),
                results.statuses);
    }
}
