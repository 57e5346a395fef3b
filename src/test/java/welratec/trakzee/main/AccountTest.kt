/*
 * Drives the account screens end to end under Robolectric. Each test launches activities, types
 * into their bindings and clicks, then polls with waitUntil until the app's asynchronous calls
 * return. It then checks the session, the started intent, the latest toast or dialog, or the
 * store. The private helpers build on one another: loginScreen puts a server into the session and
 * runs the splash to reach the login screen, signUp goes on from there to the sign-up form, and
 * submit fills and taps the login form. Toast checks read only the latest toast, so each one must
 * follow the action it belongs to.
 */
package welratec.trakzee.main

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import welratec.trakzee.models.SignUpItem
import java.time.Duration

/** A1–A6: start, server by name, login, forgotten password, sign-up and registration against the stand-in server. */
class AccountTest : AppTest() {

    /**
     * Text of the most recent toast, or null when none has been shown; each new toast replaces the
     * one a test compares against.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** The login screen, as the start opens it once the server is chosen. */
    private fun loginScreen(): LoginActivity {
        // With server details already saved, the splash goes to the login screen rather than to
        // the server-connect screen that a2 reaches with an empty session.
        session.saveServerDetails("northstar", store.server.name, store.server.mqttHost, "stand-in", server.url)
        val splash = launch<SplashScreenActivity>()
        // Advancing the main looper by two seconds lets the splash's delayed step run, so next can
        // then read the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the splash's delay
        return next(splash)
    }

    /** The login screen's sign-up with [imei] submitted; waits until it opens the registration. */
    private fun signUp(imei: String): SignUpActivity = next<SignUpActivity>(loginScreen().apply { binding.btnSignUp.performClick() }).apply {
        binding.etIMEINumber.setText(imei)
        binding.btnSubmit.performClick()
        // peekNextStartedActivity does not consume the intent, so the caller can still take it
        // with nextStartedActivity or next.
        waitUntil("registration") { shadowOf(this).peekNextStartedActivity() != null }
    }

    /**
     * Validation runs on the tap itself, so empty or blank input shows its toast at once without
     * any wait.
     */
    private fun LoginActivity.submit(username: String, password: String) {
        val views = binding
        views.edUserName.setText(username)
        views.edPassword.setText(password)
        views.btnLoginConnect.performClick()
    }

    @Test
    fun a1_startWithStoredLoginOpensMainScreen() {
        // With a stored login the splash skips the login screen entirely, and the session still
        // holds user id 101 afterwards.
        login()
        val splash = launch<SplashScreenActivity>()
        // nextStartedActivity consumes intents, so polling keeps reading until the splash has
        // started the main screen.
        waitUntil("main screen") { shadowOf(splash).nextStartedActivity?.component?.className == BottomNavigationActivity::class.java.name }
        assertEquals(101, session.userId)
    }

    @Test
    fun a2_connectToServerByNameAfterAMistypedOne() {
        // No server is saved in this test, so the splash leads to the server-connect screen.
        val splash = launch<SplashScreenActivity>()
        val connect = next<ServerConnectActivity>(splash)
        connect.binding.apply {
            edServerConnect.setText("nowhere")
            ivConnect.performClick()
        }
        // A name the server does not know yields the invalid-name toast and leaves the session
        // unconfigured.
        waitUntil("message") { toast() == app.getString(R.string.invalid_server_name) }
        assertFalse(session.isServerConfigured)
        connect.binding.apply {
            // A known name finishes the connect screen, starts login and writes the server's name
            // and base URL into the session.
            edServerConnect.setText("Northstar")
            ivConnect.performClick()
        }
        waitUntil("login screen") { connect.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(connect).nextStartedActivity.component!!.className)
        assertEquals(store.server.name, session.serverName)
        assertEquals(server.url, session.baseUrl)
    }

    @Test
    fun a3_logInOpensMainScreenWithTheUsersRights() {
        val login = loginScreen()
        login.submit("demo", "demo@123")
        waitUntil("main screen") { login.isFinishing }
        assertEquals(BottomNavigationActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // A successful login stores user 101 and the rights the server returned; screenInfo and
        // the start-up screen are compared as the raw ids the session holds.
        assertEquals(101, session.userId)
        assertTrue("1228" in session.screenInfo.orEmpty())
        assertEquals("2323", session.getStartUpScreen())
    }

    @Test
    fun a3_rejectedLogins() {
        val login = loginScreen()
        // Empty fields and a blank password are each rejected locally with their own message.
        login.submit("", "")
        assertEquals(app.getString(R.string.enter_user_name_password), toast())
        login.submit("demo", " ")
        assertEquals(app.getString(R.string.enter_password), toast())
        assertTrue("login can be tapped again", login.binding.btnLoginConnect.isEnabled)
        // A wrong password shows the server's refusal text and leaves the session logged out.
        login.submit("demo", "wrong")
        waitUntil("refusal") { toast() == "Invalid username or password" }
        assertFalse(session.isLoggedIn())
        // This user is refused with a dialog instead of a toast, and no session is created.
        login.submit("former", "former@123")
        waitUntil("block dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(session.isLoggedIn())
    }

    @Test
    fun a4_forgotPasswordSendsInstructions() {
        val login = loginScreen()
        login.binding.tvForgotPassword.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The username field and submit button belong to the dialog, so they are looked up on it
        // rather than on the activity.
        dialog.findViewById<EditText>(R.id.etUserName)!!.setText("demo")
        dialog.findViewById<AppCompatButton>(R.id.btnSubmit)!!.performClick()
        waitUntil("reply") { toast() == "Password reset instructions were sent to demo@northstar.example" }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun a5_signUpWithAStockImeiOpensRegistration() {
        val signUp = signUp("356307042441010")
        val intent = shadowOf(signUp).nextStartedActivity
        assertEquals(RegistrationActivity::class.java.name, intent.component!!.className)
        // The IMEI travels as a Long extra, with 0 as the default when it is absent, alongside the
        // SignUpItem for the device.
        assertEquals(356307042441010L, intent.getLongExtra("imeiNo", 0))
        assertEquals(7, (intent.getSerializableExtra("signUpData") as SignUpItem).gpsDeviceModelId)

        signUp.binding.apply {
            // The same sign-up screen is reused for a second IMEI after the first one has opened
            // registration.
            etIMEINumber.setText("356307042441001")
            btnSubmit.performClick()
        }
        waitUntil("refusal") { toast() == "This IMEI is already registered" }
    }

    @Test
    fun a6_registerAccountAndFirstVehicleThenLogIn() {
        val registration = next<RegistrationActivity>(signUp("356307042441010"))
        val form = registration.binding
        // With every field empty, the message shown is the object name one.
        form.registerButton.performClick()
        assertEquals(app.getString(R.string.object_name_validation_message), toast())
        form.objectName.setValueText("New Van")
        form.name.setValueText("New Owner")
        form.userNameEmail.setValueText("owner@new.example")
        form.password.setValueText("secret1")
        form.retypePassword.setValueText("secret1")
        form.plateNumber.setValueText("KA09NV0001")
        form.registerButton.performClick()
        waitUntil("registration") { registration.isFinishing }
        assertEquals(app.getString(R.string.registration_success), toast())
        // single fails unless exactly one stored vehicle has the new IMEI.
        val vehicle = store.vehicles.single { it.imei == "356307042441010" }
        assertEquals("New Van", vehicle.name)
        assertNotNull(store.userByName("owner@new.example"))
        // Registration hands over to the login screen, where the new credentials reach the main
        // screen.
        val login = next<LoginActivity>(registration)
        login.submit("owner@new.example", "secret1")
        waitUntil("main screen") { login.isFinishing }
        assertEquals(BottomNavigationActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
