package welratec.trakzee.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.dashboard.DashboardWidgetEditViewModel
import app.dashboard.widget.DashboardWidgetEditFragment
import app.dialogs.BaseActivity
import app.layout.binding.ActivityDashboardWidgetEditBinding
import app.utils.WidgetRightsHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.WidgetArrangementItem

/**
 * Hosts the dashboard widget editor (choose, then arrange widgets). The editor starts from the
 * arrangement saved on this device, else from the one the server sent with the widget rights.
 * Finishes with RESULT_OK and "isReloadWidget" once the new arrangement is saved.
 */
class DashboardWidgetEditActivity :
    BaseActivity<ActivityDashboardWidgetEditBinding>(ActivityDashboardWidgetEditBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.edit_widget))
        val viewModel = ViewModelProvider(this).get(DashboardWidgetEditViewModel::class.java)
        val saved = session.dashboardWidgetData
        val items: ArrayList<WidgetArrangementItem> = if (saved.isNotEmpty()) {
            Gson().fromJson(saved, object : TypeToken<ArrayList<WidgetArrangementItem>>() {}.type)
        } else {
            WidgetRightsHelper.getRights(this).widgetConfig
        }
        viewModel.setWidgetArrangement(items)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, DashboardWidgetEditFragment())
                .commit()
        }
    }
}
