package util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the study texts kept as raw resources. */
public class ContentStore {

	/** The whole UTF-8 text of the raw resource of that name, or null when there is none. */
	public static String readResourceText(Context c, String resourceId) {
		int id = c.getResources().getIdentifier(resourceId, "raw", c.getPackageName());
		// getIdentifier gives 0 when no raw resource has that name.
		if (id == 0)
			return null;
		try (InputStream is = c.getResources().openRawResource(id)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			// Decoding once at the end keeps a multibyte character whole when it falls across two
			// buffers.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
