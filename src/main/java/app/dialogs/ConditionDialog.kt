package app.dialogs

import android.content.Context
import base.SingleSelectDialog

/** Picks the condition type of a scheduled command. */
class ConditionDialog(context: Context, theme: Int) : SingleSelectDialog(context, theme) {

    /** The list of condition types is short, so it is shown without the search field. */
    fun initDialog() {
        disableSearch()
    }
}
