package app.reports

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.settings.ReportViewMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.Header

/**
 * The reports' local store: column headers per report screen and the chosen view mode per report,
 * kept as JSON in their own preferences file so they outlive the process.
 */
object ReportDatabase {

    private val gson = Gson()
    private val viewModes = HashMap<Int, MutableLiveData<ReportViewMode?>>()

    private val prefs
        get() = VTSApplication.instance.getSharedPreferences("report_store", Context.MODE_PRIVATE)

    fun headerDao() = HeaderDao

    fun viewModeDao() = ViewModeDao

    object HeaderDao {
        /** The cached headers of one report screen, or null when none were saved. */
        fun getHeaders(screenId: Int): List<Header>? {
            val json = prefs.getString("headers_$screenId", null) ?: return null
            return gson.fromJson<ArrayList<Header>>(json, object : TypeToken<ArrayList<Header>>() {}.type)
        }

        /** Saves headers under the screen id each carries. */
        fun save(headers: List<Header>) {
            headers.groupBy { it.screenId }.forEach { (screenId, list) ->
                prefs.edit().putString("headers_$screenId", gson.toJson(list)).apply()
            }
        }
    }

    object ViewModeDao {
        /** The stored mode of one report (null when the user never chose one); updated on each save. */
        fun getViewMode(reportId: Int): LiveData<ReportViewMode?> =
            viewModes.getOrPut(reportId) {
                val json = prefs.getString("view_mode_$reportId", null)
                MutableLiveData(json?.let { gson.fromJson(it, ReportViewMode::class.java) })
            }

        fun save(mode: ReportViewMode) {
            prefs.edit().putString("view_mode_${mode.reportId}", gson.toJson(mode)).apply()
            viewModes[mode.reportId]?.value = mode
        }

        /** Replaces the stored modes with the ones the server keeps for the user (at login). */
        fun saveAll(modes: List<ReportViewMode>?) {
            modes?.forEach { save(it) }
        }
    }
}
