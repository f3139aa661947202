/*
 * Permission helpers for the launch flow. A list of missing permissions can be turned into title
 * and content entries for display and then sent as one system request. Two checks report whether
 * phone and storage access are held.
 */
package com.telmenia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    /**
     * @return true when a request went out; the result then arrives in the activity's
     * onRequestPermissionsResult with requestCode
     */
    public static boolean requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        // Null or empty means there is nothing to ask, so no dialog opens and the caller can
        // continue at once.
        if (permissions == null || permissions.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * Title and content of each permission from permission_config.xml, in the order given. A
     * permission the file does not describe gets an empty map.
     */
    public static Map<String, Map<String, String>> getPermissionInfoMap(Context context, List<String> permissions) {
        // LinkedHashMap keeps the input order, so rows appear as the list gives them; a repeated
        // permission collapses into one entry.
        Map<String, Map<String, String>> infoMap = new LinkedHashMap<>();
        for (String permission : permissions) {
            Map<String, String> info = Util.getPermissionInfo(context, permission);
            // A fresh empty map stands in for null, so callers can read entries without null
            // checks.
            infoMap.put(permission, info == null ? new HashMap<String, String>() : info);
        }
        return infoMap;
    }

    public static boolean getPhonePermissionIsGranted(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean getStoragePermissionIsGranted(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
