/*
 * Gson target for one wallet credit that fills a ten-column report row. getTableRowData and
 * getTitleItems list the same ten fields in the same order, so adding, removing or reordering a
 * column means changing both. Amounts arrive as Doubles and become cell text through toString.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.SerializedName

/**
 * One credit to the account's wallet, a row of the credit report.
 */
class CreditItem : TableRowProvider {
    /**
     * Kept as a String and shown exactly as received, with no date parsing or formatting.
     */
    @SerializedName("credit_date")
    var creditDate: String = ""

    /**
     * Shown via Double.toString, so 1500 becomes "1500.0", and a value of 10,000,000 or more takes
     * exponent form such as "1.0E7".
     */
    @SerializedName("credited_amount")
    var creditedAmount: Double = 0.0

    @SerializedName("wallet_amount")
    var walletAmount: Double = 0.0

    @SerializedName("tax_deducted")
    var taxDeducted: Double = 0.0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("phone_number")
    var phoneNumber: String = ""

    @SerializedName("payment_mode")
    var paymentMode: String = ""

    @SerializedName("payment_type")
    var paymentType: String = ""

    /**
     * Like creditDate, this is shown as received, in the last column.
     */
    @SerializedName("extended_date")
    var extendedDate: String = ""

    // Same order as getTitleItems; the report's sort compares by these column indexes.
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(creditDate),
        TableRowCell(creditedAmount.toString()),
        TableRowCell(walletAmount.toString()),
        TableRowCell(taxDeducted.toString()),
        TableRowCell(name),
        TableRowCell(email),
        TableRowCell(phoneNumber),
        TableRowCell(paymentMode),
        TableRowCell(paymentType),
        TableRowCell(extendedDate)
    )

    companion object {
        // Ten headers, one for each cell of getTableRowData. The three amount and tax columns are
        // end-aligned to line up the numbers, and the credit date column takes the spare width.
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.master_credit_date), align = Gravity.CENTER, isFillWidth = true),
            TableTitleItem(context.getString(R.string.master_credited_amount), 120, Gravity.END),
            TableTitleItem(context.getString(R.string.master_wallet_amount), 120, Gravity.END),
            TableTitleItem(context.getString(R.string.master_tax_deducted), 120, Gravity.END),
            TableTitleItem(context.getString(R.string.master_name), 140),
            TableTitleItem(context.getString(R.string.master_email), 200),
            TableTitleItem(context.getString(R.string.master_phone_number), 140),
            TableTitleItem(context.getString(R.string.master_payment_mode), 120),
            TableTitleItem(context.getString(R.string.master_payment_type), 120),
            TableTitleItem(context.getString(R.string.master_extended_date), 140, Gravity.CENTER)
        )
    }
}
