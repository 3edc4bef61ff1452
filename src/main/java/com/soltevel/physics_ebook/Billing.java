/*
 * Runs in-app billing in two ways: a static path restores premium access from purchases the user
 * already owns, and the activity lets the user buy a one-time premium unlock or a monthly
 * subscription. startBillingConnection builds its own client and, once setup reports OK, queries
 * owned one-time products and subscriptions, passing each returned purchase to handlePurchase. The
 * activity builds a second client, stored in the static billingClient, whose purchase listener
 * also sends completed purchases to handlePurchase. handlePurchase acknowledges through
 * billingClient and acknowledgeListener, which onCreate assigns, then hands up to two product IDs
 * to applySku, which sets Options.premiumUnlocked and can persist the premium flag through
 * appContext.
 */
package com.soltevel.physics_ebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import common.MainActivity;
import common.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Billing extends Activity {
	public static String TAG = "Billing";
	/**
	 * Product IDs used with the store; launchBillingFlow queries SKU_BIT and SKU_PREMIUM as
	 * one-time products and any other ID as a subscription.
	 */
	public static String SKU_PREMIUM = "premium";
	public static String SKU_BIT = "bit";
	public static String SKU_MONTHLY = "monthly_sana";
	/**
	 * Listener for the activity's client; onCreate assigns it before building that client so
	 * purchases made on this screen reach handlePurchase.
	 */
	private PurchasesUpdatedListener purchaseListener;
	/**
	 * Read by the static handlePurchase when it acknowledges a purchase; onCreate assigns it.
	 */
	public static AcknowledgePurchaseResponseListener acknowledgeListener;
	/**
	 * Built and connected in onCreate; handlePurchase and launchBillingFlow call through it, and
	 * onDestroy ends and clears it.
	 */
	public static BillingClient billingClient;
	ImageView topImage;
	Button helpButton, premiumButton, subscribeButton;
	/**
	 * Last context given to startBillingConnection or this activity's onCreate; applySku passes it
	 * to Prefs.save.
	 */
	public static Context appContext;

	/**
	 * Grants premium for one product ID: the premium product sets the flag and saves "PREMIUM"
	 * under MainActivity.premiumKey, the monthly subscription sets only the in-memory flag, and
	 * any other ID such as SKU_BIT changes nothing.
	 */
	public static void applySku(String purchaseSku) {
		Log.i(TAG, "checkSKUConfigurePremium : SKU=" + purchaseSku);
		if (purchaseSku.matches(SKU_PREMIUM)) {
			Options.premiumUnlocked = true;
			Prefs.save(appContext, MainActivity.premiumKey, "PREMIUM");
		} else if (purchaseSku.matches(SKU_MONTHLY)) {
			Options.premiumUnlocked = true;
		}
	}

	/**
	 * Builds a separate client for c and, once connected, asks which purchases the user already
	 * holds, so premium is restored without a purchase flow; it returns at once and results arrive
	 * later on the listeners.
	 */
	public static void startBillingConnection(Context c) {

		// Define purchase listener
		PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {

			@Override
			public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

			}
		};

		// Inorder to query the purchases, define a query listener while
		// querying via queryPurchasesAsync
		PurchasesResponseListener queryListener = new PurchasesResponseListener() {

			@Override
			public void onQueryPurchasesResponse(BillingResult result,
					List<Purchase> purchases) {
				// Only an OK result carries purchases; every other code is only logged and leaves
				// premium state as it was.
				if (result.getResponseCode() == BillingResponseCode.OK) {
					// An empty list means nothing of this type is owned; premium is not cleared.
					if (purchases == null || purchases.size() == 0) {
						Log.v(TAG, "onQueryPurchasesResponse : Null Purchases "
								+ result);
						return;
					}
					Log.v(TAG, "onQueryPurchasesResponse OK : " + result);

					Purchase purchase;
					// The for loop's update clause calls handlePurchase after each next()
					// assignment, so every purchase is handled once, in list order.
					for (Iterator<Purchase> iterator = purchases.iterator(); iterator
							.hasNext(); handlePurchase(purchase)) {
						purchase = (Purchase) iterator.next();
					}
				} else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
					Log.v(TAG, "onQueryPurchasesResponse USER_CANCELLED : "
							+ result);
				} else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
					Log.v(TAG,
							"onQueryPurchasesResponse ITEM OWNED ALREADY");

				} else if (result.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
					Log.v(TAG,
							"onQueryPurchasesResponse BILLING UNAVAIALBLE");

				} else if (result.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
					Log.v(TAG,
							"onQueryPurchasesResponse ITEM UNAVAIALBLE");

				} else {
					Log.v(TAG, "onPurchaseUpdated  UNKNOWN STATE");

				}
			}
		};

		// Define billing client itself
		final BillingClient client = BillingClient.newBuilder(c)
				.setListener(purchaseListener).enablePendingPurchases().build();

		// Set up connection and provide updates about its state
		client.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// Setup is complete, query the purchases from market now
				if (result.getResponseCode() == BillingResponseCode.OK) {
					// Use the client-defined listener here
					client.queryPurchasesAsync("inapp", queryListener);
					// One-time products and subscriptions need separate queries; each response
					// runs queryListener on its own, in whatever order they return.
					client.queryPurchasesAsync("subs", queryListener);
				}

			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});

		appContext = c;
	}

	/**
	 * Applies one purchase: anything not PURCHASED, including PENDING, returns without granting
	 * anything; a purchased item is acknowledged if needed and then its product IDs are applied.
	 */
	static public void handlePurchase(Purchase purchase) {

		if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
			Log.v(TAG,
					"handlePurchase - PENDING PURCHASE");
			return;
		} else if (purchase.getPurchaseState() == 0) {
			Log.v(TAG,
					"handlePurchase - UNSPECIFIED STATE ERR1");
			return;
		} else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			Log.v(TAG,
					"handlePurchase - UNSPECIFIED STATE ERR2");

			return;
		}
		Log.v(TAG, "handlePurchase - PURCHASED");

		// Acknowledgement runs asynchronously with its result going to acknowledgeListener;
		// premium is applied below without waiting for it.
		if (!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
					.newBuilder().setPurchaseToken(purchase.getPurchaseToken())

					.build();
			Log.v(TAG,
					"handlePurchase - Billing client Acknowledging purchase");
			billingClient
					.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
		}
		String p = null;
		// Only the first two product IDs are applied; e.g. ["premium", "monthly_sana"] calls
		// applySku twice, and both calls set premiumUnlocked.
		ArrayList<String> skus = purchase.getSkus();

		// An empty list grants nothing; one or more IDs always take the else-if branch.
		if (skus.size() == 0) {
			Log.i(TAG, "handlePurchase - NOTHING PURCHASED (aL=0)");
			return;
		} else if (skus.size() >= 1) {
			p = skus.get(0).toString();
			applySku(p);
		}

		if (skus.size() >= 2) {
			p = skus.get(1).toString();
			applySku(p);
		}

	}

	/**
	 * Looks up store details for one product ID, then opens the purchase screen over this
	 * activity; the purchase outcome arrives later on purchaseListener, not here.
	 */
	private void launchBillingFlow(String sku) {

		Log.v(TAG, "launchBillingFlow : Initiated");

		List<String> skuList = new ArrayList<>();
		skuList.add(sku);
		SkuDetailsParams.Builder params = SkuDetailsParams
				.newBuilder();
		// E.g. SKU_PREMIUM is queried as "inapp", while SKU_MONTHLY falls to "subs".
		if (sku == SKU_BIT || sku == SKU_PREMIUM)
			params.setSkusList(skuList).setType("inapp");
		else
			params.setSkusList(skuList).setType("subs");

		billingClient.querySkuDetailsAsync(
				params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						

						// Checked before the result code, so any response without details shows a
						// toast and starts no flow.
						if (skuDetailsList == null || skuDetailsList.isEmpty()) {
							Log.e(TAG, "launchBillingFlow : skuDetailsList is empty !");
							Toast.makeText(Billing.this, "Purchase Item not found", Toast.LENGTH_SHORT).show();
							return;
						}

						Log.v(TAG, "launchBillingFlow : onSkuDetailsResponse : " + billingResult);

						
						// Only one ID was requested, so only the first details entry is used.
						BillingFlowParams flowParams = BillingFlowParams
									.newBuilder()
									.setSkuDetails(skuDetailsList.get(0))
									.build();

						Log.v(TAG, "launchBillingFlow : About to initiate launchBillingFlow");
						// This code only says whether the purchase screen could be launched; the
						// purchase itself comes through onPurchasesUpdated.
						int responseCode = billingClient.launchBillingFlow(Billing.this, flowParams).getResponseCode();

						Log.v(TAG, "launchBillingFlow : responseCode : " + responseCode);

					}
				});
	}

	/**
	 * Wires the pay screen's buttons and builds the connected client whose listeners handle
	 * purchases made from this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payscreen);

		topImage = (ImageView) findViewById(R.id.bTop);

		helpButton = (Button) findViewById(R.id.bHelp);
		premiumButton = (Button) findViewById(R.id.bPremium);
	
		subscribeButton = (Button) findViewById(R.id.bSubscribe);

		helpButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				// ACTION_SENDTO with a mailto URI offers only apps that handle email; the subject
				// carries the app name.
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", "support@mail.example", null));
				emailIntent.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						"Activation of "
								+ getResources().getString(R.string.app_name));
				// If no activity can take the chooser, a toast with a contact address is shown
				// instead.
				try {
					startActivity(Intent.createChooser(emailIntent,
							"Send email .."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(
							Billing.this,
							"Email app not found, write to us at contact@mail.example",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		premiumButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				launchBillingFlow(SKU_PREMIUM);

			}
		});
		subscribeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				launchBillingFlow(SKU_MONTHLY);

			}
		});

		// The top image closes this screen and starts MainActivity again.
		topImage.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Billing.this.finish();
				Intent intent = new Intent(Billing.this,
						MainActivity.class);
				startActivity(intent);
			}
		});

		// With OK and a non-null list, each new purchase goes through handlePurchase, the same
		// path used for restored purchases; other codes are only logged.
		purchaseListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult result,
					List<Purchase> purchases) {
				if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
					
					Log.v(TAG, "onPurchaseUpdated OK : " + result);

					Purchase purchase;
					for (Iterator<Purchase> iterator = purchases.iterator(); iterator
							.hasNext(); handlePurchase(purchase)) {
						purchase = (Purchase) iterator.next();
					}
				} else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
					Log.v(TAG, "onPurchaseUpdated USER_CANCELLED : " + result);
				} else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
					Log.v(TAG,
							"onPurchaseUpdated ITEM OWNED ALREADY");
				} else if (result.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
					Log.v(TAG,
							"onPurchaseUpdated BILLING UNAVAIALBLE");
				} else if (result.getResponseCode() == BillingResponseCode.ITEM_UNAVAILABLE) {
					Log.v(TAG,
							"onPurchaseUpdated ITEM UNAVAIALBLE");
				} else {
					Log.v(TAG, "onPurchaseUpdated ERROR UNKNOWN");
				}
			}
		};

		// Only logs the acknowledgement result; premium state does not depend on it.
		acknowledgeListener = new AcknowledgePurchaseResponseListener() {

			@Override
			public void onAcknowledgePurchaseResponse(BillingResult r) {

				if (r.getResponseCode() == BillingResponseCode.OK) {

					Log.v(TAG, "onAckPurchaseResponse : " + r);
				} else {
					Log.v(TAG,
							"ackPurchaseResponseListener - Billing ACKNOWLEDGED");
				}

			}
		};

		// Replaces the static client, so handlePurchase and launchBillingFlow use this activity's
		// connection from here on.
		billingClient = BillingClient.newBuilder(this).setListener(purchaseListener)
				.enablePendingPurchases().build();

		// The setup result is only logged; nothing is queried on this client.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingResponseCode.OK) {

					Log.v(TAG,
							"onBilling Setup Finished .. Errors, returning");
				} else {
					Log.v(TAG, "onBilling Setup Finished .. ready to launch Billing flow");
				}

			}

			@Override
			public void onBillingServiceDisconnected() {

				Log.v(TAG, "onBilling Service Disconnected .. TODO: Restart the connection on next request");

			}
		});

		// Points applySku at this activity for saving preferences.
		appContext = this;

	}

	/**
	 * A ready client is disconnected and the static reference cleared; otherwise both are left as
	 * they are.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
			billingClient = null;
		}

	}

}
