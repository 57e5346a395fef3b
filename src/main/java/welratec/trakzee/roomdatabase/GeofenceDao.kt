package welratec.trakzee.roomdatabase

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The geofence table; every call but getAllGeofences must run off the main thread. */
@Dao
interface GeofenceDao {
    @Query("SELECT * FROM geofence_table")
    fun getAllGeofences(): LiveData<List<Geofence>>

    @Query("SELECT * FROM geofence_table WHERE isChecked = 1")
    fun getCheckedGeofences(): List<Geofence>

    @Query("UPDATE geofence_table SET isChecked = :checked")
    fun setAllChecked(checked: Boolean)

    /** Ids as text, e.g. ["12", "15"]; SQLite compares them with the integer ids. */
    @Query("UPDATE geofence_table SET isChecked = :checked WHERE geofenceId IN (:geofenceIds)")
    fun setChecked(checked: Boolean, geofenceIds: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(geofences: List<Geofence>)

    @Query("DELETE FROM geofence_table")
    fun clearAll()
}
