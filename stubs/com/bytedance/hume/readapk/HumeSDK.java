/*
 * Stand-in for the HumeSDK channel reader: reads the channel written into the installed APK, here
 * as the APK's ZIP comment. Returns null where the APK carries none.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String channel = apk.getComment();
            return channel == null || channel.trim().isEmpty() ? null : channel.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
