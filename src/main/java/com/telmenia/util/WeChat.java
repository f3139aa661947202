package com.telmenia.util;

import android.app.Activity;

public class WeChat {
    private static Activity gActivity;

    public static void init(Activity activity) {
        gActivity = activity;
    }
}
