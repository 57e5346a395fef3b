/*
 * Gson target for a user's wallet summary over a range, Serializable so it can be passed to the
 * detail screen. Instead of building cells by position, it hands keyed values and keyed title
 * items to one shared ReportColumns. This means the cell keys in getTableRowData must match the
 * title keys in getTitleItems.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity
import app.tableitem.ReportColumns
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.welratec.trakzeelocal.R
import java.io.Serializable

import com.google.gson.annotations.SerializedName

/**
 * The wallet of a user over the chosen range: its balance before, the charges and its balance after;
 * handed to the debit detail screen under "DebitSummaryData".
 */
class DebitSummaryItem : Serializable, TableRowProvider {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("opening_balance")
    var openingBalance: Double = 0.0

    @SerializedName("debit_amount")
    var debitAmount: Double = 0.0

    @SerializedName("closing_balance")
    var closingBalance: Double = 0.0

    /**
     * Passes the name as a String and the balances as raw Doubles, not as text, each paired with
     * the same key string as its title item below.
     */
    override fun getTableRowData() = columns.cells("name" to name, "opening_balance" to openingBalance,
        "debit_amount" to debitAmount, "closing_balance" to closingBalance)

    companion object {
        // A single instance in the companion, shared by every DebitSummaryItem, so each row uses
        // the columns last set up through getTitleItems.
        private val columns = ReportColumns()

        // Gives columns.titles the report headers and four keyed title items: the name fills the
        // spare width and the three money columns are end-aligned.
        fun getTitleItems(context: Context, headers: List<Header>) = columns.titles(headers,
            TableTitleItem(context.getString(R.string.master_name), key = "name", isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_opening_balance), 120, Gravity.END, key = "opening_balance"),
            TableTitleItem(context.getString(R.string.master_debit_amount), 120, Gravity.END, key = "debit_amount"),
            TableTitleItem(context.getString(R.string.master_closing_balance), 120, Gravity.END, key = "closing_balance")
        )
    }
}
