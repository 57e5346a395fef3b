/*
 * Both the condition choice and the geofence choice are made through list dialogs. The options
 * come from the running ScheduleCommandDetailActivity instance, and the geofences are loaded from
 * the server after the view is set up. The dialog callbacks and the server callback write
 * conditionId, conditionName and geofenceId, and the save menu item reads them. setConditionItem
 * has to be called before the view is ready so that these ids are prefilled. On save, an item with
 * an empty conditionId counts as new, and any other item counts as an edit. After a successful
 * save, the fragment pops itself off the back stack.
 */
package app.schedulecommand

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.dialogs.BaseFragment
import app.dialogs.ConditionDialog
import app.dialogs.GeofenceDialog
import app.layout.binding.FragmentConditionBinding
import com.welratec.trakzeelocal.R
import app.listeners.GeofenceSelectListener
import viewmodel.AddConditionViewModel
import welratec.trakzee.models.AddConditionItem
import welratec.trakzee.models.AlertGeofenceBean
import welratec.trakzee.models.SpinnerItem
import welratec.trakzee.reports.schedulecommand.ScheduleCommandDetailActivity
import app.map.BaseObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Edits one schedule-command condition: a condition type plus a geofence area. New conditions go
 * out through the activity-scoped AddConditionViewModel; edits change the given item in place and
 * notify OnSaveClickListener.
 */
class ConditionFragment :
    BaseFragment<FragmentConditionBinding>(FragmentConditionBinding::inflate) {

    private var viewModel: AddConditionViewModel? = null
    private lateinit var conditionDialog: ConditionDialog
    private lateinit var geofenceDialog: GeofenceDialog
    /**
     * A fresh item has an empty conditionId, and the save path uses that to tell a new condition
     * from an edit.
     */
    private var conditionItem = AddConditionItem()
    private var conditionId = ""
    private var conditionName = ""
    /**
     * May hold several ids separated by commas, for example "12,15"; "0" or empty means all
     * geofences.
     */
    private var geofenceId = ""

    private var onSaveListener: OnSaveClickListener? = null
    override fun getScreenName(): String {
        return "condition"
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        setToolbarTitle(requireActivity().getString(R.string.condition))
        (activity as? BaseActivity<*>)?.setNavigationIcon(R.drawable.ic_back)

        // The !! throws if ScheduleCommandDetailActivity has no live instance, so this fragment
        // works only inside that activity.
        val conditionForItems =
            ScheduleCommandDetailActivity.getInstance()!!.conditionForItems
        val conditionForItemsCopy: ArrayList<SpinnerItem> = ArrayList(conditionForItems)

        // The model is scoped to the activity, so the activity shares it and it outlives this
        // fragment's back-stack entry.
        viewModel = ViewModelProvider(requireActivity()).get(AddConditionViewModel::class.java)
        conditionDialog = ConditionDialog(
            requireActivity(),
            R.style.FullScreenDialogFilter
        ).apply {
            setOnCompanySelectListener(object : GeofenceSelectListener {
                override fun onItemSelected(checkId: String, checkName: String) {
                    binding.tvConditionFor.setValueText(checkName)
                    conditionId = checkId
                    conditionName = checkName
                    // The geofence row is visible only when the condition id is "4167" or "4168",
                    // compared without case; onComplete repeats this rule, and the two must stay
                    // the same.
                    val v = if (conditionId.equals("4167", ignoreCase = true) ||
                        conditionId.equals("4168", ignoreCase = true)
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    binding.tvGeofenceArea.setVisibility(v)
                }
            })
            setListTitle(getString(R.string.condition_for))
        }

        conditionDialog.initDialog()

        // A new condition defaults to the first option, while an id set earlier through
        // setConditionItem is kept.
        if (conditionId.isEmpty() && conditionForItemsCopy.isNotEmpty()) {
            conditionName = conditionForItemsCopy[0].spinnerText
            conditionId = conditionForItemsCopy[0].spinnerId
        }
        conditionDialog.setItems(conditionForItemsCopy, conditionId)
        binding.tvConditionFor.setValueText(conditionDialog.getSelectedText())
        binding.tvConditionFor.setOnValueTextViewClick {
            // The !! throws if the dialog has no adapter yet; an empty list leaves the dialog
            // closed.
            val items = conditionDialog.getAdapter()?.getItems()
            if (items!!.isNotEmpty()) {
                conditionDialog.show()
            }
        }

        geofenceDialog = GeofenceDialog(
            requireActivity(),
            R.style.FullScreenDialogFilter
        ).apply {
            setOnCompanySelectListener(object : GeofenceSelectListener {
                override fun onItemSelected(checkId: String, checkName: String) {
                    binding.tvGeofenceArea.setValueText(checkName)
                    geofenceId = checkId
                }
            })
            setListTitle(getString(R.string.geofence_area))
        }

        binding.tvGeofenceArea.setOnValueTextViewClick {
            val items = geofenceDialog.getAdapter()?.getItems()
            if (items!!.isNotEmpty()) {
                geofenceDialog.show()
            }
        }

        // This runs after the geofence dialog exists, because onSuccess writes into
        // geofenceDialog.
        loadGeofences()
    }

    private fun loadGeofences() {
        if (isInternetAvailable()) {
            showLoading()
            // Network work runs on the IO scheduler, and the results are delivered on the main
            // thread, so the callbacks may update views.
            apiService.getAlertGeofenceData(
                session.userId,
                ScheduleCommandDetailActivity.getInstance()?.companyId,
                0
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<ArrayList<AlertGeofenceBean>>>(this) {
                    // Visibility is set again once the load finishes, using whatever condition is
                    // selected at that moment.
                    override fun onComplete() {
                        super.onComplete()
                        val v = if (conditionId.equals("4167", ignoreCase = true) ||
                            conditionId.equals("4168", ignoreCase = true)
                        ) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        binding.tvGeofenceArea.setVisibility(v)
                    }

                    public override fun onSuccess(response: ApiResponse<ArrayList<AlertGeofenceBean>>) {
                        try {
                            // No geofence id or "0" means every geofence is selected
                            val selectAll: Boolean =
                                geofenceId.isEmpty() || geofenceId.equals("0", ignoreCase = true)

                            val items = java.util.ArrayList<SpinnerItem>()
                            // The list always begins with an "All" entry whose id is "0", and that
                            // entry is checked only when selectAll is true.
                            items.add(SpinnerItem("0", "All", selectAll))

                            // For example, "12,15" splits into ["12","15"], and dropLastWhile
                            // removes the empty piece left by a trailing comma or an empty id.
                            val oldSelectedIds = geofenceId.split(",".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                            val newSelectedIds: List<String> = listOf(*oldSelectedIds)
                            if (response.data != null) {
                                for (i in response.data!!) {
                                    val item = SpinnerItem()
                                    item.spinnerId = "${i.geofenceDataId}"
                                    item.spinnerText = "${i.name}"
                                    // For example, with geofenceId "12,15" and server ids 12, 15
                                    // and 20, geofences 12 and 15 are checked, while 20 and "All"
                                    // are not.
                                    item.isChecked =
                                        selectAll || newSelectedIds.contains("${i.geofenceDataId}")
                                    items.add(item)
                                }
                                if (geofenceId.isEmpty()) {
                                    if (!items.isEmpty()) {
                                        // items[0] is always the "All" entry, so an empty
                                        // selection becomes "0".
                                        geofenceId = items[0].spinnerId
                                    }
                                }
                                geofenceDialog.setItems(items, geofenceId)
                                binding.tvGeofenceArea.setValueText(geofenceDialog.getSelectedText())
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * The fragment keeps the caller's own object, so a later edit-save changes it in place before
     * the listener is notified.
     */
    fun setConditionItem(it: AddConditionItem) {
        this.conditionItem = it
        geofenceId = it.geofenceId
        conditionId = it.conditionId
        conditionName = it.condition
    }

    fun setOnSaveListener(onSaveClick: OnSaveClickListener) {
        this.onSaveListener = onSaveClick
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // findItem returns null if the inflated menu has no menu_delete item, and setVisible would
        // then throw.
        menu.findItem(R.id.menu_delete).setVisible(false)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        // Restores the send-command title and the close icon for the screen shown underneath.
        setToolbarTitle(getString(R.string.send_command))
        (activity as? BaseActivity<*>)?.setNavigationIcon(R.drawable.ic_close_new)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.menu_save -> {

                val conditionForItems =
                    ScheduleCommandDetailActivity.getInstance()!!.conditionForItems
                val conditionForItemsCopy: ArrayList<SpinnerItem> = ArrayList(conditionForItems)
                // If the activity offers no condition options, tapping save does nothing and the
                // screen stays open.
                if (!conditionForItemsCopy.isEmpty()) {
                    val finalGeofenceId: String = geofenceId
                    // geofenceId is empty only when the geofence load never filled it, for example
                    // with no internet, and then an error message is shown.
                    if (finalGeofenceId.isNotEmpty()) {
                        if (conditionItem.conditionId.isEmpty()) {
                            // If the condition is a duplicate, the method returns early, so the
                            // screen stays open and nothing is stored.
                            if (ScheduleCommandDetailActivity.getInstance()
                                    ?.checkDuplicateCondition(conditionId)!!
                            ) {
                                return true
                            }

                            conditionItem.conditionId = conditionId
                            conditionItem.condition = conditionName
                            conditionItem.geofenceId =
                                if (conditionId.equals("4189", ignoreCase = true)) "0" else geofenceId
                            // A new condition is handed over through the shared view model and is
                            // never passed to onSaveListener.
                            viewModel?.conditionItem?.setValue(conditionItem)

                        } else {
                            // For an edit, the duplicate check gets the item being edited as well
                            // as the newly chosen id.
                            if (ScheduleCommandDetailActivity.getInstance()
                                    ?.isDuplicateCondition(
                                        conditionId,
                                        conditionItem
                                    )!!
                            ) {
                                return true
                            }
                            conditionItem.geofenceId =
                                if (conditionId.equals("4189", ignoreCase = true)) "0" else geofenceId
                            conditionItem.conditionId = conditionId
                            conditionItem.condition = conditionName
                            // The fields are changed before onSaveClick, so the listener already
                            // sees the updated item.
                            onSaveListener?.onSaveClick()

                        }
                        requireActivity().supportFragmentManager.popBackStack()
                    } else {
                        showMessage(requireActivity().getString(R.string.error_condition))
                    }

                }
            }
        }
        // Returns true for every menu item, including ones other than save, so none of them reach
        // the superclass.
        return true
    }

    interface OnSaveClickListener {
        fun onSaveClick()
    }
}
