package welratec.trakzee.main

import android.view.LayoutInflater
import app.layout.binding.ActivitySingleVehicleBinding

/**
 * Binding factory that inflates ActivitySingleVehicleBinding from the given inflater.
 */
object SingleVehicleBindingInflater : (LayoutInflater) -> ActivitySingleVehicleBinding {
    override fun invoke(inflater: LayoutInflater): ActivitySingleVehicleBinding {
        return ActivitySingleVehicleBinding.inflate(inflater)
    }
}
