package app.api

import bh.a0_2
import bh.e0_2
import bh.w_2
import bh.x_2
import java.net.CookieManager
import java.util.concurrent.TimeUnit
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister
import qm.u_2
import vc.g_2

object ApiClientProvider {
    var retrofit: u_2? = null
    var cookieJar: x_2? = null

    fun provideRetrofit(
        baseUrl: String,
        userId: Int,
        projectId: Int
    ): u_2 {
        // Only the first call builds the client. Later calls get the cached instance and their
        // baseUrl, userId and projectId are ignored until clearRetrofit or reset runs.
        synchronized(ApiClientProvider::class.java) {
            if (retrofit == null) {

                retrofit = u_2.b_2()
                    .d(baseUrl)
                    .b(rm.a_2.f(la.g_2().d().b()))
                    .b(sm.a_2.f(Persister(AnnotationStrategy())))
                    .a(g_2.d())
                    .g(createHttpClient(userId, projectId))
                    .e()
            }
        }
        return retrofit!!
    }

    private fun createHttpClient(userId: Int, projectId: Int): a0_2 {
        val builder = a0_2.a_2()
        builder.J(60, TimeUnit.MINUTES)
        builder.d(30, TimeUnit.SECONDS)
        // The cookie jar is kept when clearRetrofit runs, so cookies carry over to a rebuilt
        // client. Only reset drops them.
        if (cookieJar == null) cookieJar = x_2(CookieManager())
        builder.e(cookieJar!!)
        builder.a(buildInterceptor(userId, projectId))
        builder.K(false)
        builder.c(null)
        return builder.b()
    }




    private fun buildInterceptor(userId: Int, projectId: Int): w_2 {
        return w_2 { chain -> addRequestHeaders(userId, projectId, chain) }
    }

    /**
     * Adds these headers to every request. The ids are fixed when the client is built.
     */
    private fun addRequestHeaders(userId: Int, projectId: Int, chain: w_2.a_2): e0_2 {
        val original = chain.c()
        val request = original.j()
            .k()
            .b("UserId", userId.toString())
            .b("ProjectId", projectId.toString())
            .b("PackageName", "com.example.tracker")
            .b("VersionInfo", "2.11.64")
            .c()
        val updated = original.h()
            .g(request)
            .a()
        return chain.a(updated)
    }

    fun reset() {
        retrofit = null
        cookieJar = null
    }

    fun clearRetrofit() {
        retrofit = null
    }

}
