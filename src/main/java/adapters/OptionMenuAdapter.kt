/*
 * Binds option menu entries to drawer rows that show a name and an icon, and forwards row clicks
 * to the base adapter's item click listener.
 */
package adapters

import android.content.Context
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayDrawerItemBinding
import app.utils.MarkerIconFactory
import welratec.trakzee.models.OptionMenuItem

class OptionMenuAdapter(private val mContext: Context
) : BaseRecyclerAdapter<OptionMenuItem, LayDrawerItemBinding>(
    LayDrawerItemBinding::inflate
) {

    private val imageHelper = MarkerIconFactory(mContext)

    fun setOptions(options: ArrayList<OptionMenuItem>) {
        replaceItems(options)
    }

    override fun bindItem(
        binding: LayDrawerItemBinding,
        item: OptionMenuItem,
        position: Int
    ) = with(binding) {
        tvMenuName.text = item.name
        // getIcon turns the item's image value into the drawable resource id passed to
        // getDrawable.
        ivMenuIcon.setImageDrawable(ContextCompat.getDrawable(mContext, imageHelper.getIcon(item.image)))
        // The click passes the position captured at bind time together with the item.
        menuItemContainer.setOnClickListener { getItemClickListener()?.invoke(position, item) }
    }
}
