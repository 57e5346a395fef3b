package app.map

/**
 * The outcome of a server call as screens observe it.
 */
sealed class Resource<out T> {

    class Success<out T>(val data: T) : Resource<T>()

    class Error(val exception: Throwable) : Resource<Nothing>() {
        /** The exception's message, or "" when it has none. */
        val message: String
            get() = exception.message ?: ""
    }
}
