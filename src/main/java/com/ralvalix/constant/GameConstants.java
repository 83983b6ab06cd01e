/*
 * Process-wide static settings shared across the SDK: flags and strings with defaults, plus values
 * that init loads once from manifest meta-data, asset properties and device queries. Other classes
 * read these fields directly. ReportLogUtil copies them into every report, HttpRequestTask
 * compares URLs against reportHost, and DeviceInfo writes ifaType. init should therefore run
 * before any report or request is made.
 */
package com.ralvalix.constant;

import android.app.Activity;
import android.content.Context;

import com.ralvalix.util.Utils;

public class GameConstants {
   public static boolean isLandscape = true;
   public static boolean channelLogin = true;
   public static String h5WebHost = "";
   public static boolean floatMenuEnabled;
   public static boolean channelPay = true;
   public static String ifaType = "0";
   public static String loginAction = "LOGIN";
   public static String simulatedFlag = "0";
   public static String realNameInfo = "";
   public static String channelUid = "";
   public static String accountName = "";
   /**
    * Sent as the "system" field of every report.
    */
   public static String systemName = "android";
   public static int errorCount = 0;
   public static boolean realNameForced = false;
   /**
    * Sent as "cs_ver" in every report.
    */
   public static String sdkVersion = "2.0.4";
   public static boolean realNameEnabled = false;
   public static boolean isRealName = true;
   public static boolean isDebug = false;

   public static String gameCode;
   public static String gcpCode;
   public static String channelTag = "";
   public static String osVersion;
   public static String subscriberId;
   public static String simSerialNumber;
   public static String versionName;
   public static String deviceModel;
   public static String androidId;
   public static String packageName = "";
   public static String spCode;
   public static String orderExt;
   /**
    * Sent as "ifa" in reports; init does not set it, so it stays "" unless other code assigns it.
    */
   public static String ifa = "";
   public static String apiHost = "";
   /**
    * Also used as a URL prefix by HttpRequestTask to decide which failed posts are not reported.
    */
   public static String reportHost = "";

   /**
    * The Context must really be an Activity, because the orientation and package-name lookups cast
    * it; any other Context throws ClassCastException partway through init.
    */
   public static void init(Context context){
      GameConstants.gameCode = Utils.getMetaData(context,"yyrh_game_code");
      GameConstants.apiHost = Utils.getMetaData(context,"yyrh_api_host");
      GameConstants.reportHost = Utils.getMetaData(context,"yyrh_report_host");
      GameConstants.orderExt = Utils.getMetaData(context,"");
      GameConstants.gcpCode = Utils.readAssetPropertySafe(context, "","");
      GameConstants.channelTag = Utils.readAssetPropertySafe(context, "","CHANNELTAG");
      GameConstants.spCode = Utils.getMetaData(context,"");
      // 获取 android 版本号
      GameConstants.osVersion = Utils.getOsVersion();

      // 获取 SIM 卡用户识别码
      GameConstants.subscriberId = Utils.getSubscriberId(context);

      GameConstants.simSerialNumber = Utils.getSimSerialNumber(context);

      GameConstants.versionName = Utils.getVersionName(context);
      // 获取设备型号
      GameConstants.deviceModel = Utils.getModel();
      // Orientation is read from the Activity at init time and is not updated afterwards.
      GameConstants.isLandscape = Utils.isLandscape((Activity) context);


      // Resets loginAction to its default on every init call.
      GameConstants.loginAction = "LOGIN";

    // 判断包名
      GameConstants.packageName = Utils.getPackageName((Activity) context);

    // 获取 android Id
      GameConstants.androidId = Utils.getAndroidId(context);

   }
}
