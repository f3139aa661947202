/*
 * Connects the game's native code to the Android side. init stores the activity, the game calls
 * the static webView methods to show or close at most one page over its view, and
 * nativeEventDidFinished carries events back into native code. The activity and WebView live in
 * static fields that all of these calls share.
 */
package com.telmenia.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The bridge between the Java shell and the game's native code.
 */
public class JNI {
    private static final JNI instance = new JNI();
    private static Activity gActivity;
    private static WebView gWebView;
    /**
     * Set by the game: 1 asks for landscape, 2 for portrait, on the next configuration change.
     */
    public static int screenOrientation = 0;

    public static JNI getInstance() {
        return instance;
    }

    public static void init(Activity activity) {
        gActivity = activity;
    }

    /**
     * Implemented by the game's native library.
     */
    public static native void nativeEventDidFinished(String eventKey, int code, String eventId);

    /**
     * Called by the game: shows url in a WebView over the game.
     */
    public static void webView_open(final String url) {
        // Views must be created and attached on the UI thread, so the work is posted there.
        gActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any page already open, so at most one WebView exists.
                webView_remove();
                gWebView = new WebView(gActivity);
                gWebView.loadUrl(url);
                gActivity.addContentView(gWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public static boolean webView_show() {
        return gWebView != null;
    }

    public static void webView_remove() {
        // Does nothing when no page is open; otherwise the view is detached from its parent,
        // destroyed and forgotten.
        if (gWebView != null) {
            ((ViewGroup) gWebView.getParent()).removeView(gWebView);
            gWebView.destroy();
            gWebView = null;
        }
    }

    public static void onDestroy(Activity activity) {
        // Only the registered activity clears the fields, so destroying an older instance leaves a
        // newer one's references alone.
        if (activity == gActivity) {
            gWebView = null;
            gActivity = null;
        }
    }
}
