/*
 * Lets page script show, refresh, swap or hide a banner fragment for each ad provider in the home
 * activity's ads container. Fragments are looked up in the activity's fragment manager with the
 * provider string as tag. A call with the current unit id reuses that fragment, a different unit
 * id replaces it, and show=false hides it.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixlazo.fragment.ads.AdvertisementFragment;
import com.ixlazo.n392671.HomeActivity;
import com.ixlazo.n392671.R;

public class Advertisement {
    private final Context context;
    public static final String JS_INTERFACE_NAME = "seAdvertisement";

    public Advertisement(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void ads(boolean show, final String provider, final String unitId) {
        Log.d(JS_INTERFACE_NAME, "show=" + show + " provider=" + provider + " unitId=" + unitId);

        // The transaction is begun before any check and committed only on branches that change
        // something, so refreshing an already visible fragment commits nothing.
        FragmentTransaction ft = HomeActivity.mApp.getSupportFragmentManager().beginTransaction();
        AdvertisementFragment adFragment = (AdvertisementFragment) HomeActivity.mApp.getSupportFragmentManager().findFragmentByTag(provider);

        if (show) {
            if (adFragment != null) {
                String currentUnitId = adFragment.getUnitId();
                // Example: provider X is showing unit A. A call with A refreshes it and re-shows
                // it only if hidden, while a call with B falls through to replacement.
                if (unitId.equals(currentUnitId)) {
                    adFragment.refresh();
                    if (adFragment.isHidden()) {
                        ft.show(adFragment);
                        ft.commit();
                    }

                    return;
                }
            }

            // A new unit for a provider already shown replaces that provider's fragment.
            if (adFragment != null) {
                ft.remove(adFragment);
            }

            adFragment = (AdvertisementFragment) AdvertisementFragment.Factory.create(HomeActivity.mApp, provider, unitId);

            // If the factory returns null, the pending remove is never committed, so any old
            // fragment stays in place.
            if (adFragment != null) {
                ft.add(R.id.ads_container, adFragment, provider);
                ft.commit();
            }
        } else if (adFragment != null && adFragment.isVisible()) {
            ft.hide(adFragment);
            ft.commit();
        }
    }
}
