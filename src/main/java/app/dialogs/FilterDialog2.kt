/*
 * A non-cancelable dialog that collects mobile numbers or email addresses typed into a search
 * field, validates each one and lists them in a RecyclerView where tapping a row removes it.
 * selectedItems holds the last applied list. The apply menu item copies the adapter's items into
 * it and reports them, with a short summary, to the integration. Back and the navigation icon
 * instead reset the adapter from it, which drops unapplied edits. setMobileMode should be called
 * before show, which sets the hint and keyboard from that mode, and the add button reads the same
 * flag at click time.
 */
package app.dialogs

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.ActionItemAdapter
import app.layout.binding.FilterDialog2Binding
import com.welratec.trakzeelocal.R
import listeners.FilterIntegration
import app.utils.AppUtils

class FilterDialog2(context: Context, theme: Int) : AppCompatDialog(context, theme) {

    private val binding = FilterDialog2Binding.inflate(LayoutInflater.from(context))
    /**
     * Kept for the hint strings in show and for hiding the keyboard in dismiss.
     */
    private var hostContext: Context? = null

    val selectedItems = ArrayList<String>()

    var adapter: ActionItemAdapter? = null
        private set

    private var mobileMode = false
    private var integration: FilterIntegration? = null

    init {
        setCancelable(false)
        setContentView(binding.root)
        hostContext = context

        binding.btnAdd.setOnClickListener {
            // Both branches reject empty input and duplicates before validating, and they clear
            // the query only after a successful add, so rejected text stays in the field for
            // editing.
            if (mobileMode) {
                val mobile = binding.searchView.query.toString()
                if (TextUtils.isEmpty(mobile)) {
                    AppUtils.showMessage(context, context.getString(R.string.please_enter_mobile_number))
                    return@setOnClickListener
                }
                // The adapter is assigned later in init but before any click can arrive, so the
                // non-null assertion holds.
                if (adapter!!.containsItem(mobile)) {
                    AppUtils.showMessage(context, context.getString(R.string.mobile_number_already_added))
                    return@setOnClickListener
                }
                if (AppUtils.isValidMobile(mobile)) {
                    adapter?.addItem(mobile)
                    binding.searchView.setQuery("", false)
                } else {
                    AppUtils.showMessage(context, context.getString(R.string.mobile_number_must_be_between_10_to_15))
                }
            } else {
                val email = binding.searchView.query.toString()
                if (email.equals("", ignoreCase = true)) {
                    AppUtils.showMessage(context, context.getString(R.string.please_enter_email))
                    return@setOnClickListener
                }
                if (adapter!!.containsItem(email)) {
                    AppUtils.showMessage(context, context.getString(R.string.email_already_added))
                    return@setOnClickListener
                }
                if (AppUtils.isValidEmail(email)) {
                    adapter?.addItem(email)
                    binding.searchView.setQuery("", false)
                } else {
                    AppUtils.showMessage(context, context.getString(R.string.enter_valid_email))
                }
            }
        }

        binding.layoutToolbar.toolbar.setNavigationOnClickListener {
            // Resetting to the last applied list discards additions and removals made since the
            // last apply.
            adapter?.setItems(selectedItems)
            dismiss()
        }

        binding.layoutToolbar.toolbar.inflateMenu(R.menu.menu_filter_apply)
        binding.layoutToolbar.toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu_apply -> if (isShowing) {
                    binding.searchView.clearFocus()
                    // The adapter's items are copied before selectedItems is cleared, so the
                    // refill reads from a separate list.
                    val applied = ArrayList(adapter!!.getItems())
                    selectedItems.clear()
                    for (s in applied) selectedItems.add(s)
                    // The integration receives the adapter's list together with its summary, for
                    // example ["a","b","c"] with "a +2".
                    integration?.onSelectionChanged(adapter!!.getItems(), buildSummary(adapter!!.getItems()))
                    binding.searchView.setQuery("", true)
                    dismiss()
                }
            }
            // Returning false reports the menu click as not consumed.
            false
        }

        adapter = ActionItemAdapter()
        binding.rvItems.setAdapter(adapter)
        binding.rvItems.setLayoutManager(LinearLayoutManager(context))
        // Tapping a row removes it and then scrolls toward the position where it stood.
        adapter?.onItemClickListener = { position ->
            adapter?.removeAt(position)
            binding.rvItems.smoothScrollToPosition(position)
        }
    }

    /**
     * Three or more items give the first item plus the count of the rest, for example
     * ["a","b","c"] gives "a +2". Fewer items are joined with commas without spaces, so ["a","b"]
     * gives "a,b" and an empty list gives "".
     */
    fun buildSummary(checkItemList: ArrayList<String>): String {
        var filterStr: String
        if (checkItemList.size > 2) {
            // Show the first item followed by the count of the remaining ones
            filterStr = checkItemList[0] + " +" + (checkItemList.size - 1)
        } else {
            val builder = StringBuilder()
            for (v in checkItemList) {
                if (builder.isNotEmpty()) builder.append(",$v") else builder.append(v)
            }
            filterStr = builder.toString()
        }
        return filterStr
    }

    fun setIntegration(integration: FilterIntegration) {
        this.integration = integration
    }

    fun setMobileMode(mobileMode: Boolean) {
        this.mobileMode = mobileMode
    }

    fun setDialogTitle(title: String) {
        binding.layoutToolbar.toolbar.setTitle(title)
    }

    /**
     * Every closing path (apply, navigation and back) goes through here, so the query is always
     * cleared and the keyboard hidden.
     */
    override fun dismiss() {
        binding.searchView.setQuery("", false)
        binding.searchView.clearFocus()
        AppUtils.hideKeyboard(hostContext, binding.btnAdd)
        super.dismiss()
    }

    /**
     * Back takes the same path as the navigation icon and restores the applied list before
     * closing.
     */
    override fun onBackPressed() {
        adapter?.setItems(selectedItems)
        dismiss()
        super.onBackPressed()
    }

    /**
     * The hint and input type are set on each show, so a mode change between shows takes effect. A
     * number class gives a numeric keyboard and the email variation gives an address keyboard.
     */
    override fun show() {
        super.show()
        if (mobileMode) {
            binding.searchView.setQueryHint(hostContext!!.getString(R.string.mobile_number))
            binding.searchView.setInputType(InputType.TYPE_CLASS_NUMBER)
        } else {
            binding.searchView.setQueryHint(hostContext!!.getString(R.string.email))
            binding.searchView.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        }
        binding.rvItems.smoothScrollToPosition(0)
    }
}
