/*
 * Turns game account and payment events into ad reports. Each public event method picks a fixed
 * action name and builds a parameter string, then hands both to report, which logs them and passes
 * them to ReportLogUtil.reportAdLog. advertiseInit must run first, because it loads GameConstants
 * from the activity before it sends its own "init" report with an empty parameter. The lifecycle
 * hooks do nothing.
 */
package com.ralvalix.advertisement;

import android.app.Activity;
import android.content.Context;

import com.ralvalix.behavior.ReportLogUtil;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.constant.RoleInfo;
import com.ralvalix.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 广告事件：每个事件通过 ReportLogUtil.reportAdLog 上报到上报服务器
 */
public class AdvertiseManager {
    private static AdvertiseManager instance = null;

    /**
     * Creates the single shared instance on the first call. The second null check inside the lock
     * stops two racing threads from each creating one.
     */
    public static AdvertiseManager defaultManager(Context context) {
        if (instance == null) {
            synchronized (AdvertiseManager.class) {
                if (instance == null) {
                    instance = new AdvertiseManager();
                }
            }
        }
        return instance;
    }

    private void report(String action, String adParam) {
        Logger.i("ad report " + action + ": " + adParam);
        ReportLogUtil.reportAdLog(action, adParam);
    }

    /**
     * 广告初始化，上报内容需要先读取配置
     */
    public void advertiseInit(Activity activity) {
        GameConstants.init(activity);
        report("init", "");
    }

    public void login(Activity activity, String account) {
        report("login", account);
    }

    public void registration(Activity activity, String account) {
        report("register", account);
    }

    public void upLoadRoleInfo(Activity activity, String type, RoleInfo roleInfo) {
        // The parameter is the type, a colon, then getAllParam's text. For example, type "2" gives
        // "2:roleId=7, roleName=...". A null roleInfo throws NullPointerException here.
        report("role_upload", type + ":" + roleInfo.getAllParam());
    }

    public void callPayment(Activity activity, HashMap<String, Object> orderInfo) {
        // The map's entries become the text of one JSON object, so {"amount":6} is reported as
        // exactly that string under create_order.
        report("create_order", new JSONObject(orderInfo).toString());
    }

    public void paymentFinish(Activity activity, HashMap<String, Object> payInfo) {
        report("pay_finish", new JSONObject(payInfo).toString());
    }

    //===========生命周期：广告平台无需处理===========

    public void onExitGame(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
