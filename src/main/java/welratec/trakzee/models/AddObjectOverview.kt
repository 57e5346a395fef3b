package welratec.trakzee.models

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell

import com.google.gson.annotations.SerializedName

/**
 * One object of the object overview table. The server sends the row's column texts in title
 * order; column 9 is the KYC column, drawn from kycStatus (0 pending, 1 in process, 2 verified,
 * 3 rejected).
 */
class AddObjectOverview : TableRowProvider {
    @SerializedName("columns")
    var columns: ArrayList<String> = arrayListOf()

    @SerializedName("kyc_status")
    var kycStatus: Int = 0

    override fun getTableRowData(): ArrayList<TableRowCell> = ArrayList(columns.map { TableRowCell(it) })
}
