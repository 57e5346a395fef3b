package app.util

import android.content.Context
import java.io.File

/**
 * Prepares a picked file for upload: a copy in the app's cache, so the upload does not depend on
 * the picked file staying where it is.
 */
object FileUploader {

    /** Returns the copy, or null when the file cannot be read or written. */
    fun copyFile(context: Context, file: File): File? =
        try {
            val target = File(context.cacheDir, "upload_" + file.name)
            file.copyTo(target, overwrite = true)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
