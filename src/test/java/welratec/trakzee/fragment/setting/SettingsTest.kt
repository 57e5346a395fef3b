package welratec.trakzee.fragment.setting

import android.content.Intent
import android.net.Uri
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppTest
import welratec.trakzee.main.LoginActivity

class SettingsTest : AppTest() {

    /** The main screen with the setting [id] opened from its overflow menu; the fragment shown. */
    private fun openSetting(id: Int): Fragment {
        val main = main()
        // The menu item ids double as destination ids, so one id both taps the item and identifies
        // the screen to wait for.
        shadowOf(main).clickMenuItem(id)
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        waitUntil("setting $id") { host.findNavController().currentDestination?.id == id }
        idle()
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun changePassword(old: String, new: String, retype: String = new): ChangePasswordFragment {
        val fragment = openSetting(R.id.changePasswordFragment) as ChangePasswordFragment
        fragment.binding.edOldPass.setText(old)
        fragment.binding.edNewPass.setText(new)
        fragment.binding.edRetypePass.setText(retype)
        // The fragment is returned without waiting, so each caller waits for what its case
        // produces: finishing, or a toast.
        shadowOf(fragment.requireActivity()).clickMenuItem(R.id.menu_save)
        return fragment
    }

    @Test
    fun k1_changePasswordLogsOutToLogin() {
        login()
        val activity = changePassword("demo@123", "demo@456").requireActivity()
        waitUntil("logged out") { activity.isFinishing }
        assertEquals("demo@456", store.user(101)!!.password)
        // A user id of 0 in the session marks the logout that follows a successful change.
        assertEquals(0, session.userId)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun k1_changePasswordShowsWhyItIsRefused() {
        login()
        changePassword("demo@123", "new@1", "new@2")
        // A mismatched retype is refused before any request, so the toast can be read at once.
        assertEquals(app.getString(R.string.retype_password_doesn_match), ShadowToast.getTextOfLatestToast())
        val activity = changePassword("wrong", "demo@456").requireActivity()
        waitUntil("server's answer") { ShadowToast.getTextOfLatestToast() == "Old password is incorrect" }
        // A wrong old password reaches the server, which keeps the stored password and sends back
        // the message shown.
        assertEquals("demo@123", store.user(101)!!.password)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun k2_startUpScreenIsSavedAndOpensFirst() {
        login()
        val fragment = openSetting(R.id.startUpScreenSelectionFragment) as StartUpScreenSelectionFragment
        // The demo login starts on the dashboard.
        assertTrue(fragment.binding.rbDashboard.isChecked)
        fragment.binding.rbObjectStatus.performClick()
        waitUntil("saved") { session.getStartUpScreen() == "2347" }
        assertEquals("2347", store.table("logins").first { it["user_id"].asInt == 101 }["selected_screen"].asString)
        // A fresh main screen opens on the start screen just saved.
        val main = main()
        assertEquals(R.id.objectStatus, main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .findNavController().currentDestination!!.id)
    }

    @Test
    fun k2_k4_serverRefusalKeepsTheSettingAndSaysSo() {
        login()
        session.projectId = 99
        (openSetting(R.id.startUpScreenSelectionFragment) as StartUpScreenSelectionFragment).binding.rbLiveTracking.performClick()
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Unknown project 99" }
        // The start screen stays at the value it had before the refused change.
        assertEquals("2323", session.getStartUpScreen())
        shadowOf(main()).clickMenuItem(R.id.menu_about_us)
        waitUntil("about us refused") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.oops_something_wrong_server) }
    }

    @Test
    fun k3_switchingProjectLogsInToIt() {
        login()
        val fragment = openSetting(R.id.applicationSelectionFragment)
        val rows = texts(fragment.requireView())
        // Only visible texts are listed, so these are the two project rows, in order.
        assertEquals(listOf("Tracking", "Vehicle on rent"), rows)
        val list = (fragment as ApplicationSelectionFragment).binding.rvProjects
        (list.findViewHolderForAdapterPosition(1)!!.itemView as RadioButton).performClick()
        // Switching logs in again, so both the new project id and a logged-in session are awaited.
        waitUntil("project switched") { session.projectId == 47 && session.isLoggedIn() }
        assertEquals(47, store.table("logins").first { it["user_id"].asInt == 101 }["selected_project"].asInt)
    }

    @Test
    fun k4_aboutUsShowsTheProjectsContacts() {
        login()
        val main = main()
        shadowOf(main).clickMenuItem(R.id.menu_about_us)
        // About us is shown as a fragment tagged "aboutUs"; the wait lasts until its contacts have
        // loaded.
        waitUntil("about us") { main.supportFragmentManager.findFragmentByTag("aboutUs")?.view?.let { "hello@northstar.example" in texts(it) } == true }
        val shown = texts(main.supportFragmentManager.findFragmentByTag("aboutUs")!!.requireView())
        assertTrue(shown.toString(), "+91 80 4000 2000" in shown && "https://northstar.example" in shown)
        // One shown text ends with the version string.
        assertTrue(shown.any { it.endsWith("2.11.64") })
    }

    @Test
    fun k5_supportShowsContactsAndDials() {
        login()
        val fragment = openSetting(R.id.supportFragment) as SupportFragment
        val shown = texts(fragment.requireView())
        assertTrue(shown.toString(), "Northstar Support" in shown && "support@northstar.example" in shown)
        fragment.binding.tvSupportMobile.performClick()
        val dial = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the support number as a tel: URI.
        assertEquals(Uri.parse("tel:+91 80 4000 1000"), dial.data)
    }

    @Test
    fun k6_supportTicketsLoadThePortal() {
        login()
        val fragment = openSetting(R.id.supportTicketFragment) as SupportTicketFragment
        assertEquals("https://support.vendor.example/portal/home", shadowOf(fragment.binding.webView).lastLoadedUrl)
        val activity = fragment.requireActivity()
        activity.onBackPressedDispatcher.onBackPressed()
        // The back press removes the fragment, whether it is still being removed or already
        // detached.
        waitUntil("back to the start tab") { fragment.isRemoving || !fragment.isAdded }
    }
}
