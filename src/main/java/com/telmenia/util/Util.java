/*
 * Static helpers for the SDK. They read device identity (IMEI, Android ID, IMSI, MAC, SIM
 * operator), report network and IP state, hash and encrypt strings, and load key/value settings
 * from bundled XML resources into static maps built on first use. Each identity lookup caches its
 * first settled result in a static field, so later calls skip the permission checks and system
 * services. getSavePath picks and creates one storage directory per process, and getValueForKey
 * and setValueForKey keep a JSON object mirrored to a file in that directory. Channel IDs combine
 * a value set through setChannelID with one read from HumeSDK, and order numbers are reshaped into
 * pipe-joined fields.
 */
package com.telmenia.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bytedance.hume.readapk.HumeSDK;
import com.telmenia.pay.PayAgent;
import com.telmenia.pay.sms.SmspayAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Util {
    /**
     * Charset used to turn the plaintext into bytes in encode.
     */
    private final static String encoding = "utf-8";
    /**
     * IV bytes for the CBC cipher in encode. It is the same for every call, and its bytes must
     * match the 3DES block length of eight.
     */
    private final static String iv = "01234567";

    /**
     * Channel set by setChannelID. getChannelID returns it whenever the HumeSDK sub-channel is not
     * positive.
     */
    private static int gChannel = 0;
    /**
     * The value -1 means HumeSDK has not been asked yet. After a successful getChannelID it holds
     * the parsed channel, or 0 when HumeSDK returned nothing.
     */
    private static int gSubChannel = -1;
    /**
     * Only warms the identity caches; the results are discarded. The cast means a non-Activity
     * Context throws ClassCastException. The IMSI and MAC caches are not filled here.
     */
    public static void initDeviceData(Context context) {
        getAndroidId(context);
        getIMEI(context);
        getOperator((Activity)context);
    }

    /**
     * Compresses to JPEG at quality 80 in memory. With needRecycle the bitmap is recycled after
     * compression, so the caller must not draw or reuse it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
            final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are taken before close. Closing a ByteArrayOutputStream does not clear them,
        // so the catch only logs.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The value -1 means not resolved yet. 0 means unknown, and 1, 2 or 3 is the group of operator
     * codes that matched in getOperator.
     */
    private static int gOperator = -1;

    /**
     * Tries an exact match on the SIM operator code first. Only if that leaves 0 does it try a
     * prefix match on the subscriber ID.
     */
    public static int getOperator(Activity activity) {
        if (gOperator != -1)
            return gOperator;
        boolean isGranted = PermissionUtils.getPhonePermissionIsGranted(activity);
        Log.i("Util", "isGranted=" + isGranted);
        // Returns 0 without touching gOperator, so a call made after the permission is granted
        // runs the lookup again.
        if (!isGranted)
            return 0;
        // From here the result is cached even if no code matches. For example, an unlisted
        // operator code leaves 0 for the rest of the process.
        gOperator = 0;
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 方式一
        String simOperator = telephonyManager.getSimOperator();
        // Requires an exact string match, so "46001" gives 2, but a longer string that merely
        // starts with a listed code stays 0.
        if (simOperator != null && simOperator.length() > 0) {
            if (simOperator.equals("46000") || simOperator.equals("46002")
                    || simOperator.equals("46007") || simOperator.equals("898600")) {
                gOperator = 1;
                // 中国移动
            } else if (simOperator.equals("46001") || simOperator.equals("46006")) {
                gOperator = 2;
                // 中国联通
            } else if (simOperator.equals("46003") || simOperator.equals("46005")) {
                gOperator = 3;
                // 中国电信
            }
        }
        // 方式二
        if (gOperator == 0) {
            // getSubscriberId needs READ_PHONE_STATE, so that permission is checked directly here.
            // Any SecurityException or other failure is swallowed, leaving 0.
            try {
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String imsi = telephonyManager.getSubscriberId();
                    if (imsi != null) {
                        // A prefix match, so a full subscriber ID that begins with "46001" maps to
                        // 2 just as the exact operator code does above.
                        if (imsi.startsWith("46000")
                                || imsi.startsWith("46002")
                                || imsi.startsWith("46007")) {
                            gOperator = 1;
                            // 中国移动
                        } else if (imsi.startsWith("46001")
                                || imsi.startsWith("46006")) {
                            gOperator = 2;
                            // 中国联通
                        } else if (imsi.startsWith("46003")
                                || imsi.startsWith("46005")) {
                            gOperator = 3;
                            // 中国电信
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return gOperator;
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. It returns false
     * without ACCESS_NETWORK_STATE, when the service is missing, or when the list is null or has
     * nothing connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] ni = cm.getAllNetworkInfo();
        if (ni != null) {
            for (NetworkInfo n : ni) {
                if (n.getState() == NetworkInfo.State.CONNECTED)
                    return true;
            }
        }
        return false;
    }

    /**
     * True only for SIM_STATE_READY. Every other state gives false, and so does an exception such
     * as a null TelephonyManager.
     */
    public static boolean canUseSim(Context context) {

        try {
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephony.getSimState();
            if (TelephonyManager.SIM_STATE_READY == simState) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // get the mac address of the machine of the mobile phone.
    private static String gMac = null;

    /**
     * Each cache is null until its first settled lookup. Once set, it is returned without any
     * permission check.
     */
    private static String gImei, gAndroidId, gImsi;


    /**
     * On Android 10 and later it caches and returns "" without asking the system. Below that, a
     * missing READ_PHONE_STATE resets the cache to null so a later call retries. Otherwise it uses
     * the device ID, or the Android ID when the device ID is null.
     */
    public static String getIMEI(Context context) {
        if (gImei != null)
            return gImei;
        // This provisional empty value is what the Android 10 and later path ends up caching and
        // returning.
        gImei = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                gImei = null;
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId is called twice, and the value cached is the one from the second call.
            if (tm.getDeviceId() != null) {
                gImei = tm.getDeviceId();
            } else {
                gImei = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            }
        }
        return gImei;
    }


    /**
     * Caches the Settings.Secure ANDROID_ID. When READ_PHONE_STATE is missing it returns ""
     * without caching, so the lookup is repeated once the permission is granted.
     */
    public static String getAndroidId(Context context) {
        if (gAndroidId != null)
            return gAndroidId;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        gAndroidId = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return gAndroidId;
    }


    /**
     * Same caching pattern as getAndroidId: "" without the permission, and nothing is cached in
     * that case.
     */
    public static String getIMSI(Context context) {
        if (gImsi != null)
            return gImsi;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        gImsi = "";
        // From Android 10 on only privileged apps may read the IMSI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If getSubscriberId returns null, gImsi becomes null again and null is returned. The
            // next call then repeats the lookup.
            gImsi = tm.getSubscriberId();
        }
        return gImsi;
    }

    /**
     * gMac is set to "" before the permission check, so a denied first call caches the empty
     * string and a later grant is not picked up. Colons are stripped: for example,
     * "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
     */
    public static String getMAC(Context context) {
        if (gMac != null)
            return gMac;
        gMac = "";
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return gMac;
        }
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        gMac = wifiInfo.getMacAddress();
        if (gMac != null && gMac.length() > 0) {
            gMac = gMac.replace(":", "");
        }
        return gMac;
    }

    /**
     * Builds the address as four parts, each zero-padded to three digits, with no separators. On
     * Wi-Fi the int is read low byte first. For example, 0x0501A8C0 gives parts 192, 168, 1 and 5,
     * and so "192168001005".
     */
    public static String getIP(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {

            // ----------WIFI-------------------

            WifiInfo wifiinfo = wifiManager.getConnectionInfo();

            int ipAdd = wifiinfo.getIpAddress();

            StringBuffer tebuf = new StringBuffer();

            for (int i = 0; i < 4; ++i) {

                // Multiplication, then shift, then mask, so each pass takes the byte at offset i:
                // (ipAdd >> (i*8)) & 0xff.
                int part = ipAdd >> i * 8 & 0xff;

                // The two tests give up to two leading zeros: 5 becomes "005", 42 becomes "042",
                // and 168 stays as it is.
                if (part < 100) {

                    tebuf.append(0);

                }

                if (part < 10) {

                    tebuf.append(0);

                }

                tebuf.append(part);

            }

            return tebuf.toString();


        } else {

            // With Wi-Fi off, it takes the first non-loopback address in the order
            // NetworkInterface enumerates them. It returns "" when there is none or when a
            // SocketException occurs.
            try {

                Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces();

                while (en.hasMoreElements()) {

                    NetworkInterface intf = en.nextElement();

                    Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses();

                    while (enumIpAddr.hasMoreElements()) {

                        InetAddress inetAddress = enumIpAddr.nextElement();

                        if (!inetAddress.isLoopbackAddress()) {

                            // pad each part of the first non-loopback address to 3 digits
                            String[] ipt = inetAddress.getHostAddress().split("\\.");

                            StringBuffer tebuf = new StringBuffer();

                            for (int i = 0; i < ipt.length; ++i) {

                                String iptstrvalue = ipt[i];

                                int len = iptstrvalue.length();

                                for (int j = len; j < 3; ++j) {

                                    tebuf.append(0);

                                }

                                tebuf.append(iptstrvalue);

                            }

                            return tebuf.toString();

                        }

                    }

                }

            } catch (SocketException ex) {

            }

            return "";

        }

    }

    /**
     * Same source choice as getIP, but returns the dotted form. The non-Wi-Fi branch can return
     * null through getLocalIpAddress.
     */
    public static String getIPAds(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // ----------WIFI-------------------
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            return intToIp(wifiinfo.getIpAddress());
        } else {
            return getLocalIpAddress();
        }
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Returns the first non-loopback address in enumeration order, IPv4 or IPv6. It returns null
     * when there is none or when a SocketException occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Returns 32 lowercase hex characters from the MD5 of the UTF-8 bytes. A null pwd throws
     * NullPointerException.
     */
    public static String md5(String pwd) {

        byte[] unencodedBytes;

        try {

            unencodedBytes = MessageDigest.getInstance("MD5").digest(
                    pwd.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {

            throw new RuntimeException("Huh, MD5 should be supported?", e);

        } catch (UnsupportedEncodingException e) {

            throw new RuntimeException("Huh, UTF-8 should be supported?", e);

        }

        StringBuilder buffer = new StringBuilder(unencodedBytes.length * 2);

        for (byte b : unencodedBytes) {

            // The mask maps the signed byte to 0..255, so -1 prints as "ff" and not "ffffffff".
            // The zero test pads values such as 0x0a to "0a".
            int value = b & 0xFF;

            if (value < 16) {

                buffer.append("0");

            }

            buffer.append(Integer.toHexString(value));

        }

        return buffer.toString();

    }

    /**
     * @param plaintext
     *            没有加密的字符串
     * @return 40个字符的十六进制string，输入为空时返回null
     * @note SHA1不需要秘钥
     */
    public static String sha1(String plaintext) {
        if (plaintext == null || plaintext.length() == 0)
            return null;
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Hashes the platform default charset bytes of plaintext, unlike md5, which uses UTF-8
            // explicitly.
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(plaintext.getBytes());
            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int and then shifted, and the mask keeps only the
                // high nibble. For example, 0xAB (-85) yields 'a' and then 'b'.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param content 加密内容
     * @param key     使用3DES加密的密钥
     * @brief 使用秘钥加密字符串content
     */
    public static String encode(String content, String key) throws Exception {
        // DESedeKeySpec takes the first 24 bytes of the key's default-charset bytes. A shorter key
        // throws InvalidKeyException, which propagates to the caller.
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance("desede");
        SecretKey secretKey = keyFactory.generateSecret(dks);
        // The caller's exceptions are not caught. The padded ciphertext is Base64-encoded with
        // DEFAULT flags, which adds line breaks and a trailing newline to the returned string.
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

        IvParameterSpec iv_ = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv_);

        byte[] bytes = cipher.doFinal(content.getBytes(encoding));

        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    /**
     * Built from R.xml.config on first use and then kept for the process. It stays null only if
     * the parser could not be obtained.
     */
    private static Map<String, Object> gConfigMap = null;

    /**
     * Each start tag other than root is stored under its name with its text, and a repeated name
     * keeps the last value. A parse error stops the loop but leaves the partly filled map in
     * place, so it is never parsed again.
     */
    public static String getConfigWithKeyparseXml(Context context, String key) {
        if (gConfigMap == null) {
            try {
                XmlResourceParser xmlParser = context.getResources().getXml(
                        R.xml.config);
                if (xmlParser == null)
                    return null;
                gConfigMap = new HashMap<String, Object>();
                int eventType = xmlParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        if (!xmlParser.getName().equals("root")) {
                            gConfigMap.put(xmlParser.getName(),
                                    xmlParser.nextText());
                        }
                    }

                    eventType = xmlParser.next();
                }
                xmlParser.close();

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (gConfigMap != null && gConfigMap.get(key) != null) {
            return gConfigMap.get(key).toString();
        } else {
            return null;
        }
    }


    /**
     * Two keys bypass the XML. enableSMSPay returns "false" when PayAgent disables SMS pay and
     * otherwise reads the XML. defaultPayType always comes from SmspayAgent. For any other key, a
     * missing or empty value returns def.
     */
    public static String getConfigStringForKey(Context context, String key,
                                               String def) {
        if (key == null || key.equals(""))
            return def;
        if(key.equals("enableSMSPay")){
            if(!PayAgent.enableSMSPay()){
                return "false";
            }
        }else if(key.equals("defaultPayType")){
            int payType = SmspayAgent.getDefaultPayType();
            Log.i("UMENGCONFIG", "DefaultPayType: " + payType);
            return String.valueOf(payType);
        }
        String tmpValue = getConfigWithKeyparseXml(context, key);
        if (tmpValue == null || tmpValue.equals(""))
            return def;
        else
            return tmpValue;
    }

    /**
     * Caches for getSDKConfigForKey and getLogIdConfigForKey. Each is filled by one getConfigMap
     * call.
     */
    private static Map<String, Object> gSdkConfigMap = null;
    private static Map<String, Object> gLogIdConfigMap = null;
    /**
     * Maps a permission name to a map with "title" and "content". It is filled once by
     * getPermissionInfo.
     */
    private static Map<String, Object> permissionConfigMap = null;
    /**
     * Builds a new map on every call with the same tag-to-text rule as getConfigWithKeyparseXml.
     * It returns null only when the parser is null. On a parse error it returns whatever was
     * collected before the error.
     */
    public static Map<String, Object> getConfigMap(Context context, int xmlId){
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            XmlResourceParser xmlParser = context.getResources().getXml(
                    xmlId);
            if (xmlParser == null)
                return null;

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (!xmlParser.getName().equals("root")) {
                        map.put(xmlParser.getName(),
                                xmlParser.nextText());
                    }
                }

                eventType = xmlParser.next();
            }
            xmlParser.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
    /**
     * Parses the SDK config once and returns "" for a missing key, so callers never get null.
     */
    public static String getSDKConfigForKey(Context context, String key){
        if(gSdkConfigMap == null){
            gSdkConfigMap = getConfigMap(context, R.xml.sdk_config_msdk);
        }

        String value = null;
        if(gSdkConfigMap != null && gSdkConfigMap.get(key) != null){
            value = gSdkConfigMap.get(key).toString();
        }

        return value == null ? "" : value;
    }

    /**
     * Same pattern as getSDKConfigForKey, over the log ID config.
     */
    public static String getLogIdConfigForKey(Context context, String key){
        if(gLogIdConfigMap == null){
            gLogIdConfigMap = getConfigMap(context, R.xml.log_id_config);
        }

        String value = null;
        if(gLogIdConfigMap != null && gLogIdConfigMap.get(key) != null){
            value = gLogIdConfigMap.get(key).toString();
        }

        return value == null ? "" : value;
    }

    /**
     * Attributes of each info tag are read by position: index 0 is the permission key, 1 the
     * title, and 2 the content. Attribute order in the XML therefore matters and names are
     * ignored. The inner map returned is the cached one, so a caller's changes affect later
     * lookups.
     */
    public static Map<String, String> getPermissionInfo(Context context, String permissionId){
        if(permissionConfigMap == null) {
            try {
                XmlResourceParser xmlParser = context.getResources().getXml(R.xml.permission_config);
                if (xmlParser == null) {
                    return null;
                }
                permissionConfigMap = new HashMap<String, Object>();
                int eventType = xmlParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlParser.getName().equals("info")) {
                            String permission = xmlParser.getAttributeValue(0);
                            String title = xmlParser.getAttributeValue(1);
                            String content = xmlParser.getAttributeValue(2);
                            Map<String, String> info = new HashMap<>();
                            info.put("title",title);
                            info.put("content",content);
                            permissionConfigMap.put(permission, info);
                        }
                    }

                    eventType = xmlParser.next();
                }
                xmlParser.close();

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (permissionConfigMap != null && permissionConfigMap.get(permissionId) != null) {
            return (Map<String, String>)permissionConfigMap.get(permissionId);
        } else {
            return null;
        }
    }

    public static String getPackageInfoStringForKey(Context context,
                                                    String key, String def) {
        // Reads from the private SharedPreferences file named "PackageInfo", the same file
        // setPackageInfoStringForKey writes.
        SharedPreferences pInfo = context.getSharedPreferences("PackageInfo",
                Context.MODE_PRIVATE);
        return pInfo.getString(key, def);
    }

    public static boolean setPackageInfoStringForKey(Context context,
                                                     String key, String value) {
        SharedPreferences pInfo = context.getSharedPreferences("PackageInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pInfo.edit();
        editor.putString(key, value);
        // commit writes synchronously. Its result is ignored, so the method always returns true.
        editor.commit();
        return true;
    }

    public static int getAppIcon(Context context) {
        return 0;
    }

    /**
     * @return String
     * @note get the app name of this application.
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    private static String gSavePath = null;

    /**
     * Computed once per process. Below Android 10 with storage permission, it uses the external
     * storage root when mounted (even read-only) and the internal files dir otherwise. Without the
     * permission, or on 10 and later, it uses the app-specific external files dir. The shape is
     * base/.packageName/UUID_PREFIX/; for example, package com.example with prefix "abc" gives
     * ".../.com.example/abc/".
     */
    public static String getSavePath(Context context) {
        if (gSavePath != null)
            return gSavePath;
        // if the savePath can not be gotten, return the internal storage path.
        String savePath = null;
        String sdStatus = Environment.getExternalStorageState();
        String folder = getSDKConfigForKey(context, "UUID_PREFIX");
        // An empty UUID_PREFIX adds no subfolder, so the path ends at the package folder.
        if (folder != null && folder.length() > 0) {
            folder += File.separator;
        } else {
            folder = "";
        }

        String appName = "." + context.getPackageName();
        boolean isGranted = PermissionUtils.getStoragePermissionIsGranted(context);
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.Q) {
            if (isGranted) {
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)
                        && !sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    savePath = context.getFilesDir() + File.separator + appName + File.separator + folder;
                } else {
                    savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + appName + File.separator + folder;
                }
            } else {
                savePath = context.getExternalFilesDir("") + File.separator + appName + File.separator + folder;
            }

        } else {
            savePath = context.getExternalFilesDir("") + File.separator + appName + File.separator + folder;
        }

        Log.i("Util", "version=" + version
                + ", isGranted=" + isGranted
                + ", savePath=" + savePath);

        if (savePath != null && !savePath.isEmpty()) {
            File dir = new File(savePath);
            if (!dir.exists()) {
                // If the directory cannot be created, the path falls back to the internal files
                // dir. That fallback is cached as well.
                boolean isSuccess = dir.mkdirs();
                if (!isSuccess) {
                    savePath = context.getFilesDir() + File.separator;
                }
            }
        }
        gSavePath = savePath;
        return savePath;
    }

    /**
     * Name of the JSON file in the getSavePath directory that backs getValueForKey and
     * setValueForKey.
     */
    private static String SAVEDFILENAME = "GSAVEDDATA";

    /**
     * Appends "\n" after every line, including the last. A null stream gives null, and a read
     * error returns what was read so far. The stream is not closed here.
     */
    private static String readTxtFile(InputStream inputStream) {
        if (inputStream == null)
            return null;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void setChannelID(int channel) {
        gChannel = channel;
    }

    /**
     * HumeSDK is queried once. A non-numeric channel makes parseInt throw NumberFormatException
     * and leaves gSubChannel at -1, so the next call tries again. A positive sub-channel wins; 0
     * falls back to gChannel.
     */
    public static int getChannelID(Context context) {
        if (context == null)
            return 0;
        if(gSubChannel == -1) {
            String channel = HumeSDK.getChannel(context);
            if (channel != null && !channel.isEmpty()) {
                gSubChannel = Integer.parseInt(channel);
            } else {
                gSubChannel = 0;
            }
        }
        if(gSubChannel > 0){
            return gSubChannel;
        }else {
            return gChannel;
        }
    }

    public static String readFromSD(String path) {
        return "";
    }

    // 读取uuid
    public static String getUUID(Context context) {
        return UUID.getUUID(context);
    }

    /**
     * Returns one character, chosen uniformly from the 62 letters and digits, using a new Random
     * on each call.
     */
    public static char getRandomString() {
        String rdmstr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random rand = new Random();
        return rdmstr.charAt(rand.nextInt(62));
    }

    /**
     * 获取格式化订单号
     *
     * @param orginOrderNum 原始的订单号
     * @return 以 "|" 连接的订单信息，无法解析时返回null
     */
    public static String formatOrderNum(String orginOrderNum) {
        // Exactly 16 characters selects the fixed-position parser. Otherwise any string containing
        // "_" is split. Anything else returns null.
        String ret = null;
        if (orginOrderNum == null || orginOrderNum.equals("")) {
            return ret;
        }
        // 判断订单号格式是16位还是常规格式
        if (orginOrderNum.length() == 16) {
            ret = parse16OrderNum(orginOrderNum);
        } else if (orginOrderNum.contains("_")) {
            ret = parseNormalOrderNum(orginOrderNum);
        }
        return ret;
    }

    /**
     * 解析16位格式的订单号
     *
     * @param order 要解析的订单号
     * @return 16位订单号：运营商ID|短代码codeID|计费Code码
     */
    private static String parse16OrderNum(String order) {
        // Takes characters at indices 1-2, 6-12 and 14 and ignores the rest. For example,
        // "A12BCD3456789E0F" gives "3456789|0|12". Through formatOrderNum the length is always 16,
        // so substring cannot fail.
        String ret = null;
        if (order == null || order.equals("")) {
            return ret;
        }
        try {
            String simID = order.substring(1, 3);
            String opID = order.substring(6, 13);
            String codeID = order.substring(14, 15);
            ret = opID + "|" + codeID + "|" + simID;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 解析以 "_" 分隔的常规格式订单号
     *
     * @param order 要解析的订单号
     * @return 常规订单号格式：CPID编号|短代码CODE码|运营商ID
     */
    private static String parseNormalOrderNum(String order) {
        // Uses fields 1, 2 and 3 after splitting on "_" and ignores field 0 and any extras. For
        // example, "X_s1_cp_c9" gives "cp|c9|s1". Fewer than four fields throw and are caught,
        // giving null, and split drops trailing empty fields.
        String ret = null;
        if (order == null || order.equals("")) {
            return ret;
        }
        try {
            String[] infos = order.split("_");
            String simID = infos[1];
            String mCPID = infos[2];
            String mcodeID = infos[3];
            ret = mCPID + "|" + mcodeID + "|" + simID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取客服电话
     */
    public static String getServiceCall(Context context) {

        // A missing or empty serviceCall entry falls back to the placeholder number below.
        String serviceCall = Util.getConfigStringForKey(context,
                "serviceCall", "");
        if (serviceCall == null || serviceCall.isEmpty()) {
            serviceCall = "000-000-0000";
        }
        return serviceCall;
    }

    /**
     * 获取版本号
     */
    public static String getVersion(Context context) {
        // Returns "" when the context, its package manager, its package name or the version name
        // is absent, or when the package is not found.
        String result = "";
        if (context != null && context.getPackageManager() != null) {
            if (context.getPackageName() != null
                    && !context.getPackageName().equals("")) {
                try {
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null && packageInfo.versionName != null) {
                        result = packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static boolean copyString(Activity activity, final String text) {

        // The copy is posted to the UI thread, so true is returned before the clipboard has
        // actually changed. The clip label is "copy".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ClipboardManager clip = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cData = ClipData.newPlainText("copy", text);
                clip.setPrimaryClip(cData);
            }
        });

        return true;
    }

    public static String getPasteString(Context context) {
        // 得到剪贴板管理器
        String result = "";
        // Concatenates the text of every clip item with no separator. It returns "" when there is
        // no primary clip.
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb.hasPrimaryClip()) {
            ClipData cdata = cmb.getPrimaryClip();
            int totalItemCount = cdata.getItemCount();

            for (int i = 0; i < totalItemCount; i++) { // get item one by one.
                ClipData.Item item = cdata.getItemAt(i);
                result = result + item.coerceToText(context);
            }

        }
        return result;
    }

    /**
     * 获取分辨率
     */
    public static String getResolution(Context context) {
        if (context == null) {
            return null;
        }

        // The cast requires an Activity, so another Context throws. The result looks like
        // "1080*1920", width first.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels + "*"
                + displayMetrics.heightPixels;

    }

    /**
     * In-memory copy of the saved JSON file. It is null until loaded by getValueForKey or started
     * by setValueForKey.
     */
    private static JSONObject gSavedData = null;

    /**
     * Loads the file once. A read or parse failure returns def and leaves the cache null, so the
     * next call retries. optString gives "" for a missing key, so a stored empty value also
     * returns def.
     */
    public static String getValueForKey(Context context, String key, String def) {
        if (gSavedData == null) {
            String root = Util.getSavePath(context);
            File savedFile = new File(root, Util.SAVEDFILENAME);
            try {

                if (savedFile.exists()) {
                    String jsonText = readSavedDataFile(savedFile);
                    gSavedData = new JSONObject(jsonText);
                } else {
                    gSavedData = new JSONObject();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return def;
            }
        }

        String ret = gSavedData.optString(key);
        if (ret == null || ret.isEmpty())
            ret = def;
        return ret;
    }

    public static void setValueForKey(Context context, String key, String value) {
        // If nothing has been loaded yet, this starts an empty object, and the whole-file rewrite
        // below then holds only keys set in this process.
        if (gSavedData == null) {
            gSavedData = new JSONObject();
        }
        try {
            gSavedData.put(key, value);
            String root = Util.getSavePath(context);
            File savedFile = new File(root, Util.SAVEDFILENAME);
            // Every set rewrites the whole JSON document. Write errors are only logged, and the
            // in-memory value stays updated.
            writeSavedDataFile(savedFile, gSavedData.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String readSavedDataFile(File file) throws IOException {
        String res = "";
        // Reads the whole file into a buffer sized by its length and decodes it with the default
        // charset. The file is closed even when the read fails.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] buf = new byte[(int) raf.length()];
            raf.readFully(buf);
            res = new String(buf);
        } finally {
            raf.close();
        }
        return res;

    }

    private static void writeSavedDataFile(File file, String value)
            throws IOException {

        // Truncates and overwrites the file with the default-charset bytes of value, closing it
        // even on failure.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes());
        } finally {
            out.close();
        }
    }
}
