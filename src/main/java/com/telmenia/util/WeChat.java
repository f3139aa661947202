/*
 * WeChat hook whose init has an empty body.
 */
package com.telmenia.util;

import android.app.Activity;

public class WeChat {
    public static void init(Activity activity) {
    }
}
