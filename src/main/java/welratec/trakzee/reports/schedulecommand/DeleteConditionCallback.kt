/*
 * Confirms removal of a condition: positive removes the item from the activity's condition adapter
 * and redraws the whole list, negative does nothing, and a null adapter skips both steps.
 */
package welratec.trakzee.reports.schedulecommand

import app.common.DialogUtils
import welratec.trakzee.models.AddConditionItem

class DeleteConditionCallback(
    private val activity: ScheduleCommandDetailActivity,
    private val item: AddConditionItem?
) : DialogUtils.ActionListener {

    override fun onPositive() {
        activity.conditionAdapter?.removeItem(item)
        activity.conditionAdapter?.notifyDataSetChanged()
    }

    override fun onNegative() {}
}
