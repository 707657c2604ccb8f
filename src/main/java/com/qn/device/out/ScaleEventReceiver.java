/*
 * Handles the scale's event broadcasts, as opposed to its measurements, using the same device,
 * user, listener and MAC filter as ScaleDataReceiver. Paired actions, such as the plain and VA
 * forms of register, delete and visit, reach the same listener method. Registration writes the
 * returned slot index into the held user before reporting it. Results that are only success or
 * failure are read from one shared extra.
 */
package com.qn.device.out;

import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNScaleDataListener;

/**
 * Hands a scale's events (serial number, user registration, deletion and visits, results of
 * commands) to the app's QNScaleDataListener. Results are booleans in extra_result.
 */
public class ScaleEventReceiver extends ScaleDataReceiver {

    /**
     * The parent's fields are shared rather than copied, so setDevice and setUser change what this
     * receiver reports.
     */
    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        super(device, user, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver's own onReceive replaces the parent's, so it repeats the MAC filter here.
        if (!isForDevice(intent)) {
            return;
        }
        // Read once for all cases. A missing extra counts as failure, and actions that do not use
        // a result read it anyway with no effect.
        boolean result = intent.getBooleanExtra("extra_result", false);
        switch (String.valueOf(intent.getAction())) {
            case "com.qingniu.scale.constant.BROADCAST_GET_SN":
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                listener.onGetSN(device, intent.getStringExtra("extra_sn"));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA":
                // Writes the slot index into the held user object itself, so any other code
                // holding the same QNUser sees the change. When no user is held, the listener is
                // still called, with null.
                if (user != null) {
                    // The index is 0 when the extra is missing.
                    user.setIndex(intent.getIntExtra("extra_user_index", 0));
                }
                listener.onRegisterUserComplete(device, user);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA":
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
                listener.onDeleteUsersResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
            case "com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA":
                listener.onVisitUserResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                listener.onSyncUserInfoResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                listener.onBowLocationResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT":
                listener.onResetScaleResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT":
                listener.onUpdateIdentifyWeightResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT":
                listener.onSetUserScaleConfigResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT":
                listener.onSetFatMeasurementResult(device, result);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION":
                // The function value is 0 when the extra is missing; it is passed on without being
                // interpreted.
                listener.onGetDeviceSupportFunction(device, intent.getIntExtra("extra_function", 0));
                break;
            default:
                break;
        }
    }
}
