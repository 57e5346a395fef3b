package app.export

import android.content.Context
import app.tableitem.TableTitleItem
import app.tablemodel.TableRowProvider
import java.io.File

/**
 * Writes a report table as a spreadsheet file (comma-separated values): the title and header info
 * lines, the column titles, then one line per row.
 */
class ExcelExporter(private val context: Context) {

    fun export(
        title: String,
        headerInfo: String,
        fileName: String,
        headerTitles: List<TableTitleItem>,
        dataList: List<TableRowProvider>?,
    ): File {
        val lines = ArrayList<String>()
        lines.add(line(listOf(title)))
        if (headerInfo.isNotBlank()) lines.add(line(listOf(headerInfo)))
        lines.add(line(headerTitles.map { it.title }))
        dataList?.forEach { row -> lines.add(line(row.getTableRowData().map { it.value })) }
        val file = exportFile(context, fileName, "csv")
        file.writeText(lines.joinToString("\r\n", postfix = "\r\n"))
        showExported(context, file)
        return file
    }

    private fun line(values: List<String>): String =
        values.joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" }
}
