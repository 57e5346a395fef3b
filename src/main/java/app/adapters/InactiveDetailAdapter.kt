package app.adapters

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.InactiveDetailCardBinding
import com.welratec.trakzeelocal.R
import extensions.DP
import fragments.CardMapFragment
import helpers.ConstraintSetBuilder
import welratec.trakzee.extra.ConstraintSide
import welratec.trakzee.models.InactiveDetailItem

class InactiveDetailAdapter(private val context: AppCompatActivity) : BaseRecyclerAdapter<InactiveDetailItem, InactiveDetailCardBinding>(
    InactiveDetailCardBinding::inflate
) {
    init {
        addFilters(InactiveDetailKeySelector())
    }

    class InactiveDetailKeySelector : FilterMatcher<InactiveDetailItem> {
        override fun apply(item: InactiveDetailItem): String {
            return item.inactiveNo
        }
    }

    /**
     * Holds the position whose card gets the map fragment; -1 means no card is expanded.
     */
    private var expandedPosition = -1

    /**
     * Popping the first back-stack entry inclusively also removes every entry above it, which
     * clears the whole stack. With an empty stack nothing happens.
     */
    private fun popCardFragment() {
        val manager = context.supportFragmentManager
        if (manager.backStackEntryCount > 0) {
            val entry = manager.getBackStackEntryAt(0)
            manager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder<InactiveDetailCardBinding>) {
        super.onViewAttachedToWindow(holder)
        // The fragment is added only once the expanded card is attached, because its container
        // view has to be in the window.
        if (expandedPosition == holder.layoutPosition) {
            holder.binding.e.removeAllViews()
            val cardFrameLayout = FrameLayout(context)
            // Fragment containers need a positive id. Position 0 gets id 1.
            val viewId = holder.layoutPosition + 1
            cardFrameLayout.id = viewId
            holder.binding.e.addView(cardFrameLayout, 0)

            // The earlier map fragment is removed first, so only one card hosts a map at a time.
            popCardFragment()
            val cardMapFragment = CardMapFragment<InactiveDetailItem>()
            val bundle = Bundle()
            // putSerializable requires InactiveDetailItem to be Serializable.
            bundle.putSerializable("Item", getItemAt(holder.layoutPosition))
            cardMapFragment.arguments = bundle
            val manager = context.supportFragmentManager
            val transaction = manager.beginTransaction()
            // Putting the fragment on the back stack lets popCardFragment remove it later.
            transaction.addToBackStack(null)
            transaction.add(
                holder.binding.e.getChildAt(0).id,
                cardMapFragment, "CardMapFragment"
            )
                .commit()
        }
    }

    override fun bindItem(binding: InactiveDetailCardBinding, item: InactiveDetailItem, position: Int) {
        binding.apply {
            i.text = "${context.getString(R.string.inactive)} ${item.inactiveNo}"
            k.text = "${item.startDate} ${item.startTime}"
            g.text = "${item.endDate} ${item.endTime}"
            l.text = item.location
            h.text = item.activeLocation
            j.text = item.incativeDuration
            f.text = item.driver

            val constraintSet: ConstraintSetBuilder
            if (!item.isExpand) {
                d.visibility = View.VISIBLE
                e.visibility = View.GONE
                d.setBackgroundResource(R.drawable.ic_map_bg)

                // The collapsed branch sets a 10dp margin. The expanded branch leaves dp as the
                // builder starts.
                constraintSet = ConstraintSetBuilder()
                constraintSet.clone(b)
                constraintSet.dp = DP(10).toInt()
                // Connect with the margin when one is set, otherwise without
                constraintSet.dp?.let { constraintSet.connect(d.id, ConstraintSet.TOP, c.id, ConstraintSet.BOTTOM, it) }
                    ?: constraintSet.connect(d.id, ConstraintSet.TOP, c.id, ConstraintSet.BOTTOM)
                constraintSet.dp?.let { constraintSet.connect(c.id, ConstraintSet.BOTTOM, d.id, ConstraintSet.TOP, it) }
                    ?: constraintSet.connect(c.id, ConstraintSet.BOTTOM, d.id, ConstraintSet.TOP)
            } else {
                d.visibility = View.VISIBLE
                e.visibility = View.VISIBLE
                e.requestLayout()
                d.setBackgroundResource(R.drawable.ic_map_transprent)

                constraintSet = ConstraintSetBuilder()
                constraintSet.clone(b)
                constraintSet.dp?.let { constraintSet.connect(c.id, ConstraintSet.BOTTOM, e.id, ConstraintSet.TOP, it) }
                    ?: constraintSet.connect(c.id, ConstraintSet.BOTTOM, e.id, ConstraintSet.TOP)
                constraintSet.dp?.let { constraintSet.connect(d.id, ConstraintSet.BOTTOM, e.id, ConstraintSet.BOTTOM, it) }
                    ?: constraintSet.connect(d.id, ConstraintSet.BOTTOM, e.id, ConstraintSet.BOTTOM)
                constraintSet.alignTopWith(d.id, ConstraintSide.TOP)
            }
            // Applies to b whichever set the branch built. Both branches start from b's current
            // constraints.
            constraintSet.create(b)
            // The tag carries this bind's position into the click handler.
            d.tag = position
            d.setOnClickListener { view ->
                // Toggle the clicked card and collapse all others
                val clickedPosition = view.tag as Int
                expandedPosition = clickedPosition

                // Collapsing every other item keeps at most one card expanded.
                for ((index, listItem) in items.withIndex()) {
                    if (clickedPosition != index)
                        listItem.isExpand = false
                }
                // Clicking an already expanded card collapses it, removes its fragment and resets
                // expandedPosition to -1.
                if (!getItemAt(clickedPosition).isExpand) {
                    getItemAt(clickedPosition).isExpand = true
                } else {
                    popCardFragment()
                    expandedPosition = -1
                    getItemAt(clickedPosition).isExpand = false
                }
                // Rebinds every card so each layout matches its isExpand flag.
                notifyDataSetChanged()
            }

        }
    }
}
