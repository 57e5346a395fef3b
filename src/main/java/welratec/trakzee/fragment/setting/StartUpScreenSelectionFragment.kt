/*
 * Lets the user choose the startup screen through a radio group. Each change goes to the server
 * through the activity-scoped SettingViewModel, and the code is saved in the session only after
 * the server reports success. The saved code checks a button before the change listener is
 * attached. The result LiveData is cleared after each result, so each result is handled once.
 */
package welratec.trakzee.fragment.setting

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.dialogs.BaseFragment
import com.welratec.trakzeelocal.R
import app.errors.ErrorHandler
import app.map.Resource
import app.layout.binding.LayStartupScreenBinding
import welratec.trakzee.widget.MyRadioGroup
import app.dashboard.SettingViewModel

class StartUpScreenSelectionFragment :
    BaseFragment<LayStartupScreenBinding>(LayStartupScreenBinding::inflate),
    MyRadioGroup.OnCheckedChangeListener {

    private val viewModel: SettingViewModel by activityViewModels()

    /**
     * Id of the button last acted on; onCheckedChanged compares the group's current id against it
     * to skip repeat events.
     */
    private var checkedId: Int = 0
    /**
     * Code of the latest selection, read by handleResult on success, so it is set before the
     * request is sent.
     */
    private var selectedScreenCode: String = "2323"

    override fun getScreenName(): String {
        return StartUpScreenSelectionFragment::class.java.name
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        // Runs before the listener is attached, so restoring the saved choice sends no request.
        selectSavedScreen()
        binding.rgStartupScreen.setOnCheckedChangeListener(this)
        viewModel.screenChangeResult.observe(viewLifecycleOwner) {
            handleResult(it)
        }
    }

    private fun selectSavedScreen() {
        // Any stored value other than the two listed codes checks the dashboard button.
        when (session.getStartUpScreen()) {
            "2347" -> binding.rbObjectStatus.isChecked = true
            "2032" -> binding.rbLiveTracking.isChecked = true
            else -> binding.rbDashboard.isChecked = true
        }
        checkedId = binding.rgStartupScreen.checkedRadioButtonId
    }

    private fun handleResult(result: Resource<Boolean>?) {
        when (result) {
            is Resource.Success -> {
                hideLoading()
                session.setStartUpScreen(selectedScreenCode)
            }
            is Resource.Error -> {
                hideLoading()
                ErrorHandler.handle(result, requireActivity())
            }
            else -> {}
        }

        result?.let {
            // Resetting to null keeps a re-created view from handling the same result again; the
            // null then reaches the observer and falls through both branches.
            viewModel.screenChangeResult.value = null
        }
    }

    override fun onCheckedChanged(newCheckedId: Int) {
        if (binding.rgStartupScreen.checkedRadioButtonId != checkedId) {
            checkedId = newCheckedId

            // For example, checking rbLiveTracking yields "2032", which is sent as the integer
            // 2032; any id other than the two listed falls to "2323".
            selectedScreenCode = when (newCheckedId) {
                R.id.rbLiveTracking -> {
                    logEvent("setting_startup_screen",
                        "setting_startup_screen_live_tracking")
                    "2032"
                }
                R.id.rbObjectStatus -> {
                    logEvent("setting_startup_screen",
                        "setting_startup_screen_status_dashboard")
                    "2347"
                }
                else -> {
                    logEvent("setting_startup_screen",
                        "setting_startup_screen_dashboard")
                    "2323"
                }
            }

            viewModel.changeScreenProject(
                selectedScreenCode.toInt(), session.projectId
            )
            showLoading()
        }
    }

}
