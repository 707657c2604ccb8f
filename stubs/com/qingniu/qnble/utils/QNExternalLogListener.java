package com.qingniu.qnble.utils;

/**
 * Stand-in for the maker's Bluetooth library: receives every log line of the SDK.
 */
public interface QNExternalLogListener {
    int maxFileSave();

    void onExternalLog(String log);
}
