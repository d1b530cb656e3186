// Stand-in for the Appirater rating library: launches, first launch time and the user's answer in SharedPreferences.
package com.zemariamm.appirater;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppiraterPreferences {

    private static final String TAG = AppiraterPreferences.class.getName();

    public static final String PREFS_NAME = "appirater";

    public static final String KEY_LAUNCHES = "launches";
    public static final String KEY_FIRST_LAUNCH = "firstLaunch";
    public static final String KEY_RATED = "rated";
    public static final String KEY_DECLINED = "declined";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void countLaunch(Context ctx) {
        SharedPreferences prefs = prefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        editor.putInt(KEY_LAUNCHES, launches);
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0L) == 0L) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.commit();
        Log.d(TAG, "launch " + launches);
    }

    public static int getLaunches(Context ctx) {
        return prefs(ctx).getInt(KEY_LAUNCHES, 0);
    }

    public static long havePassedSeconds(Context ctx) {
        long firstLaunch = prefs(ctx).getLong(KEY_FIRST_LAUNCH, 0L);
        if (firstLaunch == 0L) {
            return 0L;
        }
        return Math.max(0L, (System.currentTimeMillis() - firstLaunch) / 1000L);
    }

    public static void markRated(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_RATED, true).commit();
    }

    public static boolean isRated(Context ctx) {
        return prefs(ctx).getBoolean(KEY_RATED, false);
    }

    public static void markDeclined(Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_DECLINED, true).commit();
    }

    public static boolean isDeclined(Context ctx) {
        return prefs(ctx).getBoolean(KEY_DECLINED, false);
    }
}
