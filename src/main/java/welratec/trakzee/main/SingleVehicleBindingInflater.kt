package welratec.trakzee.main

import android.view.LayoutInflater
import app.layout.binding.SingleVehicleBinding

/**
 * Binding factory that inflates SingleVehicleBinding from the given inflater.
 */
object SingleVehicleBindingInflater : (LayoutInflater) -> SingleVehicleBinding {
    override fun invoke(inflater: LayoutInflater): SingleVehicleBinding {
        return SingleVehicleBinding.inflate(inflater)
    }
}
