package dialogs

import widgets.DialogHolder

fun List<(DialogHolder) -> Unit>.invokeAll(dialog: DialogHolder) {
    for (listener in this) {
        listener(dialog)
    }
}
