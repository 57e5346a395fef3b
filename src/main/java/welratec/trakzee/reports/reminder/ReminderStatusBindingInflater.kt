package welratec.trakzee.reports.reminder

import android.view.LayoutInflater
import app.layout.binding.ActivityReminderStatusAcknowledgeBinding

/**
 * Function object that inflates the reminder status acknowledge binding, which BaseActivity uses
 * to build the views for that activity.
 */
internal object ReminderStatusBindingInflater :
    (LayoutInflater) -> ActivityReminderStatusAcknowledgeBinding {
    override fun invoke(p1: LayoutInflater): ActivityReminderStatusAcknowledgeBinding {
        return ActivityReminderStatusAcknowledgeBinding.inflate(p1)
    }

}
