package app.callback

/**
 * Implemented by the screen hosting dashboard widgets: a widget asks it to open the date filter of
 * the widget at `position`.
 */
interface FilterSelectionCallback {
    fun openFilterSelection(position: Int)

    fun onFilterSelected(position: Int) = openFilterSelection(position)
}
