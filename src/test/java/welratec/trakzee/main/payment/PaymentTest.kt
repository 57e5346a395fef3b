/*
 * Drives the prepaid, postpaid and history payment screens reached from the drawer, and checks the
 * bills they compute against the store's tables. The payment pages are fragments inside one
 * NavHostFragment, so tests find the current page through its primaryNavigationFragment and wait
 * for it to change after a tap. The helpers work on view trees: find walks a tree depth first, tap
 * climbs from a text to its first clickable ancestor, and pick clicks an item in the latest
 * dialog's ListView. Server replies arrive asynchronously, so reads follow waitUntil or idle.
 */
package welratec.trakzee.main.payment

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.filter.PaymentFilterDialog
import app.map.ResultState
import com.google.gson.JsonObject
import com.welratec.trakzeelocal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.PaymentViewModel
import testing.AppTest
import java.time.Duration

/** Payments (I1–I3): the demo user's company is billed 250 a vehicle a month, plus 18 % tax (payments.json). */
class PaymentTest : AppTest() {

    /** Picks [text] in the drop-down list the screen opened last. */
    private fun pick(text: String) {
        // Takes the first ListView in depth-first order under the latest dialog; the cast fails if
        // there is none.
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        // first throws when the text is not among the items, which fails the test before any
        // click.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        list.performItemClick(null, index, 0)
        idle()
    }

    /**
     * Parent before children, depth first, returning the first match or null.
     */
    private fun find(root: View, match: (View) -> Boolean): View? = if (match(root)) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /** Taps the row (the first clickable view around the text) showing [text] in [dialog]. */
    private fun tap(dialog: Dialog, text: String) {
        waitUntil(text) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a frame: the list is laid out
            text in texts(dialog.window!!.decorView)
        }
        var view = find(dialog.window!!.decorView) { it is TextView && it.text.toString() == text && it.isShown }!!
        // Climbs through the parents until one has a click listener; the cast fails if the root is
        // passed without finding one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    /**
     * The fields are read in a fixed order, so two reads compare position by position.
     */
    private fun choices(form: AddPaymentPrepaidFragment) = with(form.binding) {
        listOf(resellerField, companyField, paymentMethodField, durationField, nameField, emailField, mobileField).map { it.valueText }
    }

    /** The rows the payment summary shows, once the form's submit has led there. */
    private fun bill(host: NavHostFragment): List<String?> {
        waitUntil("the summary") { host.childFragmentManager.primaryNavigationFragment is PaymentSummaryFragment }
        val summary = (host.childFragmentManager.primaryNavigationFragment as PaymentSummaryFragment).binding
        // Hidden rows are dropped, which is why the postpaid summary yields four values and the
        // prepaid one six.
        return with(summary) { listOf(vehiclesField, durationField, gatewayField, amountField, taxField, totalField) }
            .filter { it.isVisible }.map { it.valueText }
    }

    /** The payment history screen from the drawer, and the filter it opens with. */
    private fun history(): Pair<PaymentHistoryFragment, PaymentFilterDialog> =
        openScreen(R.id.paymentHistoryFragment) as PaymentHistoryFragment to
            ShadowDialog.getShownDialogs().filterIsInstance<PaymentFilterDialog>().single()

    @Test
    fun i1_prepaidRechargeBillsChosenVehiclesForTheChosenDuration() {
        login()
        val form = openScreen(R.id.addPaymentPrepaidFragment) as AddPaymentPrepaidFragment
        waitUntil("payment info") { form.binding.nameField.valueText == "Demo Admin" }
        assertEquals("Northstar Logistics", form.binding.companyField.valueText)
        assertEquals("0.0", form.binding.billAmountField.valueText) // no bill before the vehicles are chosen
        form.binding.paymentMethodField.valueTextView!!.performClick()
        pick("Stripe")
        form.binding.durationField.valueTextView!!.performClick()
        pick("6 Months")
        val chosen = choices(form)
        assertTrue(chosen.none { it.isNullOrEmpty() })
        form.binding.vehicleCountField.valueTextView!!.performClick()
        val host = form.parentFragment as NavHostFragment
        waitUntil("vehicle selection") { host.childFragmentManager.primaryNavigationFragment is PaymentVehicleSelectFragment }
        val select = host.childFragmentManager.primaryNavigationFragment as PaymentVehicleSelectFragment
        // Waits for all six of the company's vehicles to be listed.
        waitUntil("vehicles") { select.binding.vehicleList.adapter?.count == 6 }
        listOf(0, 1).forEach { select.binding.vehicleList.performItemClick(null, it, 0) } // Truck 01, Sales Car
        select.binding.doneButton.performClick()
        waitUntil("the bill") { (host.childFragmentManager.primaryNavigationFragment as? AddPaymentPrepaidFragment)
            ?.binding?.billAmountField?.valueText == "3540.0" } // 2 vehicles × 6 months × 250 + 18 %
        val page = host.childFragmentManager.primaryNavigationFragment as AddPaymentPrepaidFragment
        assertEquals("2", page.binding.vehicleCountField.valueText)
        // The other choices on the page shown after the vehicle selection equal those made before
        // it.
        assertEquals(chosen, choices(page)) // kept through the vehicle selection
        page.binding.submitButton.performClick()
        // Summary rows: 2 vehicles, 6 Months and Stripe, then 2 × 6 × 250 = 3000.00, 18 % of that
        // = 540.00, and 3540.00 in total.
        assertEquals(listOf("2", "6 Months", "Stripe", "3000.00", "540.00", "3540.00"), bill(host))
        // Submitting leaves every payment intent at status requires_payment_method.
        assertTrue(store.table("paymentIntents").all { it["status"].asString == "requires_payment_method" })
    }

    @Test
    fun i2_postpaidSubmitShowsTheDueBillWithAnUnpaidPaymentSecret() {
        login()
        val form = openScreen(R.id.addPaymentPostPaidFragment) as AddPaymentPostPaidFragment
        // Last month's unpaid bill: the 5 vehicles not expired × 250, plus 18 %.
        waitUntil("the due bill") { form.binding.billAmountView.valueText == "1475.0" }
        form.binding.paymentTypeView.valueTextView!!.performClick()
        pick("Stripe")
        // Reading the view model scoped to the activity gives access to the secret the form
        // requested.
        val model = ViewModelProvider(form.requireActivity())[PaymentViewModel::class.java]
        waitUntil("the secret") { model.paymentSecret.value is ResultState.SuccessState }
        val secret = (model.paymentSecret.value as ResultState.SuccessState<JsonObject>).data["secret_key"].asString
        val intent = store.table("paymentIntents").single()
        // The secret handed to the form is the one stored with the single intent, and that intent
        // is for the whole 1475.0.
        assertEquals(intent["secret"].asString, secret)
        assertEquals(1475.0, intent["amount"].asDouble, 0.001)
        form.binding.submitButton.performClick()
        // Postpaid rows: Stripe, 5 × 250 = 1250.00, 18 % of that = 225.00, and 1475.00 in total.
        assertEquals(listOf("Stripe", "1250.00", "225.00", "1475.00"), bill(form.parentFragment as NavHostFragment))
        assertEquals("requires_payment_method", store.table("paymentIntents").single()["status"].asString)
    }

    @Test
    fun i2_nothingDueGetsNoSecretAndCannotBeSubmitted() {
        // Marking every bill paid before login leaves nothing due.
        store.table("bills").forEach { it.addProperty("status", "PAID") }
        login()
        val form = openScreen(R.id.addPaymentPostPaidFragment) as AddPaymentPostPaidFragment
        waitUntil("payment info") { form.binding.nameView.valueText == "Demo Admin" }
        form.binding.paymentTypeView.valueTextView!!.performClick()
        pick("Stripe")
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Nothing to pay" }
        // The refusal creates no payment intent, and a later submit is blocked locally for lack of
        // a billing amount.
        assertTrue(store.table("paymentIntents").isEmpty())
        form.binding.submitButton.performClick()
        assertEquals(app.getString(R.string.add_payment_billing_amount), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun i3_paymentHistoryOfTheCompanyPickedInTheFilter() {
        login()
        val (screen, dialog) = history()
        val model = ViewModelProvider(screen.requireActivity())[PaymentViewModel::class.java]
        waitUntil("admins") { model.adminList.value == null } // cleared once delivered
        // The filter's target is chosen by name: first a reseller, then the company, each by
        // tapping its listed text.
        tap(dialog, app.getString(R.string.company))
        dialog.findViewById<View>(R.id.rbReseller)!!.performClick()
        tap(dialog, "Bengaluru Fleet Partners")
        dialog.findViewById<View>(R.id.rbCompany)!!.performClick()
        tap(dialog, "Northstar Logistics")
        // Apply is fired through the dialog toolbar's menu, not by a view click.
        dialog.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menu_apply, 0)
        val list = screen.binding.historyList
        waitUntil("history") { list.adapter?.count == 2 }
        // Each row is a string that starts with the payment reference, so it is compared up to the
        // first space.
        assertEquals(listOf("NS-PAY-1001", "NS-PAY-1002"), (0 until 2).map { (list.adapter.getItem(it) as String).substringBefore(" ") })
    }

    @Test
    fun i3_filterRequiresAnInvoiceTarget() {
        login()
        val (_, dialog) = history()
        // Applying before any invoice target is chosen keeps the dialog open and shows the prompt.
        dialog.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menu_apply, 0)
        idle()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.payment_filter_select_invoice_message), ShadowToast.getTextOfLatestToast())
    }
}
