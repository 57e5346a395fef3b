package app.expense

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welratec.report.detail.componentes.ReportDetailTextView
import com.welratec.trakzeelocal.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AppTest
import java.time.Duration

/** Every view under [root], depth first. */
fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

/** Taps the list row (table row or pick-list row) that shows [text]. */
fun tapRow(root: View, text: String) {
    var view: View = views(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }
    while (view.parent !is RecyclerView) view = view.parent as View
    view.performClick()
}

/** Taps a form field's value, which opens its pick list. */
fun tap(field: ReportDetailTextView) {
    field.getValueTextView()!!.performClick()
}

/** In the pick list last opened, taps the rows showing [names], then Apply when it has one. */
fun pick(vararg names: String) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    val root = dialog.window!!.decorView
    names.forEach { tapRow(root, it) }
    if (dialog.isShowing) views(root).filterIsInstance<Toolbar>().first().menu.performIdentifierAction(R.id.menu_apply, 0)
}

/**
 * Opens the field's pick list once it lists [names], and picks them. A list opened before its items
 * had loaded is closed and opened again, as the user would.
 */
fun AppTest.choose(field: ReportDetailTextView, vararg names: String) {
    var opened: Dialog? = null
    waitUntil("${names.toList()} listed") {
        val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        if (shown == null) {
            tap(field)
            opened = ShadowDialog.getLatestDialog()
            return@waitUntil false
        }
        if (shown === opened) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the list out
        names.all { it in texts(shown.window!!.decorView) }.also { if (!it && shown === opened) shown.dismiss() }
    }
    pick(*names)
}

/** Once [form] has finished, hands its result to [from], the screen that started it, as the system would. */
fun AppTest.returnResult(form: Activity, from: Activity) {
    waitUntil("${form.javaClass.simpleName} finished") { form.isFinishing }
    shadowOf(from).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
    idle()
}
