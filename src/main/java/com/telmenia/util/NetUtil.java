/*
 * Runs one GET request per call on a new background thread and hands a status and body to the
 * listener exactly once.
 */
package com.telmenia.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtil {
    /**
     * Each request uses its own thread and client. The listener gets the HTTP status and body, or
     * 102 with "error" when the request fails.
     */
    public static void httpGet(final String url, final HttpRspListener listener) {
        new Thread(new Runnable() {
            public void run() {
                int code;
                String body;
                try {
                    Request request = new Request.Builder().url(url).get().build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // Any HTTP status counts as an answer, so a 404 reaches the listener as 404
                    // with its body.
                    code = response.code();
                    body = response.body().string();
                } catch (Exception e) {
                    code = 102;
                    body = "error";
                }
                // Runs on the worker thread, so a listener that touches views has to post back to
                // the UI thread itself.
                listener.onResponse(code, body);
            }
        }).start();
    }

    public interface HttpRspListener {
        void onResponse(int code, String body);
    }
}
