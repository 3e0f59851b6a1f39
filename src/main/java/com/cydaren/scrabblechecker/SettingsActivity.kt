/*
 * Screen that hosts the preference list: the activity inflates its layout and swaps a
 * SettingsFragment into the content frame, and the fragment builds its preferences from the
 * settings XML resource.
 */
package com.cydaren.scrabblechecker

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat
import app.core.BaseActivity

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, SettingsFragment()).commit()
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.settings)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // A transparent divider with zero height removes visible separators between preference
            // rows; it is set after super so the list view already exists.
            setDivider(ColorDrawable(Color.TRANSPARENT))
            setDividerHeight(0)
        }
    }
}
