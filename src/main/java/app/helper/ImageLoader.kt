/*
 * Loads images into ImageViews with Glide as bitmaps, with an optional listener, and has a variant
 * that keeps a progress view visible until Glide reports success or failure.
 */
package app.helper

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Loads a picture from a URL or file path into an ImageView with Glide. */
object ImageLoader {

    fun load(imageView: ImageView, url: String?, listener: RequestListener<Bitmap>? = null) {
        // Binding the request to the ImageView ties it to that view's lifecycle, and into()
        // replaces any earlier request on the same view.
        Glide.with(imageView)
            .asBitmap()
            .load(url)
            .listener(listener)
            .into(imageView)
    }

    /** As [load], with [loadingView] shown until the picture has loaded or failed. */
    fun load(context: Context, imageView: ImageView, loadingView: View, url: String?) {
        loadingView.visibility = View.VISIBLE
        load(imageView, url, object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                loadingView.visibility = View.GONE
                // Returning false in both callbacks lets Glide go on with its own handling of the
                // view after the loading view is hidden.
                return false
            }

            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                loadingView.visibility = View.GONE
                return false
            }
        })
    }
}
