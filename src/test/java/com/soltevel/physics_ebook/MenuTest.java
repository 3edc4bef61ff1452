/*
 * Checks each menu entry of the launched menu. Study entries open StudyPage with a resource name
 * and a title. The other entries build store, share and billing intents. Intents are read from the
 * menu's record of started activities without running the screens they name.
 */
package com.soltevel.physics_ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;

public class MenuTest extends AppTest {
	/**
	 * The three arrays are parallel and in menu order, the same order as Content.resourceIds.
	 */
	static final int[] entries = { R.id.lStudy1, R.id.lStudy2, R.id.lStudy3, R.id.lStudy4, R.id.lStudy5,
			R.id.lStudy6, R.id.lStudy7, R.id.lStudy1b };
	static final String[] texts = { "study1", "study2", "study3", "study4", "study5", "study6", "study7",
			"study1b" };
	static final String[] titles = { "Units and Measurement", "Motion in a Straight Line", "Laws of Motion",
			"Work, Energy and Power", "Gravitation", "Heat and Thermodynamics", "Waves and Oscillations",
			"Vectors and Scalars" };

	@Test
	public void eachEntryOpensItsSectionWithItsJoinedTitle() {
		Activity menu = startApp();
		for (int i = 0; i < entries.length; i++) {
			// click returns the menu itself, so each pass reads the next intent the menu started.
			Intent opened = shadowOf(click(menu, entries[i])).getNextStartedActivity();
			assertEquals(StudyPage.class.getName(), opened.getComponent().getClassName());
			assertEquals(texts[i], opened.getStringExtra("ResourceID"));
			assertEquals(titles[i], opened.getStringExtra("Title"));
		}
	}

	@Test
	public void rateOpensTheStorePageOrTheWebPageWithoutAStore() {
		Activity menu = startApp();
		click(menu, R.id.lRate);
		// The rate dialog's positive button is what starts the store intent.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.soltevel.physics_ebook",
				shadowOf(menu).getNextStartedActivity().getDataString());

		String web = "https://play.google.com/store/apps/details?id=com.soltevel.physics_ebook";
		// From here an intent with no handler fails. Only the web address is given a browser to
		// resolve to, so the market link cannot start and the test expects the web link instead.
		shadowOf(app).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
		click(menu, R.id.lRate);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(web, shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreAppsOpensTheDeveloperPage() {
		Intent opened = shadowOf(click(startApp(), R.id.lMoreApps)).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Only the path is checked, not the id value after it.
		assertTrue(opened.getDataString().contains("/store/apps/developer?id="));
	}

	@Test
	public void shareOffersTheAppLinkAsPlainText() {
		Activity menu = click(startApp(), R.id.lMessage);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text travels as the chooser's EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.soltevel.physics_ebook"));
	}

	@Test
	public void buyOpensTheBillingScreen() {
		// follow starts the activity the buy entry asked for.
		assertTrue(follow(click(startApp(), R.id.lBuy)) instanceof Billing);
	}
}
