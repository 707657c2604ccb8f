package com.qingniu.qnble.utils;

import android.util.Log;

/**
 * Stand-in for the maker's Bluetooth library: writes each line to android.util.Log and to the
 * external log listener.
 */
public class QNLogUtils {
    private static final String TAG = "QNLogUtils";

    public static void log(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void companyLog(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logAndWrite(String tag, String... msgs) {
        print(Log.INFO, tag, String.join(" ", msgs));
    }

    private static void print(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getListener();
        if (listener != null) {
            listener.onExternalLog(tag + ": " + msg);
        }
    }
}
