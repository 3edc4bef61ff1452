/*
 * Checks the banner on both screens and the interstitial timing in the reader. The timing rests on
 * AdManager's static lastAdTime, kept in seconds.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.soltevel.physics_ebook.AppTest;
import com.soltevel.physics_ebook.R;

import org.junit.Test;

public class AdManagerTest extends AppTest {

	@Test
	public void withoutPremiumTheMenuAndReaderLoadTheBanner() {
		Activity menu = startApp();
		assertEquals("Ad", ((TextView) menu.findViewById(R.id.adView)).getText().toString());
		Activity page = follow(click(menu, R.id.lStudy1));
		assertEquals("Ad", ((TextView) page.findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void pageTurnsShowAnInterstitialOnlyAfterTheSetTimeAndExitAtOnce() {
		Activity page = follow(click(startApp(), R.id.lStudy1));
		long opened = AdManager.lastAdTime;
		click(page, R.id.next);
		// This first turn comes before adCheckSeconds have passed, so no ad is shown and the time
		// is unchanged.
		assertEquals(opened, AdManager.lastAdTime);

		// Moving the last time back 120 s makes now − lastAdTime ≥ 120, so the next turn shows the
		// ad, resets the time and loads another.
		AdManager.lastAdTime -= AdManager.adCheckSeconds;
		click(page, R.id.next);
		assertNotEquals(opened - AdManager.adCheckSeconds, AdManager.lastAdTime);
		assertTrue(AdManager.interstitial.isLoaded());

		// The time is only 10 s back, but exit passes atOnce and shows the ad anyway.
		AdManager.lastAdTime = opened - 10;
		page.onBackPressed();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNotEquals(opened - 10, AdManager.lastAdTime);
	}
}
