/*
 * Lists vehicle tracking statuses from the object_status string array as radio rows, each with a
 * colored dot and an optional vehicle count. selectedStatus, compared without regard to case,
 * decides which radio is checked. Checking a row stores its status, rebinds all rows and reports
 * the position. The first array entry is selected at start, and lookups of the selection fall back
 * to index 0 when no row matches.
 */
package adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.content.ContextCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.FilterRadioTrackingStatusBinding
import com.welratec.trakzeelocal.R
import extensions.setClickListener
import java.util.ArrayList
import java.util.Arrays
import welratec.trakzee.models.LiveTrackingItems

class TrackingStatusFilterAdapter(mContext: Context) :
    BaseRecyclerAdapter<String, FilterRadioTrackingStatusBinding>(FilterRadioTrackingStatusBinding::inflate) {

    private val mContext = mContext
    private var selectedStatus = ""

    init {
        // The array's first entry becomes the initial selection, so an empty array would fail
        // here.
        val allStatus = mContext.getResources().getStringArray(R.array.object_status)
        replaceItems(ArrayList(Arrays.asList(*allStatus)))
        selectedStatus = allStatus[0]
    }

    private var trackingItems: LiveTrackingItems? = null
    fun setSelectedStatus(sSelected: String) {
        selectedStatus = sSelected
        notifyDataSetChanged()
    }

    @get:JvmName("selectedPositionValue") val selectedPosition: Int get() = getSelectedPosition()

    /**
     * Case-insensitive linear scan; with rows Running and Stop and selectedStatus "stop" it
     * returns 1, and an unmatched value returns 0.
     */
    fun getSelectedPosition(): Int {
        for (i in 0 until getItems().size) {
            if (selectedStatus.equals(getItems()[i], ignoreCase = true)) {
                return i
            }
        }
        return 0
    }

    /**
     * Maps a status label to a color resource by comparing it with localized strings; unknown
     * labels get white.
     */
    fun getStatusColor(status: String): Int {
        if (status.equals(mContext.getString(R.string.running), ignoreCase = true)) {
            return R.color.running
        } else if (status.equals(mContext.getString(R.string.stop), ignoreCase = true)) {
            return R.color.stop
        } else if (status.equals(mContext.getString(R.string.idle), ignoreCase = true)) {
            return R.color.idle
        } else if (status.equals(mContext.getString(R.string.inactive), ignoreCase = true)) {
            return R.color.inactive
        } else if (status.equals(mContext.getString(R.string.nodata), ignoreCase = true)) {
            return R.color.nodata
        }
        return R.color.white
    }

    /**
     * Returns the row's own spelling of the selection, so a stored "RUNNING" comes back as the row
     * text; with no match it returns the first row.
     */
    fun getSelectedStatus(): String {
        for (i in 0 until getItems().size) {
            if (selectedStatus.equals(getItems()[i], ignoreCase = true)) {
                return getItems()[i]
            }
        }
        return getItems()[0]
    }

    override fun bindItem(
        view: FilterRadioTrackingStatusBinding,
        item: String,
        position: Int
    ) {
        view.tvStatusName.text = item

        // The listener is detached before isChecked is set, so that restoring the bound state does
        // not fire the selection callback.
        view.rbStatus.setOnCheckedChangeListener(null)
        view.rbStatus.isChecked = selectedStatus.equals(item, ignoreCase = true)
        view.rbStatus.setOnCheckedChangeListener { button, b ->
            selectedStatus = item
            notifyDataSetChanged()
            onStatusSelectedListener?.onStatusSelected(position)
        }
        val backgroundDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_circle)!!
        // MULTIPLY tints the circle drawable with the status color.
        backgroundDrawable
            .setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(mContext, getStatusColor(item)),
                    PorterDuff.Mode.MULTIPLY
                )
            )
        view.viewStatusColor.background = backgroundDrawable
        // Tapping anywhere on the row toggles the radio, which runs the checked listener above.
        view.root.setClickListener {
            view.rbStatus.setChecked(!view.rbStatus.isChecked())
        }
        // Only the row equal to the localized "all" string shows the indicator.
        if (item.equals(mContext.getString(R.string.all), ignoreCase = true)) {

            view.allIndicator.visibility =
                if (item.equals(mContext.getString(R.string.all), ignoreCase = true)) View.VISIBLE else View.INVISIBLE
        } else {
            view.allIndicator.visibility = View.INVISIBLE
        }
        // The count is looked up by the row's status.
        trackingItems?.let { view.tvVehicleCount.text = it.getVehicleCountByStatus(item) }
    }


    private var onStatusSelectedListener: OnStatusSelectedListener? = null
    interface OnStatusSelectedListener {
        fun onStatusSelected(position: Int)
    }

}
