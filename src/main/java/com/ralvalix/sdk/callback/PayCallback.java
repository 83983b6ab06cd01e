/*
 * Payment outcome, where both success and failure carry a message string.
 */
package com.ralvalix.sdk.callback;

public interface PayCallback {
    void onPaySuccess(String msg);

    void onPayFailed(String msg);
}
