package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soltevel.physics_ebook.Options;

/** The launcher: opens the study menu and finishes. Also holds the saved premium state. */
public class MainActivity extends Activity {
	public static String premiumKey = "premium";

	/**
	 * Only the exact stored string "PREMIUM" counts; with nothing saved, read gives null and this
	 * gives false.
	 */
	public static boolean isPremium(Context c) {
		return "PREMIUM".equals(Prefs.read(c, premiumKey));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Options.class));
		finish();
	}
}
