/*
 * Shows a map settings panel that stores the map type, label, today's path and swOption choices in
 * AppPreferences and reports each change to a MapSettingsListener. Init loads the switches from
 * preferences and only then attaches the handlers, which save the new value before calling the
 * listener. A nested GeofenceDialog is filled through applySelectedItems and opened from
 * viewGeofence, and its selection is forwarded as an id string. The radio group shows the stored
 * map type only after restoreMapType is called, since init does not set it.
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDialog
import app.layout.binding.MapSettingsBinding
import app.listeners.GeofenceSelectListener
import app.utils.AppPreferences
import com.kaopiz.kprogresshud.KProgressHUD
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.SpinnerItem

class MapSettingsDialog(
    context: Context,
    themeResId: Int,
) : AppCompatDialog(context, themeResId), RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener {
    private val mapPrefs = AppPreferences(context)
    private val binding = MapSettingsBinding.inflate(LayoutInflater.from(this.context))
    private val geofenceDialog = GeofenceDialog(
        context,
        R.style.FullScreenDialogFilter
    )
    private var listener: MapSettingsListener? = null

    interface MapSettingsListener {
        fun onMapTypeChanged()
        fun onLabelToggled(isChecked: Boolean)
        fun onTodayPathToggled(isChecked: Boolean)
        fun onOptionToggled(isChecked: Boolean)
        fun onGeofenceSelected(selectedIds: String)
    }

    init {
        setContentView(binding.root)
        binding.rgMapType.setOnCheckedChangeListener(this)
        binding.toolbarLayout.toolbar.title = context.getString(R.string.map_settings)
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { closeDialog() }
        // The switches are set before their listeners are attached below, so loading stored values
        // neither rewrites preferences nor calls the listener.
        binding.swShowLabel.isChecked = mapPrefs.isLabelShown()
        binding.swShowTodayPath.isChecked = mapPrefs.showTodayPath
        binding.swOption.isChecked = mapPrefs.isShowCluster
        binding.swShowLabel.setOnCheckedChangeListener(this)
        binding.swShowTodayPath.setOnCheckedChangeListener(this)
        binding.swOption.setOnCheckedChangeListener(this)

        geofenceDialog.setTitle(context.getString(R.string.GEOFENCE_REPORT))
        geofenceDialog
            .setOnItemSelectListener(object : GeofenceSelectListener {
                // Only the id string is forwarded and checkName is dropped; a selection made
                // before setListener is called reaches no one.
                override fun onItemSelected(checkId: String, checkName: String) {
                    listener?.onGeofenceSelected(checkId)
                }
            })
        binding.viewGeofence.setOnClickListener {
            geofenceDialog.show()
        }
        KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.0f)
    }

    private fun closeDialog() {
        dismiss()
    }

    /**
     * Builds the comma-separated id string of checked items that is passed to the geofence dialog
     * with the items. A checked item with id "0" ends the scan: checked ids 3, 0, 5 in that order
     * give "3,0", with 0 unchecked they give "3,5", and with nothing checked the string is empty.
     */
    fun applySelectedItems(alSpinner: ArrayList<SpinnerItem>) {
        val stringBuilder = StringBuilder()

        for (SpinnerItem in alSpinner) {
            if (SpinnerItem.spinnerId.equals("0", true) && SpinnerItem.isChecked) {
                stringBuilder.append(if (stringBuilder.length > 0) "," + SpinnerItem.spinnerId else SpinnerItem.spinnerId)
                break
            } else if (SpinnerItem.isChecked) {
                stringBuilder.append(if (stringBuilder.length > 0) "," + SpinnerItem.spinnerId else SpinnerItem.spinnerId)
            }
        }
        geofenceDialog.setItems(alSpinner, stringBuilder.toString())

    }

    /**
     * Codes 1 to 4 select normal, satellite, terrain and hybrid, and any other stored value leaves
     * the selection as it is. Checking a button fires the RadioGroup handler, which stores the
     * same code again and calls onMapTypeChanged.
     */
    fun restoreMapType() {
        try {
            when (mapPrefs.getMapType()) {
                1 -> binding.rbNormal.isChecked = true
                2 -> binding.rbSatellite.isChecked = true
                3 -> binding.rbTerrain.isChecked = true
                4 -> binding.rbHybrid.isChecked = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setListener(clickIntegrations: MapSettingsListener) {
        listener = clickIntegrations
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeDialog()
    }

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        try {
            if (compoundButton.id == R.id.swShowLabel) {
                mapPrefs.setLabelShown(isChecked)
                listener?.onLabelToggled(isChecked)
            } else if (compoundButton.id == R.id.swShowTodayPath) {
                mapPrefs.showTodayPath = isChecked
                listener?.onTodayPathToggled(isChecked)
            } else {
                mapPrefs.isShowCluster = isChecked
                listener?.onOptionToggled(isChecked)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The listener receives no value, so the new code can only be read back from preferences. An
     * id that matches none of the four buttons stores nothing but still triggers onMapTypeChanged.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        if (radioGroup.id == R.id.rgMapType) {
            when (radioGroup.checkedRadioButtonId) {
                R.id.rbHybrid -> mapPrefs.setMapType(4)
                R.id.rbNormal -> mapPrefs.setMapType(1)
                R.id.rbSatellite -> mapPrefs.setMapType(2)
                R.id.rbTerrain -> mapPrefs.setMapType(3)
            }

            listener?.onMapTypeChanged()
        }
    }
}
