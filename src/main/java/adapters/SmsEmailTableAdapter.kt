package adapters

import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.SMSEmailDetailModel

/**
 * SMS / e-mail detail table: the "sms" and "email" columns show a tick or a cross icon for
 * whether the alert went out that way.
 */
class SmsEmailTableAdapter(
    tableLayout: FixTableLayout,
    mTitle: ArrayList<TableTitleItem>,
    alBottomText: ArrayList<TableTitleItem>, cornerText: String
) :
    ReportTableAdapter<SMSEmailDetailModel>(tableLayout, mTitle, alBottomText, cornerText) {
    init {
        val smsIndex = mTitle.indexOfFirst { it.key == "sms" }
        val emailIndex = mTitle.indexOfFirst { it.key == "email" }

        setRowBinder { rowNo, alTv, alIv ->
            val item = getItem(rowNo)
            if (smsIndex >= 0) setStatus(statusIcon(item.sms), alIv[smsIndex], alTv[smsIndex])
            if (emailIndex >= 0) setStatus(statusIcon(item.email), alIv[emailIndex], alTv[emailIndex])
        }
    }

    private fun statusIcon(sent: Boolean): Int =
        if (sent) R.drawable.ic_driver_alert_tick else R.drawable.ic_driver_alert_cross
}
