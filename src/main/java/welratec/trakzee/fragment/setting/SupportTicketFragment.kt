/*
 * Hosts a web support portal in a WebView and connects it to the activity for file uploads and
 * back navigation. onViewReady picks the home URL by application id; setupWebView then configures
 * the view, and loadSupportPage installs the clients and loads that URL. Swipe-to-refresh loads
 * the home URL again. A file input on the page hands its callback to filePathCallback, which
 * fileChooserLauncher answers once with the picked file or null. Back presses step through the
 * WebView history before the screen is left.
 */
package welratec.trakzee.fragment.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import app.dialogs.BaseFragment
import com.welratec.trakzeelocal.BuildConfig
import app.layout.binding.SupportTicketFragmentBinding

class SupportTicketFragment : BaseFragment<SupportTicketFragmentBinding>(SupportTicketFragmentBinding::inflate) {
    /**
     * Pending answer for the page's file input; it is set in onShowFileChooser and cleared after
     * delivery, so it is answered once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var homeUrl: String = "https://support.vendor.example/portal/home"


    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * while the fragment is being initialized.
     */
    private val fileChooserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            var resultUris: Array<Uri>? = null
            // Only the single URI in the result's dataString is passed back; a cancel or an empty
            // result sends null, which the WebView takes as no file chosen.
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val dataString = result.data?.dataString
                if (dataString != null) {
                    resultUris = arrayOf(Uri.parse(dataString))
                }
            }
            filePathCallback?.onReceiveValue(resultUris)
            filePathCallback = null
        }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        showLoading()
        // Lets this WebView keep third-party cookies set by the pages it loads.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        binding.webView.webChromeClient = WebChromeClient()
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(false)
            allowFileAccess = true
            allowContentAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            layoutAlgorithm = android.webkit.WebSettings.LayoutAlgorithm.NORMAL
            // Every load goes to the network rather than the cache.
            cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
        }

        loadSupportPage()

        binding.swipeRefresh.setOnRefreshListener {
            loadSupportPage()
            // The refresh indicator is cleared at once rather than when the page finishes, and the
            // reload always returns to the home URL, not the current page.
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun loadSupportPage() {
        // Clients are installed again on each load, replacing the default client set in
        // setupWebView.
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                this@SupportTicketFragment.filePathCallback = filePathCallback
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }
                fileChooserLauncher.launch(Intent.createChooser(intent, "File Chooser"))
                // Returning true claims the request, so filePathCallback must later be answered by
                // fileChooserLauncher.
                return true
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The spinner hides only when progress has reached 100, so a finish reported
                // before then leaves it showing.
                if (view?.progress == 100) hideLoading()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null URL or one that is not http or https is consumed. Every other URL loads in
                // this same WebView and is never passed to another app.
                if (url == null) return true
                // The scheme is lowercased, so an uppercase HTTPS scheme passes the check as well.
                val scheme = Uri.parse(url).scheme?.lowercase()
                if (scheme != "http" && scheme != "https") return true
                view?.loadUrl(url)
                return true
            }
        }

        binding.webView.loadUrl(homeUrl)
    }

    private fun handleBackPress(callback: OnBackPressedCallback) {
        // Steps back through the page history first; only when none is left does the screen
        // navigate up.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            findNavController().navigateUp()
        }
    }

    override fun getScreenName(): String {
        return SupportTicketFragmentBinding::class.java.name
    }

    override fun onViewReady(rootView: View, savedInstanceState: Bundle?) {
        // Runs before setupWebView because setup loads homeUrl straight away.
        if (BuildConfig.APPLICATION_ID == "com.example.partner"){
            homeUrl = "https://desk.zoho.in/portal/examplepartner/signin"
        }

        setupWebView()

        // Tied to the view lifecycle, so the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            handleBackPress(this)
        }

    }
}
