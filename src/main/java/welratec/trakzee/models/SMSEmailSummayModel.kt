package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * How many alert SMS and e-mails went out for one vehicle; the detail screen gets it under
 * "travelSummaryData".
 */
class SMSEmailSummayModel : Serializable, TableRowProvider {
    @SerializedName("vehicle_id")
    var vehicleId: Int = 0

    @SerializedName("object_number")
    var objectNumber: String = ""

    @SerializedName("object_model")
    var objectModel: String = ""

    @SerializedName("sent_sms")
    var sentSms: String = "0"

    @SerializedName("sent_email")
    var sentEmail: String = "0"

    // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(objectNumber, key = "object_number"),
            TableRowCell(objectModel, key = "object_model"),
            TableRowCell(sentSms, key = "sent_sms"),
            TableRowCell(sentEmail, key = "sent_email")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The object column always comes first and fills the width; the others follow the order
         * of the report headers whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_object), key = "object_number", isFillWidth = true),
                TableTitleItem(context.getString(R.string.object_model), 140, key = "object_model"),
                TableTitleItem(context.getString(R.string.master_sms), 100, Gravity.CENTER, key = "sent_sms"),
                TableTitleItem(context.getString(R.string.master_email), 100, Gravity.CENTER, key = "sent_email")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
