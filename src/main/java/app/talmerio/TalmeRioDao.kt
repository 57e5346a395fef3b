/*
 * Reads and replaces the rows of object_expiry_table through Room; getAll returns LiveData that
 * updates when the table changes.
 */
package app.talmerio

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TalmeRioDao {
    @Query("SELECT * FROM object_expiry_table")
    fun getAll(): LiveData<List<TalmeRioItem>>

    @Query("DELETE FROM object_expiry_table")
    suspend fun deleteAll(): Int

    @Insert
    suspend fun insertAll(list: ArrayList<TalmeRioItem>)

    /**
     * Delete and insert share one transaction, so either both take effect or neither does.
     */
    @Transaction
    suspend fun deleteInsertTransaction(list: ArrayList<TalmeRioItem>) {
        deleteAll()
        insertAll(list)
    }
}
