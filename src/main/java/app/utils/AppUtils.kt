package app.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.InputFilter
import android.os.Environment
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import cn.nodemedia.NodePlayer
import cn.nodemedia.NodePlayerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welratec.trakzeelocal.R
import welratec.trakzee.extra.TripDataHolder
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.fragment.dashboard.DashboardTableActivity
import welratec.trakzee.main.livecamera.VideoPlayerActivity
import welratec.trakzee.models.Table
import java.io.File
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * App-wide helpers: messages, keyboard, labels held in memory, validation, dashboard routing and
 * small map maths.
 */
object AppUtils {

    private const val EARTH_RADIUS_METERS = 6371000.0

    /** Vehicle types whose marker keeps its icon upright instead of turning with the heading. */
    private val fixedDirectionTypes = setOf("person", "asset")

    val isTablet: Boolean
        get() = VTSApplication.instance.resources.configuration.smallestScreenWidthDp >= 600

    fun hideKeyboard(context: Context?, view: View?) {
        if (context == null || view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showMessage(context: Context?, message: String?) {
        if (context == null || message.isNullOrEmpty()) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** The caption the server set for [text] on screen [screenId], or [text] itself when it has none. */
    fun getLabelFromMemory(screenId: String, text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return VTSApplication.instance.getLabel(screenId, text) ?: text
    }

    /** A dashboard widget's value was tapped: opens the table behind that value. */
    fun onClickAnalyticsWithScreenRouting(context: Context, table: Table?, value: String?) =
        showTableDialog(context, table, value)

    /**
     * Opens [table] on the dashboard table screen, which reads it from TripDataHolder; [count] is
     * the row count the widget showed.
     */
    fun showTableDialog(context: Context, table: Table?, count: String?) {
        if (table == null) {
            showMessage(context, context.getString(R.string.no_data_available))
            return
        }
        TripDataHolder.setTable(table)
        val intent = Intent(context, DashboardTableActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** One colour per dashboard widget/alert type, so that neighbouring widgets tell apart. */
    fun getAlertTypeColor(context: Context, type: Int): Int {
        val colors = context.resources.obtainTypedArray(R.array.alert_type_colors)
        val color = colors.getColor(Math.floorMod(type, colors.length()), Color.GRAY)
        colors.recycle()
        return color
    }

    /** The colour of an expense category, from the same palette as the widget types. */
    fun getCategoryColor(categoryId: Int, context: Context): Int = getAlertTypeColor(context, categoryId)

    /**
     * Reports open with the default filter (every object the user may see) and load at once; the
     * filter dialog narrows it afterwards.
     */
    fun hasDefaultFilter(): Boolean = true

    /** True when the filter dialogs may not keep a changed selection; no account of this app is locked. */
    fun isFilterLocked(): Boolean = false
    fun isDemoLogin(): Boolean = isFilterLocked()
    fun showToast(context: Context?, message: String?) = showMessage(context, message)
    fun isRestricted(): Boolean = isFilterLocked()
    fun isReadOnly(): Boolean = isFilterLocked()
    fun isDemoAccount(): Boolean = isFilterLocked()

    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

    /** 10 to 15 digits, an optional leading "+" aside. */
    fun isValidMobile(mobile: String?): Boolean =
        mobile != null && Regex("\\+?\\d{10,15}").matches(mobile.trim())

    fun hasWhiteSpace(editText: EditText): Boolean = editText.text.toString().any { it.isWhitespace() }

    fun getTimePattern(is24Hour: Boolean): String = if (is24Hour) "HH:mm:ss" else "hh:mm:ss a"

    /** True when the user's time format is 24-hour. */
    fun getTimeFormat(): Boolean =
        AppPreferences.getInstance(VTSApplication.instance).getTimeFormat() == "24 hour"

    /** The folder [name] inside the app's folder on external storage, created when missing. */
    fun getDirectory(name: String): String {
        val app = VTSApplication.instance
        val folder = File(
            Environment.getExternalStorageDirectory(),
            app.getString(R.string.app_name) + File.separator + name
        )
        if (!folder.exists()) folder.mkdirs()
        return folder.absolutePath
    }

    /** Opens a file or URL in an app that can show it. */
    fun openAttachment(context: Context, path: String?) {
        if (path.isNullOrEmpty()) return
        // A local file is shared through the app's FileProvider; a raw file URI is refused from Android 7 on.
        val uri = if (path.startsWith("/")) FileProvider.getUriForFile(context, context.packageName + ".provider", File(path)) else Uri.parse(path)
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } catch (e: ActivityNotFoundException) {
            showMessage(context, context.getString(R.string.no_app_to_open_file))
        }
    }

    /** Downloads [url] into the public Downloads folder through the system download manager. */
    fun downloadFile(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                uri.lastPathSegment ?: "download"
            )
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
        showMessage(context, context.getString(R.string.download_started))
    }

    fun showVideoPreview(context: Context, videoUrl: String?) {
        if (videoUrl.isNullOrEmpty()) return
        context.startActivity(
            Intent(context, VideoPlayerActivity::class.java)
                .putExtra("videoUrl", videoUrl)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun showInfoDialog(context: Context, message: String?) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /** Initial bearing from [from] to [to] in degrees, -180..180; 0 when either is unknown. */
    fun getBearing(from: LatLng?, to: LatLng?): Float {
        if (from == null || to == null) return 0f
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLon = Math.toRadians(to.longitude - from.longitude)
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        return Math.toDegrees(atan2(y, x)).toFloat()
    }

    /** Great-circle distance in metres. */
    fun movedDistance(lat1: Double, lat2: Double, lon1: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return EARTH_RADIUS_METERS * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    fun isFixedDirection(vehicleType: String?): Boolean =
        vehicleType != null && vehicleType.lowercase() in fixedDirectionTypes

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    /** Tells the user that [vehicleNumber]'s subscription ended on [expireDate]. */
    fun showExpiryDialog(context: Context, title: String, vehicleNumber: String?, expireDate: String?) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle)
            .setTitle(title)
            .setMessage(context.getString(R.string.object_expired_message, vehicleNumber ?: "", expireDate ?: ""))
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /** Tells the user that [vehicleNumber] is suspended. */
    fun showSuspendDialog(context: Context, title: String, vehicleNumber: String?) {
        MaterialAlertDialogBuilder(context, R.style.MyDialogStyle)
            .setTitle(title)
            .setMessage(context.getString(R.string.object_suspended_message, vehicleNumber ?: ""))
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /** Draws [view] as it is laid out now. */
    fun captureView(view: View, context: Context): Bitmap {
        val width = view.width.coerceAtLeast(1)
        val height = view.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(ContextCompat.getColor(context, android.R.color.white))
        view.draw(canvas)
        return bitmap
    }

    /** A copy of the map [snapshot] with a pin at its centre, where the vehicle is. */
    fun processSnapshot(context: Context, snapshot: Bitmap): Bitmap {
        val pinned = snapshot.copy(Bitmap.Config.ARGB_8888, true)
        val radius = 8 * context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
        Canvas(pinned).drawCircle(pinned.width / 2f, pinned.height / 2f, radius, paint)
        return pinned
    }

    /** The text of a table's map cell: the point's coordinates, or the location without them. */
    fun getMapData(location: String?, lat: Double, lon: Double): String =
        if (lat == 0.0 && lon == 0.0) location.orEmpty() else "$lat,$lon"

    /** A player bound to [view] for [url], started at once when [autoPlay]. */
    fun initNodePlayer(context: Context, view: NodePlayerView, url: String?, autoPlay: Boolean): NodePlayer {
        val player = NodePlayer(context)
        player.setPlayerView(view)
        player.setInputUrl(url)
        if (autoPlay) player.start()
        return player
    }

    fun setStatusBarColor(activity: Activity, @ColorRes color: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, color)
    }

    /** Keeps spaces out of a user-name field. */
    val inputFilter: InputFilter
        get() = InputFilter { source, start, end, _, _, _ ->
            val text = source.subSequence(start, end)
            if (text.any { it.isWhitespace() }) text.filterNot { it.isWhitespace() } else null
        }

    /** True when the user connected to a server by its name (rather than the app's own server). */
    fun isCustomServer(context: Context): Boolean =
        AppPreferences.getInstance(context).serverName.isNotEmpty()

    /** The map types were saved again (at login): the live map redraws its layer. */
    fun notifyMapSaved() {
        VTSApplication.instance.mapRefreshListener?.refreshMapLayer()
    }

    // Names callers use (aliases of the members above).
    val helper: AppUtils get() = this
    val getUtil: AppUtils get() = this
    fun isAutoLoadEnabled(): Boolean = hasDefaultFilter()
    fun shouldLoadDirectly(): Boolean = hasDefaultFilter()
    fun canLoadWithoutFilter(): Boolean = hasDefaultFilter()
    fun shouldLoadWithoutFilter(): Boolean = hasDefaultFilter()
    fun showDataByDefaultInElock(): Boolean = hasDefaultFilter()
    fun isOnline(): Boolean = NetworkUtils.isNetworkAvailable(welratec.trakzee.extra.VTSApplication.instance)
    fun isNetworkAvailable(): Boolean = isOnline()
    fun getLabel(screenId: String, text: String?): String = getLabelFromMemory(screenId, text)
    fun formatLabel(screenId: String, text: String?): String = getLabelFromMemory(screenId, text)
    fun getLocalizedText(screenId: String, text: String?): String = getLabelFromMemory(screenId, text)
    fun translate(screenId: String, text: String?): String = getLabelFromMemory(screenId, text)
    fun localize(screenId: String, text: String?): String = getLabelFromMemory(screenId, text)
    fun getTitle(screenId: String, text: String?): String = getLabelFromMemory(screenId, text)
    fun openTableDetails(context: Context, table: Table?, count: String?) = showTableDialog(context, table, count)
    fun openTableDialog(context: Context, table: Table?, count: String?) = showTableDialog(context, table, count)
    fun showTableData(context: Context, table: Table?, count: String?) = showTableDialog(context, table, count)
    fun showTableDetail(context: Context, table: Table?, count: String?) = showTableDialog(context, table, count)
    fun getAlertColor(context: Context, type: Int): Int = getAlertTypeColor(context, type)
    fun getTypeColor(context: Context, type: Int): Int = getAlertTypeColor(context, type)
    fun getColor(context: Context, type: Int): Int = getAlertTypeColor(context, type)
    fun openReportDetail(context: Context, table: Table?, value: String?) = onClickAnalyticsWithScreenRouting(context, table, value)
    fun openReport(context: Context, table: Table?, value: String?) = onClickAnalyticsWithScreenRouting(context, table, value)
    fun getCategoryIcon(categoryId: Int): Int = MarkerIconFactory(VTSApplication.instance).getIcon(categoryId.toString())
    fun showError(context: Context?, message: String?) = showMessage(context, message)
    val isFilterLocked: Boolean @JvmName("filterLocked") get() = isFilterLocked()
}
