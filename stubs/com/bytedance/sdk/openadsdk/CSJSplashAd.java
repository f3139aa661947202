/*
 * Stand-in for the ad SDK's splash ad: its view counts down from 3 once it is on screen, then
 * closes itself. Callbacks come on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    private static final int CLOSE_COUNTDOWN_END = 2;
    private final Context context;
    private final String codeId;
    private SplashAdListener listener;

    CSJSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        final TextView view = new TextView(context);
        view.setBackgroundColor(Color.rgb(30, 60, 120));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // Only attach is watched and no click listener is set, so onSplashAdClick is never called,
        // unlike the SDK, which reports taps on the ad.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onSplashAdShow(CSJSplashAd.this);
                countDown(view, 3);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    private void countDown(final TextView view, final int seconds) {
        if (seconds == 0) {
            listener.onSplashAdClose(this, CLOSE_COUNTDOWN_END);
            return;
        }
        view.setText("广告 " + seconds);
        TTAdSdk.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown(view, seconds - 1);
            }
        }, 1000);
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager(codeId);
    }
}
