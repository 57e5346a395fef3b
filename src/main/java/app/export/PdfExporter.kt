/*
 * Lays out the rows as raw PDF drawing operators, one string per page, filling each page down to
 * the bottom margin. document then wraps the strings in numbered objects and records their byte
 * offsets in a cross-reference table. exportFile and showExported choose the file and report its
 * path.
 */
package app.export

import android.content.Context
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Writes a report table as a PDF (A4 landscape): the title and header info, then the column titles
 * and the rows, continued on as many pages as needed. Column widths follow the titles' widths. The
 * file is written directly (Helvetica text, Latin-1), so it needs no native PDF support.
 */
class PdfExporter(private val context: Context) {

    fun export(
        title: String,
        headerInfo: String,
        fileName: String,
        headerTitles: List<TableTitleItem>,
        dataList: List<TableRowProvider>?,
    ): File {
        // The width inside both margins is 786 pt. A column whose width is not positive counts as
        // 120; for example, weights 100 and 300 give 196.5 and 589.5 pt.
        val usable = PAGE_WIDTH - 2 * MARGIN
        val weights = headerTitles.map { if (it.width > 0) it.width else 120 }
        val total = weights.sum().coerceAtLeast(1)
        val widths = weights.map { it * usable / total }
        val rows = dataList.orEmpty()

        val pages = ArrayList<String>()
        var rowIndex = 0
        // do-while always makes at least one page, so an empty or null row list still yields the
        // title and column titles.
        do {
            val page = StringBuilder()
            // PDF measures y from the bottom of the page.
            var y = PAGE_HEIGHT - MARGIN
            // Only the first page carries the title and header info; later pages start with the
            // column titles.
            if (pages.isEmpty()) {
                y -= 16f
                drawText(page, title, MARGIN, y, "F2", 14f)
                if (headerInfo.isNotBlank()) {
                    y -= 14f
                    drawText(page, headerInfo, MARGIN, y, "F1", 8f)
                }
                y -= 8f
            }
            y -= ROW_HEIGHT
            drawRow(page, headerTitles.map { it.title }, widths, y, "F2")
            // Underlines the column titles 4 pt below their baseline, across the usable width.
            page.append("$MARGIN ${y - 4f} m ${PAGE_WIDTH - MARGIN} ${y - 4f} l S\n")
            // Adds rows while the next baseline stays above the bottom margin. On later pages the
            // titles sit at 553 and rows go down to 35, which is 37 rows; the first page fits 34.
            while (rowIndex < rows.size && y - ROW_HEIGHT > MARGIN) {
                y -= ROW_HEIGHT
                drawRow(page, rows[rowIndex].getTableRowData().map { it.value }, widths, y, "F1")
                rowIndex++
            }
            pages.add(page.toString())
        } while (rowIndex < rows.size)

        val file = exportFile(context, fileName, "pdf")
        file.writeBytes(document(pages))
        showExported(context, file)
        return file
    }

    /** Draws one line of cells, each cut to its column's width. */
    private fun drawRow(page: StringBuilder, values: List<String>, widths: List<Float>, y: Float, font: String) {
        var x = MARGIN
        widths.forEachIndexed { index, width ->
            val value = values.getOrNull(index) ?: ""
            // Allows about one character per half font size, so a 196.5 pt column at 8 pt keeps
            // (192.5 / 4) = 48 characters.
            drawText(page, value.take(((width - 4f) / (TEXT_SIZE * 0.5f)).toInt().coerceAtLeast(0)), x, y, font, TEXT_SIZE)
            x += width
        }
    }

    private fun drawText(page: StringBuilder, text: String, x: Float, y: Float, font: String, size: Float) {
        // Characters above code 255 become '?' to fit the Latin-1 bytes written later. Backslash
        // is escaped first, then the parentheses, because they delimit PDF string literals.
        val escaped = text.map { if (it.code > 255) '?' else it }.joinToString("")
            .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        page.append("BT /$font $size Tf $x $y Td ($escaped) Tj ET\n")
    }

    /** The objects: catalog, page tree, the two fonts, then each page and its content stream; then the cross-reference table. */
    private fun document(pages: List<String>): ByteArray {
        val objects = ArrayList<String>()
        objects.add("<< /Type /Catalog /Pages 2 0 R >>")
        // Page i is object 5 + 2i and its stream is 6 + 2i, which holds because each page object
        // is added right before its stream.
        objects.add("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${5 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>")
        pages.forEachIndexed { i, content ->
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${PAGE_WIDTH.toInt()} ${PAGE_HEIGHT.toInt()}] " +
                "/Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents ${6 + 2 * i} 0 R >>")
            // The Length counts Latin-1 bytes, the same encoding the stream is written in, so the
            // two agree.
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            objects.add("<< /Length ${bytes.size} >>\nstream\n$content\nendstream")
        }
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        out.write("%PDF-1.4\n".toByteArray(Charsets.ISO_8859_1))
        objects.forEachIndexed { i, body ->
            offsets.add(out.size())
            out.write("${i + 1} 0 obj\n$body\nendobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        val xref = out.size()
        // Entry 0 is the required free head. Offsets are padded to ten digits so each xref line is
        // exactly 20 bytes.
        val table = StringBuilder("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append("%010d 00000 n \n".format(it)) }
        table.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(table.toString().toByteArray(Charsets.ISO_8859_1))
        return out.toByteArray()
    }

    private companion object {
        /**
         * A4 landscape in points.
         */
        const val PAGE_WIDTH = 842f
        const val PAGE_HEIGHT = 595f
        const val MARGIN = 28f
        const val ROW_HEIGHT = 14f
        const val TEXT_SIZE = 8f
    }
}
