package app.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import app.api.ApiClientProvider
import app.api.MobileApiService
import app.logging.Tracker
import app.utils.AppPreferences
import com.welratec.trakzeelocal.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Inflates the screen's binding and sets it as the content view in onCreate, so binding is usable
 * from a subclass's onCreate after super.onCreate.
 */
abstract class BaseActivity<VB : ViewBinding>(
    private val inflate: (LayoutInflater) -> VB
) : AppCompatActivity() {

    lateinit var binding: VB
        private set

    val session: AppPreferences by lazy { AppPreferences.getInstance(this) }

    /** Screen helpers (status-bar colour, alarm sound); see [app.utils.Utility]. */
    val utility: app.utils.Utility by lazy { app.utils.Utility(this) }

    /** Built from the stored server URL and user on each access, so a server change takes effect. */
    val apiService: MobileApiService
        get() = ApiClientProvider.provideRetrofit(session.baseUrl, session.userId, session.projectId)
            .create(MobileApiService::class.java)

    /** The range a screen reports on; it starts as today up to now (date position 1). */
    val fromCalendar: Calendar = startOfToday()
    val toCalendar: Calendar = Calendar.getInstance()

    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        val toolbar = findViewById<View>(R.id.toolbar) as? Toolbar
        if (toolbar != null && supportActionBar == null) setSupportActionBar(toolbar)
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the back arrow on the action bar: the layout's view with id toolbar, which onCreate
     * makes the action bar, or the theme's on a screen whose layout has none.
     */
    fun setupToolbar(title: String? = null) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (title != null) setToolbarTitle(title)
    }

    fun setToolbarTitle(title: String?) {
        supportActionBar?.title = title
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.title = title
    }

    fun setSubtitle(subtitle: String?) {
        supportActionBar?.subtitle = subtitle
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.subtitle = subtitle
    }

    fun setNavigationIcon(@DrawableRes icon: Int) {
        supportActionBar?.setHomeAsUpIndicator(icon)
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.setNavigationIcon(icon)
    }

    fun showLoading() {
        if (isFinishing) return
        val dialog = loadingDialog ?: createLoadingDialog(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun showMessage(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun isInternetAvailable(): Boolean = isOnline(this)

    fun showNoInternetDialog() {
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setMessage(R.string.no_internet)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /** The positive button opens this app's page in the system settings. */
    fun showPermissionSettingsDialog(title: String, message: String, positive: String, negative: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                )
            }
            .setNegativeButton(negative, null)
            .show()
    }

    /** The label of a date position, or the range itself for a custom one (position 0). */
    fun getHeaderText(datePosition: Int, from: Calendar, to: Calendar): String =
        headerText(this, datePosition, from, to)

    fun openActivity(activity: Class<*>) {
        startActivity(Intent(this, activity))
    }

    fun logEvent(event: String, value: String) {
        Tracker.logEvent("$event: $value")
    }

    /** Called on the screen in front after the user switches project; it is rebuilt for it. */
    open fun onProjectChanged() {
        recreate()
    }

    private var pickedDirectory: String? = null
    private var pickedFileName: String? = null

    private val filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) onFileCancelled() else copyPickedFile(uri)
    }

    /**
     * Lets the user pick a file of the type; it is copied into [directory] (else the cache) under
     * [fileName] plus the picked file's extension (else the picked file's own name), then handed
     * to [onFileSelected].
     */
    fun openFilePicker(mimeType: String = "*/*", directory: String? = null, fileName: String? = null) {
        pickedDirectory = directory
        pickedFileName = fileName
        filePicker.launch(mimeType)
    }

    /** The picked file's copy; isError: it could not be read (file is then not usable). */
    open fun onFileSelected(file: File, isError: Boolean) {
    }

    /** The user left the picker without choosing. */
    open fun onFileCancelled() {
    }

    private fun copyPickedFile(uri: Uri) {
        var name = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) {
                val shown = it.getString(0).substringAfterLast('/')
                if (shown.isNotEmpty() && shown != "." && shown != "..") name = shown
            }
        }
        val dot = name.lastIndexOf('.')
        pickedFileName?.let { base -> name = base + if (dot >= 0) name.substring(dot) else "" }
        val directory = File(pickedDirectory ?: cacheDir.absolutePath).apply { mkdirs() }
        val file = File(directory, name)
        try {
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            onFileSelected(file, false)
        } catch (e: Exception) {
            onFileSelected(file, true)
        }
    }

    /** Hook for a screen's own view set-up after its toolbar; nothing by default. */
    open fun setupViews() {}

    /** Hook to adjust the export menu (menu_export) a screen inflates; nothing by default. */
    open fun setupExportMenu(menu: Menu) {}

    // Names callers use (aliases of the members above).
    val calFrom: Calendar get() = fromCalendar
    val calTo: Calendar get() = toCalendar
    val userSession: AppPreferences get() = session
    @JvmName("apiServiceOf") fun getApiService(): MobileApiService = apiService
    val isOnline: Boolean get() = isInternetAvailable()
    fun isNetworkAvailable(): Boolean = isInternetAvailable()
    fun showProgress() = showLoading()
    fun setProgressVisible(visible: Boolean) = if (visible) showLoading() else hideLoading()
    fun hideProgress() = hideLoading()
    fun showNoNetwork() = showNoInternetDialog()
    fun showNoInternet() = showNoInternetDialog()
    fun showNetworkError() = showNoInternetDialog()
    fun showServerError() = showMessage(getString(R.string.oops_something_wrong_server))
    fun pickFile(fileName: String) = openFilePicker(fileName = fileName)
    fun showProgressDialog() = showLoading()
    fun hideProgressDialog() = hideLoading()
    fun showConnectionErrorAlert() = showNoInternetDialog()
    fun showNoInternetMessage() = showNoInternetDialog()
    fun showBackArrow() = supportActionBar?.setDisplayHomeAsUpEnabled(true)
    fun setUpBackArrow() = showBackArrow()
    fun setupTitle(title: String?) = setToolbarTitle(title)
    val appPreferences: AppPreferences get() = session
}

internal fun createLoadingDialog(context: Context): Dialog =
    Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

@Suppress("DEPRECATION")
internal fun isOnline(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

internal fun headerText(context: Context, datePosition: Int, from: Calendar, to: Calendar): String {
    if (datePosition == 0) {
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH)
        return "${format.format(from.time)} - ${format.format(to.time)}"
    }
    return context.resources.getStringArray(R.array.date_range_array)[datePosition]
}

internal fun startOfToday(): Calendar =
    Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
