/*
 * Test helpers that launch the app as a launcher would, store splash flags in the app's
 * preferences, and drive the main looper until the splash starts the next activity.
 */
package com.telmenia.demo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does and waits for the splash to hand over to the game. */
final class AppLaunch {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity launch() throws Exception {
        // The launcher activity is taken from the manifest's launch intent, so the tests never
        // name a splash class.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The splash screen's own preferences. */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("GameSharedPreferences", Context.MODE_PRIVATE);
    }

    static void store(String key) {
        // commit writes synchronously, so the flag is stored before the next launch reads it.
        prefs().edit().putBoolean(key, true).commit();
    }

    /** Runs the main looper until the splash starts an activity of the app, for at most 10 s. */
    static Intent awaitStarted(Activity splash) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns; intents without a component,
            // such as an implicit view intent, are passed over.
            Intent started = shadowOf(splash).getNextStartedActivity();
            if (started == null) {
                // Sleeping lets background threads, such as a network fetch or a timer, make
                // progress between looper runs.
                Thread.sleep(50);
            } else if (started.getComponent() != null) {
                return started;
            }
        }
        // Always fails, with this message, once 200 rounds pass without the game starting.
        assertNotNull("the splash never entered the game", null);
        return null;
    }
}
