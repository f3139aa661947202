/*
 * Gives the app one shared Authorize whose only working method finds which permissions the
 * manifest requests that the app does not yet hold. The other methods are lifecycle hooks with
 * empty bodies, which host code may call at the matching moments.
 */
package com.telmenia.authorize;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class Authorize {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object.
     */
    private static final Authorize instance = new Authorize();

    public static Authorize getInstance() {
        return instance;
    }

    /**
     * The permissions that the manifest asks for and that are not granted yet.
     */
    public List<String> getLaunchPerimissionMap(Activity activity) {
        List<String> permissions = new ArrayList<>();
        try {
            // Without GET_PERMISSIONS the returned PackageInfo leaves requestedPermissions null.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Null when the manifest requests nothing, which leaves the list empty.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Manifest order is kept: if phone and storage are requested and phone is
                    // already granted, the list holds storage only.
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; if it fails, the trace is printed and the
            // empty list is returned, never null.
            e.printStackTrace();
        }
        return permissions;
    }

    public void initOnCreateBack(Application application) {
    }

    public void init(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onAttachedToWindow() {
    }
}
