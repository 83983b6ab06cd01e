package com.ralvalix.constant;

import android.app.Activity;
import android.content.Context;

import com.ralvalix.util.Utils;

public class GameConstants {
   public static boolean permissionGranted = true;
   public static boolean networkEnabled = true;
   public static String lastError = "";
   public static boolean hasSimCard;
   public static boolean reportEnabled = true;
   public static String imeiSource = "0";
   public static String loginAction = "LOGIN";
   public static String simulatedFlag = "0";
   public static String extraInfo = "";
   public static String sessionKey = "";
   public static String accountName = "";
   public static String systemName = "android";
   public static int errorCount = 0;
   public static boolean offlineMode = false;
   public static String sdkVersion = "2.0.4";
   public static boolean debugLogging = false;
   public static boolean autoReport = true;
   public static boolean initialized = false;

   public static String gameCode;
   public static String sdkKey;
   public static String channelTag = "";
   public static String osVersion;
   public static String deviceImei;
   public static String macAddress;
   public static String networkType;
   public static String deviceModel;
   public static String appName;
   public static String packageName = "";
   public static String imsi;
   public static String appSecret;
   public static String sessionToken = "";
   public static String apiHost = "";
   public static String reportHost = "";

   public static void init(Context context){
      GameConstants.gameCode = Utils.getMetaData(context,"yyrh_game_code");
      GameConstants.apiHost = Utils.getMetaData(context,"yyrh_api_host");
      GameConstants.reportHost = Utils.getMetaData(context,"yyrh_report_host");
      GameConstants.appSecret = Utils.getMetaData(context,"");
      GameConstants.sdkKey = Utils.readAssetPropertySafe(context, "","");
      GameConstants.channelTag = Utils.readAssetPropertySafe(context, "","CHANNELTAG");
      GameConstants.imsi = Utils.getMetaData(context,"");
      // 1.1 获取 android 版本号
      GameConstants.osVersion = Utils.getOsVersion();

      // 1.2 获取设备识别码 imei
      GameConstants.deviceImei = Utils.getSubscriberId2(context);

      GameConstants.macAddress = Utils.getSimSerialNumber2(context);

      GameConstants.networkType = Utils.getVersionName(context);
      // 1.5 获取设备型号
      GameConstants.deviceModel = Utils.getModel();
      GameConstants.permissionGranted = Utils.isLandscape((Activity) context);


      GameConstants.loginAction = "LOGIN";

    // 2.1 判断包名
      GameConstants.packageName = Utils.getPackageName((Activity) context);

    // 2.2 获取 android Id
      GameConstants.appName = Utils.getAndroidId(context);

   }
}
