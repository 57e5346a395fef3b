/*
 * Shows the OBD readings and pending error count for one vehicle whose TooltipBean arrives in the
 * intent. init reads the extras and sets up the parameter list and a six-column icon grid. It
 * calls loadHealthIssue only after that, because the response handler fills both adapters. The
 * engine-parameter request runs on the io scheduler, and its result is applied on the main thread.
 * The result fills the error count, wires a button that forwards the whole HealthIssueItem to
 * ErrorCodeListActivity, and fills the parameter list and the icons. On error, the button and the
 * guide line are hidden.
 */
package welratec.trakzee.main

import adapters.ObdIconAdapter
import adapters.ObdParameterAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.api.ApiResponse
import app.dialogs.BaseActivity
import app.map.ApiClient
import app.map.BaseObserver
import com.welratec.trakzeelocal.R
import app.layout.binding.ActivityObdParameterBinding
import welratec.trakzee.main.healthissue.ErrorCodeListActivity
import welratec.trakzee.models.HealthIssueItem
import welratec.trakzee.models.ObdData
import welratec.trakzee.models.TooltipBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class OBDParameterActivity : BaseActivity<ActivityObdParameterBinding>(ActivityObdParameterBinding::inflate) {

    /**
     * Set from the "ObdParameterItem" extra in init. Its vehicleInfo and vehicleId must be
     * non-null when loadHealthIssue builds the request, or the !! throws.
     */
    private lateinit var tooltipBean: TooltipBean

    private lateinit var adapter: ObdParameterAdapter
    private lateinit var adapter2: ObdIconAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    @SuppressLint("CheckResult")
    private fun loadHealthIssue() {
        // Without a connection no request is sent; only the no-internet dialog appears.
        if (isInternetAvailable()) {
            showLoading()
            apiService
                .getEngineParameter(
                    ApiClient.buildRequest(
                        "vehicle_id" to tooltipBean.vehicleInfo?.vehicleId!!
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<ApiResponse<HealthIssueItem>>(this) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(respData: ApiResponse<HealthIssueItem>) {
                        // Made visible first and hidden below only when errors is null. If data or
                        // healthIssue is null, the button stays visible with no click listener set
                        // here.
                        binding.btnViewErrorCode.visibility = View.VISIBLE
                        respData.data?.let { issueItem ->
                            issueItem.healthIssue?.let { issue ->
                                issue.errors?.let {
                                    // The count shown is issue.total, not the size of the errors
                                    // list.
                                    binding.tvPendingError.text = "${issue.total}"
                                    binding.btnViewErrorCode.setOnClickListener {
                                        startActivity(
                                            Intent(
                                                this@OBDParameterActivity,
                                                ErrorCodeListActivity::class.java
                                            ).putExtra("healthIssue", issueItem)
                                        )
                                    }
                                } ?: run {
                                    binding.btnViewErrorCode.visibility = View.GONE
                                }
                            }

                        }

                        // entries with a non-empty range come first
                        val list = respData.data?.obdData?.let { it.sortedWith(ObdDataComparator()) }
                        val obdParameterData = ArrayList<ObdData>()
                        // compareValues ranks null below false below true, so the ascending sort
                        // gives missing range, then empty range, then non-empty range, and
                        // reversing puts non-empty ranges first. The sort is stable, so reversing
                        // also flips the original order inside each group. A null obdData gives an
                        // empty list, which clears the adapter.
                        obdParameterData.addAll(list?.let { it.reversed() } ?: emptyList())
                        adapter.setItems(obdParameterData)

                        // Without an icon list the grid is hidden, and nothing in this class shows
                        // it again.
                        respData.data?.obdParametersIcon?.let {
                            adapter2.setIcons(it)
                        } ?: run {
                            binding.rvIcon.visibility = View.GONE
                        }
                    }

                    @SuppressLint("CheckResult")
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        binding.btnViewErrorCode.visibility = View.GONE
                        binding.guideLine.visibility = View.GONE
                    }
                })

        } else showNoInternetDialog()
    }

    /**
     * Casts both arguments to ObdData, so it fits only lists of ObdData. It compares whether each
     * entry's range is non-empty, a nullable Boolean.
     */
    class ObdDataComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val s1 = (o1 as ObdData).range?.isNotEmpty()
            val s2 = (o2 as ObdData).range?.isNotEmpty()
            return compareValues(s1, s2)
        }
    }

    private fun init() {
        setupToolbar()
        val title = getString(R.string.obd_parameter)
        // The generic title stays unless the intent carries "ObdParameterTitle", which replaces it
        // just below.
        setToolbarTitle(title)

        if (intent != null) {
            tooltipBean =
                intent.getSerializableExtra("ObdParameterItem") as TooltipBean
            val dialogTitle = intent.getStringExtra("ObdParameterTitle")
            dialogTitle?.let {
                setToolbarTitle(it)
            }
        }

        adapter = ObdParameterAdapter(this)
        binding.recyclerView.adapter = adapter
        adapter2 = ObdIconAdapter(this)
        // Six icons per grid row.
        binding.rvIcon.layoutManager = GridLayoutManager(this,6)
        binding.rvIcon.adapter  = adapter2

        loadHealthIssue()
    }

}
