package app.export

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import java.io.File

/**
 * Writes a report table as a PDF (A4 landscape): the title and header info, then the column titles
 * and the rows, continued on as many pages as needed. Column widths follow the titles' widths.
 */
class PdfExporter(private val context: Context) {

    fun export(
        title: String,
        headerInfo: String,
        fileName: String,
        headerTitles: List<TableTitleItem>,
        dataList: List<TableRowProvider>?,
    ): File {
        val document = PdfDocument()
        val text = Paint().apply { textSize = 8f }
        val bold = Paint(text).apply { typeface = Typeface.DEFAULT_BOLD }
        val big = Paint(bold).apply { textSize = 14f }
        val usable = PAGE_WIDTH - 2 * MARGIN
        val weights = headerTitles.map { if (it.width > 0) it.width else 120 }
        val total = weights.sum().coerceAtLeast(1)
        val widths = weights.map { it * usable / total }
        val rows = dataList.orEmpty()

        var pageNumber = 0
        var rowIndex = 0
        do {
            pageNumber++
            val page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH.toInt(), PAGE_HEIGHT.toInt(), pageNumber).create())
            val canvas = page.canvas
            var y = MARGIN
            if (pageNumber == 1) {
                y += 16f
                canvas.drawText(title, MARGIN, y, big)
                if (headerInfo.isNotBlank()) {
                    y += 14f
                    canvas.drawText(headerInfo, MARGIN, y, text)
                }
                y += 8f
            }
            y += ROW_HEIGHT
            drawRow(canvas, headerTitles.map { it.title }, widths, y, bold)
            canvas.drawLine(MARGIN, y + 4f, PAGE_WIDTH - MARGIN, y + 4f, text)
            while (rowIndex < rows.size && y + ROW_HEIGHT < PAGE_HEIGHT - MARGIN) {
                y += ROW_HEIGHT
                drawRow(canvas, rows[rowIndex].getTableRowData().map { it.value }, widths, y, text)
                rowIndex++
            }
            document.finishPage(page)
        } while (rowIndex < rows.size)

        val file = exportFile(context, fileName, "pdf")
        file.outputStream().use { document.writeTo(it) }
        document.close()
        showExported(context, file)
        return file
    }

    /** Draws one line of cells, each cut to its column's width. */
    private fun drawRow(canvas: android.graphics.Canvas, values: List<String>, widths: List<Float>, y: Float, paint: Paint) {
        var x = MARGIN
        widths.forEachIndexed { index, width ->
            val value = values.getOrNull(index) ?: ""
            val count = paint.breakText(value, true, width - 4f, null)
            canvas.drawText(value, 0, count, x, y, paint)
            x += width
        }
    }

    private companion object {
        const val PAGE_WIDTH = 842f
        const val PAGE_HEIGHT = 595f
        const val MARGIN = 28f
        const val ROW_HEIGHT = 14f
    }
}
