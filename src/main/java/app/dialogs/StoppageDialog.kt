/*
 * Shows the entries of the stoppage string array in a list through StoppageAdapter and reports the
 * chosen index to a StoppageListener before closing. A row tap reports that row, the back key
 * reports the last selected index, and the toolbar's navigation button closes without reporting
 * anything.
 */
package app.dialogs

import adapters.StoppageAdapter
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.welratec.trakzeelocal.R
import app.layout.binding.StoppageBinding

class StoppageDialog(context: Context, theme: Int, private var selectedStoppage: Int) : AppCompatDialog(context, theme), StoppageAdapter.Listener {

    private val binding: StoppageBinding = StoppageBinding.inflate(LayoutInflater.from(context))
    private var listener: StoppageListener? = null
    private val adapter: StoppageAdapter

    init {
        setContentView(binding.root)
        setCancelable(false)

        binding.toolbarLayout.toolbar.title = "${context.getString(R.string.idle)} >="
        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        val data = context.resources.getStringArray(R.array.stoppage)
        adapter = StoppageAdapter(context, data, this)
        binding.recyclerView.adapter = adapter

        binding.toolbarLayout.toolbar.setNavigationOnClickListener { dismiss() }
    }

    interface StoppageListener {
        fun onStoppageSelected(position: Int)
    }

    fun setStoppageListener(stoppageIntegration: StoppageListener) {
        this.listener = stoppageIntegration
    }

    override fun onStoppageClick(position: Int) {
        selectedStoppage = position
        listener?.onStoppageSelected(position)
        dismiss()
    }

    /**
     * Even with setCancelable(false), this override still sends the last selected index to the
     * listener and closes the dialog.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        listener?.onStoppageSelected(selectedStoppage)
        dismiss()
    }

    fun selectStoppage(position: Int) {
        selectedStoppage = position
        // Only the adapter's marked row changes here; the listener is not told.
        adapter.setSelectedPosition(position)
        adapter.notifyDataSetChanged()
    }
}
