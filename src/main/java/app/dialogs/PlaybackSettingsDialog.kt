/*
 * Edits playback filter settings held in a PlaybackViewModel that is shared with the hosting
 * PlaybackActivity, which the context must be. Each emitted settings value becomes the live
 * settingItem, changed in place by the switches and the three picker dialogs, and a copy of it is
 * kept as originalItem. Back and the toolbar arrow compare the two: a difference saves the
 * settings and reloads playback, and the dialog then closes only when saveResult reports success.
 * Otherwise it closes at once. Every dismiss reports the speed filter to the listener, and also
 * the idle filter once a threshold exists.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.ViewModelProvider
import app.dashboard.PlaybackViewModel
import app.errors.ErrorHandler
import app.layout.binding.PlaybackSettingsBinding
import app.map.Resource
import com.welratec.trakzeelocal.R
import welratec.trakzee.main.PlaybackActivity
import welratec.trakzee.models.PlaybackSettingItem

class PlaybackSettingsDialog(
    context: Context,
    themeResId: Int,

    private val speedUnit: String,
) : AppCompatDialog(context, themeResId), StoppageDialog2.StoppageListener,
    StoppageDialog.StoppageListener, SpeedDialog.SpeedListener, CompoundButton.OnCheckedChangeListener {

    private val binding = PlaybackSettingsBinding.inflate(LayoutInflater.from(context))
    /**
     * The cast throws ClassCastException unless the dialog is created from a PlaybackActivity, and
     * the view model is scoped to that activity, so both share it.
     */
    private val playbackActivity = context as PlaybackActivity
    private val viewModel = ViewModelProvider(playbackActivity)[PlaybackViewModel::class.java]

    /**
     * Direction of the speed comparison: true means >=, false means <=. The speed picker sets it.
     */
    private var greaterOrEqual = true


    private val stoppageDialog = StoppageDialog2(
        context,
        R.style.FullScreenDialogFilter,
        0,
    )
    private val idleDialog = StoppageDialog(
        context,
        R.style.FullScreenDialogFilter,
        0,
    )
    private val speedDialog = SpeedDialog(
        context,
        R.style.FullScreenDialogFilter,
        speedUnit
    )

    private var listener: PlaybackSettingsListener? = null

    // Threshold picked in the idle dialog
    private var stoppageValue = ""
    /**
     * Holds the last speed as text. It stays empty until a speed is picked or loaded, and while it
     * is empty, closing unchecks swNoSpeed.
     */
    private var speedValue = ""
    private var applySpeed = false
    private var settingItem: PlaybackSettingItem? = null
    private var originalItem: PlaybackSettingItem? = null

    init {
        setContentView(binding.root)
        stoppageDialog.setStoppageListener(this)
        idleDialog.setStoppageListener(this)
        speedDialog.setListener(this)

        binding.toolbarLayout.toolbar.title = context.getString(R.string.SETTINGS)
        binding.toolbarLayout.toolbar.setNavigationOnClickListener {
            dismiss()
            if (speedValue == "")
                binding.swNoSpeed.isChecked = false
        }

        // settingItem is the same object the view model holds, so later edits change it directly,
        // while originalItem is a separate copy. The pickers are synced by index, taking the array
        // position as the minutes or speed divided by 5: a stoppage of 15 gives index 3, and a
        // speed of 40 gives (40 / 5) - 1 = 7.
        viewModel.playbackSettings.observe(playbackActivity) {
            settingItem = it
            originalItem = it?.copy()
            binding.apply {
                swShowStoppage.isChecked = it.showStoppage
                swNoSpeed.isChecked = it.applySpeed
                applySpeed = it.applySpeed
                swShowIdle.isChecked = it.showIdle
                swShowAlert.isChecked = it.showAlert
                swShowInactive.isChecked = it.showInactive
                swShowRoute.isChecked = it.showRoute
                swShowDataPoints.isChecked = it.showdatapoints
                swShowTollInfo.isChecked = it.showToll

                val stoppageIndex = it.stoppage / 5
                stoppageDialog.selectStoppage(stoppageIndex)
                onStoppageSelected2(stoppageIndex)


                val idleIndex = it.idle / 5
                idleDialog.selectStoppage(idleIndex)
                onStoppageSelected(idleIndex)

                val index = (it.speed / 5) - 1
                speedDialog.selectSpeed(index)
                speedDialog.setSpeedType(it.speedType)
                onSpeedSelected(it.speedType != 0, it.speed.toString())
            }

        }

        // These listeners are attached after the observer is registered, so a value delivered
        // during registration sets the switches without running onCheckedChanged.
        binding.swShowStoppage.setOnCheckedChangeListener(this)
        binding.swShowAlert.setOnCheckedChangeListener(this)
        binding.swShowIdle.setOnCheckedChangeListener(this)
        binding.swShowInactive.setOnCheckedChangeListener(this)
        binding.swShowRoute.setOnCheckedChangeListener(this)
        binding.swNoSpeed.setOnCheckedChangeListener(this)
        binding.swShowDataPoints.setOnCheckedChangeListener(this)
        binding.swShowTollInfo.setOnCheckedChangeListener(this)

        binding.viewStoppage.setOnClickListener { openPicker(it) }
        binding.viewSelectIdle.setOnClickListener { openPicker(it) }
        binding.viewSpeed.setOnClickListener { openPicker(it) }


        // Any result hides the loading indicator. Success closes the dialog; on error the dialog
        // stays open and ErrorHandler reports the problem.
        viewModel.saveResult.observe(playbackActivity) {
            playbackActivity.hideLoading()
            if (it is Resource.Success) {
                closeWithoutSaving()
            } else if (it is Resource.Error) {
                ErrorHandler.handle(it, playbackActivity)
            }
        }

        // Replaces the navigation handler set earlier, so the arrow now runs the same change check
        // as the back button.
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { onBackPressed() }


    }

    /**
     * When no speed was ever set, unchecking swNoSpeed runs its branch in onCheckedChanged and
     * turns applySpeed off before dismiss reports the speed filter. super.onBackPressed then runs
     * the base Dialog back handling.
     */
    private fun closeWithoutSaving() {
        if (speedValue == "")
            binding.swNoSpeed.isChecked = false
        dismiss()
        super.onBackPressed()
    }

    /**
     * Rounds a value to the nearest multiple of 5
     */
    private fun roundToStep(value: Int): Int {
        val lowerBound = (value / 5) * 5  // e.g., 73 → (73 / 5) is 14 → *5 = 70
        val upperBound = lowerBound + 5   // e.g., 75

        // No integer is the same distance from two multiples of 5, so there is never a tie: 73
        // becomes 75 and 72 becomes 70.
        return if (value - lowerBound > upperBound - value) {
            upperBound
        } else {
            lowerBound
        }
    }


    fun openPicker(view: View) {
        val dialog: Dialog = when (view.id) {
            R.id.viewStoppage -> stoppageDialog
            R.id.viewSpeed -> speedDialog
            R.id.viewSelectIdle -> idleDialog
            else -> return
        }
        dialog.show()
    }

    fun setListener(clickIntegration: PlaybackSettingsListener) {
        listener = clickIntegration
    }

    /**
     * Selects the picker entry for the rounded value (indexOf gives -1 when the array has no such
     * entry), but the label shows the exact value: 73 with >= shows ">= 73 " plus the unit.
     */
    fun setSpeedValue(value: Int) {
        val speedList = context.resources.getStringArray(R.array.speed)
        val index =
            speedList.indexOf(roundToStep(value).toString())
        speedDialog.selectSpeed(index)
        speedValue = value.toString()
        binding.tvSpeedValue.text =
            if (!applySpeed) "" else ((if (greaterOrEqual) ">= " else "<= ") + "$value $speedUnit")
    }

    /**
     * Every close path runs this, so the listener always gets the current speed filter. The idle
     * filter is sent only once stoppageValue is set, and that value must parse as an Int.
     */
    override fun dismiss() {
        super.dismiss()
        listener?.onSpeedFilterApplied(applySpeed, greaterOrEqual, speedValue)
        if (stoppageValue != "")
            listener?.onIdleFilterApplied(binding.swShowIdle.isChecked, stoppageValue.toInt())
    }

    /**
     * checkValue must parse as an Int or toInt throws. speedType 1 records >= and 0 records <=.
     */
    override fun onSpeedSelected(isGreater: Boolean, checkValue: String) {
        greaterOrEqual = isGreater
        speedValue = checkValue

        settingItem?.speed = checkValue.toInt()
        settingItem?.speedType = if (isGreater) 1 else 0

        binding.tvSpeedValue.text =
            if (!applySpeed) "" else ((if (isGreater) ">= " else "<= ") + "$checkValue $speedUnit")

    }

    /**
     * Callback from the idle picker; position must be a valid index into R.array.stoppage. It
     * notifies no one right away, and the threshold reaches the listener on dismiss.
     */
    override fun onStoppageSelected(position: Int) {
        stoppageValue = context.resources.getStringArray(R.array.stoppage)[position]
        settingItem?.stoppage = stoppageValue.toInt()

        binding.tvIdleValue.text = " >= $stoppageValue " + context.getString(R.string.min)
    }


    /**
     * When the settings have changed, the dialog stays open and is closed by the saveResult
     * observer once the save succeeds.
     */
    override fun onBackPressed() {

        // Settings were changed: save them and reload the playback
        if (originalItem != settingItem) {
            viewModel.saveUserPlaybackSettings()
            playbackActivity.reloadPlayback()
        } else
            closeWithoutSaving()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.swShowStoppage -> {
                settingItem?.showStoppage = isChecked
                binding.stoppageFilterLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
                settingItem?.apply {
                    listener?.onStoppageFilterChanged(stoppage, showStoppage)
                }

            }

            R.id.swShowAlert -> {
                settingItem?.showAlert = isChecked
                listener?.onShowAlertChanged(binding.swShowAlert.isChecked)
            }

            R.id.swShowIdle -> {
                settingItem?.showIdle = isChecked
                // The idle layout's visibility changes only while a listener is set. Setting
                // stoppageValue to "0" when it is empty makes dismiss report the idle filter.
                if (listener != null) {
                    binding.idleFilterLayout.visibility = if (binding.swShowIdle.isChecked) View.VISIBLE else View.GONE
                    if (stoppageValue == "") stoppageValue = "0"

                }
            }

            R.id.swShowInactive -> {
                settingItem?.showInactive = isChecked
                listener?.onShowInactiveChanged(binding.swShowInactive.isChecked)
            }

            R.id.swShowRoute -> {
                settingItem?.showRoute = isChecked
                listener?.onShowRouteChanged(binding.swShowRoute.isChecked)
            }

            R.id.swNoSpeed -> {
                settingItem?.applySpeed = isChecked
                applySpeed = isChecked
                // Unchecking clears the picker and the label and reports the speed filter as off
                // at once. Checking loads the activity's default speed into the picker, the label
                // and settingItem.
                if (!isChecked) {
                    speedDialog.selectSpeed(-1)
                    binding.tvSpeedValue.text = ""
                } else {
                    val speed = PlaybackActivity.getInstance().getDefaultSpeed()
                    setSpeedValue(speed)
                    settingItem?.speed = speed
                }
                binding.speedFilterLayout.visibility = if (applySpeed) View.VISIBLE else View.GONE
                if (!applySpeed)
                    listener?.onSpeedFilterApplied(false, greaterOrEqual, speedValue)
            }

            R.id.swShowDataPoints -> {
                settingItem?.showdatapoints = isChecked
                listener?.onShowDataPointsChanged(binding.swShowDataPoints.isChecked)
            }

            R.id.swShowTollInfo -> {
                settingItem?.showToll = isChecked
                listener?.onShowTollChanged(binding.swShowTollInfo.isChecked)
            }
        }
    }

    /**
     * Callback from the stoppage picker: updates settingItem and the label, then passes the new
     * minutes and the current showStoppage flag to the listener, even when stoppage display is
     * off.
     */
    override fun onStoppageSelected2(position: Int) {
        val value = context.resources.getStringArray(R.array.stoppage)[position]
        settingItem?.stoppage = value.toInt()

        binding.tvStoppageValue.text = " >= $value " + context.getString(R.string.min)

        settingItem?.apply {
            listener?.onStoppageFilterChanged(value.toInt(), showStoppage)
        }


    }

    /**
     * The host implements this to apply the filters to playback; speedValue is the threshold as
     * text and may be empty.
     */
    interface PlaybackSettingsListener {
        fun onSpeedFilterApplied(isApplied: Boolean, isGreater: Boolean, speedValue: String)
        fun onShowRouteChanged(isChecked: Boolean)
        fun onShowDataPointsChanged(isChecked: Boolean)
        fun onShowAlertChanged(isChecked: Boolean)
        fun onShowInactiveChanged(isChecked: Boolean)
        fun onShowTollChanged(isChecked: Boolean)


        // Called when the "Show Stoppage" toggle or the stoppage duration changes
        fun onStoppageFilterChanged(minDuration: Int, show: Boolean)

        // Called on dismiss with the "Show Idle" toggle state and the idle threshold
        fun onIdleFilterApplied(show: Boolean, threshold: Int)

    }

}
