/*
 * Exercises the static helpers of Util, NetUtil, UUID and AdUtil under Robolectric. Each test sets
 * device state through the framework's shadows, such as SIM, permissions, Wi-Fi and Android ID,
 * then calls the helpers and checks what they return. Util keeps what it reads in static fields,
 * so setUp empties those caches by reflection before every test, and some tests reset single
 * fields midway to force a fresh read.
 */
package com.telmenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sun.net.httpserver.HttpServer;
import com.telmenia.msdk.AdUtil;
import com.telmenia.pay.PayAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // These names must match Util's static fields exactly, since setStaticField throws on a
        // field it cannot find; nulling them makes each getter read the device again instead of
        // returning a value cached by an earlier test.
        for (String cache : new String[] {"gImei", "gImsi", "gAndroidId", "gMac", "gSavedData", "gSavePath"}) {
            ReflectionHelpers.setStaticField(Util.class, cache, null);
        }
        // The operator cache is an integer, so it is reset to -1 rather than null; the mid-test
        // call to setUp relies on this to read the emptied SIM operator afresh.
        ReflectionHelpers.setStaticField(Util.class, "gOperator", -1);
        // setup() takes the activity through create, start and resume, giving a live Activity for
        // the helpers that take one, such as getOperator and getResolution.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void deviceFactsNeedPermissions() {
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setSubscriberId("460030912121001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // No permission is granted yet, so even with operator 46001 set, every lookup gives its
        // empty answer: 0, "" or false.
        assertEquals(0, Util.getOperator(activity));
        assertEquals("", Util.getIMSI(app));
        assertEquals("", Util.getAndroidId(app));
        assertEquals("", Util.getMAC(app));
        assertFalse(Util.isNetworkAvailable(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // With READ_PHONE_STATE, operator 46001 maps to 2; the repeated call checks that the
        // cached answer matches the first.
        assertEquals(2, Util.getOperator(activity));
        assertEquals(2, Util.getOperator(activity));
        assertEquals("", Util.getIMSI(app)); // no IMSI for apps from Android 10 on
        assertEquals("a1b2c3", Util.getAndroidId(app));
        assertEquals("", Util.getIMEI(app)); // no IMEI from Android 10 on
        assertTrue(Util.isNetworkAvailable(app));

        // Clears the caches so the empty operator below is read instead of the 2 kept from above;
        // granted permissions survive, since setUp resets only Util's fields.
        setUp();
        shadowOf(telephony).setSimOperator("");
        assertEquals(3, Util.getOperator(activity));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(Util.canUseSim(app));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(Util.canUseSim(app));

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width and height joined by "*", e.g. "480*800" for a 480 by 800 pixel display.
        assertEquals(dm.widthPixels + "*" + dm.heightPixels, Util.getResolution(activity));
    }

    @Test
    public void macAndAddresses() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo has no public constructor, so the shadow builds one; the helpers read whatever
        // connection info is set on the WifiManager shadow.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
        shadowOf(info).setInetAddress(InetAddress.getByName("10.2.30.4"));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        // Colons are dropped: 02:1a:2b:3c:4d:5e becomes 021a2b3c4d5e.
        assertEquals("021a2b3c4d5e", Util.getMAC(app));
        assertEquals("010002030004", Util.getIP(app));
        assertEquals("10.2.30.4", Util.getIPAds(app));

        // With Wi-Fi off, both address helpers fall back to what getLocalIpAddress finds, so the
        // expected values are built from it.
        wifi.setWifiEnabled(false);
        String local = Util.getLocalIpAddress();
        assertEquals(local, Util.getIPAds(app));
        assertNotEquals("192.168.1.1", Util.getIPAds(app));
        StringBuilder padded = new StringBuilder();
        for (String part : local.split("\\.")) {
            // "%3s" right-aligns the octet in three places and the spaces become zeros: "7"
            // becomes "  7", then "007".
            padded.append(String.format("%3s", part).replace(' ', '0'));
        }
        assertEquals(padded.toString(), Util.getIP(app));
    }

    @Test
    public void digestsAndEncode() throws Exception {
        // The well-known MD5 and SHA-1 digests of "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Util.sha1("abc"));
        assertNull(Util.sha1(""));
        // 24 ASCII characters give the 24 key bytes DESedeKeySpec needs.
        String key = "0123456789abcdefghijklmn";
        String encoded = Util.encode("棋局 42", key);
        // Decrypting separately with Triple DES in CBC mode, with PKCS5 padding and IV "01234567",
        // passes only if encode uses the same key, mode, padding and IV.
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
                new DESedeKeySpec(key.getBytes())), new IvParameterSpec("01234567".getBytes()));
        // The MIME decoder skips line breaks, so the check holds whether or not encode wraps its
        // Base64 output.
        byte[] plain = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(encoded));
        assertEquals("棋局 42", new String(plain, "utf-8"));
    }

    @Test
    public void configLookups() {
        assertEquals("400-800-8888", Util.getConfigStringForKey(app, "serviceCall", "x"));
        assertEquals("x", Util.getConfigStringForKey(app, "missing", "x"));
        assertEquals("400-800-8888", Util.getServiceCall(app));
        // An empty gConfigMap has no serviceCall, so getServiceCall gives its own default; putting
        // null back lets the config load again for the lookups below.
        ReflectionHelpers.setStaticField(Util.class, "gConfigMap", new HashMap<String, Object>());
        assertEquals("000-000-0000", Util.getServiceCall(app));
        ReflectionHelpers.setStaticField(Util.class, "gConfigMap", null);

        PayAgent.initAgent(activity);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // enableSMSPay follows the SIM state at the moment of the lookup: absent gives "false" and
        // ready gives "true", with no cached answer between the calls.
        assertEquals("false", Util.getConfigStringForKey(app, "enableSMSPay", "x"));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("true", Util.getConfigStringForKey(app, "enableSMSPay", "x"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setSimOperator("46000");
        assertEquals("1", Util.getConfigStringForKey(app, "defaultPayType", "x"));

        assertEquals("https://www.example.com/privacy.html", Util.getSDKConfigForKey(app, "privacyUrl"));
        assertEquals("", Util.getSDKConfigForKey(app, "missing"));
        // ad_award_6 has no entry, so the lookup gives "" rather than null.
        assertEquals("ad.videoAward", Util.getLogIdConfigForKey(app, "ad_award_1"));
        assertEquals("", Util.getLogIdConfigForKey(app, "ad_award_6"));
        Map<String, String> info = Util.getPermissionInfo(app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("存储权限", info.get("title"));
        assertEquals("用于保存游戏数据和设置", info.get("content"));
        assertNull(Util.getPermissionInfo(app, Manifest.permission.CAMERA));
    }

    @Test
    public void storedValuesAndUuid() {
        Util.setPackageInfoStringForKey(app, "k", "v");
        assertEquals("v", Util.getPackageInfoStringForKey(app, "k", "d"));
        // setValueForKey writes GSAVEDDATA under the save path, which the next assertion checks.
        Util.setValueForKey(app, "RegTime", "1700000000");
        String uuid = UUID.getUUID(app);
        assertTrue(new File(Util.getSavePath(app), "GSAVEDDATA").isFile());
        // Dropping the in-memory copy forces the next read to load GSAVEDDATA, which shows that
        // RegTime was kept on disk.
        ReflectionHelpers.setStaticField(Util.class, "gSavedData", null);
        assertEquals("1700000000", Util.getValueForKey(app, "RegTime", "d"));
        assertEquals("d", Util.getValueForKey(app, "missing", "d"));
        // The same UUID after the reload shows it was read back rather than made anew.
        assertEquals(uuid, UUID.getUUID(app));
        assertEquals(uuid, Util.getUUID(app));
    }

    @Test
    public void channelFromApkElseSetOne() throws Exception {
        // A temporary ZIP with one entry and the comment 2001 is used as the installed APK; the
        // channel reader takes the ZIP comment as the channel.
        File apk = File.createTempFile("channel", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.setComment("2001");
        }
        // sourceDir is restored in finally, so later code sees the app's own path even if an
        // assertion fails.
        String sourceDir = app.getApplicationInfo().sourceDir;
        try {
            app.getApplicationInfo().sourceDir = apk.getPath();
            // gSubChannel at -1 makes getChannelID look up the channel again instead of using a
            // cached one.
            ReflectionHelpers.setStaticField(Util.class, "gSubChannel", -1);
            // The channel found in the APK, 2001, wins over the 7 set here.
            Util.setChannelID(7);
            assertEquals(2001, Util.getChannelID(app));
        } finally {
            app.getApplicationInfo().sourceDir = sourceDir;
        }
        // With sourceDir restored and the cache reset, the APK yields no channel, so the 7 set
        // earlier is returned.
        ReflectionHelpers.setStaticField(Util.class, "gSubChannel", -1);
        assertEquals(7, Util.getChannelID(app));
    }

    @Test
    public void formatOrderNum() {
        // For 16 characters the result is characters 6 to 12, then character 14, then characters 1
        // and 2, joined by "|".
        assertEquals("6789ABC|E|12", Util.formatOrderNum("0123456789ABCDEF"));
        // Four underscore parts give parts three, four and two: order_sim_cp_code gives
        // cp|code|sim.
        assertEquals("cp|code|sim", Util.formatOrderNum("order_sim_cp_code"));
        // Input of neither form, whether empty or a_b with two parts, gives null.
        assertNull(Util.formatOrderNum(""));
        assertNull(Util.formatOrderNum("a_b"));
    }

    @Test
    public void clipboardAndAppFacts() {
        Util.copyString(activity, "复制 me");
        assertEquals("复制 me", Util.getPasteString(app));

        assertEquals("1.18.7", Util.getVersion(app));
        assertEquals("象棋", Util.getAppName(app));
        assertEquals("象棋", AdUtil.getAppName(app));
        float density = app.getResources().getDisplayMetrics().density;
        // dpToPx multiplies by the density and rounds: at density 1.5, 10 dp gives 15 px; pxToDp
        // turns 10 * density back into 10.
        assertEquals(Math.round(10 * density), AdUtil.dpToPx(app, 10));
        assertEquals(10, AdUtil.pxToDp(app, 10 * density));
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Passing true leaves the bitmap recycled afterwards, and the bytes start with FF D8, the
        // JPEG start-of-image marker.
        byte[] jpeg = Util.bmpToByteArray(bmp, true);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
        assertTrue(bmp.isRecycled());
        assertEquals("1,6", AdUtil.getSurportAdTypes());
    }

    @Test
    public void httpGetGivesStatusAndBody() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler echoes the request path as
        // the body, with 200 only for /ok.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // Answers go through a blocking queue; poll waits at most 5 seconds and gives null on
        // timeout, failing the assertion instead of hanging.
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        NetUtil.HttpRspListener listener = (code, body) -> answers.add(code + " " + body);
        try {
            NetUtil.httpGet(base + "/ok", listener);
            assertEquals("200 /ok", answers.poll(5, TimeUnit.SECONDS));
            NetUtil.httpGet(base + "/nope", listener);
            assertEquals("404 /nope", answers.poll(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // After stop(0) nothing listens on the port, so the request fails and the listener gets
        // code 102 with body "error".
        NetUtil.httpGet(base + "/ok", listener);
        assertEquals("102 error", answers.poll(5, TimeUnit.SECONDS));
    }
}
