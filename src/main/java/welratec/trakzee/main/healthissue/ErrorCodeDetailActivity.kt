/*
 * Shows one Error passed in the intent: its title becomes the toolbar title and its subtitle fills
 * a text view. Its details go into one of two layouts. When dtcDescription is present, only the
 * DTC list is shown. Otherwise the symptoms and possible-causes lists are shown, each fed by its
 * own StringListAdapter.
 */
package welratec.trakzee.main.healthissue

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.DtcDescriptionAdapter
import adapters.StringListAdapter
import app.dialogs.BaseActivity
import app.layout.binding.ActivityErrorCodeDetailBinding
import welratec.trakzee.models.Error

class ErrorCodeDetailActivity : BaseActivity<ActivityErrorCodeDetailBinding>(ActivityErrorCodeDetailBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()

        // Without extras, only the toolbar is set up. With extras, the `as` cast throws if
        // "errorDetail" is absent or is not an Error.
        if (intent.extras != null) {
            val errorDetail = intent.getSerializableExtra("errorDetail") as Error
            setToolbarTitle(errorDetail.title)
            binding.tvSubtitle.text = errorDetail.subtitle

            // DTC descriptions take precedence; otherwise show symptoms and possible causes
            errorDetail.dtcDescription?.let {
                // Each branch sets both layouts explicitly, so exactly one of them is visible
                // whatever the layout file's defaults are.
                binding.symptomsCausesLayout.visibility = View.GONE
                binding.dtcDescriptionLayout.visibility = View.VISIBLE

                val dtcDescriptionAdapter = DtcDescriptionAdapter()
                binding.rvDtcDescription.layoutManager = LinearLayoutManager(this)
                binding.rvDtcDescription.adapter = dtcDescriptionAdapter
                dtcDescriptionAdapter.setItems(it)
            } ?: run {
                binding.symptomsCausesLayout.visibility = View.VISIBLE
                binding.dtcDescriptionLayout.visibility = View.GONE

                var symptomsAdapter: StringListAdapter? = null
                var possibleCausesAdapter: StringListAdapter? = null

                binding.rvSymptoms.layoutManager = LinearLayoutManager(this)
                binding.rvPossibleCauses.layoutManager = LinearLayoutManager(this)

                symptomsAdapter = StringListAdapter(this)
                binding.rvSymptoms.adapter = symptomsAdapter
                possibleCausesAdapter = StringListAdapter(this)
                binding.rvPossibleCauses.adapter = possibleCausesAdapter
                // A null symptoms or possibleCauses list leaves that adapter with no items, so its
                // list stays visible but empty.
                errorDetail.symptoms?.let {
                    symptomsAdapter.setItems(it)
                }
                errorDetail.possibleCauses?.let {
                    possibleCausesAdapter.setItems(it)
                }
            }
        }
    }
}
