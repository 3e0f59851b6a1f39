/*
 * Returns the dialog's checkbox prompt, throwing IllegalStateException when no buttons layout is
 * attached.
 */
package ui.dialog

import android.widget.CheckBox
import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.getCheckBoxPrompt(): CheckBox =
    view.buttonsLayout?.checkBoxPrompt ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
