package adapters

import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import welratec.trakzee.models.MasterTemperatureDetailSummaryItem

/**
 * Table of one day's temperature readings (TemperatureDetailSummaryActivity).
 */
class TemperatureDetailAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String
) : ReportTableAdapter<MasterTemperatureDetailSummaryItem>(fixTableLayout, titles, bottomText, cornerText)
