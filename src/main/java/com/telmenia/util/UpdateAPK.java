/*
 * One shared UpdateAPK, created at class load, whose init, onResume and onDestroy hooks have empty
 * bodies.
 */
package com.telmenia.util;

import android.app.Activity;

public class UpdateAPK {
    private static final UpdateAPK instance = new UpdateAPK();

    public static UpdateAPK getInstance() {
        return instance;
    }

    public void init(Activity activity) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
