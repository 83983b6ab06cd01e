/*
 * Adapts the BaseSDK hooks to MiCommplatform: init and destroy forward the main activity's
 * lifecycle, login and pay start its flows and turn their result codes into ChannelSdkCallback
 * calls, and level-up reports submit RoleData. A lazily created singleton keeps the gold, VIP
 * level and party name from the latest role report, so a later SDKPay can attach them to the
 * purchase. SDKGetOaid asks MdidSdkHelper for the OAID and SDKExit waits for the platform's exit
 * listener. Every result goes through getSdkCallback, so SDKInit must be called first.
 */
package com.valbetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.valbetro.base.BaseSDK;
import com.valbetro.base.ChannelSdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSDK extends BaseSDK {

    // 单例
    private static ChannelSDK instance=null;

    /**
     * Filled from the most recent SDKUploadInfo of any type and read by SDKPay, which puts
     * defaults in when a value is missing.
     */
    private String hasGold;
    private String vip;
    private String partyName;

    private ChannelSDK(){
        ;
    }

    public static ChannelSDK getInstance(){
        // The outer check skips the lock once an instance exists; the inner check under the class
        // lock stops two racing first calls from each creating one.
        if(instance==null){
            synchronized (ChannelSDK.class) {
                if(instance==null){
                    instance = new ChannelSDK();
                }
            }
        }
        return instance;
    }

    @Override
    public void SDKInit(Activity activity, ChannelSdkCallback sdkCallback) {
        super.SDKInit(activity, sdkCallback);
        MiCommplatform.getInstance().onMainActivityCreate(activity);
    }

    @Override
    public void SDKLogin(Activity activity, final ChannelSdkCallback sdkCallback) {
        super.SDKLogin(activity, sdkCallback);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Code 0 sends uid and session as JSON to onLoginChannelCallback; -102 and -12
                // report failure with the code; -18006 and any other code send nothing, so the
                // caller gets no answer.
                switch (code) {
                    case -18006:
                        break;
                    case -102:
                        getSdkCallback().onLoginChannelFail("login failed:" + code);
                        break;
                    case -12:
                        getSdkCallback().onLoginChannelFail("login failed:" + code);
                        break;
                    case 0:
                        String uid = miAccountInfo.getUid();
                        String session = miAccountInfo.getSessionId();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("session", session);
                            jsonObject.put("uid", uid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getSdkCallback().onLoginChannelCallback(jsonObject.toString());
                        break;
                }
            }
        });
    }

    @Override
    public void SDKUploadInfo(String type, Activity activity, String roleId, String roleName, String roleLevel, String gender, String serverId, String serverName, String hasGold, String vipLevel, String role_power, String partyId, String partyName, String createTime) {
        super.SDKUploadInfo(type, activity, roleId, roleName, roleLevel, gender, serverId, serverName, hasGold, vipLevel, role_power, partyId, partyName, createTime);
        // Cached for every report type, null values included, before the level-up check below.
        this.hasGold = hasGold;
        this.vip = vipLevel;
        this.partyName = partyName;
        // Only level-up reports reach MiCommplatform, and the server id and name are reused as the
        // zone id and name.
        if (type.equals("UPLOADTYPE_LEVELUP")) {
            RoleData roleData = new RoleData();
            roleData.setLevel(roleLevel);
            roleData.setRoleId(roleId);
            roleData.setRoleName(roleName);
            roleData.setServerId(serverId);
            roleData.setServerName(serverName);
            roleData.setZoneId(serverId);//默认值
            roleData.setZoneName(serverName);//默认值
            MiCommplatform.getInstance().submitRoleData(activity, roleData);
        }
    }

    @Override
    public void SDKPay(Activity activity, HashMap<String, Object> payForm, ChannelSdkCallback sdkCallback) {
        super.SDKPay(activity, payForm, sdkCallback);
        String pay_money = (String)payForm.get("pay_money");

        String order_id = (String)payForm.get("order_id");
        String role_id = (String)payForm.get("role_id");
        String role_name = (String)payForm.get("role_name");
        String role_level = (String)payForm.get("role_level");

        String server_name = (String)payForm.get("server_name");
        // Integer division by 100 drops the remainder, so "1999" becomes 19 and "50" becomes 0; a
        // missing or non-numeric pay_money makes Integer.valueOf throw.
        int i_pay_money = Integer.valueOf(pay_money) / 100;
        String ext=(String) (payForm.get("ext"));
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(order_id);//订单号
        miBuyInfo.setCpUserInfo(ext);//设置cp信息
        miBuyInfo.setAmount(i_pay_money);//设置支付的金额
        // The defaults are written back into the fields, so they also apply to later payments
        // until the next role report.
        if (judgeStrNull(vip)) vip = "vip0";
        if (judgeStrNull(hasGold)) hasGold = "0";
        if (judgeStrNull(partyName)) partyName = "暂无";
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", hasGold);
        mBundle.putString("vip", vip);
        mBundle.putString("lv", role_level);
        mBundle.putString("partyName", partyName);
        mBundle.putString("roleName", role_name);
        mBundle.putString("roleId", role_id);
        mBundle.putString("serverName", server_name);
        miBuyInfo.setExtraInfo(mBundle);//设置透传参数
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                // Code 0 reports success, -18006 sends no callback at all, and every other code
                // reports failure with the code in the message.
                switch(code){
                    case 0:
                        getSdkCallback().onPayFinishCallback(true, "pay success");
                        break;
                    case -18006:
                        break;
                    default:
                        getSdkCallback().onPayFinishCallback(false, "pay failed:" + code);
                        break;
                }
            }
        });
    }

    @Override
    public void SDKLogout() {
        // Keeps the base behavior, which reports logout straight to the stored callback.
        super.SDKLogout();
    }

    @Override
    public void SDKExit(Activity activity, ChannelSdkCallback sdkCallback) {
        // Shows no dialog of its own; only exit code 10001 reports exit, through the stored
        // callback rather than the sdkCallback argument, and any other code sends nothing.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if(code==10001){
                    getSdkCallback().onExiGameCallback(true, "exit game");
                }
            }
        });
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Pairs with the onMainActivityCreate call made in SDKInit.
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        super.onNewIntent(activity, newIntent);
    }

    @Override
    public void SDKGetOaid() {
        IIdentifierListener mListener = new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
                // An OAID is reported only when the device supports it and the value is neither
                // null nor empty; otherwise failure is reported with an empty value.
                if (isSupported && !judgeStrNull(idSupplier.getOAID())) {
                    getSdkCallback().onGetOaidCallback(true, idSupplier.getOAID());
                } else getSdkCallback().onGetOaidCallback(false, "");
            }
        };
        int errCode = MdidSdkHelper.InitSdk(getActivity(), true, mListener);
        // For errCode 0 or 1008614 the result is left to the listener; any other code reports
        // failure right away.
        if (errCode != 1008614 && errCode != 0) getSdkCallback().onGetOaidCallback(false, "");
    }

    private boolean judgeStrNull(String str) {
        // Null and the empty string both count as missing.
        return str == null || str.equals("");
    }

}
