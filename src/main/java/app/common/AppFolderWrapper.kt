/*
 * Creates a folder named after the app_name string at the root of external storage, but only when
 * storage is mounted and no directory of that name is there yet. The constructor does the work:
 * start builds an instance whose init block runs the check and mkdir, and the instance itself is
 * not kept.
 */
package app.common

import android.content.Context
import android.content.ContextWrapper
import android.os.Environment
import com.welratec.trakzeelocal.R
import java.io.File

class AppFolderWrapper private constructor(base: Context) : ContextWrapper(base) {

    companion object {
        fun start(context: Context?) {
            // A null context throws NullPointerException here instead of skipping folder creation.
            AppFolderWrapper(context!!)
        }

        // Names callers use (aliases of start).
        val starter get() = this
        fun createAppFolder(context: Context?) = start(context)
    }

    private fun createFolder(name: String) {
        if (!folderExists(name)) {
            File(Environment.getExternalStorageDirectory(), name).mkdir()
        }
    }

    private fun createAppFolder(context: Context) {
        if (isStorageMounted()) {
            val name = context.getString(R.string.app_name)
            createFolder(name)
        }
    }

    private fun folderExists(name: String): Boolean {
        val folder = File(Environment.getExternalStorageDirectory().toString() + "/" + name)
        return folder.isDirectory && folder.exists()
    }

    private fun isStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    init {
        createAppFolder(base)
    }
}
