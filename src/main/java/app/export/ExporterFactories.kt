package app.export

import android.content.Context

private typealias Excel = ExcelExporter
private typealias Pdf = PdfExporter

// The exporters under the typed form the report screens create them with (the row type plays no part).
fun <T> ExcelExporter(context: Context): ExcelExporter = Excel(context)

fun <T> PdfExporter(context: Context): PdfExporter = Pdf(context)
