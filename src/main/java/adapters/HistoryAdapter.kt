/*
 * Binds command history rows, showing the time, the user, a localized result, a lock or unlock
 * icon for the command, and an icon for where the command came from.
 */
package adapters

import android.content.Context
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayHistoryBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.HistoryBean

class HistoryAdapter(private val mContext: Context) : BaseRecyclerAdapter<HistoryBean, LayHistoryBinding>(LayHistoryBinding::inflate) {

    override fun bindItem(binding: LayHistoryBinding, item: HistoryBean, position: Int) {
        binding.tvTime.text = item.time
        binding.tvUser.text = mContext.resources.getString(R.string.by) + " : " + item.userName
        // Status is matched ignoring case, and anything other than SUCCESS or FAIL shows the send
        // label.
        val result = when {
            item.status.equals("SUCCESS", true) -> {
                mContext.resources.getString(R.string.success)
            }
            item.status.equals("FAIL", true) -> {
                mContext.resources.getString(R.string.fail)
            }
            else -> {
                mContext.resources.getString(R.string.send)
            }
        }
        binding.tvResult.text = mContext.resources.getString(R.string.result) + " : " + result
        // Only a command of "on", in any case, gets the lock icon; every other value gets the
        // unlock icon.
        val commandId = if (item.command.equals("on", true)) R.drawable.ic_lock else R.drawable.ic_unlock
        binding.ivCommand.setImageDrawable(ResourcesCompat.getDrawable(mContext.resources, commandId, null))
        // Made visible on every bind because a recycled row may have been hidden by the early
        // return below.
        binding.ivSource.visibility = View.VISIBLE
        val remarkId = when {
            item.remark.equals("M", true) || item.remark.equals("From Mobile App", true) -> {
                R.drawable.mobile_phone
            }
            item.remark.equals("W", true) -> {
                R.drawable.web
            }
            else -> {
                // Unknown source: hide the icon
                binding.ivSource.visibility = View.INVISIBLE
                // Returning skips setting a drawable, so the hidden view keeps whatever image it
                // had.
                return
            }
        }
        binding.ivSource.setImageDrawable(ResourcesCompat.getDrawable(mContext.resources, remarkId, null))
    }
}
