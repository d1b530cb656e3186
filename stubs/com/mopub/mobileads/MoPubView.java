// Stand-in for the MoPub SDK banner view, which no registry serves: no ad network, every load fails.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private static final String TAG = MoPubView.class.getName();

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    /**
     * Fetches nothing: a listener, if set, gets onBannerFailed with NO_FILL at once, inside this
     * call, unlike MoPub, which requests a banner from its server.
     */
    public void loadAd() {
        Log.d(TAG, "loadAd: " + adUnitId + ", no ad network here");
        if (bannerAdListener != null) {
            bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public void destroy() {
        Log.d(TAG, "destroy: " + adUnitId);
        bannerAdListener = null;
    }
}
