/*
 * Renders dashboard widgets whose order and loading state come from statusList, while widget
 * contents arrive separately in widgetBeans, keyed by widget id. A row shows its content once a
 * bean for its id has been added. Until then it shows a loading overlay with either a spinner or a
 * retry button, depending on the row's isProgress flag. Pressing retry marks the row as in
 * progress and passes its widget id to itemClickListener. addWidgetBeans later supplies the
 * content and rebinds.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.layout.binding.DashboardWidgetItemBinding
import app.utils.AnalyticsTracker
import app.utils.AppUtils
import java.util.Hashtable
import welratec.trakzee.models.DashboardSubWidgetStatus
import welratec.trakzee.models.WidgetBean
import welratec.trakzee.models.WidgetData

class DashboardWidgetAdapter(val context: Context) :
    RecyclerView.Adapter<DashboardWidgetAdapter.WidgetViewHolder>() {

    /**
     * Receives the widget id of a row whose retry button was pressed.
     */
    var itemClickListener: ((widgetId: Int) -> Unit)? = null
    private var statusList: ArrayList<DashboardSubWidgetStatus> = arrayListOf()
    /**
     * Adding a bean with an id already present replaces the earlier one.
     */
    private var widgetBeans = Hashtable<Int, WidgetBean>()

    fun addWidgetBeans(alWidgetBean: ArrayList<WidgetBean>) {
        for (widgetBean in alWidgetBean) {
            widgetBeans[widgetBean.widgetId] = widgetBean
        }
        notifyDataSetChanged()
    }

    fun setStatusList(alDefaultWidgetId: ArrayList<DashboardSubWidgetStatus>) {
        // Keeps a reference to the caller's list, so isProgress changes made while binding are
        // visible to the caller as well.
        statusList = alDefaultWidgetId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return statusList.size
    }

    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetViewHolder {
        return WidgetViewHolder(
            DashboardWidgetItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class WidgetViewHolder(val binding: DashboardWidgetItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            // The lookup uses the widgetId of the status entry at this position. An entry with no
            // bean yet falls to the loading branch below.
            if (widgetBeans.containsKey(statusList[bindingAdapterPosition].widgetId)) {
                val widgetBean = widgetBeans[statusList[bindingAdapterPosition].widgetId]
                if (widgetBean != null) {
                    binding.loadingLayout.root.visibility = View.GONE
                    statusList[bindingAdapterPosition].isProgress = true
                    binding.tvWidgetHeader.text = widgetBean.widgetHeader
                    // Only the first two data entries of a widget are shown
                    for (index in 0 until widgetBean.widgetData.size) {
                        val currentWidgetData: WidgetData = widgetBean.widgetData[index]
                        when (index) {
                            0 -> {
                                if (currentWidgetData.labels.isNotEmpty()) {
                                    binding.tvFirstLabel.text = currentWidgetData.labels[0]
                                }
                                binding.tvFirstValue.text = currentWidgetData.value
                                if (currentWidgetData.isClickable) {
                                    binding.firstDataContainer.setOnClickListener {
                                        // Clicking opens the report detail for this entry's table
                                        // and value, and logs the widget header as an analytics
                                        // event.
                                        AppUtils.openReportDetail(context, currentWidgetData.table, currentWidgetData.value)
                                        AnalyticsTracker.trackEvent(context, "dashboard_widget_detail", widgetBean.widgetHeader)
                                    }
                                } else {
                                    // Clearing matters because views are recycled; without it the
                                    // container could keep the click action of a widget bound
                                    // there earlier.
                                    binding.firstDataContainer.setOnClickListener(null)
                                }
                            }
                            1 -> {
                                if (currentWidgetData.labels.isNotEmpty()) {
                                    binding.tvSecondLabel.text = currentWidgetData.labels[0]
                                }
                                binding.tvSecondValue.text = currentWidgetData.value
                                if (currentWidgetData.isClickable) {
                                    binding.secondDataContainer.setOnClickListener {
                                        AppUtils.openReportDetail(context, currentWidgetData.table, currentWidgetData.value)
                                        AnalyticsTracker.trackEvent(context, "dashboard_widget_detail", widgetBean.widgetHeader)
                                    }
                                } else {
                                    binding.secondDataContainer.setOnClickListener(null)
                                }
                            }
                        }
                    }
                }
            } else {
                binding.loadingLayout.root.visibility = View.VISIBLE
                val progress = statusList[bindingAdapterPosition].isProgress
                // isProgress true shows the spinner and hides retry; false shows retry and hides
                // the spinner.
                binding.loadingLayout.retryContainer.visibility = if (progress) View.GONE else View.VISIBLE
                binding.loadingLayout.progressBar.visibility = if (progress) View.VISIBLE else View.GONE
            }
            binding.loadingLayout.btnRetry.setOnClickListener {
                // The position is read when the button is pressed, not at bind time.
                // notifyDataSetChanged then rebinds the row so it switches to the spinner.
                statusList[bindingAdapterPosition].isProgress = true
                itemClickListener?.invoke(statusList[bindingAdapterPosition].widgetId)
                notifyDataSetChanged()
            }
        }
    }

}
