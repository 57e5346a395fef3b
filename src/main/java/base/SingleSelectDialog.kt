package base

import android.content.Context
import app.dialogs.GeofenceDialog

/** A pick-list dialog where a tap picks one entry and closes the list. */
open class SingleSelectDialog(context: Context, theme: Int) : GeofenceDialog(context, theme, false)
