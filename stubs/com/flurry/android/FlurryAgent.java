// Stand-in for the Flurry analytics SDK, which no registry serves: logs each call.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = FlurryAgent.class.getName();

    /**
     * Only logs; Flurry's agent records sessions and events for upload.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession: " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent: " + eventId);
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }
}
