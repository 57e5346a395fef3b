package app.reports

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.settings.ReportViewMode

/** The view mode (table or cards) chosen per report. */
@Dao
interface ViewModeDao {
    @Query("SELECT * FROM report_view_mode WHERE reportId = :reportId")
    fun getViewMode(reportId: Int): LiveData<ReportViewMode?>

    @Query("SELECT * FROM report_view_mode WHERE reportId = :reportId")
    fun get(reportId: Int): LiveData<ReportViewMode?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setReportViewMode(mode: ReportViewMode)

    /** The modes the server keeps for the user (login). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveReportViewModes(modes: List<ReportViewMode>)
}
