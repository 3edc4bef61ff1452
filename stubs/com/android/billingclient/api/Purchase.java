// Stand-in for the store's billing library (the billing service is not rebuilt here; see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
	public interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	final String type;
	final String token;
	final ArrayList<String> skus = new ArrayList<>();
	boolean acknowledged;

	Purchase(String sku, String type, String token) {
		this.type = type;
		this.token = token;
		skus.add(sku);
	}

	public int getPurchaseState() {
		// Always PURCHASED here; real purchases can also be PENDING.
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return token;
	}

	public ArrayList<String> getSkus() {
		return skus;
	}
}
