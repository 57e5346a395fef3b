package app.map

import android.app.Activity
import androidx.fragment.app.Fragment
import app.dialogs.BaseActivity
import app.dialogs.BaseFragment
import app.errors.ErrorHandler
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Observes one server call made for [host], a BaseActivity or BaseFragment (or any activity).
 * When the call ends the host's loading indicator is hidden; a failure is also reported on it.
 */
abstract class BaseObserver<T : Any>(private val host: Any?) : Observer<T> {

    abstract fun onSuccess(response: T)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        hideHostLoading()
        val activity = host as? Activity ?: (host as? Fragment)?.activity
        ErrorHandler.handle(Resource.Error(e), activity)
    }

    override fun onComplete() {
        hideHostLoading()
    }

    private fun hideHostLoading() {
        when (host) {
            is BaseActivity<*> -> host.hideLoading()
            is BaseFragment<*> -> host.hideLoading()
        }
    }
}
