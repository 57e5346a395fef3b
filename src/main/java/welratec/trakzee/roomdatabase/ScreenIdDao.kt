package welratec.trakzee.roomdatabase

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query

/** A screen id the server pushed (alert type 4). */
@Entity(tableName = "screen_id_table")
class ScreenId(@PrimaryKey var screenId: Int = 0)

/** The pushed screen ids, each kept once; calls must run off the main thread. */
@Dao
interface ScreenIdDao {
    @Query("INSERT OR IGNORE INTO screen_id_table (screenId) VALUES (:screenId)")
    fun save(screenId: Int)
}
