/*
 * Uses a local MockWebServer to check three things. provideRetrofit keeps its first instance, its
 * client adds the first call's user and project ids as query parameters, and both envelope shapes
 * parse into ApiResponse.
 */
package app.api

import io.reactivex.rxjava3.core.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class ApiClientProviderTest {
    interface Probe {
        @GET("probe")
        fun probe(): Observable<ApiResponse<List<String>>>
    }

    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Resetting the provider lets the next test build a new instance with its own URL and ids.
        ApiClientProvider.reset()
        server.shutdown()
    }

    @Test
    fun sendsTheIdsOfTheFirstBuildAndReadsTheEnvelope() {
        server.enqueue(MockResponse().setBody("""{"result":"1","message":"ok","data":["a"]}"""))
        // The failure body uses upper-case keys; from it the test expects isSuccess false and
        // message "no".
        server.enqueue(MockResponse().setBody("""{"RESULT":"FAIL","MSG":"no"}"""))
        val retrofit = ApiClientProvider.provideRetrofit(server.url("/").toString(), 7, 37)
        // The second call's URL and ids are ignored, and the same instance comes back.
        assertSame(retrofit, ApiClientProvider.provideRetrofit("http://127.0.0.1:9/", 8, 38))
        val api = retrofit.create(Probe::class.java)

        val ok = api.probe().blockingFirst()
        assertTrue(ok.isSuccess())
        assertEquals(listOf("a"), ok.data)
        val url = server.takeRequest().requestUrl!!
        assertEquals("7", url.queryParameter("UserId"))
        assertEquals("37", url.queryParameter("ProjectId"))

        val failed = api.probe().blockingFirst()
        assertFalse(failed.isSuccess())
        assertEquals("no", failed.message)
    }
}
