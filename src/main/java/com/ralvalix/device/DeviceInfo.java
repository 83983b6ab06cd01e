/*
 * Produces device identifiers. getImei returns the phone's device id when READ_PHONE_STATE is
 * granted, the Android ID when the device id is null, or otherwise a 16-hex-character key stored
 * in the "yyrh" preferences. It records the kind in GameConstants.ifaType: "1" for device id, "3"
 * for Android ID, and "0" when a new key is generated. A generated key comes from md5 of a
 * fingerprint of Build field lengths plus the current time, trimmed by generateDeviceKey.
 */
package com.ralvalix.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.util.Utils;

import java.security.MessageDigest;

public class DeviceInfo {

    /**
     * md5 returns 32 hex characters, and substring(8, 24) keeps the 16 in the middle.
     */
    public static String generateDeviceKey(){
        //生成唯一指纹
        String m_UniqueID = buildDeviceFingerprint();
        //截取唯一指纹
        return m_UniqueID.substring(8, 24);
    }
    public static String getImei(Context mContext){
        //生成的机type
        String mType = "";
        String imei = "";
        //获取手机唯一id

        try
        {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Without the permission, this returns the stored or generated key at once and skips
            // the save step at the end.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //无权限时使用模拟imei
                imei = getSimulatedImei(mContext);
                return imei;
            }
            // getDeviceId is used here only as the null check; from Android 8.0 the returned value
            // comes from getImei instead.
            if (tm.getDeviceId() != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {//Android 8.0及以上改用getImei
                    imei = tm.getImei();
                } else {
                    imei = tm.getDeviceId();
                }
                mType = "1";
                GameConstants.ifaType = mType;
            }
            else {
                // 返回 ANDROID ID
                mType = "3";
                // Fallback when the device id is null.
                imei = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                GameConstants.ifaType = mType;
            }
        } catch (Exception e) {
            // An exception leaves imei as "" so the fallback below supplies a key.
            System.out.println(e.toString());
        }

        //imei模拟化处理
        if (isEmpty(imei)) {
            imei = getSimulatedImei(mContext);

        } else {
            //保存生成的imei
            Utils.saveString("yyrh","simulateImei",imei,mContext);
        }
        return imei;
    }
    public static boolean isEmpty(String src) {
        if (src == null || src.equals("")) {
            return true;
        }
        return false;
    }


    public static String buildDeviceFingerprint() {

        String m_UniqueID = "";

        // Each Build field adds one digit: its length mod 10. For example, a BRAND of "google" has
        // length 6 and adds "6". Thirteen digits are followed by the current milliseconds, so two
        // calls give different hashes, and the key stays stable only because it is persisted.
        m_UniqueID += Build.BOARD.length() % 10;
        m_UniqueID += Build.BRAND.length() % 10;
        m_UniqueID += Build.CPU_ABI.length() % 10;
        m_UniqueID += Build.DEVICE.length() % 10;
        m_UniqueID += Build.DISPLAY.length() % 10;
        m_UniqueID += Build.HOST.length() % 10;
        m_UniqueID += Build.ID.length() % 10;
        m_UniqueID += Build.MANUFACTURER.length() % 10;
        m_UniqueID += Build.MODEL.length() % 10;
        m_UniqueID += Build.PRODUCT.length() % 10;
        m_UniqueID += Build.TAGS.length() % 10;
        m_UniqueID += Build.TYPE.length() % 10;
        m_UniqueID += Build.USER.length() % 10;

        String randFv = System.currentTimeMillis() + "";
        m_UniqueID += randFv;
        return md5(m_UniqueID);
    }

    /**
     * imei模拟化方法
     */
    static String getSimulatedImei(Context mContext) {
        // The file name and key match those passed to Utils.saveString, so a key is generated only
        // when nothing has been saved there yet.
        SharedPreferences sp = mContext.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
        String imei = sp.getString("simulateImei", "");
        if (imei == null || imei.equals("")) {
            imei = "" + generateDeviceKey();
            GameConstants.ifaType = "0";
            Utils.saveString("yyrh","simulateImei",imei,mContext);
        }
        return imei;
    }

    public static String md5(final String string) {

        final char[] m_ArrayHEX = "0123456789abcdef".toCharArray();
        try {

            MessageDigest l_MessageDigest = MessageDigest.getInstance("MD5");
            l_MessageDigest.update(string.getBytes());
            final byte[] l_Digest = l_MessageDigest.digest();
            // 只取前16个字节，输出32位十六进制
            final char[] l_Chars = new char[32];
            int l_CharBufferIndex = 0;
            // An MD5 digest is exactly 16 bytes, so the loop covers all of it and fills all 32
            // characters.
            for (int l_Counter = 0; l_Counter < 16; l_Counter++) {
                final byte b = l_Digest[l_Counter];
                // The high nibble comes first, then the low nibble. For example, byte 0xA3 gives
                // "a3". The & 0xF drops the sign bits that >>> leaves on a negative byte.
                l_Chars[l_CharBufferIndex++] = m_ArrayHEX[b >>> 4 & 0xF];
                l_Chars[l_CharBufferIndex++] = m_ArrayHEX[b & 0xF];
            }
            return new String(l_Chars);
        } catch (final Exception exception) {

            exception.printStackTrace();
            // Returns null on failure, which generateDeviceKey does not check before calling
            // substring.
            return null;
        }
    }

}
