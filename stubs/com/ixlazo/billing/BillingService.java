// Stand-in for the Google Play in-app billing service, which is not here: every purchase
// answers unpaid (RESULT_USER_CANCELED) and a restore finds nothing bought.
package com.ixlazo.billing;

import android.content.Context;
import android.util.Log;

public class BillingService {
	private static final String TAG = "BillingService";

	private Context mContext;

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		Log.d(TAG, "no store here: " + productId + " (" + itemType + ") stays unpaid");
		// The answer reaches ResponseHandler before this method returns, while Google Play billing
		// answers later, from the Market service.
		ResponseHandler.responseCodeReceived(mContext, new RequestPurchase(productId),
				Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public boolean restoreTransactions() {
		Log.d(TAG, "no store here: nothing to restore");
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}
}
