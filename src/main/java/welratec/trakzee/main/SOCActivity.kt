/*
 * Lists the SOC entries carried by a TooltipBean extra, titled from another extra, or shows the
 * no-data panel when the bean has none.
 */
package welratec.trakzee.main

import android.os.Bundle
import android.view.View
import app.dialogs.BaseActivity
import app.layout.binding.SocBinding
import adapters.SocAdapter
import welratec.trakzee.models.TooltipBean

class SOCActivity : BaseActivity<SocBinding>(SocBinding::inflate) {

    private lateinit var adapter: SocAdapter
    private lateinit var tooltipBean: TooltipBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()
        if (intent != null) {
            tooltipBean =
                intent.getSerializableExtra("SOCItem") as TooltipBean
            val dialogTitle = intent.getStringExtra("SOCTitle")
            dialogTitle?.let {
                setToolbarTitle(it)
            }
        }

        adapter = SocAdapter(this)
        binding.rvSOC.adapter = adapter

        // The bean must already be set from "SOCItem"; if socData is null, the list stays empty
        // and the no-data panel is shown.
        if (tooltipBean.socData != null) {
            adapter.setData(tooltipBean.socData!!)
        } else {
            binding.panelNoData.noDataView.visibility = View.VISIBLE
        }
    }

}
