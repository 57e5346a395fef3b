/*
 * Builds the navigation drawer list from DrawerItem entries, grouping them by screen id and
 * drawing a separator after each group's last entry. submitItems assigns each item a groupId,
 * sorts the list by it and stores it. getItemViewType then scans that list to choose between the
 * plain row (type 0) and the group-end row (type 1). Both holders fill a translated title and an
 * icon from the screen id, and pass clicks to the listener with the item and its adapter position.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.utils.MarkerIconFactory
import app.layout.binding.DrawerItemBinding
import app.layout.binding.DrawerLastItemBinding
import welratec.trakzee.models.DrawerItem

class DrawerAdapter(mContext: Context, onItemClickListener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only by submitItems, so counting, typing or binding before that call fails on the
     * unassigned lateinit property.
     */
    private lateinit var drawerItems: ArrayList<DrawerItem>
    private val context = mContext
    private val listener = onItemClickListener
    private val iconMapper = MarkerIconFactory(mContext)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // Type 0 inflates the plain row; getItemViewType otherwise returns only 1, which inflates
        // the row carrying a group separator.
        val vh =
            if (viewType == 0) {
                val binding = DrawerItemBinding
                    .inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )

                DrawerItemViewHolder(binding)
            } else {
                val binding = DrawerLastItemBinding
                    .inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )

                DrawerLastItemViewHolder(binding)
            }

        return vh
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder.itemViewType == 0)
            (holder as DrawerItemViewHolder).bind(position)
        else
            (holder as DrawerLastItemViewHolder).bind(position)
    }

    override fun getItemCount(): Int =
        drawerItems.size

    override fun getItemViewType(position: Int): Int {

        var viewType = 0

        // Non-null only at the final index, which decides whether the row is compared with the one
        // before it or the one after it; any other row is type 1 when the next row's group
        // differs.
        val lastIndex =
            (drawerItems.size - 1).let {
                if (position == it)
                    it
                else null
            }

        if (lastIndex != null) {
            // The final row is type 1 only when its group differs from the previous row's, and a
            // single-item list gives type 0. For groups [0, 0, 1] the types are 0, 1, 1, while [0,
            // 1, 1] gives 1, 0, 0.
            if (
                lastIndex > 0 && drawerItems[lastIndex].groupId
                != drawerItems[lastIndex - 1].groupId
            )
                viewType = 1
        } else if (
            drawerItems[position].groupId
            != drawerItems[position + 1].groupId
        )
            viewType = 1

        return viewType
    }

    /**
     * The incoming list is changed in place and kept as drawerItems, so the caller and the adapter
     * hold the same list.
     */
    fun submitItems(items: ArrayList<DrawerItem>) {

        //Define Group Ids
        items.forEachIndexed { index, item ->

            item.groupId =
                when (item.screenId) {
                    "1200",
                    "1206",

                    "2253",

                    "2258",

                    "2436",

                    "2745",

                    "2910",

                    "3021",
                    "3023",

                    "001110" -> 1

                    "008800" -> 2

                    else -> 0
                }

            items[index] = item
        }

        val comparator: (item1: DrawerItem, item2: DrawerItem) -> Int =
            { item1, item2 -> item1.groupId.compareTo(item2.groupId) }

        // sortWith keeps the original order among items with equal groupId, so only the groups
        // move: group 0 first, then 1, then 2.
        items.sortWith(comparator)

        drawerItems = items

        notifyDataSetChanged()
    }

    inner class DrawerItemViewHolder(
        private val binding: DrawerItemBinding
    ) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {

        fun bind(position: Int) {

            drawerItems[position].let {

                setMenuTitle(it.screenId)

                setMenuIcon(it.screenId)

                binding.menuItemContainer.setOnClickListener(this)
            }
        }

        private fun setMenuTitle(screenId: String?) {
            val translatedString = translateTitle(screenId)
            binding.tvMenuName.text = translatedString
        }

        private fun setMenuIcon(screenId: String?) {

            val iconResId =
                iconMapper.getIcon(screenId)

            binding.ivMenuIcon.setImageDrawable(
                ContextCompat.getDrawable(context, iconResId)
            )
        }

        override fun onClick(v: View) {

            // The position is read when the click happens, so the reported item matches the row's
            // current place in the adapter.
            drawerItems[bindingAdapterPosition].let {

                listener.onItemClick(it, bindingAdapterPosition)
            }
        }
    }

    inner class DrawerLastItemViewHolder(
        private val binding: DrawerLastItemBinding
    ) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {

        fun bind(position: Int) {

            drawerItems[position].let {
                setMenuTitle(it.screenId)
                setMenuIcon(it.screenId)
                setGroupSepratorVisibility(position)
                binding.menuItemContainer.setOnClickListener(this)
            }
        }

        private fun setMenuTitle(screenId: String?) {
            val translatedString = translateTitle(screenId)
            binding.tvMenuName.text = translatedString
        }

        private fun setMenuIcon(screenId: String?) {

            val iconResId =
                iconMapper.getIcon(screenId)

            binding.ivMenuIcon.setImageDrawable(
                ContextCompat.getDrawable(context, iconResId)
            )
        }

        private fun setGroupSepratorVisibility(position: Int) {

            // Group-end rows show a separator except the list's final row, so no line is drawn
            // below the last group.
            val visibility =
                if (position == drawerItems.size - 1)
                    View.GONE
                else View.VISIBLE

            binding.viewSeparator.visibility = visibility
        }

        override fun onClick(v: View) {

            drawerItems[bindingAdapterPosition].let {

                listener.onItemClick(it, bindingAdapterPosition)
            }
        }
    }

    // Looks up a "drawer_<screenId>" string resource, falling back to the raw screen id
    private fun translateTitle(screenId: String?): String {
        // A null screenId throws here. The lookup uses a fixed package name rather than the
        // context's own package.
        val resourceName = "drawer_" + screenId!!
        val identifier = context.resources
            .getIdentifier(resourceName, "string", "com.welratec.trakzeelocal")
        return if (identifier != 0) context.getString(identifier) else screenId
    }

    interface OnItemClickListener {
        fun onItemClick(item: DrawerItem, position: Int)
    }

    companion object
}
