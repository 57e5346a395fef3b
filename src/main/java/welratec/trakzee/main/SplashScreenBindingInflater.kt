/*
 * Supplies SplashActivityBinding.inflate as the binding factory that SplashScreenActivity passes
 * to BaseActivity.
 */
package welratec.trakzee.main

import android.view.LayoutInflater
import app.layout.binding.SplashActivityBinding

object SplashScreenBindingInflater : (LayoutInflater) -> SplashActivityBinding {
    override fun invoke(inflater: LayoutInflater): SplashActivityBinding {
        return SplashActivityBinding.inflate(inflater)
    }
}
