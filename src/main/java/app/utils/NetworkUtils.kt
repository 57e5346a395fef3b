package app.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /** True when the device has a connected network. */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    // Names callers use (aliases of isNetworkAvailable).
    fun isConnected(context: Context): Boolean = isNetworkAvailable(context)
    fun isOnline(context: Context): Boolean = isNetworkAvailable(context)
}
