/*
 * Default channel-SDK layer that stores the activity and callback passed to SDKInit and exposes
 * them to subclasses through final getters. Login, pay, role reporting, user center and every
 * lifecycle hook do nothing here, so a channel overrides only the hooks it needs. The methods with
 * a body report a logout, report that no OAID is available, return an empty order extra, or show a
 * confirm dialog whose OK button reports exit. SDKInit has to run before SDKLogout or SDKGetOaid,
 * because both read the stored callback.
 */
package com.valbetro.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ralvalix.constant.RoleInfo;
import com.ralvalix.util.ResourceUtil;

import java.util.HashMap;

public class BaseSDK {
    /** 当前Activity */
    private Activity mActivity;
    /** Sdk回调 */
    private ChannelSdkCallback callback;

    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected BaseSDK(){

    }

    /**
     * 初始化
     */
    public void SDKInit(Activity activity,ChannelSdkCallback callback){
        // These are the values getActivity and getSdkCallback return later; calling SDKInit again
        // replaces both.
        this.mActivity = activity;
        this.callback = callback;
    }

    public void SDKInitSuccess(String msg){

    }

    public void SDKInitFail(String msg){

    }

    //登录
    public void SDKLogin(Activity activity,ChannelSdkCallback callback){

    }

    public void SDKLoginChannelSuccess(String msg){

    }

    public void SDKLoginChannelFail(String msg){

    }

    //充值
    public void SDKPay(Activity activity, HashMap<String, Object> payForm,ChannelSdkCallback callback){

    }

    //用户数据上报统计
    public void SDKUploadInfo(String type,Activity activity, String roleId, String roleName,
                              String roleLevel, String gender,String serverId,String serverName, String hasGold,
                              String vipLevel,String rolePower, String partyId, String partyName,
                              String createTime){

    }

    //角色数据上报
    public void SDKUploadInfo(String type,Activity activity, RoleInfo roleInfo){

    }
    //注销
    public void SDKLogout(){
        // Uses the callback stored by SDKInit, not one passed in, so it is null until SDKInit has
        // run.
        getSdkCallback().onLogOutCallback("game logout");
    }

    //用户中心
    public void SDKUserCenter(Activity activity, ChannelSdkCallback callback, String type ){

    }

    // 换取渠道真实用户信息
    public void onGetChannelRealNameInfo(Activity activity) {

    }

    public void SDKGetOaid() {
        // Reports failure with an empty value; channels that can read an OAID override this.
        getSdkCallback().onGetOaidCallback(false, "");
    }

    //获取渠道订单扩展信息
    public String SDKGetOrderExt(){
        // An empty string means the channel adds no extra order data.
        return "";
    }

    /**
     * Final, so subclasses read the stored state but cannot redirect it.
     */
    public final ChannelSdkCallback getSdkCallback(){
        return callback;
    }
    public final Activity getActivity(){
        return mActivity;
    }

//===========系统生命周期===========================//======================================================================

    public void onCreate(Activity activity,Bundle savedInstanceState){

    }

    public void onStart(Activity activity){

    }

    public void onResume(Activity activity){

    }

    public void onPause(Activity activity){

    }

    public void onDestroy(Activity activity){

    }

    public void onNewIntent(Activity activity, Intent newIntent){

    }

    public void onRestart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }


    //sdk的监听退出
    public void setSDKLogoutListener(Activity mContext, final ChannelSdkCallback sdkCallback) {

    }

    //退出游戏
    public void SDKExit(final android.app.Activity activity, final ChannelSdkCallback callback) {
        //渠道没有退出SDK 这里采用自定义退出
        final String SDK_EXI_TIP = activity.getString(ResourceUtil.getStringId(activity,"yyrh_exit_tip"));
        // All four texts are looked up by resource name at run time through ResourceUtil, so those
        // string resources must exist in the host app.
        final String SDK_EXI_INFO = activity.getString(ResourceUtil.getStringId(activity, "yyrh_issure_exit"));
        final String SDK_SURE = activity.getString(ResourceUtil.getStringId(activity, "yyrh_sure"));
        final String SDK_CANCEL = activity.getString(ResourceUtil.getStringId(activity, "yyrh_cancel"));
        new AlertDialog.Builder(activity)
                //设置对话框标题
                .setTitle(SDK_EXI_TIP)
                //设置显示的内容
                .setMessage(SDK_EXI_INFO)
                //添加确定按钮
                .setPositiveButton(SDK_SURE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button reports exit, through the callback argument;
                        // cancel has a null listener, so the dialog just closes with no callback.
                        callback.onExiGameCallback(true, "");
                    }
                })
                //添加返回
                .setNegativeButton(SDK_CANCEL, null).show();

    }

}
