/*
 * Detects emulator-like devices from build properties.
 */
package com.ralvalix.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /**
     * "1" when the build looks like an emulator's, else "0". Sent as smt_type.
     */
    public static String checkSimulator(Context context) {
        // Any single match decides the result. For example, HARDWARE "ranchu" alone yields "1",
        // even when every other property looks like a phone's.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
        return emulator ? "1" : "0";
    }
}
