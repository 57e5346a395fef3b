/*
 * Shows the R.array.stoppage rows through StoppageAdapter and reports a position to its
 * StoppageListener. That is a tapped row's position, or on back the position held in
 * selectedStoppage, which starts from the constructor value and follows taps and selectStoppage.
 */
package app.dialogs

import adapters.StoppageAdapter
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.binding.StoppageBinding
import com.welratec.trakzeelocal.R

/**
 * The stoppage twin of [StoppageDialog]: the same R.array.stoppage picker, reporting to its own
 * listener so one screen can use both.
 */
class StoppageDialog2(context: Context, theme: Int, private var selectedStoppage: Int) :
    AppCompatDialog(context, theme), StoppageAdapter.Listener {

    private val binding: StoppageBinding = StoppageBinding.inflate(LayoutInflater.from(context))
    private var listener: StoppageListener? = null
    private val adapter: StoppageAdapter

    init {
        setContentView(binding.root)
        // The dialog is not cancelable, so an outside touch does nothing and the dismiss in
        // onBackPressed is what closes it on back.
        setCancelable(false)
        binding.toolbarLayout.toolbar.title = "${context.getString(R.string.lbl_stoppage)} >="
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = StoppageAdapter(context, context.resources.getStringArray(R.array.stoppage), this)
        binding.recyclerView.adapter = adapter
        // The close icon dismisses without calling the listener, unlike back.
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { dismiss() }
    }

    interface StoppageListener {
        fun onStoppageSelected2(position: Int)
    }

    fun setStoppageListener(listener: StoppageListener) {
        this.listener = listener
    }

    override fun onStoppageClick(position: Int) {
        selectedStoppage = position
        listener?.onStoppageSelected2(position)
        dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reports the held position even when it is unchanged, so back acts as confirming it.
        listener?.onStoppageSelected2(selectedStoppage)
        dismiss()
    }

    /** Moves the highlighted row only; the listener is not called. */
    fun selectStoppage(position: Int) {
        // Kept in step so that a later back reports this position.
        selectedStoppage = position
        adapter.setSelectedPosition(position)
        adapter.notifyDataSetChanged()
    }
}
