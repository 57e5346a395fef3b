package app.rent.adapter

import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.rent.model.VehicleBrinoLinReport

/**
 * The rent overview table: a report table whose document and attachment cells show a download
 * icon; tapping one asks the listener to download that file of the row's rent.
 */
class TableLayoutAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomTexts: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener: Listener,
) : ReportTableAdapter<VehicleBrinoLinReport>(fixTableLayout, titles, bottomTexts, cornerText) {

    interface Listener {
        fun downloadFile(item: VehicleBrinoLinReport)
        fun downloadAttachment(item: VehicleBrinoLinReport)
    }

    init {
        setCellBinder { position, textView, imageView, column ->
            val item = getItem(position)
            when (column) {
                VehicleBrinoLinReport.DOCUMENT_COLUMN -> if (item.documentUrl.isNotEmpty()) {
                    setStatus(R.drawable.ic_file_download, imageView, textView)
                    imageView.setOnClickListener { listener.downloadFile(item) }
                }
                VehicleBrinoLinReport.DOCUMENT_COLUMN + 1 -> if (item.attachmentUrl.isNotEmpty()) {
                    setStatus(R.drawable.ic_file_download, imageView, textView)
                    imageView.setOnClickListener { listener.downloadAttachment(item) }
                }
            }
        }
    }
}
