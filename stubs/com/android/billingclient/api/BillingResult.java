// Stand-in for the store's billing library (the billing service is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public String toString() {
		return "BillingResult{responseCode=" + responseCode + "}";
	}
}
