/*
 * Checks and requests runtime permissions chosen by their index in a fixed list of nine, so one
 * index serves as both array position and request code.
 */
package com.ralvalix.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

	private static final String LOG_TAG = "b";

	/**
	 * Indexes run from 0 to 8, and the order must stay fixed because requestPermission hands the
	 * index back as the request code.
	 */
	private static final String[] PERMISSIONS = new String[] {
			"android.permission.RECORD_AUDIO",
			"android.permission.GET_ACCOUNTS",
			"android.permission.READ_PHONE_STATE",
			"android.permission.CALL_PHONE",
			"android.permission.CAMERA",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
	};

	/**
	 * Returns 0 (PackageManager.PERMISSION_GRANTED) when the activity is null, below Android 6.0,
	 * or if the check throws; otherwise it returns the check's result, -1 for denied. On 6.0 and
	 * later, an out-of-range index throws before the try.
	 */
	public static int checkPermission(Activity pActivity, int pIndex) {
		int result = 0;
		if (pActivity != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String pPermission = PERMISSIONS[pIndex];
				try {
					result = checkPermissionState(pActivity, pPermission, "checkSelfPermission");
				} catch (RuntimeException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Asks for the permission at pIndex of PERMISSIONS, with the index as request code.
	 */
	public static void requestPermission(Activity pActivity, int pIndex) {
		ActivityCompat.requestPermissions(pActivity, new String[] { PERMISSIONS[pIndex] }, pIndex);
	}

	public static int checkPermissionState(Activity pActivity, String pPermission, String pStatus) {
		return ContextCompat.checkSelfPermission(pActivity, pPermission);
	}

}
