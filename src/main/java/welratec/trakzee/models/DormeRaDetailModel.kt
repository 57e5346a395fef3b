package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One driver alert: a card and a table row. email and sms tell whether it was sent that way.
 */
class DormeRaDetailModel : TableRowProvider {
    @SerializedName("alert_time")
    var alertTime: String = ""

    @SerializedName("alert_info")
    var alertInfo: String = ""

    @SerializedName("object_number")
    var objectNumber: String = ""

    @SerializedName("location")
    var location: String = ""

    @SerializedName("email")
    var email: Boolean = false

    @SerializedName("sms")
    var sms: Boolean = false

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(alertTime, key = "alert_time"),
            TableRowCell(alertInfo, key = "alert_info"),
            TableRowCell(objectNumber, key = "object_number"),
            TableRowCell(location, key = "location"),
            TableRowCell(if (email) "Yes" else "No", key = "email"),
            TableRowCell(if (sms) "Yes" else "No", key = "sms")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The alert time column always comes first; the others follow the order of the report
         * headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.alert_generation_time), align = Gravity.CENTER, key = "alert_time", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_alert_info), 200, key = "alert_info"),
                TableTitleItem(context.getString(R.string.master_object), 120, key = "object_number"),
                TableTitleItem(context.getString(R.string.master_location), 240, key = "location"),
                TableTitleItem(context.getString(R.string.master_email), 80, Gravity.CENTER, key = "email"),
                TableTitleItem(context.getString(R.string.master_sms), 80, Gravity.CENTER, key = "sms")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
