package com.soltevel.physics_ebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The start command's host (not a test): starts the app from its launcher and prints the screen it opens. */
public class AppStart extends AppTest {
	@Test
	public void start() {
		Activity screen = startApp();
		System.out.println("Started " + screen.getClass().getName() + "; it shows:");
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		// A hidden view is skipped along with all its children.
		if (!view.isShown())
			return;
		// Empty texts are left out, and newlines become spaces so each text prints on one line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
