/*
 * Lists the errors of a HealthIssueItem passed in the intent. Tapping an error opens
 * ErrorCodeDetailActivity and passes that error under "errorDetail", the key that activity reads.
 */
package welratec.trakzee.main.healthissue

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.ErrorListAdapter
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityErrorCodeListBinding
import welratec.trakzee.models.Error
import welratec.trakzee.models.HealthIssueItem

class ErrorCodeListActivity : BaseActivity<ActivityErrorCodeListBinding>(ActivityErrorCodeListBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private var healthIssueItem: HealthIssueItem? = null
    /**
     * Starts empty, so when the activity is launched without extras the adapter is given an empty
     * list.
     */
    private var errors: ArrayList<Error> = ArrayList()

    private fun init() {
        setupToolbar()
        setToolbarTitle(getString(R.string.error_code))
        val errorListAdapter = ErrorListAdapter()
        binding.rvErrorCodes.layoutManager = LinearLayoutManager(this)
        binding.rvErrorCodes.adapter = errorListAdapter

        if (intent.extras != null) {
            healthIssueItem = intent.getSerializableExtra("healthIssue") as HealthIssueItem
            // The `!!` throws if the item, its healthIssue or its errors is null. A launching
            // intent with extras must therefore carry a complete HealthIssueItem.
            errors = healthIssueItem?.healthIssue?.errors!!
        }

        errorListAdapter.setItems(errors)

        errorListAdapter.setOnItemClickListener { position, errorItem ->
            startActivity(
                Intent(this, ErrorCodeDetailActivity::class.java).putExtra(
                    "errorDetail",
                    errorItem
                )
            )
        }
    }
}
