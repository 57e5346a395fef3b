package testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.welratec.trakzeelocal.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import welratec.trakzee.main.BottomNavigationActivity
import welratec.trakzee.main.LoginActivity
import welratec.trakzee.main.ServerConnectActivity
import java.io.File

/**
 * The start (README): the host's part of running the app. Starts the stand-in server, launches the manifest's launcher
 * activity, connects to the stand-in's server by name, logs in with each of its accounts (demo, whose start screen is the
 * dashboard, and south, whose start screen is live tracking) and reaches the main screen, saving a PNG of each screen
 * under target/start/. Run with `mvn -B test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() = start("demo", "demo@123")

    @Test
    fun startAsSouth() = start("south", "south@123")

    private fun start(username: String, password: String) {
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = Robolectric.buildActivity(Class.forName(launcher().component!!.className) as Class<Activity>, launcher())
            .setup().get()
        var step = 1
        while (screen !is BottomNavigationActivity) {
            save(screen, username, step++)
            when (screen) {
                is ServerConnectActivity -> screen.binding.apply {
                    edServerConnect.setText("northstar")
                    ivConnect.performClick()
                }
                is LoginActivity -> screen.binding.apply {
                    edUserName.setText(username)
                    edPassword.setText(password)
                    btnLoginConnect.performClick()
                }
            }
            waitUntil("the screen after ${screen.javaClass.simpleName}", 30000) { shadowOf(screen).peekNextStartedActivity() != null }
            screen = next(screen)
        }
        waitUntil("the main screen's content", 30000) { (screen as BottomNavigationActivity).supportFragmentManager.fragments.isNotEmpty() }
        Thread.sleep(2000)
        idle()
        save(screen, username, step)
        println("Start: $username reached ${screen.javaClass.simpleName}; screens saved in ${out.absolutePath}")
    }

    private fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun save(activity: Activity, username: String, step: Int) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "%s-%02d-%s.png".format(username, step, activity.javaClass.simpleName)).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
