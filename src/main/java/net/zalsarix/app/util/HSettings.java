/*
 * Thin static wrapper over the private "settings" SharedPreferences file of the app context,
 * covering string values and a text dump of everything stored.
 */
package net.zalsarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import net.zalsarix.app.App;

/**
 * The app's shared preferences
 */
public class HSettings {

	/**
	 * Looked up on every call and depends on App.onCreate having set the static context.
	 */
	private static SharedPreferences prefs() {
		return App.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// apply writes to disk asynchronously, but a getString right after it already sees the new
		// value.
		prefs().edit().putString(key, value).apply();
	}

	// every stored preference as "key: value" lines, with the value's type where withTypes
	public static String getAll(boolean withTypes) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			Object v = e.getValue();
			s.append(e.getKey()).append(": ").append(v);
			// A null value prints as "null" with no type suffix.
			if (withTypes && v != null) {
				s.append(" (").append(v.getClass().getSimpleName()).append(")");
			}
			s.append("\n");
		}
		return s.toString();
	}
}
