/*
 * Login outcome: success carries a sid, while failure and error carry a message.
 */
package com.ralvalix.sdk.callback;

public interface LoginCallback {
    void onLoginSuccess(String sid);

    void onLoginFailed(String msg);

    void onLoginError(String msg);
}
