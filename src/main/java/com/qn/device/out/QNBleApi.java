/*
 * Public entry point for connecting an Android app to Bluetooth Low Energy weighing devices,
 * kitchen scales and a ruler, all through one shared instance. The app calls initSdk to unpack and
 * check an encoded config file against its app id and package name; that step can download a
 * fresher copy, which is throttled and cached locally, and it sets the static SDK_INITIALIZED flag
 * that most discovery, connect, build and disconnect calls test first. Listener setters wrap the
 * app's listeners in broadcast receivers registered with LocalBroadcastManager. The connect
 * methods pass the chosen device and user to those receivers and then start the device service
 * that fits. Results come back through QNResultCallback as CheckStatus codes, many paths also
 * store them in the static lastStatus, and currentDevice and currentUser then steer later commands
 * such as disconnect, user switching and fat-mode changes.
 */
package com.qn.device.out;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspCustomConfig;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qingniu.tape.ble.TapeBleService;
import com.qingniu.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.internal.config.ConfigManager;
import sdk.core.internal.config.UnitMapper;
import sdk.core.internal.receiver.BluetoothStateReceiver;
import sdk.core.internal.receiver.ConnectionStateReceiver;
import sdk.core.internal.receiver.DiscoveryReceiver;
import sdk.core.internal.receiver.RulerReceiver;
import sdk.core.internal.util.AlgorithmUtils;
import sdk.core.internal.util.ConfigDownloader;
import sdk.core.internal.util.CoordinateUtils;
import sdk.core.internal.util.DateUtils;
import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.FileDataStore;
import sdk.core.internal.util.FileUtils;
import sdk.core.internal.util.PreferenceStore;
import sdk.core.internal.util.ScanResultUtils;
import sdk.core.internal.util.WeakAsyncTask;
import sdk.core.internal.util.WeightConverter;

/**
 * Implementing QNUnit puts its constants, such as WEIGHT_UNIT_KG, in scope without qualification;
 * the connect methods and buildProtocolHandler use that constant as the unit when ConfigManager
 * holds no config. InstanceHolder keeps a single instance per process, so this state is shared by
 * every caller of getInstance.
 */
public class QNBleApi implements QNUnit {
    /**
     * Scan identifier passed to BleScanService.startScan when startBleDeviceDiscovery begins a
     * scan.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Static, so it belongs to the process rather than to a call. verifyPackageName sets it true
     * when verification yields OK and false otherwise, and verifyAppId clears it first on each
     * run. Discovery, connect, build and disconnect methods refuse to work while it is false and
     * report ERROR_NOT_INIT_SDK.
     */
    static boolean SDK_INITIALIZED;

    /**
     * Preference store in which requestFileFromServer keeps, under the app id as key, the time of
     * the last successful config download; that time drives the 30 minute throttle.
     */
    private PreferenceStore storage;
    /**
     * Written by setNotificationInfo only after the SDK is initialized; both start as empty
     * strings.
     */
    private String notificationTitle = "", notificationContent = "";
    /**
     * Package names from the last config file that decodeFileData accepted, split on commas.
     * verifyAppId matches the app's package against them, and an empty list lets any package pass.
     */
    private List<String> packageNames = new ArrayList<>();
    private Context context;
    /**
     * Delays the disconnect result by 200 ms in disconnectByMac.
     */
    private WeakContextHandler handler;
    /**
     * Kept so startBleDeviceDiscovery can require a listener and stopBleDeviceDiscovery can call
     * onStopScan directly. Passing null to the setter removes the receiver but leaves this field
     * as it was.
     */
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Non-null only while a discovery listener is set; startBleDeviceDiscovery needs it and
     * discoveryListener both to be present.
     */
    private DiscoveryReceiver discoveryReceiver;
    /**
     * Built by registerBroadcastReceivers and given the device on each connect.
     * connectDeviceSetWiFi also stores WiFi settings on it, which connectDevice reads back for
     * type 140 devices.
     */
    private ConnectionStateReceiver connectionStateReceiver;
    /**
     * Built by setDataListener; connectDevice, connectWspDevice, connectUserScaleDevice and
     * buildProtocolHandler reject the call with ERROR_MISS_DATA_LISTENER while it is null.
     */
    private ScaleDataReceiver dataReceiver;
    /**
     * Built by setKitchenDataListener; connectBleKitchenDevice refuses to connect without it.
     */
    private KitchenDataReceiver kitchenReceiver;
    /**
     * Needed only when a WSP or user scale connect carries an OTA config; such a connect is
     * rejected while this is null.
     */
    private OtaReceiver otaReceiver;
    /**
     * Built with dataReceiver in setDataListener and required by the same connect methods.
     */
    private ScaleEventReceiver scaleEventReceiver;
    /**
     * Registered with the Context, not with LocalBroadcastManager, because it listens to a system
     * broadcast; it therefore has to be removed with context.unregisterReceiver.
     */
    private BluetoothStateReceiver bluetoothStateReceiver;
    /**
     * Built by setBleRulerListener; disconnectByMac also reads the ruler device from it to
     * recognise a ruler MAC.
     */
    private RulerReceiver rulerReceiver;
    /**
     * Device of the last accepted connect or buildProtocolHandler call, cleared by the delayed
     * task in disconnectByMac. Commands such as deleteScaleUsers, switchUserScaleUser and
     * setFatMeasurementSwitch dispatch on it.
     */
    private QNBleDevice currentDevice;
    /**
     * Set by connectBleKitchenDevice; disconnectByMac compares its MAC before any other device so
     * a kitchen scale is stopped through ScaleFoodietManager.
     */
    private QNBleKitchenDevice kitchenDevice;
    /**
     * User given with the last accepted connect; updateUserScaleIdentifyWeight,
     * setFatMeasurementSwitch and setBabyCarryingModelSwitch report ERROR_DEVICE_TYPE while it is
     * null.
     */
    private QNUser currentUser;
    /**
     * Last WiFi settings built by connectWspDevice or connectUserScaleDevice once all WiFi fields
     * passed their checks.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * MACs for which registerWiFiBleDevice answers OK at once without a new request; the list is
     * handed to WifiRegisterTask along with the callback.
     */
    private List<String> wifiRegisteredMacs = new ArrayList<>();
    /**
     * Callback of the pending initSdk file task; InitFileTask reads it in doInBackground and
     * clears it in onPostExecute.
     */
    private QNResultCallback resultCallback;
    /**
     * Status of the most recent check, static and shared. It starts as ERROR_NOT_INIT_SDK, which
     * is what setNotificationInfo reports if nothing has stored a status yet. Several methods
     * report a local status without storing it here, so it is not always the last value a caller
     * saw.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    /**
     * App id from the latest initSdk; decodeFileData, verifyPackageName and registerWiFiBleDevice
     * read it.
     */
    private String appId;

    /**
     * Keeps only the application context, so the process-wide instance does not hold on to an
     * Activity. The handler subclass calls the no-argument Handler constructor, which takes the
     * Looper of the current thread, so the first getInstance call has to come from a thread that
     * has one, such as the main thread.
     */
    private QNBleApi(Context context) {
        this.context = context.getApplicationContext();
        handler = new WeakContextHandler(context.getApplicationContext());
        storage = PreferenceStore.getInstance(context.getApplicationContext());
        // Installing a default config here is why ConfigManager.getConfig is normally non-null;
        // the null checks elsewhere fall back to kg and to skipping enhanced advertising.
        ConfigManager.getInstance().setConfig(new QNConfig());
    }

    public static QNBleApi getInstance(Context context) {
        // Only the first call builds the instance; contexts passed later are ignored because the
        // instance already exists.
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * Called by every initSdk entry that gets far enough. Connection events use
     * LocalBroadcastManager, which delivers only in-process broadcasts. The adapter STATE_CHANGED
     * broadcast comes from the system, which LocalBroadcastManager never delivers, so it needs
     * context.registerReceiver. A later call first unregisters the receivers of the call before.
     */
    private void registerBroadcastReceivers() {
        if (connectionStateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(connectionStateReceiver);
        }
        // A new receiver replaces the old one, so only one connection receiver is registered at a
        // time however often initSdk runs.
        connectionStateReceiver = new ConnectionStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ON_START_INTERACTING");
        intentFilter.addAction("com.qingniu.ble.DEVICE_READY");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(context).registerReceiver(connectionStateReceiver, intentFilter);

        if (bluetoothStateReceiver != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered; catching it keeps initialization going.
            try {
                context.unregisterReceiver(bluetoothStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bluetoothStateReceiver = new BluetoothStateReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothStateReceiver, stateFilter);
    }

    /**
     * Registers dataReceiver for weight, real-time data, stored data, battery, height-failure and
     * connection broadcasts. setDataListener assigns dataReceiver just before calling this, and
     * that order matters because the field is what gets registered.
     */
    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(context).registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Registers scaleEventReceiver for user register, delete and visit results, SN reads, reset
     * results, configuration results and device capability broadcasts. The connection-state action
     * appears in this filter and in the data filter, so both receivers get each connection event.
     */
    private void registerScaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_SN");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(scaleEventReceiver, intentFilter);
    }

    /**
     * Reads the encoded config text from a path, removes line breaks and surrounding spaces, and
     * hands it to decodeFileData. An invalid path or empty text stores ERROR_FIRST_DATA_FILE_URI
     * and reports it through initCallback. readLocalFile says whether the text is the locally
     * cached download, which changes how decodeFileData weighs it against stored data and keeps it
     * from asking for another download.
     */
    private void readFirstDataFile(@NonNull String firstDataFilePath, boolean readLocalFile, QNResultCallback initCallback) {
        if (!FileUtils.isFileValid(context, firstDataFilePath)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            // A file holding only line breaks and spaces becomes the empty string here and ends in
            // the empty-data branch below.
            String resultTmp = FileUtils.readFile(context, firstDataFilePath).replaceAll("\\n", "").trim();
            QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "initSdk--初始化文件读取数据:" + resultTmp + "；isLocal：" + readLocalFile);
            if (resultTmp == null) {
                QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "initSdk--初始化文件地址错误");
                lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
                initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                if (resultTmp.isEmpty()) {
                    QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "initSdk--初始化文件读取数据异常,数据为空");
                    lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
                    initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                } else {
                    decodeFileData(resultTmp, readLocalFile, initCallback);
                }
            }
        }
    }

    /**
     * Unpacks the text with YLPacker, parses it into FileData and decides whether it may replace
     * the stored config. Checks run in this order: parse failure, then staleness for cached text
     * only, then app id, then package name. An accepted file is saved to FileDataStore and its
     * package list copied into packageNames before verifyPackageName runs, because verifyAppId
     * reads both.
     */
    private void decodeFileData(String resultTmp, boolean readLocalFile, QNResultCallback initCallback) {
        String resultTmpJson = YLPacker.unpack(resultTmp);
        QNLogUtils.companyLog("QNBleApi-qnsdkX-2.9.0", "decodeFileData：" + resultTmpJson);
        FileData fileData = FileDataParser.parse(resultTmpJson);
        if (fileData == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "decodeFileData--解析出来的数据异常：" + resultTmpJson);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            QNLogUtils.companyLog("QNBleApi-qnsdkX-2.9.0", "decodeFileData--fileData：" + fileData);
            // For the cached copy the stored data wins when it is newer or belongs to another app
            // id, and verification then runs on what FileDataStore already holds. Example: stored
            // updateTimeStamp 200 against a cached file stamped 100 skips the file.
            if (readLocalFile && (FileDataStore.updateTimeStamp > fileData.getUpdateTimeStamp() || !(FileDataStore.appId.equals(fileData.getAppId())))) {
                verifyPackageName(initCallback);
                return;
            }
            // Compared without regard to case here, while verifyAppId later compares the stored id
            // with appId exactly.
            if (!appId.equalsIgnoreCase(fileData.getAppId())) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                // A substring test on the raw comma-separated string; the exact per-name
                // comparison happens later in verifyAppId against packageNames. When the file
                // lists no package names both tests are skipped.
                if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
                    lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                    initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                } else {
                    // Saved before the download branch, so requestFileFromServer's fallbacks can
                    // verify against this file's data.
                    FileDataStore.save(fileData);
                    // A download is requested only when serverType is 0 and the text did not come
                    // from the cache. The cache path passes readLocalFile true, which stops
                    // readFirstDataFile and requestFileFromServer from calling each other without
                    // end.
                    boolean needRequestUrlConnect = fileData.getServerType() == 0 && !readLocalFile;
                    // Cleared first so names from an earlier file do not stay allowed.
                    packageNames.clear();
                    if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
                        // Example: "a.b,c.d" becomes [a.b, c.d]. The parts are not trimmed, so a
                        // space after a comma stays part of the next name and would not match the
                        // package.
                        packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
                    }
                    if (needRequestUrlConnect) {
                        QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
                        // Verification runs on the just-saved data before requestFileFromServer is
                        // entered, so SDK_INITIALIZED can already be true while the download is
                        // handled.
                        verifyPackageName(initCallback);
                        requestFileFromServer(appId, initCallback);
                    } else {
                        verifyPackageName(initCallback);
                        QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
                    }
                }
            }
        }
    }

    /**
     * Runs verifyAppId and turns the resulting lastStatus into the SDK_INITIALIZED flag and a
     * callback. On success it installs a default ScanConfig before setting the flag, so a scan
     * started afterward finds a config. initCallback may be null here, which the other init steps
     * do not allow for.
     */
    private void verifyPackageName(QNResultCallback initCallback) {
        verifyAppId(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            SDK_INITIALIZED = true;
            if (initCallback != null) {
                initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "包名校验成功");
        } else {
            SDK_INITIALIZED = false;
            if (initCallback != null) {
                initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * Fetches a fresh packed copy of the config for appId, saves it as the local cache, and reads
     * it back through readFirstDataFile with readLocalFile true. Every failure, including the two
     * exceptions thrown on purpose below, reaches the catch, which reuses an earlier cache if one
     * exists and otherwise verifies with the data already in FileDataStore.
     */
    private void requestFileFromServer(String appId, QNResultCallback initCallback) {
        // 距上次成功请求不足30分钟时直接读取本地缓存文件
        if ((System.currentTimeMillis() - storage.getLong(appId, 0L)) < 30 * 60 * 1000L) {
            readFirstDataFile(FileUtils.getLocalFilePath(context), true, initCallback);
        } else {
            try {
                // The downloaded value is unpacked only to read its status code; the packed value
                // itself is what is written to the cache, so readFirstDataFile can unpack it again
                // like any config file.
                String path = ConfigDownloader.download(appId);
                String result = YLPacker.unpack(path);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "请求结果:", result);
                // A body that is not JSON, or has no code field, throws JSONException and reaches
                // the cache fallback in the catch.
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                // Code 50000 is reported as an invalid app id and the cache is left alone; 20001
                // is turned into an exception so the catch falls back to cached data. Any other
                // code is handled as a success.
                if (code.equalsIgnoreCase("50000")) {
                    lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                    initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                } else {
                    if (code.equalsIgnoreCase("20001")) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "请求服务器数据时，服务器提示频繁");
                        throw new Exception("请求服务器数据时，服务器提示频繁");
                    } else {
                        // The time is stored before the file is written, so a failed write also
                        // starts the 30 minute wait.
                        storage.putLong(appId, System.currentTimeMillis());
                        if (!FileUtils.writeLocalFile(context, path)) {
                            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "写文件到本地时出错");
                            throw new Exception("写文件到本地时出错");
                        } else {
                            // Read back with readLocalFile true, so decodeFileData compares it
                            // with the stored data and does not start another download.
                            readFirstDataFile(FileUtils.getLocalFilePath(context), true, initCallback);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "请求异常" + e.getLocalizedMessage());
                // With no cache ever written, verification uses the FileDataStore contents that
                // decodeFileData saved just before calling this method.
                if (!FileUtils.hasLocalFile(context)) {
                    QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                    verifyPackageName(initCallback);
                } else {
                    readFirstDataFile(FileUtils.getLocalFilePath(context), true, initCallback);
                }
            }
        }
    }

    /**
     * Sets lastStatus and the flag but never calls back; callers report the result. OK needs appId
     * to equal FileDataStore.appId exactly and, when packageNames is non-empty, the app's package
     * to equal one entry in full. Example: entries [a.b, c.d] with package c.d give OK, while
     * package c.de gives ERROR_PACKAGE_NAME.
     */
    private void verifyAppId(String appId) {
        // Cleared first so a failed check cannot leave an earlier true in place.
        SDK_INITIALIZED = false;
        String currentAppId = FileDataStore.appId;
        if ((appId != null) && appId.equals(currentAppId)) {
            if (packageNames.isEmpty()) {
                lastStatus = CheckStatus.OK;
            } else {
                String packageName = context.getPackageName();
                boolean nameOK = false;
                for (String name : packageNames) { // 配置可以有多个包名，用，分割
                    if (name.equals(packageName)) {
                        nameOK = true;
                        break;
                    }
                }
                if (nameOK) {
                    lastStatus = CheckStatus.OK;
                } else {
                    lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                }
            }
        } else {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        }
    }

    /**
     * Starts a Bluetooth advertisement that carries the configured unit, converted by
     * UnitTransform.bleToBroadcast. It runs only on API 21 and later, the first level with the
     * platform's BLE advertising API; on older systems nothing happens.
     */
    private void startBroadcastAdvertise(QNConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).advertise(context, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
        }
    }

    /**
     * Stops the advertisement begun by startBroadcastAdvertise, behind the same API 21 check.
     */
    private void stopBroadcastAdvertise() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).stop(context);
        }
    }

    /**
     * Shared check before scanning and connecting: BLE support, adapter enabled, then location
     * permission unless GPS checks are skipped by config or by the Android 12 mode test. Each
     * failure stores lastStatus, reports it through startCallback and returns false. A disabled
     * location service is only logged and the method still returns true. Success reports nothing,
     * so the caller sends the final result.
     */
    private boolean checkBleEnvironment(@NonNull QNResultCallback startCallback) {
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            startCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "checkBle--不支持蓝牙BLE");
            return false;
        }

        if (!BleUtils.isEnable(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            startCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "checkBle--没有开启蓝牙");
            return false;
        }
        // Read again here, rather than passed in, so the check always uses the config currently
        // held by ConfigManager.
        QNConfig config = ConfigManager.getInstance().getConfig();
        boolean notCheckGPS = false;
        if (config != null) {
            notCheckGPS = config.isNotCheckGPS();
        }
        // When BleUtils reports the Android 12 mode, location permission is not required whatever
        // the config says.
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            notCheckGPS = true;
        }
        // 需要时检查定位权限和定位开关
        if (!notCheckGPS) {
            if (!BleUtils.hasLocationPermission(context)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                startCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "checkBle--没有定位权限");
                return false;
            }
            if (!BleUtils.isLocationOpen(context)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * Chooses what to stop by MAC: the kitchen device first, then the ruler, then currentDevice,
     * where the service follows device type and protocol flags. The result is posted 200 ms later
     * by a task that clears currentDevice and reports OK, and this also happens after a kitchen or
     * ruler stop. A MAC matching none of them while a device is connected gives
     * ERROR_ILLEGAL_ARGUMENT and stops nothing.
     */
    private void disconnectByMac(String mac, QNResultCallback disconnectCallBack) {
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();
        } else if (rulerReceiver != null && rulerReceiver.getDevice() != null && mac.equals(rulerReceiver.getDevice().getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--断开围度尺的连接");
            TapeBleService.stop(context);
        } else {
            // With no device connected, disconnect counts as already done and reports OK at once,
            // without the delay.
            if (currentDevice == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--还没有设置连接设备就调用断开连接");
                lastStatus = CheckStatus.OK;
                disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (!mac.equals(currentDevice.getMac())) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // Type 120 without the one-to-one flag mirrors connectDevice, which ran it through
            // ScaleBroadcastService alone. Type 140 is split by the VA, old WSP and new WSP flags,
            // and type 160 stops the height service.
            if ((currentDevice.getDeviceType() == 120) && !currentDevice.getOneToOne()) {
                ScaleBroadcastService.stop(context);
            } else if (currentDevice.getDeviceType() == 140) {
                if (currentDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(context).stopConnect();
                } else if (currentDevice.isOldWspScale()) {
                    ScaleWspBleService.stop(context);
                } else if (currentDevice.isNewWspScale()) {
                    ScaleNewWspService.stop(context);
                }
            } else if (currentDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(context);
            } else {
                // The fallback stops the general scale service, the broadcast service and the
                // kitchen manager together, which also covers one-to-one devices that
                // connectDevice ran through ScaleBroadcastService.
                ScaleBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();
            }
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice方法调用");
        // Commands issued during the 200 ms still see the old currentDevice; it is cleared only
        // when this task runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentDevice = null;
                lastStatus = CheckStatus.OK;
                disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * 初始化SDK，通过appId和初始化文件路径进行校验，结果通过回调返回，并注册广播监听
     *
     * @param appId
     * @param firstDataFilePath
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePath, @NonNull QNResultCallback initCallback) {
        // Checks run in order: callback, appId, path, BLE support. A null callback ends quietly
        // since there is nothing to report to. The file read, validation and any download then
        // happen inside InitFileTask, and the result reaches initCallback from there.
        if (initCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // BLE support is tested at init as well as at scan and connect time, so an unsupported
        // phone fails before any file work starts.
        boolean isSupportble = BleUtils.isSupportBLE(context);
        if (!isSupportble) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        BleScaleData.NOW_APP_ID = appId;// 存储最新的APPID ,确保在其他地方能够访问到；
        try {
            this.resultCallback = initCallback;
            // The task reads resultCallback from the instance, so the field is set just before the
            // task is started.
            new InitFileTask(this).execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "读取文件数据异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // Runs right after the task is started, whether or not it started and before its result is
        // known; a later initSdk replaces these receivers.
        registerBroadcastReceivers();
    }

    /**
     * 初始化SDK，通过appId和初始化文件的URI进行校验，结果通过回调返回，并注册广播监听
     *
     * @param appId
     * @param firstDataFilePath
     */
    public void initSdk(@NonNull String appId, @NonNull URI firstDataFilePath, @NonNull QNResultCallback initCallback) {
        // Same checks as the path overload; the URI is turned into a file path and handed to
        // InitFileTask.
        if (initCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        boolean isSupportble = BleUtils.isSupportBLE(context);
        if (!isSupportble) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // new File(URI) throws IllegalArgumentException unless the URI is absolute and
            // hierarchical with the file scheme and no authority, query or fragment; the catch
            // turns that into ERROR_ILLEGAL_ARGUMENT.
            File confFile = new File(firstDataFilePath);
            String firstDataFilePathStr = confFile.getAbsolutePath();
            this.resultCallback = initCallback;
            new InitFileTask(this).execute(firstDataFilePathStr);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "uri异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // As in the path overload, receivers are registered whatever happened above.
        registerBroadcastReceivers();
    }

    /**
     * 初始化SDK，通过appId和初始化文件内容进行校验，校验通过后注册广播监听
     *
     * @param appId
     * @param fileData
     * @param encodeFlag
     */
    public void initSdk(String appId, String fileData, boolean encodeFlag, QNResultCallback initCallback) {
        // Checks config text passed in directly rather than read from a file, with the same
        // unpack, parse, app id and package checks as decodeFileData, but run at once and with no
        // download. Receivers are registered only when the text is accepted. packageNames is not
        // refreshed here, so verifyAppId checks against the list of an earlier file load, or lets
        // any package pass when none was loaded.
        if (initCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // TextUtils.isEmpty covers both null and the empty string, so neither reaches the
        // unpacking step.
        if (TextUtils.isEmpty(fileData)) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        boolean isSupportble = BleUtils.isSupportBLE(context);
        if (!isSupportble) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.resultCallback = initCallback;
        // Example: packed text followed by a newline and spaces is reduced to the packed body
        // before unpacking.
        String resultTmp = fileData.replaceAll("\\n", "").trim();
        String resultTmpJson = YLPacker.unpack(resultTmp);
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "decodeFileData：" + resultTmpJson);
        FileData fileFileData = FileDataParser.parse(resultTmpJson);
        if (fileFileData == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "decodeFileData--解析出来的数据异常：" + resultTmpJson);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            // The app id comparison ignores case here, as in decodeFileData.
            if (!this.appId.equalsIgnoreCase(fileFileData.getAppId())) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "decodeFileData--APPID异常：" + fileFileData.getAppId());
                initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                if (!TextUtils.isEmpty(fileFileData.getPackageNameArray()) && !fileFileData.getPackageNameArray().contains(context.getPackageName())) {
                    lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "decodeFileData--包名异常：");
                    initCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                } else {
                    // Stored before verification because verifyAppId compares appId with
                    // FileDataStore.appId.
                    FileDataStore.save(fileFileData);
                    verifyPackageName(initCallback);
                    registerBroadcastReceivers();
                }
            }
        }
    }

    /**
     * 开启蓝牙扫描 先检查蓝牙环境 再开启扫描
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback startCallback) {
        // Order matters: callback, init flag, listener, Bluetooth environment. checkBleEnvironment
        // reports its own failure through startCallback, so the branch below only logs.
        if (startCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "startBleDeviceDiscovery还未初始化就调用了此方法");
            startCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Both fields have to be set; setBleDeviceDiscoveryListener(null) clears only the
        // receiver, which is enough to block scanning here.
        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            startCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }
        if (!checkBleEnvironment(startCallback)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }
        // Enhanced advertising starts before the scan when the config asks for it, and
        // stopBleDeviceDiscovery stops it when the same flag is set.
        QNConfig config = ConfigManager.getInstance().getConfig();
        boolean notCheckGPS = false;
        if (config != null) {
            notCheckGPS = config.isNotCheckGPS();
            if (config.isEnhanceBleBroadcast()) {
                startBroadcastAdvertise(config);
            }
        }
        // The scan skips the location check under the Android 12 mode as well, matching
        // checkBleEnvironment.
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            notCheckGPS = true;
        }
        BleScanService.startScan(context, SCAN_ID, notCheckGPS);
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK here means the scan was requested; scan failures come later through the discovery
        // receiver.
        lastStatus = CheckStatus.OK;
        startCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 设置扫描监听
     *
     * @param listener
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        // A null listener stops a running scan and removes the receiver. discoveryListener keeps
        // its old value, but startBleDeviceDiscovery also needs discoveryReceiver and so refuses
        // to scan until a new listener is set.
        if (listener == null) {
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                try {
                    // LocalBroadcastManager.unregisterReceiver does not throw for a receiver it
                    // does not know; the catch covers anything else.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }
        // The previous receiver is unregistered before the new one is registered, so scan events
        // reach only the newest listener.
        if (discoveryReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        discoveryListener = listener;
        // The receiver gets the handler and the application context along with the listener.
        discoveryReceiver = new DiscoveryReceiver(listener, handler, context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_device_appear");
        intentFilter.addAction("action_start_scan");
        intentFilter.addAction("action_stop_scan");
        intentFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(context).registerReceiver(discoveryReceiver, intentFilter);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    public void setBleRulerListener(QNBleRulerListener rulerListener) {
        // Each call builds a fresh RulerReceiver after unregistering the old one from
        // LocalBroadcastManager. A null listener still leaves a non-null receiver, so
        // connectRulerDevice's check passes after such a call.
        if (rulerReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(rulerReceiver);
        }
        rulerReceiver = new RulerReceiver();
        rulerReceiver.setListener(rulerListener);
        rulerReceiver.register(context);
    }

    /**
     * 停止扫描
     */
    public void stopBleDeviceDiscovery(QNResultCallback stopCallback) {
        // Advertising is stopped first whenever enhanced broadcast is configured. The callback
        // receives lastStatus as it stands rather than OK, so it repeats whatever the previous
        // operation stored.
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "进入stopBleDeviceDiscovery");
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopBroadcastAdvertise();
        }

        // For a current device of type 124, 121, 120 or 123, only the listener's onStopScan is
        // called and the scan receiver is left running.
        if (currentDevice != null && (discoveryListener != null) && (
                currentDevice.getDeviceType() == 124 ||
                        currentDevice.getDeviceType() == 121 ||
                        currentDevice.getDeviceType() == 120 ||
                        currentDevice.getDeviceType() == 123)) {
            discoveryListener.onStopScan();
            if (stopCallback != null) {
                stopCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "是广播秤 return");
            return;
        }

        // With no discovery receiver there is nothing to stop, and the callback still gets
        // lastStatus.
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (stopCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "stopBleDeviceDiscovery--callback==null");
        } else {
            stopCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }

    }

    /**
     * 开启蓝牙连接 先判断蓝牙连接所需的数据是否完整设置 再判断蓝牙环境是否正常 最后传入数据 设置成功后则开始连接
     *
     * @param device
     * @param user
     */
    public void connectDevice(@NonNull QNBleDevice device, QNUser user, @NonNull QNResultCallback connectCallback) {
        // Checks the arguments and state, builds the user and scale descriptions, then starts one
        // device service chosen by type. Each validation failure reports a CheckStatus and returns
        // before any service starts. dataReceiver and scaleEventReceiver must both exist, so
        // setDataListener has to be called first.
        if (connectCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice还未初始化就调用了此方法");
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--" + lastStatus.getMsg());
            return;
        }
        // A device without a MAC is rejected as well, since the services and disconnectByMac work
        // by MAC.
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (user == null) {
            // The fallback user has the fixed id shown, height 170, gender male and a birthday 30
            // years before now, with no shape, goal, clothes weight, index, secret or indicate
            // config.
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--qnUser==null,构建默认user");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -30);
            user = new QNUser().build("123456789", 170, "male", calendar.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "构建用户:" + user);
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The environment is checked after the listener checks, so a missing listener is reported
        // even with Bluetooth switched off.
        if (!checkBleEnvironment(connectCallback)) {
            return;
        }
        // toBleUser returns null for a gender it cannot map; buildUser accepts only male and
        // female, so this catches users built some other way.
        BleUser bleUser = user.toBleUser(user, device.isUserScale());
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The receivers are given this device and user before the service starts, so they already
        // hold both when the service begins sending broadcasts.
        currentDevice = device;
        currentUser = user;
        if (connectionStateReceiver != null) {
            connectionStateReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(user);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(user);
        }
        QNConfig config = ConfigManager.getInstance().getConfig();
        // With no config, kg is mapped.
        int sdkUnit = config == null ? WEIGHT_UNIT_KG : config.getUnit();
        // UnitMapper turns the SDK unit constant into the scale's own unit value, which
        // ScaleConfigManager keeps for the services.
        int unit = UnitMapper.toScaleUnit(sdkUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (config != null) {
            // Height unit mapping: config 0 becomes scale value 1 and config 1 becomes 2; any
            // other value leaves the stored scale setting as it was.
            if (config.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == config.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmUtils.getAlgorithm(user.getUserShape(), user.getUserGoal());// 根据用户体型和目标匹配算法
        // -1 from the lookup means the shape and goal pair has no algorithm, and the connect stops
        // before any service starts.
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // Algorithm choice: lookup result, replaced by the device default for 0 or 10, then by a
        // valid selfhood, then forced to 1 when the device default is 1. Example: lookup 0 with
        // device default 4 gives 4; a valid selfhood of 3 then gives 3; a device default of 1
        // gives 1 over both.
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (1 == device.getDefaultAlgorithm()) {
            algorithm = 1;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "传入的用户信息 " + user);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "fmf: " + FileDataStore.fmf);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--使用算法:" + algorithm);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--秤类型:" + device.getDeviceType());
        // Initial category: type 120 without one-to-one gets 121 or 120 by the alternate-broadcast
        // flag, one-to-one gets 124, WiFi-capable gets 130, the rest 100. The type 140, type 160
        // and general branches below replace it with device.getScaleCategory().
        if ((device.getDeviceType() == 120 && !device.getOneToOne())) {
            if (device.isAlternateBroadcast()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (device.getOneToOne()) {
            scale.setScaleCategory(124);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        // Type 120 and one-to-one devices go to ScaleBroadcastService. When the config asks for
        // enhanced broadcast the advertisement starts first, and setDuration(0) is applied to the
        // config before the service starts.
        if ((device.getDeviceType() == 120 || device.getOneToOne())) {
            boolean notCheckGPS = false;
            QNConfig configBroadcast = ConfigManager.getInstance().getConfig();
            if (configBroadcast != null) {
                notCheckGPS = configBroadcast.isNotCheckGPS();
                if (configBroadcast.isEnhanceBleBroadcast()) {
                    startBroadcastAdvertise(configBroadcast);
                }
                configBroadcast.setDuration(0);
            }
            // The same Android 12 mode rule as checkBleEnvironment decides whether the broadcast
            // service checks GPS.
            if (BleUtils.isRunOnAndroid12Mode(context)) {
                notCheckGPS = true;
            }
            ScaleBroadcastService.start(context, scale, bleUser, notCheckGPS);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            // WiFi settings exist here only after connectDeviceSetWiFi stored them on the
            // connection receiver. The OTA URL and encryption key are read from a newly made
            // QNUserScaleConfig, so they are that class's default values.
            if (connectionStateReceiver != null) {
                QNWiFiConfig wiFiConfig = connectionStateReceiver.getWifiConfig();
                if (null != wiFiConfig) {
                    QNUserScaleConfig wifiScaleConfig = new QNUserScaleConfig();
                    WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
                    wifiInfo.setWifiName(wiFiConfig.getSsid());
                    wifiInfo.setWifiPassword(wiFiConfig.getPwd());
                    wifiInfo.setServerUrl(wiFiConfig.getServeUrl());
                    wifiInfo.setFotaUrl(wifiScaleConfig.getOtaUrl());
                    wifiInfo.setEncryptionKey(wifiScaleConfig.getEncryption());
                    scale.setWspWiFIInfo(wifiInfo);
                }
            }
            // Type 140 uses the device's own category; the initial choice above is discarded.
            scale.setScaleCategory(device.getScaleCategory());
            scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // convertAlgorithm maps the chosen algorithm together with the user's athlete type for
            // these protocols. An eight-electrode device then sets 7 for the user, while scale
            // keeps the chosen value.
            bleUser.setAlgorithm(AlgorithmUtils.convertAlgorithm(bleUser.getAthleteType(), algorithm));
            // connectDevice runs these protocols as a visitor that syncs user info;
            // connectWspDevice and connectUserScaleDevice also allow registered users and slot
            // management.
            bleUser.setNeedSyncUserInfo(true);
            bleUser.setVisitorMode(true);
            scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }
            // VA devices always get visitor resistance adjustment; old and new WSP devices take it
            // from the device's own flag.
            if (device.isVaScale()) {
                scale.setSupportVisitorResistanceAdjust(true);
                bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
                scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
                ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启va蓝牙体脂秤连接服务");
            } else if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--连接不支持的设备!");
                return;
            }
        } else {
            // For a device flagged by isDisabledScale nothing is started; only a log line is
            // written.
            if (device.isDisabledScale()) {
                try {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
                } catch (Exception e) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--乐福秤连接服务不存在");
                }
            } else if (device.getDeviceType() == 160) {
                scale.setScaleCategory(device.getScaleCategory());
                HeightScaleBleService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启身高一体机连接服务");
            } else {
                scale.setScaleCategory(device.getScaleCategory());
                // Category 127 forces algorithm 7 on both the scale and the user, overriding the
                // selection above.
                if (device.getScaleCategory() == 127) {
                    scale.setAlgorithm(7);
                    bleUser.setAlgorithm(7);
                }
                ScaleBleService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--开启蓝牙体脂秤连接服务");
            }
        }
        // OK means the service was started; the connection outcome comes later through the
        // connection listener.
        lastStatus = CheckStatus.OK;
        connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Connects a type 140 device through the old or new WSP service, with optional registration,
     * slot deletion, WiFi provisioning and OTA. Checks go from plain argument tests to the
     * listener receivers and the Bluetooth environment, then to user mapping, coordinates, slot
     * index or secret and WiFi fields. A VA device is not started by this method.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig wspUserConfig, QNResultCallback connectCallback) {
        if (connectCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (wspUserConfig == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Unlike connectDevice, which accepts many types, this method handles only type 140 and
        // reports ERROR_DEVICE_TYPE without storing it in lastStatus.
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            connectCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }
        // Registration and change are exclusive for a non-visitor. Example: visitor false, change
        // true and regist true gives ERROR_ILLEGAL_ARGUMENT; with visitor true the same flags
        // pass.
        if (!wspUserConfig.isVisitor() && wspUserConfig.isChange() && wspUserConfig.isRegist()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // An OTA config needs the OTA receiver so progress and results have somewhere to go.
        QNBleOTAConfig otaConfig = wspUserConfig.getOtaConfig();
        if (otaConfig != null) {
            if (otaReceiver == null) {
                QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        if (!checkBleEnvironment(connectCallback)) {
            return;
        }
        BleUser bleUser;
        QNUser user = wspUserConfig.getCurUser();
        // With no user the connect serves provisioning only: a placeholder with index and key -1,
        // no visitor mode, no sync and today as birthday. A QNUser is built from it so the code
        // below always has a user object.
        if (user == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.initFromBleUser(bleUser);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = user.toBleUser(user, device.isUserScale());
            if (bleUser == null) {
                QNLogUtils.logAndWrite("QNUser", "connectWspDevice--qnUser中的性别设置异常");
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        // The user's fat-measurement and indicator flags are stored inverted, as close and hide
        // settings on BleUser.
        bleUser.setCloseMeasureBodyFat(!user.isMeasureFat());
        bleUser.setHideIndicator(!user.isIndicateDis());
        bleUser.setHideWeight(wspUserConfig.isHideWeight());
        bleUser.setCloseHeartRate(wspUserConfig.isCloseHeartRate());
        bleUser.setBleTransfer(wspUserConfig.isBleTransfer());
        // For a bow-capable device both coordinates are reformatted when they are valid; if one is
        // empty only a log line follows and the raw values are still passed to the scale below,
        // but a value that fails validation rejects the connect.
        if (device.isSupportBow()) {  // 如果是bow秤
            String longitude = wspUserConfig.getLongitude();
            String latitude = wspUserConfig.getLatitude();
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                if (CoordinateUtils.isValidCoordinate(longitude) && CoordinateUtils.isValidCoordinate(latitude)) {
                    wspUserConfig.setLongitude(CoordinateUtils.formatCoordinate(longitude));
                    wspUserConfig.setLatitude(CoordinateUtils.formatCoordinate(latitude));
                } else {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }
        }
        // From here the receivers and currentDevice point at this device, before the remaining
        // slot and WiFi checks.
        currentDevice = device;
        currentUser = user;
        if (connectionStateReceiver != null) {
            connectionStateReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(user);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(user);
        }
        // The OTA receiver gets the device too, so its events are tied to the connected scale.
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }
        // Same unit mapping as connectDevice; this method does not set the height unit.
        QNConfig config = ConfigManager.getInstance().getConfig();
        int sdkUnit = config == null ? WEIGHT_UNIT_KG : config.getUnit();
        int unit = UnitMapper.toScaleUnit(sdkUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        // Algorithm choice follows the same rules as connectDevice.
        int algorithm = AlgorithmUtils.getAlgorithm(user.getUserShape(), user.getUserGoal());// 根据用户体型和目标匹配算法
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (1 == device.getDefaultAlgorithm()) {
            algorithm = 1;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "selfhood:" + user.getSelfhood() + " fmf: " + FileDataStore.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        // A device reporting exactly this Bluetooth name is flagged on the scale description.
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setLongitude(wspUserConfig.getLongitude());
        scale.setLatitude(wspUserConfig.getLatitude());
        // Both the requested SN read and the device's ability to read SN are passed on; the scale
        // description carries them separately.
        scale.setReadSN(wspUserConfig.isReadSN());
        scale.setDelayScreenOff(wspUserConfig.isDelayScreenOff());
        scale.setSupportWSPReadSN(device.isSupportReadSN());
        // OTA data and version are copied into WspOTAInfo only when an OTA config was given;
        // otherwise the scale description carries none.
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--秤类型:" + device.getDeviceType());
        scale.setScaleCategory(device.getScaleCategory());
        // The WSP algorithm is derived from the chosen one and the athlete type; eight electrodes
        // then force 7 for the user only.
        bleUser.setAlgorithm(AlgorithmUtils.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }
        // Explicit slot deletions are passed to the WspUserDeleteConfig singleton. An empty list
        // skips the call and leaves whatever was set there earlier.
        if (!wspUserConfig.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer index : wspUserConfig.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                visitUsers.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }
        // With a user: visitor mode turns on sync; registration sends index -1 and needs a secret
        // from 1 to 9999; otherwise the index must be 1 to 8, and change turns on sync. Example:
        // secret 0 or 10000 gives ERROR_WSP_USER_SECRET, index 9 gives ERROR_WSP_USER_INDEX.
        if (wspUserConfig.getCurUser() != null) {
            if (wspUserConfig.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                if (wspUserConfig.isRegist()) {
                    bleUser.setUserIndex(-1);
                    if (wspUserConfig.getCurUser().getSecret() < 1 || wspUserConfig.getCurUser().getSecret() > 9999) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--传入的用户secret错误：" + wspUserConfig.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                        connectCallback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else if (!bleUser.isVisitorMode()) {
                    if (wspUserConfig.getCurUser().getIndex() < 1 || wspUserConfig.getCurUser().getIndex() > 8) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--QNWspConfig中传入的用户index错误：" + wspUserConfig.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                        connectCallback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if (wspUserConfig.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }
        // WiFi provisioning needs an SSID, a server URL, where dataUrl fills in when serveUrl is
        // empty, an OTA URL and an encryption key of exactly 16 characters. Example: a
        // 15-character key is rejected with ERROR_ILLEGAL_ARGUMENT.
        if (wspUserConfig.getWifiConfig() != null) {
            if (TextUtils.isEmpty(wspUserConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wspUserConfig.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(wspUserConfig.getDataUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            } else if (TextUtils.isEmpty(wspUserConfig.getWifiConfig().getServeUrl()) && (!TextUtils.isEmpty(wspUserConfig.getDataUrl()))) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-将dataUrl赋值给ServeUrl");
                // The fallback URL is written into the WiFi config object obtained from
                // wspUserConfig, so the serveUrl read below picks it up.
                wspUserConfig.getWifiConfig().setServeUrl(wspUserConfig.getDataUrl());
            }
            if (TextUtils.isEmpty(wspUserConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wspUserConfig.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (wspUserConfig.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // The WiFi settings are kept in the wifiInfo field and also attached to the scale
            // description.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(wspUserConfig.getEncryption());
            wifiInfo.setFotaUrl(wspUserConfig.getOtaUrl());
            wifiInfo.setServerUrl(wspUserConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(wspUserConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(wspUserConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-设置的WiFi信息为：" + wspUserConfig.getWifiConfig().getSsid());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // Without a WiFi config the scale description explicitly carries null WiFi info.
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice-配网信息为空");
        }

        // Only the old and new WSP protocols are started here.
        if (device.isOldWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
            ScaleWspBleService.start(context, scale, bleUser);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (device.isNewWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
            ScaleNewWspService.start(context, scale, bleUser);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--连接不支持的设备!");
            return;
        }

        // OK means the service was started; connection and measurement results arrive through the
        // listeners.
        lastStatus = CheckStatus.OK;
        connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Same flow as connectWspDevice for type 140 devices, adding the VA protocol, a user list that
     * decides which of slots 1 to 8 to delete, and per-protocol custom configs. Bad secret and
     * index give the general ERROR_USER_SECRET and ERROR_USER_INDEX, and an empty serveUrl is
     * rejected, with no dataUrl fallback.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig wspUserConfig, QNResultCallback connectCallback) {
        if (connectCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (wspUserConfig == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            connectCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        // Same exclusivity rule as connectWspDevice: a non-visitor may not ask for both change and
        // registration.
        if (!wspUserConfig.isVisitor() && wspUserConfig.isChange() && wspUserConfig.isRegist()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig otaConfig = wspUserConfig.getOtaConfig();
        if (otaConfig != null) {
            if (otaReceiver == null) {
                QNLogUtils.error("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        if (!checkBleEnvironment(connectCallback)) {
            return;
        }
        BleUser bleUser;
        // A null user leads to the provisioning-only placeholder, as in connectWspDevice.
        QNUser user = wspUserConfig.getCurUser();
        if (user == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.initFromBleUser(bleUser);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = user.toBleUser(user, device.isUserScale());
            if (bleUser == null) {
                QNLogUtils.logAndWrite("QNUser", "connectUserScaleDevice--qnUser中的性别设置异常");
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        // The receivers and currentDevice are pointed at this device before the slot, WiFi and
        // protocol steps below.
        currentDevice = device;
        currentUser = user;
        if (connectionStateReceiver != null) {
            connectionStateReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(user);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(user);
        }

        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }

        // Unit mapping as in the other connect methods; the height unit is not set here.
        QNConfig config = ConfigManager.getInstance().getConfig();
        int sdkUnit = config == null ? WEIGHT_UNIT_KG : config.getUnit();
        int unit = UnitMapper.toScaleUnit(sdkUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();

        // Algorithm selection follows the same four steps as connectDevice.
        int algorithm = AlgorithmUtils.getAlgorithm(user.getUserShape(), user.getUserGoal());// 根据用户体型和目标匹配算法
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (1 == device.getDefaultAlgorithm()) {
            algorithm = 1;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "传入的用户信息 " + user);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "fmf: " + FileDataStore.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        // Screen-off delay and SN reading come from the caller's config; SN support comes from the
        // device.
        scale.setDelayScreenOff(wspUserConfig.isDelayScreenOff());
        scale.setReadSN(wspUserConfig.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        scale.setScaleCategory(device.getScaleCategory());
        // The user-scale algorithm is converted with the athlete type, and eight electrodes then
        // force 7 for the user only.
        bleUser.setAlgorithm(AlgorithmUtils.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // A user list, when given, decides the deletions: every slot from 1 to 8 with no listed
        // user is deleted.
        if (wspUserConfig.getUserlist() != null) {
            List<Integer> registeredIndexes = new ArrayList<>();
            for (QNUser registeredUser : wspUserConfig.getUserlist()) {
                registeredIndexes.add(registeredUser.getIndex());
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "当前已注册用户坑位" + registeredUser.getIndex());
            }
            // 未在已注册列表中的坑位（1-8）都需删除
            List<Integer> deleteIndexes = new ArrayList<>();
            // Example: listed users at slots 2 and 5 give deletions 1, 3, 4, 6, 7 and 8; an empty
            // list deletes all eight.
            Integer[] slots = {1, 2, 3, 4, 5, 6, 7, 8};
            for (Integer slot : slots) {
                if (!registeredIndexes.contains(slot)) {
                    deleteIndexes.add(slot);
                }
            }
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer index : deleteIndexes) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                visitUsers.add(visitUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }
        // The explicit delete list, when non-empty, is passed to setDeleteUser after the list
        // derived above, so it is the later of the two calls.
        if (!wspUserConfig.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer index : wspUserConfig.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                visitUsers.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }
        // Same visitor, registration and index rules as connectWspDevice, with the general user
        // status codes.
        if (wspUserConfig.getCurUser() != null) {
            if (wspUserConfig.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                if (wspUserConfig.isRegist()) {
                    bleUser.setUserIndex(-1);
                    if (wspUserConfig.getCurUser().getSecret() < 1 || wspUserConfig.getCurUser().getSecret() > 9999) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--传入的用户secret错误：" + wspUserConfig.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                        connectCallback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else if (!bleUser.isVisitorMode()) {
                    if (wspUserConfig.getCurUser().getIndex() < 1 || wspUserConfig.getCurUser().getIndex() > 8) {
                        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + wspUserConfig.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                        connectCallback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if (wspUserConfig.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }
        // Same WiFi checks as connectWspDevice, except that serveUrl must itself be set.
        if (wspUserConfig.getWifiConfig() != null) {
            if (TextUtils.isEmpty(wspUserConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wspUserConfig.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wspUserConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(wspUserConfig.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (wspUserConfig.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                connectCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(wspUserConfig.getEncryption());
            wifiInfo.setFotaUrl(wspUserConfig.getOtaUrl());
            wifiInfo.setServerUrl(wspUserConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(wspUserConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(wspUserConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-设置的WiFi信息为：" + wspUserConfig.getWifiConfig().getSsid());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice-配网信息为空");
        }

        // Resistance encryption follows the device flag for both the VA and WSP branches.
        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
        // VA devices get a VaCustomConfig with fat measurement, long validity and baby-carrying
        // flags, plus a fat grade from the area type.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(wspUserConfig.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(wspUserConfig.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(wspUserConfig.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaCustomConfig);
            // Any area other than Asia gives fat grade 2; Asia gives 1.
            if (wspUserConfig.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                bleUser.setFatGrade(2);
            } else {
                bleUser.setFatGrade(1);
            }
            // The body-age adjustment wanted by the user and the device's support for it are set
            // separately, on the user and the scale.
            bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            // Non-VA devices get a WspCustomConfig with the fat-measurement and validity flags;
            // the baby-carrying flag is not passed to them.
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(wspUserConfig.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(wspUserConfig.isLongTimeValid());
            bleUser.setWspCustomConfig(wspCustomConfig);
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }

        lastStatus = CheckStatus.OK;
        connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 断开蓝牙连接
     *
     * @param device
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback disconnectCallBack) {
        // Checks the callback, init and device, then delegates to disconnectByMac with the
        // device's MAC.
        if (disconnectCallBack == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--设置断开的设备为Null");
            return;
        }
        disconnectByMac(device.getMac(), disconnectCallBack);
    }

    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback disconnectCallBack) {
        // MAC-based form, also reached through disconnectRulerDevice; an empty or null MAC is
        // rejected before disconnectByMac.
        if (disconnectCallBack == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            disconnectCallBack.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(mac, disconnectCallBack);
    }

    /**
     * 设置连接状态改变监听
     *
     * @param connectionChangeListener
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener connectionChangeListener) {
        // Needs init because the connection receiver exists only after registerBroadcastReceivers.
        // The current device is also set on the receiver, so a listener attached after a connect
        // still gets device details. A null listener is ignored and the previous one stays.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!SDK_INITIALIZED) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (connectionChangeListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleConnectionChangeListener--设置连接状态监听");
        if (connectionStateReceiver != null) {
            connectionStateReceiver.setListener(connectionChangeListener);
            connectionStateReceiver.setDevice(currentDevice);
        }
    }

    /**
     * 设置系统蓝牙状态监听
     *
     * @param bleStateListener
     */
    public void setBleStateListener(QNBleStateListener bleStateListener) {
        // Unsupported BLE and a missing Bluetooth permission are reported straight to the listener
        // instead of registering. A null listener unregisters the system receiver; a later
        // non-null listener registers a fresh one.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleStateListener--手机设备不支持蓝牙BLE");
            if (bleStateListener != null) {
                bleStateListener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        if (!BleUtils.hasBlePermission(context)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleStateListener--手机未打开蓝牙权限");
            if (bleStateListener != null) {
                bleStateListener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }
        if (bleStateListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setBleStateListener--listener==null");
            if (bluetoothStateReceiver != null) {
                // Nulling the field after unregistering is what lets the next non-null listener
                // register a new receiver below.
                context.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }
        // Registered again after a null listener removed it, or before any initSdk registered it.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver();
            context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        bluetoothStateReceiver.setListener(bleStateListener);
    }

    /**
     * 设置秤数据监听 同时注册数据广播和秤事件广播
     *
     * @param scaleDataListener
     */
    public void setDataListener(QNScaleDataListener scaleDataListener) {
        // Does not need init. Both receivers are rebuilt with the current device and user and then
        // registered; a null listener removes both, which makes the connect methods fail with
        // ERROR_MISS_DATA_LISTENER.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (scaleDataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setDataListener--listener==null");
            if (dataReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
                dataReceiver = null;
            }
            if (scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
                scaleEventReceiver = null;
            }
            return;
        }
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "setDataListener--设置蓝牙数据监听");
        // Old receivers are unregistered first so a replaced listener stops getting measurements.
        if (dataReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataReceiver);
        }
        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
        }
        // Receivers made after a connect get that device and user at once; before any connect both
        // are null until a connect sets them.
        dataReceiver = new ScaleDataReceiver(currentDevice, currentUser, scaleDataListener);
        registerDataReceiver();
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "setDataListener--设置秤事件监听");
        scaleEventReceiver = new ScaleEventReceiver(currentDevice, currentUser, scaleDataListener);
        registerScaleReceiver();
    }

    /**
     * 设置厨房秤数据监听
     *
     * @param dataListener
     */
    public void setKitchenDataListener(QNBleKitchenDataListener dataListener) {
        // Same replace-or-remove pattern for the kitchen receiver, which connectBleKitchenDevice
        // requires.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (dataListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setKitchenDataListener--listener==null");
            if (kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
            return;
        }
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "setKitchenDataListener--设置蓝牙数据监听");
        if (kitchenReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
        }
        kitchenReceiver = new KitchenDataReceiver(dataListener);
        // Besides kitchen data, the receiver hears connection state and error broadcasts.
        IntentFilter intentFilter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenReceiver, intentFilter);
    }

    /**
     * 设置OTA监听
     *
     * @param otaListener
     */
    public void setQNBleOTAListener(QNBleOTAListener otaListener) {
        // Same replace-or-remove pattern for OTA events; a WSP or user scale connect with an OTA
        // config needs this receiver.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (otaListener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setQNBleOTAListener--listener==null");
            if (otaReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaReceiver);
                otaReceiver = null;
            }
            return;
        }
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "setQNBleOTAListener--设置蓝牙数据监听");
        if (otaReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otaReceiver);
        }
        otaReceiver = new OtaReceiver(otaListener);
        IntentFilter intentFilter = new IntentFilter("action_ota_start");
        intentFilter.addAction("action_ota_upgrading");
        intentFilter.addAction("action_ota_completed");
        intentFilter.addAction("action_ota_failed");
        intentFilter.addAction("action_ota_progress");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(otaReceiver, intentFilter);
    }

    /**
     * 返回当前配置，没有时返回新的默认配置
     *
     * @return
     */
    public QNConfig getConfig() {
        // The constructor installs a config, so the fallback runs only if ConfigManager holds
        // null; that fallback object is not stored, so changes to it do not reach the connect
        // methods.
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * 按传入的单位对重量进行转换，返回带单位的字符串
     *
     * @param weight
     * @param sourceUnit
     * @return
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double weight, int sourceUnit) {
        // Maps sourceUnit with UnitMapper to the scale unit and lets WeightConverter format the
        // weight with it.
        return WeightConverter.formatWeight(weight, UnitMapper.toScaleUnit(sourceUnit));
    }

    /**
     * Same unit mapping as convertWeightWithTargetUnit, returning the number from WeightConverter
     * instead of formatted text.
     */
    public double convertWeight(double weight, int sourceUnit) {
        return WeightConverter.convertWeight(weight, UnitMapper.toScaleUnit(sourceUnit));
    }


    /**
     * 构造用户 性别（男：male 女：female）
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull QNResultCallback callback) {
        // Each shorter overload fills the absent fields with neutral values: athlete type 0,
        // SHAPE_NONE, GOAL_NONE, clothes weight 0.0, index 0, secret 0 and no indicate config, and
        // ends in the full overload.
        return buildUser(userId, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    /**
     * 构造用户 性别（男：male 女：female）
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    /**
     * 构造用户 性别（男：male 女：female）
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, userShape, userGoal, 0.0, 0, 0, callback);
    }

    /**
     * 构造用户 性别（男：male 女：female）
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, 0.0, 0, 0, callback);
    }

    /**
     * 构造用户 性别（男：male 女：female） 含衣服重量
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @param clothesWeight
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    /**
     * 构造用户 性别（男：male 女：female） 含衣服重量、用户坑位和密钥
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @param clothesWeight
     * @param index
     * @param secret
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, @NonNull QNResultCallback callback) {
        // Passes a null indicate config to the full overload.
        return this.buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * 构造用户 性别（男：male 女：female） 含衣服重量、用户坑位、密钥和指示配置
     *
     * @param userId
     * @param height
     * @param gender
     * @param birthDay
     * @param clothesWeight
     * @param index
     * @param secret
     * @param indicateConfig
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, @NonNull QNResultCallback callback) {
        // Checks run in order: callback, init, shape, goal, gender, user id, birthday, age,
        // athlete type, shape and goal pair, clothes weight, index, secret; the first failure is
        // reported and null returned. Index and secret only have a lower bound here; the ranges 1
        // to 8 and 1 to 9999 are enforced when connecting a WSP or user scale.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--callback==null");
            return null;
        }
        if (!SDK_INITIALIZED) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The comparison is case-sensitive, so "Male" fails.
        if (gender == null || (!gender.equals("male") && !gender.equals("female"))) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthDay == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (DateUtils.calcAge(birthDay) < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthDay));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Only 0 and 1 are accepted athlete types.
        if (athleteType != 0 && athleteType != 1) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The same lookup runs again at connect time, so a pair accepted here does not fail there
        // for that reason.
        if (-1 == AlgorithmUtils.getAlgorithm(userShape, userGoal)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (index < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // The user is built only after every check passed, and OK is reported just before it is
        // returned.
        QNUser user = new QNUser().build(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight,
                index, secret, indicateConfig);
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "构建用户:" + user);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return user;
    }

    /**
     * 根据扫描到的蓝牙设备、信号强度和广播数据构造设备
     *
     * @param device
     * @param rssi
     * @param scanRecord
     * @return
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        // Turns a raw scan into a QNBleDevice through buildFromScan; null from it means the
        // advertisement could not be used. On success no callback is made and lastStatus is left
        // as it was, while the broadcast and kitchen builders report OK.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildDevice--callback==null");
            return null;
        }
        if (!SDK_INITIALIZED) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if ((device == null) || (scanRecord == null)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleDevice qnDevice = new QNBleDevice().buildFromScan(device, rssi, scanRecord);
        if (qnDevice == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        return qnDevice;
    }

    /**
     * 不依赖BluetoothDevice构造设备（供Flutter使用）
     *
     * @param mac
     * @param modeId
     * @return
     */
    @Deprecated
    public QNBleDevice buildFlutterDevice(String mac, String modeId) {
        // Builds a device from MAC and model id alone, with no checks and no init requirement.
        return new QNBleDevice().buildSimpleDevice(mac, modeId);
    }

    /**
     * 根据扫描到的蓝牙设备、信号强度和广播数据构造广播秤设备
     *
     * @param device
     * @param rssi
     * @param scanRecord
     * @return
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        // Parses the raw record into a ScanResult, rejects results that are not recognised scales
        // or not valid, then accepts only types 120 and 121 as broadcast devices; any other type
        // gives ERROR_DEVICE_TYPE.
        if (!SDK_INITIALIZED) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, record, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (!ScaleBleUtils.isQNScale(result) || !ScanResultUtils.isValidResult(result)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else {
            if (scaleType == 120 ||
                    scaleType == 121) {
                QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
                broadcastDevice.buildData(context, result);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return broadcastDevice;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildBroadcastDevice--不是广播秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        }
    }

    /**
     * 根据扫描到的蓝牙设备、信号强度和广播数据构造厨房秤设备
     *
     * @param device
     * @param rssi
     * @param scanRecord
     * @return
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        // Same parsing and validity checks as buildBroadcastDevice; types 123 and 101 both produce
        // a kitchen device.
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(device, record, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (!ScaleBleUtils.isQNScale(result) || !ScanResultUtils.isValidResult(result)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        } else {
            if (scaleType == 123) {
                QNBleKitchenDevice kitchenScale = new QNBleKitchenDevice();
                // The boolean given to buildData is false for type 123 and true for type 101.
                kitchenScale.buildData(result, false);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return kitchenScale;
            } else if (scaleType == 101) {
                QNBleKitchenDevice kitchenScale = new QNBleKitchenDevice();
                kitchenScale.buildData(result, true);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return kitchenScale;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        }
    }

    /**
     * 注册双模秤设备，已注册过的mac直接返回成功
     *
     * @param device
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        // Type 140 is rejected first; after that only type 100 with WiFi support goes on. A MAC
        // already in wifiRegisteredMacs answers OK at once; otherwise WifiRegisterTask receives
        // appId, MAC and model id and reports through callback. Init is not checked here.
        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }
        if (device.getDeviceType() == 100 && device.isSupportWifi()) {
            // An empty list skips the lookup; contains would give false for it anyway.
            if (wifiRegisteredMacs.size() > 0) {
                if (wifiRegisteredMacs.contains(device.getMac())) {
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            }
            try {
                new WifiRegisterTask(this, callback, wifiRegisteredMacs).execute(appId, device.getMac(), device.getModeId());
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "registerWiFiBleDevice--注册请求异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
        }
    }

    /**
     * 连接双模秤，具有配网功能
     *
     * @param device
     * @param qnUser
     * @param wiFiConfig
     * @param connectCallback
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser qnUser, QNWiFiConfig wiFiConfig, QNResultCallback connectCallback) {
        // For type 140 the server URL must pass checkServerVail first; every device must support
        // WiFi and have a valid SSID and password. The WiFi config is stored on the connection
        // receiver and then connectDevice runs, whose type 140 branch reads it back.
        if (device.getDeviceType() == 140 && !wiFiConfig.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            connectCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对："
                    + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wiFiConfig.getServeUrl());
            return;
        }
        if (!device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            connectCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (wiFiConfig.checkPWDVail() && wiFiConfig.checkSSIDVail()) {
            connectionStateReceiver.setWifiConfig(wiFiConfig);
            connectDevice(device, qnUser, connectCallback);
        } else {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            connectCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectDeviceSetWiFi--参数错误：" + status.getMsg());
        }
    }

    /**
     * 设置日志输出监听
     *
     * @param logListener
     */
    public void setLogListener(QNLogListener logListener) {
        // Installs a wrapper whose maxFileSave is 1 and which passes each line on. A null listener
        // still installs the wrapper, which then drops lines.
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            @Override
            public void onExternalLog(String s) {
                if (logListener != null) {
                    logListener.onLog(s);
                }
            }
        });
    }

    /**
     * 构造协议处理器
     *
     * @param device
     * @param qnUser
     * @param protocolDelegate
     * @return
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser qnUser, QNBleProtocolDelegate protocolDelegate, @NonNull QNResultCallback callback) {
        // Prepares a handler for apps that drive the Bluetooth link themselves: validation, user
        // mapping and unit setup as in connectDevice, but no service starts and no environment
        // check runs. The algorithm is the lookup result, replaced by the device default for 0 or
        // 10 and then by a valid selfhood. currentDevice and currentUser are set, so later
        // commands target this device.
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler---------------");
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (qnUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (protocolDelegate == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        BleUser bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        currentDevice = device;
        currentUser = qnUser;
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }
        QNConfig config = ConfigManager.getInstance().getConfig();
        int sdkUnit = config == null ? WEIGHT_UNIT_KG : config.getUnit();
        int unit = UnitMapper.toScaleUnit(sdkUnit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (config != null) {
            if (config.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == config.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmUtils.getAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());// 根据用户体型和目标匹配算法
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setScaleCategory(device.getScaleCategory());
        scale.setModelId(device.getModeId());
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        // The handler gets the same scale and user descriptions a service would, plus the delegate
        // and the application context.
        return new QNBleProtocolHandler(scale, bleUser, device, protocolDelegate, context);
    }

    /**
     * 设置通知信息
     *
     * @param title
     * @param content
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback resultCallback) {
        // Before init this reports lastStatus as it stands, which is ERROR_NOT_INIT_SDK only if
        // nothing else has stored a status.
        if (resultCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setNotificationInfo--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        notificationTitle = title;
        notificationContent = content;
        lastStatus = CheckStatus.OK;
        resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * 体质推算 根据用户和体重计算体质数据
     *
     * @param qnUser         需构造完整的用户信息
     * @param areaTypeWeight 地区类型，亚洲地区使用对应的推算参数
     * @param weight         体重
     * @param measureDate    测量时间
     * @return
     */
    public QNScaleData physiqueCalculation(QNUser qnUser, int areaTypeWeight, double weight, Date measureDate) {
        // Returns null at once when the loaded config does not allow this calculation, and for a
        // gender toBleUser rejects. qnUser must not be null.
        if (!FileDataStore.isSupportPhysiqueCalculation()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = qnUser.toBleUser(qnUser, false);
        if (bleUser == null) {
            return null;
        }
        // Only weight and time come from the caller; initWithSecAthlete fills the rest from the
        // user's height, age, gender and athlete type.
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(measureDate);
        // Asia passes 8 as the first argument to initWithSecAthlete, other areas 1.
        int secAthlete = 1;
        if (areaTypeWeight == QNAreaType.AreaTypeAsia.getCode()) {
            secAthlete = 8;
        }
        bleScaleData.initWithSecAthlete(secAthlete, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(bleScaleData);
    }

    /**
     * 解析加密字段并与传入的测量数据逐项校验，一致时生成秤数据
     *
     * @param user 当前测量用户信息
     * @param modelId 设备型号
     * @param weight  体重
     * @param resistance50 50k阻抗
     * @param resistance500 500k阻抗
     * @param heartRate 心率
     * @param hmac 加密字段
     * @param measureTime 测量时间
     * @return
     */
    public QNScaleData generateScaleData(@NonNull QNUser user, String modelId, double weight, int resistance50, int resistance500,
                                         int heartRate, String hmac, Date measureTime) {
        // Rebuilds a measurement from values the app supplies and accepts it only if the packed
        // hmac unpacks to JSON that agrees with them: weight within 0.5, the same time, model id
        // and heart rate, and equal resistances. Any mismatch or JSON error returns null. MAC,
        // category and multi-user flag come only from the hmac, with empty string, 0 and 0 when
        // absent.
        QNScaleStoreData storeData = new QNScaleStoreData();
        String payload = YLPacker.unpack(hmac);
        if (payload == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "hmac 不合法，无法进行解析");
            return null;
        }
        String hMac = "";

        int category = 0;
        int userScaleFlag = 0;

        try {
            JSONObject jsonObject = new JSONObject(payload);
            // getString, getDouble, get and getInt throw JSONException when their field is absent,
            // so those fields are required; the catch turns that into null.
            String hModeId = jsonObject.getString("model_id");
            double hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            int hResistance50 = jsonObject.getInt("resistance_50");
            int hResistance500 = jsonObject.getInt("resistance_500");
            // optInt gives 0 when heart_rate is absent, so then only a heart rate of 0 matches.
            int hHeartRate = jsonObject.optInt("heart_rate");
            if (jsonObject.has("mac")) {
                hMac = jsonObject.getString("mac");  //秤的 mac
            }
            if (jsonObject.has("category")) {
                category = jsonObject.getInt("category"); //秤的类型
            }
            if (jsonObject.has("user_scale_flag")) {
                userScaleFlag = jsonObject.getInt("user_scale_flag"); //多用户标签
            }

            // Example: app weight 60.2 against 60.6 differs by 0.4 and passes; 61.0 would differ
            // by 0.8 and fail.
            if (Math.abs(hWeight - weight) > 0.5) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            // The time format follows the hmac field: a string means "yyyy-MM-dd HH:mm:ss" text in
            // the default time zone, anything else means whole seconds since the epoch. Example: a
            // time of 1500 ms becomes "1", so milliseconds are ignored.
            String measureTimeStr = null;
            if (hMeasureTime instanceof String) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTimeStr = sdf.format(measureTime);
            } else {
                measureTimeStr = String.valueOf(measureTime.getTime() / 1000);
            }

            // The comparison ignores case and uses the string form of whatever type the field had.
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(measureTimeStr)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "上传时间不一致,measureTime=" + measureTimeStr + ",hMeaureTime=" + hMeasureTime);
                return null;
            }
            if (TextUtils.isEmpty(hModeId) || !hModeId.equals(modelId)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModeId + "modeId： " + modelId);
                return null;
            }

            if (hHeartRate != (heartRate)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // The resistances are ints, so the 0.5 tolerance means they must be equal; 500 against
            // 501 fails.
            if (Math.abs(resistance50 - hResistance50) > 0.5 || Math.abs(resistance500 - hResistance500) > 0.5) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance50);
                QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hResistance500);
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }

        // The device is rebuilt from the hmac's MAC and the caller's model id, which was just
        // checked to match.
        QNBleDevice device = new QNBleDevice().buildSimpleDevice(hMac, modelId);
        storeData.setUser(user);
        storeData.setWeight(weight);
        // Stored values are derived from the inputs: resistance50 becomes resistance500 × 3 −
        // resistance50 × 1.5, and resistance500 becomes resistance50 × 1.5 − resistance500, each
        // rounded half up. Example: 500 and 450 give 1350 − 750 = 600 and 750 − 450 = 300.
        // String.valueOf keeps BigDecimal from taking the double's full binary expansion.
        double secResistance = resistance50 * 1.5;
        storeData.setResistance50(new BigDecimal(String.valueOf(resistance500 * 3 - secResistance)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        storeData.setResistance500(new BigDecimal(String.valueOf(secResistance - resistance500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        storeData.setHeartRate(heartRate);
        storeData.setCategory(category);
        storeData.setMeasureTime(measureTime);
        storeData.setUserScaleFlag(userScaleFlag);
        storeData.setDevice(device);
        return storeData.generateScaleData();
    }

    /**
     * Returns enum ordinals, so the numbers depend on the declaration order of QNBLEState;
     * reordering that enum changes what callers receive. An exception while reading the adapter
     * maps to Unknown.
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(context)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(context)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        try {
            if (BleUtils.getBluetoothAdapter(context).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            }
            return QNBLEState.PoweredOff.ordinal();
        } catch (Exception e) {
            return QNBLEState.Unknown.ordinal();
        }
    }

    /**
     * Needs init, a MAC and a kitchen listener, then starts ScaleFoodietManager with category 101.
     * kitchenDevice is set so disconnectByMac sends this MAC to the kitchen stop.
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice device, @NonNull QNResultCallback connectCallback) {
        if (connectCallback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectBleKitchenDevice");
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (kitchenReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBleEnvironment(connectCallback)) {
            return;
        }
        // The receiver gets the device before the connection starts, so its data can be tied to
        // this scale.
        kitchenDevice = device;
        kitchenReceiver.setDevice(device);
        BleScale scale = new BleScale();
        scale.setMac(device.getMac());
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(scale);
        lastStatus = CheckStatus.OK;
        connectCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Stores the kitchen config in KitchenConfigManager with no checks and no init requirement.
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config) {
        KitchenConfigManager.getInstance().setConfig(config);
    }

    /**
     * 恢复出厂设置
     */
    public void restoreFactorySettingsCallback(QNResultCallback wspCallback) {
        // Goes through ScaleWspBleService whatever currentDevice is; a false result is reported as
        // ERROR_DEVICE_TYPE.
        boolean success = ScaleWspBleService.reset(context);
        if (success) {
            wspCallback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            wspCallback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 此方法只支持VA协议的秤
     *
     * @param user
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback callback) {
        // Needs a current device; maps the user and picks the algorithm with the same four steps
        // as the connect methods, then asks the VA service to switch. A false answer from it is
        // reported as ERROR_DEVICE_TYPE.
        if (currentDevice == null) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        BleUser bleUser = user.toBleUser(user, currentDevice.isUserScale());
        if (bleUser == null) {
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        int algorithm = AlgorithmUtils.getAlgorithm(user.getUserShape(), user.getUserGoal());// 根据用户体型和目标匹配算法
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = currentDevice.getDefaultAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (1 == currentDevice.getDefaultAlgorithm()) {
            algorithm = 1;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "切换到用户 " + user);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "fmf: " + FileDataStore.fmf);
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "switchUserScaleUser--秤类型:" + currentDevice.getDeviceType());
        bleUser.setAlgorithm(AlgorithmUtils.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        // Eight electrodes force algorithm 7 for the switched user, as at connect time.
        if (currentDevice.isSupportEightElectrodes()) {
            bleUser.setAlgorithm(7);
        }
        boolean success = ScaleVAManagerService.getInstance(context).switchUser(bleUser);
        if (success) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 删除秤上的用户
     *
     * @param userIndexs
     */
    public void deleteScaleUsers(List<Integer> userIndexs, QNResultCallback callback) {
        // Dispatches on the current device's category: 128, 129 and 134 go to the VA service, 131
        // to the old WSP service, 132 to the new one. Any other category, or no current device,
        // reports ERROR_DEVICE_TYPE.
        boolean success = false;
        if (currentDevice != null) {
            switch (currentDevice.getScaleCategory()) {
                case 128:
                case 129:
                case 134:
                    success = ScaleVAManagerService.getInstance(context).deleteUser(userIndexs);
                    break;
                case 131:
                    success = ScaleWspBleService.deleteUser(context, userIndexs);
                    break;
                case 132:
                    success = ScaleNewWspService.deleteUser(context, userIndexs);
                    break;
            }
        }
        if (success) {
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 更新用户管理秤的识别体重，支持VA和WSP协议的秤
     *
     * @param weight
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        // Needs both a current user and device and dispatches by protocol flag. Each failure,
        // including an absent user, is reported as ERROR_DEVICE_TYPE.
        if (currentUser != null) {
            if (currentDevice != null) {
                boolean success = false;
                if (currentDevice.isVaScale()) {
                    success = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
                } else if (currentDevice.isOldWspScale()) {
                    success = ScaleWspBleService.identifyWeight(context, weight);
                } else if (currentDevice.isNewWspScale()) {
                    success = ScaleNewWspService.identifyWeight(context, weight);
                }

                if (success) {
                    callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
                } else {
                    callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
                }
            } else {
                callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            }
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 设置测脂开关
     */
    public void setFatMeasurementSwitch(boolean fatSwitch, boolean isVisitor, QNResultCallback callback) {
        // VA and old WSP devices receive both flags. A device that is not new WSP but for which
        // isNormalPregnantScale is true gets only fatSwitch through ScaleBleService, without
        // isVisitor. New WSP devices end with ERROR_DEVICE_TYPE.
        if (currentUser != null) {
            if (currentDevice != null) {
                boolean success = false;
                if (currentDevice.isVaScale()) {
                    success = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(fatSwitch, isVisitor);
                } else if (currentDevice.isOldWspScale()) {
                    success = ScaleWspBleService.setFatMeasurementSwitch(context, fatSwitch, isVisitor);
                } else if (!currentDevice.isNewWspScale() && currentDevice.isNormalPregnantScale()) {
                    success = ScaleBleService.setMeasureFatMode(context, fatSwitch);
                }
                if (success) {
                    callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
                } else {
                    callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
                }
            } else {
                callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            }
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 此方法只支持VA协议的秤
     *
     * @param babyCarrySwitch
     */
    public void setBabyCarryingModelSwitch(boolean babyCarrySwitch, QNResultCallback callback) {
        // Only a VA device can succeed; every other case, including no current user or device,
        // reports ERROR_DEVICE_TYPE.
        if (currentUser != null) {
            if (currentDevice != null) {
                boolean success = false;
                if (currentDevice.isVaScale()) {
                    success = ScaleVAManagerService.getInstance(context).setBabyCarryingModelSwitch(babyCarrySwitch);
                }
                if (success) {
                    callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
                } else {
                    callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
                }
            } else {
                callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            }
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 设置扫描时是否忽略广播过滤
     *
     * @param ignore
     */
    public void setIgnoreAdvertise(boolean ignore) {
        // Passes the flag straight to BleUtils, with no checks and no init requirement.
        BleUtils.setIgnoreAdvertise(ignore);
    }

    /**
     * 获取当前授权的设备信息
     *
     * @return {update_time_stamp : xxxxxxxxxx, 内部型号: "型号"}
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback callback) {
        // Builds the map from FileDataStore: update_time_stamp plus one entry per model, mapping
        // internal model to model. A repeated internal model keeps the last value, and an internal
        // model equal to update_time_stamp would overwrite the timestamp entry.
        if (!SDK_INITIALIZED) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "readAuthDeviceInfoList 还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        Map<String, String> parameter = new HashMap<>();
        parameter.put("update_time_stamp", String.valueOf(FileDataStore.updateTimeStamp));
        List<FileData.ModelsBean> models = FileDataStore.models;
        for (int i = 0; i < models.size(); i++) {
            FileData.ModelsBean model = models.get(i);
            parameter.put(model.getInternalModel(), model.getModel());
        }
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return parameter;
    }

    public void connectRulerDevice(@NonNull QNBleRulerDevice device, @NonNull QNResultCallback connectResultCallback) {
        // Needs a ruler listener set first; no init or environment check runs here. The receiver
        // gets the device so disconnectByMac can recognise its MAC, and TapeBleService starts with
        // an empty user id.
        if (rulerReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdkX-2.9.0", "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            connectResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        rulerReceiver.setDevice(device);

        TapeUser user = new TapeUser();
        user.setUserId("");
        user.setMac(device.getMac());
        user.setInternalModel(device.getModeId());
        user.setBluetoothName(device.getBluetoothName());
        TapeBleService.start(context, user);
        lastStatus = CheckStatus.OK;
        connectResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdkX-2.9.0", "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }

    public void disconnectRulerDevice(@NonNull QNBleRulerDevice device, @NonNull QNResultCallback disconnectResultCallback) {
        // Goes through the MAC overload, so the init check applies and the ruler branch of
        // disconnectByMac stops TapeBleService.
        disconnectDevice(device.getMac(), disconnectResultCallback);
    }

    /**
     * Lazy holder of the single instance; the annotation silences the lint warning about a static
     * field holding a Context, which here is the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        /**
         * Creates the instance on the first call; later calls keep it.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Carries the file work of initSdk. readFirstDataFile, decoding and any download in
     * requestFileFromServer all run inside doInBackground, and the callback is reached from there.
     */
    private static class InitFileTask extends WeakAsyncTask<QNBleApi, String, Void> {

        public InitFileTask(QNBleApi target) {
            super(target);
        }

        @Override
        protected void onPreExecute(QNBleApi target) {

        }

        @Override
        protected Void doInBackground(QNBleApi target, String... params) {
            // An empty path, or a callback already cleared, ends the task without calling any
            // callback.
            String firstDataFilePath = params[0];
            if (TextUtils.isEmpty(firstDataFilePath) || (target.resultCallback == null)) {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + firstDataFilePath);
                return null;
            }
            target.readFirstDataFile(params[0], false, target.resultCallback);
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi target, Void aVoid) {
            // Clearing the field after the work stops the instance from holding the app's init
            // callback.
            target.resultCallback = null;
        }
    }

    /**
     * Handler that holds its context only through a WeakReference, so the handler does not keep
     * the context reachable. disconnectByMac posts Runnables to it, and Handler runs those itself
     * without calling handleMessage.
     */
    private static class WeakContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public WeakContextHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = contextRef.get();
            if (context == null) {
                return;
            }
        }
    }

}
