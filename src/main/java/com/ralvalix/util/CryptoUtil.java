/*
 * Groups the signing, hashing and encryption helpers used to build requests. There are two signing
 * schemes. buildSignedQuery and buildSignature sort the parameters by key and hash them through
 * MD5 together with a timestamp and SIGN_SALT. generateSign hashes a body with SHA-256 and then
 * keys an HMAC-SHA256 over it with HMAC_KEY. toHex turns digests into hex for both SHA paths, and
 * rsaEncrypt encrypts text in PKCS#1 blocks with a Base64 public key.
 */
package com.ralvalix.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private static final String HMAC_KEY = "YOUR_HMAC_KEY";

    /**
     * Returns "" for null, empty input or any encoding error; otherwise it form-encodes with
     * UTF-8, so "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String str) {
        String strResult = "";
        if (str == null || str.equals("")) {
            return strResult;
        }
        try {
            String txt = new String(str.getBytes(), "UTF-8");
            strResult = URLEncoder.encode(txt, "UTF-8");
        } catch (Exception ex) {
            System.out.println("toURLEncoded error:" + str + "," + ex);
        }
        return strResult;
    }
    
    
    /**
     * publicKey is a Base64 X.509 key. The result is the Base64 of all cipher blocks joined
     * together, and an empty plainText yields "".
     */
    public static String rsaEncrypt(String publicKey, String plainText) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] publicKeyBytes = Base64.decode(publicKey, Base64.NO_WRAP);

        byte[] outBuf = null;
        byte[] data = plainText.getBytes();
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(publicKeySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 117 is the largest PKCS#1 v1.5 input for a 1024-bit key (128 bytes minus 11 of padding).
        // A 250-byte text is encrypted as 117, 117 and 16 bytes, giving three cipher blocks.
        int MAX_ENCRYPT_BLOCK = 117;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // offSet is recomputed from the block count, so it always lands on a multiple of 117
            // and the last pass takes the remainder.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        outBuf = out.toByteArray();
        out.close();
        String ret = new String(Base64.encode(outBuf, Base64.NO_WRAP));
        return ret;
    }

    
    /**
     * Returns "k1=v1&...&time=<seconds>&sign=<hash>". The sign covers the raw values sorted by
     * key, but the query lists URL-encoded values in HashMap order.
     */
    public static String buildSignedQuery(HashMap<String, String> paramMap) {
        String query = "";
        // 原来参数按照升序进行排序
        List<Map.Entry<String, String>> keyList = new ArrayList(paramMap.entrySet());
        Collections.sort(keyList, new Comparator<Map.Entry<String, String>>() {
            // 返回负数表示p1 排在前面
            @Override
            public int compare(Map.Entry<String, String> p1, Map.Entry<String, String> p2) {
                // Keys compare with String.compareTo, so uppercase sorts before lowercase and
                // "b10" sorts before "b2".
                return p1.getKey().compareTo(p2.getKey());
            }
        });
        String orgString = "";
        for (int i = 0; i < keyList.size(); i++) {
            // Entry.toString of a HashMap entry is "key=value", so {b=2, a=1} gives "a=1&b=2&".
            orgString += keyList.get(i).toString() + "&";
        }
        // The same seconds value goes into both the hashed string and the time parameter, so the
        // receiver can rebuild the hash.
        Long now = System.currentTimeMillis() / 1000;

        // No '&' separates the salt, so the hashed text ends with "time=100" followed directly by
        // SIGN_SALT.
        orgString += "time=" + now + SIGN_SALT;
        orgString = Utils.md5(orgString);

        for (String key : paramMap.keySet()) {
            Logger.i(key + "=" + paramMap.get(key));
            query += key + "=" + CryptoUtil.urlEncode(paramMap.get(key)) + "&";
        }

        query += "time=" + now + "&sign=" + orgString;
        return query;
    }

    /**
     * Same hash as buildSignedQuery, but with a caller-supplied timestamp and the local md5: {b=2,
     * a=1} with "100" hashes "a=1&b=2&time=100" followed by SIGN_SALT.
     */
    public static String buildSignature(HashMap<String, String> paramMap, String timeStamp) {
        // 原来参数按照升序进行排序
        List<Map.Entry<String, String>> keyList = new ArrayList(paramMap.entrySet());
        Collections.sort(keyList, new Comparator<Map.Entry<String, String>>() {
            // 返回负数表示p1 排在前面
            @Override
            public int compare(Map.Entry<String, String> p1, Map.Entry<String, String> p2) {
                return p1.getKey().compareTo(p2.getKey());
            }
        });
        String orgString = "";
        for (int i = 0; i < keyList.size(); i++) {
            orgString += keyList.get(i).toString() + "&";
        }

        orgString += "time=" + timeStamp + SIGN_SALT;
        orgString = md5(orgString);

        return orgString;
    }

    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF drops sign extension, so byte -1 becomes 255 and prints "ff". A
            // value below 16, such as 5, prints one digit and is padded to "05".
            String hex = Integer.toHexString(0xFF & data[i]);
            if (hex.length() == 1) {
                // 如果是0至F的单位字符串，则添加0
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 使用HmacSHA256签名方法对data进行签名
     * 
     * @param key
     *            被签名的密钥
     * @param data
     *            被签名的字符串
     * @return 签名结果的原始字节
     */
    public static byte[] hmacSha256(byte[] key, String data) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance("HmacSHA256");
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKeySpec signingKey = new SecretKeySpec(key, mac.getAlgorithm());
        // 用给定密钥初始化 Mac 对象
        mac.init(signingKey);
        // 完成 Mac 操作
        byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
        return rawHmac;
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 digest of the default-charset bytes, or null
     * if the digest fails.
     */
    public static String md5(String sourceStr) {
        String resultStr = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                'e', 'f' };
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
            // 所以表示成 16 进制需要 32 个字符
            int k = 0; // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = tmp[i]; // 取第 i 个字节
                // The byte widens to int with its sign, and the 0xf mask keeps only the high
                // nibble: byte 0xAB (-85) gives index 10 ('a'), and the low nibble gives 11 ('b').
                str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
                // >>>
                // 为逻辑右移，将符号位一起右移
                str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
            }
            resultStr = new String(str); // 换后的结果转换为字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Builds the string to sign as "timestamp=<ts>\n<sha256 hex of body>", keys it with HMAC_KEY
     * through HMAC-SHA256 and returns 64 lowercase hex characters, or "" if the HMAC step throws.
     */
    public static String generateSign(String ts, String body) {
        String bodyHash = null;
        try {
            bodyHash = sha256(body);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String token = "timestamp=" + ts + "\n" + bodyHash;

        String result = "";
        try {
            byte[] hmac = hmacSha256(HMAC_KEY.getBytes("UTF-8"), token);
            
            result = toHex(hmac).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * hash_256
     * 
     * @param string
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public static String sha256(String string) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // Hashes the UTF-8 bytes and returns 64 hex characters.
        byte[] result = MessageDigest.getInstance("SHA-256").digest(string.getBytes("UTF-8"));

        return toHex(result).toLowerCase();
    }

}
