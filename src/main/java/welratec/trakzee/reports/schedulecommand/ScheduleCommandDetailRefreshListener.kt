/*
 * When the condition fragment reports a save, redraws the activity's entire condition list;
 * nothing happens if that adapter is null.
 */
package welratec.trakzee.reports.schedulecommand

import app.schedulecommand.ConditionFragment

class ScheduleCommandDetailRefreshListener(
    private val activity: ScheduleCommandDetailActivity
) : ConditionFragment.OnSaveClickListener {

    override fun onSaveClick() {
        activity.conditionAdapter?.notifyDataSetChanged()
    }
}
