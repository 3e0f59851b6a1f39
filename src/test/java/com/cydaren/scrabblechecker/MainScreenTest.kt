/*
 * Drives the word-checking screen under Robolectric through the shared helpers. Each test starts a
 * fresh activity with startApp, and most settle the first-start dialogs with firstStartChoices.
 * The tests then type text, click views or call the menu handler, and read back the views, text
 * spans, toasts and default shared preferences. Where a test changes a preference, it moves the
 * controller through pause/resume or stop/restart so the activity picks up the change before the
 * asserts run.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Returns the EditText's live text, so the spans the checker put on the typed words can be
     * read back after a check.
     */
    private fun WordChecker.input() = findViewById<EditText>(R.id.wordsInput).text
    private fun WordChecker.result() = findViewById<TextView>(R.id.resultText).text.toString()

    @Test
    fun checkMarksTheWordsNotAccepted() {
        val app = startApp().firstStartChoices().get()
        app.type("CAT XYZQ DOG")

        assertEquals(app.getString(R.string.unacceptable), app.result())
        assertEquals(R.drawable.unaccept, shadowOf(app.findViewById<ImageView>(R.id.resultIcon).drawable).createdFromResId)
        val text = app.input() as Spanned
        // With "CAT XYZQ DOG", single() fails unless exactly one italic span exists, so only XYZQ
        // may be marked and the accepted words must stay plain.
        val italic = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.ITALIC, italic.style)
        assertEquals("XYZQ", text.subSequence(text.getSpanStart(italic), text.getSpanEnd(italic)).toString())
        // The colour span is also expected once, covering the same single unaccepted word.
        assertEquals(app.getColor(R.color.unacceptable), text.getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor)

        // Typing replaces the whole text, so the old spans go with it and the overall result
        // switches to acceptable.
        app.type("CAT DOG")
        assertEquals(app.getString(R.string.acceptable), app.result())
        assertEquals(R.drawable.accept, shadowOf(app.findViewById<ImageView>(R.id.resultIcon).drawable).createdFromResId)
    }

    @Test
    fun withoutHighlightingOnlyTheOverallResultShows() {
        val controller = startApp().firstStartChoices()
        // The flag is written after the activity is already running, so it only takes effect
        // because the pause/resume on the next line makes the activity read the setting again.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("HighlightUnaccepted", false).apply()
        controller.pause().resume()
        val app = controller.get()
        app.type("CAT XYZQ")

        assertEquals(app.getString(R.string.unacceptable), app.result())
        // Only StyleSpan instances are counted, because an EditText may hold spans of other types
        // of its own.
        assertEquals(0, (app.input() as Spanned).getSpans(0, app.input().length, Any::class.java).count { it is StyleSpan })
    }

    @Test
    fun inputErrorsAreToldAndNothingIsChecked() {
        val app = startApp().firstStartChoices().get()
        // Input that is only spaces gets the require-word toast, and the 17-letter word gets the
        // too-long toast.
        app.type("  ")
        assertEquals(app.getString(R.string.msg_require_word), ShadowToast.getTextOfLatestToast())
        app.type("ABCDEFGHIJKLMNOPQ")
        assertEquals(app.getString(R.string.msg_word_too_long), ShadowToast.getTextOfLatestToast())
        // Neither bad input may have reached a check, so the result panel must still be hidden.
        assertFalse(app.findViewById<View>(R.id.resultPanel).isShown)
    }

    @Test
    fun clearEmptiesTheInput() {
        val app = startApp().firstStartChoices().get()
        app.type("CAT")
        app.findViewById<View>(R.id.clearButton).performClick()
        assertEquals("", app.input().toString())
    }

    @Test
    fun theChosenWordListIsSavedAndShown() {
        val controller = startApp()
        val app = controller.get()
        // On a first start the picker is up before any choice is made, so it is fetched before
        // firstStartChoices closes it, and it must not be cancelable.
        val picker = dialogTitled(app.getString(R.string.dlg_title_select_dict))!!
        assertFalse(picker.cancelable)
        // Item 2 is expected to store "ODS8" under the "Dictionary" key and to show its label with
        // the language in brackets.
        controller.firstStartChoices(2)
        assertEquals("ODS8", PreferenceManager.getDefaultSharedPreferences(app).getString("Dictionary", ""))
        assertEquals("ODS8 (French)", app.findViewById<TextView>(R.id.wordListName).text.toString())

        // The list can be changed both from the dictionary button and from the menu, and both open
        // the dialog with the same title.
        app.findViewById<View>(R.id.dictionaryButton).performClick()
        dialogTitled(app.getString(R.string.dlg_title_select_dict))!!.clickItem(1)
        assertEquals("OSPD6 (English, UK)", app.findViewById<TextView>(R.id.wordListName).text.toString())

        app.onOptionsItemSelected(RoboMenuItem(R.id.menuDictionary))
        dialogTitled(app.getString(R.string.dlg_title_select_dict))!!.clickItem(0)
        assertEquals("OWL4", PreferenceManager.getDefaultSharedPreferences(app).getString("Dictionary", ""))
    }

    @Test
    fun sharedTextIsCheckedAtOnce() {
        // Lower-case text with a comma and "!" is expected to come back upper-cased, without
        // punctuation, with single spaces between words, and already checked.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cat, qzxv!")
        val app = startApp(intent).get()
        assertEquals("CAT QZXV", app.input().toString())
        assertEquals(app.getString(R.string.unacceptable), app.result())
    }

    @Test
    fun aSettingsChangeAppliesOnReturn() {
        val controller = startApp().firstStartChoices()
        val app = controller.get()
        app.onOptionsItemSelected(RoboMenuItem(R.id.menuSettings))
        // Selecting Settings only records the started intent, so the test checks its target and
        // then builds SettingsActivity from that same intent itself.
        val settingsIntent = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settingsIntent.component!!.className)

        // The main activity is paused and stopped while the settings screen is up, and later
        // restarted and resumed, as it would be when the user leaves and comes back.
        controller.pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.content_frame) as PreferenceFragmentCompat
        val dictionary = fragment.findPreference<ListPreference>("Dictionary")!!
        // The entry values are expected in this order, which matches the picker indexes used
        // elsewhere: 0 for OWL4 and 2 for ODS8.
        assertEquals(listOf("OWL4", "OSPD6", "ODS8"), dictionary.entryValues.map { it.toString() })
        dictionary.value = "ODS8"
        settings.finish()
        controller.restart().resume()
        // Drains the main looper so any work posted on return has run before the views are read.
        idle()

        assertEquals("ODS8 (French)", app.findViewById<TextView>(R.id.wordListName).text.toString())
        // With ODS8 chosen, the definition button is expected to be gone.
        assertEquals(View.GONE, app.findViewById<View>(R.id.definitionButton).visibility)
    }

    @Test
    fun switchingTheLanguageShowsItsStrings() {
        val controller = startApp().firstStartChoices()
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("Language", "fr").apply()
        // A full stop/restart is used here, not just pause/resume, before the French strings are
        // expected on both the button and the app name.
        controller.pause().stop().restart().resume()
        idle()
        val app = controller.get()
        assertEquals("Vérifier", app.findViewById<TextView>(R.id.checkButton).text.toString())
        assertEquals("Vérificateur de mots", app.getString(R.string.app_name))
    }

    @Test
    fun backTwiceExits() {
        val app = startApp().firstStartChoices().get()
        // The first back press only shows the confirm-exit toast and leaves the activity running;
        // the second one finishes it.
        app.onBackPressed()
        assertEquals(app.getString(R.string.msg_confirm_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(app.isFinishing)
        app.onBackPressed()
        assertTrue(app.isFinishing)
    }

    @Test
    fun exitMenuFinishes() {
        val app = startApp().firstStartChoices().get()
        app.onOptionsItemSelected(RoboMenuItem(R.id.menuExit))
        assertTrue(app.isFinishing)
    }

    @Test
    fun rotatingUpdatesTheResultPanel() {
        val controller = startApp().firstStartChoices()
        val app = controller.get()
        // The current configuration is copied so that only the orientation differs in the change
        // passed to the controller.
        val landscape = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        controller.configurationChange(landscape)
        // In landscape the result panel shows and the ad container is gone; after turning back to
        // portrait the result panel is gone.
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.resultPanel).visibility)
        assertEquals(View.GONE, app.findViewById<View>(R.id.adContainer).visibility)
        val portrait = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT }
        controller.configurationChange(portrait)
        assertEquals(View.GONE, app.findViewById<View>(R.id.resultPanel).visibility)
    }
}
