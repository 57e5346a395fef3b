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
 * The eco-driving (driver rating) summary: one ValmeDorSummary per driver.
 */
class ValmeDorSummaryItem {
    @SerializedName("eco_summary")
    var ecoSummary: ArrayList<ValmeDorSummary> = arrayListOf()

    /**
     * One driver's rating and violations; the detail and violation screens get it under
     * "valmeDorSummary". The rating filter lists rating bands with it (filterTitle, filterValue),
     * which the server does not send.
     */
    class ValmeDorSummary : Serializable, TableRowProvider {
        @SerializedName("p_id")
        var pId: String = ""

        @SerializedName("driver_name")
        var driverName: String = ""

        @SerializedName("rating")
        var rating: String = ""

        @SerializedName("violations")
        var violations: ArrayList<Violations> = arrayListOf()

        var filterTitle: String = ""

        var filterValue: String = ""

        // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
        override fun getTableRowData(): ArrayList<TableRowCell> {
            val cells = listOf(
                TableRowCell(driverName, key = "driver_name"),
                TableRowCell(rating, key = "rating"),
                TableRowCell(violations.sumOf { it.totalViolation }.toString(), key = "violations")
            ).associateBy { it.key }
            return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
        }

        /**
         * One kind of violation of the driver: how often, and the penalty points it cost.
         */
        class Violations : Serializable, TableRowProvider {
            @SerializedName("violation_name")
            var violationName: String = ""

            @SerializedName("total_violation")
            var totalViolation: Int = 0

            @SerializedName("total_penalty")
            var totalPenalty: Double = 0.0

            @SerializedName("average_penalty")
            var averagePenalty: Double = 0.0

            /** Cells line up with getTitleItems by position. */
            override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
                TableRowCell(violationName),
                TableRowCell(totalViolation.toString()),
                TableRowCell(totalPenalty.toString()),
                TableRowCell(averagePenalty.toString())
            )

            companion object {
                fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
                    TableTitleItem(context.getString(R.string.violation), isFillWidth = true),
                    TableTitleItem(context.getString(R.string.total_violation), 120, Gravity.CENTER),
                    TableTitleItem(context.getString(R.string.total_penalty), 120, Gravity.CENTER),
                    TableTitleItem(context.getString(R.string.average_penalty), 120, Gravity.CENTER)
                )
            }
        }

        companion object {
            /** The columns of the latest getTitleItems call, shared by every row. */
            var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

            /**
             * The driver column always comes first and fills the width; the others follow the
             * order of the report headers whose name is a column key.
             */
            fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
                val titles = listOf(
                    TableTitleItem(context.getString(R.string.driver), key = "driver_name", isFillWidth = true),
                    TableTitleItem(context.getString(R.string.rating), 100, Gravity.CENTER, key = "rating"),
                    TableTitleItem(context.getString(R.string.violations), 100, Gravity.CENTER, key = "violations")
                )
                alTitleItem = arrayListOf(titles[0])
                headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
                return alTitleItem
            }
        }
    }
}
