/*
 * Stand-in for the ad SDK's entry point. No ads are fetched: start() succeeds when init was given
 * an app id and fails otherwise, and every callback of the stand-in comes on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static TTAdConfig gConfig;
    private static boolean gInitSuccess = false;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        gConfig = config;
    }

    public static void start(final Callback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                gInitSuccess = gConfig != null && gConfig.appId != null && !gConfig.appId.isEmpty();
                if (gInitSuccess) {
                    callback.success();
                } else {
                    callback.fail(4000, "app id is empty");
                }
            }
        });
    }

    public static boolean isInitSuccess() {
        return gInitSuccess;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
