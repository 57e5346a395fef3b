package welratec.trakzee.reports.reminder

import android.view.LayoutInflater
import app.layout.binding.ActivityReminderBinding

/**
 * Function object that inflates the reminder screen binding, which BaseActivity uses to build this
 * activity's views.
 */
internal object ReminderBindingInflater : (LayoutInflater) -> ActivityReminderBinding {
    override fun invoke(p1: LayoutInflater): ActivityReminderBinding {
        return ActivityReminderBinding.inflate(p1)
    }

}
