/*
 * Base for banner advertisement fragments that hold an ad unit id and start loading as soon as
 * their view exists. The id comes from the fragment arguments on first creation and from the saved
 * state after recreation. Subclasses implement load and refresh and keep the loaded flag up to
 * date from their ad listeners. The nested factory maps a provider name to a concrete subclass and
 * builds it with the unit id as its argument.
 */
package com.ixlazo.fragment.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AdvertisementFragment extends Fragment {
	
	public static final String EXTRA_UNIT_ID = "unitId";
	
	protected String unitId;
	/**
	 * Starts false and is set only by subclasses, from the callbacks of their ad library.
	 */
	protected boolean loaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
			// This assumes the fragment was created with arguments, as Factory.create always does.
			unitId = getArguments().getString(EXTRA_UNIT_ID);
		} else {
			unitId = savedInstanceState.getString(EXTRA_UNIT_ID);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Called after onCreateView, so a subclass's ad view already exists when load runs.
		load();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_UNIT_ID, unitId);
	}

	public String getUnitId() {
		return unitId;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public abstract void load();
	public abstract void refresh();
	
	/**
	 * Advertisment fragments factory.
	 */	
	public static class Factory {
		private static final String TAG = Factory.class.getName();
		
		public static final String PROVIDER_FLURRY = "Flurry";
		public static final String PROVIDER_DFP = "DoubleClickForPublishers";
		public static final String PROVIDER_MOPUB = "MoPub";
		
		@SuppressWarnings("serial")
		private static final Map<String, String> PROVIDER_MAP = Collections.unmodifiableMap(new HashMap<String, String>(){{
			put(PROVIDER_MOPUB, MoPubAdsFragment.class.getName());
			put(PROVIDER_DFP, DfpAdsFragment.class.getName());
			put(PROVIDER_FLURRY, FlurryAdsFragment.class.getName());
		}});
		
		/**
		 * Returns null for an unknown provider, so callers have to check before adding the
		 * fragment. Fragment.instantiate creates the class by reflection, which needs a public
		 * no-argument constructor.
		 */
		public static Fragment create(Context ctx, String provider, String unitId) {
		    Fragment fragment = null;
			String fname = PROVIDER_MAP.get(provider);
			
			if (fname == null) {
                Log.d(TAG, "Unknown advertisement provider: " + provider);
			} else {
	            Bundle args = new Bundle();			
				args.putString(AdvertisementFragment.EXTRA_UNIT_ID, unitId);
				fragment = Fragment.instantiate(ctx, fname, args);				
			}

			return fragment;
		}
 
	}
	
}
