/*
 * Answers a real-name query with a flag and the stored record string.
 */
package com.ralvalix.sdk.callback;

public interface RealNameMsgCallback {
    void onLoadRealNameMsg(boolean isRealName, String realNameInfo);
}
