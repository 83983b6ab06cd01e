/*
 * Posts a payment notification to a URL taken from the message's parameter map. When the server
 * does not confirm it, the same map is queued again on this handler after a growing delay. Each
 * message carries a HashMap whose "resend_times" string counts earlier attempts: handleMessage
 * reads and strips it, and the HTTP callbacks put it back incremented before scheduling the next
 * message. A reply counts as confirmed when it parses as JSON with code equal to 1, and that
 * reports success through the SDK's pay callback. After five retries without confirmation, failure
 * is reported instead.
 */
package com.ralvalix.pay;

import android.os.Handler;
import android.os.Message;

import com.ralvalix.d.http.HttpUtil;
import com.ralvalix.d.http.ResponseCallback;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifies the server about a payment and retries with growing delays (at most five times).
 */
public class PayNotifyHandler extends Handler {
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);

		// message.obj must be a HashMap<String, Object> holding the "url" string, and the same map
		// object is reused for every retry.
		final HashMap<String, Object> params = (HashMap<String, Object>) message.obj;
		String url = (String) params.get("url");

		int resendTimes = 0;
		if (params.containsKey("resend_times")) {
			// The counter is stored as a string, so a non-numeric value throws
			// NumberFormatException here.
			resendTimes = Integer.valueOf((String) params.get("resend_times"));
			params.remove("resend_times");
		}

                // Copied into a final local so the anonymous callback can read the attempt number
                // this post was made with.
                final int retries = resendTimes;

		HttpUtil.post(url, new ResponseCallback.StringCallback() {
			@Override
			public void onSuccess(String response) {

				JSONObject jsonObject = null;

				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A body that is not JSON leaves jsonObject null and, like a missing or different
				// code, counts as not confirmed.
				boolean confirmed = jsonObject != null && jsonObject.optInt("code", -1) == 1;
				if (!confirmed && retries < 5) {
					params.put("resend_times", "" + (retries + 1));
					Message message = new Message();
					message.what = 1;
					message.obj = params;
					Logger.i("PaymentNotify-payInfo:" + params.toString());

                                        // The delay grows with the attempt: 10 s after attempt 0,
                                        // then 30 s, 1 min, 3 min and 5 min. Once retries reaches
                                        // 5 the chain has made six posts across 9 min 40 s of
                                        // waiting.
                                        switch (retries) {
                                            case 0:
                                                sendMessageDelayed(message, 10 * 1000);
                                                break;
                                            case 1:
                                                sendMessageDelayed(message, 30 * 1000);
                                                break;
                                            case 2:
                                                sendMessageDelayed(message, 1 * 60 * 1000);
                                                break;
                                            case 3:
                                                sendMessageDelayed(message, 3 * 60 * 1000);
                                                break;
                                            case 4:
                                                sendMessageDelayed(message, 5 * 60 * 1000);
                                                break;
                                            default:
                                                break;
                                        }
				} else if (confirmed) {
                                	SDKEntry.getSdkInstance().payCall.onPaySuccess("pay success");
				} else {
					SDKEntry.getSdkInstance().payCall.onPayFailed("pay failed");
				}
			}

			@Override
			public void onFailure(int i, String message) {

				// Network failures follow the same schedule as unconfirmed replies, and only the
				// log text differs.
				if (retries < 5) {
					params.put("resend_times", "" + (retries + 1));
					Message message1 = new Message();
					message1.what = 1;
					message1.obj = params;
					Logger.i("PaymentNotify-payInfo: NetWork Error" + params.toString());
					switch (retries) {
					case 0:
						sendMessageDelayed(message1, 10 * 1000);
						break;
					case 1:
						sendMessageDelayed(message1, 30 * 1000);
						break;
					case 2:
						sendMessageDelayed(message1, 1 * 60 * 1000);
						break;
					case 3:
						sendMessageDelayed(message1, 3 * 60 * 1000);
						break;
					case 4:
						sendMessageDelayed(message1, 5 * 60 * 1000);
						break;
					default:
						break;
					}
				} else {
					SDKEntry.getSdkInstance().payCall.onPayFailed("pay failed");
				}
			}
		});
	}
}
