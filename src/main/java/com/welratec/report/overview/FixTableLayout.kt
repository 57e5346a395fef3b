package com.welratec.report.overview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tableitem.TableTitleItem
import com.welratec.trakzeelocal.R

/**
 * Report table view. The title row and the bottom row stay in place while the rows scroll
 * vertically; everything scrolls sideways together. The first column (the vertical header, under
 * the corner text) can be coloured apart from the others. A ReportTableAdapter fills it.
 */
class FixTableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val content = LinearLayout(context).apply { orientation = VERTICAL }
    // Not baseline-aligned: a two-line title would drop below the one-line titles beside it.
    private val titleRow = LinearLayout(context).apply { isBaselineAligned = false }
    private val bottomRow = LinearLayout(context).apply { isBaselineAligned = false }
    val recyclerView = RecyclerView(context)

    var verticalHeaderBackgroundColor = 0
        private set
    var verticalHeaderTextColor = 0
        private set
    val textColor = ContextCompat.getColor(context, R.color.report_table_text)

    init {
        orientation = VERTICAL
        recyclerView.layoutManager = LinearLayoutManager(context)
        content.addView(titleRow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        content.addView(recyclerView, LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f))
        content.addView(bottomRow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val scrollView = HorizontalScrollView(context)
        scrollView.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setVerticalHeaderBackgroundColor(color: Int) {
        verticalHeaderBackgroundColor = color
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun setVerticalHeaderTextColor(color: Int) {
        verticalHeaderTextColor = color
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /** Width in pixels of a column: its own width in dp, or the default 120dp. */
    fun columnWidth(item: TableTitleItem): Int =
        dp(if (item.width > 0) item.width else if (item.isFillWidth || item.isExpandLayout) 180 else 120)

    /** Total width in pixels of the given columns; the rows take this width. */
    fun tableWidth(columns: List<TableTitleItem>): Int = columns.sumOf { columnWidth(it) }

    /** Puts the title cells (the first one shows the corner text) and the bottom cells in place. */
    fun setHeader(titleViews: List<TextView>, bottomTexts: List<TableTitleItem>, columns: List<TableTitleItem>) {
        titleRow.removeAllViews()
        titleViews.forEach { titleRow.addView(it) }
        bottomRow.removeAllViews()
        bottomTexts.forEachIndexed { index, item ->
            val cell = createTitleView(item.title, columns.getOrNull(index) ?: item)
            bottomRow.addView(cell)
        }
        recyclerView.layoutParams.width = tableWidth(columns)
        recyclerView.requestLayout()
    }

    /** A title cell of the given column. */
    fun createTitleView(text: String, column: TableTitleItem): TextView = TextView(context).apply {
        this.text = text
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(ContextCompat.getColor(context, R.color.report_table_header_text))
        setBackgroundColor(ContextCompat.getColor(context, R.color.report_table_header_background))
        gravity = column.align or Gravity.CENTER_VERTICAL
        setPadding(dp(6), 0, dp(6), 0)
        maxLines = 2
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        layoutParams = LayoutParams(columnWidth(column), dp(44))
    }

    /** One row: a cell per column, each an icon (hidden) beside a text; a check box leads the first cell when rows can be selected. */
    fun createRow(columns: List<TableTitleItem>, selectable: Boolean): Row {
        val root = LinearLayout(context)
        root.layoutParams = RecyclerView.LayoutParams(tableWidth(columns), dp(40))
        val textViews = ArrayList<TextView>()
        val imageViews = ArrayList<ImageView>()
        var checkBox: CheckBox? = null
        columns.forEachIndexed { index, column ->
            val cell = LinearLayout(context)
            cell.gravity = column.align or Gravity.CENTER_VERTICAL
            cell.setPadding(dp(6), 0, dp(6), 0)
            if (index == 0 && selectable) {
                checkBox = CheckBox(context).also { cell.addView(it) }
            }
            val imageView = ImageView(context)
            imageView.visibility = View.GONE
            cell.addView(imageView, LayoutParams(dp(20), dp(20)))
            val textView = TextView(context)
            textView.maxLines = 2
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            textView.gravity = column.align or Gravity.CENTER_VERTICAL
            cell.addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            root.addView(cell, LayoutParams(columnWidth(column), LayoutParams.MATCH_PARENT))
            textViews.add(textView)
            imageViews.add(imageView)
        }
        return Row(root, checkBox, textViews, imageViews)
    }

    /** Resets a cell to its plain text look before a row is bound again. */
    fun resetCell(column: Int, textView: TextView, imageView: ImageView) {
        val cell = textView.parent as View
        val first = column == 0
        cell.setBackgroundColor(if (first) verticalHeaderBackgroundColor else 0)
        textView.setTextColor(if (first && verticalHeaderTextColor != 0) verticalHeaderTextColor else textColor)
        textView.visibility = View.VISIBLE
        textView.setOnClickListener(null)
        textView.isClickable = false
        imageView.visibility = View.GONE
        imageView.setOnClickListener(null)
    }

    fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    class Row(
        val root: LinearLayout,
        val checkBox: CheckBox?,
        val textViews: ArrayList<TextView>,
        val imageViews: ArrayList<ImageView>,
    )
}
