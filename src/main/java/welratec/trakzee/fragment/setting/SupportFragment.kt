/*
 * Shows the support contact stored in the session and opens mail, the dialer or a WhatsApp web
 * link when a contact row is tapped. onViewReady hides every contact row and shows only those
 * whose stored value is longer than one character. It then fills in the name and values and wires
 * both the label and an overlay view of each row to the same click listener. onClick picks the
 * action by view id, launches the matching intent and then logs an analytics event.
 */
package welratec.trakzee.fragment.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.dialogs.BaseFragment
import com.welratec.trakzeelocal.R
import app.helper.ImageLoader
import app.layout.binding.LaySupportResellerAndBelowBinding

class SupportFragment : BaseFragment<LaySupportResellerAndBelowBinding>(LaySupportResellerAndBelowBinding::inflate), View.OnClickListener {

    companion object

    /**
     * A getter, so each use reads the session property at that moment.
     */
    private val sessionHelper get() = session

    override fun getScreenName(): String {
        return LaySupportResellerAndBelowBinding::class.java.name
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        ImageLoader.load(binding.ivSupportPersonProfile, sessionHelper.getSupportPersonImage())
        // Everything starts hidden, so a row stays hidden unless its value passes the length
        // checks below.
        binding.layMobile.setVisibility(View.GONE)
        binding.layEmail.setVisibility(View.GONE)
        binding.layWhatsApp.setVisibility(View.GONE)
        binding.tvSupportEmail.setVisibility(View.GONE)
        binding.tvSupportMobile.setVisibility(View.GONE)
        binding.tvSupportWhatsApp.setVisibility(View.GONE)

        // A value of one character or less counts as absent; for example, an empty string or a
        // single dash keeps the row hidden.
        if (sessionHelper.getSupportMobile().length > 1) {
            binding.layMobile.setVisibility(View.VISIBLE)
            binding.tvSupportMobile.setVisibility(View.VISIBLE)
        }

        if (sessionHelper.getSupportEmail().length > 1) {
            binding.layEmail.setVisibility(View.VISIBLE)
            binding.tvSupportEmail.setVisibility(View.VISIBLE)
        }

        if (sessionHelper.getSupportWhatsApp().length > 1) {
            binding.layWhatsApp.setVisibility(View.VISIBLE)
            binding.tvSupportWhatsApp.setVisibility(View.VISIBLE)
        }
        binding.tvSupportName.text = sessionHelper.getSupportName()
        // Values are set even for rows that stay hidden.
        binding.tvSupportEmailValue.text = sessionHelper.getSupportEmail()
        binding.tvSupportMobileValue.text = sessionHelper.getSupportMobile()
        binding.tvSupportWhatsAppValue.text = sessionHelper.getSupportWhatsApp()

        binding.tvSupportMobile.setOnClickListener(this)
        binding.tvSupportEmail.setOnClickListener(this)
        binding.tvSupportWhatsApp.setOnClickListener(this)
        binding.viewMobileClick.setOnClickListener(this)
        binding.viewMailClick.setOnClickListener(this)
        binding.viewWhatsAppClick.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvSupportEmail, R.id.viewMailClick -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // Assigning data two lines below clears this type, so the mailto URI alone decides
                // which apps handle the intent.
                emailIntent.setType("text/plain")
                val uri = Uri.parse("mailto:" + sessionHelper.getSupportEmail())
                emailIntent.data = uri
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no app can handle it the tap does nothing, and the event below is still
                // logged.
                try {
                    startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                    // No mail app is installed on this device.
                }

                logEvent("settings_support", "settings_support_mail")
            }
            R.id.tvSupportMobile, R.id.viewMobileClick -> {
                val uri = Uri.parse("tel:" + sessionHelper.getSupportMobile())
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call,
                // so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL, uri)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No dialer is available on this device.
                }

                logEvent("settings_support", "settings_support_mobile")
            }
            R.id.tvSupportWhatsApp, R.id.viewWhatsAppClick -> {
                val openURL = Intent(Intent.ACTION_VIEW)
                // The stored number is appended as it is, as the phone query parameter.
                openURL.data =
                    Uri.parse("https://api.whatsapp.com/send?phone=" + sessionHelper.getSupportWhatsApp())
                startActivity(openURL)

                logEvent("settings_support", "settings_support_whatsapp")
            }
            else -> {
                // Views with any other id do nothing and log nothing.
                return
            }
        }
    }


}
