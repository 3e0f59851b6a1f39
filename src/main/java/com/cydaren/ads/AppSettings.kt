/*
 * Reads and writes Int, String and Boolean values in the app's default SharedPreferences, with the
 * overload chosen by the type of the default or value. Every call goes through the application
 * context, so any Context passed in reaches the same store. Each write commits synchronously
 * before returning.
 */
package com.cydaren.ads

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object AppSettings {
    private fun preferences(context: Context): SharedPreferences {
        val appContext = context.applicationContext
        return PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    fun read(context: Context, key: String, defaultValue: Int): Int {
        return preferences(context).getInt(key, defaultValue)
    }

    fun write(context: Context, key: String, value: Int) {
        val settings = preferences(context)
        val editor = settings.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    fun read(context: Context, key: String, defaultValue: String): String? {
        return preferences(context).getString(key, defaultValue)
    }

    fun read(context: Context, key: String, defaultValue: Boolean): Boolean {
        return preferences(context).getBoolean(key, defaultValue)
    }

    fun write(context: Context, key: String, value: String) {
        val settings = preferences(context)
        val editor = settings.edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun write(context: Context, key: String, value: Boolean) {
        val settings = preferences(context)
        val editor = settings.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }
}
