/*
 * Runs in-app and subscription purchases and transaction restores with the billing service, in
 * response to "request" and "restore" device URLs. Each call reads a public key and
 * JavaScript-style callback names from the URL's JSON, saves the key to shared preferences, builds
 * a fresh observer and billing service, and registers the observer with ResponseHandler before
 * starting the request. The callback fields are shared with the inner observer, which turns Google
 * Play responses into callback URLs opened through the app. A later request overwrites the
 * callback names an earlier one set.
 */
package com.ixlazo.billing;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ixlazo.DeviceUrl;
import com.ixlazo.n392671.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePurchasesHandler {
	private String mPrefix = new String("device://purchases/");
	/**
	 * Callback names are filled in by each request and read later by the observer when an
	 * asynchronous response arrives.
	 */
	String callback, errorCallback, cancelCallback;

	private static final String TAG = "DevicePurchasesHandler";

	private IxlazoPurchaseObserver mIxlazoPurchaseObserver;
	private Handler mHandler;

	private BillingService mBillingService;

	/**
	 * The SharedPreferences file in which the public key is saved.
	 */
	public static final String APP_SHARED_PREFS = "com.ixlazo.shared.preferences";
	public static final String PARAM_PUBLIC_KEY = "publicKey";

	/**
	 * Dispatches URL handling by method
	 */
	public void handle(DeviceUrl deviceUrl) {
		// Methods are matched case-insensitively, and any other method is silently ignored.
		String method = deviceUrl.getMethod();

		if ("request".equalsIgnoreCase(method)) {
			purchaseRequest(deviceUrl.getParamsJson());
		} else if ("restore".equalsIgnoreCase(method)) {
			restoreRequest(deviceUrl.getParamsJson());
		}
	}

	private void restoreRequest(JSONObject params) {
		try {
			Log.d(TAG, "Restore subscriptions");
			JSONObject paramsJson;
			// A missing "params" object, key or callback throws JSONException before the billing
			// service is touched, so nothing is registered or sent in that case.
			paramsJson = params.getJSONObject("params");
			String publicKey = paramsJson.getString(PARAM_PUBLIC_KEY);

			// get callback
			callback = params.getString("callback");
			// No cancel callback is read here, so cancelCallback keeps whatever an earlier
			// purchase request set.
			errorCallback = params.getString("errorCallback");

			// A Handler made with no arguments posts to the looper of the calling thread, so the
			// observer's callbacks are delivered there.
			mHandler = new Handler();
			mIxlazoPurchaseObserver = new IxlazoPurchaseObserver(mHandler);

			// start the billing service. It will communicate with Google Play
			// for this application.
			mBillingService = new BillingService();

			// Get a pointer to the shared preferences settings.
			SharedPreferences shared = HomeActivity.mApp
					.getSharedPreferences(APP_SHARED_PREFS, 0);

			// save the key
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(PARAM_PUBLIC_KEY, publicKey);
			// commit writes synchronously, so the key is stored before the billing service is
			// given its context and asked to start.
			editor.commit();

			mBillingService.setContext(HomeActivity.mApp);

			// register for the asynchronous callbacks from Google Play
			ResponseHandler.register(mIxlazoPurchaseObserver);

			mBillingService.restoreTransactions();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void purchaseRequest(JSONObject params) {
		try {
			JSONObject paramsJson;
			paramsJson = params.getJSONObject("params");
			// For example, with productId "android.test.purchased" the item is bought as an
			// "inapp" item, and with "restore.transactions" no purchase is made and transactions
			// are restored instead.
			String item = paramsJson.getString("productId");
			String publicKey = paramsJson.getString(PARAM_PUBLIC_KEY);

			// get callback
			callback = params.getString("callback");
			errorCallback = params.getString("errorCallback");
			cancelCallback = params.getString("cancelCallback");

			mHandler = new Handler();
			mIxlazoPurchaseObserver = new IxlazoPurchaseObserver(mHandler);

			// start the billing service. It will communicate with Google Play
			// for this application.
			mBillingService = new BillingService();

			// Get a pointer to the shared preferences settings.
			SharedPreferences shared = HomeActivity.mApp
					.getSharedPreferences(APP_SHARED_PREFS, 0);

			// save the key
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(PARAM_PUBLIC_KEY, publicKey);
			editor.commit();

			mBillingService.setContext(HomeActivity.mApp);

			// register for the asynchronous callbacks from Google Play
			ResponseHandler.register(mIxlazoPurchaseObserver);

			Log.d(TAG, "Will request purchase for " + item);
			// No developer payload is sent, so onPurchaseStateChange receives whatever the billing
			// layer reports for it.
			String developerPayload = null;

			// test items are purchased as in-app items, others as subscriptions
			if (item.startsWith("android.test")) {
				mBillingService.requestPurchase(item, "inapp",
						developerPayload);
			} else if (item.startsWith("restore.transactions")) {
				mBillingService.restoreTransactions();
			} else {
				mBillingService.requestPurchase(item, "subs",
						developerPayload);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A PurchaseObserver that receives callbacks from Google Play.
	 */
	private class IxlazoPurchaseObserver extends PurchaseObserver {

		public IxlazoPurchaseObserver(Handler handler) {
			super(HomeActivity.mApp, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			Log.d(TAG, "onBillingSupported");
			if (type.equals("subs")) {}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload, String signedData) {
			Log.d(TAG, "onPurchaseStateChange " + purchaseState);

			// call the callback
			String targetUrl = DeviceUrl.callbackUrl(callback, signedData,
					purchaseState, itemId);
			HomeActivity.mApp.goUrl(targetUrl);
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// On RESULT_OK nothing is sent here, because the outcome arrives later through
			// onPurchaseStateChange.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				String targetUrl = DeviceUrl.callbackUrl(cancelCallback,
						responseCode);
				HomeActivity.mApp.goUrl(targetUrl);
			} else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
				// try to restore the transactions instead
				mBillingService.restoreTransactions();
			} else {
				// Every other response code, such as a service or network failure, reaches the
				// page through the error callback.
				String targetUrl = DeviceUrl.callbackUrl(errorCallback,
						responseCode);
				HomeActivity.mApp.goUrl(targetUrl);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			Log.d(TAG, "onRestoreTransactionsResponse");
			if (responseCode == Consts.ResponseCode.RESULT_OK) {}
		}
	}

}
