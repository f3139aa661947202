package com.telmenia.util;

import android.app.Activity;

public class UpdateAPK {
    private static final UpdateAPK instance = new UpdateAPK();
    private Activity mActivity;

    public static UpdateAPK getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
