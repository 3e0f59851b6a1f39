/*
 * Calls each dialog listener in list order with the same dialog; an empty list does nothing.
 */
package dialogs

import com.afollestad.materialdialogs.MaterialDialog

fun List<(MaterialDialog) -> Unit>.invokeAll(dialog: MaterialDialog) {
    for (listener in this) {
        listener(dialog)
    }
}
