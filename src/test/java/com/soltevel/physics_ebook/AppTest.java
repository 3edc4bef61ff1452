/*
 * Drives the app in Robolectric the way a user would: start the launcher, click a view or a dialog
 * button, then follow the activity that was started. Each helper runs the main looper's queued
 * work afterwards. That way callbacks posted to the main thread, such as the billing client's
 * answers, have landed before a test asserts.
 */
package com.soltevel.physics_ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as its users do and follows it from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void freshProcess() {
		app = RuntimeEnvironment.getApplication();
		// Static flags and the store's held purchases keep their values between tests, so each
		// test is reset to start unpaid and with no purchase.
		Options.premiumUnlocked = false;
		BillingClient.held.clear();
		BillingClient.payNextFlow = false;
	}

	/** Starts the manifest's launcher activity and returns the screen it opens. */
	public static Activity startApp() {
		Application app = RuntimeEnvironment.getApplication();
		return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, so its views are laid
			// out and clickable.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the given one asked for. */
	public static Activity follow(Activity from) {
		// Runs queued work first so that a start posted to the main thread is recorded; with no
		// started activity the next line gets null and cannot start anything.
		idle();
		return start(shadowOf(from).getNextStartedActivity());
	}

	public static Activity click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
		return activity;
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void clickDialog(int whichButton) {
		latestDialog().getButton(whichButton).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
