/*
 * Shows an input form built from a FormData passed in the intent and submits its values through
 * TableFormViewModel. onCreate adds one view per item according to its element type, and it queues
 * the default value of each type -1 item. Saving validates the views in order, appends their
 * values to that queue, calls saveData and shows the loading state. The observer registered in
 * onCreate then hides the progress. On success it returns to BottomNavigationActivity; on error
 * the form stays open. Back press asks for confirmation before the form is left.
 */
package welratec.trakzee.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import form.DateFormView
import form.FormItemView
import form.SpinnerFormView
import form.TextFormView
import app.map.Resource
import app.layout.binding.ActivityTableFormBinding
import welratec.trakzee.models.FormData
import welratec.trakzee.models.TableFormItem
import app.utils.AppUtils
import app.dashboard.TableFormViewModel

class TableFormActivity :
    BaseActivity<ActivityTableFormBinding>(ActivityTableFormBinding::inflate) {

    private lateinit var mTableFormViewModel: TableFormViewModel

    /**
     * Set once in onCreate and read again when saving, for the method name.
     */
    private var formData: FormData? = null
    /**
     * Holds the views in the order they were added. Save validates them and reads their values in
     * this order.
     */
    private val formViews = arrayListOf<FormItemView>()
    /**
     * Holds the request key and value pairs passed to saveData. Type -1 defaults are added first.
     * A valid save then appends the entered values, and the list is never cleared.
     */
    private val pendingValues = arrayListOf<Pair<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        mTableFormViewModel = ViewModelProvider(this)[TableFormViewModel::class.java]
        // The non-null cast throws if the extra is missing or is not a FormData.
        val data = intent.getSerializableExtra("tableFormData") as FormData
        formData = data
        setToolbarTitle(AppUtils.getLabel("3015", data.mainHeader))

        formData?.tableFormItems?.let { formItems ->
            for (item in formItems) {
                if (item.elementType != -1) {
                    addFormItem(item)
                } else {
                    // Items of type -1 get no view; their default value is sent as is
                    pendingValues.add(item.requestKey to item.defaultValue)
                }
            }
        }
        // Bound to this activity's lifecycle, so results arrive only while it is active.
        mTableFormViewModel.result.observe(this) { result ->
            handleResult(result)
        }
    }

    private fun addFormItem(item: TableFormItem) {
        // Type -2 is a disabled text field, 0 is text, 1 is a date, and 5 to 7 are spinners that
        // receive the type. Any other type returns early with no view, so its value is never sent.
        val view = when (item.elementType) {
            -2 -> TextFormView(this).apply {
                isDisable = true
                formData = item
            }

            0 -> TextFormView(this).apply {
                formData = item
            }

            1 -> DateFormView(this).apply {
                formData = item
            }

            5,
            6,
            7 -> SpinnerFormView(
                this,
                item.elementType
            ).apply {
                formData = item
            }

            else -> return
        }
        formViews.add(view)
        binding.formContainer.addView(view)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save_data, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> {
                // The loop stops at the first invalid view. The values gathered so far are dropped
                // and nothing is sent.
                var isValid = true
                val values = arrayListOf<Pair<String, String>>()
                for (formItem in formViews) {
                    if (!formItem.isValid()) {
                        isValid = false
                        break
                    } else {
                        // A view whose taskFormItem is null adds no pair.
                        formItem.taskFormItem?.let { taskFormItem ->
                            values.add(taskFormItem.requestKey to formItem.getValueText())
                        }
                    }
                }
                if (isValid) {
                    // For example, a type -1 item A with default "x" and a text item B holding "y"
                    // send [(A, "x"), (B, "y")].
                    pendingValues.addAll(values)
                    formData?.let { data ->
                        mTableFormViewModel.saveData(data.methodName, pendingValues)
                        // The form shows progress until the result arrives.
                        finishForm()
                    }
                }
            }
        }
        // Returns the superclass result even after handling save.
        return super.onOptionsItemSelected(item)
    }

    private fun handleResult(result: Resource<String>) {
        // Undoes the loading state that finishForm showed, whatever the outcome.
        hideProgress()
        when (result) {
            is Resource.Success -> {
                showMessage(AppUtils.getLabel("3015", result.data))
                val intent =
                    Intent(this@TableFormActivity, BottomNavigationActivity::class.java)
                // CLEAR_TOP brings an existing BottomNavigationActivity to the front. The extra
                // tells it the table form was saved.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("isFromDashboardTableForm", true)
                startActivity(intent)
                finish()
            }

            is Resource.Error -> {
                // On error the activity stays open, so the user can edit and save again.
                ErrorHandler.handle(result, this)
            }
        }
    }

    private fun showSkipConfirmation() {
        AlertDialog
            .Builder(this)
            .setMessage(R.string.are_you_sure_you_want_to_skip_table_form)
            .setPositiveButton(getString(R.string.ok)) { dialog, i ->
                onSkipConfirmed(dialog, i)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, i ->
                onSkipCancelled(dialog, i)
            }
            .show()
    }

    private fun onSkipConfirmed(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
        finish()
    }

    private fun onSkipCancelled(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    override fun onPause() {
        super.onPause()
        AppUtils.hideKeyboard(this, binding.root)
    }

    /**
     * Back press never leaves directly; only the dialog's OK button calls finish.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        showSkipConfirmation()
    }

    /** The form's input is done: it waits for the save's result, which closes it. */
    private fun finishForm() = showLoading()
}
