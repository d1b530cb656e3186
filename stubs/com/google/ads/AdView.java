// Stand-in for the Google AdMob/DFP SDK banner view, which no registry serves: no ad network, every load fails.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private static final String TAG = AdView.class.getName();

    private final AdSize adSize;
    private final String adUnitId;
    private AdListener adListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Requests nothing: a listener, if set, gets NO_FILL at once, inside this call, unlike AdMob,
     * which fetches an ad over the network.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd: " + adUnitId + " (" + adSize + "), no ad network here");
        if (adListener != null) {
            adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }

    public void destroy() {
        Log.d(TAG, "destroy: " + adUnitId);
        adListener = null;
    }
}
