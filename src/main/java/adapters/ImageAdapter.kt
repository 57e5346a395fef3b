/*
 * Binds each Image to a row: ImageLoader fetches imageUrl into the image view, with the loading
 * view passed along, and the channel name and caption fill two text views.
 */
package adapters

import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.Live2g4gImageItemBinding
import app.helper.ImageLoader
import welratec.trakzee.models.Image

class ImageAdapter : BaseRecyclerAdapter<Image, Live2g4gImageItemBinding>(
    Live2g4gImageItemBinding::inflate
) {

    override fun bindItem(view: Live2g4gImageItemBinding, item: Image, position: Int) {
        ImageLoader.load(
            getContext(),
            view.iv2g4gImage,
            view.loadingImage,
            item.imageUrl
        )

        view.tvChannelName.text = item.channelName
        view.tvImageCaption.text = item.imageCaption
    }

}
