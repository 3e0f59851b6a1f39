/*
 * Static helpers that always use the default SharedPreferences of the application context, so any
 * context passed in reads and writes the same store.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

	public static SharedPreferences getPreferences(Context context) {
		Context appContext = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}


	public static String getString(Context context, String prefName, String default_value) {
		SharedPreferences settings = getPreferences(context);
		String value = settings.getString(prefName, default_value);
		return value;
	}


	public static boolean getBoolean(Context context, String key, boolean default_value) {
		SharedPreferences settings = getPreferences(context);
		return settings.getBoolean(key, default_value);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences settings = getPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes the change synchronously on the calling thread before returning.
		editor.commit();
	}

}
