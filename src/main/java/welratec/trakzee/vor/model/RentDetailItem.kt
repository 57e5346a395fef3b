/*
 * Deserialized invoice data whose container and rows share one type. Each row item turns its
 * fields into eight text cells, and getHeaders supplies the eight matching titles. Cell i
 * therefore sits under title i only while both lists keep the same order.
 */
package welratec.trakzee.vor.model

import android.content.Context
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R

/**
 * The invoices of one rent. The server's answer is one item whose rows ([getRowValues]) are the
 * invoices, each an item of its own shown as a table row.
 */
class RentDetailItem : TableRowProvider {
    /**
     * Null on any item whose JSON has no "rows" key, which includes the row items themselves.
     */
    @SerializedName("rows")
    private var rows: ArrayList<RentDetailItem>? = null

    @SerializedName("serial_no")
    private var serialNo: Int = 0

    @SerializedName("invoice_no")
    private var invoiceNo: String = ""

    @SerializedName("invoice_date")
    private var invoiceDate: String = ""

    @SerializedName("customer_name")
    private var customerName: String = ""

    @SerializedName("amount")
    private var amount: Double = 0.0

    @SerializedName("status")
    private var status: String = ""

    @SerializedName("remark")
    private var remark: String = ""

    /** A whole number sent as text. */
    @SerializedName("quantity")
    private var quantity: String = "0"

    /**
     * Returns a fresh empty list instead of null, so callers can iterate without a check. That
     * list is not stored, so adding to it does not change the item.
     */
    fun getRowValues(): ArrayList<RentDetailItem> = rows ?: arrayListOf()
    fun getSerialNo() = serialNo
    fun getInvoiceNo() = invoiceNo
    fun getInvoiceDate() = invoiceDate
    fun getCustomerName() = customerName
    fun getAmount() = amount
    fun getStatus() = status
    fun getRemark() = remark
    fun getQuantity() = quantity

    /**
     * Cells are plain toString values: an amount of 1500 appears as "1500.0" and a serial number
     * of 3 as "3". Quantity stays exactly the text the server sent.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(serialNo.toString()), TableRowCell(invoiceNo), TableRowCell(invoiceDate),
        TableRowCell(customerName), TableRowCell(amount.toString()), TableRowCell(status),
        TableRowCell(remark), TableRowCell(quantity)
    )

    companion object {
        /** The columns, in the order the screen sorts them by. */
        fun getHeaders(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.serial_no)),
            TableTitleItem(context.getString(R.string.invoice_no)),
            TableTitleItem(context.getString(R.string.invoice_date)),
            TableTitleItem(context.getString(R.string.customer_name)),
            TableTitleItem(context.getString(R.string.master_amount)),
            TableTitleItem(context.getString(R.string.status)),
            TableTitleItem(context.getString(R.string.label_remarks)),
            TableTitleItem(context.getString(R.string.quantity)),
        )
    }
}
