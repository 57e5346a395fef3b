/*
 * Builds one fault code's detail from the serialized Error extra, joining bullet lines with
 * newlines into tvDetail.
 */
package welratec.trakzee.main

import android.os.Bundle
import app.dialogs.BaseActivity
import app.layout.binding.ActivityDtcErrorDetailBinding
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.Error

/**
 * One fault code of the DTC report (extra "dtcThirdLevel"): its title and subtitle, then its DTC
 * descriptions, or else its symptoms and possible causes, one per line.
 */
class DtcErrorDetailActivity :
    BaseActivity<ActivityDtcErrorDetailBinding>(ActivityDtcErrorDetailBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(intent.getStringExtra("toolbarTitle"))
        // A missing or wrongly typed extra returns early, leaving only the toolbar set.
        val error = intent.getSerializableExtra("dtcThirdLevel") as? Error ?: return
        binding.tvTitle.text = error.title
        binding.tvSubtitle.text = error.subtitle
        val lines = ArrayList<String>()
        val descriptions = error.dtcDescription
        // Descriptions, when present, replace symptoms and causes entirely. Each heading appears
        // only if its list has items, so two symptoms and no causes give one heading and two
        // bullets.
        if (!descriptions.isNullOrEmpty()) {
            descriptions.forEach { lines.add("• $it") }
        } else {
            error.symptoms?.takeIf { it.isNotEmpty() }?.let { symptoms ->
                lines.add(getString(R.string.dtc_symptoms))
                symptoms.forEach { lines.add("• $it") }
            }
            error.possibleCauses?.takeIf { it.isNotEmpty() }?.let { causes ->
                lines.add(getString(R.string.dtc_possible_causes))
                causes.forEach { lines.add("• $it") }
            }
        }
        binding.tvDetail.text = lines.joinToString("\n")
    }
}
