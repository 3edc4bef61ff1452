/*
 * Keeps string values in one private preferences file and derives the free trial from a first-use
 * time stored there. hasAccess writes that time on its first call and compares against it on every
 * later call. showAccessDialog is what callers show once hasAccess turns false, and its buy button
 * opens Billing.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.soltevel.physics_ebook.Billing;

/** Values kept in the app's SharedPreferences, and the free trial that gates the study pages. */
public class Prefs {
	static final String FILE = "physics_ebook";
	static final String firstUseKey = "firstUse";
	/**
	 * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
	 */
	static final long TRIAL_MILLIS = 7L * 24 * 60 * 60 * 1000;

	public static void save(Context c, String key, String value) {
		// apply() updates the in-memory values at once, so a read right after sees the new value.
		c.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String read(Context c, String key) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
	}

	/** True during the trial period, counted from the first time this check runs. */
	public static boolean hasAccess(Context c) {
		long now = System.currentTimeMillis();
		String firstUse = read(c, firstUseKey);
		if (firstUse == null) {
			firstUse = String.valueOf(now);
			save(c, firstUseKey, firstUse);
		}
		// The limit is exclusive: with first use at T, a check at T + 604,800,000 gives exactly
		// TRIAL_MILLIS and returns false.
		return now - Long.parseLong(firstUse) < TRIAL_MILLIS;
	}

	public static void showAccessDialog(final Activity activity, int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Free period ended");
		builder.setMessage("The free study period is over. Buy premium to go on studying.")
				.setPositiveButton("Buy premium", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivity(new Intent(activity, Billing.class));
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}
}
