/*
 * Static device helpers. One gives a colon-separated hex fingerprint of the app's first signing
 * certificate; the others give screen size and density from display metrics.
 */
package net.zalsarix.app.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

public class HDevice {

	// fingerprint of the app's signing certificate, e.g. algorithm "MD5" or "SHA1"
	public static String getCertificate(Application app, String algorithm) {
		try {
			Signature[] signatures = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			StringBuilder s = new StringBuilder();
			// Only the first signature is hashed. Each digest byte becomes two uppercase hex
			// digits, so a 16-byte MD5 digest gives 16 pairs joined by 15 colons.
			for (byte b : MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray())) {
				s.append(s.length() > 0 ? ":" : "").append(String.format("%02X", b));
			}
			return s.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// 2: width, 3: height, in pixels
	public static int getScreenSize(int dimension) {
		// System resources give the metrics of the whole display, independent of any activity
		// context.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Any value other than 2 returns the height.
		return dimension == 2 ? metrics.widthPixels : metrics.heightPixels;
	}

	public static float getScreenDensity(Context ctx) {
		return ctx.getResources().getDisplayMetrics().density;
	}
}
