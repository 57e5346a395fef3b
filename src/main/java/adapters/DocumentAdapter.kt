/*
 * Shows attachments in a RecyclerView. Each row has the file name, either a PDF icon or an image
 * preview loaded through Glide, and a download icon that is visible only for downloadable items.
 * The adapter holds the caller's list by reference, and setDocuments and removeDocument swap that
 * list in and notify the view. Each bind wires three taps: the action icon goes to
 * itemClickListener, the row opens FullScreenImageActivity, and the download icon sends the path
 * to the listener given at construction.
 */
package adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import attachments.AttachmentItem
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import images.loadImageGlideCallback
import app.layout.binding.DocumentItemBinding
import welratec.trakzee.widget.FullScreenImageActivity
import java.io.File

class DocumentAdapter(
    val context: Context,
    val downloadDocumentListener: OnDocumentActionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Bind indexes this list by adapter position, so it must stay in step with the notifications
     * sent after each replacement.
     */
    private var documents: kotlin.collections.ArrayList<AttachmentItem> = arrayListOf()
    var itemClickListener: ((AttachmentItem, Int) -> Unit)? = null

    fun setDocuments(documents: kotlin.collections.ArrayList<AttachmentItem>) {
        this.documents = documents
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as DocumentViewHolder
        holder.bind()
    }

    override fun getItemCount(): Int = documents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            DocumentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DocumentViewHolder(binding)
    }

    /**
     * The given list must already lack the removed row: it replaces the old list outright, and
     * only this one position is announced as removed.
     */
    fun removeDocument(documents: ArrayList<AttachmentItem>, position: Int) {
        this.documents = documents
        notifyItemRemoved(position)
    }

    inner class DocumentViewHolder(val binding: DocumentItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val item = documents[bindingAdapterPosition]
            val imagePath = item.filePath
            binding.tvDocumentName.text = item.fileName
            if (item.isDownloadable) binding.ivDownload.visibility = View.VISIBLE else binding.ivDownload.visibility = View.GONE

            // PDFs get a placeholder icon; any other file is loaded as an image preview.
            val fileType = File(item.filePath).extension
            // The extension is compared ignoring case, so "scan.PDF" and "scan.pdf" both take the
            // PDF branch while "photo.jpg" gets an image preview.
            if (fileType.equals("PDF", true)) {
                // This writes the type back onto the shared item, 1 for PDF and 0 otherwise, so
                // later readers of attachmentType see this result.
                item.attachmentType = 1
                binding.ivDocument.visibility = View.INVISIBLE
                binding.ivPdf.visibility = View.VISIBLE
            } else {
                item.attachmentType = 0
                binding.ivDocument.visibility = View.VISIBLE
                binding.ivPdf.visibility = View.GONE
                binding.progressBar.visibility = View.VISIBLE

                // Both callbacks hide the spinner and return false, so Glide still applies the
                // bitmap or its error handling to the view itself.
                binding.ivDocument.loadImageGlideCallback(imagePath, object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.progressBar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.progressBar.visibility = View.GONE
                        return false
                    }
                })
            }
            // The listeners are set again on every bind and capture this bind's item, so a
            // recycled holder never reports the row it showed before.
            binding.ivAction.setOnClickListener {
                onItemClicked(item, it)
            }
            binding.root.setOnClickListener {
                onPreviewClicked(item, it)
            }
            binding.ivDownload.setOnClickListener {
                onDownloadClicked(imagePath, it)
            }
        }

        private fun onItemClicked(
            item: AttachmentItem,
            view: View
        ) {
            // The position is read at click time rather than bind time; it is
            // RecyclerView.NO_POSITION if the row is mid-removal.
            itemClickListener?.invoke(item, bindingAdapterPosition)
        }

        private fun onPreviewClicked(
            item: AttachmentItem,
            view: View
        ) {
            // The item and its current position go to the viewer as extras under the keys
            // "attachmentItem" and "attachmentPosition".
            context.startActivity(
                Intent(
                    context,
                    FullScreenImageActivity::class.java
                ).apply {
                    putExtra("attachmentItem", item)
                    putExtra("attachmentPosition", bindingAdapterPosition)
                }
            )
        }

        private fun onDownloadClicked(
            imagePath: String,
            it: View?
        ) {
            downloadDocumentListener.onDownloadRequested(imagePath)
        }
    }

    interface OnDocumentActionListener {
        fun onDownloadRequested(imagePath: String)
    }
}
