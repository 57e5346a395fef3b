package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Explains a form field (e.g. the reference number) in a message with an OK button. */
class ReferenceDialog(context: Context, title: String, message: String) : AlertDialog(context) {

    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }
    }
}
