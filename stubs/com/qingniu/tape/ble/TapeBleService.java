package com.qingniu.tape.ble;

import android.content.Context;

import com.qingniu.scale.measure.ScaleStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.tape.model.TapeUser;

/**
 * Stand-in for the maker's service of tape rulers. Its broadcasts carry extra_mac, and
 * extra_connection_state or extra_length (cm).
 */
public class TapeBleService {
    public static final String ACTION_CONNECTION_STATE = "com.qingniu.tape.ACTION_CONNECTION_STATE";
    public static final String ACTION_REAL_TIME_DATA = "com.qingniu.tape.ACTION_REAL_TIME_DATA";
    public static final String ACTION_RESULT_DATA = "com.qingniu.tape.ACTION_RESULT_DATA";
    public static final ScaleStandIn STAND_IN = new ScaleStandIn(ACTION_CONNECTION_STATE);

    public static void start(Context context, TapeUser user) {
        BleScale ruler = new BleScale();
        ruler.setMac(user.getMac());
        STAND_IN.start(context, ruler, null);
    }

    public static void stop(Context context) {
        STAND_IN.stop();
    }
}
