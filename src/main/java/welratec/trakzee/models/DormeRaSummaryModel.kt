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
 * One driver's count of one alert category: a card, a table row and the detail screen's
 * "DormeRaSummaryData".
 */
class DormeRaSummaryModel : Serializable, TableRowProvider {
    @SerializedName("driver_id")
    var driverId: Int = 0

    @SerializedName("driver")
    var driver: String = ""

    @SerializedName("company_id")
    var companyId: Int = 0

    @SerializedName("alarm_category_id")
    var alarmCategoryId: Int = 0

    @SerializedName("alert_type")
    var alertType: String = ""

    /** Icon name of the alert type. */
    @SerializedName("image")
    var image: String = ""

    @SerializedName("no_of_alerts")
    var noOfAlerts: Int = 0

    /** Hours. */
    @SerializedName("alert_duration")
    var alertDuration: String = ""

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell(driver, key = "driver"),
            TableRowCell(alertType, key = "alert_type"),
            TableRowCell(noOfAlerts.toString(), key = "no_of_alerts"),
            TableRowCell(alertDuration, key = "alert_duration")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The driver column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_driver), key = "driver", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_alert_type), 160, key = "alert_type"),
                TableTitleItem(context.getString(R.string.master_no_of_alerts), 100, Gravity.CENTER, key = "no_of_alerts"),
                TableTitleItem(context.getString(R.string.master_alert_duration), 120, Gravity.CENTER, key = "alert_duration")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
