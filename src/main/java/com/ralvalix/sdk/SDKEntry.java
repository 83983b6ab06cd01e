/*
 * Connects a game to a channel SDK, an advertising manager, SdkManager and InitHelper through one
 * shared instance. The game calls initSdk first: it stores the activity and init callback, starts
 * the channel SDK with tCallBack, may show a splash dialog, asks for permissions if needed and
 * then runs ad init and sessionManager.setup. Channel events come back through tCallBack, which
 * calls the game callbacks stored earlier by initSdk, login, pay, getRealNameInfo, exitGame and
 * setSDKLogoutListener, so each must be called before its matching channel event. Ad events go
 * through adSdkCallback, and the lifecycle methods forward to the ad callback and InitHelper.
 */
package com.ralvalix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ralvalix.permission.PermissionCallback;
import com.ralvalix.permission.PermissionRequest;
import com.ralvalix.permission.PermissionResult;
import com.ralvalix.advertisement.AdSdkCallback;
import com.ralvalix.advertisement.AdvertiseManager;
import com.ralvalix.api.SdkApi;
import com.ralvalix.channel.InitHelper;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.constant.RoleInfo;
import com.ralvalix.device.DeviceInfo;
import com.ralvalix.sdk.callback.ExitCallback;
import com.ralvalix.sdk.callback.InitCallback;
import com.ralvalix.sdk.callback.LoginCallback;
import com.ralvalix.sdk.callback.LogoutCallback;
import com.ralvalix.sdk.callback.PayCallback;
import com.ralvalix.sdk.callback.PayOrderCallback;
import com.ralvalix.sdk.callback.RealNameMsgCallback;
import com.ralvalix.ui.SplashDialog;
import com.ralvalix.util.Logger;
import com.ralvalix.util.PermissionUtil;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;
import com.valbetro.base.ChannelSdkCallback;
import com.valbetro.sdk.ChannelSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the activity, the channel and session managers, the game callbacks and the last role
 * creation time, all shared by every method and both callback objects.
 */
public class SDKEntry {
    /**
     * volatile makes sure that a thread reading a non-null instance sees a fully built object
     * under the double-checked locking in getSdkInstance.
     */
    private static volatile SDKEntry instance;

    /**
     * channelSdk and sessionManager stay null until initSdk sets them, and tCallBack dereferences
     * both.
     */
    private ChannelSDK channelSdk = null;
    private SdkManager sessionManager = null;
    /**
     * The activity given to initSdk. Several methods use this field rather than their own activity
     * parameter, including getRealNameInfo, logout, sdkOnDestroy and onConfigurationChanged.
     */
    private Activity activity;

    /**
     * Set by setSDKLogoutListener and called by tCallBack.onLogOutCallback.
     */
    public LogoutCallback logoutCall;
    /**
     * 账号登录回调
     */
    public LoginCallback loginCall;
    /**
     * 充值回调
     */
    public PayCallback payCall;
    /**
     * 游戏退出回调
     */
    public ExitCallback exitCall;

    /**
     * Updated by each upLoadRoleInfo call and put into every pay order as role_ctime. It is ""
     * until a role has been uploaded.
     */
    private String roleCreateTime = "";

    /**
     * Set by initSdk before the channel SDK starts, because onInitCallback and onGetOaidCallback
     * call it.
     */
    public InitCallback initCall;

    /**
     * Set by getRealNameInfo. tCallBack uses it when the channel fails to return a real name.
     */
    public RealNameMsgCallback realNameMsgCallback;

    /**
     * 广告callback
     */
    public AdSdkCallback adSdkCallback = new AdSdkCallback() {
        // The first four methods and onRequestPermissionsResult use the stored activity field.
        // onExitGame, onResume, onPause and onDestory use the activity passed to them.
        @Override
        public void onLoginSuccess(String result) {
            AdvertiseManager.defaultManager(activity).login(SDKEntry.this.activity, result);
        }

        @Override
        public void onRegisterSuccess(String result) {
            AdvertiseManager.defaultManager(activity).registration(SDKEntry.this.activity, result);
        }
        @Override
        public void onUpLoadRoleInfo(String type, RoleInfo userExtraData) {
            AdvertiseManager.defaultManager(SDKEntry.this.activity).upLoadRoleInfo(SDKEntry.this.activity, type, userExtraData);
        }

        @Override
        public void onCreateOrder(HashMap<String, Object> orderInfoMap) {
            AdvertiseManager.defaultManager(SDKEntry.this.activity).callPayment(SDKEntry.this.activity, orderInfoMap);
        }

        @Override
        public void onPaySuccess(HashMap<String, Object> paySuccessMap) {
            AdvertiseManager.defaultManager(SDKEntry.this.activity).paymentFinish(SDKEntry.this.activity, paySuccessMap);
        }
        @Override
        public void onExitGame(Activity activity) {
            AdvertiseManager.defaultManager(activity).onExitGame(activity);
        }
        @Override
        public void onResume(Activity activity) {
            AdvertiseManager.defaultManager(activity).onResume(activity);
        }
        @Override
        public void onPause(Activity activity) {
            AdvertiseManager.defaultManager(activity).onPause(activity);
        }

        @Override
        public void onDestory(Activity activity) {
            AdvertiseManager.defaultManager(activity).onDestory(activity);
        }
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AdvertiseManager.defaultManager(activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    };

    /**
     * Turns channel SDK events into calls on the game callbacks, SdkApi and GameConstants. The
     * handlers use the activity and callback fields, so the setters that fill them must run first.
     */
    public ChannelSdkCallback tCallBack = new ChannelSdkCallback() {

        @Override
        public void onLoginChannelSuccess(String message) {
            // The login result is handed back to the channel SDK itself.
            channelSdk.SDKLoginChannelSuccess(message);
        }

        @Override
        public void onLoginChannelFail(String message) {
            // 进行提示
            new ToastHelper(activity,"blue",message).show();
            channelSdk.SDKLoginChannelFail(message);
        }

        @Override
        public void onLoginChannelCallback(String extParams) {
            // Passes the loginCall stored by login, so login must have been called before the
            // channel reports here.
            SdkApi.channelLogin(activity, extParams, loginCall);
        }

        @Override
        public void onLogOutCallback(String message) {
            // Requires that setSDKLogoutListener has already set logoutCall.
            logoutCall.onLogoutSuccess();
        }

        @Override
        public String onGetChannelUid() {
            // The channel receives GameConstants.channelUid as its uid.
            return GameConstants.channelUid;
        }

        @Override
        public void onPayExtParamCallback(HashMap<String,String> params , String notifyUrl) {
            // The channel's extra pay parameters and notify URL go to SdkApi.sendSignedUrlMessage.
            SdkApi.sendSignedUrlMessage(params,notifyUrl);
        }

        @Override
        public void onPayFinishCallback(boolean isSuccess, String message) {
            // payCall is the callback from the most recent pay call.
            if (isSuccess) {
                payCall.onPaySuccess(message);
            } else {
                payCall.onPayFailed(message);
            }
        }

        @Override
        public void onSetChannelTagCallback(String tag) {
            // The channel tag is stored in GameConstants.spCode.
            GameConstants.spCode=tag;
        }

        @Override
        public void onGetChannelRealNameCallback(boolean isSuccess, String realName, String idCard) {
            // On success the name and ID card go to SdkApi. On failure the game is told false with
            // an empty message.
            if (isSuccess) {
                SdkApi.reportRealNameRecord(activity,realName,idCard);
            } else {
                realNameMsgCallback.onLoadRealNameMsg(false,"");
            }
        }

        @Override
        public void onExiGameCallback(boolean isSuccess, String msg) {
            // exitCall, set by exitGame, receives true whatever isSuccess holds.
            exitCall.onExit(true);
        }

        @Override
        public void onUploadUserRealNameInfo(String extParams1, String extParams2) {
            SdkApi.uploadRealNameRecord(extParams1,extParams2);
        }

        @Override
        public void onInitCallback(boolean isSuccess,String msg) {
            // On failure a toast is shown before the game's failure callback runs.
            if (isSuccess){
                initCall.onInitSuccess(msg);
            }else {
                new ToastHelper(activity,"blue",msg).show();
                initCall.onInitFailed(msg);
            }
        }

        @Override
        public void onGetOaidCallback(boolean isSuccess, String oaid) {
            // Posted to the UI thread so the ifa is set and sessionManager.init runs there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        // SDK_INT above P (28) means Android 10 or later. Only there is the OAID
                        // passed to the game as a usable id and ifaType set to "2". On older
                        // versions the game receives false, but the OAID is still used as the
                        // ifa.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                            GameConstants.ifaType="2";
                            initCall.onGetOaid(true, oaid);
                        }else{
                            initCall.onGetOaid(false, "");
                        }
                        // The OAID becomes the ifa on every API level. It is also saved as
                        // "simulateImei" in the "yyrh" preferences.
                        GameConstants.ifa = oaid;
                        Utils.saveString("yyrh","simulateImei",oaid,activity);
                    } else {
                        // Without an OAID, the ifa falls back to DeviceInfo.getImei.
                        GameConstants.ifa = DeviceInfo.getImei(activity);
                        initCall.onGetOaid(false, "");
                    }
                    // Uses android Log directly, so unlike Logger.i it is not gated by
                    // GameConstants.isDebug.
                    Log.i("imei:", GameConstants.ifa);
                    //获取到oaid后再初始化
                    sessionManager.init(activity);
                }
            });

        }
    };


    /**
     * 获取SDK的实例
     */
    public static SDKEntry getSdkInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (instance == null) {
            synchronized (SDKEntry.class) {
                if (instance == null) {
                    instance = new SDKEntry();
                }
            }

        }
        return instance;
    }

    /**
     * Private, so getSdkInstance is the only way to get an instance.
     */
    private SDKEntry() {
    }


    /**
     * 初始化接口（游戏主类 onCreate时调用），未获得权限时先申请权限再初始化
     *
     * @param initCall 初始化回调
     * @param isDebug  是否开启debug模式
     */
    public void initSdk(final Activity activity, InitCallback initCall, final boolean isDebug) {

        // activity and initCall are stored before SDKInit because the channel's init and OAID
        // callbacks read them.
        this.activity = activity;
        this.initCall = initCall;

        // Both managers are set before SDKInit, since tCallBack handlers dereference them.
        this.channelSdk = ChannelSDK.getInstance();
        this.sessionManager = SdkManager.getInstance(activity);

        this.channelSdk.SDKInit(activity, tCallBack);

        // 启动页
        InputStream image=null;
        // The asset is opened only to test that it exists and is closed at once. image keeps its
        // non-null reference after close, so the splash shows when the open succeeds. If the open
        // throws, image stays null and no splash appears.
        try{
            image=activity.getAssets().open("yyrh_start_image.jpg");
            image.close();
        }catch (IOException ioException){}
        if (image!=null) {
            SplashDialog dialog = new SplashDialog(activity, ResourceUtil.getStyleId(activity, "yyrh_welcome_dialog"));
            dialog.show();
        }

        int mRet = 0;
        // If either check returns nonzero, the permissions are requested first. Otherwise ad init
        // and setup run at once.
        if (PermissionUtil.checkPermission(activity, 2) != 0 ||
                PermissionUtil.checkPermission(activity, 8) != 0) {
            mRet = -1;
        } else {
            mRet = 0;
        }

        if (mRet == -1) {
            String[] arr = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The result map is not examined, so ad init and sessionManager.setup run whether the
            // permissions were granted or denied.
            PermissionRequest.with(activity).permissions(arr).request(new PermissionCallback() {
                @Override
                public void onResult(Map<String, PermissionResult> result) {
                    AdvertiseManager.defaultManager(activity).advertiseInit(activity);
                    SDKEntry.this.sessionManager.setup(activity, isDebug);


                }
            });

        } else if (mRet == 0) {
            // Same two steps as in the permission callback, in the same order.
            AdvertiseManager.defaultManager(activity).advertiseInit(activity);
            SDKEntry.this.sessionManager.setup(activity, isDebug);
        }

    }


    /**
     * 账号登录
     *
     * @param loginCall 回调
     */
    public void login(Activity activity, LoginCallback loginCall) {

        // loginCall is stored before InitHelper.login so that tCallBack.onLoginChannelCallback can
        // pass it on.
        this.loginCall = loginCall;
        InitHelper.getInstance(activity).login(activity);
    }

    /**
     * 支付
     */
    public void pay(HashMap<String, Object> orderInfo, PayCallback payCall, final Activity activity) {

        // Each call replaces payCall. The role_ctime put below changes the caller's orderInfo map.
        this.payCall = payCall;

        Logger.i("payOrderInit");
        // 订单带上最近上报的角色创建时间
        orderInfo.put("role_ctime", this.roleCreateTime);

        // With no account name, only a toast is shown and payCall is not called.
        if (GameConstants.accountName.equals("")) {
            new ToastHelper(activity, "blue", activity.getString(ResourceUtil.getStringId(activity, "yyrh_login2pay"))).show();
        } else {
            // A created order goes to the ad SDK first and then to InitHelper.handlePayOrder.
            // tCallBack.onPayFinishCallback calls payCall with the pay result.
            SdkApi.createPayOrder(orderInfo, activity, new PayOrderCallback() {
                @Override
                public void onPaySuccess(HashMap<String, Object> payOrderInfo) {
                    SDKEntry.this.adSdkCallback.onCreateOrder(payOrderInfo);
                    InitHelper.getInstance(activity).handlePayOrder(activity,payOrderInfo);
                }

                @Override
                public void onPayFailed(String msg) {
                    // A failed order creation is reported straight to the game's payCall.
                    payCall.onPayFailed(msg);
                }
            });
        }
    }

    /**
     * 查询实名制信息
     */
    public void getRealNameInfo(final Activity activity, final RealNameMsgCallback realNameMsgCallback) {
        // Checks the account with isEmptyString, so both null and "" count as not logged in.
        // InitHelper is fetched with the stored activity, while the query uses the activity
        // argument.
        this.realNameMsgCallback = realNameMsgCallback;
        if (Utils.isEmptyString(GameConstants.accountName)) {
            new ToastHelper(activity, "blue", activity.getString(ResourceUtil.getStringId(activity, "yyrh_login2pay"))).show();
        } else {
            InitHelper.getInstance(this.activity).queryRealName(activity, realNameMsgCallback);
        }
    }

    /**
     * 角色信息上传
     *
     * @param type     数据类型
     * @param userInfo 角色信息
     */
    public void upLoadRoleInfo(String type, Activity activity, RoleInfo userInfo) {

        Logger.i("sdk uploadUserInfo");
        // The creation time is stored before validation, so even an upload rejected below changes
        // the role_ctime sent with later orders.
        this.roleCreateTime = userInfo.getRoleCreateTime();
        String roleId = userInfo.getRoleId();
        String roleName = userInfo.getRoleName();
        String roleLevel = userInfo.getRoleLevel();
        String roleGender = userInfo.getGender();
        String serverId = userInfo.getServerId();
        String serverName = userInfo.getServerName();
        String hasGold = userInfo.getHasGold();
        String roleVip = userInfo.getVipLevel();
        String roleCreateTime = userInfo.getRoleCreateTime();
        String guildName = userInfo.getPartyName();
        String rolePower = userInfo.getRolePower();
        String guildId = userInfo.getPartyId();
        String reincarnationCount = userInfo.getReincarnationCount();
        String charge = userInfo.getCharge();

        // charge defaults to "0" and is left out of the empty check, as is guildName, so both may
        // be empty.
        if (Utils.isNullOrEmpty(charge)){
            charge = "0";
        }

        //参数非空判断
        if (Utils.isNullOrEmpty(roleId) || Utils.isNullOrEmpty(roleName) || Utils.isNullOrEmpty(roleLevel)
                || Utils.isNullOrEmpty(roleGender) || Utils.isNullOrEmpty(serverId) || Utils.isNullOrEmpty(serverName)
                || Utils.isNullOrEmpty(hasGold) || Utils.isNullOrEmpty(roleVip) || Utils.isNullOrEmpty(roleCreateTime)
                || Utils.isNullOrEmpty(rolePower) || Utils.isNullOrEmpty(guildId)
                || Utils.isNullOrEmpty(reincarnationCount) ) {

            // When any checked field is null or empty, the data is only logged, and only in debug
            // mode. Nothing is reported.
            Logger.i("上报参数有空值，请检查: " + userInfo.getAllParam());
        }else {
            Logger.i("游戏角色信息上报sdk相关参数: " + userInfo.getAllParam());
            /**
             * 上报角色信息
             */
            SdkManager.getInstance(activity).reportRoleInfo(type, activity, roleId, roleName, roleLevel, serverId, serverName, hasGold,
                    roleVip, rolePower, guildId, guildName, roleCreateTime, charge);
            // Reporting order is SdkManager, then InitHelper, then the ad SDK.
            InitHelper.getInstance(activity).uploadUserInfo(type, activity, userInfo);
            /*广告SDK 更新角色数据*/
            adSdkCallback.onUpLoadRoleInfo(type, userInfo);
        }





    }

    /**
     * 注销
     */
    public void logout() {
        Logger.i("logout");
        // Uses the activity stored by initSdk. The logout result comes back through
        // tCallBack.onLogOutCallback to logoutCall.
        InitHelper.getInstance(this.activity).logout();
    }

    /**
     * 游戏退出
     *
     * @param exitCall 回调
     */
    public void exitGame(Activity activity, ExitCallback exitCall) {
        Logger.i("exitGame");
        // exitCall is stored before showExit so that tCallBack.onExiGameCallback can call it.
        this.exitCall = exitCall;
        InitHelper.getInstance(activity).showExit(activity);
    }

    /**
     * 设置登出回调
     */
    public void setSDKLogoutListener(Activity activity, LogoutCallback logoutCallback) {
        Logger.i("SDKLogoutListener");
        this.logoutCall = logoutCallback;
        // Registers tCallBack, not the game's callback, so logout events pass through
        // onLogOutCallback to logoutCall.
        InitHelper.getInstance(activity).setLogoutListener(activity, tCallBack);

    }


    /**
     * 生命周期方法
     */
    public void sdkOnCreate(Activity activity, Bundle savedInstanceState) {
        Logger.i("sdk onCreate");
        // Each lifecycle method forwards the event to InitHelper. Resume, pause and destroy notify
        // the ad SDK first.
        InitHelper.getInstance(activity).onCreate(activity, savedInstanceState);
    }

    public void sdkOnDestroy(Activity activity) {
        Logger.i("sdk OnDestroy");
        // The ad SDK gets the passed activity. InitHelper is fetched with the stored activity but
        // also receives the passed one.
        getSdkInstance().adSdkCallback.onDestory(activity);
        InitHelper.getInstance(this.activity).onDestroy(activity);
    }

    public void sdkOnStop(Activity activity) {
        Logger.i("sdk OnStop");
        InitHelper.getInstance(activity).onStop(activity);
    }

    public void sdkOnStart(Activity activity) {
        Logger.i("sdk OnStart");
        InitHelper.getInstance(activity).onStart(activity);
    }

    public void sdkOnRestart(Activity activity) {
        Logger.i("sdk onRestart");
        InitHelper.getInstance(activity).onRestart(activity);
    }

    public void sdkOnResume(Activity activity) {
        Logger.i("sdk OnResume");
        getSdkInstance().adSdkCallback.onResume(activity);
        InitHelper.getInstance(activity).onResume(activity);
    }

    public void sdkOnPause(Activity activity) {
        Logger.i("sdk OnPause");
        getSdkInstance().adSdkCallback.onPause(activity);
        InitHelper.getInstance(activity).onPause(activity);
    }

    public void sdkOnNewIntent(Activity activity, Intent intent) {
        Logger.i("sdk OnNewIntent");
        InitHelper.getInstance(activity).onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i("sdk onConfigurationChanged");
        // There is no activity parameter, so InitHelper is fetched with the activity stored by
        // initSdk.
        InitHelper.getInstance(this.activity).onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Logger.i("sdk onWindowFocusChanged");
        InitHelper.getInstance(this.activity).onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        Logger.i("sdk onActivityResult");
        InitHelper.getInstance(this.activity).onActivityResult(activity, requestCode, resultCode, data);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Logger.i("sdk onRequestPermissionsResult");
        // The result goes to the ad SDK first, then to InitHelper.
        getSdkInstance().adSdkCallback.onRequestPermissionsResult(requestCode,permissions,grantResults);
        InitHelper.getInstance(this.activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
