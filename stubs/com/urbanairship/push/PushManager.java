// Stand-in for the Urban Airship push manager, which no registry serves: no push server, keeps the flag and alias.
package com.urbanairship.push;

import android.util.Log;

public class PushManager {

    private static final String TAG = PushManager.class.getName();

    private static final PushManager INSTANCE = new PushManager();

    private static boolean pushEnabled = false;

    private String alias;

    /**
     * Only sets the flag; Urban Airship's enablePush also registers the device for push.
     */
    public static void enablePush() {
        pushEnabled = true;
        Log.d(TAG, "enablePush (no push server here)");
    }

    public static void disablePush() {
        pushEnabled = false;
        Log.d(TAG, "disablePush");
    }

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    public static PushManager shared() {
        return INSTANCE;
    }

    public void setAlias(String alias) {
        this.alias = alias;
        Log.d(TAG, "setAlias: " + alias);
    }

    public String getAlias() {
        return alias;
    }
}
