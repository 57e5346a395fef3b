/*
 * Shows a filter dialog where the user picks one company and one device type. A radio group
 * switches between the two lists, and a shared search view filters whichever list is shown. Device
 * types are fetched from the mobile API while the dialog is built; after they arrive, the last
 * applied type id is selected again. Apply checks both selections and the network, records the ids
 * and passes them to selectionCallback. Closing by navigation or back instead pushes the recorded
 * ids back into the adapters, so picks that were never applied are dropped.
 */
package app.filter

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Filter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiClientProvider
import app.api.ApiResponse
import app.api.isSuccess
import app.api.MobileApiService
import app.errors.ErrorHandler
import app.layout.binding.DeviceFilterBinding2
import app.map.Resource
import adapters.DeviceTypeFilterAdapter
import com.kaopiz.kprogresshud.KProgressHUD
import com.welratec.trakzeelocal.R
import app.utils.AppPreferences
import app.utils.AppUtils
import app.utils.NetworkUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import app.base.BaseFilterDialog
import welratec.trakzee.models.DeviceTypeItem

class DeviceFilterDialog2(context: FragmentActivity) : BaseFilterDialog(context), RadioGroup.OnCheckedChangeListener {

    val binding: DeviceFilterBinding2
    private var deviceTypeAdapter: DeviceTypeFilterAdapter

    private val session: AppPreferences = AppPreferences(context)
    private val deviceTypes: ArrayList<DeviceTypeItem> = ArrayList()
    /**
     * Last applied company id. commitSelection parses it with Integer.parseInt, so it has to stay
     * integer text; it holds "0" until an Apply succeeds.
     */
    private var companyId: String = "0"
    /**
     * Last applied device type id, starting at "-1". It is parsed when the dialog reverts and
     * after each successful load, so the matching item is selected again.
     */
    private var deviceTypeId: String = "-1"
    /**
     * The HUD cannot be cancelled and does not dim the screen; it is shown only while the device
     * type request runs.
     */
    private val progressHud = KProgressHUD.create(mContext)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setCancellable(false)
        .setAnimationSpeed(2)
        .setDimAmount(0f)
    /**
     * Gets the company id and then the device type id after a successful Apply. When it is null,
     * Apply still validates the picks and closes the dialog.
     */
    var selectionCallback: ((String, String) -> Unit)? = null

    init {
        binding = DeviceFilterBinding2.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setupSearchView(binding.searchView)
        binding.toolbarInclude.toolbar.title = mContext.getString(R.string.filter)
        binding.toolbarInclude.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.toolbarInclude.toolbar.setOnMenuItemClickListener { handleMenuItem(it) }
        binding.toolbarInclude.toolbar.setNavigationOnClickListener { handleNavigationClick(it) }
        // The listener is registered before the company radio is checked below, so that check runs
        // onCheckedChanged and attaches companyAdapter to the list.
        binding.radioGroup.setOnCheckedChangeListener(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Both lists are single-select, which matches the single integer id that commitSelection
        // parses back for each one.
        companyAdapter.isSingleSelect = true
        deviceTypeAdapter = DeviceTypeFilterAdapter(mContext)
        deviceTypeAdapter.isSingleSelect = true
        binding.searchView.setOnQueryTextListener(DeviceQueryListener())
        // Gives the adapter a selector that reads each item's deviceModel and asserts that it is
        // non-null.
        deviceTypeAdapter.addFilters { it.deviceModel!! }
        refreshDialogState()
        binding.companyRadio.isChecked = true
        // The request starts last, after deviceTypeAdapter exists, so that onNext has an adapter
        // to fill.
        loadDeviceTypes()
    }

    /**
     * Only the Apply item does anything. Returning false for every item leaves the click
     * unconsumed.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_apply) {
            applySelection()
        }
        return false
    }

    private fun handleNavigationClick(view: View) {
        commitSelection()
    }

    /**
     * The checks run in order: company, device type, then network. The first one that fails shows
     * a message and returns, leaving the dialog open and nothing recorded. Only when all three
     * pass are the ids stored, so a later revert restores exactly this pair.
     */
    private fun applySelection() {
        val selectedCompanyIds = companyAdapter.getSelectedIds()
        val selectedDeviceTypeIds = deviceTypeAdapter.getSelectedIds()
        if (selectedCompanyIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_company))
            return
        }
        if (selectedDeviceTypeIds == "") {
            AppUtils.showMessage(context, context.getString(R.string.please_select_device_type))
            return
        }
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        
        companyId = selectedCompanyIds
        deviceTypeId = selectedDeviceTypeIds
        
        selectionCallback?.invoke(companyId, deviceTypeId)
        
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) dismiss()
    }

    // Reverts both adapters to the last applied selection and closes the dialog
    private fun commitSelection() {
        // Before any Apply, these calls parse the defaults "0" and "-1".
        companyAdapter.setSelectedModel(Integer.parseInt(companyId))
        deviceTypeAdapter.setSelectedModel(Integer.parseInt(deviceTypeId))
        AppUtils.hideKeyboard(context, binding.searchView)
        if (isShowing) dismiss()
    }

    private fun loadDeviceTypes() {
        // The HUD is shown first, so the offline branch hides it again at once. When offline, the
        // list stays empty and no message is shown.
        progressHud.show()
        if (!NetworkUtils.isConnected(context)) {
            progressHud.dismiss()
            return
        }
        ApiClientProvider.provideRetrofit(
            session.baseUrl,
            session.userId,
            session.projectId
        )
            .create(MobileApiService::class.java)
            .getGpsDeviceModels(session.userId, "0", "0")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ApiResponse<ArrayList<DeviceTypeItem>>> {
                override fun onSubscribe(d: Disposable) {}

                // A response that is not successful, or that has null data, only hides the HUD and
                // leaves the list as it was.
                override fun onNext(t: ApiResponse<ArrayList<DeviceTypeItem>>) {
                    progressHud.dismiss()
                    if (t.isSuccess) {
                        t.data?.let {
                            // The list is replaced rather than appended to, so a repeated load
                            // cannot add duplicate entries.
                            deviceTypes.clear()
                            deviceTypes.addAll(it)
                            deviceTypeAdapter.setFilterItems(deviceTypes)
                            deviceTypeAdapter.setSelectedModel(Integer.parseInt(deviceTypeId))
                        }
                    }
                }

                // The HUD is hidden on failure as well, and then the error is passed to
                // ErrorHandler together with the host activity.
                override fun onError(e: Throwable) {
                    progressHud.dismiss()
                    ErrorHandler.handle(Resource.Error(e), activity)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Clearing the query after closing means the next opening starts unfiltered. Setting an empty
     * query also fires onQueryTextChange, which filters the active adapter with "".
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
    }

    /**
     * The isShowing check inside commitSelection stops dismiss from running a second time if super
     * has already closed the dialog.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        commitSelection()
    }

    /**
     * Every tab switch drops the previous query and hides the empty view, so the new list starts
     * unfiltered. The list scrolls only when exactly one item is checked; with none or several
     * checked it stays where it is.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(context, binding.searchView)
        binding.searchView.visibility = View.VISIBLE
        binding.emptyLayout.emptyView.visibility = View.INVISIBLE

        if (group?.checkedRadioButtonId == R.id.rbCompany) {
            companyAdapter.clearFilter()
            binding.recyclerView.adapter = companyAdapter
            if (companyAdapter.getSelectedCount() == 1) {
                binding.recyclerView.smoothScrollToPosition(companyAdapter.getFirstCheckedPosition())
            }
        } else if (group?.checkedRadioButtonId == R.id.rbDeviceType) {
            deviceTypeAdapter.clearFilter()
            binding.recyclerView.adapter = deviceTypeAdapter
            if (deviceTypeAdapter.getSelectedCount() == 1) {
                binding.recyclerView.smoothScrollToPosition(deviceTypeAdapter.getFirstCheckedPosition())
            }
        }
    }



    private inner class DeviceFilterCompleteListener : Filter.FilterListener {
        override fun onFilterComplete(count: Int) {
            // The empty view appears only when a filter pass leaves zero rows, for example a query
            // that matches no company.
            binding.emptyLayout.emptyView.visibility = if (count == 0) View.VISIBLE else View.GONE
        }
    }

    private inner class DeviceQueryListener : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            return true
        }

        /**
         * The text goes to the adapter of the checked tab; any other checked id filters nothing.
         * Returning true marks the change as handled.
         */
        override fun onQueryTextChange(query: String): Boolean {
            when (binding.radioGroup.checkedRadioButtonId) {
                R.id.rbCompany -> companyAdapter.filter.filter(query, DeviceFilterCompleteListener())
                R.id.rbDeviceType -> deviceTypeAdapter.filter.filter(query, DeviceFilterCompleteListener())
            }

            return true
        }
    }
}
