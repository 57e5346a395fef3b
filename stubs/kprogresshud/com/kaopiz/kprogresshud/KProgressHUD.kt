// Stand-in for KProgressHUD (com.kaopiz:kprogresshud): a small dialog with a spinning progress wheel.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ProgressBar

class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var cancellable = true
    private var dimAmount = 0f
    private var animationSpeed = 1
    private var dialog: Dialog? = null

    /**
     * The style is ignored and a spinning wheel is always shown; in KProgressHUD, setStyle chooses
     * which indicator the HUD draws.
     */
    fun setStyle(style: Style): KProgressHUD = this

    fun setCancellable(isCancellable: Boolean): KProgressHUD = apply { cancellable = isCancellable }

    /** Spin speed: the wheel turns once every 1000 / [scale] ms. */
    fun setAnimationSpeed(scale: Int): KProgressHUD = apply { animationSpeed = scale.coerceAtLeast(1) }

    /** How much the screen behind the HUD is darkened, 0 (not) to 1 (black). */
    fun setDimAmount(dimAmount: Float): KProgressHUD = apply { this.dimAmount = dimAmount }

    fun show(): KProgressHUD {
        if (dialog?.isShowing == true) return this
        val density = context.resources.displayMetrics.density
        val wheel = ProgressBar(context).apply {
            isIndeterminate = true
            startAnimation(
                RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                    duration = 1000L / animationSpeed
                    repeatCount = Animation.INFINITE
                    interpolator = LinearInterpolator()
                }
            )
        }
        val box = FrameLayout(context).apply {
            val padding = (16 * density).toInt()
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.argb(204, 0, 0, 0))
                cornerRadius = 10 * density
            }
            addView(wheel)
        }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(box)
            setCancelable(cancellable)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(dimAmount)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
