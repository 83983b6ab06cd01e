/*
 * Static helpers used by the SDK: device and app lookups, manifest meta-data with "ref="
 * indirection, asset property lines, MD5 hex, Base64 decoding, private SharedPreferences strings
 * and URL building on GameConstants.h5WebHost. Most lookups catch their exceptions and return ""
 * instead. There is no state of its own; buildSignedUrl reads GameConstants.h5WebHost.
 */
package com.ralvalix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.ralvalix.constant.GameConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Random;

public class Utils {

	public static String getOsVersion() {

		String osVersion = "";
		try {
			osVersion = Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return osVersion;
	}

	/**
	 * Builds the string one decimal digit at a time, so leading zeros are kept. For example,
	 * length 3 can give "072", and length 0 or less gives "".
	 */
	public static String randomDigits(int length) {
		Random random = new Random();
		String digits = "";
		for (int i = 0; i < length; i++) {
			digits += String.valueOf(random.nextInt(10));
		}
		return digits;
	}

	public static String getPackageName(Activity context) {
		return context.getPackageName();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取AndroidManifest里配置的meta data信息
	 */
	public static String getMetaData(Context context, String metaName) {
		// A null or empty name returns "" without touching the package manager.
		if (metaName == null || metaName.isEmpty()) {
			Log.e("Utils", "metaName is empty when call GetApplicationMetaData");
			return "";
		}
		Object result = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			result = appInfo.metaData == null ? null : appInfo.metaData.get(metaName);
            // A value containing "ref=" names another key, which is looked up recursively. The
            // text after the first '=' is the new key, so "ref=CHANNEL" returns the value stored
            // under CHANNEL.
            if (result != null && result.toString().contains("ref=")) {
            	result = getMetaData(context,result.toString().split("=")[1]);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Utils", "must config application meta data : " + metaName);
		}

		String ret = "";
		// A missing key, missing meta-data or unknown package all end as "".
		if (result != null) {
			ret = result.toString();
		}
		return ret;
	}
	
	public static String readAssetProperty(Context context,String assetPath,String key) throws IOException{
		InputStream is = context.getAssets().open(assetPath);
		String line = "";
		String result = "";
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		// Matching is by substring, so the first line that contains key anywhere wins. Its value
		// is everything after the first '=', and "" is returned when no line matches.
		while ((line = br.readLine()) != null) {
			if (line.contains(key)) {
				result = line.substring(line.indexOf("=")+1, line.length());
				break;
			}
		}
		br.close();
		return result;
	}

	public static String md5(String input) {
		String res = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on it for
			// non-ASCII input.
			digest.update(input.getBytes());
			byte[] bytes = digest.digest();
			char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			char[] resultCharArray = new char[bytes.length * 2];
			int index = 0;
			for (byte b : bytes) {
				// The byte is sign-extended to int, and the mask keeps one nibble. For example,
				// (byte)0xAB becomes 0xFFFFFFAB, and >>>4 & 0xf gives 0xA and so 'a'. b & 0xf
				// gives 0xB and so 'b'. The 16 digest bytes give 32 lowercase hex characters. On
				// any exception the result is null.
				resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
				resultCharArray[index++] = hexDigits[b & 0xf];
			}
			res = new String(resultCharArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static boolean isEmptyString(String str) {
		return (str == null || str.equals(""));
	}

	public static boolean isNumeric(String str) {
		// Scans from the last character to the first and stops at the first non-digit. The empty
		// string returns true. Character.isDigit also accepts non-ASCII Unicode digits.
		int len = str.length();
		while (--len >= 0)
			if (!Character.isDigit(str.charAt(len)))
				return false;
		return true;
	}
	
	public static boolean isLandscape(Activity context){
		boolean isLandscape = false;
		int orientation = context.getRequestedOrientation();
		// Any requested orientation other than the four portrait constants counts as landscape,
		// including unspecified.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
				&& orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			isLandscape = true;
		}
		return isLandscape;
	}

	public static String buildSignedUrl(String url, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder("");

		// Each entry adds "key=value&", and the trailing '&' is then removed. For example, {a=1,
		// b=2} gives "a=1&b=2" in HashMap iteration order. That string is appended directly after
		// h5WebHost and url.
		for (String key : params.keySet()) {
			sb.append(key).append("=").append(params.get(key)).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		url = GameConstants.h5WebHost + url + sb.toString();
		return url;
	}
	

	public static String base64Decode(String ori) {
		String dest = "";
		try {
			// A null or empty input, or any decoding error, returns "".
			if (ori == null || ori.equals("")) {
				return dest;
			}
			dest =  new String(Base64.decode(ori.getBytes(), Base64.NO_WRAP));
		} catch (Exception e) {
			System.out.println("toURLDecoded error:" + ori + "," + e);
		}
		return dest;
	}

	public static void saveString(String db,String key, String value, Context paramContext)
	{
		// commit() writes synchronously, and its success flag is not checked.
		SharedPreferences prefs= paramContext.getSharedPreferences(db, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The string saved under key in the preferences file name, or "" when none is saved.
	 */
	public static String getPreference(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

    public static String getSubscriberId(Context mContext) {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns "" if the lookup throws, for example when permission is missing. Otherwise
            // it returns whatever TelephonyManager gives.
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        return imsi;
    }

    /**
     * SIM卡序列号
     */
    public static String getSimSerialNumber(Context context) {
        String serialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Like getSubscriberId, a thrown exception leaves "".
            serialNumber=telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
        }
        return serialNumber;
    }


    public static String getModel() {
        String model = "";
        try {
            model = android.os.Build.MODEL;
        } catch (Exception e) {
        }
        return model;
    }

    public static String getVersionName(Context context) {

		String packageName = context.getPackageName();
		String versionName = "";
		try {
			// Returns "" when the package info cannot be read.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (Exception e) {
			versionName = "";
		}
		return versionName;
	}
    public static String getAppName(Activity activity) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = activity.getPackageManager();
            ai = pm.getApplicationInfo( getPackageName(activity), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Returns the label of this app's own package as a String.
        return (String) pm.getApplicationLabel(ai);
    }

    public static boolean isNullOrEmpty(String param){
        if (param == null || param.equals("")) {
            return true;
        }
        return false;
    }
    /**
     * An IOException, such as a missing asset, is printed and "" is returned.
     */
    public static String readAssetPropertySafe(Context context,String assetPath,String key){
		String result = "";
		try {
			result = readAssetProperty(context, assetPath,key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
