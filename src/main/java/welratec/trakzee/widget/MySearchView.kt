package welratec.trakzee.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Filterable
import androidx.appcompat.widget.SearchView

/**
 * The search action view of the report menus. Given an adapter, each change of the query text
 * filters that adapter; a listener set later with setOnQueryTextListener replaces this.
 */
class MySearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr) {

    fun setAdapter(adapter: Filterable?) {
        setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.filter?.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                clearFocus()
                return true
            }
        })
    }
}
