package welratec.trakzee.roomdatabase

import androidx.room.Dao
import androidx.room.Query

/** The parking violations table (ParkingDetailItem); calls must run off the main thread. */
@Dao
interface ParkingDao {
    @Query("DELETE FROM parking_table")
    fun clearAll()
}
