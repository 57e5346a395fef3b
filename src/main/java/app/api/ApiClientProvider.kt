/*
 * Builds one shared Retrofit instance lazily and keeps it in a mutable field, so the base URL,
 * user and project from the first provideRetrofit call apply to every later call until reset or
 * clearRetrofit clears it. The OkHttp client behind it stores cookies in a jar that survives
 * clearRetrofit but not reset. An interceptor appends identifying query parameters to every
 * outgoing request URL.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Response
import java.net.CookieManager
import java.util.concurrent.TimeUnit
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import com.google.gson.GsonBuilder

object ApiClientProvider {
    var retrofit: Retrofit? = null
    var cookieJar: JavaNetCookieJar? = null

    fun provideRetrofit(
        baseUrl: String,
        userId: Int,
        projectId: Int
    ): Retrofit {
        // The null check and the build happen under one class-wide lock, so concurrent first calls
        // create only one instance.
        synchronized(ApiClientProvider::class.java) {
            if (retrofit == null) {

                retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                    .addConverterFactory(SimpleXmlConverterFactory.create(Persister(AnnotationStrategy())))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .client(createHttpClient(userId, projectId))
                    .build()
            }
        }
        return retrofit!!
    }

    private fun createHttpClient(userId: Int, projectId: Int): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Reads may wait up to an hour, while opening a connection gives up after 30 seconds.
        builder.readTimeout(60, TimeUnit.MINUTES)
        builder.connectTimeout(30, TimeUnit.SECONDS)
        // The jar is created once and reused by any client built later, so cookies carry over when
        // clearRetrofit forces a rebuild.
        if (cookieJar == null) cookieJar = JavaNetCookieJar(CookieManager())
        builder.cookieJar(cookieJar!!)
        builder.addInterceptor(buildInterceptor(userId, projectId))
        // A dropped connection is not retried silently, so the error reaches the caller; passing
        // null also means no HTTP response cache is used.
        builder.retryOnConnectionFailure(false)
        builder.cache(null)
        return builder.build()
    }




    private fun buildInterceptor(userId: Int, projectId: Int): Interceptor {
        return Interceptor { chain -> addRequestHeaders(userId, projectId, chain) }
    }

    /**
     * Only the URL is rewritten; method, headers and body are kept. For example, /list?a=1 with
     * userId 5 and projectId 7 becomes /list?a=1&UserId=5&ProjectId=7&PackageName=…&VersionInfo=….
     * addQueryParameter appends, so a parameter already present would appear twice.
     */
    private fun addRequestHeaders(userId: Int, projectId: Int, chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = original.url
            .newBuilder()
            .addQueryParameter("UserId", userId.toString())
            .addQueryParameter("ProjectId", projectId.toString())
            .addQueryParameter("PackageName", "com.example.tracker")
            .addQueryParameter("VersionInfo", "2.11.64")
            .build()
        val updated = original.newBuilder()
            .url(request)
            .build()
        return chain.proceed(updated)
    }

    /**
     * The next provideRetrofit then builds a client with a new, empty cookie store, which drops
     * any session cookies.
     */
    fun reset() {
        retrofit = null
        cookieJar = null
    }

    /**
     * Forces a rebuild with new arguments on the next provideRetrofit call while keeping the
     * existing cookies.
     */
    fun clearRetrofit() {
        retrofit = null
    }

}
