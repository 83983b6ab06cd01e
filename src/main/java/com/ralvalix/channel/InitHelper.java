/*
 * Routes SDK login, logout, exit and payment calls either to ChannelSDK or to the SDK's own
 * SdkManager. Login, logout and exit are chosen by GameConstants.channelLogin, and payment by
 * GameConstants.channelPay, each read at call time. Channel calls receive the ChannelSdkCallback
 * held by the SDKEntry instance, so their results come back through that object. Lifecycle hooks
 * always go to ChannelSDK, and resume, pause and destroy also go to SdkManager. The single
 * instance keeps a context that init replaces with the activity, and every SdkManager lookup uses
 * whatever context is stored at that moment.
 */
package com.ralvalix.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.constant.RoleInfo;
import com.ralvalix.sdk.SDKEntry;
import com.ralvalix.sdk.SdkManager;
import com.ralvalix.sdk.callback.RealNameMsgCallback;
import com.valbetro.base.ChannelSdkCallback;
import com.valbetro.sdk.ChannelSDK;

import java.util.HashMap;

/**
 * 把SDKEntry的调用分发给渠道(ChannelSDK)或SDK自己的账号系统(SdkManager)
 */
public class InitHelper {
    private static InitHelper instance = null;
    /**
     * Starts as the context given when the instance is first created and is replaced by init.
     * manager() passes it to SdkManager.getInstance on every call.
     */
    private Context context;

    private InitHelper(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument. Only init
     * changes the stored context.
     */
    public static InitHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (InitHelper.class) {
                if (instance == null) {
                    instance = new InitHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Read on every call rather than cached, so a callback set on the SDKEntry instance after this
     * helper was created is still the one used.
     */
    private ChannelSdkCallback callback() {
        return SDKEntry.getSdkInstance().tCallBack;
    }

    private SdkManager manager() {
        return SdkManager.getInstance(context);
    }

    /**
     * 服务端初始化成功后调用
     */
    public void init(Activity activity) {
        // Swapping in the activity means every later SdkManager lookup receives it instead of the
        // first context.
        this.context = activity;
    }

    public void login(Activity activity) {
        // Because the flag is read per call, changing GameConstants.channelLogin switches the
        // route for the very next login.
        if (GameConstants.channelLogin) {
            ChannelSDK.getInstance().SDKLogin(activity, callback());
        } else {
            manager().checkLogin(activity);
        }
    }

    public void logout() {
        if (GameConstants.channelLogin) {
            ChannelSDK.getInstance().SDKLogout();
        } else {
            manager().logout();
        }
    }

    public void showExit(Activity activity) {
        if (GameConstants.channelLogin) {
            ChannelSDK.getInstance().SDKExit(activity, callback());
        } else {
            manager().showExitDialog(activity);
        }
    }

    /**
     * Payment follows channelPay, separately from channelLogin, so a channel login can pair with
     * the SdkManager web payment dialog, or the reverse.
     */
    public void handlePayOrder(Activity activity, HashMap<String, Object> payOrderInfo) {
        if (GameConstants.channelPay) {
            ChannelSDK.getInstance().SDKPay(activity, payOrderInfo, callback());
        } else {
            manager().showWebDialog(activity, payOrderInfo);
        }
    }

    /**
     * Real-name queries always go to SdkManager, whichever login route is active.
     */
    public void queryRealName(Activity activity, RealNameMsgCallback realNameMsgCallback) {
        manager().queryRealName(activity, realNameMsgCallback);
    }

    public void uploadUserInfo(String type, Activity activity, RoleInfo roleInfo) {
        // Passes the role fields in a fixed positional order, and reincarnationCount and charge
        // are not sent. This goes to ChannelSDK even when channel login is off, and a null
        // roleInfo throws NullPointerException.
        ChannelSDK.getInstance().SDKUploadInfo(type, activity, roleInfo.getRoleId(), roleInfo.getRoleName(),
                roleInfo.getRoleLevel(), roleInfo.getGender(), roleInfo.getServerId(), roleInfo.getServerName(),
                roleInfo.getHasGold(), roleInfo.getVipLevel(), roleInfo.getRolePower(), roleInfo.getPartyId(),
                roleInfo.getPartyName(), roleInfo.getRoleCreateTime());
    }

    public void setLogoutListener(Activity activity, ChannelSdkCallback sdkCallback) {
        ChannelSDK.getInstance().setSDKLogoutListener(activity, sdkCallback);
    }

    //===========生命周期===========

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        ChannelSDK.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        ChannelSDK.getInstance().onStart(activity);
    }

    /**
     * ChannelSDK is told first, then SdkManager. Pause and destroy keep the same order.
     */
    public void onResume(Activity activity) {
        ChannelSDK.getInstance().onResume(activity);
        manager().onResume(activity);
    }

    public void onPause(Activity activity) {
        ChannelSDK.getInstance().onPause(activity);
        manager().onPause(activity);
    }

    public void onStop(Activity activity) {
        ChannelSDK.getInstance().onStop(activity);
    }

    public void onRestart(Activity activity) {
        ChannelSDK.getInstance().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        ChannelSDK.getInstance().onDestroy(activity);
        manager().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ChannelSDK.getInstance().onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        ChannelSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ChannelSDK.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ChannelSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
