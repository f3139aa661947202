/*
 * QQ hooks for init and activity results, both with empty bodies.
 */
package com.telmenia.util;

import android.app.Activity;
import android.content.Intent;

public class QQ {
    public static void init(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
