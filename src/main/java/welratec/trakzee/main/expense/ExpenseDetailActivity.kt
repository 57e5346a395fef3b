/*
 * A screen for adding, editing or deleting one vehicle expense record. onCreate builds an
 * AddExpenseItem and calls init(), which wires the selection dialogs. The view model's companies
 * result starts the branch and expense-type loads, and the branch result starts the vehicle load;
 * each observer hides the loading indicator, fills the next dialog and writes the chosen ids into
 * saveItem. The first category radio button switches between a single expense date and a from/to
 * range, rebuilds the date pickers and reloads the expense types; the chosen type decides which
 * numeric fields show. Save validates the form into saveItem and sends it with saveMode, and a
 * successful reply finishes with RESULT_OK; saveItem, fromCalendar and toCalendar are the state
 * every path shares.
 */
package welratec.trakzee.main.expense

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.DatePicker
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.api.isSuccess
import app.dialogs.BaseActivity
import app.map.BaseObserver
import app.map.Resource
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dialogs.ReferenceDialog
import app.errors.ErrorHandler
import filter.FilterDialog
import helper.ScreenHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import picker.DateRangePicker
import app.layout.binding.ActivityExpenseDetailBinding
import welratec.trakzee.models.AddExpenseItem
import welratec.trakzee.models.DefaultItem
import welratec.trakzee.models.ExpenseCategoryTypeItem
import welratec.trakzee.models.ExpenseOverViewItem
import app.utils.AppUtils
import app.utils.DateUtils
import app.expense.ExpenseDetailViewModel
import java.io.File
import java.util.Calendar

/**
 * Acts as the TextWatcher only to set isChanged. The DateRangePicker.Listener callbacks are empty.
 * Both date dialogs report to the same onDateSet, and isPickingFromDate tells which one fired.
 */
class ExpenseDetailActivity :
    BaseActivity<ActivityExpenseDetailBinding>(ActivityExpenseDetailBinding::inflate),
    DateRangePicker.Listener, TextWatcher, DatePickerDialog.OnDateSetListener {

    private lateinit var expenseDetailModel: ExpenseDetailViewModel
    /**
     * Picker for the from date, or the single expense date. updatePickersForCategory rebuilds it
     * so it opens on fromCalendar and, for the first category, stops at today.
     */
    private lateinit var dateTimePickerDialog: DatePickerDialog
    /**
     * Picker for the to date. onDateSet rebuilds it so it opens on the chosen from date and cannot
     * go earlier.
     */
    private lateinit var toDateTimePickerDialog: DatePickerDialog
    private lateinit var companyDialog: FilterDialog
    private lateinit var branchDialog: FilterDialog
    private lateinit var objectDialog: FilterDialog
    private lateinit var expenseTypeDialog: FilterDialog
    private lateinit var expenseSubTypeDialog: FilterDialog
    /**
     * The record that save and delete send. Company, branch and vehicle ids are strings, and "0"
     * means none is chosen; the validation and the auto-pick in the observers both test for "0".
     */
    private lateinit var saveItem: AddExpenseItem
    /**
     * Mode passed to insertUpdateExpense: 0 adds, as in ADD_EXPENSE; populateForEdit sets it to 1,
     * as in UPDATE_EXPENSE.
     */
    private var saveMode = 0
    /**
     * Set by every selection, date pick and text change. onBackPressed reads it to decide whether
     * to ask before leaving.
     */
    private var isChanged = false
    /**
     * True only after populateForEdit. It keeps the saved type, sub-type and to date instead of
     * the defaults, and it shows the delete menu item.
     */
    private var isEditMode = false
    /**
     * Kept so the asynchronous video lookup can show the help item once a URL arrives.
     */
    private var helpMenuItem: MenuItem? = null
    private var isPickingFromDate = false
    /**
     * Read from the intent in onCreate. When true, the company, branch and vehicle rows are
     * hidden, the vehicle id comes from the "vehicleId" extra, and validation skips the company
     * and branch checks.
     */
    private var isFromSingleVehicle = false
    /**
     * Stays empty until fetchVideoUrl gets a non-empty "video_url". The help action opens it only
     * if it is an http or https URL.
     */
    private var videoUrl = ""
    /**
     * Categories from the view model. Each category's subType list holds its expense types, and
     * each expense type may carry its own subType list plus a showSubType flag.
     */
    var categoryTypes: ArrayList<ExpenseCategoryTypeItem> = arrayListOf()
    /**
     * Pattern for every date shown on screen. In edit mode the "dateFormat" intent extra replaces
     * it.
     */
    private var dateFormat = "dd-MM-yyyy"

    /** Checks typed numbers before they are parsed. */
    private val validator = object {
        // True for any text Kotlin can parse as a Double: "12.5" passes, while "" and "abc" fail.
        fun isValidNumber(text: String): Boolean = text.toDoubleOrNull() != null
    }

    /**
     * Order matters here: the view model and every dialog must exist before observeViewModel,
     * because its observers fill the dialogs. onCreate creates saveItem before calling this,
     * because the listeners read it.
     */
    private fun init() {
        expenseDetailModel = ViewModelProvider(this).get(ExpenseDetailViewModel::class.java)
        companyDialog = FilterDialog(this, R.style.FullScreenDialogFilter)
        companyDialog.setTitle(getString(R.string.company))
        // Picking a different company resets the branch and vehicle ids to "0" and clears the type
        // and sub-type. It then reloads branches and expense types, so the observers pick the
        // first entries again. Each load is paired with showLoading, and the matching observer
        // calls hideLoading.
        companyDialog.setOnItemSelected { companyId: Int, companyName: String ->
            val modifiedText = companyName
            binding.rdTvCompany.setValueText(modifiedText)
            if (!companyId.toString().equals(saveItem.companyId, ignoreCase = true)) {
                saveItem.branchId = "0"
                saveItem.objectId = "0"
                expenseDetailModel.loadBranches(companyId.toString())
                showLoading()
                saveItem.typeId = 0
                saveItem.subTypeId = 0
                saveItem.subTypeName = ""
                expenseDetailModel.loadExpenseTypes(companyId)
                showLoading()
            }
            saveItem.companyId = companyId.toString()
            isChanged = true
        }
        // Users whose userType is 4 cannot change the company.
        if (session.userType == 4) binding.rdTvCompany.setReadOnly(true)

        branchDialog = FilterDialog(this, R.style.FullScreenDialogFilter)
        branchDialog.setTitle(getString(R.string.branch))
        // A new branch resets the vehicle to "0" and loads vehicles for the current company and
        // that branch. The vehicle observer then selects the first one.
        branchDialog.setOnItemSelected { branchId: Int, branchName: String ->
            val modifiedText = branchName
            binding.rdTvBranch.setValueText(modifiedText)
            if (!branchId.toString().equals(saveItem.branchId, ignoreCase = true)) {
                saveItem.objectId = "0"
                expenseDetailModel.loadVehicles(saveItem.companyId, branchId.toString())
                showLoading()
            }
            saveItem.branchId = branchId.toString()
            isChanged = true
        }

        objectDialog = FilterDialog(this, R.style.FullScreenDialogFilter)
        objectDialog.setTitle(getString(R.string.vehicle))
        objectDialog.setOnItemSelected { objectId: Int, objectName: String ->
            val modifiedText = objectName
            binding.rdTvObject.setValueText(modifiedText)
            saveItem.objectId = objectId.toString()
            isChanged = true
        }

        expenseTypeDialog = FilterDialog(this, R.style.FullScreenDialogFilter)
        expenseTypeDialog.setup()
        expenseTypeDialog.setTitle(getString(R.string.expense_type))
        // Choosing a type clears the filled-liter text, shows the fields for that type and stores
        // its id. It then finds that type inside the current category to set up the sub-type row.
        // If the type is not found, the row is left as it is. If showSubType is false, the row is
        // hidden. Otherwise the sub-type dialog gets the type's list with selection 0, and the row
        // shows "Select".
        expenseTypeDialog.setOnItemSelected { id: Int, name: String ->
            binding.rdEtFilledLiter.setValueText("")
            binding.rdTvExpenseType.setValueText(name)
            updateFieldsForType(id)
            saveItem.typeId = id
            isChanged = true

            val subTypes = arrayListOf<DefaultItem>()
            val category = categoryTypes.firstOrNull { it.id == saveItem.categoryId }
            if (category != null) {
                val expenseType = category.subType?.firstOrNull { it.id == id } ?: return@setOnItemSelected
                if (!expenseType.showSubType) {
                    binding.rdTvExpenseSubType.visibility = View.GONE
                    return@setOnItemSelected
                }
                binding.rdTvExpenseSubType.visibility = View.VISIBLE
                if (!expenseType.subType.isNullOrEmpty()) {
                    subTypes.addAll(expenseType.subType!!)
                    expenseSubTypeDialog.setItems(subTypes, 0)
                    binding.rdTvExpenseSubType.setValueText(getString(R.string.select))
                }
            }
        }

        expenseSubTypeDialog = FilterDialog(this, R.style.FullScreenDialogFilter, true)
        expenseSubTypeDialog.setup()
        expenseSubTypeDialog.setTitle(getString(R.string.expense_sub_type))
        expenseSubTypeDialog.setOnItemSelected { id: Int, name: String ->
            binding.rdTvExpenseSubType.setValueText(name)
            // A negative id is saved as 0, while the name is still stored. For example, id -1
            // saves subTypeId 0.
            saveItem.subTypeId = if (id < 0) 0 else id
            saveItem.subTypeName = name
            isChanged = true
        }

        // The from-date row starts with fromCalendar's date in the default format. populateForEdit
        // later overwrites it in edit mode.
        createFromDatePicker()
        binding.rdTvFromDate.setValueText(
            DateUtils.formatDate(
                dateFormat, fromCalendar.time
            )
        )
        createToDatePicker()
        setupDialogListeners()
        observeViewModel()
    }

    private fun setupDialogListeners() {
        // The company, branch and vehicle dialogs open only once their lists are filled, so an
        // empty dialog never shows. The two type dialogs always open.
        binding.rdTvCompany.setOnValueTextViewClick {
            if (companyDialog.adapter.items.isNotEmpty()) companyDialog.show()
        }
        binding.rdTvBranch.setOnValueTextViewClick {
            if (branchDialog.adapter.items.isNotEmpty()) branchDialog.show()
        }
        binding.rdTvObject.setOnValueTextViewClick {
            if (objectDialog.adapter.items.isNotEmpty()) objectDialog.show()
        }
        binding.rdTvExpenseType.setOnValueTextViewClick { expenseTypeDialog.show() }
        binding.rdTvExpenseSubType.setOnValueTextViewClick { expenseSubTypeDialog.show() }
        binding.rdTvFromDate.setOnValueTextViewClick {
            isPickingFromDate = true
            dateTimePickerDialog.show()
        }
        binding.rdTvToDate.setOnValueTextViewClick {
            isPickingFromDate = false
            // The minimum is reset on each open from the current fromCalendar, so the to date can
            // never come before the from date.
            toDateTimePickerDialog.datePicker.minDate = fromCalendar.timeInMillis
            toDateTimePickerDialog.show()
        }
        binding.rdTvAttachment.setOnValueTextViewClick {
            // The picked file comes back through onFileSelected.
            openFilePicker("application/*", AppUtils.getDirectory("Expense"))
        }
        // Switching category rebuilds the pickers and the expense-type list.
        binding.rdRbCategory.setOnValueCheckChangeListener { _, _ -> updatePickersForCategory() }
        binding.ivReferenceInfo.setOnClickListener {
            val title = getString(R.string.reference_number)
            val msg = getString(R.string.expense_reference_num)
            ReferenceDialog(this, title, msg).show()
        }
    }

    private fun observeViewModel() {
        // Only the company load is started here. Branch, type and vehicle loads follow from the
        // observers below.
        if (!isFromSingleVehicle) {
            expenseDetailModel.loadCompanies()
            showLoading()
        }

        // If companies arrive while no company is chosen, the first one becomes the choice. For
        // example, with [7 "A", 9 "B"] and companyId "0", "7" is saved and "A" is shown. Otherwise
        // the saved id is kept as the dialog's selection, as in edit mode. Any non-empty list then
        // starts the branch and expense-type loads.
        expenseDetailModel.companyData.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    if (result.data.isNotEmpty() && saveItem.companyId == "0") {
                        binding.rdTvCompany.setValueText(result.data[0].name)
                        saveItem.companyId = result.data[0].id.toString()
                        companyDialog.setItems(result.data, saveItem.companyId.toInt())
                    } else {
                        companyDialog.setItems(result.data, saveItem.companyId.toInt())
                        binding.rdTvCompany.setValueText(companyDialog.selectedName)
                    }
                    if (result.data.isNotEmpty()) {
                        expenseDetailModel.loadBranches(saveItem.companyId)
                        showLoading()
                        expenseDetailModel.loadExpenseTypes(saveItem.companyId.toInt())
                        showLoading()
                    } else {
                        binding.rdTvCompany.setValueText(getString(R.string.no_record_found))
                        binding.rdTvBranch.setValueText(getString(R.string.no_record_found))
                        binding.rdTvExpenseSubType.visibility = View.GONE
                    }
                }
                is Resource.Error -> {
                    binding.rdTvCompany.setValueText(getString(R.string.no_record_found))
                    binding.rdTvBranch.setValueText(getString(R.string.no_record_found))
                    binding.rdTvExpenseSubType.visibility = View.GONE
                    ErrorHandler.handle(result, this)
                }
            }
        }

        // Same pattern one level down: the first branch is picked when branchId is "0", and a
        // non-empty list starts the vehicle load for the current company and branch.
        expenseDetailModel.branchData.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    if (result.data.isNotEmpty() && saveItem.branchId == "0") {
                        binding.rdTvBranch.setValueText(result.data[0].name)
                        saveItem.branchId = result.data[0].id.toString()
                        branchDialog.setItems(result.data, saveItem.branchId.toInt())
                    } else {
                        branchDialog.setItems(result.data, saveItem.branchId.toInt())
                        binding.rdTvBranch.setValueText(branchDialog.selectedName)
                    }
                    if (result.data.isNotEmpty()) {
                        expenseDetailModel.loadVehicles(saveItem.companyId, saveItem.branchId)
                        showLoading()
                    } else {
                        binding.rdTvBranch.setValueText(getString(R.string.no_record_found))
                        binding.rdTvObject.setValueText(getString(R.string.no_record_found))
                    }
                }
                is Resource.Error -> {
                    binding.rdTvObject.setValueText(getString(R.string.no_record_found))
                    binding.rdTvBranch.setValueText(getString(R.string.no_record_found))
                    ErrorHandler.handle(result, this)
                }
            }
        }

        // Last step of the chain. The first vehicle is picked when objectId is "0", and nothing
        // further is loaded.
        expenseDetailModel.vehicleData.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    if (result.data.isNotEmpty() && saveItem.objectId == "0") {
                        binding.rdTvObject.setValueText(result.data[0].name)
                        saveItem.objectId = result.data[0].id.toString()
                        objectDialog.setItems(result.data, saveItem.objectId.toInt())
                    } else {
                        objectDialog.setItems(result.data, saveItem.objectId.toInt())
                        binding.rdTvObject.setValueText(objectDialog.selectedName)
                    }
                    if (result.data.isEmpty()) {
                        binding.rdTvObject.setValueText(getString(R.string.no_record_found))
                    }
                }
                is Resource.Error -> {
                    binding.rdTvObject.setValueText(getString(R.string.no_record_found))
                    ErrorHandler.handle(result, this)
                }
            }
        }

        // Fires after an add, update or delete. On success the screen closes with RESULT_OK for
        // the caller.
        expenseDetailModel.message.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    setResult(RESULT_OK)
                    finish()
                }
                is Resource.Error -> ErrorHandler.handle(result, this)
            }
        }

        // Carries the mode that was sent (0, 1 or 2) and shows the matching success text. Any
        // other value shows nothing.
        expenseDetailModel.expenseType.observe(this) { message ->
            val resId = when (message) {
                ADD_EXPENSE -> R.string.expense_added_successfully
                UPDATE_EXPENSE -> R.string.expense_updated_successfully
                DELETE_EXPENSEIY -> R.string.expense_deleted_successfully
                else -> return@observe
            }
            showMessage(getString(resId))
        }

        // The category names become the radio buttons in list order. In edit mode, button 0 is
        // checked when the saved category is 4470, otherwise button 1. updatePickersForCategory
        // then runs with whichever button is checked.
        expenseDetailModel.expenseCategoryTypes.observe(this) { result ->
            hideLoading()
            when (result) {
                is Resource.Success -> {
                    val categories = arrayListOf<String>()
                    categoryTypes = result.data
                    binding.rdTvExpenseSubType.visibility = View.VISIBLE
                    if (categoryTypes.isNotEmpty()) {
                        for (item in result.data) {
                            categories.add(item.name)
                        }
                        binding.rdRbCategory.setValueRadioButtons(categories)
                        if (isEditMode) {
                            binding.rdRbCategory.setCheckedRadioButton(if (saveItem.categoryId == 4470) 0 else 1)
                        }
                    } else {
                        binding.rdTvExpenseSubType.setValueText(getString(R.string.select))
                    }
                    updatePickersForCategory()
                }
                is Resource.Error -> ErrorHandler.handle(result, this)
            }
        }
    }

    /**
     * Button 0 checked selects category 4470, with one expense date that cannot be in the future
     * and no to date. Otherwise category 4471 applies, with a from/to range. The matching
     * category's types fill the type dialog. In add mode the first type becomes the selection,
     * while edit mode keeps the saved typeId. saveItem.categoryId is set only when the id is found
     * in categoryTypes.
     */
    private fun updatePickersForCategory() {
        var types: ArrayList<DefaultItem> = arrayListOf()
        val isVariable = binding.rdRbCategory.getRadioButton(0).isChecked
        if (isVariable) {
            // Category 4470 has a single expense date that cannot lie in the future
            binding.rdTvFromDate.setLabelText(getString(R.string.expense_date))
            Calendar.getInstance()
            // Rebuilt so the dialog opens on fromCalendar. The maxDate below blocks days after
            // today.
            dateTimePickerDialog = DatePickerDialog(
                this,
                this,
                fromCalendar[Calendar.YEAR],
                fromCalendar[Calendar.MONTH],
                fromCalendar[Calendar.DAY_OF_MONTH]
            )
            dateTimePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
            binding.rdTvToDate.visibility = View.GONE
            categoryTypes.forEach {
                if (it.id == 4470) {
                    types = it.subType
                    saveItem.typeId = if (isEditMode) saveItem.typeId else types[0].id
                    saveItem.categoryId = it.id
                }
            }
        } else {
            // Category 4471 spans a from/to date range
            binding.rdTvToDate.setValueText(if (isEditMode) DateUtils.formatDate(dateFormat, toCalendar.timeInMillis) else "")
            binding.rdTvFromDate.setLabelText(getString(R.string.from_date))
            binding.rdTvToDate.visibility = View.VISIBLE
            dateTimePickerDialog = DatePickerDialog(
                this,
                this,
                fromCalendar[Calendar.YEAR],
                fromCalendar[Calendar.MONTH],
                fromCalendar[Calendar.DAY_OF_MONTH]
            )
            toDateTimePickerDialog = DatePickerDialog(
                this,
                this,
                toCalendar[Calendar.YEAR],
                toCalendar[Calendar.MONTH],
                toCalendar[Calendar.DAY_OF_MONTH]
            )
            categoryTypes.forEach {
                if (it.id == 4471) {
                    types = it.subType
                    saveItem.typeId = if (isEditMode) saveItem.typeId else types[0].id
                    saveItem.categoryId = it.id
                }
            }
        }

        binding.rdTvToDate.visibility
        // The optional fields are hidden here, then updateFieldsForType shows the ones the
        // selected type needs.
        binding.rdEtFilledLiter.visibility = View.GONE
        binding.rdEtOdometer.visibility = View.GONE
        binding.rdEtEngineHour.visibility = View.GONE
        // Passing saveItem.typeId makes the saved or default type the dialog's selection.
        expenseTypeDialog.setItems(types, saveItem.typeId)
        binding.rdTvExpenseType.setValueText(expenseTypeDialog.selectedName)
        updateFieldsForType(expenseTypeDialog.selectedId.toInt())

        // Same sub-type setup as in the type dialog's listener. In edit mode the sub-type dialog
        // is not reset, so the saved sub-type name set by populateForEdit stays on screen.
        val subTypes = arrayListOf<DefaultItem>()
        val category = categoryTypes.firstOrNull { it.id == saveItem.categoryId }
        if (category != null) {
            val expenseType = category.subType?.firstOrNull { it.id == saveItem.typeId } ?: return
            if (!expenseType.showSubType) {
                binding.rdTvExpenseSubType.visibility = View.GONE
                return
            }
            binding.rdTvExpenseSubType.visibility = View.VISIBLE
            if (!expenseType.subType.isNullOrEmpty()) {
                subTypes.addAll(expenseType.subType!!)
                if (!isEditMode) {
                    expenseSubTypeDialog.setItems(subTypes, 0)
                    binding.rdTvExpenseSubType.setValueText(getString(R.string.select))
                }
            }
        }
    }

    /**
     * All three optional fields are hidden first. Types 4472 to 4476 show engine hour and
     * odometer, and 4472 also shows filled liter. For example, 4473 shows two fields, and any
     * other id shows none.
     */
    private fun updateFieldsForType(type: Int) {
        binding.rdEtFilledLiter.visibility = View.GONE
        binding.rdEtEngineHour.visibility = View.GONE
        binding.rdEtOdometer.visibility = View.GONE
        when (type) {
            4472, 4473, 4474, 4475, 4476 -> {
                binding.rdEtEngineHour.visibility = View.VISIBLE
                binding.rdEtOdometer.visibility = View.VISIBLE
                // Only type 4472 asks for the filled liters
                binding.rdEtFilledLiter.visibility = if (type == 4472) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Runs from onCreate after init. It makes the company, branch, vehicle, category, type and
     * sub-type read-only, so only amounts, text and dates can change. It copies the expense into
     * saveItem and the fields, and sets both calendars to the saved dates. Text watchers are
     * attached only here, so typing marks isChanged only in edit mode.
     */
    private fun populateForEdit(expense: ExpenseOverViewItem.Expense) {
        isEditMode = true
        setToolbarTitle(getString(R.string.edit_expense))
        saveMode = 1
        dateFormat = intent.getStringExtra("dateFormat") ?: dateFormat
        binding.rdTvCompany.setReadOnly(true)
        binding.rdTvBranch.setReadOnly(true)
        binding.rdTvObject.setReadOnly(true)
        binding.rdRbCategory.setReadOnlyMode(true)
        binding.rdTvExpenseType.setReadOnly(true)
        binding.rdTvExpenseSubType.setReadOnly(true)
        saveItem.companyId = expense.companyId
        saveItem.branchId = expense.branchId
        saveItem.expenseId = expense.expenseId
        saveItem.objectId = expense.vehicleId.toString()
        saveItem.odometer = expense.odometer
        saveItem.description = expense.description
        saveItem.filledLiter = expense.filledLiter
        saveItem.amount = expense.amount
        saveItem.fromDate = expense.expenseFrom
        saveItem.workHour = expense.engineHour.toInt()
        saveItem.toDate = expense.expenseTo
        saveItem.categoryId = expense.categoryId
        saveItem.typeId = expense.typeId
        saveItem.subTypeId = expense.subTypeId
        saveItem.subTypeName = expense.expenseSubType
        saveItem.referenceNumber = expense.referenceNumber
        binding.etReferenceNumber.setText(expense.referenceNumber)
        binding.rdEtAmount.setValueText(expense.amount.toString())
        binding.rdTvFromDate.setValueText(DateUtils.formatDate(dateFormat, expense.expenseFrom))
        binding.rdEtDescription.setValueText(expense.description)
        binding.rdEtOdometer.setValueText(expense.odometer.toString())
        binding.rdEtEngineHour.setValueText(expense.engineHour.toString())
        binding.rdEtFilledLiter.setValueText(expense.filledLiter.toString())
        // Shows only the part after the last '/'. "a/b/r.pdf" becomes "r.pdf", and a value with no
        // '/' is shown whole, since lastIndexOf returns -1.
        val fileName = expense.attachment.substring(expense.attachment.lastIndexOf('/') + 1)
        binding.rdTvAttachment.setValueText(fileName)
        binding.rdTvExpenseSubType.setValueText(expense.expenseSubType)
        fromCalendar.timeInMillis = expense.expenseFrom
        toCalendar.timeInMillis = expense.expenseTo
        binding.rdEtOdometer.valueEditText?.addTextChangedListener(this)
        binding.rdEtFilledLiter.valueEditText?.addTextChangedListener(this)
        binding.rdEtAmount.valueEditText?.addTextChangedListener(this)
        binding.rdEtEngineHour.valueEditText?.addTextChangedListener(this)
        binding.rdEtDescription.valueEditText?.addTextChangedListener(this)
        binding.etReferenceNumber.addTextChangedListener(this)
    }

    /**
     * Opens on fromCalendar's date with no limits. updatePickersForCategory may replace it later.
     */
    private fun createFromDatePicker() {
        dateTimePickerDialog = DatePickerDialog(
            this,
            this,
            fromCalendar[Calendar.YEAR],
            fromCalendar[Calendar.MONTH],
            fromCalendar[Calendar.DAY_OF_MONTH]
        )
    }

    /**
     * The to picker starts at toCalendar and cannot go before fromCalendar.
     */
    private fun createToDatePicker() {
        toDateTimePickerDialog = DatePickerDialog(
            this,
            this,
            toCalendar[Calendar.YEAR],
            toCalendar[Calendar.MONTH],
            toCalendar[Calendar.DAY_OF_MONTH]
        )
        toDateTimePickerDialog.datePicker.minDate = fromCalendar.timeInMillis
    }

    /**
     * Checks run in order and stop at the first failure, which shows its message. Values are
     * written into saveItem as each check passes, so a failure can leave earlier values already
     * updated. The company and branch checks apply only when not opened for a single vehicle. The
     * vehicle check always applies.
     */
    private fun validateAndFillItem(): Boolean {
        val strAmount = binding.rdEtAmount.valueText
        // Holds the filled-liter text, which is checked only for type 4472.
        val strMileage = binding.rdEtFilledLiter.valueText
        if (!isFromSingleVehicle) {
            if (saveItem.companyId == "0") {
                showMessage(getString(R.string.please_select_company))
                return false
            }
            if (saveItem.branchId == "0") {
                showMessage(getString(R.string.please_select_branch))
                return false
            }
        }
        if (saveItem.objectId == "0") {
            showMessage(getString(R.string.please_select_vehicle))
            return false
        }
        // The amount must parse and be at least 1: "0.5" is rejected, "1" is accepted.
        if (strAmount.isNullOrEmpty() || !validator.isValidNumber(strAmount) || strAmount.toDouble() < 1) {
            showMessage(getString(R.string.please_enter_valid_amt))
            return false
        }
        saveItem.amount = strAmount.toDouble()
        if (saveItem.typeId == 4472) {
            if (strMileage.isNullOrEmpty() || !validator.isValidNumber(strMileage) || strMileage.toDouble() < 1) {
                showMessage(getString(R.string.please_enter_filled_liter))
                return false
            }
            saveItem.filledLiter = strMileage.toDouble()
        }
        binding.rdEtDescription.valueText?.let { saveItem.description = it }
        saveItem.fromDate = fromCalendar.timeInMillis
        // For range category 4471 the to-date text must be set. onDateSet clears it whenever the
        // from date changes, so changing the from date forces a new to date.
        if (saveItem.categoryId == 4471) {
            val strToDate = binding.rdTvToDate.valueText
            if (strToDate.isNullOrEmpty()) {
                showMessage(getString(R.string.please_select_to_date))
                return false
            }
            saveItem.toDate = toCalendar.timeInMillis
        }
        // Empty (or hidden) fields become 0.
        saveItem.odometer = binding.rdEtOdometer.valueText?.toDoubleOrNull() ?: 0.0
        // Engine hours must be whole numbers: "12.5" fails toIntOrNull and is saved as 0.
        saveItem.workHour = binding.rdEtEngineHour.valueText?.toIntOrNull() ?: 0
        saveItem.referenceNumber = binding.etReferenceNumber.text.toString()
        return true
    }

    /**
     * Yes sends saveItem with mode 2 (DELETE_EXPENSEIY). The message observer then closes the
     * screen on success.
     */
    private fun showDeleteConfirm() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.delete))
        builder.setMessage(getString(R.string.are_you_sure_want_to_log_out))
        builder.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
            expenseDetailModel.insertUpdateExpense(this, DELETE_EXPENSEIY, saveItem)
            showLoading()
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Yes closes the screen without saving anything.
     */
    private fun showDiscardConfirm() {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(getString(R.string.discard_changes))
        builder.setMessage(getString(R.string.add_object_discard_changes_label))
        builder.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Requests video details on the io scheduler and handles the reply on the main thread. A
     * successful reply with a non-empty "video_url" stores it and shows the help menu item.
     * Without internet, a dialog is shown instead.
     */
    private fun fetchVideoUrl() {
        if (isInternetAvailable()) {
            apiService.getVideoDetails(
                session.userId,
                "37".toInt(),
                "3023".toInt(),
                session.token
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<JsonObject>>(this) {
                    override fun onSuccess(response: ApiResponse<JsonObject>) {
                        if (response.isSuccess) {
                            val data = response.data
                            if (data != null && data.has("video_url")) {
                                videoUrl = data.get("video_url").asString
                                if (videoUrl != "") helpMenuItem?.isVisible = true
                            }
                        }
                    }
                })
        } else showNoInternetDialog()
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * saveItem must exist before init, because init's listeners use it. populateForEdit runs after
     * init, because it needs the dialogs and binding. isFromSingleVehicle is read last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        setToolbarTitle(getString(R.string.add_expense))
        ScreenHelper(this)
        saveItem = AddExpenseItem()
        saveItem.userId = session.userId
        init()
        intent?.let { i ->
            (i.getSerializableExtra("dataItem") as ExpenseOverViewItem.Expense?)?.let { populateForEdit(it) }
            isFromSingleVehicle = i.getBooleanExtra("isFromSingleVehicle", false)
            if (isFromSingleVehicle) {
                binding.rdTvCompany.visibility = View.GONE
                binding.rdTvBranch.visibility = View.GONE
                binding.rdTvObject.visibility = View.GONE
                // A missing "vehicleId" extra gives "0", which validation rejects.
                saveItem.objectId = i.getIntExtra("vehicleId", 0).toString()
            }
        }
    }

    /**
     * Reset is always hidden, and delete is shown only in edit mode. The help item is kept for
     * fetchVideoUrl, which runs only when session.hasVideoAccess is true.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_detail_screen, menu)
        menu?.findItem(R.id.menu_reset)?.isVisible = false
        menu?.findItem(R.id.menu_delete)?.isVisible = isEditMode
        helpMenuItem = menu?.findItem(R.id.menu_help)
        if (session.hasVideoAccess) fetchVideoUrl()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * These range-picker callbacks do nothing; dates here come from the two DatePickerDialogs
     * through onDateSet.
     */
    override fun onDateRangeSelected(calFrom: Calendar, calTo: Calendar) {}

    override fun onDateRangeCleared() {}

    override fun onDateRangeCancelled() {}

    /**
     * Shared by both pickers. A new from date rebuilds the to picker on the same day with that day
     * as its minimum, and clears the to-date text. For example, picking 10 March as the from date
     * makes the to picker open on 10 March with earlier days disabled. A to date only updates
     * toCalendar and its text.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        if (isPickingFromDate) {
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            fromCalendar.set(Calendar.MONTH, monthOfYear)
            fromCalendar.set(Calendar.YEAR, year)
            toDateTimePickerDialog = DatePickerDialog(this, this, year, monthOfYear, dayOfMonth)
            toDateTimePickerDialog.datePicker.minDate = fromCalendar.timeInMillis
            binding.rdTvFromDate.setValueText(
                DateUtils.formatDate(dateFormat, fromCalendar.time)
            )
            binding.rdTvToDate.setValueText("")
        } else {
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            toCalendar.set(Calendar.MONTH, monthOfYear)
            toCalendar.set(Calendar.YEAR, year)
            binding.rdTvToDate.setValueText(
                DateUtils.formatDate(dateFormat, toCalendar.time)
            )
        }
        isChanged = true
    }

    /**
     * Help opens videoUrl only if it is an http or https URL. Save sends saveItem with saveMode (0
     * add, 1 update) only after validation passes. Delete first asks for confirmation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_help -> {
                if (URLUtil.isHttpsUrl(videoUrl) || URLUtil.isHttpUrl(videoUrl)) {
                    openUrl(videoUrl)
                } else {
                    showMessage(getString(R.string.invalid_url))
                }
            }
            R.id.menu_save -> {
                if (validateAndFillItem()) {
                    expenseDetailModel.insertUpdateExpense(this, saveMode, saveItem)
                    showLoading()
                }
            }
            R.id.menu_delete -> {
                showDeleteConfirm()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        AppUtils.hideKeyboard(this, binding.rdEtFilledLiter)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Any edit in a watched field counts as a change for the back-press prompt.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        isChanged = true
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * The upload name is "expense_<vehicle id>_<variable|fix>_<type name><extension>", where the
     * extension starts at the first '.'. For example, vehicle 15, button 0 checked, type "Fuel"
     * and "bill.pdf" give "expense_15_variable_Fuel.pdf", while "scan.tar.gz" gives the extension
     * ".tar.gz".
     */
    override fun onFileSelected(file: File, isImage: Boolean) {
        saveItem.isImage = !isImage
        saveItem.fileAbsolutePath = file.absolutePath
        binding.rdTvAttachment.setValueText(file.name)
        val ext = file.name.indexOf(".").let { if (it >= 0) file.name.substring(it) else "" }
        val variableType = if (binding.rdRbCategory.getRadioButton(0).isChecked) "variable" else "fix"
        saveItem.fileName = "expense_${objectDialog.selectedId}_${variableType}_${expenseTypeDialog.selectedName}$ext"
    }

    /**
     * Asks before leaving only for an existing expense (nonzero expenseId) that was changed. New
     * expenses close without asking.
     */
    override fun onBackPressed() {
        if (saveItem.expenseId != 0 && isChanged) {
            showDiscardConfirm()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Modes passed to insertUpdateExpense and echoed back through the expenseType LiveData to pick
     * the success text.
     */
    companion object {
        private const val ADD_EXPENSE = 0
        private const val UPDATE_EXPENSE = 1
        private const val DELETE_EXPENSEIY = 2
    }
}
