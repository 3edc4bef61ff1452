// Stand-in for the store's billing client (the billing service is not rebuilt here): a store that is
// reached but where nothing is paid. Its catalogue holds the items the app sells; every purchase flow
// ends USER_CANCELED unless a test's own call sets payNextFlow. Answers come later on the main thread,
// as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingClient {
	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int ITEM_ALREADY_OWNED = 7;
	}

	static final Map<String, String> catalogue = Map.of("premium", "inapp", "bit", "inapp",
			"monthly_sana", "subs");
	/** The purchases the store holds: none, unless a test's own call completed one. */
	public static final List<Purchase> held = new ArrayList<>();
	/** Set only by a test's own call: the next purchase flow is paid. */
	public static boolean payNextFlow = false;

	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is ignored here.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * build checks nothing here; the library throws without a listener or without
		 * enablePendingPurchases.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		// Setup always succeeds here, and onBillingServiceDisconnected is never called.
		mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public boolean isReady() {
		return ready;
	}

	public void endConnection() {
		ready = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.skus)
			if (params.type.equals(catalogue.get(sku)))
				details.add(new SkuDetails(sku, params.type));
		mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!payNextFlow) {
			mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
		} else {
			payNextFlow = false;
			SkuDetails item = params.skuDetails;
			Purchase purchase = new Purchase(item.sku, item.type, "token-" + (held.size() + 1));
			held.add(purchase);
			mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
					Collections.singletonList(purchase)));
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
		List<Purchase> purchases = new ArrayList<>();
		for (Purchase purchase : held)
			if (purchase.type.equals(type))
				purchases.add(purchase);
		mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
		for (Purchase purchase : held)
			if (purchase.token.equals(params.purchaseToken))
				purchase.acknowledged = true;
		mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
	}
}
