/*
 * Shared Robolectric helpers for the screen tests. startApp builds and sets up WordChecker, and
 * dialogTitled finds a showing MaterialDialog by its title. The click and typing helpers act on a
 * view and then drain the main looper, so their effects can be checked straight away.
 * firstStartChoices settles the two dialogs of a first start on top of these.
 */
package com.cydaren.scrabblechecker

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cydaren.ads.AppLovinNetwork
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs every task queued on the main looper, so work the app posts has finished before the caller
 * asserts.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the launcher as the manifest does; ads state is per process, so a new start begins enabled. */
fun startApp(intent: Intent? = null): ActivityController<WordChecker> {
    AppLovinNetwork.isDisabled = false
    val controller = if (intent == null) Robolectric.buildActivity(WordChecker::class.java)
    else Robolectric.buildActivity(WordChecker::class.java, intent)
    controller.setup()
    idle()
    return controller
}

/**
 * Returns the last showing dialog with that title, or null when there is none; tests use the null
 * to assert that a dialog is absent.
 */
fun dialogTitled(title: String): MaterialDialog? =
    ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.md_text_title)?.text == title }

fun MaterialDialog.messageText(): String = findViewById<TextView>(R.id.md_text_message).text.toString()

fun MaterialDialog.clickItem(index: Int) {
    val list = getRecyclerView()
    // The list is measured at an exact width of 800 with an unspecified height and then laid out,
    // because its rows only exist after layout; without this, findViewHolderForAdapterPosition
    // returns null and the !! throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), 0)
    list.layout(0, 0, 800, list.measuredHeight)
    list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    idle()
}

fun MaterialDialog.click(which: WhichButton) {
    getActionButton(which).performClick()
    idle()
}

/** Chooses a list in the picker that a first start forces, and closes the ad-free offer. */
fun ActivityController<WordChecker>.firstStartChoices(listIndex: Int = 0): ActivityController<WordChecker> {
    // The offer may or may not be up, so it is closed only if present; the list picker must be
    // present, or the !! fails.
    dialogTitled(get().getString(R.string.ad_free_offer_title))?.dismiss()
    dialogTitled(get().getString(R.string.dlg_title_select_dict))!!.clickItem(listIndex)
    return this
}

fun WordChecker.type(text: String) {
    // Setting the text replaces the earlier text and its spans before Check is clicked.
    findViewById<TextView>(R.id.wordsInput).text = text
    findViewById<View>(R.id.checkButton).performClick()
    idle()
}
