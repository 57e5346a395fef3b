/*
 * Wires the post-login navigation. onCreate inflates nav_main and picks its start destination from
 * the intent or the user's start-up screen. The bottom bar, drawer and overflow menu all move
 * through navigateTo on the same NavController. Destination changes flow back into the toolbar
 * title and the checked tab. MainViewModel is asked for object expiry and filter items, and a
 * notification counts the objects found expired.
 */
package welratec.trakzee.main

import adapters.DrawerAdapter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.dialogs.BaseActivity
import app.layout.binding.ActivityBottomNavigationBinding
import app.utils.AppUtils
import app.viewmodel.MainViewModel
import com.welratec.trakzeelocal.R
import notifications.NotificationHelper
import welratec.trakzee.fragment.setting.AboutUsBottomSheetDialog
import welratec.trakzee.models.DrawerItem

/**
 * The main screen after login: the three tabs (dashboard, live tracking, object status), the
 * drawer of the report screens the user has rights to (login's screen ids), and the settings in
 * the overflow menu. The first tab shown is the user's start-up screen.
 */
class BottomNavigationActivity :
    BaseActivity<ActivityBottomNavigationBinding>(ActivityBottomNavigationBinding::inflate),
    DrawerAdapter.OnItemClickListener {

    private lateinit var navController: NavController
    private lateinit var drawerToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navHost = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHost.navController
        val graph = navController.navInflater.inflate(R.xml.nav_main)
        // Must be set before setGraph, which navigates to the start destination at once with
        // startArguments.
        graph.startDestination = getStartDestination()
        val startArguments = Bundle()
        // Only a violation launch forwards the object ids, and only to the start destination.
        if (intent.getBooleanExtra("isFromViolation", false)) {
            startArguments.putIntArray("violationObjectId", intent.getIntArrayExtra("violationObjectId"))
        }
        navController.setGraph(graph, startArguments)

        // Set before the listener below is attached, so it does not trigger a second navigation.
        binding.bottomNavigation.selectedItemId = graph.startDestination
        // Reselecting the tab already shown does nothing; returning true keeps the item
        // highlighted.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            if (navController.currentDestination?.id != item.itemId) navigateTo(item.itemId)
            true
        }
        // Keeps the bottom bar in step when navigation comes from the drawer, the menu or back;
        // findItem gives null for destinations that are not tabs, so nothing is checked then.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            supportActionBar?.title = destination.label
            binding.bottomNavigation.menu.findItem(destination.id)?.isChecked = true
        }

        // The toggle must listen to the drawer to animate the home icon; syncState draws it for
        // the drawer's current state.
        drawerToggle = ActionBarDrawerToggle(this, binding.drawerLayout, R.string.open_drawer, R.string.close_drawer)
        binding.drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        drawerToggle.syncState()
        val drawerAdapter = DrawerAdapter(this, this)
        binding.rvDrawer.adapter = drawerAdapter
        drawerAdapter.submitItems(getDrawerItems())

        intent.getStringExtra("warningMessage")?.let {
            // An empty warning shows no dialog.
            if (it.isNotEmpty()) AppUtils.showInfoDialog(this, it)
        }
        val mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]
        mainViewModel.userObjects.observe(this) { objects ->
            val expired = objects.count { it.status == 0 && !it.isVehicleSuspend }
            // No notification when the count is zero.
            if (expired > 0) NotificationHelper(this).notifyExpiredObjects(session, expired)
        }
        mainViewModel.loadObjectExpiry()
        mainViewModel.loadFilterItems()
    }

    /** A parking violation opens the live map, a saved dashboard form the dashboard, else the start-up screen. */
    private fun getStartDestination(): Int = when {
        // A violation launch wins if both extras are true; any unknown start-up screen value falls
        // back to the dashboard.
        intent.getBooleanExtra("isFromViolation", false) -> R.id.liveTracking
        intent.getBooleanExtra("isFromDashboardTableForm", false) -> R.id.dashboardFragment
        else -> when (session.getStartUpScreen()) {
            "2032" -> R.id.liveTracking
            "2347" -> R.id.objectStatus
            else -> R.id.dashboardFragment
        }
    }

    /** The screens of the user's screen ids that this app has, in the order the server sent them. */
    private fun getDrawerItems(): ArrayList<DrawerItem> {
        val items = ArrayList<DrawerItem>()
        // distinct drops repeated ids and the filter drops ids with no destination, so every
        // drawer item can be opened: [1228, 1228, 9999] gives one item. A null screen list gives
        // an empty drawer.
        session.screenInfo.orEmpty().distinct().filter { SCREEN_DESTINATIONS.containsKey(it) }.forEach {
            items.add(DrawerItem().apply { screenId = it })
        }
        return items
    }

    private fun navigateTo(destinationId: Int) {
        // Pops back to the start destination (kept) before each move, and single-top avoids a
        // duplicate. After navigateTo the stack holds the start screen and the new one, so back
        // always returns to the start tab.
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setPopUpTo(navController.graph.startDestination, false)
            .build()
        navController.navigate(destinationId, null, options)
    }

    override fun onItemClick(item: DrawerItem, position: Int) {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        // An id missing from the map is ignored, though getDrawerItems has already filtered such
        // ids out.
        SCREEN_DESTINATIONS[item.screenId]?.let { navigateTo(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_settings, menu)
        // These two items are shown only when the session flags allow; the safe call copes with a
        // menu lacking them.
        menu.findItem(R.id.changePasswordFragment)?.isVisible = session.showChangePassword
        menu.findItem(R.id.supportFragment)?.isVisible = session.showSupportDetail
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle handles the home button first, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) return true
        return when (item.itemId) {
            R.id.menu_about_us -> {
                AboutUsBottomSheetDialog().show(supportFragmentManager, "aboutUs")
                true
            }
            // These menu item ids double as navigation destination ids, so the item id is
            // navigated to directly.
            R.id.applicationSelectionFragment, R.id.startUpScreenSelectionFragment, R.id.changePasswordFragment,
            R.id.supportFragment, R.id.supportTicketFragment -> {
                navigateTo(item.itemId)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Keys must match the server's screen id strings exactly; getDrawerItems and onItemClick both
     * read this map.
     */
    companion object {
        /** Server screen id (login's screen info) to the drawer's destination. */
        val SCREEN_DESTINATIONS = mapOf(
            "1228" to R.id.travelSummaryFragment,
            "1218" to R.id.quasaVoFragment,
            "1427" to R.id.ixlaRelFragment,
            "1430" to R.id.acSummaryFragment,
            "1785" to R.id.rfidSummaryFragment,
            "1285" to R.id.digitalPortSummaryFragment,
            "1397" to R.id.pririTroFragment,
            "1245" to R.id.smsEmailSummaryFragment,
            "2318" to R.id.geofenceHistorySummaryFragment,
            "2316" to R.id.poiVisitSummaryFragment,
            "2329" to R.id.dormeRaSummaryFragment,
            "3364" to R.id.adasDmsObjectSummaryFragment,
            "3365" to R.id.adasDmsDriverSummaryFragment,
            "2812" to R.id.valmeDorSummaryFragment,
            "3232" to R.id.lockUnlockSummaryFragment,
            "3229" to R.id.cyviLixSummaryFragment,
            "2672" to R.id.velraTroSummaryFragment,
            "2703" to R.id.fuelConsumptionSummaryFragment,
            "2903" to R.id.fuelFillDrainSummaryFragment,
            "1864" to R.id.rpmStatusFragment,
            "1865" to R.id.rpmSummaryFragment,
            "0000" to R.id.talmeRioFragment,
            "2253" to R.id.creditReportFragment,
            "3023" to R.id.expenseOverviewFragment,
            "3030" to R.id.expenseSummaryFragment,
            "3031" to R.id.vehicleCostSummaryFragment,
            "3213" to R.id.categoryWiseExpenseSummaryFragment,
            "3021" to R.id.reminderStatusFragment,
            "2737" to R.id.brinoLinFragment,
            "2745" to R.id.vorVehicleActivity,
            "2436" to R.id.addPaymentPrepaidFragment,
            "2258" to R.id.addPaymentPostPaidFragment,
            "2910" to R.id.paymentHistoryFragment,
            "1374" to R.id.tripSummaryFragment,
            "3287" to R.id.fuelTripSummaryFragment,
            "1246" to R.id.idleSummaryFragment,
            "1361" to R.id.acMisusedSummaryFragment,
            "2326" to R.id.alertSummaryFragment,
            "2813" to R.id.ragScoreSummaryFragment,
            "2257" to R.id.scheduleCommandOverviewFragment,
            "1200" to R.id.announcementOverviewFragment,
            "1206" to R.id.reminderOverviewFragment,
            "2705" to R.id.fuelUsageSummaryFragment,
            "2707" to R.id.eventWiseFuelUsageSummaryFragment,
            "2670" to R.id.temperatureSummaryFragment,
            "2254" to R.id.debitSummaryFragment,
            "2740" to R.id.rentSummaryFragment,
            "2741" to R.id.rentStatusFragment,
            "2742" to R.id.vehicleUtilizationFragment,
            "3230" to R.id.violationSummaryFragment,
            "2891" to R.id.efficiencySummaryFragment,
            "2927" to R.id.tireAllocationSummaryFragment,
            "1230" to R.id.speedVsDistanceFragment,
            "1431" to R.id.inactiveSummaryFragment
        )
    }
}
