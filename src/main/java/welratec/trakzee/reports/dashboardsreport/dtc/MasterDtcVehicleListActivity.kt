/*
 * Forms the first level of the DTC drill-down: it fetches the user's vehicles with fault codes for
 * a health type and lists them in a table that can be sorted and searched. init reads the title
 * and healthType from the extras, builds the adapter with its sort and row-click handlers, and
 * then starts the load. loadVehicleList skips the request when the device is offline. Otherwise it
 * calls getDtcVehicleList on the io scheduler, handles the result on the main thread, and fills
 * the adapter when the call succeeds. Tapping a row passes the vehicle name and its second-level
 * list to MasterDtcErrorListActivity. The subscription is kept so onDestroy can dispose it.
 */
package welratec.trakzee.reports.dashboardsreport.dtc

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import adapters.DtcVehicleAdapter
import app.api.ApiResponse
import app.api.isSuccess
import app.dialogs.BaseActivity
import app.errors.ErrorHandler
import app.map.Resource
import com.welratec.trakzeelocal.R
import app.table.ReportTableAdapter
import app.layout.binding.ActivityDtcVehicleListBinding
import welratec.trakzee.models.DtcVehicleItem
import welratec.trakzee.widget.MySearchView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers

class MasterDtcVehicleListActivity : BaseActivity<ActivityDtcVehicleListBinding>(ActivityDtcVehicleListBinding::inflate) {

    /**
     * Passed to the API unchanged, and stays null when there are no extras or no "healthType" key.
     */
    private var healthType: String? = null
    private lateinit var adapter: DtcVehicleAdapter
    /**
     * Set in onSubscribe and disposed in onDestroy, so a response that arrives after the screen
     * closes no longer reaches the adapter.
     */
    private var vehicleListDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()
        showBackArrow()

        if (intent.extras != null) {
            title = intent.getStringExtra("toolbarTitle")
            healthType = intent.getStringExtra("healthType")
        }

        adapter = DtcVehicleAdapter(
            binding.fixTableLayout,
            DtcVehicleItem.DtcData.getTitleItems(this),
            arrayListOf(),
            getString(R.string.master_object)
        ).apply {

            setSelectionListener(object : ReportTableAdapter.SelectionListener<DtcVehicleItem.DtcData> {})

            /* Sorting */
            setOnHeaderClickListener { position, _, _, _ ->
                adapter.sortItems(position) { p0, p1 ->
                    when (position) {
                        // Column 0 compares vehicle names while ignoring case; column 1 uses
                        // dtcCount's own compareTo, with no case flag.
                        0 -> p0.vehicleName.compareTo(p1.vehicleName, true)
                        1 -> p0.dtcCount.compareTo(p1.dtcCount)
                        else -> -1
                    }
                }
            }

            /* Row click opens the second-level list */
            setOnRowClickListener { _, item ->
                startActivity(
                    Intent(this@MasterDtcVehicleListActivity, MasterDtcErrorListActivity::class.java)
                        .putExtra("toolbarTitle", item.vehicleName)
                        .putExtra("dtcSecondLevel", item.secondLevel)
                )
            }
        }

        /* Load API */
        loadVehicleList()
    }

    private fun loadVehicleList() {
        // When offline, only a message is shown, the table stays empty, and nothing here tries
        // again later.
        if (!isInternetAvailable()) {
            showNoInternetMessage()
            return
        }

        showLoading()
        apiService.getDtcVehicleList(
            appPreferences.userId,
            healthType
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ApiResponse<DtcVehicleItem>> {

                override fun onSubscribe(d: Disposable) {
                    vehicleListDisposable = d
                }

                override fun onNext(response: ApiResponse<DtcVehicleItem>) {
                    // The spinner is hidden before success is checked, so a failed response or
                    // null data ends loading but leaves the current rows unchanged.
                    hideLoading()
                    if (response.isSuccess) {
                        response.data?.let {
                            adapter.setItems(it.dtcData)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // On a Throwable, the loading indicator is cleared and the error is reported.
                    // The rows are kept.
                    hideLoading()
                    ErrorHandler.handle(Resource.Error(e), this@MasterDtcVehicleListActivity)
                }

                // Nothing happens on completion, because all results are handled in onNext and
                // onError.
                override fun onComplete() {}
            })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_vor_search, menu)

        val v = menu?.findItem(R.id.menu_search)?.actionView as MySearchView
        v.setAdapter(adapter)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The pending request is disposed before the activity is torn down, so its callbacks can't
        // touch views that are gone.
        vehicleListDisposable?.dispose()
        super.onDestroy()
    }
}
