package app.helper

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

/** Loads a picture from a URL or file path into an ImageView with Glide. */
object ImageLoader {

    fun load(imageView: ImageView, url: String?, listener: RequestListener<Bitmap>? = null) {
        Glide.with(imageView)
            .asBitmap()
            .load(url)
            .listener(listener)
            .into(imageView)
    }
}
