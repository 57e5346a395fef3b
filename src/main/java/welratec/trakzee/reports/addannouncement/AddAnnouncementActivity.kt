/*
 * Collects an announcement through a form and submits it through AnnouncementViewModel. Receivers
 * are picked in a chain of dialogs that walks the admin → reseller → company tree, and each chosen
 * id narrows the lists one level below. The form also takes a schedule type with dates or days, a
 * priority, delivery channels, a message and an optional attachment. init wires every dialog and
 * observer, starts two loads (the announcement-for options and the nested admin tree) and, when
 * the intent asks for edit mode, calls populateForEdit to hide the receiver and content fields and
 * fill in the schedule and dates. Selections live in string id fields that default to "-1" and in
 * one shared saveItems object; saving runs validateForm, shows an optional missing-contact
 * confirmation, then calls submitAnnouncement, and a successful save result finishes the screen
 * with RESULT_OK.
 */
package welratec.trakzee.reports.addannouncement

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.SingleChoiceDialog
import app.dialogs.GeofenceDialog
import app.dialogs.CalendarDatePicker
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.trakzeelocal.R
import app.utils.AppUtils
import app.utils.DateUtils
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import welratec.trakzee.models.AddAnnouncementItem
import welratec.trakzee.models.AddAnnouncementItemNew
import welratec.trakzee.models.AnnouncementForItem
import welratec.trakzee.models.AnnouncementOverViewItem
import welratec.trakzee.models.AnnouncementReceiver
import welratec.trakzee.models.SaveAnnouncementItem
import welratec.trakzee.models.SpinnerItem
import welratec.trakzee.extra.TripDataHolder
import adapters.MissingContactAdapter
import app.map.Resource
import app.dialogs.BaseActivity
import app.map.BaseObserver
import app.map.ApiClient
import app.listeners.GeofenceSelectListener
import app.dashboard.AnnouncementViewModel
import app.errors.ErrorHandler
import app.api.ApiResponse
import app.layout.binding.AddAnnouncementBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tbruyelle.rxpermissions3.RxPermissions

/**
 * Both date pickers report to this activity through DateSelectionListener, so onDateSelected uses
 * isStartDatePicking to tell whether the start field or the end field opened the picker.
 */
class AddAnnouncementActivity :
    BaseActivity<AddAnnouncementBinding>(AddAnnouncementBinding::inflate),
    CalendarDatePicker.DateSelectionListener {

    /**
     * Created in init before any observer is attached; it carries the announcement-for list, the
     * admin tree and the save result back to this screen as LiveData.
     */
    private lateinit var mAnnouncementViewModel: AnnouncementViewModel

    /**
     * Offers the schedule types from getScheduleTypes; the id it applies is stored in scheduleType
     * and decides which date and day fields are visible.
     */
    private lateinit var scheduleDialog: SingleChoiceDialog
    /**
     * Multi-select of weekdays for the weekly schedule; the id string it applies becomes days, for
     * example "2,4" for Monday and Wednesday.
     */
    private lateinit var weekDaysDialog: GeofenceDialog
    /**
     * Single choice of a day of month for the monthly schedule; its items are rebuilt from
     * startCalendar each time it is shown.
     */
    private lateinit var monthDialog: SingleChoiceDialog
    private lateinit var announcementForDialog: SingleChoiceDialog
    private lateinit var startDatePicker: CalendarDatePicker
    private lateinit var endDatePicker: CalendarDatePicker
    /**
     * One dialog is shared by all seven hierarchy fields; the click handler of each field sets
     * TripDataHolder.selectedUserType before showing it, and the apply listener reads that value
     * to know which level was edited.
     */
    private lateinit var addUserDataDialog: GeofenceDialog
    /**
     * Multi-select of the users returned by fetchUserList; it is nullable and created in init, so
     * every access goes through a safe call.
     */
    private var contactDialog: GeofenceDialog? = null

    /**
     * Set to true at the start of validateForm and cleared by each check that fails; only
     * validateForm reads it.
     */
    private var isValid = false
    /**
     * Set by the field click handler just before a picker opens, so the shared onDateSelected
     * callback writes to the matching calendar.
     */
    private var isStartDatePicking = false
    /**
     * Stays 0 for a new announcement; populateForEdit sets it to 1, and submitAnnouncement copies
     * it into saveItems.mode.
     */
    private var mode: Int = 0
    /**
     * Assigned "low" in init before the radio listener is attached, which matches the radio index
     * 2 checked in setupReceiverLevel.
     */
    private lateinit var priority: String
    /**
     * Holds the applied day ids: a comma-separated list of weekday ids 1 to 7 for a weekly
     * schedule, or one day of month for a monthly one.
     */
    private var days: String = "1"
    /**
     * Id of the chosen schedule type, from "0" to "4" as listed in getScheduleTypes;
     * submitAnnouncement converts it with toInt.
     */
    private var scheduleType: String = "0"
    /**
     * Rebuilt from the channel checkboxes on every validateForm call and sent as one comma-joined
     * string.
     */
    private lateinit var alAnnouncementVia: ArrayList<String>

    private var isEditMode = false

    /**
     * A single request object filled from several places: user and project in init, dates in
     * onDateSelected, the file path in onFileSelected and every other value in submitAnnouncement.
     */
    private lateinit var saveItems: SaveAnnouncementItem
    /**
     * While true, applying contacts reloads drivers instead of listing missing contacts, and
     * validateForm reads only the first channel checkbox.
     */
    private var isRestricted = false
    /**
     * Comma-separated ids applied in contactDialog; it is passed back into setItems when the list
     * reloads so earlier choices are offered as selected again.
     */
    private var selectedContactIds: String = ""
    /**
     * Sent as branch_id with every user-list request; the restricted contact path fetches drivers
     * only when this is not empty.
     */
    private var branchId: String = ""

    /**
     * Users from the latest fetchUserList whose contact number or e-mail flag is false.
     */
    private lateinit var alContact: ArrayList<SpinnerItem>
    /**
     * Names of the selected contacts found in alContact; when it is not empty, saving first shows
     * the confirmation dialog that lists them.
     */
    private lateinit var alMissingContact: ArrayList<String>
    /**
     * Options loaded by loadAnnouncementForList; they are pushed into announcementForDialog on
     * each click, so a list that arrives late is still shown.
     */
    private var announcementForItems: ArrayList<SpinnerItem> = ArrayList()

    /**
     * Nested tree with an admin at the top, resellers under each admin and companies under each
     * reseller, with sub-users and drivers along the way; every cascade list below is rebuilt from
     * it.
     */
    private var adminDataList: ArrayList<AddAnnouncementItemNew> = ArrayList()

    /**
     * Items for each hierarchy field; a list is cleared and refilled whenever the level above it
     * is selected, then handed to openUserDialog.
     */
    private var adminItems: ArrayList<SpinnerItem> = ArrayList()
    private var adminSubUserItems: ArrayList<SpinnerItem> = ArrayList()
    private var resellerItems: ArrayList<SpinnerItem> = ArrayList()
    private var resellerSubUserItems: ArrayList<SpinnerItem> = ArrayList()
    private var companyItems: ArrayList<SpinnerItem> = ArrayList()
    private var companySubUserItems: ArrayList<SpinnerItem> = ArrayList()
    private var driverItems: ArrayList<SpinnerItem> = ArrayList()

    /**
     * Each label is paired with a selected id as one AnnouncementReceiver entry in receiverData.
     */
    private var adminLabel: String = "Admin"
    private var adminSubAccountLabel: String = "Admin Subaccount"
    private var resellerLabel: String = "Reseller"
    private var resellerSubAccountLabel: String = "Reseller Subaccount"
    private var companyLabel: String = "Company"
    private var companySubAccountLabel: String = "Company Subaccount"
    private var driverLabel: String = "Driver"

    /**
     * "-1" until an option is applied; its value decides which hierarchy fields are shown and
     * which field validateForm requires.
     */
    private var announcementForId: String = "-1"

    /**
     * "-1" means nothing is chosen and submitAnnouncement leaves that level out; any other value
     * may be a comma-separated list, which the cascade splits on ",".
     */
    private var adminId: String = "-1"
    private var adminSubUserId: String = "-1"
    private var resellerId: String = "-1"
    private var resellerSubUserId: String = "-1"
    private var companyId: String = "-1"
    private var companySubUserId: String = "-1"
    private var driverId: String = "-1"

    /**
     * Both calendars start at today with hour, minute and second set to zero in init; they set the
     * pickers' minimum dates, the range checks and the month length used by getMonthDays.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    private var endCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * The order of steps matters here: the dialogs exist before their listeners are attached, each
     * observer is registered before its load starts so the result reaches its handler, and the
     * intent is read last so populateForEdit overwrites the default schedule display.
     */
    private fun init() {
        setupToolbar()
        setToolbarTitle(getString(R.string.announcement_detail))

        // Every hierarchy field starts empty and shows the select hint; clearField and the cascade
        // handlers restore the same hint later.
        binding.rdTvAnnouncementFor.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvAdmin.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvAdminSubUser.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvReseller.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvResellerSubUser.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvCompany.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvCompanySubUser.getValueTextView()?.hint = getString(R.string.select)
        binding.rdTvDriverNew.getValueTextView()?.hint = getString(R.string.select)

        // Initialize ViewModel
        mAnnouncementViewModel = ViewModelProvider(this).get(AnnouncementViewModel::class.java)
        // These lateinit dialogs must be created here, because the listeners attached further down
        // and the field clicks use them.
        monthDialog = SingleChoiceDialog(this, R.style.FullScreenDialogFilter)
        weekDaysDialog = GeofenceDialog(
            this,
            R.style.FullScreenDialogFilter
        )
        announcementForDialog = SingleChoiceDialog(this, R.style.FullScreenDialogFilter)
        startDatePicker = CalendarDatePicker(
            this,
            singleMonth = false
        )
        endDatePicker = CalendarDatePicker(
            this,
            singleMonth = false
        )

        // Initialize the user dialog
        addUserDataDialog = GeofenceDialog(
            this,
            R.style.FullScreenDialogFilter
        )

        RxPermissions(this)

        // Initialize data structures
        alAnnouncementVia = ArrayList()
        alContact = ArrayList()
        alMissingContact = ArrayList()

        // Initialize the item sent on save
        saveItems = SaveAnnouncementItem()
        // User and project stay the same for the whole screen, so they are set once; the other
        // request values are filled at save time.
        saveItems.userId = session.userId
        saveItems.projectId = session.projectId

        // Observe ViewModel data
        mAnnouncementViewModel.announcementForLiveData.observe(this) { handleAnnouncementForResult(it) }
        loadAnnouncementForList()

        mAnnouncementViewModel.addAnnouncementLiveData.observe(this) { handleAdminDataResult(it) }
        loadAdminData()

        // Calendar Setup
        startCalendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        endCalendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        // Applying a choice either reloads drivers for the picked contacts (restricted) or
        // rebuilds alMissingContact from them, and in both cases shows the picked names in the
        // sub-level field.
        contactDialog =
            GeofenceDialog(this, R.style.FullScreenDialogFilter)
        contactDialog?.setOnApplyListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                if (isRestricted) {
                    selectedContactIds = contactDialog?.getSelectedIds().toString()
                    // Load drivers
                    if (!branchId.equals("", ignoreCase = true)) {
                        fetchUserList("driver")
                    }
                } else {
                    selectedContactIds = contactDialog?.getSelectedIds().toString()
                    alMissingContact.clear()
                    // Example: selectedContactIds "12, 15" splits and trims to ["12","15"], so
                    // every alContact entry whose spinnerId is 12 or 15 adds its name to
                    // alMissingContact.
                    for (item in alContact) {
                        if (selectedContactIds.split(",").map { it.trim() }.contains(item.spinnerId)) {
                            alMissingContact.add(item.spinnerText)
                        }
                    }
                }
                binding.rdTvSubLevel.setValueText(checkName)
            }
        })
        binding.rdTvSubLevel.apply {
            setOnValueTextViewClick {
                contactDialog?.show()
            }
        }
        // Set up the receiver level fields and load its users
        if (!isEditMode) {
            // Fills the priority radios and the channel checkboxes, and starts the first user-list
            // fetch for the signed-in level.
            setupReceiverLevel()
        }
        // The radio listener is attached only after this, so the preset radio index 2 from
        // setupReceiverLevel does not change the value.
        priority = "low"
        binding.rdRbPriority.apply {
            setOnValueCheckChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
                onPriorityChanged(group, checkedId)
            })
        }


        // Schedule Dialog
        scheduleDialog = SingleChoiceDialog(this, R.style.FullScreenDialogFilter)
        // Shows the date fields the chosen type needs: "0" hides all, "1" shows one start field
        // labelled as a date, "2" shows start and end, and "3" and "4" also show the days field,
        // filled from the current days.
        scheduleDialog.setOnApplyListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvSchedule.setValueText(scheduleDialog.getSelectedName())
                when (checkId) {
                    "0" -> {
                        binding.rdTvDays.visibility = View.GONE
                        binding.rdTvStartDate.visibility = View.GONE
                        binding.rdTvEndDate.visibility = View.GONE
                    }
                    "1" -> {
                        binding.rdTvDays.visibility = View.GONE
                        binding.rdTvStartDate.visibility = View.VISIBLE
                        binding.rdTvEndDate.visibility = View.GONE
                        binding.rdTvStartDate.setLabelText(getString(R.string.date))
                    }
                    "2" -> {
                        binding.rdTvDays.visibility = View.GONE
                        binding.rdTvStartDate.visibility = View.VISIBLE
                        binding.rdTvEndDate.visibility = View.VISIBLE
                        binding.rdTvStartDate.setLabelText(getString(R.string.start_date))
                    }
                    "3" -> {
                        showScheduleFields()
                        // Preselection is set both through setItems and on the list adapter,
                        // because the weekday dialog allows several ids, for example "2,6".
                        weekDaysDialog.setItems(getWeekDays(), days)
                        weekDaysDialog.getListAdapter()?.setSelectedIds(days)
                        binding.rdTvDays.setValueText(weekDaysDialog.getSelectedNames())
                        binding.rdTvDays.setLabelText(getString(R.string.day_of_week))
                        binding.rdTvStartDate.setLabelText(getString(R.string.start_date))
                    }
                    "4" -> {
                        showScheduleFields()
                        // The list length follows startCalendar's month, so a start date in a
                        // 30-day month offers ids "1" to "30".
                        monthDialog.setItems(getMonthDays(), days)
                        binding.rdTvDays.setValueText(monthDialog.getSelectedName())
                        binding.rdTvDays.setLabelText(getString(R.string.day_of_month))
                        binding.rdTvStartDate.setLabelText(getString(R.string.start_date))
                    }
                }
                // Stored after the fields are updated; the days click handler, validateForm and
                // submitAnnouncement all read it.
                scheduleType = checkId
            }
        })
        scheduleDialog.setDialogTitle(getString(R.string.schedule))
        // Preselects the default "0", or the value from the last apply, so the field shows a name
        // before the dialog is ever opened.
        scheduleDialog.setItems(getScheduleTypes(), scheduleType)
        binding.rdTvSchedule.setValueText(scheduleDialog.getSelectedName())
        binding.rdTvSchedule.setOnValueTextViewClick {
            scheduleDialog.show()
        }

        // Ids "1" to "7" show the hierarchy fields from admin down to the target level and pass
        // every other field to clearField, which hides and empties it; "0" shows six fields and
        // leaves the driver field as it was.
        announcementForDialog.setOnApplyListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvAnnouncementFor.setValueText(announcementForDialog.getSelectedName())
                announcementForId = checkId
                when (checkId) {
                    "0" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvAdminSubUser.visibility = View.VISIBLE
                        binding.rdTvReseller.visibility = View.VISIBLE
                        binding.rdTvResellerSubUser.visibility = View.VISIBLE
                        binding.rdTvCompany.visibility = View.VISIBLE
                        binding.rdTvCompanySubUser.visibility = View.VISIBLE
                    }
                    "1" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvReseller)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvCompany)
                        clearField(binding.rdTvCompanySubUser)
                        clearField(binding.rdTvDriverNew)
                    }
                    "2" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvAdminSubUser.visibility = View.VISIBLE
                        clearField(binding.rdTvReseller)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvCompany)
                        clearField(binding.rdTvCompanySubUser)
                        clearField(binding.rdTvDriverNew)
                    }
                    "3" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvReseller.visibility = View.VISIBLE
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvCompany)
                        clearField(binding.rdTvCompanySubUser)
                        clearField(binding.rdTvDriverNew)
                    }
                    "4" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvReseller.visibility = View.VISIBLE
                        binding.rdTvResellerSubUser.visibility = View.VISIBLE
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvCompany)
                        clearField(binding.rdTvCompanySubUser)
                        clearField(binding.rdTvDriverNew)
                    }
                    "5" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvReseller.visibility = View.VISIBLE
                        binding.rdTvCompany.visibility = View.VISIBLE
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvCompanySubUser)
                        clearField(binding.rdTvDriverNew)
                    }
                    "6" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvReseller.visibility = View.VISIBLE
                        binding.rdTvCompany.visibility = View.VISIBLE
                        binding.rdTvCompanySubUser.visibility = View.VISIBLE
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvDriverNew)
                    }
                    "7" -> {
                        binding.rdTvAdmin.visibility = View.VISIBLE
                        binding.rdTvCompany.visibility = View.VISIBLE
                        binding.rdTvReseller.visibility = View.VISIBLE
                        binding.rdTvDriverNew.visibility = View.VISIBLE
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvCompanySubUser)
                    }
                }

                // Rebuilt from adminDataList each time, so it stays empty if the dropdown data has
                // not arrived yet.
                adminItems.clear()
                adminDataList.forEach { item ->
                    adminItems.add(SpinnerItem(item.adminId.toString(), item.adminName))
                }

                // Update UI based on current level
                when (session.userType) {
                    // Gathers resellers and admin sub-users from every admin entry; adminId ends
                    // up as the id of the last entry.
                    2 -> {
                        clearField(binding.rdTvAdmin)
                        resellerItems.clear()
                        adminSubUserItems.clear()
                        for (i in 0 until adminDataList.size) {
                            adminId = adminDataList[i].adminId.toString()
                            for (reseller in adminDataList[i].reseller) {
                                resellerItems.add(SpinnerItem(reseller.id.toString(), reseller.name))
                            }
                            for (user in adminDataList[i].subUser) {
                                adminSubUserItems.add(SpinnerItem(user.id.toString(), user.name))
                            }
                        }
                    }

                    // Gathers reseller sub-users and companies from every reseller of every entry;
                    // resellerId ends up as the id of the last reseller visited.
                    3 -> {
                        clearField(binding.rdTvAdmin)
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvReseller)
                        resellerSubUserItems.clear()
                        companyItems.clear()
                        for (i in 0 until adminDataList.size) {
                            adminId = adminDataList[i].adminId.toString()
                            if (adminId.contains(adminDataList[i].adminId.toString())) {
                                for (reseller in adminDataList[i].reseller) {
                                    resellerId = reseller.id.toString()
                                    for (user in reseller.subUser) {
                                        resellerSubUserItems.add(SpinnerItem(user.id.toString(), user.name))
                                    }
                                    for (company in reseller.company) {
                                        companyItems.add(SpinnerItem(company.id.toString(), company.name))
                                    }
                                }
                            }
                        }
                    }

                    // Gathers company sub-users and drivers from every company in the tree;
                    // companyId ends up as the last company visited.
                    4 -> {
                        clearField(binding.rdTvAdmin)
                        clearField(binding.rdTvAdminSubUser)
                        clearField(binding.rdTvReseller)
                        clearField(binding.rdTvResellerSubUser)
                        clearField(binding.rdTvCompany)
                        companySubUserItems.clear()
                        driverItems.clear()
                        for (i in 0 until adminDataList.size) {
                            adminId = adminDataList[i].adminId.toString()
                            for (reseller in adminDataList[i].reseller) {
                                resellerId = reseller.id.toString()
                                if (resellerId.contains(reseller.id.toString())) {
                                    for (company in reseller.company) {
                                        companyId = company.id.toString()
                                        if (companyId.contains(company.id.toString())) {
                                            for (user in company.subUser) {
                                                companySubUserItems.add(SpinnerItem(user.id.toString(), user.name))
                                            }
                                            for (driver in company.driver) {
                                                driverItems.add(SpinnerItem(driver.id.toString(), driver.name))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })


        // Announcement-for selection
        announcementForDialog.setDialogTitle(getString(R.string.announcement_for))
        binding.rdTvAnnouncementFor.setValueText(announcementForDialog.getSelectedName())
        // Items are set just before the dialog is shown, so the current announcementForId is
        // preselected and options loaded after init are included.
        binding.rdTvAnnouncementFor.setOnValueTextViewClick {
            Log.e("TAG", "init: size" + announcementForItems.size)
            announcementForDialog.setItems(announcementForItems, announcementForId)
            announcementForDialog.show()
        }

        // Dispatches on TripDataHolder.selectedUserType, which the click handler of each field
        // sets just before opening this dialog; the keys there must match the branch names here.
        addUserDataDialog.setOnApplyListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                // An empty id means nothing was chosen: a message is shown and no id or list
                // changes.
                if (checkId != "") {
                    showLoading()
                    when (TripDataHolder.selectedUserType) {
                        "admin" -> {
                            saveItems.receiverData.clear()
                            adminId = checkId
                            adminSubUserId = "-1"
                            resellerId = "-1"
                            resellerSubUserId = "-1"
                            companyId = "-1"
                            companySubUserId = "-1"
                            driverId = "-1"
                            updateFieldValue(checkId, binding.rdTvAdmin)
                            adminSubUserItems.clear()
                            resellerItems.clear()
                            binding.rdTvAdminSubUser.setValueText("")
                            binding.rdTvReseller.setValueText("")
                            binding.rdTvResellerSubUser.setValueText("")
                            binding.rdTvCompany.setValueText("")
                            binding.rdTvCompanySubUser.setValueText("")
                            binding.rdTvDriverNew.setValueText("")
                            binding.rdTvAdminSubUser.getValueTextView()?.hint = getString(R.string.select)
                            binding.rdTvReseller.getValueTextView()?.hint = getString(R.string.select)
                            for (i in 0 until adminDataList.size) {
                                if (adminId.split(",").contains(adminDataList[i].adminId.toString())) {
                                    for (user in adminDataList[i].subUser) {
                                        adminSubUserItems.add(SpinnerItem(user.id.toString(), user.name))
                                    }
                                    for (reseller in adminDataList[i].reseller) {
                                        resellerItems.add(SpinnerItem(reseller.id.toString(), reseller.name))
                                    }
                                }
                            }
                            // The field text is set to "no data available" when the parent list or
                            // the derived list is empty.
                            if (adminItems.size <= 0 || adminSubUserItems.size <= 0) {
                                binding.rdTvAdminSubUser.setValueText(getString(R.string.no_data_available))
                            }
                            if (adminItems.size <= 0 || resellerItems.size <= 0) {
                                binding.rdTvReseller.setValueText(getString(R.string.no_data_available))
                                binding.rdTvResellerSubUser.setValueText(getString(R.string.no_data_available))
                            }
                        }

                        "driver" -> {
                            driverId = checkId
                            updateFieldValue(checkId, binding.rdTvDriverNew)
                        }

                        "adminSubuser" -> {
                            adminSubUserId = checkId
                            updateFieldValue(checkId, binding.rdTvAdminSubUser)
                        }

                        "reseller" -> {
                            resellerId = checkId
                            resellerSubUserId = "-1"
                            companyId = "-1"
                            companySubUserId = "-1"
                            driverId = "-1"
                            updateFieldValue(checkId, binding.rdTvReseller)
                            resellerSubUserItems.clear()
                            companyItems.clear()
                            binding.rdTvResellerSubUser.setValueText("")
                            binding.rdTvCompany.setValueText("")
                            binding.rdTvCompanySubUser.setValueText("")
                            binding.rdTvDriverNew.setValueText("")
                            binding.rdTvResellerSubUser.getValueTextView()?.hint = getString(R.string.select)
                            binding.rdTvCompany.getValueTextView()?.hint = getString(R.string.select)
                            for (i in 0 until adminDataList.size) {
                                if (adminId.split(",").contains(adminDataList[i].adminId.toString())) {
                                    for (reseller in adminDataList[i].reseller) {
                                        if (resellerId.split(",").contains(reseller.id.toString())) {
                                            for (user in reseller.subUser) {
                                                resellerSubUserItems.add(SpinnerItem(user.id.toString(), user.name))
                                            }
                                            for (company in reseller.company) {
                                                companyItems.add(SpinnerItem(company.id.toString(), company.name))
                                            }
                                        }
                                    }
                                }
                            }
                            if (resellerItems.size <= 0 || resellerSubUserItems.size <= 0) {
                                binding.rdTvResellerSubUser.setValueText(getString(R.string.no_data_available))
                            }
                            if (resellerItems.size <= 0 || companyItems.size <= 0) {
                                binding.rdTvCompany.setValueText(getString(R.string.no_data_available))
                                binding.rdTvCompanySubUser.setValueText(getString(R.string.no_data_available))
                                binding.rdTvDriverNew.setValueText(getString(R.string.no_data_available))
                            }
                        }

                        "company" -> {
                            companyId = checkId
                            companySubUserId = "-1"
                            driverId = "-1"
                            updateFieldValue(checkId, binding.rdTvCompany)
                            companySubUserItems.clear()
                            driverItems.clear()
                            binding.rdTvCompanySubUser.setValueText("")
                            binding.rdTvDriverNew.setValueText("")
                            binding.rdTvCompanySubUser.getValueTextView()?.hint = getString(R.string.select)
                            binding.rdTvDriverNew.getValueTextView()?.hint = getString(R.string.select)
                            for (i in 0 until adminDataList.size) {
                                if (adminId.split(",").contains(adminDataList[i].adminId.toString())) {
                                    for (reseller in adminDataList[i].reseller) {
                                        if (resellerId.split(",").contains(reseller.id.toString())) {
                                            for (company in reseller.company) {
                                                if (companyId.split(",").contains(company.id.toString())) {
                                                    for (user in company.subUser) {
                                                        companySubUserItems.add(SpinnerItem(user.id.toString(), user.name))
                                                    }
                                                    for (driver in company.driver) {
                                                        driverItems.add(SpinnerItem(driver.id.toString(), driver.name))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (companyItems.size <= 0 || companySubUserItems.size <= 0) {
                                binding.rdTvCompanySubUser.setValueText(getString(R.string.no_data_available))
                            }
                            if (companyItems.size <= 0 || driverItems.size <= 0) {
                                binding.rdTvDriverNew.setValueText(getString(R.string.no_data_available))
                            }
                        }

                        "resellerSubuser" -> {
                            resellerSubUserId = checkId
                            updateFieldValue(checkId, binding.rdTvResellerSubUser)
                        }

                        "companySubuser" -> {
                            companySubUserId = checkId
                            updateFieldValue(checkId, binding.rdTvCompanySubUser)
                        }
                    }
                    hideLoading()
                } else {
                    showMessage(getString(R.string.select_at_least_one))
                }
                // Logs the chosen id and every level's current id after each apply.
                Log.e("TAG", "onApplyClick: $checkId")
                Log.e(
                    "TAG",
                    "onApplyClick: a= " + adminId + "as= " + adminSubUserId + "r= " + resellerId + "rs= " +
                        resellerSubUserId + "c= " + companyId + "cs= " + companySubUserId
                )
            }
        })

        // Set up click listeners for each field
        binding.rdTvAdmin.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "admin"
            openUserDialog(
                getString(R.string.admin),
                adminItems,
                adminId
            )
        }
        binding.rdTvAdminSubUser.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "adminSubuser"
            openUserDialog(
                getString(R.string.admin_sub_user),
                adminSubUserItems,
                adminSubUserId
            )
        }
        binding.rdTvReseller.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "reseller"
            openUserDialog(
                getString(R.string.reseller),
                resellerItems,
                resellerId
            )
        }
        binding.rdTvResellerSubUser.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "resellerSubuser"
            openUserDialog(
                getString(R.string.reseller_sub_user),
                resellerSubUserItems,
                resellerSubUserId
            )
        }
        binding.rdTvCompany.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "company"
            openUserDialog(
                getString(R.string.company),
                companyItems,
                companyId
            )
        }
        binding.rdTvCompanySubUser.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "companySubuser"
            openUserDialog(
                getString(R.string.company_sub_user),
                companySubUserItems,
                companySubUserId
            )
        }
        binding.rdTvDriverNew.setOnValueTextViewClick {
            TripDataHolder.selectedUserType = "driver"
            openUserDialog(
                getString(R.string.driver),
                driverItems,
                driverId
            )
        }

        // days takes the comma-separated ids of the checked weekdays; hasMatchingWeekday later
        // splits the same string.
        weekDaysDialog.setOnApplyListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvDays.setValueText(weekDaysDialog.getSelectedNames())
                days = checkId
            }
        })

        weekDaysDialog.setDialogTitle(getString(R.string.days))

        // For monthly schedules days holds one day number, which validateForm parses with
        // toIntOrNull.
        monthDialog.setOnApplyListener(object : GeofenceSelectListener {
            override fun onItemSelected(checkId: String, checkName: String) {
                binding.rdTvDays.setValueText(monthDialog.getSelectedName())
                days = checkId
            }
        })
        monthDialog.setDialogTitle(getString(R.string.days))

        // The month list is rebuilt on each open so it follows the current start month; the
        // weekday list keeps the items set when the schedule was chosen.
        binding.rdTvDays.setOnValueTextViewClick {
            when (scheduleType) {
                "3" -> {
                    weekDaysDialog.show()
                }

                "4" -> {
                    monthDialog.setItems(getMonthDays(), days)
                    monthDialog.show()
                }
            }
        }
        // File selection for announcement
        binding.rdTvAttachment.setOnValueTextViewClick {
            // The picked file comes back through onFileSelected, and a cancel through
            // onFileCancelled.
            openFilePicker(directory = AppUtils.getDirectory("Announcement"))
        }

        // Date picker for start date
        startDatePicker.apply {
            setSingleDateMode(true)
            setTimeEnabled(false)
            setClearEnabled(false)
            setTitle(getString(R.string.start_date))
            setListener(this@AddAnnouncementActivity, 31)
            setMinDate(startCalendar.time)
        }
        binding.rdTvStartDate.setOnValueTextViewClick {
            isStartDatePicking = true
            // The picker opens on the current start date.
            startDatePicker.setSelectedDates(startCalendar, startCalendar)
            startDatePicker.showPicker()
        }

        // Date picker for end date
        endDatePicker.apply {
            setSingleDateMode(true)
            setTimeEnabled(false)
            setClearEnabled(false)
            setTitle(getString(R.string.end_date))
            setMinDate(startCalendar.time)
            setListener(this@AddAnnouncementActivity, 31)
        }
        binding.rdTvEndDate.setOnValueTextViewClick {
            if (!isEditMode) {
                // A new announcement opens the end picker on the start date; in edit mode it keeps
                // the end date that populateForEdit selected.
                endDatePicker.setSelectedDates(startCalendar, startCalendar)
            }
            isStartDatePicking = false
            endDatePicker.showPicker()
        }

        // Close the screen once the announcement is saved
        mAnnouncementViewModel.saveResultLiveData.observe(this) {
            hideLoading()
            if (it is Resource.Success) {
                setResult(RESULT_OK)
                finish()
            } else if (it is Resource.Error) {
                ErrorHandler.handle(it, this)
            }
        }
        // Runs after every dialog and listener exists, because populateForEdit uses the schedule,
        // weekday and month dialogs and both pickers.
        getIntent()?.let {
            isEditMode = it.getBooleanExtra("isEditMode", false)
            if (isEditMode) {
                val announcementData =
                    intent.getSerializableExtra("announcementData") as AnnouncementOverViewItem
                populateForEdit(announcementData)
            }
        }
    }

    /**
     * Radio index 2 is checked to match the default "low". Each user type 1 to 4 sets the
     * sub-level label, the channel checkbox set and the dialog title, then starts a user fetch;
     * any other type gets only the priority radios.
     */
    private fun setupReceiverLevel() {
        binding.rdRbPriority.apply {
            setValueRadioButtons(
                ArrayList(
                    listOf(
                        *resources.getStringArray(R.array.priority)
                    )
                )
            )
            setCheckedRadioButton(2)
        }
        when (session.userType) {
            1 -> {
                binding.rdTvAnnouncementFor.visibility = View.VISIBLE
                binding.rdTvSubLevel.setLabelText(getString(R.string.admin))
                // The admin channel set is read in validateForm as index 0 = email and index 1 =
                // notification.
                binding.rdChkVia.setValueCheckBoxes(ArrayList(listOf(*resources.getStringArray(R.array.announcement_via_admin))))
                contactDialog?.setDialogTitle(getString(R.string.admin))
                fetchUserList("admin")
            }

            2 -> {
                binding.rdTvAnnouncementFor.visibility = View.VISIBLE
                // Other levels use a set read as index 0 = sms, 1 = email and 2 = notification, so
                // the order of the array must match validateForm.
                binding.rdChkVia.setValueCheckBoxes(
                    ArrayList(
                        listOf(
                            *resources.getStringArray(R.array.announcement_via_other_level)
                        )
                    )
                )
                setSubAccountLabel(
                    getString(R.string.admin_sub_account),
                    getString(R.string.select_admin_sub_account)
                )
                contactDialog?.setDialogTitle(getString(R.string.admin_sub_account))
                fetchUserList("subaccount")
            }

            3 -> {
                binding.rdTvAnnouncementFor.visibility = View.VISIBLE
                setSubAccountLabel(
                    getString(R.string.reseller_sub_account),
                    getString(R.string.select_reseller_sub_account)
                )
                contactDialog?.setDialogTitle(getString(R.string.reseller_sub_account))
                binding.rdChkVia.setValueCheckBoxes(
                    ArrayList(
                        listOf(
                            *resources.getStringArray(R.array.announcement_via_other_level)
                        )
                    )
                )
                fetchUserList("subaccount")
            }

            4 -> {
                binding.rdTvAnnouncementFor.visibility = View.VISIBLE
                setSubAccountLabel(
                    getString(R.string.company_sub_account),
                    getString(R.string.select_company_sub_account)
                )
                contactDialog?.setDialogTitle(getString(R.string.company_sub_account))
                binding.rdChkVia.setValueCheckBoxes(
                    ArrayList(
                        listOf(
                            *resources.getStringArray(R.array.announcement_via_other_level)
                        )
                    )
                )
                fetchUserList("subaccount")
            }
        }
    }

    /**
     * Without a connection it only shows the dialog and makes no retry, so adminDataList stays
     * empty and the cascade lists stay empty.
     */
    private fun loadAdminData() {
        if (isInternetAvailable()) {
            showLoading()
            mAnnouncementViewModel.getAnnouncementDropDownData()
        } else {
            showNoInternetDialog()
        }
    }

    private fun loadAnnouncementForList() {
        if (isInternetAvailable()) {
            showLoading()
            mAnnouncementViewModel.getAnnouncementFor()
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * The list is cleared before the branch, so an error leaves the dialog with no options while
     * the message is shown.
     */
    private fun handleAnnouncementForResult(result: Resource<ArrayList<AnnouncementForItem>>) {
        hideLoading()
        announcementForItems.clear()
        when (result) {
            is Resource.Success -> {
                result.data.forEach { item ->
                    announcementForItems.add(
                        SpinnerItem(
                            item.id.toString(),
                            item.name!!
                        )
                    )
                }
            }

            is Resource.Error -> {
                Toast.makeText(this, "" + result.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Replaces the tree only; the cascade lists are rebuilt later, when announcement-for or a
     * hierarchy level is applied.
     */
    private fun handleAdminDataResult(result: Resource<ArrayList<AddAnnouncementItemNew>>) {
        hideLoading()
        adminDataList.clear()
        when (result) {
            is Resource.Success -> {
                adminDataList.addAll(result.data)
            }

            is Resource.Error -> {
                Toast.makeText(this, "" + result.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The same dialog instance is reused for every level, so the title and items are set again on
     * each open.
     */
    private fun openUserDialog(
        title: String,
        list: ArrayList<SpinnerItem>,
        selectedId: String
    ) {
        addUserDataDialog.setDialogTitle(title)
        addUserDataDialog.setItems(list, selectedId)
        addUserDataDialog.show()
    }

    /**
     * Each level goes into receiverData only if its id is not "-1" and its field is visible, so an
     * id left over in a hidden field is dropped. The user type limits the levels: type 1 sends all
     * seven, type 2 starts at admin sub-account, type 3 at reseller sub-account, type 4 only
     * company sub-account and driver.
     */
    private fun submitAnnouncement() {
        saveItems.receiverData.clear()

        // Set receiver data based on selected values
        when (session.userType) {
            1 -> {
                if (adminId != "-1" && isFieldShown(binding.rdTvAdmin)) saveItems.receiverData.add(AnnouncementReceiver(adminLabel, adminId))
                if (adminSubUserId != "-1" && isFieldShown(binding.rdTvAdminSubUser)) saveItems.receiverData.add(AnnouncementReceiver(adminSubAccountLabel,adminSubUserId))
                if (resellerId != "-1" && isFieldShown(binding.rdTvReseller)) saveItems.receiverData.add(AnnouncementReceiver(resellerLabel,resellerId))
                if (resellerSubUserId != "-1" && isFieldShown(binding.rdTvResellerSubUser)) saveItems.receiverData.add(AnnouncementReceiver(resellerSubAccountLabel,resellerSubUserId))
                if (companyId != "-1" && isFieldShown(binding.rdTvCompany)) saveItems.receiverData.add(AnnouncementReceiver(companyLabel,companyId))
                if (companySubUserId != "-1" && isFieldShown(binding.rdTvCompanySubUser)) saveItems.receiverData.add(AnnouncementReceiver(companySubAccountLabel,companySubUserId))
                if (driverId != "-1" && isFieldShown(binding.rdTvDriverNew)) saveItems.receiverData.add(AnnouncementReceiver(driverLabel,driverId))
            }
            2 -> {
                if (adminSubUserId != "-1" && isFieldShown(binding.rdTvAdminSubUser)) saveItems.receiverData.add(AnnouncementReceiver(adminSubAccountLabel,adminSubUserId))
                if (resellerId != "-1" && isFieldShown(binding.rdTvReseller)) saveItems.receiverData.add(AnnouncementReceiver(resellerLabel,resellerId))
                if (resellerSubUserId != "-1" && isFieldShown(binding.rdTvResellerSubUser)) saveItems.receiverData.add(AnnouncementReceiver(resellerSubAccountLabel,resellerSubUserId))
                if (companyId != "-1" && isFieldShown(binding.rdTvCompany)) saveItems.receiverData.add(AnnouncementReceiver(companyLabel,companyId))
                if (companySubUserId != "-1" && isFieldShown(binding.rdTvCompanySubUser)) saveItems.receiverData.add(AnnouncementReceiver(companySubAccountLabel,companySubUserId))
                if (driverId != "-1" && isFieldShown(binding.rdTvDriverNew)) saveItems.receiverData.add(AnnouncementReceiver(driverLabel,driverId))
            }
            3 -> {
                if (resellerSubUserId != "-1" && isFieldShown(binding.rdTvResellerSubUser)) saveItems.receiverData.add(AnnouncementReceiver(resellerSubAccountLabel,resellerSubUserId))
                if (companyId != "-1" && isFieldShown(binding.rdTvCompany)) saveItems.receiverData.add(AnnouncementReceiver(companyLabel,companyId))
                if (companySubUserId != "-1" && isFieldShown(binding.rdTvCompanySubUser)) saveItems.receiverData.add(AnnouncementReceiver(companySubAccountLabel,companySubUserId))
                if (driverId != "-1" && isFieldShown(binding.rdTvDriverNew)) saveItems.receiverData.add(AnnouncementReceiver(driverLabel,driverId))
            }
            4 -> {
                if (companySubUserId != "-1" && isFieldShown(binding.rdTvCompanySubUser)) saveItems.receiverData.add(AnnouncementReceiver(companySubAccountLabel,companySubUserId))
                if (driverId != "-1" && isFieldShown(binding.rdTvDriverNew)) saveItems.receiverData.add(AnnouncementReceiver(driverLabel,driverId))
            }
        }
        // Dates and the file path are already in saveItems from the picker and file callbacks;
        // loading shows after the call and the save observer hides it.
        if (isInternetAvailable()) {
            saveItems.mode = mode
            saveItems.userLevelId = session.userType
            saveItems.priority = priority
            // Example: channels ["sms","notification"] are sent as "sms,notification".
            saveItems.announcementVia = alAnnouncementVia.joinToString(",")
            saveItems.message = binding.rdEtMessage.valueText.toString()
            saveItems.schedule = scheduleType.toInt()
            saveItems.days = days
            mAnnouncementViewModel.saveAnnouncement(this, saveItems)
            showLoading()
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Edit mode hides the receiver, priority, channel, message and attachment fields and makes the
     * schedule read-only, so only the dates can still change; mode 1 and the announcement id mark
     * the request as an update.
     */
    private fun populateForEdit(item: AnnouncementOverViewItem) {
        hideView(binding.rdTvAnnouncementFor)
        hideView(binding.rdTvSubLevel)
        hideView(binding.rdRbPriority)
        hideView(binding.rdChkVia)
        hideView(binding.rdEtMessage)
        hideView(binding.rdTvAttachment)
        binding.rdTvSchedule.setReadOnly(true)
        binding.rdEtMessage.setValueText("")


        mode = 1
        saveItems.announcementId = item.announcementId
        scheduleType = item.scheduleType.toString()
        days = item.days
        saveItems.startDate = item.startDate
        saveItems.endDate = item.endDate


        // The schedule field and the days field are filled the same way the schedule listener
        // fills them, but without the listener running.
        scheduleDialog.setItems(getScheduleTypes(), scheduleType)
        binding.rdTvSchedule.setValueText(scheduleDialog.getSelectedName())

        if (scheduleType == "3") {
            binding.rdTvDays.visibility = View.VISIBLE
            weekDaysDialog.setItems(getWeekDays(), days)
            weekDaysDialog.getListAdapter()?.setSelectedIds(days)
            binding.rdTvDays.setValueText(weekDaysDialog.getSelectedNames())
            binding.rdTvDays.setLabelText(getString(R.string.day_of_week))
        } else if (scheduleType == "4") {
            binding.rdTvDays.visibility = View.VISIBLE
            monthDialog.setItems(getMonthDays(), days)
            binding.rdTvDays.setValueText(monthDialog.getSelectedName())
            binding.rdTvDays.setLabelText(getString(R.string.day_of_month))
        }

        // Copies of the stored times with the time of day cut to midnight, so the fields and
        // pickers show whole days.
        val startCal = Calendar.getInstance().apply {
            timeInMillis = item.startDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
        }
        val endCal = Calendar.getInstance().apply {
            timeInMillis = item.endDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        // End of today. Example: a start date earlier today is smaller than 23:59:59 today, so the
        // start field becomes read-only; a start date tomorrow stays editable.
        val minDate = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }
        // The shared calendars take the stored dates, so the range checks in validateForm use the
        // values being edited.
        startCalendar.timeInMillis = startCal.timeInMillis
        endCalendar.timeInMillis = endCal.timeInMillis

        startDatePicker.setSelectedDates(startCalendar, startCalendar)
        endDatePicker.setSelectedDates(endCalendar, endCalendar)

        binding.rdTvStartDate.setVisibility(View.VISIBLE)

        // A fixed date ("1") uses a single date field; every other schedule type also shows the
        // end date.
        if (scheduleType != "1") {
            binding.rdTvEndDate.setVisibility(View.VISIBLE)
            binding.rdTvStartDate.setLabelText(getString(R.string.start_date))
        } else {
            binding.rdTvStartDate.setLabelText(getString(R.string.date))
            binding.rdTvEndDate.setVisibility(View.GONE)
        }
        // Dates that already lie before the end of today are locked
        binding.rdTvStartDate.setReadOnly(minDate.timeInMillis > item.startDate)
        binding.rdTvEndDate.setReadOnly(minDate.timeInMillis > item.endDate)

        binding.rdTvStartDate.setValueText(
            DateUtils.formatDate(
                session.dateFormat,
                startCal.time
            )
        )
        binding.rdTvEndDate.setValueText(
            DateUtils.formatDate(
                session.dateFormat,
                endCal.time
            )
        )
    }

    /**
     * Visibility records which levels apply to the current announcement-for choice, and
     * submitAnnouncement relies on it.
     */
    private fun isFieldShown(field: ReportDetailTextView): Boolean {
        return field.visibility == View.VISIBLE
    }

    private fun setSubAccountLabel(userLabel: String, tooltip: String) {
        binding.rdTvSubLevel.setLabelText(userLabel)
        binding.rdTvSubLevel.setLabelTooltipText(tooltip)
    }

    /**
     * The names are read from addUserDataDialog, so this must be called while that dialog still
     * holds the selection that was just applied.
     */
    private fun updateFieldValue(selectedId: String, field: ReportDetailTextView) {
        if (selectedId != "") {
            field.setValueText(addUserDataDialog.getSelectedNames())
        } else {
            field.setValueText("")
            field.getValueTextView()
                ?.setHint(getString(R.string.select))
        }
    }


    /**
     * Hides the field and resets its value to the "select" hint.
     */
    private fun clearField(field: ReportDetailTextView) {
        field.visibility = View.GONE
        field.setValueText("")
        field.getValueTextView()?.hint = getString(R.string.select)
    }

    /**
     * The dialog cannot be cancelled outside its buttons: Cancel only closes it, and OK submits
     * even though the listed contacts are missing details.
     */
    private fun showMissingContactDialog() {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val view =
            LayoutInflater.from(this).inflate(R.layout.lay_missing_contact_list, null)
        builder.setView(view)
        builder.setTitle(getString(R.string.missing_contact_message))
        builder.setCancelable(false)

        val rvMissingContactList = view.findViewById<RecyclerView>(R.id.rvMissingContactList)!!

        val adapter = MissingContactAdapter()
        rvMissingContactList.layoutManager = LinearLayoutManager(this)
        rvMissingContactList.adapter = adapter
        // The adapter receives the current alMissingContact list, as built by the last contact
        // apply.
        adapter.setData(alMissingContact)

        builder.setNegativeButton(
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
            })

        builder.setPositiveButton(
            getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, _ ->
                submitAnnouncement()
            })
        builder.create().show()
    }

    /**
     * All checks run even after one fails, so several messages may appear in a row; in edit mode
     * only the schedule checks run, because the other fields are hidden.
     */
    private fun validateForm(): Boolean {
        isValid = true
        if (!isEditMode) {
            if (binding.rdEtMessage.valueText.isNullOrEmpty()) {
                isValid = false
                binding.rdEtMessage.valueEditText?.hint =
                    resources.getString(R.string.please_enter_valid_message)
                binding.rdEtMessage.valueEditText
                    ?.setHintTextColor(Color.parseColor("#b3922523"))
                showMessage(resources.getString(R.string.please_enter_valid_message))
            }
            if (binding.rdTvAnnouncementFor.valueText.isNullOrEmpty()) {
                isValid = false
                binding.rdTvAnnouncementFor.getValueTextView()?.hint =
                    getString(R.string.select)
                binding.rdTvAnnouncementFor.getValueTextView()
                    ?.setHintTextColor(Color.parseColor("#b3922523"))
                showMessage(getString(R.string.please_select_announcement_for))
            }
            // Each option requires the field of its deepest level, and "0" requires the company
            // sub-user field.
            when (announcementForId) {
                "1" -> {
                    if (binding.rdTvAdmin.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvAdmin.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvAdmin.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_admin))
                    }
                }

                "2" -> {
                    if (binding.rdTvAdminSubUser.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvAdminSubUser.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvAdminSubUser.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_admin_sub_user))
                    }
                }

                "3" -> {
                    if (binding.rdTvReseller.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvReseller.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvReseller.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_reseller))
                    }
                }

                "4" -> {
                    if (binding.rdTvResellerSubUser.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvResellerSubUser.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvResellerSubUser.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_reseller_sub_user))
                    }
                }

                "5" -> {
                    if (binding.rdTvCompany.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvCompany.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvCompany.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_company))
                    }
                }

                "6" -> {
                    if (binding.rdTvCompanySubUser.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvCompanySubUser.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvCompanySubUser.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_company_sub_user))
                    }
                }

                "7" -> {
                    if (binding.rdTvDriverNew.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvDriverNew.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvDriverNew.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.please_select_driver))
                    }
                }

                "0" -> {
                    if (binding.rdTvCompanySubUser.valueText.isNullOrEmpty()) {
                        isValid = false
                        binding.rdTvCompanySubUser.getValueTextView()?.hint =
                            getString(R.string.select)

                        binding.rdTvCompanySubUser.getValueTextView()
                            ?.setHintTextColor(Color.parseColor("#b3922523"))
                        showMessage(getString(R.string.select_company_sub_user))
                    }
                }
            }

            // Starts empty on each validation so channels unchecked since the last try are not
            // sent. Example: for user type 2 with boxes 0 and 2 checked the list becomes
            // ["sms","notification"].
            alAnnouncementVia.clear()
            if (session.userType == 1) {
                if (binding.rdChkVia.isChecked(0)) {
                    if (!alAnnouncementVia.contains("email")) alAnnouncementVia.add("email")
                }
                if (binding.rdChkVia.isChecked(1)) {
                    if (!alAnnouncementVia.contains("notification")) alAnnouncementVia.add(
                        "notification"
                    )
                }
            } else {
                if (binding.rdChkVia.isChecked(0)) {
                    if (!alAnnouncementVia.contains("sms")) alAnnouncementVia.add("sms")
                }
                if (!isRestricted) {
                    if (binding.rdChkVia.isChecked(1)) {
                        if (!alAnnouncementVia.contains("email")) alAnnouncementVia.add("email")
                    }
                    if (binding.rdChkVia.isChecked(2)) {
                        if (!alAnnouncementVia.contains("notification")) alAnnouncementVia.add(
                            "notification"
                        )
                    }
                }
            }
            if (alAnnouncementVia.size == 0) {
                isValid = false
                showMessage(getString(R.string.please_select_announcement_type))
            }
        }

        // Schedule "0" (now) needs no dates; the other types need their dates filled, and weekly
        // and monthly must also fall inside the range.
        when (scheduleType) {
            "1" -> {
                if (binding.rdTvStartDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_start_date))
                    isValid = false
                }
            }

            "2" -> {
                if (binding.rdTvStartDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_start_date))
                    isValid = false
                }
                if (binding.rdTvEndDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_end_date))
                    isValid = false
                }
            }

            "3" -> {
                if (binding.rdTvStartDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_start_date))
                    isValid = false
                }
                if (binding.rdTvEndDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_end_date))
                    isValid = false
                }
                // Fails when any checked weekday never occurs between the start and end dates.
                if (!hasMatchingWeekday()) {
                    showMessage(getString(R.string.selected_day_does_not_occur_between_start_date_and_end_date))
                    isValid = false
                }
            }

            "4" -> {
                if (binding.rdTvStartDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_start_date))
                    isValid = false
                }
                if (binding.rdTvEndDate.valueText.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_select_end_date))
                    isValid = false
                }
                // Fails when days is not a number, or when the chosen day, placed in the start
                // month and in the end month, lies outside the range both times. Example: with a
                // range from the 10th to the 20th of one month, day 15 passes and day 5 fails.
                if (days.toIntOrNull() == null || !isInRange(toScheduledTime(startCalendar.time)) && !isInRange(
                        toScheduledTime(
                            endCalendar.time
                        )
                    )
                ) {
                    showMessage(getString(R.string.selected_day_does_not_occur_between_start_date_and_end_date))
                    isValid = false
                }
            }
        }
        return isValid
    }

    /**
     * Clears the dialog's selection and requests users for the given level and branch; on success
     * the list always starts with an "All" item with id "0", and missing-contact users are
     * collected again.
     */
    private fun fetchUserList(announcementFor: String) {
        if (isInternetAvailable()) {
            contactDialog?.getListAdapter()?.clearSelection()
            showLoading()
            apiService.getAnnouncementUsers(
                ApiClient.buildRequest(
                    "announcement_for" to announcementFor,
                    "user_id" to session.userId,
                    "user_structure_level" to session.userType,
                    "project_id" to session.projectId,
                    "branch_id" to branchId
                )
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<ArrayList<AddAnnouncementItem>>>(this) {
                    override fun onSuccess(response: ApiResponse<ArrayList<AddAnnouncementItem>>) {
                        alContact.clear()
                        val items = ArrayList<SpinnerItem>()
                        val allItem = SpinnerItem()
                        allItem.spinnerId = "0"
                        allItem.spinnerText = "All"
                        items.add(allItem)
                        response.data?.forEach { user ->
                            val spinnerItem = SpinnerItem()
                            spinnerItem.spinnerId = user.id
                            spinnerItem.spinnerText = user.name
                            // Users without a contact number or e-mail are remembered for the warning dialog
                            if (!user.isContact || !user.isEmail) {
                                alContact.add(SpinnerItem(user.id, user.name))
                            }
                            items.add(spinnerItem)
                        }
                        // The previous ids are passed back in, then selectedContactIds is read
                        // again from the dialog so it matches the selection the dialog now holds.
                        contactDialog?.setItems(items, selectedContactIds)
                        selectedContactIds = contactDialog?.getSelectedIds().toString()
                        contactDialog?.getSelectedNames()?.let {
                            binding.rdTvSubLevel.setValueText(it)
                        }
                    }
                })
        } else {
            showNoInternetDialog()
        }
    }

    /**
     * Used for the weekly and monthly schedules, which need the days field and both dates.
     */
    fun showScheduleFields() {
        binding.rdTvDays.visibility = View.VISIBLE
        binding.rdTvStartDate.visibility = View.VISIBLE
        binding.rdTvEndDate.visibility = View.VISIBLE
    }

    /**
     * checkedId is treated as a radio position, 0 to 2, in the order of R.array.priority; any
     * other value leaves priority unchanged.
     */
    private fun onPriorityChanged(
        group: RadioGroup,
        checkedId: Int
    ) {
        when (checkedId) {
            0 -> priority = "high"
            1 -> priority = "medium"
            2 -> priority = "low"
        }
    }

    /**
     * Ids 1 for Sunday up to 7 for Saturday follow Calendar.DAY_OF_WEEK numbering, and
     * hasMatchingWeekday compares them with Calendar values directly.
     */
    private fun getWeekDays(): ArrayList<SpinnerItem> {
        return ArrayList<SpinnerItem>().apply {
            add(
                SpinnerItem(
                    "1",
                    getString(R.string.su)
                )
            )
            add(
                SpinnerItem(
                    "2",
                    getString(R.string.mo)
                )
            )
            add(
                SpinnerItem(
                    "3",
                    getString(R.string.tu)
                )
            )
            add(
                SpinnerItem(
                    "4",
                    getString(R.string.we)
                )
            )
            add(
                SpinnerItem(
                    "5",
                    getString(R.string.th)
                )
            )
            add(
                SpinnerItem(
                    "6",
                    getString(R.string.fr)
                )
            )
            add(
                SpinnerItem(
                    "7",
                    getString(R.string.sa)
                )
            )
        }
    }

    /**
     * One entry per day of startCalendar's month, with the id equal to the text, for example "1"
     * to "31" for a 31-day month.
     */
    private fun getMonthDays(): ArrayList<SpinnerItem> {

        return ArrayList<SpinnerItem>().apply {
            val days = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (days > 0) {
                for (idx in 1..days) {
                    val dayString = "$idx"
                    add(
                        SpinnerItem(
                            dayString,
                            dayString
                        )
                    )
                }
            }
        }
    }

    /**
     * These ids drive every when(scheduleType) branch in this class and are sent to the server
     * after toInt.
     */
    private fun getScheduleTypes(): ArrayList<SpinnerItem> {
        return ArrayList<SpinnerItem>().apply {
            add(
                SpinnerItem(
                    "0",
                    getString(R.string.now)
                )
            )
            add(
                SpinnerItem(
                    "1",
                    getString(R.string.fixed_date)
                )
            )
            add(
                SpinnerItem(
                    "2",
                    getString(R.string.daily)
                )
            )
            add(
                SpinnerItem(
                    "3",
                    getString(R.string.weekly)
                )
            )
            add(
                SpinnerItem(
                    "4",
                    getString(R.string.monthly)
                )
            )
        }
    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Inclusive on both ends, so a scheduled time equal to the start or end date counts as inside
     * the range.
     */
    private fun isInRange(current: Long): Boolean {
        return current <= endCalendar.time.time && current >= startCalendar.time.time
    }

    /**
     * Checks that every selected weekday occurs between the start and end date.
     */
    private fun hasMatchingWeekday(
    ): Boolean {
        // Collects the weekdays found in the range. Example: Monday to Wednesday gives {2,3,4}, so
        // days "2,6" fails because Friday (6) is missing; any range of seven days or more contains
        // all seven. An empty days string passes.
        val selectedWeekdays = HashSet<Int>()
        val cal = Calendar.getInstance().apply { timeInMillis = startCalendar.timeInMillis }
        val endCal = Calendar.getInstance().apply { timeInMillis = endCalendar.timeInMillis }
        // Steps one day at a time while still before the end, then adds the end day's weekday
        // separately, so the last day is counted even when the times match exactly.
        while (cal.before(endCal)) {
            selectedWeekdays.add(cal.get(Calendar.DAY_OF_WEEK))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        selectedWeekdays.add(endCal.get(Calendar.DAY_OF_WEEK))
        var result = true
        val weekdays = days.split(",").filter { it.isNotBlank() }
        if (weekdays.isNotEmpty()) {
            for (weekday in weekdays) {
                if (!selectedWeekdays.contains(weekday.toInt())) {
                    result = false
                }
            }
        }
        return result
    }

    /**
     * Builds the time of the selected day of month in the month of the given date.
     */
    private fun toScheduledTime(date: Date): Long {
        // Example: days "15" with a date in some month gives "15-" followed by that month and year
        // as "MM-yyyy", which DateUtils.toMillis turns into a time for isInRange.
        val dayString = days + "-" + DateUtils.formatDate("MM-yyyy", date.time)
        return DateUtils.toMillis(dayString)
    }

    /**
     * Both pickers are built with clearing disabled, so nothing needs to happen here.
     */
    override fun onDateCleared() {
    }

    /**
     * The pickers run in single-date mode, so only calFrom is used.
     */
    override fun onDateSelected(calFrom: Calendar, calTo: Calendar) {
        if (isStartDatePicking) {
            startCalendar.time = calFrom.time
            binding.rdTvStartDate.setValueText(
                DateUtils.formatDate(
                    session.dateFormat,
                    startCalendar.time
                )
            )
            // A fixed-date schedule has no end field, so its end date follows the start date.
            if (scheduleType == "1") {
                saveItems.endDate = startCalendar.timeInMillis
            }
            saveItems.startDate = startCalendar.timeInMillis
            // Later end picks cannot come before the new start; if the old end is earlier, only
            // its text is cleared, so validateForm asks for a new end for schedule types that need
            // one.
            endDatePicker.setMinDate(startCalendar.time)
            if (endCalendar.before(startCalendar)) {
                binding.rdTvEndDate.setValueText("")
            }
            startDatePicker.dismissPicker()
        } else {
            endCalendar.time = calFrom.time
            binding.rdTvEndDate.setValueText(
                DateUtils.formatDate(
                    session.dateFormat,
                    endCalendar.time
                )
            )
            saveItems.endDate = endCalendar.timeInMillis
            endDatePicker.dismissPicker()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_setting_save, menu)
        return true
    }

    /**
     * Save runs validateForm first; if any selected contact lacks details the confirmation dialog
     * decides whether submitAnnouncement runs, otherwise it runs at once.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                if (validateForm()) {
                    if (alMissingContact.size > 0) {
                        showMissingContactDialog()
                    } else {
                        submitAnnouncement()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onFileCancelled() {}

    /**
     * On error the previous attachment path and text stay as they were.
     */
    override fun onFileSelected(file: File, isError: Boolean) {
        if (!isError) {
            saveItems.fileAbsolutePath = file.getPath()
            binding.rdTvAttachment.setValueText(file.getName())
        }
    }

}
