package dashboard.widget

import android.content.Context
import com.welratec.trakzeelocal.R

/**
 * Reminders widget (category 2): rows of the maintenance (11) and renewal (12) reminder sub-widgets.
 */
class ReminderDashboardWidget(context: Context) :
    AlertDashboardWidget(context, R.string.dashboard_reminders)
