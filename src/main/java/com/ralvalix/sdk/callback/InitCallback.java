/*
 * Reports initialisation as success, failure or error, plus an OAID lookup result.
 */
package com.ralvalix.sdk.callback;

public interface InitCallback {
    void onInitSuccess(String msg);

    void onInitFailed(String msg);

    void onInitError(String msg);

    void onGetOaid(boolean isSuccess, String oaid);
}
