package datasource

import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.AdasDmsObjectDetailItem

/**
 * ADAS/DMS event table whose map, play and download columns are icons: the map icon asks the
 * listener to open the event on the map, play and download hand the event on with the action type.
 */
class FixTableDataSource(
    fixTableLayout: FixTableLayout,
    titleItems: ArrayList<TableTitleItem>,
    bottomTextItems: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: TableActionListener,
) : ReportTableAdapter<AdasDmsObjectDetailItem>(fixTableLayout, titleItems, bottomTextItems, cornerText) {

    interface TableActionListener {
        fun onRowClick(item: AdasDmsObjectDetailItem)

        /** type is "play" or "download". */
        fun onActionClick(item: AdasDmsObjectDetailItem, type: String)
    }

    init {
        val mapIndex = titleItems.indexOfFirst { it.key == AdasDmsObjectDetailItem.SHOW_MAP }
        val playIndex = titleItems.indexOfFirst { it.key == AdasDmsObjectDetailItem.PLAY_VIDEO }
        val downloadIndex = titleItems.indexOfFirst { it.key == AdasDmsObjectDetailItem.DOWNLOAD_VIDEO }

        setRowBinder { row, textViews, imageViews ->
            val item = getItem(row)
            if (mapIndex >= 0) {
                setStatus(R.drawable.ic_report_map_icon, imageViews[mapIndex], textViews[mapIndex])
                imageViews[mapIndex].setOnClickListener { listener.onRowClick(item) }
            }
            if (playIndex >= 0 && item.videoUrl.isNotEmpty()) {
                setStatus(R.drawable.ic_adas_video_play_blue, imageViews[playIndex], textViews[playIndex])
                imageViews[playIndex].setOnClickListener { listener.onActionClick(item, "play") }
            }
            if (downloadIndex >= 0 && item.videoUrl.isNotEmpty()) {
                setStatus(R.drawable.ic_file_download, imageViews[downloadIndex], textViews[downloadIndex])
                imageViews[downloadIndex].setOnClickListener { listener.onActionClick(item, "download") }
            }
        }
    }
}
