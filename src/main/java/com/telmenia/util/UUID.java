/*
 * Supplies an identifier for the device: the OAID once setOaid has given one, otherwise a random
 * UUID created on first use and stored through Util.
 */
package com.telmenia.util;

import android.content.Context;

public class UUID {
    private static final String KEY_UUID = "UUID";
    private static String gOaid = null;

    public static void setOaid(String oaid) {
        gOaid = oaid;
    }

    /**
     * The OAID once it is known, else the app's own UUID.
     */
    public static String getIDFA(Context context) {
        // An empty OAID counts as unknown, just like null.
        if (gOaid != null && !gOaid.isEmpty()) {
            return gOaid;
        }
        return getUUID(context);
    }

    /**
     * Made once and kept in the saved-data file, so later calls and launches return the same id.
     */
    public static String getUUID(Context context) {
        String uuid = Util.getValueForKey(context, KEY_UUID, "");
        if (uuid.isEmpty()) {
            // Fully qualified because this class's own name hides java.util.UUID.
            uuid = java.util.UUID.randomUUID().toString();
            // Stored before returning, so the next call reads the same value.
            Util.setValueForKey(context, KEY_UUID, uuid);
        }
        return uuid;
    }
}
