package app.rent.model

import android.content.Context
import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import com.google.gson.annotations.SerializedName
import com.welratec.trakzeelocal.R

/**
 * The rent overview. The server's answer is one report whose [rentList] holds the rents, each a
 * report of its own shown as a table row; its last two cells download the rent's document and
 * attachment.
 */
class VehicleBrinoLinReport : TableRowProvider {
    @SerializedName("rent_list")
    var rentList: ArrayList<VehicleBrinoLinReport> = arrayListOf()

    @SerializedName("vehicle_name")
    var vehicleName: String = ""

    @SerializedName("rent_days")
    var rentDays: Int? = null

    @SerializedName("customer_name")
    var customerName: String = ""

    @SerializedName("driver_name")
    var driverName: String = ""

    @SerializedName("rent_type")
    var rentType: String = ""

    @SerializedName("rent_amount")
    var rentAmount: Double = 0.0

    @SerializedName("deposit_amount")
    var depositAmount: Double = 0.0

    @SerializedName("start_date")
    var startDate: String = ""

    @SerializedName("end_date")
    var endDate: String = ""

    @SerializedName("status")
    var status: String = ""

    @SerializedName("document_url")
    var documentUrl: String = ""

    @SerializedName("attachment_url")
    var attachmentUrl: String = ""

    override fun getTableRowData(): ArrayList<TableRowCell> = arrayListOf(
        TableRowCell(vehicleName), TableRowCell(rentDays?.toString().orEmpty()), TableRowCell(customerName),
        TableRowCell(driverName), TableRowCell(rentType), TableRowCell(rentAmount.toString()),
        TableRowCell(depositAmount.toString()), TableRowCell(startDate), TableRowCell(endDate),
        TableRowCell(status), TableRowCell(""), TableRowCell("")
    )

    companion object {
        /** Column index of the document download; the attachment download follows it. */
        const val DOCUMENT_COLUMN = 10

        /** The columns, in the order the screen sorts them by, then the two downloads. */
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> = arrayListOf(
            TableTitleItem(context.getString(R.string.vehicle)),
            TableTitleItem(context.getString(R.string.rent_days)),
            TableTitleItem(context.getString(R.string.customer_name)),
            TableTitleItem(context.getString(R.string.master_driver)),
            TableTitleItem(context.getString(R.string.rent_type)),
            TableTitleItem(context.getString(R.string.rent_amount)),
            TableTitleItem(context.getString(R.string.deposit_amount)),
            TableTitleItem(context.getString(R.string.start_date)),
            TableTitleItem(context.getString(R.string.end_date)),
            TableTitleItem(context.getString(R.string.status)),
            TableTitleItem(context.getString(R.string.document)),
            TableTitleItem(context.getString(R.string.label_attachment)),
        )
    }
}
