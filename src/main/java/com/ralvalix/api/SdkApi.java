/*
 * Talks to the SDK server for these tasks: device activation, channel and password login, quick
 * and phone registration, phone captcha and password reset, real-name records, role reports, and
 * payment order creation and lookup. Every request reads device and game identity from
 * GameConstants. The success handlers write login results back into those same static fields:
 * accountName, channelUid, realNameInfo, isRealName, and the channelLogin and channelPay flags.
 * Role reports, real-name records and order creation send uname and channel_uid taken from those
 * fields, so a login or registration normally has to finish first. Most calls show the shared
 * ProgressDialogHelper and dismiss it when their handler runs, and the two registration calls
 * refuse to start while it is showing.
 */
package com.ralvalix.api;

import android.app.Activity;
import android.os.Message;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.d.http.HttpUtil;
import com.ralvalix.d.http.ResponseCallback;
import com.ralvalix.pay.PayNotifyHandler;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.callback.InitCallback;
import com.ralvalix.sdk.callback.LoginCallback;
import com.ralvalix.sdk.callback.PayOrderCallback;
import com.ralvalix.sdk.callback.RegisterCallback;
import com.ralvalix.ui.PhoneFindPwdHelper;
import com.ralvalix.ui.PhoneRegisterDialog;
import com.ralvalix.ui.ProgressDialogHelper;
import com.ralvalix.util.CryptoUtil;
import com.ralvalix.util.Logger;
import com.ralvalix.util.PayFlagUtil;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;
import com.valbetro.sdk.ChannelSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the SDK server calls. Each one builds a parameter map, signs it with the
 * current time, and sends it through HttpUtil.postFormLogged. Results go to the given callback or
 * to the SDKEntry callbacks. Login and order data are kept in GameConstants static fields, which
 * later calls read back.
 */
public class SdkApi {
    /**
     * 初始化
     */
    public static void init(final Activity activity, final InitCallback callback) {
        // 显示初始化弹窗
        ProgressDialogHelper.show(activity,
                activity.getString(ResourceUtil.getStringId(activity, "yyrh_initing")));
        // The path is appended to GameConstants.apiHost, so apiHost must already hold the server
        // base before init runs; an empty apiHost would leave only "/activate".
        final String activateURL = GameConstants.apiHost + "/activate";

        // Most values are URL-encoded before they go into the map, but package_name, ifa_type and
        // android_id go in raw. Whatever buildSignature reads from the map, it reads in exactly
        // these forms.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        // Integer division truncates to whole seconds, so 12345678 ms becomes 12345. The "" +
        // concatenation turns the long into a String so it can be encoded.
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        // The signature is computed before time and sign are added, so the map passed in holds
        // neither key and time is supplied as a separate argument. Moving the two puts above this
        // line would change what buildSignature receives.
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);

        // init returns no value; the only outcome the caller sees comes through the InitCallback
        // methods called from this StringCallback.
        HttpUtil.postFormLogged(activateURL, paramMap, new ResponseCallback.StringCallback() {
            @Override
            public void onFailure(int statusCode, String error_msg) {
                // The dialog is dismissed first, so it closes on transport failures as well.
                ProgressDialogHelper.dismiss();
                Logger.i(error_msg);
                // The caller gets the localized network-error text, while the raw error_msg is
                // only written to the log.
                callback.onInitError(
                        activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                try {
                    JSONObject dataJson;
                    JSONObject jsonObject = new JSONObject(reString);
                    // With a fallback of -1, a response that has no code takes the onInitFailed
                    // branch, and msg falls back to "".
                    int code = jsonObject.optInt("code", -1);
                    String msg = jsonObject.optString("msg", "");
                    if (code == 1) {
                        // getJSONObject throws when data is absent. The catch below then reports
                        // onInitError, even though code was 1.
                        dataJson = jsonObject.getJSONObject("data");
                        // The fallback of 100 means a missing sdk_login takes the else branch,
                        // which stores h5WebHost.
                        int sdk_login = dataJson.optInt("sdk_login", 100);
                        // channelLogin is set to true only when sdk_login is 1 and channelTag is
                        // not "YYRHSDK". Every other combination leaves it false.
                        if (sdk_login == 1) {
                            // channelTag is dereferenced here, so it must be non-null whenever the
                            // server returns sdk_login 1.
                            if (!GameConstants.channelTag.equals("YYRHSDK")) {
                                GameConstants.channelLogin = true;
                            } else {
                                GameConstants.channelLogin = false;
                            }
                        } else {
                            // When sdk_login is not 1, h5_web_host is kept in h5WebHost, or "" if
                            // it is absent.
                            GameConstants.h5WebHost = dataJson.optString("h5_web_host", "");
                            GameConstants.channelLogin = false;
                        }
                        //解析bswitch
                        int bswitch = dataJson.optInt("bswitch");
                        // bswitch is read with optInt and no fallback, so an absent key passes 0
                        // to applyStatusBits.
                        PayFlagUtil.applyStatusBits(bswitch);
                        Logger.i("初始化成功。");
                        // onInitSuccess runs only after channelLogin, h5WebHost and the status
                        // bits are stored, so the caller can read them straight away.
                        callback.onInitSuccess("init success");
                    } else {
                        // A well-formed reply with any code other than 1 uses onInitFailed with
                        // the server's text. onInitError is kept for transport and parse problems.
                        callback.onInitFailed(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON, or a code-1 reply with no data object,
                    // reaches the caller as the same network-error text as a failed request.
                    callback.onInitError(
                            activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
                }
            }
        });
    }

    /**
     * 渠道登录
     */
    public static void channelLogin(final Activity activity, String channel_params,
                                    final LoginCallback callback) {
        // 显示登录弹窗
        ProgressDialogHelper.show(activity,
                activity.getString(ResourceUtil.getStringId(activity, "yyrh_logging")));
        // channelLogin uses the same apiHost rule as init, with the "/channel_login" path.
        final String loginURL = GameConstants.apiHost + "/channel_login";

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        // channel_params goes into the map exactly as the caller passes it, without the URL
        // encoding applied to most neighbouring fields.
        paramMap.put("sdk_params", channel_params);
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        // Results reach two listeners: the LoginCallback passed in, and the tCallBack on the
        // SDKEntry instance.
        HttpUtil.postFormLogged(loginURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                // A transport failure shows a toast and also calls onLoginError, so the player
                // sees the message even if the caller shows nothing.
                new ToastHelper(activity, "blue", (activity
                        .getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip"))))
                        .show();
                // Unlike the parse and code failures below, this path does not notify tCallBack.
                callback.onLoginError(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                JSONObject jsonObject;
                JSONObject dataJson;
                String msg = null;
                try {
                    jsonObject = new JSONObject(reString);
                    msg = jsonObject.optString("msg", "登录验证失败");
                    // msg is read before data. A response with valid JSON but no data object still
                    // passes the server msg, or the default text, to onLoginFailed and
                    // onLoginChannelFail. A body that does not parse leaves msg null.
                    dataJson = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse or missing-data failure the game callback is told first, then
                    // tCallBack. Both receive the same msg.
                    callback.onLoginFailed(msg);
                    SDKEntry.getSdkInstance().tCallBack.onLoginChannelFail(msg);
                    return;
                }
                // code is read only after the try has succeeded, so success needs both a data
                // object and code 1.
                int code = jsonObject.optInt("code", -1);
                if (code == 1) {
                    // accountName, channelUid and realNameInfo are set before any callback runs.
                    // Code reached from onLoginChannelSuccess or onLoginSuccess therefore already
                    // sees the new login.
                    String token = dataJson.optString("token", "");
                    // optString falls back to "", so a reply without uname or channel_uid clears
                    // the values left by any earlier login instead of keeping them.
                    GameConstants.accountName = dataJson.optString("uname", "");
                    GameConstants.channelUid = dataJson.optString("channel_uid", "");
                    GameConstants.realNameInfo = dataJson.optString("rn_bd", "");

                    // tCallBack receives the whole data object as a JSON string, while the
                    // LoginCallback below gets only the token. The token may be "" if the server
                    // sent none.
                    SDKEntry.getSdkInstance().tCallBack.onLoginChannelSuccess(dataJson.toString());
                    Logger.i("渠道登录验证成功。");
                    callback.onLoginSuccess(token);
                } else {
                    Logger.i("登录验证失败");
                    // th_msg is read with the same key and fallback as msg above, so the two
                    // always hold the same text here.
                    String th_msg = jsonObject.optString("msg", "登录验证失败");
                    callback.onLoginFailed(th_msg);
                    SDKEntry.getSdkInstance().tCallBack.onLoginChannelFail(th_msg);
                }
            }
        });
    }

    /**
     * 上报实名记录，结果交给实名信息回调
     */
    public static void reportRealNameRecord(final Activity activity, String reportType, String reportData) {

        // This endpoint is shared with uploadRealNameRecord. The two build the same map and differ
        // only in what they do with the reply.
        final String rnRecordURL = GameConstants.apiHost + "/user_rn_record";

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        // channel_uid and uname come from the last successful login or registration. Before one
        // has happened, they hold whatever GameConstants starts with.
        paramMap.put("channel_uid", CryptoUtil.urlEncode(GameConstants.channelUid));
        paramMap.put("uname", CryptoUtil.urlEncode(GameConstants.accountName));
        // report_type and sdk_params are passed through unencoded, as the caller supplies them.
        paramMap.put("report_type", reportType);
        paramMap.put("sdk_params", reportData);
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        HttpUtil.postFormLogged(rnRecordURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                Logger.i(error_msg);
                // A transport failure reports false with an empty string to realNameMsgCallback,
                // so that callback must be set on the SDKEntry instance before this call.
                SDKEntry.getSdkInstance().realNameMsgCallback.onLoadRealNameMsg(false, "");
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                // Starting from an empty object lets a body that fails to parse fall through with
                // code -1 into the failure branch, instead of dereferencing null.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(reString);
                    String msg = jsonObject.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int code = jsonObject.optInt("code", -1);
                // rn_bd starts as "". The else branch therefore always reports "", and a code-1
                // reply with no data object reports success with "".
                String rn_bd= "";
                if (code == 1) {
                    try {
                        rn_bd = jsonObject.getJSONObject("data").optString("rn_bd","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // realNameInfo is updated before the real-name callback, so the callback sees
                    // the new value.
                    GameConstants.realNameInfo= rn_bd;
                    // The success flag and the stored realNameInfo always carry the same rn_bd
                    // value.
                    SDKEntry.getSdkInstance().realNameMsgCallback.onLoadRealNameMsg(true,rn_bd);
                } else {
                    SDKEntry.getSdkInstance().realNameMsgCallback.onLoadRealNameMsg(false,rn_bd);
                }
            }
        });
    }

    /**
     * 快速注册账号
     */
    public static void fastRegister(final Activity activity, final String m_username, final String m_pwd, final RegisterCallback callback) {

        // The method returns without calling callback when the shared progress dialog is already
        // up, whether this or another request opened it. A second tap while a request is pending
        // sends nothing.
        if (ProgressDialogHelper.isShowing()) {
            return;
        }
        ProgressDialogHelper.show(activity,
                activity.getString(ResourceUtil.getStringId(activity, "yyrh_registering")));

        // 注册账号URL
        final String fastRegURL = GameConstants.apiHost + "/fast_register";

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        // smt_type carries GameConstants.simulatedFlag, encoded like the other device fields;
        // phoneRegister and userLogin send it too.
        paramMap.put("smt_type", CryptoUtil.urlEncode(GameConstants.simulatedFlag));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        String encryptPwd = null;
        try {
            // The username and password are joined with "|" before encryption, so "abc" and "123"
            // are encrypted as the single string "abc|123" with the embedded public key.
            encryptPwd = CryptoUtil.rsaEncrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDcD6b4G3P51koluCDcZ1oMq5vYjD4oOVUSwz25oL9P3sodyL0ZfW6a8CM/X/V0jNhHF1wm3kMbW7kj2xr+0IWQJAqZODbLyrXRL27G4k4GplwShkwyhLOMLNALe6M5fmvWLlFu/1f3rPfNtuQxUC9BAELkOVL7mwaikIKoM+UpzQIDAQAB",
                    m_username + "|" + m_pwd);
        } catch (Exception e) {
            // If encryption throws, encryptPwd stays null and the request is still sent, with
            // uname_pwd mapped to null.
            e.printStackTrace();
        }

        // uname_pwd and package_name are added before signing, so they are part of the map passed
        // to buildSignature.
        paramMap.put("uname_pwd", encryptPwd);
        paramMap.put("package_name", GameConstants.packageName);
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);

        HttpUtil.postFormLogged(fastRegURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                callback.onRegisterFailed(
                        activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                JSONObject dataJson = null;
                // The empty fallback object means a body that fails to parse yields code -1 and
                // the default failure text "注册失败".
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(reString);
                    // A missing data object leaves dataJson null, and the check below then treats
                    // the reply as a failure even when code is 1.
                    dataJson = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int code = jsonObject.optInt("code", -1);
                // Both conditions are required. A code-1 reply without data goes to
                // onRegisterFailed with the server msg or the default.
                if (code == 1 && dataJson != null) {
                    String token = dataJson.optString("token", "");
                    GameConstants.accountName = dataJson.optString("uname", "");
                    // accountName and channelUid are set before onRegisterSuccess, so the callback
                    // already sees the new account.
                    GameConstants.channelUid = dataJson.optString("channel_uid", "");
                    Logger.i("注册账号成功。");
                    // The token passed on is "" when the server omits it. The caller still
                    // receives onRegisterSuccess in that case.
                    callback.onRegisterSuccess(token);
                } else {
                    Logger.i("注册账号失败:" + jsonObject.optString("msg", "注册失败"));
                    // The same msg lookup is done twice, once for the log and once for the
                    // callback, so both show identical text.
                    callback.onRegisterFailed(jsonObject.optString("msg", "注册失败"));
                }
            }
        });
    }

    /**
     * 获取手机验证码
     */
    public static void requestPhoneCaptcha(final Activity activity, String phone, String action,
                                        final PhoneRegisterDialog.SendCodeCallback callback) {
        // This call does not check isShowing first, so it can open a dialog while another
        // request's dialog is up.
        ProgressDialogHelper.show(activity,
                activity.getString(ResourceUtil.getStringId(activity, "yyrh_get_code")));
        final String captchaURL = GameConstants.apiHost + "/phone_captcha";

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        // phone and action are URL-encoded individually before signing. action is passed through
        // from the caller unchanged in meaning.
        paramMap.put("phone", CryptoUtil.urlEncode(phone));
        paramMap.put("action", CryptoUtil.urlEncode(action));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);

        HttpUtil.postFormLogged(captchaURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                new ToastHelper(activity, "blue", (activity
                        .getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip"))))
                        .show();
                callback.onFailure(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                JSONObject jsonObject;
                try {
                    // A body that fails to parse only prints a stack trace and returns. Neither
                    // callback method runs, although the dialog has already been dismissed.
                    jsonObject = new JSONObject(reString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // On success the server msg is shown, or "验证码发送成功" when it is absent. Any other
                // code, including a missing one, uses the failure default.
                if (jsonObject.optInt("code", -1) == 1) {
                    callback.onSuccess(jsonObject.optString("msg", "验证码发送成功"));
                } else {
                    callback.onFailure(jsonObject.optString("msg", "验证码发送失败"));
                }
            }
        });
    }

    /**
     * 手机号注册账号
     */
    public static void phoneRegister(final Activity activity, String smsCode, String unamePwd,
                                     final PhoneRegisterDialog.PhoneRegisterCallback callback) {
        // This uses the same dialog guard as fastRegister: nothing is sent and no callback runs
        // while the progress dialog is showing.
        if (ProgressDialogHelper.isShowing()) {
            return;
        }
        ProgressDialogHelper.show(activity,
                activity.getString(ResourceUtil.getStringId(activity, "yyrh_registering")));
        final String phoneRegURL = GameConstants.apiHost + "/phone_register";

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        // Unlike fastRegister, this method encrypts nothing. unamePwd goes into the signed map
        // exactly as the caller built it.
        paramMap.put("uname_pwd", unamePwd);
        // The SMS code is URL-encoded before signing, like the device fields.
        paramMap.put("sms", CryptoUtil.urlEncode(smsCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("smt_type", CryptoUtil.urlEncode(GameConstants.simulatedFlag));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);

        HttpUtil.postFormLogged(phoneRegURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                callback.onFailure(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                JSONObject dataJson = null;
                // The empty fallback object gives code -1 on a parse failure, which leads to
                // onFailure with "手机注册失败".
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(reString);
                    dataJson = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int code = jsonObject.optInt("code", -1);
                // Success needs both code 1 and a data object, as in fastRegister.
                if (code == 1 && dataJson != null) {
                    String token = dataJson.optString("token", "");
                    GameConstants.accountName = dataJson.optString("uname", "");
                    // accountName and channelUid are set before the callback, as in fastRegister.
                    GameConstants.channelUid = dataJson.optString("channel_uid", "");
                    Logger.i("手机注册成功，正在登录游戏。");
                    // The log line says login follows. This method itself only hands the token to
                    // callback.onSuccess.
                    callback.onSuccess(token);
                } else {
                    Logger.i("手机注册失败:" + jsonObject.optString("msg", "手机注册失败"));
                    callback.onFailure(jsonObject.optString("msg", "手机注册失败"));
                }
            }
        });
    }

    /**
     * 通过手机重置密码
     */
    public static void resetPhonePassword(final Activity activity, String phone, String code, String password, final PhoneFindPwdHelper.ResultCallback callback) {
        // There is no isShowing guard here, so repeated calls each send a request.
        ProgressDialogHelper.show(activity, activity.getString(ResourceUtil.getStringId(activity, "yyrh_resetpwd")));
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        String encryptPwd = null;
        try {
            // The three values are joined in the order phone, password, code. A phone "p",
            // password "w" and code "c" are encrypted as "p|w|c".
            encryptPwd = CryptoUtil.rsaEncrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDcD6b4G3P51koluCDcZ1oMq5vYjD4oOVUSwz25oL9P3sodyL0ZfW6a8CM/X/V0jNhHF1wm3kMbW7kj2xr+0IWQJAqZODbLyrXRL27G4k4GplwShkwyhLOMLNALe6M5fmvWLlFu/1f3rPfNtuQxUC9BAELkOVL7mwaikIKoM+UpzQIDAQAB",
                    phone + "|" + password + "|" + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption failed, phone_pwd is null in the map that is signed and sent.
        paramMap.put("phone_pwd", encryptPwd);
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        // The URL is built after signing. Only the map feeds the signature, so moving this line
        // has no effect on it.
        String resetPwdURL = GameConstants.apiHost + "/phone_reset_pwd";
        HttpUtil.postFormLogged(resetPwdURL, paramMap, new ResponseCallback.StringCallback() {
            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                Logger.i(error_msg);
                callback.onError(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
            }

            @Override
            public void onSuccess(String reString) {
                // msg starts as "". A body that fails to parse therefore leads to onError("") with
                // code -1.
                String msg = "";
                JSONObject jsonObject = new JSONObject();
                ProgressDialogHelper.dismiss();
                try {
                    jsonObject = new JSONObject(reString);
                    msg = jsonObject.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any code other than 1, including a missing one, goes to onError. Both branches
                // pass the server msg, not a fixed text.
                if (jsonObject.optInt("code", -1) != 1) {
                    callback.onError(msg);
                } else {
                    callback.onSuccess(msg);
                }
            }
        });
    }


    /**
     * 上报角色信息
     */
    public static void reportRoleInfo(String type, final Activity activity, String role_id, final String role_name, String role_level, String server_id, final String server_name, String role_gold, String vip_level,
                                      String role_power, String party_id, String party_name, String role_ctime, String role_charge) {
        // reportRoleInfo shows no progress dialog and takes no callback. Its outcome is only
        // logged.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        // type is dereferenced, so it must be non-null. A type matching none of these strings adds
        // no report_role_type and the report still continues.
        if (type.equals("UPLOADTYPE_CREATEROLE")) {
            paramMap.put("report_role_type", "createRole");
        } else if (type.equals("UPLOADTYPE_ENTERGAME")) {
            paramMap.put("report_role_type", "enterGame");
        } else if (type.equals("UPLOADTYPE_LEVELUP")) {
            paramMap.put("report_role_type", "roleUpgrade");
            return;
        }
        // 兼容处理
        if (party_name.equals("暂无")) {
            party_name = "";
        }
        // role_ctime must be exactly 10 characters. "1234567890" passes, while a 13-character
        // millisecond value or "" shows the format toast, and nothing is sent.
        if (role_ctime.length() != 10) {
            new ToastHelper(activity, "blue", (activity
                    .getString(ResourceUtil.getStringId(activity, "yyrh_ctime_format_error"))))
                    .show();
            return;
        }

        // uname and channel_uid are put in raw here, whereas the real-name calls URL-encode the
        // same two values.
        paramMap.put("uname", GameConstants.accountName); // 获取登录用户账号
        paramMap.put("channel_uid", GameConstants.channelUid);
        paramMap.put("party_id", party_id); //工会id
        paramMap.put("party_name", party_name); //工会名字
        paramMap.put("server_id", server_id); //游戏区服ID
        paramMap.put("server_name", server_name); //游戏服名
        paramMap.put("role_id", role_id); //角色ID
        paramMap.put("role_name", role_name); //角色名
        paramMap.put("role_level", role_level); // 等级
        paramMap.put("vip_level", vip_level); // VIP等级
        paramMap.put("role_power", role_power); //战力
        paramMap.put("role_gold", role_gold);// 金币或元宝
        paramMap.put("role_ctime", role_ctime); // 创角时间
        paramMap.put("role_charge", role_charge); // 游戏充值金额
        // The signature covers every role field put above, because they are all in the map before
        // this point.
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        String roleReportURL = GameConstants.apiHost + "/report_role_info";
        HttpUtil.postFormLogged(roleReportURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A transport failure is only logged, so the game receives no signal that the
                // report was lost.
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(reString);
                    // A missing code falls back to -1 and is logged as a failure that hints at
                    // empty parameters.
                    int code = jsonObject.optInt("code", -1);
                    if (code == 1) {
                        Logger.i("上传角色信息成功。");
                    } else {
                        Logger.i("上传角色信息失败，请检查参数是否为空。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报实名记录，只更新本地实名信息
     */
    public static void uploadRealNameRecord(String reportType, String reportData) {

        // This builds the same fields as reportRealNameRecord, but only updates realNameInfo and
        // notifies no one.
        final String rnRecordURL = GameConstants.apiHost + "/user_rn_record";

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("channel_uid", CryptoUtil.urlEncode(GameConstants.channelUid));
        paramMap.put("uname", CryptoUtil.urlEncode(GameConstants.accountName));
        paramMap.put("report_type", reportType);
        paramMap.put("sdk_params", reportData);
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        HttpUtil.postFormLogged(rnRecordURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                // A body that fails to parse leaves this empty object, so code is -1 and
                // realNameInfo keeps its earlier value.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(reString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only code 1 touches realNameInfo. Any other code leaves the cached value
                // unchanged.
                int code = jsonObject.optInt("code", -1);
                String rn_bd= "";
                if (code == 1) {
                    try {
                        rn_bd = jsonObject.getJSONObject("data").optString("rn_bd","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This variant only refreshes realNameInfo on success and notifies no callback.
                    GameConstants.realNameInfo= rn_bd;
                }
            }
        });
    }

    /**
     * 查询订单
     */
    public static void queryOrder(String order_id, final HashMap<String, Object> pay_params) {
        HashMap<String, String> paramMap = new HashMap<>();
        // The Object value is cast to String, so a non-String entry under "query_params" throws
        // ClassCastException.
        String query_params = (String) pay_params.get("query_params");
        Logger.i("begin query order,order_id:" + order_id + "----  and query_params:" + query_params);
        // createPayOrder stores "query_params" in its pay_params on success, so passing that same
        // map here supplies it. An empty value, which createPayOrder also stores when the server
        // omits it, ends the query after the log line.
        if (Utils.isNullOrEmpty(query_params)) {
            return;
        }
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        // order_id is URL-encoded, while query_params goes in as stored.
        paramMap.put("order_id", CryptoUtil.urlEncode(order_id));
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);
        paramMap.put("query_params", query_params);
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        String queryURL = GameConstants.apiHost + "/order_query";
        HttpUtil.postFormLogged(queryURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A transport failure is only logged. The caller gets no result and would have to
                // call queryOrder again.
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                JSONObject dataJson = null;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(reString);
                    dataJson = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int code = jsonObject.optInt("code", -1);
                // The whole response body is logged before the checks, including replies that fail
                // to parse.
                Logger.i(reString);
                if (code == 1 && dataJson != null) {
                    // optInt gives 0 for a missing order_status. Only the value 1 calls
                    // adSdkCallback.onPaySuccess, with the same pay_params map that was passed in.
                    int order_status = dataJson.optInt("order_status");
                    if (order_status == 1) {
                        SDKEntry.getSdkInstance().adSdkCallback.onPaySuccess(pay_params);
                    }
                }
            }
        });
    }

    /**
     * 创建支付订单
     */
    public static void createPayOrder(final HashMap<String, Object> pay_params, final Activity activity, final PayOrderCallback callback) {
        ProgressDialogHelper.show(activity,
                activity.getString(ResourceUtil.getStringId(activity, "yyrh_pay_init")));
        // Every lookup casts the Object value to String, so a value of another type in pay_params
        // throws ClassCastException before any request is sent.
        final String game_no = (String) pay_params.get("game_no");
        final String pay_money = (String) pay_params.get("pay_money");
        final String server_id = (String) pay_params.get("server_id");
        final String server_name = (String) pay_params.get("server_name");
        final String role_id = (String) pay_params.get("role_id");
        final String role_level = (String) pay_params.get("role_level");
        final String role_name = (String) pay_params.get("role_name");
        final String ext = (String) pay_params.get("ext");
        final String order_desc = (String) pay_params.get("order_desc");
        final String productId = (String) pay_params.get("productId");  // 必须上传
        // Nine values must be non-empty. If any is null or empty, the dialog is dismissed and the
        // method returns without calling callback. role_level is read but not checked, so it can
        // be sent empty.
        if (Utils.isNullOrEmpty(game_no) || Utils.isNullOrEmpty(pay_money) || Utils.isNullOrEmpty(server_id) || Utils.isNullOrEmpty(server_name) ||
                Utils.isNullOrEmpty(role_id) || Utils.isNullOrEmpty(role_name) || Utils.isNullOrEmpty(ext)
                || Utils.isNullOrEmpty(order_desc) || Utils.isNullOrEmpty(productId)) {
            // The dialog shown above must be dismissed on this early return, or it would stay on
            // screen.
            ProgressDialogHelper.dismiss();
            Logger.i("下单参数有空值，请检查: " + pay_params.toString());
            return;
        }

        // app_name comes from the running app's label through Utils.getAppName, not from
        // GameConstants.androidId, which is sent as android_id.
        final String appname = Utils.getAppName(activity);
        // role_ctime is required as well, but it gets a toast asking for the role report first
        // instead of only a log line.
        String roleCtime = (String) pay_params.get("role_ctime");
        if (Utils.isNullOrEmpty(roleCtime)) {
            new ToastHelper(activity, "blue", (activity
                    .getString(ResourceUtil.getStringId(activity, "yyrh_pls_upload_roleinfo_frist"))))
                    .show();
            // The dismiss follows the toast so the message is not hidden behind the dialog.
            ProgressDialogHelper.dismiss();
            return;
        }

        final String rechargeURL = GameConstants.apiHost + "/recharge_init";
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        // The account fields come from the last login and are sent unencoded, like the order
        // values that follow.
        paramMap.put("uname", GameConstants.accountName); // 获取登录用户账号
        paramMap.put("channel_uid", GameConstants.channelUid);
        paramMap.put("cp_order_id", game_no);
        paramMap.put("money", pay_money);
        paramMap.put("server_id", server_id);
        paramMap.put("server_name", server_name);
        paramMap.put("role_id", role_id);
        paramMap.put("role_name", role_name);
        paramMap.put("role_level", role_level);
        paramMap.put("ext", ext);
        paramMap.put("order_name", order_desc);
        // app_name carries the label read above, and android_id carries GameConstants.androidId.
        paramMap.put("app_name", appname);
        paramMap.put("package_name", GameConstants.packageName);
        paramMap.put("role_ctime", roleCtime);
        paramMap.put("product_id", productId);
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        // The channel extension is added only when ChannelSDK returns a non-empty value, so the
        // sdk_params key may be absent from the signed map.
        String chnExt=ChannelSDK.getInstance().SDKGetOrderExt();
        if (!Utils.isNullOrEmpty(chnExt)) {
            paramMap.put("sdk_params", chnExt);
        }
        // orderExt is optional in the same way, and it is URL-encoded when present.
        if (!Utils.isNullOrEmpty(GameConstants.orderExt)) {
            paramMap.put("order_ext", CryptoUtil.urlEncode(GameConstants.orderExt));
        }

        // Signing happens after both optional keys are settled, so the signature matches whichever
        // of them were added.
        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);
        HttpUtil.postFormLogged(rechargeURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A transport failure shows a toast and reports the same network text through
                // onPayFailed.
                ProgressDialogHelper.dismiss();
                new ToastHelper(activity, "blue", (activity
                        .getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")))).show();
                callback.onPayFailed(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
                Logger.i(error_msg);
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                try {
                    JSONObject dataJson;
                    JSONObject jsonObject = new JSONObject(reString);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 1) {
                        // getJSONObject throws when data is absent. The catch below turns that
                        // into onPayFailed with the network text.
                        dataJson = jsonObject.getJSONObject("data");
                        // The fallback of 100 sends a missing sdk_pay down the web-pay branch,
                        // which reads pay_web_url.
                        int sdk_pay = dataJson.optInt("sdk_pay", 100);
                        // channelPay becomes true only for sdk_pay 1 on a channel other than
                        // "YYRHSDK". Every other path stores pay_web_url in pay_params under "url"
                        // and sets channelPay to false.
                        if (sdk_pay == 1) {
                            // channelTag must be non-null here, as in init.
                            if (!GameConstants.channelTag.equals("YYRHSDK")) {
                                GameConstants.channelPay = true;
                            } else {
                                String url = dataJson.optString("pay_web_url", "");
                                pay_params.put("url", url);
                                GameConstants.channelPay = false;
                            }
                        } else {
                            String url = dataJson.optString("pay_web_url", "");
                            pay_params.put("url", url);
                            GameConstants.channelPay = false;
                        }
                        // Each of order_id, 3rdext and query_params falls back to "". An empty
                        // query_params later makes queryOrder return without sending.
                        String order_id = dataJson.optString("order_id", "");
                        String ex3rd = dataJson.optString("3rdext", "");
                        String queryparams = dataJson.optString("query_params", "");
                        pay_params.put("order_id", order_id);
                        pay_params.put("3rdext", ex3rd);
                        pay_params.put("query_params", queryparams);
                        // The caller's own pay_params map, now holding the added keys, is passed
                        // back. No copy is made here.
                        callback.onPaySuccess(pay_params);
                    } else {
                        // 下单失败交给游戏处理
                        String th_msg = jsonObject.optString("msg");
                        // optString without a fallback gives "" when the server sends no msg.
                        callback.onPayFailed(th_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors and a missing data object both reach the caller as the
                    // localized network-error text.
                    callback.onPayFailed(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
                }
            }
        });
    }

    /**
     * 发送带签名的消息
     */
    public static void sendSignedUrlMessage(HashMap<String, String> param, String baseUrl) {
        // Each value is URL-encoded into a new map, so the caller's param map is not changed.
        HashMap<String, String> paramMap = new HashMap<>();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            paramMap.put(entry.getKey(), CryptoUtil.urlEncode(entry.getValue()));
        }
        // This is the one call here that builds a signed query string with buildSignedQuery. No
        // time field is added by this method.
        String query = CryptoUtil.buildSignedQuery(paramMap);
        // The query is appended after "?", so "base" and "a=1" give "base?a=1". baseUrl should
        // therefore carry no query of its own.
        String url = baseUrl + "?" + query;
        Message message = new Message();
        // what = 1 tags the message, and obj carries a one-entry map holding the finished URL
        // under "url".
        message.what = 1;
        HashMap<String, String> data = new HashMap<>();
        data.put("url", url);
        message.obj = data;
        // A new PayNotifyHandler is created for each call, and the URL is handled wherever that
        // handler processes its messages.
        PayNotifyHandler handler = new PayNotifyHandler();
        handler.sendMessage(message);
    }

    /**
     * 账号密码登录
     */
    public static void userLogin(boolean showDialog, final Activity activity, final String m_username, final String m_pwd, final LoginCallback callback) {

        // With showDialog false no dialog is opened, but the handlers below still call dismiss.
        if (showDialog) {
            ProgressDialogHelper.show(activity,
                    activity.getString(ResourceUtil.getStringId(activity, "yyrh_logging")));
        }
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("game_code", CryptoUtil.urlEncode(GameConstants.gameCode));
        paramMap.put("gcp_code", CryptoUtil.urlEncode(GameConstants.gcpCode));
        paramMap.put("cs_ver", CryptoUtil.urlEncode(GameConstants.sdkVersion));
        paramMap.put("system", CryptoUtil.urlEncode(GameConstants.systemName));
        paramMap.put("ifa", CryptoUtil.urlEncode(GameConstants.ifa));
        paramMap.put("device_ver", CryptoUtil.urlEncode(GameConstants.osVersion));
        paramMap.put("sp_code", CryptoUtil.urlEncode(GameConstants.spCode));
        paramMap.put("device_model", CryptoUtil.urlEncode(GameConstants.deviceModel));
        paramMap.put("smt_type", CryptoUtil.urlEncode(GameConstants.simulatedFlag));
        paramMap.put("ifa_type", GameConstants.ifaType);
        paramMap.put("android_id", GameConstants.androidId);

        // The credentials are encrypted the same way as in fastRegister: "user|pwd" with the same
        // embedded public key, and null is sent if encryption throws.
        String encryptPwd = null;
        try {
            encryptPwd = CryptoUtil.rsaEncrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDcD6b4G3P51koluCDcZ1oMq5vYjD4oOVUSwz25oL9P3sodyL0ZfW6a8CM/X/V0jNhHF1wm3kMbW7kj2xr+0IWQJAqZODbLyrXRL27G4k4GplwShkwyhLOMLNALe6M5fmvWLlFu/1f3rPfNtuQxUC9BAELkOVL7mwaikIKoM+UpzQIDAQAB",
                    m_username + "|" + m_pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramMap.put("uname_pwd", encryptPwd);
        paramMap.put("package_name", GameConstants.packageName);

        String time = CryptoUtil.urlEncode("" + System.currentTimeMillis() / 1000);
        String sign = CryptoUtil.buildSignature(paramMap, time);
        paramMap.put("time", time);
        paramMap.put("sign", sign);

        // The URL is built after signing and does not affect the signature.
        String loginURL = GameConstants.apiHost + "/user_login";
        HttpUtil.postFormLogged(loginURL, paramMap, new ResponseCallback.StringCallback() {

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ProgressDialogHelper.dismiss();
                new ToastHelper(activity, "blue", (activity
                        .getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")))).show();
                callback.onLoginError(activity.getString(ResourceUtil.getStringId(activity, "yyrh_network_error_tip")));
            }

            @Override
            public void onSuccess(String reString) {
                ProgressDialogHelper.dismiss();
                JSONObject dataJson = null;
                // The empty fallback object sends a body that fails to parse to onLoginFailed with
                // "登录失败".
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(reString);
                    dataJson = jsonObject.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int code = jsonObject.optInt("code", -1);
                // Success needs both code 1 and a data object. Only then are the static login
                // fields overwritten.
                if (code == 1 && dataJson != null) {
                    String token = dataJson.optString("token", "");
                    GameConstants.accountName = dataJson.optString("uname", "");
                    GameConstants.channelUid = dataJson.optString("channel_uid", "");
                    // rn_bd is cached in realNameInfo here. The real-name record calls later
                    // overwrite it.
                    GameConstants.realNameInfo = dataJson.optString("rn_bd", "");
                    // loginAction is set to "LOGIN" on every successful password login.
                    GameConstants.loginAction= "LOGIN";
                    // optInt gives 0 when is_rn is missing. A missing flag and an explicit 0 both
                    // turn isRealName off, and any other number turns it on.
                    int is_rn = dataJson.optInt("is_rn");
                    if (is_rn == 0) {
                        GameConstants.isRealName= false;
                    } else {
                        GameConstants.isRealName= true;
                    }
                    Logger.i("登录成功。");
                    // onLoginSuccess runs after every static field above is stored, so the caller
                    // can read them right away.
                    callback.onLoginSuccess(token);
                } else {
                    Logger.i("登录失败:" + jsonObject.optString("msg", "登录失败"));
                    // The server msg, or "登录失败", is both logged and passed to onLoginFailed.
                    // Transport failures use onLoginError instead.
                    callback.onLoginFailed(jsonObject.optString("msg", "登录失败"));
                }
            }
        });
    }
}
