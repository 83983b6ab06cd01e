/*
 * Registration outcome: success carries a token, failure a message.
 */
package com.ralvalix.sdk.callback;

public interface RegisterCallback {
    void onRegisterSuccess(String token);

    void onRegisterFailed(String msg);
}
