/*
 * Feeds object overview rows into a fixed report table and, when KYC is enabled in preferences,
 * turns column 9 of each rendered row into a KYC status cell. The cell renderer is set once in
 * init and reads the row's AddObjectOverview through getItemAt. Cells that are not verified
 * forward clicks to the optional listener, which receives that row's data.
 */
package adapters

import android.content.Context
import androidx.core.content.ContextCompat
import com.welratec.report.overview.FixTableLayout
import com.welratec.trakzeelocal.R
import app.utils.AppPreferences
import app.tableitem.TableTitleItem
import app.table.ReportTableAdapter
import welratec.trakzee.models.AddObjectOverview

class ObjectOverviewAdapter(
    fixTableLayout: FixTableLayout,
    titles: ArrayList<TableTitleItem>,
    bottomText: ArrayList<TableTitleItem>,
    cornerText: String,
    private val listener:OnOverviewClickListener?
) : ReportTableAdapter<AddObjectOverview>(fixTableLayout, titles, bottomText, cornerText) {
    private val context: Context
    /**
     * The KYC setting is read on each render, so a change to it applies to rows rendered
     * afterwards.
     */
    private val contextHelper: AppPreferences = AppPreferences.getInstance(fixTableLayout.context)

    init {
        this.context = fixTableLayout.context

        setCellRenderer { row, views, _ ->
            if(contextHelper.isKycEnabled()) {
                val data = getItemAt(row)
                // Column 9 holds the KYC status
                val textView = views[9]
                // Defaults to clickable, and only status 2 clears it. A status outside 0 to 3
                // leaves the cell's text and color as they were, but the cell stays clickable.
                var isClickable = true
                when (data.kycStatus) {
                    0 -> {
                        textView.text = context.getString(R.string.pending)
                        textView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_highlight
                            )
                        )
                    }
                    1 -> {
                        textView.text = context.getString(R.string.inprocess)
                        textView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_highlight
                            )
                        )
                    }
                    // Verified sets no color, so the cell keeps its current text color.
                    2 -> {
                        textView.text = context.getString(R.string.verified)
                        isClickable = false
                    }
                    3 -> {
                        textView.text = context.getString(R.string.rejected)
                        textView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.color_highlight
                            )
                        )
                    }
                }
                // The listener is replaced or cleared on every render so that a reused cell view
                // does not keep another row's handler. With a null listener, a click does nothing.
                if (isClickable)
                    textView.setOnClickListener { listener?.onOverviewClicked(data) }
                else
                    textView.setOnClickListener(null)
            }
        }
    }

    interface OnOverviewClickListener {
        fun onOverviewClicked(data: AddObjectOverview)
    }

}
