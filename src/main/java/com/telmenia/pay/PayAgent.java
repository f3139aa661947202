/*
 * Keeps the activity that initAgent received so other payment code can reach it, and reports
 * whether SMS payment is possible; the lifecycle hooks have empty bodies.
 */
package com.telmenia.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telmenia.util.Util;

public class PayAgent {
    /**
     * Set when a payment screen needs the game's activity resumed once more.
     */
    public static boolean needResumeAgain = false;
    /**
     * Null until initAgent runs; a later initAgent call replaces it.
     */
    private static Activity gActivity;

    public static Activity getActivity() {
        return gActivity;
    }

    public static void initOnCreateBack(Application application) {
    }

    public static void initAgent(Activity activity) {
        gActivity = activity;
    }

    /**
     * SMS payment needs a ready SIM.
     */
    public static boolean enableSMSPay() {
        // The null check comes first, so before initAgent this answers false without asking Util
        // about the SIM.
        return gActivity != null && Util.canUseSim(gActivity);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
