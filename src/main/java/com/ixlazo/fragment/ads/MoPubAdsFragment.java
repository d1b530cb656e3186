/*
 * Shows a MoPub banner as an AdvertisementFragment. The banner view is created with the unit id
 * from getUnitId and destroyed with the fragment. load posts the actual load to the UI thread, so
 * load and refresh can be called from any thread. The listener callbacks keep the inherited loaded
 * flag in step with the latest result.
 */
package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubAdsFragment extends AdvertisementFragment implements MoPubView.BannerAdListener {

    public static final String TAG = MoPubAdsFragment.class.getName();

    private MoPubView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adView = new MoPubView(getActivity());
        adView.setAdUnitId(getUnitId());
        adView.setBannerAdListener(this);
        return adView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void load() {
        // Needs an attached activity and onCreateView to have run, because adView is only set
        // there.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adView.loadAd();
            }
        });
    }

    @Override
    public void refresh() {
        load();
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Log.d(TAG, "Ad received: " + banner.getAdUnitId());
        // The inherited loaded flag mirrors the outcome of the most recent load: true here, false
        // on failure below.
        loaded = true;
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Log.w(TAG, "Ad " + banner.getAdUnitId() + " failed to load: " + errorCode);
        loaded = false;
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

}
