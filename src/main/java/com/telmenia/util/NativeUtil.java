/*
 * Writes a message to the Android log at error level, under the given tag.
 */
package com.telmenia.util;

import android.util.Log;

public class NativeUtil {
    public static void eLog(String tag, String msg) {
        Log.e(tag, msg);
    }
}
