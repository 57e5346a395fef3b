/*
 * Lists widgets grouped by category, with one checkbox each, and reports every checkbox change to
 * an OnItemCheckListener. getItemViewType marks the first item of each run of equal category ids
 * as a header row. CategoryViewHolder draws that row with the category name above its own widget
 * checkbox, and the remaining rows use ItemViewHolder. Both holders read their item by
 * bindingAdapterPosition and compare it with the next item to decide on the divider.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.WidgetArrangementItemBinding
import app.layout.binding.WidgetCategoryBinding
import com.welratec.report.detail.widget.CustomCheckBox
import app.utils.AppUtils
import welratec.trakzee.models.WidgetArrangementItem

class WidgetArrangementAdapter2(
    private val context: Context,
    recyclerViewItemClickListener: OnItemCheckListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the item, the checkbox view and the new checked state. The adapter itself never
     * writes the state back into the item.
     */
    interface OnItemCheckListener {
        fun onItemChecked(
            item: WidgetArrangementItem,
            checkBox: CustomCheckBox,
            isChecked: Boolean
        )
    }

    private var items = arrayListOf<WidgetArrangementItem>()
    private var listener: OnItemCheckListener = recyclerViewItemClickListener

    fun setItems(alWidgetArrangementItem: ArrayList<WidgetArrangementItem>) {
        // The list is kept by reference, not copied.
        items = alWidgetArrangementItem
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // The first item of each category is shown with the category header
    override fun getItemViewType(position: Int): Int {
        // Example: category ids [5, 5, 8] give types [1, 0, 1]. Items must be grouped by category,
        // since a category split into two runs gets a second header.
        return if (position == 0) 1 else if (items[position].categoryId == items[position - 1].categoryId) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Type 0 is a plain item; any other type is a header row.
        when(holder.itemViewType) {
            0 -> (holder as ItemViewHolder).bind()
            else -> (holder as CategoryViewHolder).bind()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when(viewType) {
            0 ->
                ItemViewHolder(
                    WidgetArrangementItemBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                )
            else ->
                CategoryViewHolder(
                    WidgetCategoryBinding.inflate(
                        LayoutInflater.from(context),
                        parent,
                        false
                    )
                )
        }
    }

    inner class ItemViewHolder(val binding: WidgetArrangementItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            val item: WidgetArrangementItem = items[bindingAdapterPosition]
            // The listener is cleared first, so setting isChecked on a recycled view does not
            // report a change for this item.
            binding.cbWidget.setOnCheckedChangeListener(null)
            // Label and checked state are applied only when isRights is true.
            if (item.isRights) {
                binding.cbWidget.text = AppUtils.translate("3015", item.widgetName)
                binding.cbWidget.isChecked = item.isCheck
            }
            // The divider shows only between two items of the same category. The last row skips
            // this because it has no next item to compare.
            if (bindingAdapterPosition + 1 != items.size)
                binding.divider.visibility =
                    if (item.categoryId == items[bindingAdapterPosition + 1].categoryId) View.VISIBLE else View.GONE
            binding.cbWidget.setOnCheckedChangeListener { buttonView, isChecked ->
                listener.onItemChecked(
                    item,
                    binding.cbWidget,
                    isChecked
                )
            }
        }
    }

    inner class CategoryViewHolder(val binding: WidgetCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            val item: WidgetArrangementItem = items[bindingAdapterPosition]
            // Besides the widget checkbox, a header row shows the translated category name.
            binding.tvCategoryName.text = AppUtils.translate("3015", item.categoryName)
            binding.cbWidget.setOnCheckedChangeListener(null)
            if (item.isRights) {
                binding.cbWidget.text = AppUtils.translate("3015", item.widgetName)
                binding.cbWidget.isChecked = item.isCheck
            }
            if (bindingAdapterPosition + 1 != items.size)
                binding.divider.visibility =
                    if (item.categoryId == items[bindingAdapterPosition + 1].categoryId) View.VISIBLE else View.GONE
            binding.cbWidget.setOnCheckedChangeListener { buttonView, isChecked ->
                listener.onItemChecked(item, binding.cbWidget, isChecked)
            }
        }
    }
}
