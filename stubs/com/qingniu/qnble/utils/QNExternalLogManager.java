package com.qingniu.qnble.utils;

/**
 * Stand-in for the maker's Bluetooth library: holds the listener that QNLogUtils writes to.
 */
public class QNExternalLogManager {
    private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();
    private QNExternalLogListener listener;

    public static QNExternalLogManager getInstance() {
        return INSTANCE;
    }

    public void setQnExternalLogListener(QNExternalLogListener listener) {
        this.listener = listener;
    }

    QNExternalLogListener getListener() {
        return listener;
    }
}
