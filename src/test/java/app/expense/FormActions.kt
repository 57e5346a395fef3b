package app.expense

import android.app.Activity
import android.app.Dialog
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

/** Opens the field's pick list once it lists [names], and picks them. */
fun AppTest.choose(field: ReportDetailTextView, vararg names: String) {
    waitUntil("${names.toList()} listed") {
        if (ShadowDialog.getLatestDialog()?.isShowing != true) tap(field)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> names.all { it in texts(d.window!!.decorView) } } == true
    }
    pick(*names)
}

/** Once [form] has finished, hands its result to [from], the screen that started it, as the system would. */
fun AppTest.returnResult(form: Activity, from: Activity) {
    waitUntil("${form.javaClass.simpleName} finished") { form.isFinishing }
    shadowOf(from).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
    idle()
}
