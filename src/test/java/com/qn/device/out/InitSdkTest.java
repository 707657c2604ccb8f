/*
 * Exercises QNBleApi setup: the singleton, initSdk from a file path, a URI or content, the order
 * of its checks, the log listener, and the calls that need a licence. Tests set the static
 * SDK_INITIALIZED and lastStatus directly to reach the uninitialised states, and call readyApi to
 * get back a working API.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.api;
import static com.qn.device.out.TestSupport.app;
import static com.qn.device.out.TestSupport.readyApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.qn.device.constant.CheckStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.FileDataStore;

@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getInstanceKeepsTheFirstInstance() {
        // getInstance with another context returns the instance TestSupport already created.
        assertSame(api(), QNBleApi.getInstance(app().getBaseContext()));
    }

    @Test
    public void initSdkNeverPassesThePackedLicence() throws Exception {
        readyApi();
        // Cleared after readyApi so that initSdk starts from an uninitialised SDK.
        QNBleApi.SDK_INITIALIZED = false;
        File licence = folder.newFile("licence.qn");
        // Content that is not a valid licence, so every form of initSdk that reaches it fails to
        // decode.
        Files.writeString(licence.toPath(), "packed\nlicence");

        TestSupport.Results missing = new TestSupport.Results();
        api().initSdk("app-1", new File(folder.getRoot(), "none.qn").getPath(), missing);
        // A path to a missing file gives ERROR_FIRST_DATA_FILE_URI; results for the path and URI
        // forms arrive asynchronously, hence await.
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI, missing.await());

        TestSupport.Results byPath = new TestSupport.Results();
        api().initSdk("app-1", licence.getPath(), byPath);
        assertEquals(CheckStatus.ERROR_INIT_FILE, byPath.await());

        TestSupport.Results byUri = new TestSupport.Results();
        api().initSdk("app-1", licence.toURI(), byUri);
        assertEquals(CheckStatus.ERROR_INIT_FILE, byUri.await());

        TestSupport.Results byContent = new TestSupport.Results();
        // The content form with true reports synchronously, so last is read straight away.
        api().initSdk("app-1", "packed licence", true, byContent);
        assertEquals(CheckStatus.ERROR_INIT_FILE, byContent.last());
        // No failed attempt marks the SDK initialised, so discovery then refuses with
        // ERROR_NOT_INIT_SDK.
        assertFalse(QNBleApi.SDK_INITIALIZED);

        TestSupport.Results scan = new TestSupport.Results();
        api().startBleDeviceDiscovery(scan);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK, scan.last());
    }

    @Test
    public void initSdkChecksAppIdThenBluetooth() {
        readyApi();
        TestSupport.Results noAppId = new TestSupport.Results();
        // A null app id is refused with ERROR_INVALIDATE_APP_ID, before the licence content is
        // used.
        api().initSdk(null, "licence", true, noAppId);
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID, noAppId.last());

        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        TestSupport.Results noBle = new TestSupport.Results();
        // With an app id present, missing LE support gives ERROR_BLUETOOTH_UNSUPPORTED.
        api().initSdk("app-1", "/licence.qn", noBle);
        assertEquals(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED, noBle.last());
    }

    @Test
    public void logListenerReceivesTheSdkLines() {
        readyApi();
        List<String> lines = new ArrayList<>();
        // SDK log lines go to the listener; decoding licence content logs a line containing
        // decodeFileData.
        api().setLogListener(lines::add);
        api().initSdk("app-1", "packed licence", true, new TestSupport.Results());
        assertTrue(lines.stream().anyMatch(line -> line.contains("decodeFileData")));
    }

    @Test
    public void setNotificationInfoNeedsTheLicence() {
        // While the SDK is not initialised, setNotificationInfo reports lastStatus, set here to
        // ERROR_INIT_FILE.
        QNBleApi.SDK_INITIALIZED = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_INIT_FILE;
        TestSupport.Results before = new TestSupport.Results();
        api().setNotificationInfo("title", "content", before);
        assertEquals(CheckStatus.ERROR_INIT_FILE, before.last());

        readyApi();
        TestSupport.Results after = new TestSupport.Results();
        api().setNotificationInfo("title", "content", after);
        assertEquals(CheckStatus.OK, after.last());
    }

    @Test
    public void readAuthDeviceInfoListListsTheLicensedModels() {
        QNBleApi.SDK_INITIALIZED = false;
        TestSupport.Results before = new TestSupport.Results();
        // Before initialisation the list is null and the status is ERROR_NOT_INIT_SDK.
        assertNull(api().readAuthDeviceInfoList(before));
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK, before.last());

        readyApi();
        // The map carries update_time_stamp as a string, next to one entry per model keyed by
        // internalModel.
        FileDataStore.save(FileDataParser.parse("{\"appId\":\"app-1\",\"updateTimeStamp\":1700000000,"
                + "\"models\":[{\"internalModel\":\"0001\",\"model\":\"CS20A\"},{\"internalModel\":\"0002\",\"model\":\"CS20B\"}]}"));
        TestSupport.Results after = new TestSupport.Results();
        Map<String, String> models = api().readAuthDeviceInfoList(after);
        assertEquals(CheckStatus.OK, after.last());
        assertEquals(Map.of("update_time_stamp", "1700000000", "0001", "CS20A", "0002", "CS20B"), models);
    }
}
