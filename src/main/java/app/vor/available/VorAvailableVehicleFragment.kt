/*
 * Shows available vehicles in a selectable table and sends the selected ones to PlaceOrderActivity
 * to order. The selection callback unselects a tapped row if its company differs from that of a
 * vehicle already selected. An order result of RESULT_OK clears the table. Rows come in only
 * through updateVehicles(), which replaces the data and, when the host is VorVehicleActivity,
 * writes the row count into the first tab's label. The result launcher is created when the
 * fragment is constructed and unregistered in onDestroy.
 */
package app.vor.available

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.BaseFragment
import app.layout.binding.FragmentVorAvailableVehicleBinding
import app.table.ReportTableAdapter
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.VorDashboardAndVehicleModel.VehicleDataEntity
import welratec.trakzee.vor.activity.PlaceOrderActivity
import welratec.trakzee.vor.activity.VorVehicleActivity

class VorAvailableVehicleFragment :
    BaseFragment<FragmentVorAvailableVehicleBinding>(FragmentVorAvailableVehicleBinding::inflate) {
    private var tableAdapter: ReportTableAdapter<VehicleDataEntity>? = null

    override fun getReportTag(): String = "vor_available_vehicle"

    override fun onViewReady(
        rootView: View,
        savedInstanceState: Bundle?
    ) {
        setupTable()
    }

    private fun setupTable() {
        tableAdapter = ReportTableAdapter(
            binding.fixTableLayout,
            VehicleDataEntity.getTitleItems(
                requireActivity()
            ),
            ArrayList(),
            getString(R.string.master_vehicle)
        )
        // The listener object overrides nothing, so every callback on it keeps the interface's
        // default behavior.
        tableAdapter?.setSelectionListener(object : ReportTableAdapter.SelectionListener<VehicleDataEntity> {})

        binding.placeOrderButton.setOnClickListener { view: View -> this.onPlaceOrderClick(view) }

        // Example: if the selected vehicles belong to company 3, tapping a row from company 5 sets
        // that position to false in selectionMap, while a company 3 row stays selected. The table
        // is redrawn after each tap either way.
        tableAdapter?.setSelectionCallback { position, _, _ ->
            // Deselect the row if its company differs from an already selected vehicle
            if (tableAdapter?.selectedItems?.size!! > 0) {
                for (item in tableAdapter?.selectedItems!!) {
                    if (tableAdapter?.itemAt(position)?.companyid != item.companyid) {
                        tableAdapter?.selectionMap!!.put(position, false)
                    }
                }
            }
            tableAdapter?.notifyDataChanged()
        }
    }

    /**
     * It is registered in a property initializer because androidx requires
     * registerForActivityResult to run before the fragment reaches STARTED.
     */
    private val placeOrderLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> this.onActivityResult(result) }

    private fun onPlaceOrderClick(view: View?) {
        if (isConnected()) {
            val arrSelectedModel: ArrayList<VehicleDataEntity> = tableAdapter?.selectedItems!!
            if (arrSelectedModel.size > 0) {
                val vehicles = ArrayList<String>()
                val vehicleIds = ArrayList<Int>()
                // Ends up holding the last selected vehicle's company. Because the selection
                // callback drops rows from other companies, the selected vehicles share one
                // company.
                var companyId = 0
                for (vehicleDataEntity in arrSelectedModel) {
                    vehicles.add(vehicleDataEntity.vehicleno!!)
                    vehicleIds.add(vehicleDataEntity.vehicleid)
                    companyId = vehicleDataEntity.companyid
                }
                val intent = Intent(requireActivity(), PlaceOrderActivity::class.java)
                // The ids and the vehicle numbers are joined in the same order, for example ids
                // [12, 40] become "12,40", and the numbers line up with them.
                intent.putExtra("vehicle_id", TextUtils.join(",", vehicleIds))
                intent.putExtra("vehicle_number", TextUtils.join(",", vehicles))
                intent.putExtra("companyId", companyId)
                placeOrderLauncher.launch(intent)
            } else {
                showMessage(requireActivity().getString(R.string.please_select_vehicle))
            }
        } else showNoNetwork()
    }

    private fun onActivityResult(result: ActivityResult) {
        // A cancelled or failed order leaves the rows and the selection unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            tableAdapter?.clear()
        }
    }

    fun getTableAdapter(): ReportTableAdapter<VehicleDataEntity>? = tableAdapter

    /**
     * Clears first so the new list replaces the old one instead of adding to it. The tab label
     * becomes the available string followed by the count, for example " [4]" for four rows.
     */
    fun updateVehicles(alData: ArrayList<VehicleDataEntity>) {
        tableAdapter?.clear()
        tableAdapter?.setData(alData)
        val activity: Activity? = requireActivity()
        if (activity is VorVehicleActivity) {
            activity.binding.tabLayout.getTabAt(0)
                ?.setText(getString(R.string.available) + " [" + alData.size + "]")
        }
    }

    override fun onDestroy() {
        // The launcher is unregistered before super.onDestroy(), so no result is delivered to a
        // destroyed fragment.
        placeOrderLauncher.unregister()
        super.onDestroy()
    }
}
