/*
 * Static logger wrapping android.util.Log. Every call adds a timestamped line to an in-memory
 * queue capped at 200 entries, whether or not App.LOG_ENABLED is set; logcat output happens only
 * when it is set. e() also keeps the latest error text for the info dialog. A burst of taps passed
 * to processDebugClicks opens a debug dialog. From it the user can view, send or clear the queued
 * log, or pick the navigation URL stored through App. Queue access is serialized on Log.class by
 * the synchronized static methods and by the Clear button.
 */
package net.zalsarix.app.util;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.zalsarix.app.App;

/**
 * Global static logging class
 *
 */

public class Log {

	/**
	 * Cap on queued lines. addToQueue drops the oldest line once the size goes past it.
	 */
	private static final int QUEUE_MAX = 200;
	private static final Queue<String> queue = new LinkedList<String>();
	/**
	 * Holds only the most recent error. Clear resets it to null.
	 */
	private static String lastError = null;
	/**
	 * Count of taps that each followed the previous one within 3 seconds. It is reset after the
	 * dialog opens.
	 */
	private static int debugClicks = 0;
	private static long debugClickLast = 0;

	public static void i(String tag, String message) {
		addToQueue(tag, message);
		if (App.LOG_ENABLED) {
			android.util.Log.i(tag, "| Thread: " + Thread.currentThread().getName() + " | " + message);
		}
	}

	public static void e(String tag, String message) {
		addToQueue(tag, message, "ERROR");
		// Each error replaces the previous one. Errors also go into the queue tagged "ERROR" for
		// highlighting.
		lastError = tag + " | Thread: " + Thread.currentThread().getName() + "\n" + message;
		if (App.LOG_ENABLED) {
			android.util.Log.e(tag, "| Thread: " + Thread.currentThread().getName() + " | " + message);
		}
	}

	public static void d(String tag, String message) {
		addToQueue(tag, message);
		if (App.LOG_ENABLED) {
			android.util.Log.d(tag, "| Thread: " + Thread.currentThread().getName() + " | " + message);
		}
	}

	public static void v(String tag, String message) {
		addToQueue(tag, message);
		if (App.LOG_ENABLED) {
			android.util.Log.v(tag, "| Thread: " + Thread.currentThread().getName() + " | " + message);
		}
	}

	public static void w(String tag, String message) {
		addToQueue(tag, message);
		if (App.LOG_ENABLED) {
			android.util.Log.w(tag, "| Thread: " + Thread.currentThread().getName() + " | " + message);
		}
	}

	/**
	 * Does nothing, not even queueing, while logging is disabled. Each key becomes one line with
	 * its value and class name, using "[null]" for null values.
	 */
	public static void dumpBundle(String tag, Bundle b) {
		if (App.LOG_ENABLED) {
			if (b == null) {
				addToQueue(tag, "dumpBundle(null)");
				android.util.Log.d(tag, "| dumpBundle(null)");
				return;
			}
			for (String k : b.keySet()) {
				Object v = b.get(k);
				String msg = String.format("dumpBundle | key: %s, val: %s (%s)", k,
				v != null ? v.toString() : "[null]",
				v != null ? v.getClass().getName() : "[null]");
				addToQueue(tag, msg);
				if (App.LOG_ENABLED) {
					android.util.Log.d(tag, "| " + msg);
				}
			}
		}
	}

	private static void addToQueue(String tag, String message) {
		addToQueue(tag, message, null);
	}

	/**
	 * Being static synchronized, this locks Log.class, the same lock used by getLogStringBuilder
	 * and the Clear button. Exceptions are swallowed so a logging call never throws into its
	 * caller.
	 */
	private static synchronized void addToQueue(String tag, String message, String level) {
		try {
			// For example: "<time> | FrgWebBase | ERROR | Thread: main | msg". The " | ERROR | "
			// segment is what getLogStringBuilder looks for.
			queue.add(HTime.ms2YmdHisText() +
						   " | " + tag + (level != null ? " | " + level : "") +
						   " | Thread: " + Thread.currentThread().getName() +
						   " | " + message);
			// Adding the 201st line drops the first, so at most 200 are kept.
			if (queue.size() > QUEUE_MAX) {
				queue.poll();
			}
		} catch (Exception e) {
		}
	}

	//region DEBUG DIALOG

	public static void processDebugClicks(final Context ctx) {
		// The first tap or a slow tap resets the count to 0, and each tap within 3000 ms of the
		// previous one adds 1. Six quick taps give 0,1,2,3,4,5, and the sixth opens the dialog.
		debugClicks = (debugClickLast > (System.currentTimeMillis() - 3000)) ? debugClicks + 1 : 0;
		if (debugClicks > 4) {
			showDialogDebug(ctx);
			debugClicks = 0;
		}
		debugClickLast = System.currentTimeMillis();
	}

	public static void showDialogDebug(final Context ctx) {
		String title = "App info";
		String message = getBaseInfoString(ctx);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("Log", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showDialogLog(ctx);
					}
				})
				.setNeutralButton("Navi URL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showDialogBaseUrl(ctx);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		((TextView) dialog.findViewById(android.R.id.message)).setTextSize(11);
	}

	public static void showDialogLog(final Context ctx) {
		String title = "Last 200 log messages";
		SpannableStringBuilder message = getLogStringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// An empty handler still closes the dialog, because AlertDialog buttons
					// dismiss by default.
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNegativeButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + ctx.getPackageName() + "] App debug info");
						// The shared text is the info block, a separator and then the queued log
						// lines.
						sendIntent.putExtra(Intent.EXTRA_TEXT, getBaseInfoString(ctx) +
															  "\n\n---------------\n\n" + getLogStringBuilder());
						ctx.startActivity(Intent.createChooser(sendIntent, null));
					}
				})
				.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Uses the same lock as addToQueue, so clearing cannot interleave with an
						// add.
						synchronized (Log.class) {
							queue.clear();
						}
						lastError = null;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		((TextView) dialog.findViewById(android.R.id.message)).setTextSize(10);
	}

	public static void showDialogBaseUrl(final Context ctx) {
		final List<String> urls = App.getAllNaviUrls();
		//verify
		if (urls == null) {
			return;
		}
		// getting entries
		final String[] items = new String[urls.size()];
		urls.toArray(items);
		// If the current URL is not in the list, indexOf gives -1 and no item is preselected.
		int urlCurrentIndex = urls.indexOf(App.getNaviUrl());

		// init alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		AlertDialog dialog;
		builder.setTitle("Navi URL")
		// Set the action buttons
				.setSingleChoiceItems(items, urlCurrentIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Guards the index before urls.get, so an out-of-range value cannot throw.
						if (which < 0 || which > urls.size() - 1) {
							return;
						}
						String url = urls.get(which);
						App.setNaviUrl(url);
						Toast.makeText(ctx, "Navi URL: " + url, Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		dialog = builder.create();
		dialog.show();
	}

	public static String getBaseInfoString(final Context context) {
		String m = "Package: " + context.getPackageName() + "\n";
		m += "ENV: " + App.ENV + "\n";
		m += "APP_VERSION: 4.3.6\n";
		m += "APP_VERSION_INT: 2021100746\n";
		m += "-------------------------------------------\n";
		// install source
		PackageManager p = context.getPackageManager();
		// If package lookup fails, the installer, APK size and target SDK lines are skipped and
		// the rest of the report is still built.
		try {
			ApplicationInfo a = p.getApplicationInfo(context.getPackageName(), 0);
			String i = p.getInstallerPackageName(a.packageName);
			// The installer is labeled by comparing its package name with the store's package
			// name; a null installer gives the "NOT" label.
			m += "Installer: " + i + " (" + ("com.android.vending".equals(i) ? "Play Store" : "NOT Play Store") + ")\n";
			long length = new File(a.publicSourceDir).length();
			m += "APK size: " + HFileSystem.readableFileSize(length) + "\n";
			m += "targetSdkVersion: " + a.targetSdkVersion + "\n";
		} catch (Exception e) {
			e.printStackTrace();
		}
		m += "Signature MD5: " + HDevice.getCertificate((Application) App.getAppContext(), "MD5") + "\n";
		m += "Signature SHA1: " + HDevice.getCertificate((Application) App.getAppContext(), "SHA1") + "\n";
		m += "-------------------------------------------\n";
		// Android
		m += "Android: " + android.os.Build.VERSION.RELEASE + " (SDK_INT: " + android.os.Build.VERSION.SDK_INT + ")\n";
		// Manufacturer
		m += "Manufacturer: " + android.os.Build.MANUFACTURER + "\n";
		// Model
		m += "Model: " + android.os.Build.BRAND + ", " + android.os.Build.MODEL + "\n";
		// Product
		m += "Product: " + android.os.Build.PRODUCT + " (" + android.os.Build.DEVICE + ")\n";
		// Screen
		m += "Screen: " + HDevice.getScreenSize(2) + " x ";
		m += HDevice.getScreenSize(3) + " x ";
		m += HDevice.getScreenDensity(App.getAppContext()) + "\n";
		m += "-------------------------------------------\n";
		// Preferences
		m += "Preferences: \n" + HSettings.getAll(false) + "\n";
		// Error
		if (lastError != null) {
			m += "-------------------------------------------\n";
			m += "LAST ERROR: \n";
			m += lastError;
		}
		return m;
	}

	/**
	 * Returns "Log is empty." when the queue has no lines. Otherwise it lists one line per entry,
	 * oldest first, with error entries colored across their full length.
	 */
	public static synchronized SpannableStringBuilder getLogStringBuilder() {
		SpannableStringBuilder s = new SpannableStringBuilder();
		s.append("Log is empty.");
		if (queue.size() > 0) {
			s.clear();
			// error entries are highlighted
			for (String msg : queue) {
				if (msg.contains(" | ERROR | ")) {
					SpannableString sp = new SpannableString(msg);
					sp.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, msg.length(), 0);
					sp.setSpan(new BackgroundColorSpan(0xFFA02C2C), 0, msg.length(), 0);
					s.append(sp);
				} else {
					s.append(msg);
				}
				s.append("\n");
			}
		}
		return s;
	}

	//endregion
}
