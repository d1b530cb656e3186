/*
 * Holds the billing enums: the state an item's purchase can be in, and the results a billing
 * request can end with.
 */
package com.ixlazo.billing;

/**
 * In-app billing constants.
 */
public class Consts {

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/** Google Play in-app billing's response codes, in their order. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
