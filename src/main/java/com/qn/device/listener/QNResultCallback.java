/*
 * Gets an operation's outcome as a numeric code with its message.
 */
package com.qn.device.listener;

public interface QNResultCallback {
    void onResult(int code, String msg);
}
