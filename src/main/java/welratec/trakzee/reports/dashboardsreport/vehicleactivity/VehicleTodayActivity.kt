/*
 * Shows one category of today's vehicle activity (running, idle, stopped or inactive) as a
 * searchable list. onCreate calls init, which reads the toolbar title and category from the
 * launching intent, builds the adapter with that category and then starts fetchData. fetchData
 * requests the dashboard activity on an IO thread and delivers the response on the main thread.
 * updateList then picks the list that matches the category and hands it to the adapter. The
 * request's Disposable is kept in a field so that onDestroy can cancel a request that is still in
 * flight, and the search box filters through the adapter's filter.
 */
package welratec.trakzee.reports.dashboardsreport.vehicleactivity

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.VehicleActivityAdapter
import app.api.ApiResponse
import app.api.isSuccess
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.layout.binding.ActivityVehicleTodayBinding
import welratec.trakzee.models.VehicleTodayActivityItem

class VehicleTodayActivity : BaseActivity<ActivityVehicleTodayBinding>(ActivityVehicleTodayBinding::inflate) {

    private lateinit var adapter: VehicleActivityAdapter
    private lateinit var searchView: SearchView
    /**
     * Category selector: 0 is running, 1 is idle, 2 is stop and 3 is inactive, as mapped in
     * updateList; it stays 0 when the intent has no extras.
     */
    private var activityType = 0
    private var query: String? = null
    private var items = arrayListOf<VehicleTodayActivityItem.ObjectDuration>()
    private var disposable: Disposable? = null

    /**
     * When there is no connection it only shows an alert and makes no request, so the list stays
     * empty.
     */
    private fun fetchData() {
        if (isInternetAvailable()) {
            showProgressDialog()
            vehicleTracking.getDashBoardActivityJson(preference.getAccountInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ApiResponse<VehicleTodayActivityItem>> {
                    override fun onNext(response: ApiResponse<VehicleTodayActivityItem>) {
                        hideProgressDialog()
                        // If the response is not successful, or its data is null, the current list
                        // is left unchanged; the progress dialog is hidden on both the success and
                        // the error path.
                        if (response.isSuccess) {
                            response.data?.let {
                                updateList(it)
                            }
                        }
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Any earlier subscription is disposed before the new one is stored, so
                        // only the latest request can update the list.
                        disposable?.dispose()
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                        hideProgressDialog()
                    }
                })
        } else {
            showConnectionErrorAlert()
        }
    }

    private fun updateList(item: VehicleTodayActivityItem) {
        // For example, a type of 2 replaces items with item.stop, and a type of 7 falls to the
        // else branch and keeps whatever list is already shown.
        items = when (activityType) {
            0 -> {
                item.running
            }
            1 -> {
                item.idle
            }
            2 -> {
                item.stop
            }
            3 -> {
                item.inactive
            }
            else -> {
                // unknown type keeps the current list
                items
            }
        }

        // The adapter update is posted to the RecyclerView's message queue, so it runs after any
        // layout or scroll work that is already pending.
        binding.recyclerView.post {
            adapter.updateItems(items)
        }
    }

    private fun init() {
        if (intent.extras != null) {
            val title = intent.getStringExtra("toolbarTitle") ?: ""
            toolbar(title)
            // The type must be read before the adapter is constructed below, because the adapter
            // receives it as a constructor argument.
            activityType =
                intent.getIntExtra("vehicleActivityType", 0)
        }
        adapter = VehicleActivityAdapter(this, activityType)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        fetchData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onDestroy() {
        // Cancelling here stops a late response from touching views after the activity is
        // destroyed.
        disposable?.dispose()
        disposable = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val item = menu!!.findItem(R.id.menu_search)
        searchView = item.actionView as SearchView
        searchView.maxWidth = Int.MAX_VALUE
        searchView.queryHint = getString(R.string.search)
        searchView.setOnQueryTextListener(SearchQueryListener())
        // Clears the background of the search plate, which removes the default underline under the
        // query text.
        searchView.findViewById<View>(androidx.appcompat.R.id.search_plate)?.background = null
        // The close button only clears the text; passing false means the query is not submitted.
        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)?.setOnClickListener {
            searchView.setQuery("", false)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private inner class SearchQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            // The label is needed because the parameter named query shadows the activity's field.
            this@VehicleTodayActivity.query = query
            adapter.filter.filter(query)
            searchView.clearFocus()
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            query = newText
            adapter.filter.filter(newText)
            return true
        }
    }

    // Other names this screen uses for the base's members.
    private val vehicleTracking get() = apiService
    private val preference get() = session
    private fun toolbar(title: String) = setupToolbar(title)
}
