package app.viewmodel

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A periodic tick for screens that poll the server. Each tick posts the milliseconds elapsed since
 * the timer started; observers may set the value back to null once they have handled it.
 */
class TimerViewModel : ViewModel() {

    private val timerLiveData = MutableLiveData<Long?>()
    private var timerJob: Job? = null

    fun getTimerLiveData(): MutableLiveData<Long?> = timerLiveData

    /** Restarts the timer: the first tick after [initialDelay] ms, then one every [period] ms. */
    fun startTimer(initialDelay: Long, period: Long) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            delay(initialDelay)
            val start = SystemClock.elapsedRealtime()
            while (isActive) {
                timerLiveData.value = SystemClock.elapsedRealtime() - start
                delay(period)
            }
        }
    }
}
