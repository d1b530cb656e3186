// Stand-in for the Flurry ads SDK, which no registry serves: no ad network, every fetch fails.
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class FlurryAds {

    private static final String TAG = FlurryAds.class.getName();

    private static FlurryAdListener adListener;

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static void enableTestAds(boolean enable) {
        Log.d(TAG, "enableTestAds: " + enable);
    }

    /**
     * Loads no ad: the listener gets spaceDidFailToReceiveAd at once, inside this call, unlike
     * Flurry, which requests an ad from its network.
     */
    public static void fetchAd(Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
        Log.d(TAG, "fetchAd: " + adSpace + " (" + size + "), no ad network here");
        if (adListener != null) {
            adListener.spaceDidFailToReceiveAd(adSpace);
        }
    }

    public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
        Log.d(TAG, "displayAd: " + adSpace + ", nothing to display");
    }
}
