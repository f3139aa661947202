/*
 * Stand-in for the AppLog analytics SDK. Nothing is reported anywhere. Once init has run, an OAID
 * observer gets the device's OAID once, on the main thread; the OAID is made once per process, as
 * a device keeps its own.
 */
package com.bytedance.applog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AppLog {
    private static InitConfig gConfig;
    private static IOaidObserver gObserver;
    private static String gOaid;

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config) {
        gConfig = config;
        deliverOaid();
    }

    /**
     * The id is dropped here; the SDK attaches it to the events it reports afterwards.
     */
    public static void setUserUniqueID(String id) {
    }

    public static void setOaidObserver(IOaidObserver observer) {
        gObserver = observer;
        deliverOaid();
    }

    private static void deliverOaid() {
        if (gConfig == null || gObserver == null) {
            return;
        }
        if (gOaid == null) {
            gOaid = UUID.randomUUID().toString();
        }
        final IOaidObserver observer = gObserver;
        final IOaidObserver.Oaid oaid = new IOaidObserver.Oaid(gOaid);
        gObserver = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onOaidLoaded(oaid);
            }
        });
    }
}
