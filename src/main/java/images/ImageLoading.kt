package images

import android.graphics.Bitmap
import android.widget.ImageView
import app.helper.ImageLoader
import com.bumptech.glide.request.RequestListener

/** Name a caller uses for [ImageLoader.load]. */
fun ImageView.loadImageGlideCallback(url: String?, listener: RequestListener<Bitmap>?) = ImageLoader.load(this, url, listener)
