/*
 * Lists the scheduled commands in a table and routes taps. loadRows fetches the user's list on a
 * new thread and passes it to showRows on the main thread. detailIntent builds the intent for
 * ScheduleCommandDetailActivity, and the listener callback opens the history screen for a row.
 */
package welratec.trakzee.reports.schedulecommand

import adapters.ScheduleCommandTableLayout
import android.content.Intent
import app.api.ApiResponse
import app.base.OverviewListFragment
import app.map.BaseObserver
import app.map.Resource
import app.tableitem.TableTitleItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.ScheduleCommandItem

/** The scheduled commands (drawer screen 2257); a row's history icon opens its executions. */
class ScheduleCommandOverviewFragment : OverviewListFragment<ScheduleCommandItem>(),
    ScheduleCommandTableLayout.ScheduleCommandListener {

    override fun getTitleItems() = ScheduleCommandItem.getTitleItems(requireContext())

    /**
     * Starts the table with no rows, heads the fixed column with the first title, and makes this
     * fragment the row listener; titles must hold at least one item.
     */
    override fun createAdapter(titles: ArrayList<TableTitleItem>) =
        ScheduleCommandTableLayout(binding.fixTableLayout, titles, ArrayList(), titles[0].title, this)

    override fun loadRows() {
        apiService.getScheduleCommandList(session.userId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<ArrayList<ScheduleCommandItem>>>(this) {
                override fun onSuccess(response: ApiResponse<ArrayList<ScheduleCommandItem>>) =
                    showRows(Resource.Success(response.data))
            })
    }

    /**
     * A null item asks the detail screen for a new command, sending id 0 with isEditMode false.
     */
    override fun detailIntent(item: ScheduleCommandItem?): Intent =
        Intent(requireContext(), ScheduleCommandDetailActivity::class.java)
            .putExtra("isEditMode", item != null)
            .putExtra("scheduleCommandId", item?.scheduleCommandId ?: 0)

    override fun onScheduleCommandClick(item: ScheduleCommandItem) {
        startActivity(Intent(requireContext(), ScheduleCommandHistoryActivity::class.java)
            .putExtra("scheduleCommandId", item.scheduleCommandId))
    }
}
