/*
 * A function object that inflates ActivityTpmsBinding and serves as the binding factory
 * TPMSActivity passes to BaseActivity.
 */
package welratec.trakzee.main

import android.view.LayoutInflater
import app.layout.binding.ActivityTpmsBinding

object TPMSBindingInflater : (LayoutInflater) -> ActivityTpmsBinding {
    override fun invoke(inflater: LayoutInflater): ActivityTpmsBinding {
        return ActivityTpmsBinding.inflate(inflater)
    }
}
