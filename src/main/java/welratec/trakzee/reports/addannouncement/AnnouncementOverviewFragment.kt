/*
 * Lists announcements through the shared overview list screen. Rows come from
 * AnnouncementViewModel's overviewLiveData, filled by a request built from an empty
 * SaveAnnouncementItem, and detailIntent opens AddAnnouncementActivity either for a row or with no
 * item.
 */
package welratec.trakzee.reports.addannouncement

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.base.OverviewListFragment
import app.dashboard.AnnouncementViewModel
import welratec.trakzee.models.AnnouncementOverViewItem
import welratec.trakzee.models.SaveAnnouncementItem

/** The announcements the user has sent (drawer screen 1200, inferred). */
class AnnouncementOverviewFragment : OverviewListFragment<AnnouncementOverViewItem>() {
    private val viewModel by lazy { ViewModelProvider(this)[AnnouncementViewModel::class.java] }
    override val rows get() = viewModel.overviewLiveData

    override fun getTitleItems() = AnnouncementOverViewItem.getTitleItems(requireContext())

    override fun loadRows() = viewModel.getAnnouncement(SaveAnnouncementItem())

    /**
     * With a null item, isEditMode is false and announcementData is null; otherwise the item goes
     * along in edit mode.
     */
    override fun detailIntent(item: AnnouncementOverViewItem?): Intent =
        Intent(requireContext(), AddAnnouncementActivity::class.java)
            .putExtra("isEditMode", item != null)
            .putExtra("announcementData", item)
}
