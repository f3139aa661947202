/*
 * Robolectric tests of the splash flow: the consent dialog, the launch permission panel and
 * request, the ad settings fetch and the start of the game. They also cover what later launches
 * skip and how the splash answers back, home and the privacy links. The held fetch shadow lets one
 * test choose when the fetch answers.
 */
package com.telmenia.demo;

import static android.os.Looper.getMainLooper;
import static com.telmenia.demo.AppLaunch.app;
import static com.telmenia.demo.AppLaunch.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telmenia.msdk.AdUtil;
import com.telmenia.util.NetUtil;
import com.telmenia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A first launch: consent, launch permissions, ad settings, the game. */
    @Test
    public void firstLaunchEntersGame() throws Exception {
        Activity splash = AppLaunch.launch();
        // The first launch opens the consent dialog; agreeing closes it and stores
        // userAgreementResult.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog.findViewById(R.id.tv_content).getRootView(), "同意").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("userAgreementResult", false));

        ViewGroup panel = splash.findViewById(R.id.permission_info_view);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.permission_view).getVisibility());
        // One row per missing permission, in manifest order: phone first, then storage.
        assertEquals(2, panel.getChildCount());
        assertEquals("【电话权限】", text(panel.getChildAt(0), R.id.text_title));
        assertEquals("用于识别设备，保障账号安全", text(panel.getChildAt(0), R.id.text_content));
        assertEquals("【存储权限】", text(panel.getChildAt(1), R.id.text_title));
        // All missing permissions go out in one request with request code 100.
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));

        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        // A new int array is all zeros, which is PERMISSION_GRANTED for every entry; the panel is
        // hidden once the result arrives.
        splash.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        assertEquals(View.GONE, splash.findViewById(R.id.permission_view).getVisibility());

        // After the result, the splash starts the game, finishes itself and stores
        // permissionsRequested.
        Intent game = AppLaunch.awaitStarted(splash);
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(prefs().getBoolean("permissionsRequested", false));
        // the fetch cannot reach its host here, so "" is applied
        assertEquals("0_00", AdUtil.gMediaSource);
        assertEquals("", Util.getPackageInfoStringForKey(app(), "k_Ad_Params", ""));
        // The game activity built from the started intent registers itself as AppActivity's
        // instance.
        assertSame(Robolectric.buildActivity(AppActivity.class, game).setup().get(), AppActivity.getInstance());
    }

    /** Holds the ad-settings fetch until the test answers it. */
    @Implements(NetUtil.class)
    public static class HeldNetUtil {
        /**
         * Listeners are kept and no thread or request is started, so the test alone decides when
         * and how the fetch answers.
         */
        static final List<NetUtil.HttpRspListener> held = Collections.synchronizedList(new ArrayList<NetUtil.HttpRspListener>());

        @Implementation
        protected static void httpGet(String url, NetUtil.HttpRspListener listener) {
            held.add(listener);
        }
    }

    @Test
    @Config(shadows = HeldNetUtil.class)
    public void oaidAfterFallbackEntersGameOnce() throws Exception {
        AppLaunch.store("userAgreementResult");
        AppLaunch.store("permissionsRequested");
        // Only create is run; with both flags stored, no dialog or permission step comes first.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Polls for up to 5 s until the first fetch is held.
        for (int i = 0; i < 100 && HeldNetUtil.held.isEmpty(); i++) {
            Thread.sleep(50); // the 1500 ms fallback fires and its fetch is held
        }
        assertEquals(1, HeldNetUtil.held.size());
        shadowOf(getMainLooper()).idle(); // the OAID arrives
        Thread.sleep(1300);
        // An OAID that arrives after the fallback does not start a second fetch.
        assertEquals(1, HeldNetUtil.held.size());
        // Answering with NetUtil's failure values still enters the game, and exactly once.
        HeldNetUtil.held.get(0).onResponse(102, "error");
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void privacyLinksAndDisagree() throws Exception {
        AppLaunch.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Five links sit in the agreement text, and each opens a view intent: the 《用户协议》 link goes
        // to the service page and every other link to the privacy page.
        assertEquals(5, links.length);
        for (ClickableSpan link : links) {
            String linked = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(content);
            Intent view = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(linked.equals("《用户协议》") ? "https://www.example.com/service.html"
                    : "https://www.example.com/privacy.html", view.getDataString());
        }

        button(content.getRootView(), "不同意").performClick();
        // Disagreeing kills the process and stores no answer, so the next launch shows the dialog
        // again.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(prefs().contains("userAgreementResult"));
        AppLaunch.launch();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterLaunchesSkipDoneSteps() throws Exception {
        AppLaunch.store("userAgreementResult");
        // With the agreement stored and phone access already granted, there is no dialog, and only
        // the storage row and request remain.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = AppLaunch.launch();
        assertNull(ShadowDialog.getLatestDialog());
        ViewGroup panel = splash.findViewById(R.id.permission_info_view);
        assertEquals(1, panel.getChildCount());
        assertEquals("【存储权限】", text(panel.getChildAt(0), R.id.text_title));
        assertFalse(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));

        AppLaunch.store("permissionsRequested");
        // The saved ad params are applied: gMediaSource is the platform, an underscore and
        // media_source, so 2 and ms give 2_ms, and video_id and splash_id become the ad ids.
        Util.setPackageInfoStringForKey(app(), "k_Ad_Params",
                "{\"platform\":2,\"params\":{\"video_id\":\"v7\",\"splash_id\":\"s7\",\"media_source\":\"ms\"}}");
        splash = AppLaunch.launch();
        // With permissionsRequested stored, no permission request goes out at all.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(AppActivity.class.getName(), AppLaunch.awaitStarted(splash).getComponent().getClassName());
        assertEquals("2_ms", AdUtil.gMediaSource);
        assertEquals("v7", ReflectionHelpers.getStaticField(AdUtil.class, "gVideoAdId"));
        assertEquals("s7", ReflectionHelpers.getStaticField(AdUtil.class, "gSplashAdId"));
    }

    @Test
    public void backAndHomeDoNothing() throws Exception {
        Activity splash = AppLaunch.launch();
        // The splash consumes both keys, returning true, and does not finish.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(splash.isFinishing());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Finds a button by its visible label among the touchable views; if none matches, the test
     * fails naming the label.
     */
    private static Button button(View root, String label) {
        for (View v : root.getTouchables()) {
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
