package app.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Filter state an activity shares with its filter dialog: whether the screen offers to reset the
 * filter.
 */
class FilterViewModel : ViewModel() {

    val resetEnabled = MutableLiveData(false)

    fun setResetEnabled(enabled: Boolean) {
        resetEnabled.value = enabled
    }
}
