/*
 * Checks what happens once the trial has run out and what a saved premium value changes. The end
 * of the trial is forced by rewriting the first-use time after the screen is open, so the next
 * hasAccess check reads the rewritten time.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltevel.physics_ebook.AppTest;
import com.soltevel.physics_ebook.Billing;
import com.soltevel.physics_ebook.R;
import com.soltevel.physics_ebook.StudyPage;

import org.junit.Test;

public class AccessTest extends AppTest {

	void endTrial() {
		// First use exactly TRIAL_MILLIS ago makes now minus first use at least TRIAL_MILLIS, so
		// hasAccess returns false.
		Prefs.save(app, Prefs.firstUseKey, String.valueOf(System.currentTimeMillis() - Prefs.TRIAL_MILLIS));
	}

	@Test
	public void afterTheTrialTheMenuPromptsInsteadOfOpeningAndThePromptLeadsToBilling() {
		Activity menu = startApp();
		endTrial();
		click(menu, R.id.lStudy3);
		// The study entry starts nothing and shows the access dialog instead.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(latestDialog().isShowing());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Billing.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterTheTrialAPageTurnPromptsAndThePageStays() {
		StudyPage page = (StudyPage) follow(click(startApp(), R.id.lStudy1));
		endTrial();
		click(page, R.id.next);
		assertTrue(latestDialog().isShowing());
		// The page turn is refused and the counter stays on page 1.
		assertEquals("Page.1/3", ((TextView) page.findViewById(R.id.pageCount)).getText().toString());
	}

	@Test
	public void savedPremiumHidesAdsAndBuyAndPinsTheReaderButtons() {
		Prefs.save(app, MainActivity.premiumKey, "PREMIUM");
		Activity menu = startApp();
		assertEquals(View.GONE, menu.findViewById(R.id.ll_advertising).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.lBuy).getVisibility());
		endTrial();
		// With premium saved, the section still opens even though the trial has ended.
		Activity page = follow(click(menu, R.id.lStudy1));
		assertEquals(View.GONE, page.findViewById(R.id.ll_advertising).getVisibility());
		RelativeLayout.LayoutParams buttons = (RelativeLayout.LayoutParams) page.findViewById(R.id.ll_lastbuttons)
				.getLayoutParams();
		// RelativeLayout.TRUE is the value a set rule holds; here it means the button row is
		// aligned to the parent's bottom.
		assertEquals(RelativeLayout.TRUE, buttons.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}
}
