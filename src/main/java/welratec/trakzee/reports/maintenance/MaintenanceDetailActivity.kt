/*
 * Lists one vehicle's maintenance reminders. onCreate observes the view model's reminder report,
 * then requests it when online. Each success replaces the list's adapter and shows the empty text
 * when there are no reminders. ReminderAdapter binds a title made of type and status and a detail
 * line of the non-empty parts.
 */
package welratec.trakzee.reports.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dashboard.ReminderViewModel
import app.dialogs.BaseActivity
import app.errors.ErrorHandler
import app.layout.binding.ActivityMaintenanceDetailBinding
import app.layout.binding.ItemMaintenanceReminderBinding
import app.map.Resource
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.ReminderStatusReportItem

/** The maintenance reminders of one vehicle (extras vehicleId, vehicleNumber), all types and states. */
class MaintenanceDetailActivity :
    BaseActivity<ActivityMaintenanceDetailBinding>(ActivityMaintenanceDetailBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.lbl_maintenance))
        setSubtitle(intent.getStringExtra("vehicleNumber"))
        // Scoped to this activity.
        val viewModel = ViewModelProvider(this)[ReminderViewModel::class.java]
        // Every result hides the progress; states other than success and error change nothing
        // else.
        viewModel.reminderStatusReportList.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    val reminders = result.data.orEmpty()
                    // A new adapter on each success replaces the old list rather than merging into
                    // it.
                    binding.rvReminders.adapter = ReminderAdapter(reminders)
                    binding.tvEmpty.visibility = if (reminders.isEmpty()) View.VISIBLE else View.GONE
                }
                is Resource.Error -> ErrorHandler.handle(result, this)
            }
        }
        if (isInternetAvailable()) {
            showLoading()
            // A missing vehicle id is sent as "0".
            viewModel.getReminderStateReportData(intent.getStringExtra("vehicleId") ?: "0", "0", "All")
        } else {
            showNoInternetDialog()
        }
    }

    private class ReminderAdapter(private val reminders: List<ReminderStatusReportItem>) :
        RecyclerView.Adapter<ReminderAdapter.ViewHolder>() {

        class ViewHolder(val binding: ItemMaintenanceReminderBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ItemMaintenanceReminderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = reminders.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val reminder = reminders[position]
            // A reminder of type "Service" with status "Due" gets the title "Service (Due)".
            holder.binding.tvTitle.text = "${reminder.reminderType} (${reminder.status})"
            // Empty parts are dropped, so no separators are doubled: description "Oil", an empty
            // notify date and "5" days give "Oil · 5".
            holder.binding.tvDetail.text = listOf(reminder.description, reminder.notifyDate, reminder.daysRemaining)
                .filter { it.isNotEmpty() }.joinToString(" · ")
        }
    }
}
