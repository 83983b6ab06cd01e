/*
 * Lets a channel layer return results to the SDK: login, logout, payment, real-name, exit,
 * initialisation and OAID events. Of all these methods, only onGetChannelUid returns a value,
 * which gives the channel the uid it asks for.
 */
package com.valbetro.base;

import java.util.HashMap;

/**
 * 渠道SDK回调：渠道层通过它把结果交回SDK
 */
public interface ChannelSdkCallback {

    void onLoginChannelSuccess(String message);

    void onLoginChannelFail(String message);

    void onLoginChannelCallback(String extParams);

    void onLogOutCallback(String message);

    String onGetChannelUid();

    void onPayExtParamCallback(HashMap<String, String> params, String notifyUrl);

    void onPayFinishCallback(boolean isSuccess, String message);

    void onSetChannelTagCallback(String tag);

    void onGetChannelRealNameCallback(boolean isSuccess, String realName, String idCard);

    void onExiGameCallback(boolean isSuccess, String msg);

    void onUploadUserRealNameInfo(String extParams1, String extParams2);

    void onInitCallback(boolean isSuccess, String msg);

    void onGetOaidCallback(boolean isSuccess, String oaid);
}
