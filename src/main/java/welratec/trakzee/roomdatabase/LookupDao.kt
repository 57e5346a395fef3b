package welratec.trakzee.roomdatabase

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import app.lookup.CodeItem

/** Lookup lists from the server (e.g. the user's languages). */
@Dao
interface LookupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<CodeItem>)
}
