package testing

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiClientProvider
import app.dashboard.LoginViewModel
import app.expense.views
import app.map.Resource
import app.utils.AppPreferences
import app.utils.AppUtils
import com.welratec.trakzeelocal.R
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import stubs.server.Store
import welratec.trakzee.fragment.LiveTracking
import welratec.trakzee.main.BottomNavigationActivity
import welratec.trakzee.main.SingleVehicleActivity
import welratec.trakzee.models.DrawerItem
import welratec.trakzee.roomdatabase.AppDatabase
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Base of the app's tests: a fresh stand-in server (and MQTT broker) per test, the app's server-lookup setting pointed
 * at it, the permissions the screens ask for granted, and helpers to log in and drive screens as the user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer
    val store: Store get() = server.store
    val app: Application get() = RuntimeEnvironment.getApplication()
    val session: AppPreferences get() = AppPreferences(app)

    @Before
    fun startServer() {
        // The stand-in's activity fills the hours before now, and many jobs show today's: just after midnight today
        // would hold nothing yet. The tests' clock (app and stand-in alike) is the machine's in a zone where it is
        // midday, one zone for the whole run.
        TimeZone.setDefault(middayZone)
        Schedulers.start()
        server = StandInServer().apply { beforeAnswer = ::afterMainThreadTask }.start()
        ApiClientProvider.reset()
        session.lookupUrl = server.url
        session.fcmToken = "stand-in-fcm-token"
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
    }

    @After
    fun stopServer() {
        stopped = true
        // The test's activities are never destroyed: their RxJava timers (a vehicle's 5-minute tooltip poll…) would
        // tick on into later tests.
        Schedulers.shutdown()
        server.shutdown()
        ApiClientProvider.reset()
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { field ->
            (field.get(null) as AppDatabase?)?.close()
            field.set(null, null)
        }
    }

    /**
     * Holds a stand-in answer until the main thread has finished the task it is running, as a network's latency does
     * on a device: Retrofit resumes a suspend call on OkHttp's thread, and a quicker answer would complete the call
     * inside its caller, before the caller observes the result.
     */
    private fun afterMainThreadTask() {
        val done = CountDownLatch(1)
        Handler(Looper.getMainLooper()).post { done.countDown() }
        // At most 10 s, and not past the test's end: the main thread then shuts the server down.
        val end = System.currentTimeMillis() + 10_000
        while (!done.await(20, TimeUnit.MILLISECONDS) && !stopped && System.currentTimeMillis() < end) Unit
    }

    @Volatile private var stopped = false

    /** Chooses the stand-in's server by name and logs in through the app's own LoginViewModel, as LoginActivity does. */
    fun login(username: String = "demo", password: String = "demo@123") {
        session.saveServerDetails("northstar", store.server.name, store.server.mqttHost, "stand-in", server.url)
        ApiClientProvider.reset()
        val model = LoginViewModel()
        var rights: Resource<*>? = null
        model.widgetRights.observeForever { rights = it }
        model.doLogin(username, password, false, AppUtils)
        waitUntil("login of $username") { rights != null || model.loginResult.value is Resource.Error }
        if (!session.isLoggedIn()) fail("login of $username failed: ${model.loginResult.value}")
    }

    /** Starts [A] with the extras [extras] sets: created, started, resumed and visible. */
    inline fun <reified A : Activity> launch(extras: Intent.() -> Unit = {}): A =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).apply(extras)).setup().get().also { idle() }

    /** The app's main screen, as login opens it. */
    fun main(): BottomNavigationActivity = launch()

    /** The main screen with [destinationId] opened from its drawer item or tab; the fragment it shows. */
    fun openScreen(destinationId: Int): Fragment {
        val activity = main()
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val item = BottomNavigationActivity.SCREEN_DESTINATIONS.entries.find { it.value == destinationId }
        if (item != null) {
            if (item.key !in session.screenInfo.orEmpty()) fail("the login grants no drawer item for ${item.key}")
            activity.onItemClick(DrawerItem().apply { screenId = item.key }, 0)
        } else if (host.navController.currentDestination?.id != destinationId) {
            activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)!!
                .selectedItemId = destinationId
        }
        waitUntil("destination $destinationId") { host.navController.currentDestination?.id == destinationId }
        idle()
        return host.childFragmentManager.primaryNavigationFragment ?: host.childFragmentManager.fragments.last()
    }

    /** Launches the activity that [from] started last, with its intent. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> next(from: Activity): A {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Logs in, opens the live map and taps the vehicle's marker; waits for the vehicle's tooltip. */
    fun open(vehicleId: Int): SingleVehicleActivity {
        login()
        val live = openScreen(R.id.liveTracking) as LiveTracking
        val p = store.latest(vehicleId)!!
        waitUntil("marker of $vehicleId") { live.osmClusterer?.items.orEmpty().any { (it as Marker).position.latitude == p.lat } }
        val map = live.osmMapView!!
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888))) // the frame the user sees
        val at = map.projection.toPixels(GeoPoint(p.lat, p.lng), null)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.x.toFloat(), at.y.toFloat(), 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a single tap is confirmed after the double-tap timeout
        val a = next<SingleVehicleActivity>(live.requireActivity())
        waitUntil("tooltip of $vehicleId") { store.address(p.lat, p.lng) in texts(a) }
        return a
    }

    /** Taps the single-vehicle screen's more-options entry [name]. */
    fun option(a: SingleVehicleActivity, name: String) {
        a.onOptionsItemSelected(RoboMenuItem(R.id.menu_more_single_vehicle))
        val list = a.findViewById<RecyclerView>(R.id.rvMoreMenu)!!
        waitUntil("option $name") { name in texts(a) || run { list.scrollBy(0, 100); false } }
        click(a, name)
    }

    /** Taps the visible text [text] in [a], through the nearest view that takes taps. */
    fun click(a: Activity, text: String) {
        var v: View? = views(a.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }
        while (!v!!.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idle()
    }

    /** Runs the main looper until [condition] holds, letting the server and background threads answer (at most [timeoutMs]). */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * In the filter dialog in front, as the user would: opens its tab [tab], taps rows so that only [keep] stay
     * checked (all, when none is given), and applies. Returns the names the tab listed.
     */
    fun applyFilter(tab: Int, vararg keep: String): List<String> {
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing }
        dialog.findViewById<View>(tab)!!.performClick()
        idle()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        fun name(row: View) = row.findViewById<TextView>(R.id.tvFilterName)!!.text.toString()
        val names = rows().map(::name)
        for (shown in names) {
            val row = rows().first { name(it) == shown }
            if (row.findViewById<CheckBox>(R.id.cbFilter)!!.isChecked != (keep.isEmpty() || shown in keep)) row.performClick()
            idle()
        }
        dialog.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menu_apply, 0)
        idle()
        return names
    }

    /** The texts of the visible TextViews under [root], RecyclerView rows included. */
    fun texts(root: View): List<String> = when {
        !root.isShown && root.parent != null -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private companion object {
        /** The zone where this run starts at 12:xx, whatever the hour on the machine. */
        val middayZone: TimeZone = TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).hour))
    }
}
