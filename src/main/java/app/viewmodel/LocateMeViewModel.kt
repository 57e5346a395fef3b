package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by the host and the live map: true asks the map to show the user's own location. */
class LocateMeViewModel : ViewModel() {
    val locateMe = MutableLiveData<Boolean>()
}
