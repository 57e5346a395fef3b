package app.map

import app.api.ApiResponse

/**
 * The state of a server call as the payment screens observe it: under way, done with data, or
 * failed.
 */
sealed class ResultState<out T> {

    class LoadingState(val message: String) : ResultState<Nothing>()

    class SuccessState<out T>(val data: T) : ResultState<T>()

    class ErrorState(val exception: Throwable) : ResultState<Nothing>()
}

/**
 * A successful envelope with data gives its data; any other gives an error carrying the server's
 * message.
 */
fun <T> ApiResponse<T>.toResultState(): ResultState<T> {
    val value = data
    return if (isSuccess() && value != null) ResultState.SuccessState(value)
    else ResultState.ErrorState(IllegalStateException(message))
}
