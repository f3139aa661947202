/*
 * Robolectric tests of the game activity, reached through the real launch path: each test stores
 * the splash flags, launches the manifest's launcher, waits for the intent it starts and builds
 * AppActivity from that intent. The tests check the splash ad cover, how ad callbacks become
 * native events, video preload and timeout, ad log posts, the float view, orientation, back
 * handling and the extra resume for payment. ShadowJNI records each native call as a "key|code|id"
 * string, in call order.
 */
package com.telmenia.demo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telmenia.msdk.AdUtil;
import com.telmenia.pay.PayAgent;
import com.telmenia.util.JNI;
import com.telmenia.util.Util;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Installs ShadowJNI for every test here, so calls to nativeEventDidFinished land in the list
 * instead of native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowJNI.class)
public class AppActivityTest {
    /** Stands where the game's native library receives ad events. */
    @Implements(JNI.class)
    public static class ShadowJNI {
        /**
         * Synchronized because some events, such as the video timeout, are delivered from other
         * threads while the test thread reads the list.
         */
        static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void nativeEventDidFinished(String eventKey, int code, String eventId) {
            events.add(eventKey + "|" + code + "|" + eventId);
        }
    }

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void enterGame() throws Exception {
        // With both flags stored, the splash skips the consent dialog and the permission request
        // and goes straight to the game.
        AppLaunch.store("userAgreementResult");
        AppLaunch.store("permissionsRequested");
        // Built from the very intent the splash started, as a real launch would be.
        controller = Robolectric.buildActivity(AppActivity.class, AppLaunch.awaitStarted(AppLaunch.launch())).setup();
        activity = controller.get();
        // Setup may already have sent events; clearing them leaves each test with only its own.
        ShadowJNI.events.clear();
    }

    @Test
    public void startCoversGameWithSplashAdUntilItCloses() {
        // The content root's first child is the game layout, which holds the GL surface first and,
        // while the splash ad shows, a container as its second child.
        ViewGroup game = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(game.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(2, game.getChildCount());
        assertEquals(1, ((ViewGroup) game.getChildAt(1)).getChildCount());
        // Three seconds of main-looper time close the startup splash ad and remove its container.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, game.getChildCount());
        assertSame(activity, AppActivity.getInstance());
        // A splash that the game requests again covers the same layout and is gone after another
        // three seconds.
        AdUtil.loadAndShowSplash(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) game.getChildAt(1)).getChildCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, game.getChildCount());
    }

    @Test
    public void failedSdkStartAnswersVideoWithError() {
        // Resetting the static result makes onAppCreate run the SDK start again, here with a
        // config the test expects to fail.
        ReflectionHelpers.setStaticField(AdUtil.class, "sdkInitRet", false);
        Map<String, Object> config = Util.getConfigMap(activity, R.xml.sdk_config_msdk);
        config.put("adAppId", "");
        AdUtil.onAppCreate(activity.getApplication(), config);
        Robolectric.buildActivity(AppActivity.class).setup();
        AdUtil.loadAndShowVideo(3);
        // With the start failed, the request is answered at once, with no looper turn, as a 501
        // show with the reason appended.
        assertEquals(Arrays.asList("ad.videoShowed|501|3##1##0##sdk init fail"), ShadowJNI.events);
    }

    @Test
    public void adEventsReachGameAsCallbackBuildsThem() throws Exception {
        // The JSON extra appends preEcpm, ptfId and ritId in that order, so an award for 3 with
        // code 200 becomes 3##1##0##12##p##r.
        AdUtil.SendMsg("ad_award", 3, 1, 200, null, new JSONObject("{\"preEcpm\":\"12\",\"ptfId\":\"p\",\"ritId\":\"r\"}"));
        // An error reaches the game as a failed show, 501, whatever code was passed, with its
        // message appended.
        AdUtil.SendMsg("ad_error", 3, 1, 200, "boom", null);
        // This close call is also reported as a failed show, with nothing appended.
        AdUtil.SendMsg("ad_closed", 4, 6, 200, null, null);
        // Play end keeps its own code, 404, and appends its message.
        AdUtil.SendMsg("ad_playend", 5, 1, 404, "gone", null);
        assertEquals(Arrays.asList("ad.videoAward|200|3##1##0##12##p##r", "ad.videoShowed|501|3##1##0##boom",
                "ad.videoShowed|501|4##6##0", "ad.videoPlayEnd|404|5##1##0##gone"), ShadowJNI.events);
    }

    @Test
    public void rewardedVideoPlaysThroughAndWaitsForPreload() {
        // One main-looper task is enough for a preloaded video to play through, giving show, play
        // end, award and close in that order.
        AdUtil.loadAndShowVideo(5);
        shadowOf(getMainLooper()).runOneTask();
        assertEquals(Arrays.asList("ad.videoShowed|200|5##1##0##0##pangle##950000001", "ad.videoPlayEnd|200|5##1##0",
                "ad.videoAward|200|5##1##0", "ad.videoClosed|200|5##1##0"), ShadowJNI.events);
        ShadowJNI.events.clear();
        // Asked for again at once, the next video is still loading, so the game gets a wait toast
        // and no event until the looper finishes the preload and plays it.
        AdUtil.loadAndShowVideo(6);
        assertEquals("正在努力加载广告，请稍稍等候……", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowJNI.events.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals("ad.videoShowed|200|6##1##0##0##pangle##950000001", ShadowJNI.events.get(0));
        assertEquals(4, ShadowJNI.events.size());
    }

    @Test
    public void videoStillLoadingAfterThreeSecondsIsAnError() throws Exception {
        // The first video uses up the preload; the main looper is then left idle so the next load
        // cannot finish.
        AdUtil.loadAndShowVideo(5);
        shadowOf(getMainLooper()).runOneTask();
        ShadowJNI.events.clear();
        AdUtil.loadAndShowVideo(7);
        // No event may come in the first 2.5 s; then up to 5 s more of polling waits for the
        // timeout, which has to arrive from a thread other than the stalled main thread.
        Thread.sleep(2500);
        assertTrue(ShadowJNI.events.isEmpty());
        for (int i = 0; i < 50 && ShadowJNI.events.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("ad.videoShowed|501|7##1##0##Video LoadFail(Time out)"), ShadowJNI.events);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowJNI.events.size());
    }

    @Test
    public void adLogIsPostedOnlyWithLogUrl() throws Exception {
        LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // A local server on a free loopback port stands in for the log endpoint and queues every
        // body posted to /log.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // With no log url, a played video must post nothing; 300 ms gives any stray post time
            // to arrive.
            AdUtil.gLogUrl = null;
            AdUtil.loadAndShowVideo(5);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(300);
            assertTrue(posts.isEmpty());

            // From here on, each ad event is posted as a JSON envelope with a timestamp tp, a sign
            // and a body string that holds uid, ver, chn, uuid and one event line.
            AdUtil.gLogUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/log";
            AdUtil.gVersion = "1.0.3";
            AdUtil.setUserId(42);
            AdUtil.setCustParams(3, 1002);
            AdUtil.loadAndShowVideo(5);
            shadowOf(getMainLooper()).idle();
            String showLine = null;
            // Each post is awaited for up to 5 s, and the loop stops at the first event line that
            // carries the show fields checked below.
            for (String post; showLine == null && (post = posts.poll(5, TimeUnit.SECONDS)) != null; ) {
                JSONObject signed = new JSONObject(post);
                assertTrue(signed.getLong("tp") > 0);
                assertEquals("", signed.getString("sign"));
                JSONObject body = new JSONObject(signed.getString("body"));
                assertEquals(42, body.getInt("uid"));
                assertEquals("1.0.3", body.getString("ver"));
                assertEquals(1002, body.getInt("chn"));
                assertTrue(body.has("uuid"));
                JSONArray events = body.getJSONArray("events");
                assertEquals(1, events.length());
                if (events.getString(0).contains(";165;5;1;12;6;")) {
                    showLine = events.getString(0);
                }
            }
            // The show line starts with a date and time, then a number, then the fields the test
            // pins down, and ends with the media source 0_00.
            assertTrue(showLine, showLine.matches(
                    "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;\\d+;165;5;1;12;6;;0;1;3;pangle;950000001;;0_00"));
        } finally {
            // gLogUrl is static, so it is cleared here, even on failure, to keep later tests from
            // posting.
            AdUtil.gLogUrl = null;
            server.stop(0);
        }
    }

    @Test
    public void floatViewShowsUntilResumeAfterCallout() {
        // Without overlay permission the view is added to the window manager as an application
        // window, with the account and version labels filled in.
        activity.createFloatView("uid", "1.0");
        shadowOf(getMainLooper()).idle();
        View floatView = floatView();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ((WindowManager.LayoutParams) floatView.getLayoutParams()).type);
        assertEquals("游戏账号：uid", ((TextView) floatView.findViewById(R.id.uid)).getText().toString());
        assertEquals("游戏版本：V1.0", ((TextView) floatView.findViewById(R.id.version)).getText().toString());
        // A plain pause and resume keeps the same view; a resume after callout was set removes the
        // view and clears the flag.
        controller.pause().resume();
        assertSame(floatView, floatView());
        activity.callout = true;
        controller.pause().resume();
        assertNull(floatView());
        assertFalse(activity.callout);
        // Once overlays may be drawn, a new float view uses the overlay window type.
        ShadowSettings.setCanDrawOverlays(true);
        activity.createFloatView("uid", "1.0");
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) floatView().getLayoutParams()).type);
    }

    @Test
    public void orientationFollowsGameSetting() {
        // The requested orientation stays as it was while the game setting is 0; 1 gives sensor
        // landscape, not fixed landscape.
        int before = activity.getRequestedOrientation();
        Configuration config = activity.getResources().getConfiguration();
        try {
            JNI.screenOrientation = 0;
            activity.onConfigurationChanged(config);
            assertEquals(before, activity.getRequestedOrientation());
            JNI.screenOrientation = 1;
            activity.onConfigurationChanged(config);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
            JNI.screenOrientation = 2;
            activity.onConfigurationChanged(config);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        } finally {
            // screenOrientation is static and shared by every test, so it is put back to 0.
            JNI.screenOrientation = 0;
        }
    }

    @Test
    public void backClosesGameWebViewFirst() {
        // The test thread is the main thread, so runOnUiThread opens the page at once and the
        // WebView is on top of the content right away.
        JNI.webView_open("https://www.example.com/");
        assertTrue(JNI.webView_show());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof WebView);
        // The first back press is consumed by closing the page and leaves the activity running;
        // only the next press finishes it.
        assertTrue(pressBack());
        assertFalse(JNI.webView_show());
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof WebView);
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payAgentGetsOneMoreResume() {
        // Counts the resumes the application sees after setup; it is an array so the anonymous
        // callback can change it.
        int[] resumes = {0};
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                resumes[0]++;
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        PayAgent.needResumeAgain = true;
        // With needResumeAgain set, one pause and resume yields two resumes and clears the flag,
        // so the next cycle adds just one.
        controller.pause().resume();
        assertEquals(2, resumes[0]);
        assertFalse(PayAgent.needResumeAgain);
        controller.pause().resume();
        assertEquals(3, resumes[0]);
    }

    private boolean pressBack() {
        // The down event's result tells whether back was handled; the up event completes the
        // press.
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return handled;
    }

    private static View floatView() {
        // Float views live in the window manager, not in the activity's content, so they are found
        // among its views by the uid label they contain; the result is null once the view is
        // removed.
        WindowManager wm = (WindowManager) AppLaunch.app().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.uid) != null) {
                return view;
            }
        }
        return null;
    }
}
