/*
 * Singleton front end for an Android game SDK's session: setup and init, choosing the login
 * screen, saving a login, optional real-name binding, a floating menu, logout, exit and delayed
 * order queries. Results go back to the game through the callback objects held by
 * SDKEntry.getSdkInstance() (initCall, loginCall, logoutCall, exitCall, adSdkCallback). State is
 * shared through static GameConstants fields such as loginAction, accountName and realNameInfo,
 * and through the "yyrh" SharedPreferences file, which handleLogin writes and checkLogin reads.
 * The float menu lives in floatMenu and floatItems: showFloatMenu builds them, closeFloatMenu
 * hides the menu and destroyFloatMenu tears it down, so the host should forward onResume, onPause
 * and onDestroy.
 */
package com.ralvalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralvalix.api.SdkApi;
import com.ralvalix.channel.InitHelper;
import com.ralvalix.constant.GameConstants;
import com.ralvalix.device.DeviceInfo;
import com.ralvalix.pay.PayWebDialog;
import com.ralvalix.sdk.callback.InitCallback;
import com.ralvalix.sdk.callback.RealNameMsgCallback;
import com.ralvalix.ui.AccountDialog;
import com.ralvalix.ui.AutoLoginDialog;
import com.ralvalix.ui.ExitDialog;
import com.ralvalix.ui.IosStyleDialog;
import com.ralvalix.ui.history.SqlLogger;
import com.ralvalix.ui.webview.FloatItem;
import com.ralvalix.ui.webview.FloatMenu;
import com.ralvalix.ui.webview.FloatMenuView;
import com.ralvalix.ui.webview.WebViewDialog;
import com.ralvalix.util.DeviceUtils;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.Utils;
import com.valbetro.sdk.ChannelSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkManager {
    /**
     * Holds the Context from the first getInstance call only; logout later casts it to Activity,
     * so that first context must be an Activity.
     */
    private static SdkManager instance = null;
    private Context context;

    private SdkManager(Context con) {
        this.context = con;
    }

    /**
     * Double-checked creation; once instance exists, the con argument of later calls is ignored
     * and the same object is returned.
     */
    public static SdkManager getInstance(Context con) {
        //设计单例模式
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager(con);
                }
            }
        }
        return instance;
    }

    /**
     * Tearing the menu down first leaves floatMenu null, so the showFloatMenu that follows a login
     * (via refreshOnLogin) builds a fresh menu.
     */
    private void showUserCenter(Activity activity){

        destroyFloatMenu();
        new AccountDialog(activity, ResourceUtil.getStyleId(activity,"yyrh_base_dialog")).show();
    }

    /**
     * Cancelling the quick-login prompt falls back to the full account dialog; the dismiss
     * listener does nothing.
     */
    private void showAutoLoginDialog(final Activity activity){
        final AutoLoginDialog.Builder builder = new AutoLoginDialog.Builder(activity);
        builder.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showUserCenter(activity);
            }
        })
                .setDismissListener(new AutoLoginDialog.DismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
        builder.build().show();
    }

    /**
     * initSdkFirst becomes the debug flag, and the manifest meta-data check can only force it to
     * true, never back to false.
     */
    public void setup(Activity activity, boolean initSdkFirst) {
        GameConstants.isDebug = initSdkFirst;
        if (Utils.getMetaData(context, "").equals("true")) {
            GameConstants.isDebug = true;
        }
        GameConstants.init(activity);
        // Above Android P (API 28) the OAID is requested from ChannelSDK; on older versions the
        // IMEI is stored in GameConstants.ifa and reported at once through onGetOaidCallback with
        // success true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            ChannelSDK.getInstance().SDKGetOaid();
        } else {
            GameConstants.ifa = DeviceInfo.getImei(context);
            SDKEntry.getSdkInstance().tCallBack.onGetOaidCallback(true, GameConstants.ifa);
        }
    }

    /**
     * The username read here is the one handleLogin saved. An empty value, or loginAction "LOGOUT"
     * set by logout(), shows the full account dialog; otherwise the auto-login dialog is shown.
     */
    public void checkLogin(final Activity activity) {
        SharedPreferences sh = activity.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
        String uname = sh.getString("username", "");
        if (Utils.isNullOrEmpty(uname) || GameConstants.loginAction.equals("LOGOUT")) {
            showUserCenter(activity);
        } else {
            showAutoLoginDialog(activity);
        }
    }

    /**
     * Returns at once when floatMenuEnabled is false. The three items are rebuilt on every call,
     * but the menu itself is built only while floatMenu is null; later calls just refill
     * floatItems, the same list object the existing menu received through setItems.
     */
    public void showFloatMenu(final Activity activity) {
        if (!GameConstants.floatMenuEnabled) {
            return;
        }
        floatItems.clear();

        final int[] imgRes = {ResourceUtil.getMipmapId(activity, "yyrh_float_hide"),
                ResourceUtil.getMipmapId(activity, "yyrh_float_logout"),
                ResourceUtil.getMipmapId(activity, "yyrh_float_list")};
        // Item order follows floatLabels and imgRes, so a click position of 0, 1 or 2 indexes both
        // arrays in onItemClick.
        floatItems.add(new FloatItem(floatLabels[0], -1728053248, -1728053248, BitmapFactory.decodeResource(activity.getResources(), imgRes[0]), String.valueOf(0)));
        floatItems.add(new FloatItem(floatLabels[1], -1728053248, -1728053248, BitmapFactory.decodeResource(activity.getResources(), imgRes[1]), String.valueOf(0)));
        floatItems.add(new FloatItem(floatLabels[2], -1728053248, -1728053248, BitmapFactory.decodeResource(activity.getResources(), imgRes[2]), String.valueOf(0)));

        if (floatMenu == null) {
            floatMenu = new FloatMenu.FloatMenuBuilder()
                    .setActivity(activity)
                    .setLogo(BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getMipmapId(activity, "yyrh_float_icon")))
                    .setDrawCircleBg(true)
                    .setMenuColor(-1776671)
                    .setBackground(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "yyrh_game_float_menu_bg")))
                    .setItems(floatItems)
                    .setDefaultLocation(0)
                    .setShowRedPoint(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void onItemClick(int position, String menuText) {
                            // Replaces the clicked entry with a fresh item at the same position; a
                            // position outside 0..2 would overrun floatLabels and imgRes.
                            floatItems.set(position, new FloatItem(floatLabels[position], -1728053248, -1728053248, BitmapFactory.decodeResource(activity.getResources(), imgRes[position]), String.valueOf(0)));
                            // Actions are chosen by comparing the clicked text with the label
                            // fields, not by position. labelHide tears the menu down,
                            // labelSwitchAccount logs out, labelAccountCenter opens the signed
                            // account list page and closes the menu, and any other text hides and
                            // reshows the float.
                            if (menuText.equals(labelHide)) {
                                destroyFloatMenu();
                                floatItems.clear();
                            } else if (menuText.equals(labelSwitchAccount)) {
                                logout();
                            } else if (menuText.equals(labelAccountCenter)) {
                                HashMap<String, String> qs = new HashMap();
                                qs.put("game_code", GameConstants.gameCode);
                                qs.put("gcp_code", GameConstants.gcpCode);
                                qs.put("uname", GameConstants.accountName);
                                String url = Utils.buildSignedUrl("/list.html?", qs);
                                new WebViewDialog(activity, ResourceUtil.getStyleId(activity, "yyrh_base_dialog"), "", url).show();
                                floatMenu.closeMenu();
                            } else {
                                floatMenu.hideFloat();
                                floatMenu.showFloat();
                            }
                        }
                    });
        }
    }

    public void logout() {
        GameConstants.channelUid = "";
        GameConstants.accountName = "";
        GameConstants.realNameInfo = "";
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroyFloatMenu();
            }
        });
        // Marks the logout so the next checkLogin shows the full account dialog instead of
        // auto-login, even though the saved username stays in preferences.
        GameConstants.loginAction = "LOGOUT";
        SDKEntry.getSdkInstance().logoutCall.onLogoutSuccess();
    }

    public void onResume(final Activity activity) {
        // Does nothing after destroyFloatMenu, because floatMenu is then null; only a menu hidden
        // by onPause is shown again.
        if (floatMenu != null) {
            floatMenu.showFloat();
        }
    }

    /**
     * 屏蔽悬浮球处理
     */
    public void onPause(final Activity activity) {
        // Only hides the float, keeping floatMenu alive so onResume can show it again.
        closeFloatMenu();
    }

    public void onDestroy(final Activity activity) {
        destroyFloatMenu();
    }

    /**
     * Nulling floatMenu makes the next showFloatMenu build a new menu; a second call finds
     * floatMenu null and only clears the already empty list.
     */
    public void destroyFloatMenu() {
        if (floatMenu != null) {
            floatMenu.destroyFloat();
        }
        floatItems.clear();
        floatMenu = null;
    }


    /**
     * params must map "url" to a String; a missing or empty url shows nothing, and the whole map
     * is handed to PayWebDialog.
     */
    public void showWebDialog(Activity activity, HashMap<String, Object> params) {
        String urlStr = (String) params.get("url");
        if (Utils.isNullOrEmpty(urlStr)) return;
        new PayWebDialog(activity, ResourceUtil.getStyleId(activity, "yyrh_base_dialog"), urlStr, params).show();
    }

    public void reportRoleInfo(String type, Activity activity, String roleId, String roleName, String roleLevel, String serverId, String serverName, String roleGold, String vipLevel, String rolePower, String partyId, String partyName, String roleCreateTime, String roleCharge) {
        SdkApi.reportRoleInfo(type, activity, roleId, roleName, roleLevel, serverId, serverName, roleGold, vipLevel, rolePower, partyId, partyName, roleCreateTime, roleCharge);
    }

    /**
     * Runs only when the "QUERY_ORDER" preference in "yyrh" equals "YES", and then queries the
     * order 5000 ms later. new Handler() binds to the calling thread's Looper, so this must be
     * called on a thread that has one.
     */
    public void queryOrderDelayed(final String orderId, final HashMap<String, Object> params) {
        if (Utils.getPreference(context, "yyrh", "QUERY_ORDER").equals("YES")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkApi.queryOrder(orderId, params);
                }
            }, 5000L);
        }
    }

    /**
     * The answer comes only from GameConstants.realNameInfo: empty gives onLoadRealNameMsg(false,
     * ""), while a value such as "abc" gives onLoadRealNameMsg(true, "abc").
     */
    public void queryRealName(Activity activity, final RealNameMsgCallback rc) {
        boolean real_name_auth;
        String additionalInfo;
        if (Utils.isEmptyString(GameConstants.realNameInfo)) {
            real_name_auth = false;
            additionalInfo = "";
        } else {
            real_name_auth = true;
            additionalInfo = GameConstants.realNameInfo;
        }
        rc.onLoadRealNameMsg(real_name_auth, additionalInfo);
    }

    /**
     * con is cast to Activity on every completion path, so it must be an Activity. The saved
     * username is what checkLogin later reads to offer auto-login.
     */
    public void handleLogin(final Context con, final String username, final String password, final String loginId) {
        SharedPreferences sh = con.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sh.edit();
        ed.putString("username", username);
        ed.putString("password", password);
        ed.commit();
        String loginTime = "" + System.currentTimeMillis();
        // Deleting before inserting keeps one history row per name, carrying the latest login
        // time; escapeSql turns O'Neil into 'O''Neil' inside the literals.
        String query = "delete from user where name = '" + escapeSql(username) + "'";
        String update = "insert into user(name,pwd,time) values('" + escapeSql(username) + "','" + escapeSql(password) + "','" + loginTime + "')";

        SqlLogger.execute(con, query);
        SqlLogger.execute(con, update);

        // With real-name enabled and the user not yet verified, a bind page is shown and login
        // completes from a dialog callback; otherwise login completes at once.
        if (GameConstants.realNameEnabled) {
            if (!GameConstants.isRealName) {
                HashMap<String, String> qs = new HashMap<String, String>();
                qs.put("game_code", GameConstants.gameCode);
                qs.put("gcp_code", GameConstants.gcpCode);
                qs.put("uname", username);
                String url = Utils.buildSignedUrl("/user_info_bind.html?", qs);

                WebViewDialog dlg = null;
                // In forced mode login completes only in onResult, and the flag is also passed to
                // the dialog; in the other mode closing the dialog completes login whatever the
                // user did.
                if (GameConstants.realNameForced) {
                    url += "";
                    dlg = new WebViewDialog(con, ResourceUtil.getStyleId(con, "yyrh_base_dialog"), "", url, new WebViewDialog.Callback() {
                        @Override
                        public void onResult(String result) {
                            refreshOnLogin((Activity) con);
                            SDKEntry.getSdkInstance().loginCall.onLoginSuccess(loginId);
                            SDKEntry.getSdkInstance().adSdkCallback.onLoginSuccess(username);
                        }

                        @Override
                        public void onClose() {
                            // Closing the forced dialog without real-name info clears channelUid
                            // and accountName, and neither loginCall nor adSdkCallback is
                            // notified.
                            if (GameConstants.realNameInfo.equals("")) {
                                GameConstants.channelUid = "";
                                GameConstants.accountName = "";
                            }

                        }
                    }, GameConstants.realNameForced);
                } else {
                    dlg = new WebViewDialog(con, ResourceUtil.getStyleId(con, "yyrh_base_dialog"), "", url, new WebViewDialog.Callback() {
                        @Override
                        public void onResult(String result) {
                        }

                        @Override
                        public void onClose() {
                            refreshOnLogin((Activity) con);
                            SDKEntry.getSdkInstance().loginCall.onLoginSuccess(loginId);
                            SDKEntry.getSdkInstance().adSdkCallback.onLoginSuccess(username);
                        }
                    });
                }
                dlg.show();
            } else {
                refreshOnLogin((Activity) con);
                SDKEntry.getSdkInstance().loginCall.onLoginSuccess(loginId);
                SDKEntry.getSdkInstance().adSdkCallback.onLoginSuccess(username);
            }
        } else {
            // Without real-name checking, adSdkCallback.onLoginSuccess is not called, unlike the
            // other completion paths.
            refreshOnLogin((Activity) con);
            SDKEntry.getSdkInstance().loginCall.onLoginSuccess(loginId);
        }
    }

    // Escapes single quotes for values embedded in SQL string literals
    private static String escapeSql(String value) {
        // null stays null; every single quote is doubled, so a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Posts showFloatMenu to the UI thread, since handleLogin's completion may run from dialog
     * callbacks.
     */
    private void refreshOnLogin(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance(activity).showFloatMenu(activity);
            }
        });
    }

    public void closeFloatMenu() {
        if (floatMenu != null) {
            floatMenu.hideFloat();
        }
    }

    /**
     * Null until showFloatMenu builds it, and reset to null by destroyFloatMenu.
     */
    FloatMenu floatMenu;
    String labelHide = "隐藏";
    String labelSwitchAccount = "切换账号";
    String labelAccountCenter = "账号中心";
    /**
     * This order fixes the item positions used by showFloatMenu's click handler.
     */
    String[] floatLabels = new String[]{labelHide, labelSwitchAccount, labelAccountCenter};
    /**
     * The same list instance is handed to the menu, so clearing or refilling it changes the items
     * the live menu holds.
     */
    ArrayList<FloatItem> floatItems = new ArrayList();


    /**
     * Confirm notifies adSdkCallback.onExitGame before exitCall.onExit(true); cancel only
     * dismisses, so the game is not told.
     */
    public void showExitDialog(final Activity activity) {
        ExitDialog.Builder builder = new ExitDialog.Builder(activity);
        builder.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                SDKEntry.getSdkInstance().adSdkCallback.onExitGame(activity);
                SDKEntry.getSdkInstance().exitCall.onExit(true);
            }
        })
                .setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.build().show();
    }

    /**
     * Init results are reported to both ChannelSDK and initCall. An error shows a dialog whose
     * confirm calls exitCall.onExit(true), while a failure's confirm ends the process with
     * System.exit(0); success runs InitHelper before notifying. The simulator check below runs
     * right after SdkApi.init is called and does not wait for these callbacks.
     */
    public void init(final Activity activity) {
        SdkApi.init(activity, new InitCallback() {
            public void onGetOaid(boolean success, String oaid) {
            }

            public void onInitError(String errorMessage) {
                ChannelSDK.getInstance().SDKInitFail(errorMessage);
                SDKEntry.getSdkInstance().initCall.onInitError(errorMessage);
                IosStyleDialog.Builder builder = new IosStyleDialog.Builder(activity);
                builder.setOnConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SDKEntry.getSdkInstance().exitCall.onExit(true);
                    }
                });
                builder.create(errorMessage).show();
            }

            public void onInitFailed(String message) {
                ChannelSDK.getInstance().SDKInitFail(message);
                SDKEntry.getSdkInstance().initCall.onInitFailed(message);
                IosStyleDialog.Builder builder = new IosStyleDialog.Builder(activity);
                builder.setOnConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.exit(0);
                    }
                });
                builder.create(message).show();
            }

            public void onInitSuccess(String message) {
                InitHelper.getInstance(activity).init(activity);
                ChannelSDK.getInstance().SDKInitSuccess(message);
                SDKEntry.getSdkInstance().initCall.onInitSuccess(message);

            }
        });
        GameConstants.simulatedFlag = DeviceUtils.checkSimulator(activity);
        Log.i("idSimu:", GameConstants.simulatedFlag);
    }

}
