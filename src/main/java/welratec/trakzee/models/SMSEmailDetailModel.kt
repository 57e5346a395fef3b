package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One alert of a vehicle and whether it went out by SMS and/or e-mail.
 */
class SMSEmailDetailModel : TableRowProvider {
    @SerializedName("alert_type")
    var alertType: String = ""

    @SerializedName("alert_time")
    var alertTime: String = ""

    /** How often the SMS was sent, as shown. */
    @SerializedName("sms_send")
    var smsSend: String = ""

    @SerializedName("sms")
    var sms: Boolean = false

    @SerializedName("email")
    var email: Boolean = false

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(alertType, key = "alert_type"),
            TableRowCell(alertTime, key = "alert_time"),
            TableRowCell(smsSend, key = "sms_send"),
            TableRowCell(if (sms) "✓" else "-", key = "sms"),
            TableRowCell(if (email) "✓" else "-", key = "email")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The alert type column always comes first and fills the width; the others follow the
         * order of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_alert_type), key = "alert_type", isFillWidth = true),
                TableTitleItem(context.getString(R.string.alert_generation_time), 160, Gravity.CENTER, key = "alert_time"),
                TableTitleItem(context.getString(R.string.times_report), 100, Gravity.CENTER, key = "sms_send"),
                TableTitleItem(context.getString(R.string.master_sms), 80, Gravity.CENTER, key = "sms"),
                TableTitleItem(context.getString(R.string.master_email), 80, Gravity.CENTER, key = "email")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
