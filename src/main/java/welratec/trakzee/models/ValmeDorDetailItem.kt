package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * The eco-driving detail of one driver: one ValmeDorDetail per violation event.
 */
class ValmeDorDetailItem {
    @SerializedName("valme_dor_details")
    var valmeDorDetails: ArrayList<ValmeDorDetail> = arrayListOf()

    class ValmeDorDetail : TableRowProvider {
        @SerializedName("date_time")
        var dateTime: String = ""

        @SerializedName("violation")
        var violation: String = ""

        @SerializedName("penalty")
        var penalty: Double = 0.0

        // Cells are keyed like the columns; only the columns of alTitleItem are kept, in order.
        override fun getTableRowData(): ArrayList<TableRowCell> {
            val cells = listOf(
                TableRowCell(dateTime, key = "date_time"),
                TableRowCell(violation, key = "violation"),
                TableRowCell(penalty.toString(), key = "penalty")
            ).associateBy { it.key }
            return ArrayList(alTitleItem.mapNotNull { cells[it.key] })
        }

        companion object {
            /** The columns of the latest getTitleItems call, shared by every row. */
            var alTitleItem: ArrayList<TableTitleItem> = arrayListOf()

            /**
             * The date column always comes first; the others follow the order of the report
             * headers whose name is a column key.
             */
            fun getTitleItems(context: Context, headers: List<Header>): ArrayList<TableTitleItem> {
                val titles = listOf(
                    TableTitleItem(context.getString(R.string.master_date_time), 160, Gravity.CENTER, key = "date_time"),
                    TableTitleItem(context.getString(R.string.violation), 200, key = "violation"),
                    TableTitleItem(context.getString(R.string.total_penalty), 100, Gravity.CENTER, key = "penalty")
                )
                alTitleItem = arrayListOf(titles[0])
                headers.forEach { h -> titles.drop(1).find { it.key == h.name }?.let { alTitleItem.add(it) } }
                return alTitleItem
            }
        }
    }
}
