package welratec.trakzee.widget

import android.os.Bundle
import app.dialogs.BaseActivity
import app.helper.ImageLoader
import app.layout.binding.ActivityFullScreenImageBinding
import attachments.AttachmentItem

/**
 * Shows one attachment ("attachmentItem") over the whole screen, titled with its file name.
 */
class FullScreenImageActivity :
    BaseActivity<ActivityFullScreenImageBinding>(ActivityFullScreenImageBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = intent.getSerializableExtra("attachmentItem") as AttachmentItem
        setupToolbar(item.fileName)
        ImageLoader.load(binding.ivImage, item.filePath)
    }
}
