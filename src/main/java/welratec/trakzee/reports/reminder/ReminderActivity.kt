/*
 * Hosts the reminder detail fragment, which shares state through the activity-scoped
 * ReminderViewModel. onCreate seeds the view model with the selected reminder and edit flag from
 * the intent. It then starts the admin-data and reminder-type loads, copies the application's
 * filter items, and adds the fragment only on first creation.
 */
package welratec.trakzee.reports.reminder

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import app.dashboard.ReminderViewModel
import app.dialogs.BaseActivity
import app.layout.binding.ActivityReminderBinding
import com.welratec.trakzeelocal.R
import androidx.core.app.ActivityCompat
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.ReminderOverviewItem

class ReminderActivity : BaseActivity<ActivityReminderBinding>(ReminderBindingInflater) ,ActivityCompat.OnRequestPermissionsResultCallback{

    private lateinit var reminderViewModel: ReminderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()
        reminderViewModel = ViewModelProvider(this)[ReminderViewModel::class.java]
        // The cast targets a non-null type, so a missing "reminderData" extra throws here.
        reminderViewModel.selectedReminder.value = intent.getSerializableExtra("reminderData") as ReminderOverviewItem
        reminderViewModel.miniReminderFlag = intent.getBooleanExtra("isEditMode",false)
        reminderViewModel.getAdminData()
        showLoading()
        // Falls back to company id 0 when there is no reminder or its companyId is null.
        reminderViewModel.getReminderType(reminderViewModel.selectedReminder.value?.companyId ?: 0)
        showLoading()
        // A fresh ArrayList copy, so the view model's list is separate from the application's list
        // object; a null source gives an empty list.
        reminderViewModel.filterItems = ArrayList(VTSApplication.instance.filterItems.orEmpty())
        // After recreation the fragment manager restores the existing fragment, so replacing it
        // again would only rebuild it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, ReminderDetailFragment()).commit()
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow goes through the normal back handling.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


}
