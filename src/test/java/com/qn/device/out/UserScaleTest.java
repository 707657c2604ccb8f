/*
 * Covers scales that hold several users, reached through connectWspDevice and
 * connectUserScaleDevice. A test connects with a config from wspConfig or vaConfig, and the scale
 * side answers through local broadcasts sent by TestSupport.send. A Recorder shows which listener
 * method each broadcast reaches. Several tests put many calls through one Results, so the order of
 * statuses shows the order in which the checks run. Commands that need a connected scale are tried
 * again after disconnectDevice and a short idle, to show they are refused once the connection is
 * gone.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.readyApi;
import static com.qn.device.out.TestSupport.send;
import static com.qn.device.out.TestSupport.user;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;

import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserScaleTest {
    private static final String NEW_WSP = "AA:00:00:00:03:01";
    private static final String VA = "AA:00:00:00:03:02";

    /**
     * A valid config that registers a new user: Wi-Fi, serve and OTA addresses, and a 16-character
     * key. Tests change one part at a time to make a single check fail.
     */
    private static QNWspConfig wspConfig(QNUser user, String key) {
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("secret");
        wifi.setServeUrl("http://127.0.0.1/data");
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        config.setRegist(true);
        config.setWifiConfig(wifi);
        config.setOtaUrl("http://127.0.0.1/ota");
        config.setEncryption(key);
        return config;
    }

    /**
     * The first user passed becomes the current user, and all of them are sent as the registered
     * list.
     */
    private static QNUserScaleConfig vaConfig(QNUser... registered) {
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(registered[0]);
        config.setUserlist(List.of(registered));
        config.setQnAreaType(QNAreaType.AreaTypeAsia.getCode());
        return config;
    }

    @Test
    public void aWspScaleRegistersItsUserAndTakesTheWifi() {
        QNBleApi api = readyApi();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        api.setDataListener(recorder);
        TestSupport.Results results = new TestSupport.Results();
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), wspConfig(user(0, 1234), "0123456789abcdef"), results);
        assertEquals(List.of(CheckStatus.OK), results.statuses);
        assertEquals("home", ScaleNewWspService.STAND_IN.getScale().getWspWiFIInfo().getWifiName());

        // The scale's report of the user index it assigned, 3 here, is passed to
        // onRegisterUserComplete.
        send(new Intent("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA").putExtra("extra_mac", NEW_WSP).putExtra("extra_user_index", 3));
        assertEquals("onRegisterUserComplete:" + NEW_WSP + ":3", recorder.calls.get(recorder.calls.size() - 1));
    }

    @Test
    public void connectWspDeviceChecksUserWifiTypeAndOta() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        // With no OTA listener set, the config that carries an OTA config further down fails with
        // ERROR_MISS_DATA_LISTENER.
        api.setQNBleOTAListener(null);
        TestSupport.Results results = new TestSupport.Results();
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), wspConfig(user(0, 0), "0123456789abcdef"), results);
        QNWspConfig existing = wspConfig(user(9, 1234), "0123456789abcdef");
        // A config that does not register a user rejects index 9 with ERROR_WSP_USER_INDEX.
        existing.setRegist(false);
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), existing, results);
        // A 15-character key fails with ERROR_ILLEGAL_ARGUMENT, while the 16-character key used
        // elsewhere passes.
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), wspConfig(user(0, 1234), "0123456789abcde"), results);
        api.connectWspDevice(device(NEW_WSP, 100, 100, 0), wspConfig(user(0, 1234), "0123456789abcdef"), results);
        QNWspConfig withOta = wspConfig(user(0, 1234), "0123456789abcdef");
        withOta.setOtaConfig(new QNBleOTAConfig());
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), withOta, results);
        QNWspConfig badBow = wspConfig(user(0, 1234), "0123456789abcdef");
        badBow.setLongitude("200");
        badBow.setLatitude("30.5");
        // With flag bit 1 << 13 set, a longitude of 200 is refused with ERROR_ILLEGAL_ARGUMENT.
        api.connectWspDevice(device(NEW_WSP, 140, 132, 1 << 13), badBow, results);
        // A bare QNUser fails the gender check, which is the same first check that buildUser
        // makes.
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), wspConfig(new QNUser(), "0123456789abcdef"), results);
        assertEquals(List.of(CheckStatus.ERROR_WSP_USER_SECRET, CheckStatus.ERROR_WSP_USER_INDEX, CheckStatus.ERROR_ILLEGAL_ARGUMENT,
                CheckStatus.ERROR_DEVICE_TYPE, CheckStatus.ERROR_MISS_DATA_LISTENER, CheckStatus.ERROR_ILLEGAL_ARGUMENT,
                CheckStatus.ERROR_USER_GENDER), results.statuses);
    }

    @Test
    public void aVaScaleDeletesTheFreeSlotsAndTakesCommandsWhileConnected() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        TestSupport.Results connect = new TestSupport.Results();
        api.connectUserScaleDevice(device(VA, 140, 128, 0), vaConfig(user(1, 1234), user(3, 1234)), connect);
        assertEquals(CheckStatus.OK, connect.last());
        List<Integer> deleted = new ArrayList<>();
        for (VisitUser visitUser : WspUserDeleteConfig.getInstance().getDeleteUser()) {
            deleted.add(visitUser.getUserIndex());
        }
        // Users 1 and 3 are registered, so the indices from 1 to 8 that remain, 2 and 4 through 8,
        // are queued for deletion on connect.
        assertEquals(List.of(2, 4, 5, 6, 7, 8), deleted);
        assertEquals(1, ScaleVAManagerService.getInstance(null).getUser().getFatGrade());
        api.connectUserScaleDevice(device(VA, 140, 128, 0), vaConfig(new QNUser()), connect);
        api.switchUserScaleUser(new QNUser(), connect);
        assertEquals(List.of(CheckStatus.OK, CheckStatus.ERROR_USER_GENDER, CheckStatus.ERROR_USER_GENDER), connect.statuses);

        List<CheckStatus> expected = new ArrayList<>();
        TestSupport.Results commands = new TestSupport.Results();
        // The first pass runs while the scale is connected and every command gets OK. The second
        // pass comes after the disconnect and an idle, and every command gets ERROR_DEVICE_TYPE.
        for (CheckStatus status : new CheckStatus[]{CheckStatus.OK, CheckStatus.ERROR_DEVICE_TYPE}) {
            api.deleteScaleUsers(List.of(2), commands);
            api.updateUserScaleIdentifyWeight(60, commands);
            api.setFatMeasurementSwitch(true, false, commands);
            api.setBabyCarryingModelSwitch(true, commands);
            api.switchUserScaleUser(user(1, 1234), commands);
            // The disconnect gets its own Results so that its status stays out of the command
            // list.
            api.disconnectDevice(VA, new TestSupport.Results());
            // Idling for 200 ms of looper time runs the delayed disconnect work before the next
            // pass.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            expected.addAll(List.of(status, status, status, status, status));
        }
        assertEquals(expected, commands.statuses);
    }

    @Test
    public void restoreFactorySettingsNeedsAConnectedOldWspScale() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        TestSupport.Results results = new TestSupport.Results();
        QNWspConfig config = wspConfig(user(0, 1234), "0123456789abcdef");
        // Category 131 is a scale that restoreFactorySettingsCallback accepts while it is
        // connected, and it refuses with ERROR_DEVICE_TYPE after the disconnect.
        api.connectWspDevice(device("AA:00:00:00:03:03", 140, 131, 0), config, results);
        api.restoreFactorySettingsCallback(results);
        api.disconnectDevice("AA:00:00:00:03:03", results);
        api.restoreFactorySettingsCallback(results);
        assertEquals(List.of(CheckStatus.OK, CheckStatus.OK, CheckStatus.ERROR_DEVICE_TYPE), results.statuses);
    }

    @Test
    public void eachScaleEventReachesItsListenerMethod() {
        QNBleApi api = readyApi();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        api.setDataListener(recorder);
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), wspConfig(user(0, 1234), "0123456789abcdef"), new TestSupport.Results());
        // Calls made while connecting are run and then cleared, so only the broadcasts below are
        // recorded.
        TestSupport.idle();
        recorder.calls.clear();
        String[] actions = {"GET_SN", "GET_WSP_BOW_SN", "VA_USER_REGISTER_DATA", "GET_USER_DELETE_DATA", "VA_USER_DELETE_DATA",
                "GET_USER_DEFINED_DELETE_DATA", "GET_USER_VISIT_DATA", "VA_USER_VISIT_DATA", "ON_SYNC_USER_INFO_COMPLETE",
                "GET_WSP_BOW_LOCATION", "GET_WSP_RESET_RESULT", "UPDATE_IDENTIFY_WEIGHT_RESULT", "SET_USER_SCALE_CONFIG_RESULT",
                "SET_NORMAL_SCALE_MEASURE_FAT_RESULT", "GET_DEVICE_SUPPORT_FUNCTION"};
        for (String action : actions) {
            // Every intent carries all the extras, so each action is checked only for the listener
            // method it reaches and the extra that method reads.
            send(new Intent("com.qingniu.scale.constant.BROADCAST_" + action).putExtra("extra_mac", NEW_WSP).putExtra("extra_result", true)
                    .putExtra("extra_sn", "SN1").putExtra("extra_user_index", 2).putExtra("extra_function", 5));
        }
        String mac = ":" + NEW_WSP + ":";
        // Some actions share one listener method: both SN actions reach onGetSN, and all three
        // delete actions reach onDeleteUsersResult.
        assertEquals(List.of("onGetSN" + mac + "SN1", "onGetSN" + mac + "SN1", "onRegisterUserComplete" + mac + "2",
                "onDeleteUsersResult" + mac + "true", "onDeleteUsersResult" + mac + "true", "onDeleteUsersResult" + mac + "true",
                "onVisitUserResult" + mac + "true", "onVisitUserResult" + mac + "true", "onSyncUserInfoResult" + mac + "true",
                "onBowLocationResult" + mac + "true", "onResetScaleResult" + mac + "true", "onUpdateIdentifyWeightResult" + mac + "true",
                "onSetUserScaleConfigResult" + mac + "true", "onSetFatMeasurementResult" + mac + "true",
                "onGetDeviceSupportFunction" + mac + "5"), recorder.calls);
    }

    @Test
    public void otaProgressReachesTheOtaListener() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        TestSupport.Recorder ota = new TestSupport.Recorder();
        // OTA events go to this separate Recorder, not to the data listener.
        api.setQNBleOTAListener(ota);
        QNWspConfig config = wspConfig(user(0, 1234), "0123456789abcdef");
        config.setOtaConfig(new QNBleOTAConfig());
        TestSupport.Results connect = new TestSupport.Results();
        api.connectWspDevice(device(NEW_WSP, 140, 132, 0), config, connect);
        assertEquals(CheckStatus.OK, connect.last());
        // OTA intents use their own action names without the scale broadcast prefix, but are still
        // matched by extra_mac.
        send(new Intent("action_ota_start").putExtra("extra_mac", NEW_WSP));
        send(new Intent("action_ota_progress").putExtra("extra_mac", NEW_WSP).putExtra("extra_progress", 40));
        send(new Intent("action_ota_completed").putExtra("extra_mac", NEW_WSP));
        assertEquals(List.of("onOTAStart:" + NEW_WSP, "onOTAProgress:" + NEW_WSP + ":40", "onOTACompleted:" + NEW_WSP), ota.calls);
    }
}
