/*
 * Static relay from the billing code to a single PurchaseObserver. register replaces any earlier
 * observer. Each responseCodeReceived overload logs the code and forwards it to the observer's
 * matching method, and drops it if no observer is set.
 */
package com.ixlazo.billing;

import android.content.Context;
import android.util.Log;

/**
 * Passes the billing service's answers to the registered PurchaseObserver.
 */
public class ResponseHandler {
	private static final String TAG = "ResponseHandler";

	/**
	 * Holds one observer at a time. Registering null turns delivery off, because both senders skip
	 * a null observer.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * The context is unused. The overload is chosen by the request's static type.
	 */
	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		Log.d(TAG, "purchase response " + responseCode);
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		Log.d(TAG, "restore response " + responseCode);
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
