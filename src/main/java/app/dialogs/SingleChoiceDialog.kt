package app.dialogs

import android.content.Context

/** A pick-list dialog where a tap picks one entry and closes the list. */
open class SingleChoiceDialog(context: Context, theme: Int) : GeofenceDialog(context, theme, false)
