// Stand-in for the Flurry analytics SDK, which no registry serves: logs each call.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = FlurryAgent.class.getName();

    private static String lastEvent;
    private static int pageViews;

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession: " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void logEvent(String eventId) {
        lastEvent = eventId;
        Log.d(TAG, "logEvent: " + eventId);
    }

    public static void onPageView() {
        pageViews++;
        Log.d(TAG, "onPageView: " + pageViews);
    }

    public static String getLastEvent() {
        return lastEvent;
    }

    public static int getPageViews() {
        return pageViews;
    }
}
