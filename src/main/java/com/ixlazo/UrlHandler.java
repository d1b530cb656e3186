/*
 * Routes a device URL string to the first handler whose scheme prefix or canHandle test accepts
 * it, then tells the app that a device URL has been processed. The handler objects are created
 * once per UrlHandler and reused for every call. The UI and geo handlers take the raw string,
 * while the rest take a parsed DeviceUrl that is built up front for every URL.
 */
package com.ixlazo;

import com.ixlazo.billing.DevicePurchasesHandler;
import com.ixlazo.n392671.HomeActivity;

public class UrlHandler {

	DeviceUiHandler uiHandler = new DeviceUiHandler();
	DeviceGeoHandler geoHandler = new DeviceGeoHandler();
	DeviceLoadHandler loadHandler = new DeviceLoadHandler();
	DeviceMediaHandler mediaHandler = new DeviceMediaHandler();
	DeviceSystemHandler systemHandler = new DeviceSystemHandler();
	DevicePurchasesHandler purchaseHandler = new DevicePurchasesHandler();
	DeviceStorageHandler storageHandler = new DeviceStorageHandler();
	DeviceAudioPlayerHandler audioPlayerHandler = new DeviceAudioPlayerHandler();
	
	/**
	 * Requests the URL handling.
	 * 
	 * @param url the URL to handle
	 * 
	 * @return returns false if the URL cannot be handled here
	 */
	public boolean handleUrl(String url) {
		// Starts true so that only the final fallback branch has to clear it.
		boolean handled = true;
		// Parsed before the checks even when the matching handler only needs the raw string.
		DeviceUrl deviceUrl = new DeviceUrl(url);

		//handle the url if can be handled here; otherwise return false
		if (DeviceUiHandler.canHandle(url)) {
			uiHandler.handle(url);
		} else if (url.startsWith("device://geo/")) {
			geoHandler.handle(url);
		} else if (DeviceLoadHandler.canHandle(url)) {
			loadHandler.handle(deviceUrl);
		} else if (DeviceMediaHandler.canHandle(url)) {
			mediaHandler.handle(deviceUrl);
		} else if (DeviceStorageHandler.canHandle(url)) {
			storageHandler.handle(deviceUrl);
		} else if (url.startsWith("device://system/")) {
			systemHandler.handle(deviceUrl);
		} else if (url.startsWith("device://purchase/")) {		
			purchaseHandler.handle(deviceUrl);
		} else if (DeviceAudioPlayerHandler.canHandle(url)) {
			audioPlayerHandler.handle(deviceUrl);
		} else {
			// Unmatched URLs are left for the caller to deal with, as the return value signals.
			handled = false;
		}
		
		// Runs whether or not the URL was handled, so the app is notified after every call.
		HomeActivity.mApp.deviceUrlProcessed();
		
		return handled;
	}
	
}
