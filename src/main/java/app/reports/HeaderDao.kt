package app.reports

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import welratec.trakzee.models.Header

/** The report column headers kept per screen; reads must run off the main thread. */
@Dao
interface HeaderDao {
    @Query("SELECT * FROM report_header WHERE screenId = :screenId")
    fun getHeaders(screenId: Int): List<Header>

    @Query("SELECT * FROM report_header WHERE screenId = :screenId")
    fun fetch(screenId: Int): List<Header>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(headers: List<Header>)
}
