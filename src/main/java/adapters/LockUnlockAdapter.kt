/*
 * Binds each LockUnlockDetailItem to a card. It registers one filter matcher with the base
 * adapter, so a search compares against the item's location text.
 */
package adapters

import android.content.Context
import app.dialogs.BaseRecyclerAdapter
import app.layout.binding.LayLockUnlockDetailCardItemBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.LockUnlockDetailItem

/**
 * Cards of the lock/unlock detail report: when, where and for how long. Search matches the
 * location.
 */
class LockUnlockAdapter(private val mContext: Context) :
    BaseRecyclerAdapter<LockUnlockDetailItem, LayLockUnlockDetailCardItemBinding>(LayLockUnlockDetailCardItemBinding::inflate) {

    init {
        addFilters(object : FilterMatcher<LockUnlockDetailItem> {
            override fun apply(item: LockUnlockDetailItem): String = item.location
        })
    }

    override fun bindItem(binding: LayLockUnlockDetailCardItemBinding, item: LockUnlockDetailItem, position: Int) {
        binding.tvDateTime.text = item.dateTime
        binding.tvLocation.text = item.location
        // The duration is prefixed with the localized label, e.g. "Duration : 00:15" when the
        // string reads "Duration".
        binding.tvDuration.text = "${mContext.getString(R.string.duration)} : ${item.duration}"
    }
}
