/*
 * Wraps one private preferences file named by PREF_NAME, opening it through the given context on
 * every read and write.
 */
package com.quaviro.knogdroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in its shared preferences.
 */
public class PreferenceConnector {

	private static final String PREF_NAME = "app_settings";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean readBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		// commit writes before returning, so a read straight afterwards sees the new value.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
