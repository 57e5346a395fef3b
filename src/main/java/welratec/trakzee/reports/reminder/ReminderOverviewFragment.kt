/*
 * Feeds the shared overview list from ReminderViewModel: loadRows asks it to fetch, rows reads its
 * list, and detailIntent opens ReminderActivity.
 */
package welratec.trakzee.reports.reminder

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.base.OverviewListFragment
import app.dashboard.ReminderViewModel
import welratec.trakzee.models.ReminderOverviewItem

/** The mini reminders of the user's company (drawer screen 1206, inferred). */
class ReminderOverviewFragment : OverviewListFragment<ReminderOverviewItem>() {
    private val viewModel by lazy { ViewModelProvider(this)[ReminderViewModel::class.java] }
    override val rows get() = viewModel.miniReminderList

    override fun getTitleItems() = ReminderOverviewItem.getTitleItems(requireContext())

    override fun loadRows() = viewModel.getMiniReminder()

    /**
     * A null item stands for a new reminder, so an empty ReminderOverviewItem goes out with
     * isEditMode false.
     */
    override fun detailIntent(item: ReminderOverviewItem?): Intent =
        Intent(requireContext(), ReminderActivity::class.java)
            .putExtra("reminderData", item ?: ReminderOverviewItem())
            .putExtra("isEditMode", item != null)
}
