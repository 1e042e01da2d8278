package com.dalvaren.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Utils {
	/**
	 * This method converts density independent pixels to device specific pixels.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need to convert into px
	 * @param c
	 *            Context to get resources and device specific display metrics
	 * @return An int value to represent px equivalent to dp value
	 */
	public static int convertDpToPixel(float dp, Context c) {
		Resources resources = c.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi is scaled against the 160 dpi baseline. For example, 10 dp at 320 dpi gives
		// 20 px. The cast truncates, so 3 dp at 240 dpi gives 4.5, which becomes 4.
		int px = (int) ((metrics.densityDpi / 160f) * dp);
		return px;
	}

	/**
	 * Basic analyse of connectivity
	 */
	public static boolean isConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether the wifi network is connected or connecting
	 */
	public static boolean isWifiActivated(Context c) {
		boolean wifiIsActivated = false;
		if (c != null) {
			ConnectivityManager conMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns false when c is null or when no Wi-Fi network info exists. Otherwise it
			// is true while that network is connected or connecting.
			wifiIsActivated = (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) ? true : false;
		}
		return wifiIsActivated;
	}

	/**
	 * Test if the market application is installed
	 */
	public static boolean isMarketAvailable(Context mContext, String marketPackageUrl) {
		boolean available = false;
		try {
			// Only the installed state of "com.android.vending" decides the result.
			// NameNotFoundException leaves it false.
			mContext.getPackageManager().getApplicationInfo("com.android.vending", 0);
			available = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return available;
	}

	/**
	 * @return boolean une activite peut ouvrir l'url
	 */
	public static boolean isIntentMarketAvailable(Context mContext, String internalUrl) {
		final PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(internalUrl));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity can handle the VIEW intent as a default (implicit)
		// target.
		return list.size() > 0;
	}

	/**
	 * @return boolean le package a une activite de lancement
	 */
	public static boolean isIntentApkAvailable(Context mContext, String packageName) {
		Intent intent = null;
		try {
			// Both a null launch intent and any thrown exception give false.
			intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		} catch (Exception e) {

		}

		return intent != null;

	}

	/**
	 * @param packageName
	 * @param context
	 * @return boolean si l'application est installée
	 */
	public static boolean launchAppOrStore(String packageName, Context context) {

		boolean isInstall = true;
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			isInstall = false;
		}

		// The return value reports only whether the package was installed, not whether an activity
		// actually started.
		if (isInstall) {
			Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			try {
				if (LaunchIntent != null) {
					context.startActivity(LaunchIntent);
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();

			}
		} else {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=" + packageName));
			// Pinning the package makes only that store app handle the intent. Without it, an
			// ActivityNotFoundException is caught and printed.
			marketIntent.setPackage("com.android.vending");

			try {
				context.startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		}

		return isInstall;
	}

	/**
	 * Sauvegarde une valeur sous forme de String Utilise les sharedPreference
	 * 
	 * @param c
	 *            context
	 * @param pref
	 *            identifiant du projet
	 * @param key
	 *            cle d'acces
	 * @param value
	 *            valeur a enregistrer
	 */
	public static void addPrefs(Context c, String pref, String key, String value) {
		// The same pref name addresses the same file in every method of this class.
		SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Concatenation stores a null value as the text "null" instead of removing the key.
		editor.putString(key, "" + value);
		// commit() writes synchronously, so a caller on the main thread waits for the disk write.
		editor.commit();
	}

	/**
	 * Sauvegarde une valeur sous forme de booleen Utilise les sharedPreference
	 * 
	 * @param c
	 *            context
	 * @param pref
	 *            identifiant du projet
	 * @param key
	 *            cle d'acces
	 * @param value
	 *            valeur a enregistrer
	 */
	public static void addPrefsBoolean(Context c, String pref, String key, Boolean value) {
		SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// value is unboxed here, so a null Boolean throws NullPointerException.
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void addPrefsInt(Context c, String pref, String key, int value) {
		SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Permet de recuperer une valeur
	 * 
	 * @param c
	 *            context
	 * @param pref
	 *            identifiant du projet
	 * @param key
	 *            cle d'acces
	 * @param default_result
	 *            retour par defaut si la valeur n'a jamais été modifiée
	 * @return String la valeur recherche
	 */
	public static String getPrefsString(Context c, String pref, String key, String default_result) {
		// A NullPointerException from the lookup (for example a null context) yields
		// default_result.
		String res = default_result;
		try {
			SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
			res = settings.getString(key, default_result);
		} catch (NullPointerException nu) {

		}
		return res;
	}

	public static void addPrefsLong(Context c, String pref, String key, long value) {
		SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getPrefsLong(Context c, String pref, String key, long default_result) {
		// res starts at 0 rather than default_result, so a caught NullPointerException returns 0.
		long res = 0;
		try {
			SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
			res = settings.getLong(key, default_result);
		} catch (NullPointerException nu) {

		}
		return res;
	}

	public static Boolean getPrefsBoolean(Context c, String pref, String key, boolean default_result) {
		Boolean res = default_result;
		try {
			SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
			res = settings.getBoolean(key, default_result);
		} catch (NullPointerException nu) {

		}
		return res;
	}

	public static int getPrefsInt(Context c, String pref, String key, int default_result) {
		int res = default_result;
		try {
			SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
			res = settings.getInt(key, default_result);
		} catch (NullPointerException nu) {

		}
		return res;
	}

	/**
	 * Permet de supprimer un shared pref par nom d'id
	 */
	public static void removePrefs(Context c, String pref) {
		SharedPreferences settings = c.getSharedPreferences(pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clears every key under this pref name in one commit.
		editor.clear();
		editor.commit();
	}

	public static String stringFromAsset(String asset, Context mContext) {
		InputStream is;
		// Any IOException while opening or reading results in an empty string.
		String stringFromAsset = "";
		try {
			is = mContext.getResources().getAssets().open(asset);
			stringFromAsset = inputStreamAsString(is);
		} catch (IOException e) {
		}
		return stringFromAsset;
	}

	public static String inputStreamAsString(InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			// Every line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
			sb.append(line + "\n");
			// Reading also stops as soon as ready() says no more data is available without
			// blocking, not only at end of stream.
			if (!br.ready()) {
				break;
			}
		}
		// Closing the reader also closes the passed stream.
		br.close();
		return sb.toString();
	}

	/**
	 * The NewApi lint warning is suppressed because executeOnExecutor is only reached behind the
	 * SDK check below.
	 */
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T t, P... params) {
		// From Honeycomb on, execute() runs tasks one at a time. The thread pool lets several
		// tasks run concurrently and in no fixed order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			t.execute(params);
		}

	}

	public static boolean isXLarge(Context c) {
		// The mask isolates the screen size bits, so isXLarge and isLarge are never both true.
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isLarge(Context c) {
		return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
