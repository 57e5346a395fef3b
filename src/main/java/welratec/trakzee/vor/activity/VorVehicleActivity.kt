/*
 * Shows the rentable vehicles in a single tab. onCreate attaches or reuses the list fragment. Each
 * onResume then fetches the dashboard-and-vehicle data on an io thread and hands its vehicle list
 * to that fragment on the main thread.
 */
package welratec.trakzee.vor.activity

import android.os.Bundle
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.layout.binding.ActivityVorVehicleBinding
import app.map.BaseObserver
import app.vor.available.VorAvailableVehicleFragment
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import welratec.trakzee.models.VorDashboardAndVehicleModel

/**
 * Vehicles on rent: the first tab lists the vehicles available for rent, from which an order is
 * placed. The list is loaded each time the screen comes to the front, so it is fresh again after
 * an order.
 */
class VorVehicleActivity : BaseActivity<ActivityVorVehicleBinding>(ActivityVorVehicleBinding::inflate) {

    private lateinit var availableFragment: VorAvailableVehicleFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.vehicles_on_rent))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.available))
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than a second one being added. commitNow attaches a new one at once, so it exists before
        // onResume calls updateVehicles.
        availableFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            as? VorAvailableVehicleFragment ?: VorAvailableVehicleFragment().also {
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, it).commitNow()
        }
    }

    override fun onResume() {
        super.onResume()
        loadVehicles()
    }

    private fun loadVehicles() {
        // Without a connection only the dialog is shown, and the fragment keeps whatever list it
        // had.
        if (!isInternetAvailable()) {
            showNoInternetDialog()
            return
        }
        showLoading()
        apiService.getVorDashboardAndVehicle(session.userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ApiResponse<VorDashboardAndVehicleModel>>(this) {
                override fun onSuccess(response: ApiResponse<VorDashboardAndVehicleModel>) {
                    // A response with no data leaves the fragment's list unchanged.
                    response.data?.let { availableFragment.updateVehicles(it.vehicleData) }
                }
            })
    }
}
