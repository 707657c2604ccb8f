package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.decoder.AdvertiseStatusCallback;

/**
 * Stand-in for the maker's advertiser of the phone's enhanced broadcast: it keeps the
 * advertising state and tells the callback; nothing goes on the air.
 */
public class QNAdvertiseManager {
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();
    private AdvertiseStatusCallback callback;
    private boolean advertising;

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.callback = callback;
        return INSTANCE;
    }

    public void advertise(Context context, String mac, String data, int unit) {
        advertising = true;
        callback.onStartSuccess();
    }

    public void stop(Context context) {
        advertising = false;
    }

    public boolean isAdvertising() {
        return advertising;
    }
}
