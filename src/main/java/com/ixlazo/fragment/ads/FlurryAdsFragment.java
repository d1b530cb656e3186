/*
 * Shows a Flurry banner ad inside an empty FrameLayout for the fragment's unit id, used as the ad
 * space. The listener is set and test mode chosen in onCreate, and load fetches an ad into the
 * frame on the UI thread. When the space reports an ad, it is displayed into the same frame and
 * loaded is set; fetch and render failures clear it.
 */
package com.ixlazo.fragment.ads;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

public class FlurryAdsFragment extends AdvertisementFragment implements FlurryAdListener {
    
    public static final String TAG = FlurryAdsFragment.class.getName();
        
    private FrameLayout mBanner;                
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // FlurryAds is configured through static calls, so the listener and test mode apply to the
        // library as a whole, not only to this fragment.
        FlurryAds.setAdListener(this);
        // test ads only in a debuggable build
        FlurryAds.enableTestAds((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty container the ad is later fetched into and displayed in.
        mBanner = new FrameLayout(getActivity());
        return mBanner;
    }

    @Override
    public void load() {
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {                                        
                // load runs from onViewCreated, so mBanner has already been created when this is
                // posted.
                FlurryAds.fetchAd(getActivity(), getUnitId(), mBanner, FlurryAdSize.BANNER_BOTTOM);
            }
        });
    }
    
    @Override
    public void refresh() {
        load();        
    }

    @Override
    public void onAdClicked(String adSpace) {        
    }

    @Override
    public void onAdClosed(String adSpace) {
    }

    @Override
    public void onAdOpened(String adSpace) {
    }

    @Override
    public void onApplicationExit(String adSpace) {
    }

    @Override
    public void onRenderFailed(String adSpace) {
        Log.w(TAG, "Ad render failed: " + adSpace);
        // A render failure clears loaded even after an ad had been received.
        loaded = false;
    }

    @Override
    public void onVideoCompleted(String adSpace) {        
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {
        // Every ad type offered for the space is accepted.
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
        Log.w(TAG, "Ad failed to load: " + adSpace);
        loaded = false;
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        Log.d(TAG, "Ad received: " + adSpace);
        
        // Fetching only makes an ad ready; it appears in the frame only after this display call.
        FlurryAds.displayAd(getActivity(), adSpace, mBanner);        
        loaded = true;
    }

}
