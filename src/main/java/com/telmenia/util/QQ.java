package com.telmenia.util;

import android.app.Activity;
import android.content.Intent;

public class QQ {
    private static Activity gActivity;

    public static void init(Activity activity) {
        gActivity = activity;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
