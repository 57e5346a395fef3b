/*
 * Describes one alert's settings as a table row. Gson fills the exposed fields, getTableRowData
 * emits the name, type, sms, email and notification cells in a fixed order, and getTitleItems
 * builds the five headers in that same order. No shared column list or key filtering is involved,
 * so cells and headers line up only by position.
 */
package welratec.trakzee.models

import android.content.Context
import android.view.Gravity

import com.welratec.trakzeelocal.R

import app.tablemodel.TableRowProvider

import app.tableitem.TableRowCell
import app.tableitem.TableTitleItem

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddAlertOverViewItem : TableRowProvider {

    @Expose
    @SerializedName("alert_id")
    lateinit var alertId: String

    @Expose
    @SerializedName("alert_name")
    lateinit var alertName: String

    @Expose
    @SerializedName("notification")
    lateinit var notification: String

    @Expose
    @SerializedName("sms")
    lateinit var sms: String

    @Expose
    @SerializedName("email")
    lateinit var email: String

    @Expose
    @SerializedName("alert_type")
    lateinit var alertType: String

    /**
     * The cells carry no key, so each column matches its header only if this order agrees with
     * getTitleItems; reading any lateinit field the JSON left out throws.
     */
    override fun getTableRowData(): ArrayList<TableRowCell> {
        return arrayListOf(
            TableRowCell(alertName),
            TableRowCell(alertType),
            TableRowCell(sms),
            TableRowCell(email),
            TableRowCell(notification)
        )
    }

    companion object {
        fun getTitleItems(context: Context): ArrayList<TableTitleItem> {
            return arrayListOf<TableTitleItem>().apply {

                // Only the name column fills spare width; the other headers keep TableTitleItem's
                // defaults, except that the type column is aligned to the start.
                add(
                    TableTitleItem(
                        context.getString(R.string.master_name),
                        isFillWidth = true
                    )
                )

                add(
                    TableTitleItem(
                        context.getString(R.string.master_alert_type),
                        align = Gravity.START
                    )
                )

                add(
                    TableTitleItem(
                        context.getString(R.string.master_sms),

                        )
                )

                add(
                    TableTitleItem(
                        context.getString(R.string.master_email),

                        )
                )

                add(
                    TableTitleItem(
                        context.getString(R.string.master_notification),

                        )
                )
            }
        }
    }
}
