/*
 * Binds announcement items to rows that show a formatted date, a message clipped to two lines or
 * fully expanded, an unread marker and an arrow. The expand flag is stored on each item, so when
 * bindItem rebuilds a recycled row it shows the state the user left. Tapping a row flips that flag
 * and the views in place, and reports items that are still unread to the listener.
 */
package adapters

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayAnnouncementBinding
import app.utils.AppUtils
import app.utils.DateUtils
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AnnouncementItem

class AnnouncementAdapter(private val onAnnouncementItemListener: OnAnnouncementItemListener) :
    BaseRecyclerAdapter<AnnouncementItem, LayAnnouncementBinding>(LayAnnouncementBinding::inflate) {

    fun setItems(arrayList: ArrayList<AnnouncementItem>) {
        super.replaceItems(arrayList)
        notifyDataSetChanged()
    }

    override fun bindItem(binding: LayAnnouncementBinding, item: AnnouncementItem, position: Int) {

        // The date part is always day-month-year, while the time part follows the app's
        // time-format setting; the combined pattern then formats item.millis.
        binding.tvDate.text = DateUtils.formatDate(
            "dd-MM-yyyy " + AppUtils.getTimePattern(
                AppUtils.getTimeFormat()
            ), item.millis
        )
        binding.tvMessage.text = item.message

        if (item.isExpand) {
            binding.tvMessage.setMaxLines(Integer.MAX_VALUE)
            binding.tvMessage.setEllipsize(null)
        } else {
            binding.tvMessage.setMaxLines(2)
            binding.tvMessage.setEllipsize(TextUtils.TruncateAt.END)
        }

        // INVISIBLE rather than GONE keeps the marker's space in the layout.
        binding.unreadIndicator.visibility = if (item.isRead) View.INVISIBLE else View.VISIBLE
        binding.ivArrow.setImageResource(if (item.isExpand) R.drawable.ic_faq_up_arrow else R.drawable.ic_faq_down_arrow)
        binding.tvMessage.movementMethod = LinkMovementMethod.getInstance()
        Linkify.addLinks(binding.tvMessage, Linkify.WEB_URLS)
        binding.root.setOnClickListener {

            // The row expands only when it is collapsed by both measures, the two-line limit and
            // the item flag; any other state collapses it.
            if (binding.tvMessage.maxLines == 2 && !item.isExpand) {
                item.isExpand = true
                binding.tvMessage.maxLines = Integer.MAX_VALUE
                binding.tvMessage.ellipsize = null
                binding.ivArrow.setImageResource(R.drawable.ic_faq_up_arrow)
            } else {
                item.isExpand = false
                binding.tvMessage.maxLines = 2
                binding.tvMessage.ellipsize = TextUtils.TruncateAt.END
                binding.ivArrow.setImageResource(R.drawable.ic_faq_down_arrow)
            }
            // The adapter never sets isRead itself, so the listener has to mark the item read, or
            // every later tap reports it again.
            if (!item.isRead) {
                onAnnouncementItemListener.onAnnouncementRead(position, item)
            }
        }
    }

    interface OnAnnouncementItemListener {
        fun onAnnouncementRead(position: Int, item: AnnouncementItem)
    }
}
