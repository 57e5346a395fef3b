/*
 * Runs each start request on its own background thread. onStartCommand reads the URL and folder
 * extras. download fetches the URL with OkHttp and writes the body into a sub-folder of the app's
 * external Downloads directory. The result is broadcast to this package alone, then that start id
 * is stopped; createIntent builds the matching start intent.
 */
package welratec.trakzee.util

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Downloads one file per start into the app's Downloads folder (under the given sub-folder),
 * then broadcasts ACTION_DOWNLOAD_COMPLETE with "downloadStatus" true on success.
 */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(EXTRA_URL).orEmpty()
        val folder = intent?.getStringExtra(EXTRA_FOLDER).orEmpty()
        Thread {
            val ok = try {
                download(url, folder)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            sendBroadcast(Intent(ACTION_DOWNLOAD_COMPLETE).setPackage(packageName).putExtra("downloadStatus", ok))
            // stopSelf with this start id stops the service only if no later start arrived, so
            // parallel downloads keep running.
            stopSelf(startId)
        }.start()
        // Not sticky: if the process dies, a pending download is dropped rather than restarted.
        return START_NOT_STICKY
    }

    private fun download(url: String, folder: String): Boolean {
        if (url.isEmpty()) return false
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) return false
            val directory = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), folder).apply { mkdirs() }
            // The name is the last path segment without the query, so ".../files/a.pdf?x=1"
            // becomes "a.pdf"; an empty segment falls back to "download".
            val name = url.substringBefore('?').substringAfterLast('/').ifEmpty { "download" }
            File(directory, name).outputStream().use { body.byteStream().copyTo(it) }
            return true
        }
    }

    companion object {
        const val ACTION_DOWNLOAD_COMPLETE = "com.welratec.trakzeelocal.downloadAttachments"
        private const val EXTRA_URL = "url"
        private const val EXTRA_FOLDER = "folder"

        fun createIntent(context: Context, url: String?, folder: String): Intent =
            Intent(context, DownloadService::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FOLDER, folder)
    }
}
