/*
 * Bottom sheet that shows the app version and the contact email, mobile number and website from
 * the activity-scoped ProjectSelectionViewModel. onCreateView inflates the binding, requests the
 * about-us data only if the LiveData has no value yet, and observes it. Each emitted state goes to
 * updateAboutUs, which fills or hides the contact rows on success and shows a toast on error.
 */
package welratec.trakzee.fragment.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import app.layout.binding.DialogAboutUsBinding
import app.dashboard.ProjectSelectionViewModel
import app.map.Resource
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.welratec.trakzeelocal.R
import welratec.trakzee.models.AboutUsItem

class AboutUsBottomSheetDialog : BottomSheetDialogFragment() {
    private var binding: DialogAboutUsBinding? = null

    /**
     * Scoped to the activity, so a value fetched once is still there when the sheet is opened
     * again.
     */
    private val viewModel: ProjectSelectionViewModel by activityViewModels()

    /**
     * Loading, null or any other state leaves the views as they are.
     */
    private fun updateAboutUs(state: Resource<AboutUsItem>?) {
        when (state) {
            is Resource.Success -> {
                binding!!.apply {
                    // The hidden branch uses INVISIBLE, so the rows keep their space. The two
                    // branches touch different views: emailDivider, mobileDivider and mobileIcon
                    // are set only in the hidden branch.
                    if (state.data.showAboutUs) {
                        emailText.text = state.data.email
                        mobileText.text = state.data.mobileNo
                        websiteText.text = state.data.website

                        emailIcon.visibility = View.VISIBLE
                        mobileRow.visibility = View.VISIBLE
                        websiteIcon.visibility = View.VISIBLE
                        websiteDivider.visibility = View.VISIBLE
                    } else {
                        mobileRow.visibility = View.INVISIBLE
                        emailDivider.visibility = View.INVISIBLE
                        mobileDivider.visibility = View.INVISIBLE
                        mobileIcon.visibility = View.INVISIBLE
                        websiteIcon.visibility = View.INVISIBLE
                        websiteDivider.visibility = View.INVISIBLE
                        emailIcon.visibility = View.INVISIBLE
                    }
                }
            }

            is Resource.Error -> {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.oops_something_wrong_server),
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogAboutUsBinding.inflate(inflater)
        binding!!.versionText.text = getString(R.string.version) + " 2.11.64"
        // Fetches only when no value is held, so reopening the sheet or recreating its view does
        // not request the data again.
        if (viewModel.aboutUs.value == null) viewModel.fetchAboutUs()
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed, and a
        // value already held is delivered right away.
        viewModel.aboutUs.observe(viewLifecycleOwner) {
            updateAboutUs(it)
        }
        return binding!!.root
    }
}
