// Stand-in for the store's billing library (the billing service is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult result);
	void onBillingServiceDisconnected();
}
