package app.errors

import android.app.Activity
import android.widget.Toast
import app.map.Resource
import app.map.ResultState
import com.welratec.trakzeelocal.R
import retrofit2.HttpException
import java.io.IOException

object ErrorHandler {

    /**
     * Shows the user why a call failed: the server's own message for a rejected request, else a
     * fixed text for an unreachable server, an HTTP error or anything else. A success is ignored.
     */
    fun handle(result: Resource<*>, activity: Activity?) {
        if (result !is Resource.Error || activity == null || activity.isFinishing) return
        val message = when (val e = result.exception) {
            is IOException -> activity.getString(R.string.server_unreachable)
            is HttpException -> activity.getString(R.string.oops_something_wrong_server)
            is IllegalStateException ->
                result.message.ifEmpty { activity.getString(R.string.oops_something_wrong) }
            else -> activity.getString(R.string.oops_something_wrong)
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /** The same for the payment screens' states: only an ErrorState is shown. */
    fun handle(result: ResultState<*>, activity: Activity?) {
        if (result is ResultState.ErrorState) handle(Resource.Error(result.exception), activity)
    }

    // Names callers use (aliases of handle).
    fun handleError(result: Resource<*>, activity: Activity?) = handle(result, activity)
}
