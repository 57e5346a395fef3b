package attachments

import java.io.Serializable

/**
 * A document listed by DocumentAdapter and shown full screen: its file (path or URL) and name.
 * attachmentType is 1 for a PDF, 0 for an image (set when listed).
 */
class AttachmentItem(
    var filePath: String = "",
    var fileName: String = "",
    var isDownloadable: Boolean = false,
) : Serializable {
    var attachmentType: Int = 0
}
