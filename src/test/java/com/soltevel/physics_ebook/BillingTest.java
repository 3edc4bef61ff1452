/*
 * Checks the billing screen, reached from the launcher through the menu's buy entry. Every
 * purchase flow of the billing client ends cancelled unless a test sets payNextFlow. A paid flow
 * adds its purchase to BillingClient.held, where later queries find it.
 */
package com.soltevel.physics_ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;

import common.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {

	Activity openBilling() {
		return follow(click(startApp(), R.id.lBuy));
	}

	@Test
	public void helpOpensAnEmailOrSaysThatThereIsNoEmailApp() {
		Activity billing = click(openBilling(), R.id.bHelp);
		// The help button starts a chooser, and the email intent is carried as its EXTRA_INTENT.
		Intent email = shadowOf(billing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());

		// From here an intent that no activity handles fails to start, so the second tap takes the
		// no-email-app path.
		shadowOf(app).checkActivities(true);
		click(billing, R.id.bHelp);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Email app not found"));
	}

	@Test
	public void premiumAndSubscribeReachTheStoreAndEndUnpaid() {
		Activity billing = openBilling();
		click(billing, R.id.bPremium);
		click(billing, R.id.bSubscribe);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(Options.premiumUnlocked);
		assertTrue(BillingClient.held.isEmpty());
	}

	@Test
	public void anItemTheStoreDoesNotKnowIsNotFound() {
		Activity billing = openBilling();
		// "yearly" is not in the store's catalogue, so the detail query comes back empty; the
		// finally restores the sku for later tests.
		Billing.SKU_MONTHLY = "yearly";
		try {
			click(billing, R.id.bSubscribe);
		} finally {
			Billing.SKU_MONTHLY = "monthly_sana";
		}
		assertEquals("Purchase Item not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCompletedPurchaseIsAcknowledgedAndUnlocksPremium() {
		Activity billing = openBilling();
		BillingClient.payNextFlow = true;
		click(billing, R.id.bPremium);
		// The first paid flow stores its purchase at index 0 of held.
		assertTrue(BillingClient.held.get(0).isAcknowledged());
		assertTrue(Options.premiumUnlocked);
		assertTrue(MainActivity.isPremium(app));
	}

	@Test
	public void aSubscriptionUnlocksPremiumForTheRun() {
		Activity billing = openBilling();
		BillingClient.payNextFlow = true;
		click(billing, R.id.bSubscribe);
		// The subscription item is of type "subs"; it unlocks premium in memory but saves no
		// premium value.
		assertEquals("monthly_sana", BillingClient.held.get(0).getSkus().get(0));
		assertTrue(Options.premiumUnlocked);
		assertFalse(MainActivity.isPremium(app));
	}

	@Test
	public void theMenuRestoresWhatTheStoreHolds() {
		BillingClient.payNextFlow = true;
		click(openBilling(), R.id.bPremium);
		// "physics_ebook" is Prefs.FILE and 0 is MODE_PRIVATE; clearing the file and the flag
		// leaves the store's held purchase as the only record.
		app.getSharedPreferences("physics_ebook", 0).edit().clear().commit();
		Options.premiumUnlocked = false;

		startApp();
		// Lets the queued connection and purchase-query answers run before the checks.
		idle();
		assertTrue(Options.premiumUnlocked);
		assertTrue(MainActivity.isPremium(app));
	}

	@Test
	public void topImageReturnsToTheStart() {
		Activity billing = click(openBilling(), R.id.bTop);
		assertTrue(billing.isFinishing());
		assertTrue(follow(billing) instanceof MainActivity);
	}
}
