/*
 * Dashboard card for idle figures: up to two label/value rows, a note line and a header, filled
 * from a WidgetBean. At construction the loader covers the card. setData hides the loader and,
 * inside a try block, writes the rows and sets a detail click that routes through AppUtils and
 * logs an analytics event. Retry and filter handling follow the same pattern: retry turns the
 * loader back into a spinner and calls onRetryClick, and the chip asks the filter callback to open
 * selection at the last stored index.
 */
package dashboard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.IdleWidgetBinding
import app.map.BaseWidgetView2
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.WidgetBean
import app.utils.AnalyticsTracker
import app.utils.AppUtils

class IdleWidgetView(context: Context, attrs: AttributeSet? = null) : BaseWidgetView2(context,attrs) {

    /**
     * Must stay above the init block, because init adds this root view and installs listeners on
     * its children.
     */
    private val binding = IdleWidgetBinding.inflate(LayoutInflater.from(context))
    private var filterCallback: FilterSelectionCallback? = null
    private var filterIndex = 0

    /**
     * Sets the filter callback only after init has finished. Views built with the primary
     * constructor keep it null, so chip taps are ignored.
     */
    constructor(context: Context, openFilterSelectionCallback: FilterSelectionCallback) : this(
        context) {
        filterCallback = openFilterSelectionCallback
    }

    init {
        addView(binding.root)
        showLoader()
        binding.loader.retryButton.setOnClickListener(::onRetryClicked)
        binding.filterSelection.setOnClickListener(::onFilterClicked)
    }

    /**
     * The loader stays on screen as a spinner until setData runs again and calls hideLoader.
     */
    private fun onRetryClicked(view: View) {
        binding.loader.errorView.visibility = View.GONE
        binding.loader.progressBar.visibility = View.VISIBLE
        onRetryClick?.invoke(3)
    }

    private fun onFilterClicked(view: View) {
        filterCallback?.openFilterSelection(filterIndex)
    }

    /**
     * Any exception thrown while filling the card is printed and swallowed. Fields written before
     * the failure keep their new values, and the rest keep their old ones.
     */
    override fun setData(widgetBean: WidgetBean) {
        setWidgetData(widgetBean)
        hideLoader()
        try {
            // In right-to-left layouts the colon goes in front of the label text
            binding.noteLabel.text =
                if (binding.contentLayout.context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    " :" + AppUtils.getLabelFromMemory("3015", "note")
                } else {
                    AppUtils.getLabelFromMemory("3015", "note") + ": "
                }
            // When the list is empty, the header, note text and detail listener are all left
            // unchanged, while the loader is already hidden.
            if (widgetBean.widgetData.isNotEmpty()) {
                binding.headerText.text = widgetBean.widgetHeader
                // An empty notes string leaves the previous note text in place.
                if (widgetBean.notes.isNotEmpty()) {
                    binding.noteText.text = widgetBean.notes
                }
                (0..widgetBean.widgetData.size - 1).forEach { i ->
                    if (i == 0) {
                        // Only the first two labels are used: the first gets a trailing space and
                        // the second is appended as is. So ["a","b"] gives "A B" after
                        // translation, a single label leaves a trailing space, and any third label
                        // is dropped.
                        val stringBuilder = StringBuilder()
                        (0..widgetBean.widgetData[i].labels.size - 1).forEach { j ->
                            if (j == 0) stringBuilder.append(
                                AppUtils.getLabelFromMemory(
                                    "3015",
                                    widgetBean.widgetData[i].labels[j]
                                ) + " "
                            )
                            else if (j == 1) stringBuilder.append(
                                AppUtils.getLabelFromMemory(
                                    "3015",
                                    widgetBean.widgetData[i].labels[j]
                                )
                            )
                        }
                        binding.firstLabel.text = "$stringBuilder"
                        binding.firstValue.text =
                            "${widgetBean.widgetData[i].value} ${widgetBean.widgetData[i].unit}"
                    } else if (i == 1) {
                        val stringBuilder = StringBuilder()
                        (0..widgetBean.widgetData[i].labels.size - 1).forEach { j ->
                            if (j == 0) stringBuilder.append(
                                AppUtils.getLabelFromMemory(
                                    "3015",
                                    widgetBean.widgetData[i].labels[j]
                                ) + " "
                            )
                            else if (j == 1) stringBuilder.append(
                                AppUtils.getLabelFromMemory(
                                    "3015",
                                    widgetBean.widgetData[i].labels[j]
                                )
                            )
                        }
                        binding.secondLabel.text = "$stringBuilder"
                        binding.secondValue.text =
                            "${widgetBean.widgetData[i].value} ${widgetBean.widgetData[i].unit}"
                    }
                    // Reassigned on every pass with that pass's index, so the last entry wins.
                    // With two entries, a tap uses index 1.
                    binding.detailLayout.setOnClickListener { onDetailClick(widgetBean, i, it) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the entry from the bean when the tap happens, not from a copy taken in setData.
     */
    private fun onDetailClick(widgetBean: WidgetBean, i: Int, view: View) {
        AppUtils.onClickAnalyticsWithScreenRouting(
            context,
            widgetBean.widgetData[i].table,
            widgetBean.widgetData[i].value
        )
        AnalyticsTracker.trackEvent(
            context,
            "dashboard_fleet_idle",
            "dashboard_widget_detail"
        )
    }

    fun hideLoader() {
        binding.loader.root.visibility = View.GONE
    }

    fun showLoader() {
        binding.loader.root.visibility = View.VISIBLE
    }

    /**
     * Clears any earlier chip before deciding whether to show it. position is kept even when the
     * chip stays hidden.
     */
    fun setFilterSelection(position: Int, label: String, isFilterApplied: Boolean) {
        this.filterIndex = position
        binding.filterSelection.visibility = View.GONE
        if (isFilterApplied) {
            binding.filterSelection.visibility = View.VISIBLE
            binding.filterSelection.text = label
        }
    }

    fun showLoading() = showLoader()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setFilterSelection(position, label, isFilterApplied)
}
