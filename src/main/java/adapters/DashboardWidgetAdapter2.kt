/*
 * Shows one dashboard card per entry in a status list, filling each card from a map of loaded
 * widget beans keyed by widget id. setWidgetStatuses decides which rows exist and in what order,
 * and addWidgetBeans merges loaded card data. On each bind the holder looks up the bean for its
 * row's widget id. If a bean is found, the card shows its header, labels, value, icon and click
 * action. If not, the card shows a loading layout whose load button or progress bar is chosen by
 * the row's isProgress flag. Pressing the load button sets that flag, passes the widget id to
 * onItemClick and redraws every row.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Hashtable
import app.layout.binding.WidgetItemBinding
import welratec.trakzee.models.DashboardSubWidgetStatus
import welratec.trakzee.models.WidgetBean
import welratec.trakzee.models.WidgetData
import app.utils.AnalyticsTracker
import app.utils.AppUtils
import app.utils.MarkerIconFactory

class DashboardWidgetAdapter2(val context: Context) :
    RecyclerView.Adapter<DashboardWidgetAdapter2.WidgetViewHolder>() {

    /**
     * Keyed by widgetId, so a later bean with the same id replaces the earlier one.
     */
    private var widgetBeans: Hashtable<Int, WidgetBean> = Hashtable()
    /**
     * Holders write isProgress straight into these objects, so the list passed to
     * setWidgetStatuses sees those changes too.
     */
    private var widgetStatuses: ArrayList<DashboardSubWidgetStatus> = arrayListOf()
    /**
     * Receives the widget id of a row whose load button was pressed.
     */
    var onItemClick: ((Int) -> Unit)? = null
    /**
     * Only adds or replaces entries and never removes ids missing from the new list, then redraws
     * every row.
     */
    fun addWidgetBeans(alWidgetBean: ArrayList<WidgetBean>) {
        for (widgetBean in alWidgetBean) {
            widgetBeans.put(widgetBean.widgetId, widgetBean)
        }
        notifyDataSetChanged()
    }

    /**
     * Stores the given list reference itself rather than a copy.
     */
    fun setWidgetStatuses(alDefaultWidgetId: ArrayList<DashboardSubWidgetStatus>) {
        widgetStatuses = alDefaultWidgetId
        notifyDataSetChanged()
    }

    /**
     * The row count comes from the statuses, not the beans, so rows without a loaded bean still
     * appear as loading cards.
     */
    override fun getItemCount(): Int {
        return widgetStatuses.size
    }

    /**
     * The position argument is unused here; bind reads bindingAdapterPosition itself.
     */
    override fun onBindViewHolder(holder: WidgetViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WidgetViewHolder {
        val binding = WidgetItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return WidgetViewHolder(binding)
    }

    inner class WidgetViewHolder(val binding: WidgetItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * After the redraw, this row's loading layout shows the progress bar instead of the load
         * view.
         */
        private fun onProgressClick(view: View) {
            widgetStatuses[bindingAdapterPosition].isProgress = true
            onItemClick?.invoke(widgetStatuses[bindingAdapterPosition].widgetId)
            notifyDataSetChanged()
        }

        @SuppressLint("SetTextI18n")
        fun bind() {
            if (widgetBeans.containsKey(widgetStatuses[bindingAdapterPosition].widgetId)) {
                val widgetBean = widgetBeans[widgetStatuses[bindingAdapterPosition].widgetId]
                widgetBean?.let { bean ->
                    binding.tvWidgetHeader.text = bean.widgetHeader
                    binding.layoutLoading.root.visibility = View.GONE

                    // The row is marked as in progress once its data is shown.
                    widgetStatuses[bindingAdapterPosition].isProgress =
                        true

                    // Only the first WidgetData entry is shown.
                    if (bean.widgetData.isNotEmpty()) {
                        val widgetData = bean.widgetData[0]
                        // All four labels are cleared first so a recycled card with fewer labels
                        // does not keep old text.
                        binding.tvLabel1.text = ""
                        binding.tvLabel2.text = ""
                        binding.tvLabel3.text = ""
                        binding.tvLabel4.text = ""
                        // With a single label neither branch below runs, so every label view stays
                        // empty.
                        if (widgetData.labels.isNotEmpty()) {

                            // Each raw label is passed through AppUtils.translate before display.
                            val alRenameLabel: ArrayList<String> = ArrayList()
                            for (label in widgetData.labels) {
                                alRenameLabel.add(
                                    AppUtils.translate(
                                        "3015",
                                        label
                                    )
                                )
                            }
                            // Example: two labels fill tvLabel1 and tvLabel2 and hide tvLabel3 and
                            // tvLabel4.
                            if (alRenameLabel.size > 1) {
                                binding.tvLabel1.text =
                                    alRenameLabel[0].trim()
                                binding.tvLabel2.text =
                                    alRenameLabel[1].trim()
                                binding.tvLabel3.visibility =
                                    View.GONE
                                binding.tvLabel4.visibility =
                                    View.GONE
                            }
                            // Example: with three labels both blocks run, and this one shows
                            // tvLabel3 and tvLabel4, the fourth getting "" through getOrElse.
                            // Labels past the fourth are ignored.
                            if (alRenameLabel.size > 2) {
                                binding.tvLabel1.text =
                                    alRenameLabel[0].trim()
                                binding.tvLabel2.text =
                                    alRenameLabel[1].trim()
                                binding.tvLabel3.visibility =
                                    View.VISIBLE
                                binding.tvLabel4.visibility =
                                    View.VISIBLE
                                binding.tvLabel3.text =
                                    alRenameLabel[2].trim()
                                binding.tvLabel4.text =
                                    alRenameLabel.getOrElse(3) { "" }.trim()
                            }

                        }
                        binding.tvUnit.text = widgetData.unit
                        binding.tvValue.text = widgetData.value
                        // The card background and the icon are both picked by MarkerIconFactory
                        // from the same image value.
                        binding.layoutWidget.background = ContextCompat.getDrawable(
                            context,
                            MarkerIconFactory.forContext(context).backgroundFor(widgetData.image)
                        )
                        binding.ivIcon.setImageResource(
                            MarkerIconFactory.forContext(context).iconFor(
                                widgetData.image
                            )
                        )
                        // Only the first extra value is shown, and it is blanked when there is
                        // none.
                        if (widgetData.extraValue.size > 0) {
                            binding.tvExtraValue.text =
                                widgetData.extraValue[0]
                        } else {
                            binding.tvExtraValue.text = ""
                        }
                        // The listener is cleared for non-clickable data so a recycled view cannot
                        // keep a previous card's action.
                        if (widgetData.isClickable) {
                            binding.root.setOnClickListener { view ->
                                onWidgetClick(
                                    widgetData,
                                    bean,
                                    view
                                )
                            }
                        } else {
                            binding.root.setOnClickListener(null)
                        }
                    }
                }

            } else {
                // No bean yet: isProgress false shows the load view, and true shows the progress
                // bar.
                binding.layoutLoading.root.visibility = View.VISIBLE
                binding.layoutLoading.viewLoad.visibility =
                    if (widgetStatuses[bindingAdapterPosition].isProgress) View.GONE else View.VISIBLE
                binding.layoutLoading.progressBar.visibility =
                    if (widgetStatuses[bindingAdapterPosition].isProgress) View.VISIBLE else View.GONE

            }
            // Wired on every bind, whether or not the loading layout is visible.
            binding.layoutLoading.btnLoad.setOnClickListener { onProgressClick(it) }
        }

        /**
         * Opens the report for the data's table and value, then logs an analytics event named by
         * the widget header.
         */
        private fun onWidgetClick(widgetData: WidgetData, widgetBean: WidgetBean, view: View) {
            AppUtils.openReport(context, widgetData.table, widgetData.value)
            AnalyticsTracker.trackEvent(
                context,
                "dashboard_widget_detail",
                widgetBean.widgetHeader
            )

        }
    }
}
