/*
 * Selection listener for history table rows that adds no behaviour of its own, so any callbacks
 * come from the interface's default implementations.
 */
package welratec.trakzee.reports.schedulecommand

import app.table.ReportTableAdapter
import welratec.trakzee.models.ScheduleCommandHistoryItem

class ScheduleCommandHistoryItemCallback : ReportTableAdapter.SelectionListener<ScheduleCommandHistoryItem?>
