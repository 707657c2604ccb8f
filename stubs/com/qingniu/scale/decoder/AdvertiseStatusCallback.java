package com.qingniu.scale.decoder;

/**
 * Stand-in for the maker's scale library: told whether an advertisement started.
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
