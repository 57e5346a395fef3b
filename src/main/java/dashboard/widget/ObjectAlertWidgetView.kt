/*
 * Shows an object-alert widget with a header icon tinted by alert type, two column headings and a
 * list of at most seven rows. bind reads each row's first cell as the name and its second as the
 * value. It sets the adapter's maximum to the sum of the listed values, toggles the empty label
 * and offers read more when rows were left out. The filter button sends the position last given to
 * setSelectedFilter to the FilterSelectionCallback supplied by the secondary constructor.
 */
package dashboard.widget

import adapters.AlertProgressAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.layout.binding.ObjectAlertWidgetBinding
import app.map.BaseWidgetView
import app.callback.FilterSelectionCallback
import welratec.trakzee.models.MoreObjectAlertItem
import welratec.trakzee.models.Table
import welratec.trakzee.models.TableData
import welratec.trakzee.models.WidgetBean
import app.utils.AppUtils

class ObjectAlertWidgetView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseWidgetView(context, attrs) {

    /**
     * Set by setSelectedFilter and passed to the callback when the filter button is tapped. It
     * starts at 0.
     */
    private var selectedFilterPosition: Int = 0
    var widgetData: WidgetBean? = null
    private var filterSelectionCallback: FilterSelectionCallback? = null

    val binding: ObjectAlertWidgetBinding = ObjectAlertWidgetBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
        binding.contentPanel.root.setOnClickListener(::onRetryClicked)
        binding.filterButton.setOnClickListener(::onFilterClicked)
    }

    /**
     * The primary constructor and init run first, so the click listeners are already wired when
     * the callback is stored. With the primary constructor alone, the callback stays null and
     * filter taps do nothing.
     */
    constructor(
        context: Context,
        openFilterSelectionCallback: FilterSelectionCallback
    ) : this(context, null) {
        filterSelectionCallback = openFilterSelectionCallback
    }

    private fun onRetryClicked(view: View) {
        onRetryClick?.invoke()
    }

    private fun onFilterClicked(view: View) {
        filterSelectionCallback?.openFilterSelection(selectedFilterPosition)
    }

    /**
     * Uses the bean's readMore table when it is present and otherwise the table that was bound.
     * Either way, that table's row count is passed along as a string.
     */
    private fun onReadMoreClicked(data: WidgetBean, table: Table, view: View) {
        data.readMore?.table?.let {
            AppUtils.openTableDetails(context, it, it.tableData.size.toString())
        } ?: run {
            AppUtils.openTableDetails(context, table, table.tableData.size.toString())
        }
    }

    override fun hideContent() {
        binding.contentPanel.root.visibility = View.GONE
    }

    /**
     * Hides the content panel first. A row with fewer than two cells adds nothing to the total,
     * and its item keeps its default value.
     */
    fun bind(data: WidgetBean, alertType: Int) {
        hideContent()
        widgetData = data

        binding.headerText.text = data.widgetHeader
        binding.headerIcon.setColorFilter(AppUtils.getAlertColor(context, alertType))

        data.table?.let {
            // Only the first two headings are used. Extra headings are ignored, and a missing one
            // leaves the earlier text in place.
            for (index in it.columnHeader.indices) {
                when (index) {
                    0 -> binding.columnHeaderFirst.text = it.columnHeader[index]
                    1 -> binding.columnHeaderSecond.text = it.columnHeader[index]
                }
            }
        }

        data.table?.let {
            try {
                val itemList = AlertProgressAdapter()
                itemList.setAlertType(alertType)
                binding.recyclerView.adapter = itemList

                var hasData = false
                var totalAlert = 0.0
                // only the first seven rows are listed, the rest is reachable via read more
                for (i in 0 until it.tableData.size) {
                    if (i <= 6) {
                        for (j in 0 until it.tableData[i].size) {
                            if (j == 1) {
                                // The sum of the listed values becomes the adapter's maximum. For
                                // example, values 3, 5 and 2 give 10.
                                totalAlert += (it.tableData[i][j] as TableData).value.toFloat()
                            }
                        }
                    }
                }

                itemList.setMaxValue(totalAlert)
                val newItems = ArrayList<MoreObjectAlertItem>()
                for (i in 0 until it.tableData.size) {
                    if (i <= 6) {
                        val alert = MoreObjectAlertItem()
                        for (j in 0 until it.tableData[i].size) {
                            if (j == 0) {
                                alert.vehicleName = (it.tableData[i][j] as TableData).value
                            } else if (j == 1) {
                                alert.value = (it.tableData[i][j] as TableData).value.toFloat()
                                // hasData turns true only for a value above zero, so a table whose
                                // listed values are all zero shows the empty label.
                                if ((it.tableData[i][j] as TableData).value.toFloat() > 0) hasData = true
                            }
                        }
                        newItems.add(alert)
                    }
                }
                itemList.replaceItems(newItems)

                if (!hasData) {
                    binding.emptyLabel.visibility = View.VISIBLE
                } else {
                    binding.emptyLabel.visibility = View.GONE
                }
                // More than seven rows means some were left out of the list, so read more is
                // offered. Otherwise the listener is removed so a tap cannot reopen an older
                // table.
                if (it.tableData.size > 7) {
                    binding.readMorePanel.visibility = View.VISIBLE
                    binding.readMoreButton.setOnClickListener{view->
                        onReadMoreClicked(
                            data,
                            it,
                            view
                        )
                    }
                } else {
                    binding.readMorePanel.visibility = View.GONE
                    binding.readMoreButton.setOnClickListener(null)
                }

            } catch (e: Exception) {
                // A failure is printed and swallowed. The adapter installed above stays, possibly
                // without its items.
                e.printStackTrace()
            }
        }
    }

    override fun showContent() {
        binding.contentPanel.root.visibility = View.VISIBLE
    }

    /**
     * The button is hidden first and shown with the label only when a filter is applied. The
     * position is stored either way.
     */
    override fun setSelectedFilter(position: Int, label: String, isFilterApplied: Boolean) {
        selectedFilterPosition = position
        binding.filterButton.visibility = View.GONE
        if (isFilterApplied) {
            binding.filterButton.visibility = View.VISIBLE
            binding.filterButton.text = label
        }
    }

    companion object

    fun showLoading() = showContent()

    fun setDateFilter(position: Int, label: String, isFilterApplied: Boolean) =
        setSelectedFilter(position, label, isFilterApplied)

    fun setAlertData(data: WidgetBean, alertType: Int) = bind(data, alertType)
}
