/*
 * Declares the events an advertising layer is told about: login and registration results, role
 * uploads, order creation and payment success, plus exit, resume, pause and destroy of an activity
 * and permission results.
 */
package com.ralvalix.advertisement;

import android.app.Activity;

import com.ralvalix.constant.RoleInfo;

import java.util.HashMap;

/**
 * 广告SDK回调
 */
public interface AdSdkCallback {

    void onLoginSuccess(String result);

    void onRegisterSuccess(String result);

    void onUpLoadRoleInfo(String type, RoleInfo userExtraData);

    void onCreateOrder(HashMap<String, Object> orderInfoMap);

    void onPaySuccess(HashMap<String, Object> paySuccessMap);

    void onExitGame(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestory(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
