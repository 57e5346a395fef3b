package app.map

import app.api.ApiResponse

object ResourceMapper {

    /**
     * A successful envelope gives its data; any other gives an error carrying the server's message.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> map(response: ApiResponse<T>): Resource<T> =
        if (response.isSuccess()) Resource.Success(response.data as T)
        else Resource.Error(IllegalStateException(response.message))

    fun <T> toResource(response: ApiResponse<T>): Resource<T> = map(response)
}
