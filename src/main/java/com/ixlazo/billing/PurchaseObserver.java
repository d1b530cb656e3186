/*
 * Abstract receiver of billing results. A subclass is built with its activity and a handler it can
 * post UI work to, then registered with ResponseHandler. It gets one callback for each support
 * check, purchase state change, purchase request answer and restore answer.
 */
package com.ixlazo.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of the billing service.
 */
public abstract class PurchaseObserver {
	protected final Activity mActivity;
	protected final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload, String signedData);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
