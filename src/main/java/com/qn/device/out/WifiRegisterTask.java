/*
 * Runs the registration request in the background step of a WeakAsyncTask, then in onPostExecute
 * records the result and reports it. Any failure, whether no server URL, a refused status, bad
 * JSON or a missing or different code, is logged and becomes false. The outcome sets the shared
 * QNBleApi.lastStatus before the callback receives its code and message, so the status can be read
 * inside the callback.
 */
package com.qn.device.out;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sdk.core.internal.util.ConfigDownloader;
import sdk.core.internal.util.WeakAsyncTask;

/**
 * Registers a Wi-Fi scale with the server: posts appId, mac and model, form-encoded, to the URL
 * of qn.server.url. The server answers {"code":"20000"} on success; the MAC then joins the list
 * of registered ones.
 */
class WifiRegisterTask extends WeakAsyncTask<QNBleApi, String, Boolean> {
    private final QNResultCallback callback;
    /**
     * This list is shared with the caller and modified in place; a successful registration appends
     * its MAC once per run, even if the MAC is already in the list.
     */
    private final List<String> registeredMacs;
    /**
     * Set in doInBackground and read in onPostExecute, which runs after it.
     */
    private String mac;

    public WifiRegisterTask(QNBleApi target, QNResultCallback callback, List<String> registeredMacs) {
        super(target);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    /**
     * params: appId, mac, model.
     */
    @Override
    protected Boolean doInBackground(QNBleApi target, String... params) {
        mac = params[1];
        try {
            // An empty suffix makes the request go to the qn.server.url value itself, with no path
            // or query added.
            HttpURLConnection connection = ConfigDownloader.open("");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Each value is URL-encoded with UTF-8 before joining. A null parameter makes encode
            // throw, and the catch below turns that into false.
            String body = "appId=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&mac=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&model=" + URLEncoder.encode(params[2], "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // optString returns "" when there is no code, so an answer without one counts as
            // failure, the same as any other code.
            return "20000".equals(new JSONObject(ConfigDownloader.read(connection)).optString("code"));
        } catch (Exception e) {
            QNLogUtils.logAndWrite("WifiRegisterTask", "register failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(QNBleApi target, Boolean registered) {
        // Only a successful run adds the MAC.
        if (registered) {
            registeredMacs.add(mac);
        }
        // This is a static field, so it holds the latest outcome of any register task, replacing
        // whatever was stored there before.
        QNBleApi.lastStatus = registered ? CheckStatus.OK : CheckStatus.ERROR_REGISTER_DEVICE;
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}
