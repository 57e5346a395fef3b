/*
 * Lists a vehicle's tyre-pressure wheels and shows the readings of the wheel the user picks.
 * onCreate asks TPMSViewModel for the vehicle's data and shows loading with the placeholder. It
 * then observes tpmsData, whose result handleTpmsResult turns into the adapter list or a no-record
 * message. TpmsAdapter calls back onWheelSelected, which replaces the placeholder with the details
 * view.
 */
package welratec.trakzee.main

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.TpmsAdapter
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.dashboard.TPMSViewModel
import app.map.Resource
import app.layout.binding.ActivityTpmsBinding
import welratec.trakzee.models.TPMSItem
import welratec.trakzee.models.Wheels

class TPMSActivity : BaseActivity<ActivityTpmsBinding>(TPMSBindingInflater), TpmsAdapter.WheelListener {

	private lateinit var tpmsViewModel: TPMSViewModel
	private lateinit var tpmsAdapter: TpmsAdapter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setupToolbar()
		setToolbarTitle(getString(R.string.tyre_pressure))
		tpmsViewModel = ViewModelProvider(this)[TPMSViewModel::class.java]
		tpmsAdapter = TpmsAdapter(this, this)
		binding.rvTyres.layoutManager = LinearLayoutManager(this)
		binding.rvTyres.adapter = tpmsAdapter
		// A missing extra gives vehicleId 0, which is still sent to the view model.
		val vehicleId = intent.getIntExtra("vehicleId", 0)
		tpmsViewModel.getTpmsTabData(vehicleId)
		setupTpmsView()
		tpmsViewModel.tpmsData.observe(this) { result ->
			handleTpmsResult(this, result)
		}

	}

	override fun onWheelSelected(position: Int, wheelData: Wheels) {
		binding.emptyWheelView.visibility = View.GONE
		binding.wheelDetailsView.visibility = View.VISIBLE
		// Any one of the four fault flags colours all three readings with colorFaultyDevice; a
		// wheel with only isLowBattery set still shows its pressure and temperature in the fault
		// colour.
		if(wheelData.isLowPressure || wheelData.isHighPressure || wheelData.isHighTemperature || wheelData.isLowBattery)
		{
			binding.tvPressure.setTextColor(ContextCompat.getColor(this, R.color.colorFaultyDevice))
			binding.tvTemperature.setTextColor(ContextCompat.getColor(this, R.color.colorFaultyDevice))
			binding.tvBattery.setTextColor(ContextCompat.getColor(this, R.color.colorFaultyDevice))
		}else{
			binding.tvPressure.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
			binding.tvTemperature.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
			binding.tvBattery.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
		}
		// Each reading is shown as the value, a space, then its unit.
		binding.tvPressure.text = "${wheelData.pressure} ${wheelData.pressureUnit}"
		binding.tvTemperature.text = "${wheelData.temperature} ${wheelData.temperatureUnit}"
		binding.tvBattery.text = "${wheelData.battery} ${wheelData.batteryUnit}"

	}

	/** While the tyres load, no wheel is selected, so the placeholder shows. */
	private fun setupTpmsView() {
		showLoading()
		binding.emptyWheelView.visibility = View.VISIBLE
		binding.wheelDetailsView.visibility = View.GONE
	}

	private fun showDataError() {
		showMessage(getString(R.string.no_record_found))
	}

	companion object {

		/**
		 * Loading is hidden on both outcomes, so the spinner started in setupTpmsView always ends
		 * here.
		 */
		private fun handleTpmsResult(activity: TPMSActivity, result: Resource<TPMSItem>) {
			activity.hideLoading()
			when (result) {
				is Resource.Success -> {
					// Spare wheels are removed before submission. If no wheels remain, an empty
					// list is submitted and no error message appears.
					activity.tpmsAdapter.submitList(result.data.tpmsWheels.filter { !it.isSpareWheel })

				}
				is Resource.Error -> {
					activity.showDataError()
				}
			}
		}

	}
}
