/*
 * One shared SpeechRecorder, created at class load, whose init hook has an empty body.
 */
package com.telmenia.speech;

import android.app.Activity;

public class SpeechRecorder {
    private static final SpeechRecorder instance = new SpeechRecorder();

    public static SpeechRecorder getInstance() {
        return instance;
    }

    public void init(Activity activity) {
    }
}
