/*
 * A screen for creating, editing or deleting a scheduled device command. In new mode it loads
 * companies first; in edit mode it loads the saved schedule first, then companies. The company
 * response loads device types and the schedule raw data. Device types in turn load the vehicles
 * and the SMS and GPRS command lists for the chosen type. Each picker is a dialog whose listener
 * writes the chosen id into a field of the activity. saveSchedule and deleteSchedule read those
 * fields into one JSON body and send it through insertScheduleCommandData with an Insert, Update
 * or Delete action.
 */
package welratec.trakzee.reports.schedulecommand

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiResponse
import app.api.isSuccess
import app.errors.ErrorHandler
import app.map.Resource
import app.common.DialogUtils
import app.common.FragmentHistory
import viewmodel.AddConditionViewModel
import app.dialogs.BaseActivity
import base.DateTimePickDialog
import app.dialogs.GeofenceDialog
import base.SingleSelectDialog
import app.layout.binding.ScheduleCommandDetailBinding
import app.map.BaseObserver
import app.schedulecommand.ConditionFragment
import adapters.ConditionAdapter
import com.welratec.trakzeelocal.R
import app.utils.DateUtils
import app.listeners.GeofenceSelectListener
import org.json.JSONArray
import org.json.JSONObject
import welratec.trakzee.models.AddConditionItem
import welratec.trakzee.models.CompanyDataItem
import welratec.trakzee.models.DeviceCommandModel
import welratec.trakzee.models.NameValueModel
import welratec.trakzee.models.ScheduleCommandEditData
import welratec.trakzee.models.ScheduleCommandRawData
import welratec.trakzee.models.SpinnerItem
import welratec.trakzee.models.ValueNameData
import java.util.Calendar
import java.util.Date
import java.util.Hashtable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Holds every selection as plain fields (ids, strings and a Calendar) that the dialog listeners
 * write and saveSchedule reads. In edit mode, bindEditData seeds those fields before the lists
 * arrive, and each loader then selects the saved id instead of the first item. In new mode, each
 * loader overwrites the field with the first item of its list.
 */
class ScheduleCommandDetailActivity :
    BaseActivity<ScheduleCommandDetailBinding>(ScheduleCommandDetailBinding::inflate) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: ScheduleCommandDetailActivity? = null

        /**
         * Returns the screen created last, or null before any onCreate. Every new instance
         * replaces the reference, and it is cleared when that screen is destroyed.
         */
        fun getInstance(): ScheduleCommandDetailActivity? {
            return instance
        }
    }

    private lateinit var scheduleForDialog: SingleSelectDialog
    private lateinit var validityDialog: SingleSelectDialog
    private lateinit var hourDialog: SingleSelectDialog
    private lateinit var dayDialog: GeofenceDialog
    private lateinit var monthlyDayDialog: SingleSelectDialog
    private lateinit var isItExecutionTimeDialog: SingleSelectDialog
    private lateinit var dateTimePickDialog: DateTimePickDialog
    private lateinit var companyDialog: SingleSelectDialog
    /**
     * Id of the selected company, or empty until the company list arrives or bindEditData sets it.
     * Adding a condition and validateInput both refuse to go on while it is empty;
     * loadDeviceTypes, loadVehicles and loadDeviceCommands send it to the API as it stands.
     */
    var companyId: String = ""
    private lateinit var objectDialog: SingleSelectDialog
    private lateinit var commandDialog: SingleSelectDialog
    private lateinit var geofenceDialog: GeofenceDialog
    /**
     * Comma-separated vehicle ids as loadVehicles reads them, where "0" selects the All entry and
     * an empty string means not chosen yet. A company or device type change resets it to empty, so
     * the next vehicle load checks every vehicle.
     */
    private var vehicleId: String = ""
    private var deviceId = 0
    private var commandId = 0
    /**
     * Schedule type id. It decides which execution fields updateExecutionViews shows, which picker
     * opens for the day and time fields, what validateInput checks, and which execution keys
     * saveSchedule fills.
     */
    private var scheduleFor = 0
    private var scheduleCommandId = 0
    /**
     * Becomes true only when the date picker returns a date. In edit mode, validateInput checks
     * the execution date against now only when this is set, so an unchanged saved date is not
     * rechecked.
     */
    private var dateSelected: Boolean = false
    private var executionHour = 0
    private var executionDay = 0
    private var validity: Int = 0
    /**
     * Day ids returned by the week-day dialog, passed back to it by setSelectedIds and sent as
     * execution_week when scheduleFor is 4165.
     */
    private var dayValue: String = ""
    /**
     * Execution time as the name string of an entry in hourItems. The schedule type listener
     * resets it to "00:00".
     */
    private var time: String = ""
    /**
     * Holds the chosen execution date and time in a Calendar, not a millisecond count. The date
     * picker replaces the whole object with the Calendar it returns.
     */
    private var executionDateTimeInMillis: Calendar = Calendar.getInstance()
    private var isEditable: Boolean = false
    var conditionAdapter: ConditionAdapter? = null
    /**
     * Maps a command id to its preset message, filled by loadDeviceCommands and never cleared.
     * When an SMS and a GPRS command share an id, the SMS message wins because SMS commands are
     * stored last.
     */
    private var commandMessages = Hashtable<String, String>()
    private var scheduleForItems = ArrayList<SpinnerItem>()
    private var geofenceHourItems = ArrayList<SpinnerItem>()
    private var dayItems = ArrayList<SpinnerItem>()
    private var hourItems = ArrayList<SpinnerItem>()
    /**
     * Condition types from the raw data, readable from outside the class but replaced only from
     * here; it is appended to on each raw data load.
     */
    var conditionForItems = ArrayList<SpinnerItem>()
        private set
    /**
     * The saved schedule from loadScheduleEditData. It is kept until the raw data arrives, so its
     * conditions can be named from the condition types and added to the list.
     */
    private var editData: ScheduleCommandEditData = ScheduleCommandEditData()

    /**
     * Wires each picker dialog to its field and its row click, then starts the load chain. All
     * pickers are built here before any request starts, because the responses call setItems on
     * them. In edit mode, company, device type and command type are read-only, since the saved
     * schedule fixes them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setupToolbar()
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_new)
        setToolbarTitle(getString(R.string.send_command))
        // An edit needs both extras; a missing scheduleCommandId stays 0, which onBackPressed also
        // takes as the new-schedule case.
        isEditable = intent.getBooleanExtra("isEditMode", false)
        scheduleCommandId = intent.getIntExtra("scheduleCommandId", 0)

        //prohibit forbidden characters
        binding.rdTvMessage.valueEditText?.addInputFilter(inputFilter)

        if (isEditable) {
            binding.rdTvCompany.setReadOnly(true)
            binding.rdTvDeviceType.setReadOnly(true)
        }

        // Every row click below opens its dialog only once setItems has given the dialog at least
        // one entry, so a tap before the matching response arrives does nothing.
        scheduleForDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        scheduleForDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            // Switching the schedule type clears the hour, day, week days and time, and moves the
            // execution date to now. updateExecutionViews(false) then puts back the defaults: for
            // example, type 4163 gets hour 1 and type 4166 gets day 1, because both are still 0
            // after the reset.
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvScheduleFor.setValueText(checkName)
                scheduleFor = checkId.toInt()
                executionHour = 0
                executionDay = 0
                dayValue = ""
                time = "00:00"
                executionDateTimeInMillis.timeInMillis = System.currentTimeMillis()
                updateExecutionViews(false)
            }
        })
        scheduleForDialog.setTitleText(getString(R.string.schedule_for))
        scheduleForDialog.disableSearch()
        binding.rdTvScheduleFor.setOnValueTextViewClick {
            if (scheduleForDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                scheduleForDialog.show()
            }
        }

        validityDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        validityDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvValidity.setValueText(checkName)
                validity = checkId.toInt()
            }
        })
        validityDialog.setTitleText(getString(R.string.validity))
        validityDialog.disableSearch()
        binding.rdTvValidity.setOnValueTextViewClick {
            if (validityDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                validityDialog.show()
            }
        }

        hourDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        hourDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvExecutionHour.setValueText(checkName)
                executionHour = checkId.toInt()
            }
        })
        hourDialog.setTitleText(getString(R.string.execution_hour))
        hourDialog.disableSearch()
        binding.rdTvExecutionHour.setOnValueTextViewClick {
            if (hourDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                hourDialog.show()
            }
        }

        monthlyDayDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        monthlyDayDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvExecutionDay.setValueText(checkName)
                executionDay = checkId.toInt()
            }
        })
        monthlyDayDialog.setTitleText(getString(R.string.execution_day))
        monthlyDayDialog.disableSearch()

        dayDialog = GeofenceDialog(this, R.style.FullScreenDialogFilter)
        dayDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvExecutionDay.setValueText(checkName)
                dayValue = checkId
            }
        })
        dayDialog.setTitleText(getString(R.string.execution_day))
        dayDialog.disableSearch()
        binding.rdTvExecutionDay.setOnValueTextViewClick {
            // weekly schedules pick week days, monthly ones pick a day of the month
            if (scheduleFor == 4165) {
                if (dayDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                    dayDialog.show()
                }
            } else if (monthlyDayDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                monthlyDayDialog.show()
            }
        }

        isItExecutionTimeDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        isItExecutionTimeDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvExecutionTime.setValueText(checkName)
                time = checkId
            }
        })
        isItExecutionTimeDialog.setTitleText(getString(R.string.execution_day))
        isItExecutionTimeDialog.disableSearch()

        dateTimePickDialog = DateTimePickDialog(this)
        dateTimePickDialog.setTimeEnabled(true)
        dateTimePickDialog
            .setMinDate(Date())
        dateTimePickDialog.setTitle(getString(R.string.master_date_time))
        dateTimePickDialog.setMaxDate(null)
        // The picker is limited to now and later; only the start Calendar of the returned range is
        // used, and it becomes the execution date shown as dd-MM-yyyy HH:mm.
        dateTimePickDialog.setOnDateTimeSelectListener(object :
            DateTimePickDialog.DateTimePickListener {
            override fun onClear() {}
            override fun onCancel() {}
            override fun onDateSelected(calFrom: Calendar, calTo: Calendar) {
                executionDateTimeInMillis = calFrom
                dateSelected = true
                binding.rdTvExecutionTime.setValueText(
                    DateUtils.formatDate("dd-MM-yyyy HH:mm", executionDateTimeInMillis.time)
                )
                dateTimePickDialog.dismissDialog()
            }
        }, 31)
        binding.rdTvExecutionTime.setOnValueTextViewClick {
            // a one-time schedule picks a date and time, the others a time of day
            if (scheduleFor == 4162) {
                // Opens the picker on the currently stored execution date by passing it as both
                // ends of the range.
                dateTimePickDialog.setDateRange(executionDateTimeInMillis, executionDateTimeInMillis)
                dateTimePickDialog.showDialog()
            } else {
                if (isItExecutionTimeDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                    isItExecutionTimeDialog.show()
                }
            }
        }

        companyDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        companyDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            // Picking the same company again (compared without case) changes nothing. A new
            // company drops the vehicles and all conditions, because both belong to the old
            // company, and reloads the device types for it.
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvCompany.setValueText(checkName)
                if (!companyId.equals(checkId, true)) {
                    companyId = checkId
                    vehicleId = ""
                    conditionAdapter?.clearItems()
                    loadDeviceTypes()
                }
            }
        })
        companyDialog.setTitleText(getString(R.string.company))
        binding.rdTvCompany.setOnValueTextViewClick {
            if (companyDialog.getAdapter()?.getItems()!!.isNotEmpty()) {
                companyDialog.show()
            }
        }

        objectDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        objectDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            // deviceId is compared before it is reassigned, so vehicles and commands are reloaded
            // only when the type really changes; the loads use the new id passed in, not the
            // field.
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvDeviceType.setValueText(checkName)
                if (deviceId != checkId.toInt()) {
                    vehicleId = ""
                    loadVehicles(checkId.toInt())
                    loadDeviceCommands(checkId.toInt())
                }
                deviceId = checkId.toInt()
            }
        })
        objectDialog.setTitleText(getString(R.string.device_type))
        binding.rdTvDeviceType.setOnValueTextViewClick {
            if (objectDialog.getAdapter()?.getItems()?.isNotEmpty()!!) {
                objectDialog.show()
            }
        }

        geofenceDialog = GeofenceDialog(this, R.style.FullScreenDialogFilter)
        geofenceDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvObject.setValueText(checkName)
                vehicleId = checkId
            }
        })
        geofenceDialog.setTitleText(getString(R.string.`object`))
        binding.rdTvObject.setOnValueTextViewClick {
            if (geofenceDialog.getAdapter()?.getItems()?.isNotEmpty()!!) {
                geofenceDialog.show()
            }
        }

        commandDialog = SingleSelectDialog(this, R.style.FullScreenDialogFilter)
        commandDialog.setOnItemSelectListener(object : GeofenceSelectListener {
            // A command with a stored preset message overwrites the message field with that text
            // plus a trailing space. The Custom entry maps to an empty text, so choosing it leaves
            // just a single space; a command with no entry keeps the typed message.
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvCommand.setValueText(checkName)
                commandId = checkId.toInt()
                val customMessage = commandMessages[checkId]
                if (customMessage != null) {
                    binding.rdTvMessage.setValueText("$customMessage ")
                }
            }
        })
        commandDialog.setTitleText(getString(R.string.command))
        binding.rdTvCommand.setOnValueTextViewClick {
            if (commandDialog.getAdapter()?.getItems()?.isNotEmpty()!!) {
                commandDialog.show()
            }
        }

        val commandTypes = resources.getStringArray(R.array.SMS_GPRS_array)
        // Radio button 0 is the first entry of SMS_GPRS_array. saveSchedule and
        // updateCommandSelection both treat it as SMS, and button 1 as GPRS.
        binding.rdRbType.setValueRadioButtons(ArrayList(listOf(*commandTypes)))
        if (isEditable) {
            binding.rdRbType.getRadioButton(0).isEnabled = false
            binding.rdRbType.getRadioButton(1).isEnabled = false
        }

        //Condition for, Condition List
        binding.btnAddCondition.setOnClickListener {
            // The condition screen is shown in the container over this layout and pushed on the
            // back stack, which onBackPressed and onOptionsItemSelected check.
            if (companyId.isNotEmpty()) {
                FragmentHistory.addFragment(
                    supportFragmentManager,
                    ConditionFragment(),
                    R.id.container,
                    "",
                    true
                )
            } else {
                showMessage(getString(R.string.please_select_company))
            }
        }
        binding.rvCondition.layoutManager = LinearLayoutManager(this)
        conditionAdapter = ConditionAdapter()
        binding.rvCondition.adapter = conditionAdapter

        //Shared data
        val viewModel = ViewModelProvider(this).get(AddConditionViewModel::class.java)
        // New conditions come back from the condition screen through the shared ViewModel scoped
        // to this activity, and each emitted item is appended to the list.
        viewModel.conditionItem.observe(this) {
            conditionAdapter?.addItem(it)
        }
        // The first click on a condition row asks before removing it; the removal itself happens
        // in DeleteConditionCallback.
        conditionAdapter?.firstClickListener = { _, it ->
            DialogUtils.showConfirmDialog(
                this,
                getString(R.string.delete),
                getString(R.string.do_you_want_to_delete_this_record),
                getString(R.string.yes),
                getString(R.string.no),
                false,
                DeleteConditionCallback(it)
            )
        }
        // The second click on a row opens the condition screen on that item. Its save only tells
        // the adapter to redraw, since the item object in the list is edited in place.
        conditionAdapter?.secondClickListener = { _, it ->
            val conditionFragment = ConditionFragment()
            FragmentHistory.addFragment(
                supportFragmentManager,
                conditionFragment,
                R.id.container,
                "",
                true
            )
            conditionFragment.setConditionItem(it)
            conditionFragment.setOnSaveListener(ScheduleCommandDetailRefreshListener())
        }

        // Changing between SMS and GPRS clears the command and the message, then refills the
        // command picker from the other list.
        binding.rdRbType.setOnValueCheckChangeListener { _, _ ->
            commandId = 0
            binding.rdTvMessage.setValueText("")
            updateCommandSelection()
        }

        if (!isEditable) {
            // first time loading companies, their response loads the device types
            loadCompanies()
        } else {
            // the saved schedule is loaded first, its response loads the companies
            loadScheduleEditData()
        }
    }

    override fun onDestroy() {
        // Cleared only when it still points at this screen, so destroying an older screen leaves a
        // newer screen's reference in place.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    /**
     * Asks before deleting; only the positive answer sends the delete request.
     */
    private fun confirmDelete() {
        try {
            DialogUtils.showConfirmDialog(
                this,
                getString(R.string.delete_command),
                getString(R.string.do_you_want_to_delete_this_record),
                getString(R.string.yes),
                getString(R.string.no),
                false,
                object : DialogUtils.ActionListener {
                    override fun onPositive() {
                        deleteSchedule()
                    }

                    override fun onNegative() {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the schedule id with mode 2 and the "Delete" action. On success, the screen returns
     * RESULT_OK to its caller and closes; any other response leaves the screen open with a retry
     * message.
     */
    private fun deleteSchedule() {
            val data = JSONObject()
            data.put("schedule_command_id", scheduleCommandId)
            data.put("mode", 2)
            data.put("user_id", session.userId)
            if (isInternetAvailable()) {
                showLoading()
                apiService.insertScheduleCommandData(
                    data.toString(),
                    "Delete",
                    scheduleCommandId.toString(),
                    accessKey = session.token
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        Observer<ApiResponse<Any>> {
                        override fun onNext(response: ApiResponse<Any>) {
                            hideLoading()
                            if (response.isSuccess) {
                                showMessage(getString(R.string.send_command_delete_successfully))
                                setResult(RESULT_OK)
                                finish()
                            } else {
                                showMessage(getString(R.string.try_again))
                            }
                        }//Success Response

                        override fun onComplete() {}

                        override fun onSubscribe(d: Disposable) {}

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ErrorHandler.handle(Resource.Error(e), this@ScheduleCommandDetailActivity)
                        }//API error
                    })
            } else {
                showNoInternetDialog()
            }
    }

    /**
     * Fills the company picker, then starts both the device type load and the raw data load
     * without waiting for either. When the list is empty, the row shows the no-record text and
     * neither load starts.
     */
    private fun loadCompanies() {
            if (isInternetAvailable()) {
                showLoading()
                apiService
                    .getCompanyRights(
                        session.userId,
                        "2257",
                        "Open",
                        "Detail",
                        session.token,
                        0
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseObserver<ApiResponse<ArrayList<CompanyDataItem>>>(this@ScheduleCommandDetailActivity) {
                        override fun onSuccess(response: ApiResponse<ArrayList<CompanyDataItem>>) {//Success Response
                            try {
                                response.data?.let {
                                    if (it.size > 0) {
                                        val companyItems = ArrayList<SpinnerItem>()
                                        // Each company item is destructured into its first two
                                        // components, used as the spinner id and name.
                                        for ((companyID, companyName) in it) {
                                            companyItems.add(
                                                SpinnerItem(
                                                    companyID,
                                                    companyName
                                                )
                                            )
                                        }
                                        // New mode selects the first company. Edit mode keeps the
                                        // id from bindEditData, so setItems marks the saved
                                        // company.
                                        if (!isEditable && companyItems.size > 0) {
                                            companyId = companyItems[0].spinnerId
                                        }
                                        companyDialog.setItems(companyItems, companyId)
                                        binding.rdTvCompany.setValueText(companyDialog.name())
                                        loadDeviceTypes()
                                        loadScheduleRawData()
                                    } else {
                                        binding.rdTvCompany.setValueText(
                                            getString(R.string.no_record_found)
                                        )
                                    }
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
     * Lists device types for companyId and then loads vehicles and commands for the selected type.
     * A failed or empty response puts the no-record text in the device type, object and command
     * rows and loads nothing more.
     */
    private fun loadDeviceTypes() {
            if (isInternetAvailable()) {
                showLoading()
                apiService
                    .getDeviceTypes(companyId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseObserver<ApiResponse<ArrayList<NameValueModel>>>(this@ScheduleCommandDetailActivity) {
                        override fun onSuccess(response: ApiResponse<ArrayList<NameValueModel>>) {//Success Response
                            if (response.isSuccess && !response.data.isNullOrEmpty()) {
                                val list = ArrayList<SpinnerItem>()
                                val deviceTypes = response.data ?: return
                                for (i in deviceTypes.indices) {
                                    list.add(
                                        SpinnerItem(
                                            deviceTypes[i].value.toString(),
                                            deviceTypes[i].name
                                        )
                                    )
                                }
                                // New mode takes the first type; edit mode keeps the saved
                                // deviceId for selection and for the follow-up loads.
                                if (!isEditable && list.size > 0) {
                                    deviceId = list[0].spinnerId.toInt()
                                }
                                objectDialog.setItems(list, deviceId.toString())
                                binding.rdTvDeviceType.setValueText(objectDialog.name())
                                loadVehicles(deviceId)
                                loadDeviceCommands(deviceId)
                                return
                            }
                            binding.rdTvDeviceType.setValueText(
                                getString(R.string.no_record_found)
                            )
                            binding.rdTvObject.setValueText(
                                getString(R.string.no_record_found)
                            )
                            binding.rdTvCommand.setValueText(
                                getString(R.string.no_record_found)
                            )
                        }
                    })
            } else {
                showNoInternetDialog()
            }
    }

    /**
     * Loads the saved schedule; the companies and the other lists are loaded afterwards.
     */
    private fun loadScheduleEditData() {
            if (isInternetAvailable()) {
                showLoading()
                apiService.getScheduleCommandEdit(scheduleCommandId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseObserver<ApiResponse<ScheduleCommandEditData>>(this@ScheduleCommandDetailActivity) {
                        override fun onSuccess(response: ApiResponse<ScheduleCommandEditData>) {
                            // Companies are loaded even when the response has no data, so the
                            // lists still appear with the fields left at their defaults.
                            response.data?.let { bindEditData(it) }
                            loadCompanies()
                        }
                    })
            } else {
                showNoInternetDialog()
            }
    }

    /**
     * Builds the multi-select vehicle list with an All entry with id "0" at the top, then the
     * vehicles of the given device type, and ticks the entries named in vehicleId.
     */
    fun loadVehicles(deviceId: Int) {
            if (isInternetAvailable()) {
                showLoading()
                apiService.getDeviceBasedVehicle(
                    session.userId, companyId, deviceId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseObserver<ApiResponse<ArrayList<NameValueModel>>>(this@ScheduleCommandDetailActivity) {
                        override fun onSuccess(response: ApiResponse<ArrayList<NameValueModel>>) {//Success Response
                            try {
                                // "0" stands for all vehicles
                                if (vehicleId.isEmpty()) {
                                    vehicleId = "0"
                                }
                                // Worked example: vehicleId "12,15," splits to ["12","15"] because
                                // the trailing empty part is dropped, so only vehicles 12 and 15
                                // are ticked. An empty vehicleId became "0" above, which ticks All
                                // and every vehicle.
                                val isAll = vehicleId.equals("0", true)
                                val vehicleList = ArrayList<SpinnerItem>()

                                val spinnerItem = SpinnerItem("0", "All")
                                spinnerItem.isChecked = isAll
                                vehicleList.add(spinnerItem)

                                val vehicleListInArray = vehicleId.split(",".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                                val selectedVehicles = listOf(*vehicleListInArray)

                                response.data?.let {
                                    for (model in it) {
                                        val item = SpinnerItem("" + model.value, model.name)
                                        if (isAll) {
                                            item.isChecked = true
                                        } else {
                                            item.isChecked = selectedVehicles.contains(item.spinnerId)
                                        }
                                        vehicleList.add(item)
                                    }
                                    geofenceDialog.setItems(vehicleList, vehicleId)

                                    // The list always starts with the All entry, so in new mode
                                    // vehicleId becomes "0" after the dialog has been given the
                                    // previous selection.
                                    if (!isEditable && vehicleList.size > 0) {
                                        vehicleId = vehicleList[0].spinnerId
                                    }
                                    binding.rdTvObject.setValueText(geofenceDialog.getSelectedNames())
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

    // Shows the execution fields that fit the selected schedule type
    private fun updateExecutionViews(ignoreDefaultSelection: Boolean) {
        val reportData = binding.rdTvExecutionTime
        reportData.visibility = View.VISIBLE
        reportData.setArrowShow(true)
        binding.rdTvExecutionHour.visibility = View.GONE
        binding.rdTvExecutionDay.visibility = View.GONE
        reportData.setValueText(isItExecutionTimeDialog.name())

        // Only type 4358 hides every execution row; type 4163 swaps the time row for the hour row.
        // Types 4165 and 4166 show the day row next to the time row. Type 4162 shows the stored
        // date without an arrow, since its picker is the date dialog rather than a list.
        when (scheduleFor) {
            4358 -> {
                reportData.visibility = View.GONE
            }
            4162 -> {
                reportData.setArrowShow(false)
                reportData.setValueText(DateUtils.formatDate("dd-MM-yyyy HH:mm", executionDateTimeInMillis.time))
            }
            4163 -> {
                // With ignoreDefaultSelection true (edit load), a saved hour or day of 0 is kept
                // as is instead of being raised to 1.
                if (!ignoreDefaultSelection && executionHour == 0) {
                    executionHour = 1
                }
                hourDialog.setSelectedId(executionHour.toString())
                reportData.visibility = View.GONE
                binding.rdTvExecutionHour.visibility = View.VISIBLE
                binding.rdTvExecutionHour.setValueText(hourDialog.name())
            }
            4164 -> {
                reportData.setValueText(isItExecutionTimeDialog.name())
            }
            4165 -> {
                if (dayValue.isEmpty()) {
                    binding.rdTvExecutionDay.setValueText("")
                }
                binding.rdTvExecutionDay.visibility = View.VISIBLE
                dayDialog.setSelectedIds(dayValue)
                binding.rdTvExecutionDay.setValueText(dayDialog.getSelectedNames())
                reportData.setValueText(isItExecutionTimeDialog.name())
            }
            4166 -> {
                if (!ignoreDefaultSelection && executionDay == 0) {
                    executionDay = 1
                }
                monthlyDayDialog.setSelectedId(executionDay.toString())
                binding.rdTvExecutionDay.setValueText(monthlyDayDialog.name())
                binding.rdTvExecutionDay.visibility = View.VISIBLE
                reportData.setValueText(isItExecutionTimeDialog.name())
            }
        }
    }

    // Fills the command list for the selected command type (SMS or GPRS)
    private fun updateCommandSelection() {
        // Button 0 checked selects the SMS list. In new mode, the first entry becomes the command,
        // which is the Custom entry with id 0 after loadDeviceCommands. In edit mode, the saved
        // commandId is selected, and an empty list shows the no-record text.
        val report = binding.rdTvCommand
        if (binding.rdRbType.getRadioButton(0).isChecked) {
            if (!isEditable && smsCommands.isNotEmpty()) {
                commandId = smsCommands[0].spinnerId.toInt()
            }
            commandDialog.setItems(smsCommands, commandId.toString())
            report.setValueText(if (smsCommands.isEmpty()) getString(R.string.no_record_found) else commandDialog.name())
        } else {
            if (!isEditable && gprsCommands.isNotEmpty()) {
                commandId = gprsCommands[0].spinnerId.toInt()
            }
            commandDialog.setItems(gprsCommands, commandId.toString())
            report.setValueText(if (gprsCommands.isEmpty()) getString(R.string.no_record_found) else commandDialog.name())
        }
    }

    // Fills the schedule, validity, hour, day and time dialogs from the raw data
    private fun updateScheduleForViews() {
        // New mode selects the first schedule type of the list, which loadScheduleRawData sorted
        // by value.
        if (!isEditable && scheduleForItems.isNotEmpty()) {
            scheduleFor = scheduleForItems[0].spinnerId.toInt()
        }
        scheduleForDialog.setItems(scheduleForItems, scheduleFor.toString())
        binding.rdTvScheduleFor.setValueText(scheduleForDialog.name())

        // Validity choices are built by utility.buildHourList only when the raw data has more than
        // 15 hour items, and execution hours only when it has more than 60; below those sizes,
        // those dialogs keep no items and their rows cannot open.
        if (geofenceHourItems.size > 15) {
            val validityList: MutableList<SpinnerItem> = utility.buildHourList(geofenceHourItems, true)
            if (!isEditable && geofenceHourItems.isNotEmpty()) {
                validity = validityList[0].spinnerId.toInt()
            }
            validityDialog.setItems(validityList, validity.toString())
            binding.rdTvValidity.setValueText(validityDialog.name())
        }

        if (geofenceHourItems.size > 60) {
            val hoursList: MutableList<SpinnerItem> = utility.buildHourList(geofenceHourItems, false)
            hourDialog.setItems(hoursList, executionHour.toString())
            binding.rdTvExecutionHour.setValueText(hourDialog.name())
        }

        dayDialog.setItems(dayItems, dayValue)
        val monthList: MutableList<SpinnerItem> = utility.getMonthDays()
        monthlyDayDialog.setItems(monthList, executionDay.toString())
        // New mode uses the first hour entry as the execution time, so the raw data needs at least
        // one hour entry here.
        if (!isEditable) {
            time = hourItems[0].spinnerId
        }
        isItExecutionTimeDialog.setItems(hourItems, time)
    }

    /**
     * Copies a saved schedule into the selection fields before any list exists; the loaders later
     * select these ids in their dialogs. Only the execution fields that match the saved schedule
     * type are read.
     */
    private fun bindEditData(response: ScheduleCommandEditData) {
        companyId = response.companyId.toString()
        deviceId = response.deviceId
        vehicleId = response.vehicleId
        binding.rdRbType.setCheckedRadioButton(if (response.type.equals("sms", true)) 0 else 1)
        // The checked type button gets the grey tick drawable; both buttons were already disabled
        // in onCreate.
        val rb = if (binding.rdRbType.getRadioButton(0).isChecked) binding.rdRbType.getRadioButton(0) else binding.rdRbType.getRadioButton(1)
        rb.setButtonDrawable(R.drawable.ic_tick_dark_grey)
        commandId = response.commandId
        binding.rdTvMessage.setValueText(response.message)
        scheduleFor = response.scheduleFor
        // A validity, hour or day that does not parse as a number falls back to 0.
        validity = response.validity.toIntOrNull() ?: 0
        editData = response
        executionDateTimeInMillis.timeInMillis = response.executionDateMillis
        when (scheduleFor) {
            4162 -> binding.rdTvExecutionTime.setValueText(editData.executionDate)
            4163 -> executionHour = editData.executionHour.toIntOrNull() ?: 0
            4164 -> time = editData.executionTime
            4165 -> {
                dayValue = editData.executionWeek
                time = editData.executionTime
            }
            4166 -> {
                executionDay = editData.executionDay.toIntOrNull() ?: 0
                time = editData.executionTime
            }
        }
    }

    // 1) Validate the execution date, the week days and the message
    // 2) Check that a company and a vehicle are selected
    private fun validateInput(): Boolean {
        // A date check applies only to type 4162. In new mode, a date still at an earlier current
        // time fails, so a later date has to be picked; in edit mode, only a newly picked date is
        // checked.
        if (scheduleFor == 4162) {
            if (isEditable) {
                if (dateSelected) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime > executionDateTimeInMillis.timeInMillis) {
                        showMessage(getString(R.string.future_date_check))
                        return false
                    }
                }
            } else {
                val currentTime = System.currentTimeMillis()
                if (currentTime > executionDateTimeInMillis.timeInMillis) {
                    showMessage(getString(R.string.future_date_check))
                    return false
                }
            }
        }
        if (companyId.isEmpty()) {
            showMessage(getString(R.string.please_select_company))
            return false
        }
        if (scheduleFor == 4165 && dayValue.isEmpty()) {
            showMessage(getString(R.string.please_select_weekdays))
            return false
        }
        val message = binding.rdTvMessage.valueText
        // A message with a percent sign is refused with a dialog. This covers text the input
        // filter did not see, such as a preset message or saved text.
        if (!message.isNullOrEmpty() && message.contains("%", true)) {
            DialogUtils.showSingleButtonDialog(
                this,
                getString(R.string.message),
                getString(R.string.error_percentage_error),
                getString(R.string.close),
                true,
                InvalidPercentCallback()
            )
            return false
        }
        if (vehicleId.isEmpty()) {
            showMessage(getString(R.string.please_select_vehicle))
            return false
        }
        return true
    }

    /**
     * Builds the full request body for insert (mode 0) or update (mode 1). execution_hour and
     * execution_day are always sent as they stand, execution_date defaults to now, and
     * execution_time and execution_week default to empty; the when block then overrides the keys
     * that the schedule type uses.
     */
    private fun saveSchedule() {
            val data = JSONObject()
            data.put("schedule_command_id", scheduleCommandId)
            data.put("mode", if (isEditable) 1 else 0)
            data.put("user_id", session.userId)
            data.put("company_id", companyId)
            data.put("type", if (binding.rdRbType.getRadioButton(0).isChecked) "sms" else "gprs")
            data.put("device_id", deviceId)
            data.put("vehicle_id", vehicleId)
            data.put("command_id", commandId)
            data.put("message", if (binding.rdTvMessage.valueText.isNullOrEmpty()) "" else binding.rdTvMessage.valueText)
            data.put("schedule_for", scheduleFor)
            data.put("validity", validity)
            // Types 4163 and 4164 keep this current time as execution_date. Type 4162 sends the
            // picked date, and type 4358 sends the time of the save.
            val todayDate = System.currentTimeMillis()
            data.put("execution_date", DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", todayDate))
            data.put("execution_hour", executionHour)
            data.put("execution_time", "")
            data.put("execution_week", "")
            data.put("execution_day", executionDay)
            when (scheduleFor) {
                4162 -> {
                    val timeInMillis = executionDateTimeInMillis.timeInMillis
                    data.put("execution_date", DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", timeInMillis))
                }
                4358 -> {
                    val timeInMillis = System.currentTimeMillis()
                    data.put("execution_date", DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", timeInMillis))
                }
                4164 -> data.put("execution_time", time)
                4165 -> {
                    data.put("execution_week", dayValue)
                    data.put("execution_time", time)
                }
                4166 -> {
                    data.put("execution_day", executionDay)
                    data.put("execution_time", time)
                }
            }

            // condition list
            val conditionList = JSONArray()
            // Each condition becomes an object with its condition type id and geofence id; an
            // empty list sends an empty array.
            for (condition in conditionAdapter!!.getItems()) {
                val attrs = JSONObject()
                attrs.put("condition_for", condition.conditionId)
                attrs.put("geofence_id", condition.geofenceId)
                conditionList.put(attrs)
            }
            data.put("condition_info", conditionList)

            if (isInternetAvailable()) {
                showLoading()
                apiService.insertScheduleCommandData(
                    data.toString(),
                    if (!isEditable) "Insert" else "Update",
                    scheduleCommandId.toString(),
                    accessKey = session.token
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        Observer<ApiResponse<Any>> {
                        override fun onNext(response: ApiResponse<Any>) {
                            hideLoading()
                            if (response.isSuccess) {
                                showMessage(getString(if (isEditable) R.string.schedule_update_successfully else R.string.command_added_successfully))
                                setResult(RESULT_OK)
                                finish()
                            } else {
                                showMessage(getString(R.string.try_again))
                            }
                        }//Success Response

                        override fun onComplete() {}

                        override fun onSubscribe(d: Disposable) {}

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ErrorHandler.handle(Resource.Error(e), this@ScheduleCommandDetailActivity)
                        }//API error
                    })
            } else {
                showNoInternetDialog()
            }
    }

    /**
     * One dialog, with a fixed message and no title, for a clash between conditions 4167 and 4168.
     */
    private fun showGeofenceError() {
        DialogUtils.showSingleButtonDialog(
            this,
            "",
            getString(R.string.error_geofence_inside_outside),
            getString(R.string.ok),
            true,
            GeofenceErrorCallback()
        )
    }

    private fun showDuplicateError() {
        DialogUtils.showSingleButtonDialog(
            this,
            getString(R.string.duplicate),
            getString(R.string.condition_for_duplicate_record),
            getString(R.string.ok),
            false,
            null
        )
    }

    /**
     * Decides whether saving conditionId would clash with the list while addConditionItem is being
     * edited. Keeping the item's own type, or switching it between 4167 and 4168, is allowed at
     * once. Otherwise, a row with the same id shows the duplicate dialog, and a row holding 4167
     * or 4168 while conditionId is one of them shows the geofence dialog; both return true.
     */
    fun isDuplicateCondition(conditionId: String, addConditionItem: AddConditionItem): Boolean {
        // The check is "contains", ignoring case, not equality: an edited item whose id contains
        // conditionId as a substring also passes here.
        if (addConditionItem.conditionId.contains(conditionId, true)) {
            return false
        }
        // conditions 4167 and 4168 exclude each other
        if ((addConditionItem.conditionId.equals("4167", true) || addConditionItem.conditionId.equals("4168", true)) &&
            (conditionId.equals("4167", true) || conditionId.equals("4168", true))) {
            return false
        }
        // The loop also visits the edited item itself, which is why that item is handled by the
        // early returns above.
        val itemsList : MutableList<AddConditionItem> = conditionAdapter?.getItems()!!
        for (conditionItem in itemsList) {
            if (conditionItem.conditionId.equals(conditionId, true)) {
                showDuplicateError()
                return true
            }
            if (((conditionItem.conditionId.equals("4167", true) ||
                        conditionItem.conditionId.equals("4168", true)) &&
                        (conditionId.equals("4167", true) || conditionId.equals("4168", true)))
            ) {
                showGeofenceError()
                return true
            }
        }
        return false
    }

    /**
     * Checks a new condition against every row and shows one error dialog. For example, with
     * [4168] in the list, 4167 is reported as the geofence clash, while 4168 matches the id first
     * and is reported as a duplicate.
     */
    fun checkDuplicateCondition(conditionId: String): Boolean {
        var isGeofence = false
        var duplicate = false
        val itemsList : MutableList<AddConditionItem> = conditionAdapter?.getItems()!!
        val t: Iterator<AddConditionItem> = itemsList.iterator()
        while (t.hasNext()) {
            val conditionItem = t.next()
            if (conditionItem.conditionId.equals(conditionId, true)) {
                duplicate = true
                break
            }
            // Conditions 4167 and 4168 are treated as one group here: either one blocks adding the
            // other, and the loop stops at the first hit.
            if (conditionId.equals("4167", true) || conditionId.equals("4168", true)) {
                if (conditionItem.conditionId.equals("4167", true) ||
                    conditionItem.conditionId.equals("4168", true)) {
                    duplicate = true
                    isGeofence = true
                    break
                }
            }
        }
        when {
            isGeofence -> {
                showGeofenceError()
            }
            duplicate -> {
                showDuplicateError()
            }
        }
        return duplicate
    }

    // the delete item is only shown in edit mode, reset is always hidden
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is built once, when the screen first asks for it, after isEditable has been
        // read in onCreate.
        menuInflater.inflate(R.menu.menu_detail_screen, menu)
        val deleteItem = menu.findItem(R.id.menu_delete)
        val resetItem = menu.findItem(R.id.menu_reset)
        resetItem.isVisible = false
        deleteItem.isVisible = isEditable
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // While a condition screen is open, its own save handles the menu.
        if (supportFragmentManager.backStackEntryCount > 0 && menuItem.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem)
        }
        when (menuItem.itemId) {
            android.R.id.home -> onBackPressed()//back button
            R.id.menu_save -> if (validateInput()) {//save button
                saveSchedule()
            }
            R.id.menu_delete -> confirmDelete()//delete button
        }
        return true
    }

    // Closes an open condition screen first; for a saved schedule asks before discarding changes
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            // A saved schedule (non-zero id) asks before leaving; a new schedule closes straight
            // away.
            if (scheduleCommandId != 0) {
                DialogUtils.showConfirmDialog(
                    this,
                    getString(R.string.discard_changes),
                    getString(R.string.add_object_discard_changes_label),
                    getString(R.string.yes),
                    getString(R.string.no),
                    true,
                    object : DialogUtils.ActionListener {
                        override fun onPositive() {
                            finish()
                        }

                        override fun onNegative() {}
                    }
                )
            } else {
                super.onBackPressed()
            }
        }
    }

    //condition list delete click
    inner class DeleteConditionCallback(
        private val condition: AddConditionItem
    ) : DialogUtils.ActionListener {
        /**
         * Removes the exact item whose row was clicked.
         */
        override fun onPositive() {
            conditionAdapter?.removeItem(condition)
        }

        override fun onNegative() {
        }
    }

    /**
     * Orders raw data entries by value and then by name, both compared as text ignoring case. For
     * example, "4162" comes before "4358" because the second character '1' is less than '3'; a
     * value "10" would sort before "9".
     */
    internal class SortingKeyComparator : Comparator<ValueNameData> {
        override fun compare(o1: ValueNameData?, o2: ValueNameData?): Int {
            var compare = o1!!.value.compareTo(o2!!.value, true)
            if (compare == 0) {
                compare = o1.name.compareTo(o2.name, true)
            }
            return compare
        }
    }

    /**
     * Command lists for the two radio buttons, cleared on every command load and refilled from its
     * response.
     */
    private var smsCommands = ArrayList<SpinnerItem>()
    private var gprsCommands = ArrayList<SpinnerItem>()
    /**
     * Loads the commands of one device type and refreshes the picker for the checked command type.
     * The lists are cleared before the request, so a response arriving for an older device type
     * would add to the list of the newer one.
     */
    fun loadDeviceCommands(deviceId: Int) {
            if (isInternetAvailable()) {
                showLoading()
                smsCommands.clear()
                gprsCommands.clear()
                apiService.getDeviceCommand(session.userId, companyId, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        BaseObserver<ApiResponse<DeviceCommandModel>>(this@ScheduleCommandDetailActivity) {
                        override fun onSuccess(response: ApiResponse<DeviceCommandModel>) {
                            try {
                                //Custom command value is "0"
                                gprsCommands.add(SpinnerItem("0", "Custom"))
                                smsCommands.add(SpinnerItem("0", "Custom"))
                                commandMessages["0"] = ""
                                response.data?.let {
                                    // The Custom entry is always first in both lists; when the
                                    // response has no data, it is all they hold and
                                    // updateCommandSelection is not called.
                                    for (command in it.gprs) {
                                        gprsCommands.add(SpinnerItem(command.value, command.name))
                                        commandMessages[command.value] = command.message
                                    }
                                    for (command in it.sms) {
                                        smsCommands.add(SpinnerItem(command.value, command.name))
                                        commandMessages[command.value] = command.message
                                    }
                                    updateCommandSelection()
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
     * Fills the schedule type, hour, week day and condition type lists, then the execution fields.
     * In edit mode it also names and adds the saved conditions, so this must run after
     * bindEditData has stored editData.
     */
    fun loadScheduleRawData() {
        if (isInternetAvailable()) {
            showLoading()
            apiService.getRawData(session.projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    BaseObserver<ApiResponse<ScheduleCommandRawData>>(this@ScheduleCommandDetailActivity) {
                    override fun onSuccess(response: ApiResponse<ScheduleCommandRawData>) {
                        try {
                            val conditionForName = Hashtable<String, String>()
                            response.data?.let {
                                // Sorted in place with SortingKeyComparator before use, so item 0
                                // (the new-mode default) is the smallest value.
                                it.scheduleFor.sortWith(SortingKeyComparator())
                                for (item in it.scheduleFor) {
                                    scheduleForItems.add(SpinnerItem(item.value, item.name))
                                }
                                // An hour entry feeds two lists: by value for the validity and
                                // execution hour lists, and by name, which becomes the time string
                                // saved as execution_time.
                                for (item in it.hours) {
                                    geofenceHourItems.add(SpinnerItem(item.value, item.value))
                                    hourItems.add(SpinnerItem(item.name, item.name))
                                }
                                for (item in it.dayOfWeek) {
                                    dayItems.add(SpinnerItem(item.value, item.name))
                                }
                                for (item in it.conditionFor) {
                                    conditionForItems.add(SpinnerItem(item.value, item.name))
                                    conditionForName[item.value] = item.name
                                }
                                // Passing true in edit mode keeps a saved hour or day of 0 as is;
                                // new mode applies the default of 1.
                                updateScheduleForViews()
                                if (isEditable) {
                                    updateExecutionViews(true)
                                    for (condition in editData.conditionInfo) {
                                        // A saved condition id missing from the raw data is shown
                                        // by its id, so every saved condition is still added.
                                        val name: String = conditionForName[condition.conditionId] ?: condition.conditionId
                                        condition.condition = name
                                        conditionAdapter?.addItem(condition)
                                    }
                                } else {
                                    updateExecutionViews(false)
                                }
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

    // Refreshes the condition list after a condition was edited
    internal inner class ScheduleCommandDetailRefreshListener : ConditionFragment.OnSaveClickListener {
        override fun onSaveClick() {
            conditionAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Closes the dialog without any further action.
     */
    inner class GeofenceErrorCallback : DialogUtils.ClickListener {
        override fun onConfirm() {}
    }

    // drops every forbidden character from the input
    private var inputFilter = InputFilter { source, start, end, _, _, _ ->
        for (i in start until end) {
            // Example: pasting a%b"c keeps only abc; text without any of these characters is left
            // unchanged.
            if (String(forbiddenChars).contains(source[i].toString()))
                // The typed range is returned without its forbidden characters. Returning null
                // below keeps the input as typed.
                return@InputFilter source.subSequence(start, end).filterNot { forbiddenChars.contains(it) }
        }
        null
    }

    /**
     * Characters removed from the message as it is typed; the same set is checked in the filter
     * both as a String and as a char array.
     */
    private val forbiddenChars = charArrayOf('\'', '"', '%', '\u20b9', '"', '\\')


    /**
     * Closes the percent sign dialog without touching the message, so the user has to remove the
     * sign before saving again.
     */
    internal class InvalidPercentCallback : DialogUtils.ClickListener {
        override fun onConfirm() {}
    }
}
