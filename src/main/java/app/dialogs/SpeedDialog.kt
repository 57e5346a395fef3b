/*
 * Lists the R.array.speed entries with the unit appended through SpeedAdapter, which calls back
 * onSpeedSelected with the tapped position. The dialog then reads the radio buttons and passes the
 * direction and the speed string to its listener before closing.
 */
package app.dialogs

import adapters.SpeedAdapter
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.layout.binding.SpeedDialogBinding
import com.welratec.trakzeelocal.R

/**
 * Picks the playback speed filter: a speed of R.array.speed and whether points at or above it
 * (">=", speed type 1) or at or below it ("<=", type 0) are kept.
 */
class SpeedDialog(context: Context, theme: Int, speedUnit: String) :
    AppCompatDialog(context, theme), SpeedAdapter.OnSpeedSelectedListener {

    interface SpeedListener {
        fun onSpeedSelected(isGreater: Boolean, checkValue: String)
    }

    private val binding = SpeedDialogBinding.inflate(LayoutInflater.from(context))
    private val speeds = context.resources.getStringArray(R.array.speed)
    private val adapter = SpeedAdapter(context, speeds, " $speedUnit", this)
    private var listener: SpeedListener? = null

    init {
        setContentView(binding.root)
        binding.toolbarLayout.toolbar.title = context.getString(R.string.lbl_speed_filter)
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { dismiss() }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Starts on the >= choice; setSpeedType can change it before a speed is tapped.
        binding.rbGreater.isChecked = true
    }

    fun setListener(listener: SpeedListener) {
        this.listener = listener
    }

    fun selectSpeed(position: Int) {
        adapter.setSelectedPosition(position)
    }

    fun setSpeedType(speedType: Int) {
        // Any value other than 0 selects >=.
        if (speedType == 0) binding.rbLess.isChecked = true else binding.rbGreater.isChecked = true
    }

    override fun onSpeedSelected(position: Int) {
        // Passes the array string, not the text with the unit that the adapter shows; isGreater is
        // false when rbLess is checked.
        listener?.onSpeedSelected(binding.rbGreater.isChecked, speeds[position])
        dismiss()
    }
}
