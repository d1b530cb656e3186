/*
 * Shows a Google Mobile Ads banner for the fragment's unit id. The AdView is built in
 * onCreateView, loads on the UI thread when the base class calls load, and is destroyed along with
 * the fragment. The ad listener callbacks set the base class's loaded flag.
 */
package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DfpAdsFragment extends AdvertisementFragment implements AdListener {
    
    public static final String TAG = DfpAdsFragment.class.getName();
    
    private AdView adView;        

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Always banner size; the view returned here is the whole fragment layout.
        adView = new AdView(getActivity(), AdSize.BANNER, getUnitId());
        adView.setAdListener(this);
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
        // The request is posted to the UI thread so that load and refresh can be called from any
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
        		AdRequest adRequest = new AdRequest();
        		adView.loadAd(adRequest);
            }
        });
    }
    
    @Override
    public void refresh() {
        // A refresh simply sends a new request through the same AdView.
        load();        
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        Log.w(TAG, "Ad " + ad + " failed to load: " + error);
        // A failure clears loaded even if an earlier ad was received and shown.
        loaded = false;
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d(TAG, "Ad received: " + ad);
        loaded = true;
    }

}
