/*
 * Table adapter for CyviLixItem report rows that puts a lock-state icon in the column whose title
 * key is "lock_status". The constructor finds that column once, and the image binder then picks an
 * icon per row from the row's lockStatus.
 */
package adapters

import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import java.util.ArrayList
import app.table.ReportTableAdapter
import app.tableitem.TableTitleItem
import welratec.trakzee.models.CyviLixItem

class CyviLixTableAdapter(
    tableLayout: FixTableLayout,
    mTitle: ArrayList<TableTitleItem>,
    alBottomText: ArrayList<TableTitleItem>, cornerText: String
) :
    ReportTableAdapter<CyviLixItem>(tableLayout, mTitle, alBottomText, cornerText) {
    init {

        // Without a "lock_status" title the index stays 0, i.e. the first column. With duplicate
        // keys the last one wins.
        var lockStatusIndex = 0
        mTitle.forEachIndexed { index, tableTitleItem ->
            if (tableTitleItem.key == "lock_status")
                lockStatusIndex = index
        }


        setImageBinder { rowNo, alTv, alIv ->
            val ivIndex = alIv[lockStatusIndex]
            val tvIndex = alTv[lockStatusIndex]

            val lockStatus = (getItemAt(rowNo) as CyviLixItem).lockStatus
            // Any lockStatus other than 0 or 1 sets no icon.
            when (lockStatus) {
                0 -> setIcon(R.drawable.ic_elock_detail_lock, ivIndex, tvIndex)
                1 -> setIcon(R.drawable.ic_unlock_status, ivIndex, tvIndex)
            }
        }
    }
}
