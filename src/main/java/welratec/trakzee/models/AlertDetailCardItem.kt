package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.google.android.gms.maps.model.LatLng
import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * One alert of a vehicle: a card, a table row and the map preview's "alertData". Most callers read
 * it through Java-style getters.
 */
class AlertDetailCardItem : Serializable, TableRowProvider {
    @SerializedName("date")
    @get:JvmName("dateValue")
    var date: String = ""

    @SerializedName("time")
    @get:JvmName("timeValue")
    var time: String = ""

    @SerializedName("location")
    @get:JvmName("locationValue")
    var location: String = ""

    @SerializedName("comment")
    @get:JvmName("commentValue")
    var comment: String = ""

    /** Hours, "" when the alert has no duration. */
    @SerializedName("total_duration")
    private var totalDuration: String = ""

    @SerializedName("driver")
    private var driver: String? = null

    @SerializedName("email")
    private var email: Boolean = false

    @SerializedName("sms")
    private var sms: Boolean = false

    @SerializedName("lat")
    var lat: Double = 0.0

    @SerializedName("lon")
    var lon: Double = 0.0

    val position: LatLng
        get() = LatLng(lat, lon)

    fun getDate() = date
    fun getTime() = time
    fun getLocation() = location
    fun getComment() = comment
    fun getTotalDuration() = totalDuration
    fun getDriver() = driver
    fun getEmail() = email
    fun getSms() = sms

    // Cells are keyed by the JSON key they show; only the columns of alTitleItem are kept, in order.
    override fun getTableRowData(): ArrayList<TableRowCell> {
        val cells = listOf(
            TableRowCell("$date $time", key = "date"),
            TableRowCell(location, key = "location"),
            TableRowCell(totalDuration, key = "total_duration"),
            TableRowCell(if (driver.isNullOrBlank()) "--" else driver!!, key = "driver"),
            TableRowCell(comment, key = "comment"),
            TableRowCell(if (email) "Yes" else "No", key = "email"),
            TableRowCell(if (sms) "Yes" else "No", key = "sms")
        ).associateBy { it.key }
        return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
    }

    companion object {
        /** The columns of the latest getTitleItems call, shared by every row. */
        var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

        /**
         * The date column always comes first; the others follow the order of the report headers
         * whose name is a column key.
         */
        fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
            val titles = listOf(
                TableTitleItem(context.getString(R.string.master_date_time), align = Gravity.CENTER, key = "date", isFillWidth = true),
                TableTitleItem(context.getString(R.string.master_location), 240, key = "location"),
                TableTitleItem(context.getString(R.string.master_duration), 100, Gravity.CENTER, key = "total_duration"),
                TableTitleItem(context.getString(R.string.master_driver), 140, key = "driver"),
                TableTitleItem(context.getString(R.string.master_comment), 200, key = "comment"),
                TableTitleItem(context.getString(R.string.master_email), 80, Gravity.CENTER, key = "email"),
                TableTitleItem(context.getString(R.string.master_sms), 80, Gravity.CENTER, key = "sms")
            )
            alTitleItem = arrayListOf(titles[0])
            headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
            return alTitleItem
        }
    }
}
