/*
 * Binds dashboard rows in a report table. Each row gets status icons from MarkerIconFactory for
 * ignition, power, AC, GPS and the object itself, all written through the base class setStatus.
 * The battery text is formatted and the address cell becomes a link to ObjectStatusMapActivity.
 * When AppPreferences.getAppType() returns 48, the GPS, battery and address columns sit one index
 * lower.
 */
package adapters

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import app.utils.AppPreferences
import app.utils.MarkerIconFactory
import welratec.trakzee.models.DashboardDetailItem
import welratec.trakzee.reports.objectstatus.ObjectStatusMapActivity

class DashboardTableAdapter(
    tableLayout: FixTableLayout,
    mTitle: ArrayList<TableTitleItem>,
    alBottomText: ArrayList<TableTitleItem>,
    cornerText: String
) :
    ReportTableAdapter<DashboardDetailItem>(tableLayout, mTitle, alBottomText, cornerText) {

    private val statusIconHelper = MarkerIconFactory(tableLayout.context)
    private val context: Context = tableLayout.context
    private val dateTimeHelper = AppPreferences(tableLayout.context)
    init {
        try {
            setRowBinder { row: Int, dataTextViews: ArrayList<TextView>, dataImageViews: ArrayList<ImageView> ->
                val isLite = dateTimeHelper.getAppType() == 48
                val item: DashboardDetailItem = getItemAt(row)
                // Expired or suspended items skip everything below, so this binder gives them no
                // status icons, battery suffix or address link.
                if (item.isExpire || item.isVehicleSuspend) return@setRowBinder

                val tvIgnition = dataTextViews[3]
                val tvPower = dataTextViews[4]
                val tvAc = dataTextViews[5]
                val tvGps = dataTextViews[if (isLite) 5 else 6]
                val tvObjectStatus = dataTextViews[1]
                val tvBattery = dataTextViews[if (isLite) 6 else 7]
                val ivIgnition = dataImageViews[3]
                val ivPower = dataImageViews[4]
                val ivAc = dataImageViews[5]
                val ivGps = dataImageViews[if (isLite) 5 else 6]
                val ivObjectStatus = dataImageViews[1]

                setStatus(
                    statusIconHelper.getIoStatus("ignition", item.ignition), ivIgnition, tvIgnition
                )

                setStatus(
                    statusIconHelper.getIoStatus("power", item.power), ivPower, tvPower
                )

                // With app type 48 the GPS view is index 5, the same view as tvAc, so the AC
                // status is skipped to keep it from being overwritten by GPS.
                if (!isLite) {
                    setStatus(
                        statusIconHelper.getIoStatus("ac", item.ac), ivAc, tvAc
                    )
                }

                setStatus(
                    statusIconHelper.getIoStatus("gps", item.gps), ivGps, tvGps
                )

                setStatus(
                    statusIconHelper.getVehicleStatus(item.vehicletype, item.vehiclestatus),
                    ivObjectStatus,
                    tvObjectStatus
                )
                // Forces the object status icon to 20 dp square, which is 40 px per side at
                // density 2.0; requestLayout makes the new size take effect.
                ivObjectStatus.layoutParams.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20F, context.resources.displayMetrics
                ).toInt()
                ivObjectStatus.layoutParams.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20F, context.resources.displayMetrics
                ).toInt()
                ivObjectStatus.requestLayout()

                // Adds a percent sign only to real readings: "85" becomes "85 %", while "--" and
                // "na" in any case are shown unchanged.
                tvBattery.text = if (item.battery != "--" && !item.battery.equals("na", ignoreCase = true)) "${item.battery} %" else item.battery

                val addressView = dataTextViews[if (isLite) 9 else 10]
                // An address of "--" gets the plain status colour and the click below does nothing
                // for it; any other address gets the highlight colour.
                addressView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (item.location.equals("--", ignoreCase = true)) R.color.object_status_color1 else R.color.color_highlight
                    )
                )
                addressView.setOnClickListener {
                    if (!item.location.equals("--", ignoreCase = true)) {
                        context.startActivity(
                            Intent(
                                context,
                                ObjectStatusMapActivity::class.java
                            ).putExtra("dataItem", item)
                        )
                        // After the map opens with this item as the "dataItem" extra, the stored
                        // selected object is reset to an empty value.
                        dateTimeHelper.setSelectedObject("")
                    }
                }
            }
        }catch (ae:Exception){
            ae.printStackTrace()
        }

    }

}
