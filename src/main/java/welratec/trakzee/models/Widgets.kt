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
 * One value of a tooltip card: keyItem says which slot of the card it fills (e.g. "fuel_available",
 * "elock_since"), valueId a coded state (e.g. 4993 locked), colours are "#RRGGBB" text.
 */
class Widgets : Serializable, TableRowProvider {
    @SerializedName("widget_id")
    var widgetId: Int = 0

    @SerializedName("key_item")
    var keyItem: String = ""

    @SerializedName("label")
    var label: String = ""

    @SerializedName("value")
    var value: String = ""

    @SerializedName("unit")
    var unit: String = ""

    @SerializedName("value_id")
    var valueId: Int = 0

    @SerializedName("description")
    var description: String = ""

    @SerializedName("percentage")
    var percentage: Int = 0

    @SerializedName("label_color")
    var labelColor: String = ""

    @SerializedName("value_color")
    var valueColor: String = ""

    @SerializedName("is_clickable")
    var isClickable: Boolean = false

    /** Today's fuel prices (fuel price tooltip card); status "up" or "down" against yesterday. */
    @SerializedName("fuel_price")
    var fuelPrice: FuelPrice? = null

    class FuelPrice : Serializable {
        @SerializedName("petrol")
        var petrol: String = ""

        @SerializedName("diesel")
        var diesel: String = ""

        @SerializedName("petrol_price_status")
        var petrolPriceStatus: String = ""

        @SerializedName("petrol_price_difference")
        var petrolPriceDifference: Double = 0.0

        @SerializedName("diesel_price_status")
        var dieselPriceStatus: String = ""

        @SerializedName("diesel_price_diff")
        var dieselPriceDiff: Double = 0.0
    }

    /** Cells line up with getTemperatureTitleItems by position: port (label), temperature. */
    override fun getTableRowData(): ArrayList<TableRowCell> =
        arrayListOf(TableRowCell(label), TableRowCell("$value $unit"))

    companion object {
        fun getTemperatureTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.port), isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_temperature), 120, Gravity.CENTER)
        )
    }
}
