/*
 * Edits the reminder selected in the activity-scoped ReminderViewModel, or a blank new one.
 * onViewReady sets up one single-choice picker per field, chained so that picking an admin loads
 * its resellers, a reseller its companies, and a company its reminder types and objects.
 * observeLists fills each picker as its list arrives and marks the reminder's current choice. Save
 * copies the typed values and object picks into the item and sends it, and delete sends its id; on
 * success either one finishes the activity with RESULT_OK.
 */
package welratec.trakzee.reports.reminder

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.dashboard.ReminderViewModel
import app.dialogs.BaseActivity
import app.dialogs.BaseFragment
import app.dialogs.GeofenceDialog
import app.dialogs.SingleChoiceDialog
import app.errors.ErrorHandler
import app.layout.binding.FragmentReminderDetailBinding
import app.listeners.GeofenceSelectListener
import app.map.Resource
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.ReminderOverviewItem
import welratec.trakzee.models.SpinnerItem

/**
 * The mini reminder form ReminderActivity hosts: owner (admin → reseller → company), type, what it
 * counts (based on), its repeat and notify values and its objects. Save adds (mode 0) or updates
 * (mode 1) the reminder; delete removes it.
 */
class ReminderDetailFragment :
    BaseFragment<FragmentReminderDetailBinding>(FragmentReminderDetailBinding::inflate) {

    /**
     * Shared with the hosting activity, so the selected reminder, the filter items and the saved
     * flag belong to the activity.
     */
    private lateinit var viewModel: ReminderViewModel
    /**
     * The same object as selectedReminder when one is set, so picks and readForm change it in
     * place.
     */
    private lateinit var item: ReminderOverviewItem
    private lateinit var adminDialog: SingleChoiceDialog
    private lateinit var resellerDialog: SingleChoiceDialog
    private lateinit var companyDialog: SingleChoiceDialog
    private lateinit var typeDialog: SingleChoiceDialog
    private lateinit var basedOnDialog: SingleChoiceDialog
    private lateinit var vehicleDialog: GeofenceDialog

    override fun getScreenName(): String = "mini_reminder"

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(requireActivity())[ReminderViewModel::class.java]
        // The add/edit choice follows miniReminderFlag, not whether this blank fallback was used.
        item = viewModel.selectedReminder.value ?: ReminderOverviewItem()
        setToolbarTitle(getString(if (viewModel.miniReminderFlag) R.string.reminder_title_edit else R.string.reminder_title_add))

        // Picking an admin only stores it and loads its resellers; the stored reseller and company
        // stay until they are picked again. A non-numeric id throws in toInt.
        adminDialog = picker(binding.tvAdmin, R.string.admin) { id ->
            item.adminId = id.toInt()
            viewModel.getResellerData(item.adminId)
        }
        resellerDialog = picker(binding.tvReseller, R.string.reseller) { id ->
            item.resellerId = id.toInt()
            viewModel.getCompanyData(item.resellerId)
        }
        // A company pick also loads that company's reminder types and rebuilds the object list for
        // its vehicles.
        companyDialog = picker(binding.tvCompany, R.string.company) { id ->
            item.companyId = id.toInt()
            viewModel.getReminderType(item.companyId)
            showVehicles()
        }
        typeDialog = picker(binding.tvReminderType, R.string.reminder_type) { id -> item.reminderTypeId = id.toInt() }
        // basedOn keeps the picked id as a string, unlike the numeric ids above.
        basedOnDialog = picker(binding.tvBasedOn, R.string.reminder_based_on) { id -> item.basedOn = id }
        vehicleDialog = GeofenceDialog(requireActivity(), R.style.FullScreenDialogFilter)
        vehicleDialog.setDialogTitle(getString(R.string.`object`))
        vehicleDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.tvVehicles.setValueText(checkName)
            }
        })
        // Unlike the pickers, the object dialog opens even when it has no items.
        binding.tvVehicles.setOnValueTextViewClick { vehicleDialog.show() }

        // Each field shows the stored number as text; readForm parses it back on save.
        binding.etRepeatEveryMonth.setValueText(item.repeatEveryMonth.toString())
        binding.etNotifyBeforeDays.setValueText(item.notifyBeforeDays.toString())
        binding.etRepeatEveryDistance.setValueText(item.repeatEveryDistance.toString())
        binding.etNotifyBeforeDistance.setValueText(item.notifyBeforeDistance.toString())
        binding.etRepeatEveryHour.setValueText(item.repeatEveryHour.toString())
        binding.etNotifyBeforeHour.setValueText(item.notifyBeforeEngineHour.toString())
        // Builds the object list before any company pick, with the reminder's own objects checked.
        showVehicles()

        // The requests below are answered through these observers.
        observeLists()
        viewModel.getReminderConsiderationType()
        // When editing, the resellers of the stored admin and the companies of the stored reseller
        // are loaded, so those pickers can show the current choice.
        if (viewModel.miniReminderFlag) {
            viewModel.getResellerData(item.adminId)
            viewModel.getCompanyData(item.resellerId)
        }
    }

    /**
     * Builds a dialog that writes the chosen name into the field and passes the id to onPicked;
     * tapping the field opens it only once it has items, so a tap before its list loads does
     * nothing.
     */
    private fun picker(field: ReportDetailTextView, title: Int, onPicked: (String) -> Unit): SingleChoiceDialog =
        SingleChoiceDialog(requireActivity(), R.style.FullScreenDialogFilter).apply {
            setDialogTitle(getString(title))
            setOnItemSelectListener(object : GeofenceSelectListener {
                override fun onItemSelected(checkId: String, checkName: String) {
                    field.setValueText(checkName)
                    onPicked(checkId)
                }
            })
            field.setOnValueTextViewClick { if (getAdapter()?.getItems()?.isNotEmpty() == true) show() }
        }

    /** Fills a picker with a loaded list and shows the reminder's current choice in its field. */
    private fun fill(dialog: SingleChoiceDialog, field: ReportDetailTextView, items: List<SpinnerItem>, selectedId: String) {
        // Passing the current id marks it, so name() returns the marked entry's name for the
        // field.
        dialog.setItems(items, selectedId)
        field.setValueText(dialog.name())
    }

    private fun observeLists() {
        // Null results are skipped; only the admin and type observers hide the progress.
        viewModel.adminList.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            hideProgress()
            when (result) {
                is Resource.Success -> fill(adminDialog, binding.tvAdmin,
                    result.data.map { SpinnerItem(it.adminId.orEmpty(), it.adminName.orEmpty()) }, item.adminId.toString())
                is Resource.Error -> ErrorHandler.handle(result, activity)
            }
        }
        // Errors in the reseller, company and based-on lists are not reported; the pickers just
        // stay as they were.
        viewModel.resellerList.observe(viewLifecycleOwner) { result ->
            if (result is Resource.Success) fill(resellerDialog, binding.tvReseller,
                result.data.orEmpty().map { SpinnerItem(it.resellerId.orEmpty(), it.resellerName.orEmpty()) }, item.resellerId.toString())
        }
        viewModel.companyList.observe(viewLifecycleOwner) { result ->
            if (result is Resource.Success) fill(companyDialog, binding.tvCompany,
                result.data.orEmpty().map { SpinnerItem(it.companyId, it.companyName) }, item.companyId.toString())
        }
        viewModel.reminderTypeList.observe(viewLifecycleOwner) { result ->
            result ?: return@observe
            hideProgress()
            if (result is Resource.Success) fill(typeDialog, binding.tvReminderType,
                result.data.orEmpty().map { SpinnerItem(it.reminderTypeId.toString(), it.reminderType) }, item.reminderTypeId.toString())
        }
        viewModel.spinnerList.observe(viewLifecycleOwner) { result ->
            if (result is Resource.Success) fill(basedOnDialog, binding.tvBasedOn, result.data.orEmpty(), item.basedOn)
        }
        // Add and delete share onSaved and differ only in the message shown.
        viewModel.addMiniReminderResult.observe(viewLifecycleOwner) { result -> onSaved(result, R.string.reminder_saved) }
        viewModel.deleteReminderResult.observe(viewLifecycleOwner) { result -> onSaved(result, R.string.reminder_deleted) }
    }

    /**
     * On success it sets reminderSaved, shows the message, sets RESULT_OK and closes; on error the
     * form stays open.
     */
    private fun onSaved(result: Resource<*>?, message: Int) {
        result ?: return
        hideProgress()
        when (result) {
            is Resource.Success -> {
                // Written to the shared view model, so the activity's observers can see that a
                // save happened.
                viewModel.reminderSaved.value = true
                showMessage(getString(message))
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            is Resource.Error -> ErrorHandler.handle(result, activity)
        }
    }

    /** The objects of the reminder's company (all allocated objects when it has none), the reminder's own checked. */
    private fun showVehicles() {
        // When no company has the item's id, as before a pick, the vehicles of every filter item
        // are listed; distinctBy keeps the first entry for a vehicle listed under several
        // companies.
        val companies = viewModel.filterItems.filter { it.companyId == item.companyId }.ifEmpty { viewModel.filterItems }
        val allocated = item.allocatedVehicles.map { it.vehicleId.toString() }
        val items = companies.flatMap { it.vehicleData }.distinctBy { it.vehicleId }
            .map { SpinnerItem(it.vehicleId.toString(), it.vehicleNo) }
        // Joining the allocated ids with commas marks the reminder's objects: ids 12 and 40 give
        // "12,40".
        vehicleDialog.setItems(items, allocated.joinToString(","))
        binding.tvVehicles.setValueText(vehicleDialog.getSelectedNames())
    }

    /** Hides this form's progress and the one ReminderActivity showed for its first loads. */
    private fun hideProgress() {
        hideLoading()
        (activity as? BaseActivity<*>)?.hideLoading()
    }

    /**
     * Blank or non-numeric text is saved as 0 or 0.0, so "abc" months becomes 0; checked objects
     * with id "0" are never allocated.
     */
    private fun readForm() {
        item.repeatEveryMonth = binding.etRepeatEveryMonth.valueText?.toIntOrNull() ?: 0
        item.notifyBeforeDays = binding.etNotifyBeforeDays.valueText?.toIntOrNull() ?: 0
        item.repeatEveryDistance = binding.etRepeatEveryDistance.valueText?.toDoubleOrNull() ?: 0.0
        item.notifyBeforeDistance = binding.etNotifyBeforeDistance.valueText?.toDoubleOrNull() ?: 0.0
        item.repeatEveryHour = binding.etRepeatEveryHour.valueText?.toDoubleOrNull() ?: 0.0
        item.notifyBeforeEngineHour = binding.etNotifyBeforeHour.valueText?.toDoubleOrNull() ?: 0.0
        // Objects picked now are added; those no longer picked are dropped.
        val picked = vehicleDialog.getAdapter()?.getFilteredItems().orEmpty().filter { it.isChecked && it.spinnerId != "0" }
        // Existing allocations that are still picked keep their own record.
        val kept = item.allocatedVehicles.filter { vehicle -> picked.any { it.spinnerId == vehicle.vehicleId.toString() } }
        // Picks without an existing record get a new one marked isAdded: with 12 and 40 allocated
        // and 40 and 55 picked, 40 is kept, 55 is added and 12 is dropped.
        val added = picked.filter { p -> kept.none { it.vehicleId.toString() == p.spinnerId } }.map {
            ReminderOverviewItem.AllocatedVehicle().apply {
                // A non-numeric picked id throws here.
                vehicleId = it.spinnerId.toInt()
                vehicleNo = it.spinnerText
                isAdded = true
            }
        }
        item.allocatedVehicles = ArrayList(kept + added)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_detail_screen, menu)
        menu.findItem(R.id.menu_reset)?.isVisible = false
        // Delete is offered only when editing.
        menu.findItem(R.id.menu_delete)?.isVisible = viewModel.miniReminderFlag
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                // Save is refused while companyId is 0, that is before a company is picked.
                if (this.item.companyId == 0) {
                    showMessage(getString(R.string.please_select_company))
                    return true
                }
                readForm()
                // The item is read from the form first, so the typed values and object picks are
                // sent.
                viewModel.addMiniReminder(this.item, if (viewModel.miniReminderFlag) 1 else 0)
                // The progress is hidden again by onSaved when the result arrives.
                showLoading()
                return true
            }
            R.id.menu_delete -> {
                // Deleting sends only the reminder's id; the menu item exists only when editing,
                // so it refers to a stored reminder.
                viewModel.deleteReminder(this.item.reminderId)
                showLoading()
                return true
            }
        }
        // Other items are passed up.
        return super.onOptionsItemSelected(item)
    }
}
