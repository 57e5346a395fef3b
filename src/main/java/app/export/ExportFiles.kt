/*
 * Used by both exporters to choose the output file and to tell the user the saved path.
 */
package app.export

import android.content.Context
import android.os.Environment
import android.widget.Toast
import com.welratec.trakzeelocal.R
import java.io.File

/** The file an export writes: `<name>.<extension>` in the app's documents folder. */
internal fun exportFile(context: Context, fileName: String, extension: String): File {
    // Falls back to internal storage when external storage is unavailable; mkdirs makes sure the
    // folder exists before writing.
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
    dir.mkdirs()
    return File(dir, "$fileName.$extension")
}

internal fun showExported(context: Context, file: File) {
    Toast.makeText(context, context.getString(R.string.report_export_saved, file.absolutePath), Toast.LENGTH_LONG).show()
}
