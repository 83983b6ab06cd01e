/*
 * Logout outcome as success or failure, carrying no data either way.
 */
package com.ralvalix.sdk.callback;

public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}
