/*
 * Opens the first study section through the menu and checks what the reader shows: the page text
 * and counter, page turns by buttons and seek bar, font steps, image sizes, speech and the exit
 * prompt. The last two tests build or drive StudyPage directly so they can reach a missing text
 * and the page parser.
 */
package com.soltevel.physics_ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StudyPageTest extends AppTest {

	/** The first section, opened from the menu as a user does. */
	StudyPage openSection() {
		return (StudyPage) follow(click(startApp(), R.id.lStudy1));
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static int imageWidth(StudyPage page) {
		ViewGroup holder = page.findViewById(R.id.image_view_holder);
		// An empty holder counts as width 0; otherwise the width is the one set on its first
		// child.
		return holder.getChildCount() == 0 ? 0 : holder.getChildAt(0).getLayoutParams().width;
	}

	@Test
	public void showsTheFirstPage() {
		StudyPage page = openSection();
		assertEquals("Units and Measurement", text(page, R.id.examTitle));
		assertEquals("Physical quantities", text(page, R.id.heading));
		assertTrue(text(page, R.id.para).startsWith("A physical quantity is anything"));
		// The counter reads Page.current/total, counted from 1; this section has three pages.
		assertEquals("Page.1/3", text(page, R.id.pageCount));
	}

	@Test
	public void buttonsAndSeekBarTurnPagesWithinTheSection() {
		StudyPage page = openSection();
		SeekBar bar = page.findViewById(R.id.sSeekBar);
		// On the first page, previous leaves the reader where it is.
		click(page, R.id.previous);
		assertEquals("Page.1/3", text(page, R.id.pageCount));
		click(page, R.id.next);
		assertEquals("The SI base units", text(page, R.id.heading));
		// The bar holds page × 100 / pages in whole numbers: page 2 of 3 gives 200 / 3 = 66, and
		// page 3 gives 100.
		assertEquals(66, bar.getProgress());
		click(page, R.id.next);
		// The second of these taps is already on the last page and leaves the reader at 3/3.
		click(page, R.id.next);
		assertEquals("Page.3/3", text(page, R.id.pageCount));
		assertEquals(100, bar.getProgress());

		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(40);
		// The drag is applied only when the touch ends; the test expects progress 40 to land on
		// page 1.
		drag.onStopTrackingTouch(bar);
		assertEquals("Page.1/3", text(page, R.id.pageCount));
	}

	@Test
	public void fontButtonStepsTheTextSize() {
		StudyPage page = openSection();
		TextView para = page.findViewById(R.id.para);
		float size = para.getTextSize();
		click(page, R.id.fontsize);
		// Each tap adds 2 to the size; after four taps (+8) the fifth returns to the starting
		// size.
		assertEquals(size + 2, para.getTextSize(), 0.01);
		click(page, R.id.fontsize);
		click(page, R.id.fontsize);
		click(page, R.id.fontsize);
		assertEquals(size + 8, para.getTextSize(), 0.01);
		click(page, R.id.fontsize);
		assertEquals(size, para.getTextSize(), 0.01);
	}

	@Test
	public void imageTapCyclesSmallMediumLarge() {
		StudyPage page = openSection();
		// The first page expects a holder child of width 1; the second page, opened next, carries
		// a real image.
		assertEquals(1, imageWidth(page));
		click(page, R.id.next);
		int small = imageWidth(page);
		click(page, R.id.image_view_holder);
		int medium = imageWidth(page);
		click(page, R.id.image_view_holder);
		int large = imageWidth(page);
		// The third tap returns the image to its small width.
		click(page, R.id.image_view_holder);
		assertTrue(small > 1 && small < medium && medium < large);
		assertEquals(small, imageWidth(page));
	}

	@Test
	public void speechReadsThePageWhenSwitchedOnAndStopsOnPause() {
		StudyPage page = openSection();
		View speech = page.findViewById(R.id.bSpeech);
		assertEquals(View.INVISIBLE, speech.getVisibility());
		// The speech button stays invisible until the engine reports SUCCESS to its init listener.
		shadowOf(page.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(View.VISIBLE, speech.getVisibility());
		click(page, R.id.bSpeech);
		assertTrue(shadowOf(page.tts).getLastSpokenText().startsWith("A physical quantity"));
		click(page, R.id.next);
		// While speech is on, turning a page reads the new page aloud.
		assertTrue(shadowOf(page.tts).getLastSpokenText().startsWith("The SI system"));
		click(page, R.id.bSpeech);
		// Switching speech off leaves the empty string as the last spoken text.
		assertEquals("", shadowOf(page.tts).getLastSpokenText());
		page.onPause();
		assertTrue(shadowOf(page.tts).isStopped());
	}

	@Test
	public void backAsksBeforeLeaving() {
		StudyPage page = openSection();
		page.onBackPressed();
		assertFalse(page.isFinishing());
		assertEquals("Exit this study-page ?", shadowOf(latestDialog()).getMessage().toString());
		// Only the dialog's positive button finishes the page.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void missingTextEndsTheReader() {
		Intent intent = new Intent(app, StudyPage.class).putExtra("ResourceID", "no_such_text")
				.putExtra("Title", "None");
		// Only create() is run, because the reader ends itself there when the resource is missing.
		StudyPage page = Robolectric.buildActivity(StudyPage.class, intent).create().get();
		assertTrue(page.isFinishing());
		assertEquals("Pages not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parsePagesCutsImageNamesDropsShortParagraphsAndJoinsLines() {
		StudyPage page = openSection();
		// Text before the first ** marker forms page 0. The HEAD=One block becomes page 1, and the
		// two lines after its PARA= stay joined by their newline.
		assertEquals(2, page.parsePages("A plain line\n** HEAD=One\n** IMG=fig_orbit.png\n** PARA=First line\nsecond line\n"
				+ "** PARA=abc\n** HEAD=Two\n** PARA=Text"));
		page.showPage(1);
		assertEquals("One", text(page, R.id.heading));
		assertEquals("First line\nsecond line", text(page, R.id.para));
		// The IMG line gives page 1 an image wider than 1.
		assertTrue(imageWidth(page) > 1);
		page.showPage(0);
		assertEquals("A plain line", text(page, R.id.para));
	}
}
