// Stand-in for the store's billing library (the billing service is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult result);
}
