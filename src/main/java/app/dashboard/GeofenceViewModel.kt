package app.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import welratec.trakzee.models.GeofenceDataBean
import welratec.trakzee.roomdatabase.AppDatabase
import java.util.concurrent.Executors

/**
 * The geofences a map screen draws: those checked in the local table, loaded when the view model
 * is created and again on each refreshGeofences.
 */
class GeofenceViewModel(application: Application) : AndroidViewModel(application) {

    val geofenceData = MutableLiveData<ArrayList<GeofenceDataBean?>>()

    /** The same list, as the single-vehicle screen observes it. */
    val geofenceLiveData = MutableLiveData<ArrayList<GeofenceDataBean>>()

    init {
        refreshGeofences()
    }

    fun refreshGeofences() {
        val dao = AppDatabase.getInstance(getApplication()).geofenceDao()
        executor.execute {
            val shapes = dao.getCheckedGeofences().map { it.shape() }
            geofenceData.postValue(ArrayList(shapes))
            geofenceLiveData.postValue(ArrayList(shapes))
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
    }
}
