package app.tableitem

import android.view.Gravity

/**
 * One column of a report table: its title, width in dp (0 takes the table's default), text
 * gravity and the key of the value it shows.
 */
class TableTitleItem(
    val title: String,
    val width: Int = 0,
    val align: Int = Gravity.START,
    val key: String = "",
    val isFillWidth: Boolean = false,
    val isExpandLayout: Boolean = false,
)
