/*
 * Payment outcome: success hands back the order map, failure a message.
 */
package com.ralvalix.sdk.callback;

import java.util.HashMap;

public interface PayOrderCallback {
    void onPaySuccess(HashMap<String, Object> payOrderInfo);

    void onPayFailed(String msg);
}
