/*
 * Reads an optional TooltipBean from the launching intent and passes it on, under the same
 * "toolTipModel" key, to a FindNearByFragment. FragmentHistory.replaceFragment then places that
 * fragment in the container view.
 */
package welratec.trakzee.main.findnearby

import android.os.Bundle
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.common.FragmentHistory
import nearby.FindNearByFragment
import app.layout.binding.ActivityFindNearByBinding
import welratec.trakzee.models.TooltipBean

class FindNearByActivity : BaseActivity<ActivityFindNearByBinding>(ActivityFindNearByBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()

        // If the extra is missing or is not a TooltipBean, the `as?` cast yields null. The
        // fragment still receives the key, but with a null value.
        val toolTipModel = if (intent.extras != null)
            intent.getSerializableExtra("toolTipModel") as? TooltipBean
        else
            null

        val bundle = Bundle().apply {
            putSerializable("toolTipModel", toolTipModel)
        }

        with(FragmentHistory) {
            replaceFragment(
                supportFragmentManager,
                FindNearByFragment().apply { arguments = bundle },
                R.id.container,
                "",
                false
            )
        }
    }
}
