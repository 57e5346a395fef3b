/*
 * Picks the first screen after launch from the stored session. A logged-in user is logged in again
 * through LoginViewModel. A configured server leads to LoginActivity after a delay. Without a
 * configured server, the app either opens server setup or fetches the server configuration. Login
 * and widget-rights results come back through LiveData observers registered in onCreate. A BLOCK
 * or UPDATE action shows a dialog, and widget-rights results lead on to BottomNavigationActivity.
 * fetchServerConfig steps through BuildConfig.SERVER_URL_ARRAY on failed lookups, using
 * counterServerUrls as a cursor shared across its recursive calls, and restores session.baseUrl to
 * session.lookupUrl when it gives up.
 */
package welratec.trakzee.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.api.ApiClientProvider
import app.api.ListResponse
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import app.common.DialogUtils
import com.welratec.trakzeelocal.BuildConfig
import app.dashboard.LoginViewModel
import app.errors.ErrorHandler
import app.map.Resource
import app.layout.binding.SplashActivityBinding
import welratec.trakzee.models.WidgetRightsItem
import app.utils.WidgetRightsHelper
import app.utils.AppUtils
import app.utils.NetworkUtils
import java.net.ConnectException
import java.net.UnknownHostException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import com.google.gson.JsonParseException

class SplashScreenActivity : BaseActivity<SplashActivityBinding>(SplashScreenBindingInflater){
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Index of the next fallback base URL in BuildConfig.SERVER_URL_ARRAY; it only grows inside
     * fetchServerConfig and goes back to 0 when the list runs out or the request errors.
     */
    private var counterServerUrls = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]

         // Routing starts before the observers below are registered; LiveData keeps its latest
         // value and delivers it once the observer is active, so a login result posted here is not
         // lost.
         routeNextScreen()

        // The package name is compared without regard to case; only that one package gets
        // colorYakuza, and every other package gets colorPrimary.
        if (packageName.equals(
                "com.example.brandapp",
                true
            )){
                AppUtils.setStatusBarColor(this, R.color.colorYakuza)
        }else{
                AppUtils.setStatusBarColor(this, R.color.colorPrimary)
        }

        // Partner build: replace the old server address with the current one
        if ("com.example.tracker".equals("com.example.fleetpartner", true) &&
            session.baseUrl.equals(
                "http://203.0.113.10/",
                true
            )
        ) {
            session.baseUrl = "https://platform.partner.example/"
            ApiClientProvider.reset()
        }

        // Success data pairs the app texts with an action; only BLOCK and UPDATE react here, and
        // any other action leaves the splash screen unchanged in this observer.
        loginViewModel.loginResult.observe(this) { result ->
            when (result) {
                is Resource.Success -> {
                    val (appTexts, action) = result.data
                    when (action) {
                        "BLOCK" -> {
                            // The dialog appears only if title, message and button text are all
                            // non-null; if any one is missing, nothing is shown and the activity
                            // stays open.
                            if (appTexts.title != null && appTexts.message != null && appTexts.exitText != null) {
                                DialogUtils.showSingleButtonDialog(
                                    this, appTexts.title!!,
                                    appTexts.message!!, appTexts.exitText!!,
                                    false, object : DialogUtils.ClickListener {
                                        override fun onConfirm() {
                                            finish()
                                        }
                                    })
                            }
                        }

                        "UPDATE" -> {
                            if (appTexts.title != null && appTexts.message != null && appTexts.updateText != null) {
                                DialogUtils.showSingleButtonDialog(
                                    this, appTexts.title!!,
                                    appTexts.message!!, appTexts.updateText!!,
                                    false, object : DialogUtils.ClickListener {
                                        override fun onConfirm() {
                                            // The store app URI is tried first; if no activity
                                            // handles it, ActivityNotFoundException falls through
                                            // to the web page of the same listing.
                                            try {
                                                startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.example.tracker")
                                                    )
                                                )
                                            } catch (anfe: ActivityNotFoundException) {
                                                startActivity(
                                                    Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.tracker")
                                                    )
                                                )
                                            }
                                            // This runs after either branch, so the splash closes
                                            // once the store page has been launched.
                                            finish()
                                        }
                                    })
                            }
                        }
                    }
                }

                is Resource.Error -> {
                    val e = result.exception
                    // Connection, host lookup and JSON parse failures all lead to the retry/close
                    // dialog, as does any error not matched by the next branch.
                    if (e is ConnectException || e is UnknownHostException || e is JsonParseException) {
                        showServerUnreachableDialog()
                    } else if (e is IllegalStateException && result.message.isNotEmpty()) {
                        ErrorHandler.handle(result, this)
                        session.clearSession()
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        showServerUnreachableDialog()
                    }
                }

            }
        }

        // The widget-rights outcome, success or error, always ends on BottomNavigationActivity
        // through handleWidgetRightsResult.
        loginViewModel.widgetRights.observe(this) { result ->
            handleWidgetRightsResult(this, result)
        }

    }

    private fun showDataError() {
        showMessage(getString(R.string.oops_something_wrong_server))
    }

    /**
     * The runnable is posted to the main looper and fires after 2000 ms; the splash finishes only
     * at that point.
     */
    private fun navigateAfterDelay(activity: Class<*>) {
        Handler(Looper.getMainLooper()).postDelayed({
            launchActivityAndFinish(activity)
        }, 2000)
    }

    private fun launchActivityAndFinish(activity: Class<*>){
        openActivity(activity)
        finish()
    }

    private fun routeNextScreen() {
        // Each call raises the launch count by one, including reruns from onActivityResult.
        session.setLaunchCount(session.getLaunchCount() + 1)
        if (session.isLoggedIn()) {
            startLogin()
        } else if (session.isServerConfigured) {
            navigateAfterDelay(LoginActivity::class.java)
        } else if (!session.isServerConfigured) {
            // With a network available, the user configures the server by hand in
            // ServerConnectActivity. Otherwise the lookup is tried if isInternetAvailable passes.
            // If both checks fail, the activity finishes with a no-connection message.
            if (NetworkUtils.isNetworkAvailable(this)) {
                openActivity(ServerConnectActivity::class.java)
                finish()
            } else if (isInternetAvailable()) {
                fetchServerConfig()
            } else {
                finish()
                showMessage(getString(R.string.internet_connection_not_available))
            }
        }
    }

    /**
     * Retry goes back through startLogin, and Close finishes the activity. Any exception thrown
     * while building the dialog is caught and printed, so the splash stays open without a dialog.
     */
    private fun showServerUnreachableDialog() {
        try {
            DialogUtils.showConfirmDialog (this,
                getString(R.string.server_unreachable),
                getString(R.string.server_is_out_of_reach_please_try_again_later),
                getString(R.string.re_try),
                getString(com.stripe.android.R.string.close), false, object : DialogUtils.ActionListener {
                    override fun onPositive() {
                        startLogin()
                    }
                    override fun onNegative() {
                        finish()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The fixed server name is both the lookup key and the name saved with the details.
     * onErrorReturn turns request errors into ListResponse.failure(), so those reach onNext's
     * failure branch instead of onError.
     */
    private fun fetchServerConfig() {
        apiService.getServerInfo("demotrakzee")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { fallbackServerResponse(it) }
            .subscribe(object : Observer<ListResponse> {
                override fun onNext(response: ListResponse) {
                    if (response.isSuccess()) {
                        val data = response.data
                        data?.let {
                            // Only the first entry is used; an empty list is reported as a data error.
                            if (it.isEmpty()) {
                                showDataError()
                                return
                            }
                            // Only the first entry is used. SERVERNAME, IPADDRESS and SERVERURL
                            // must be present, because get(...).asString is called on them
                            // directly. SENDERID is optional and keeps the default value when
                            // absent.
                            val item = it[0]
                            val servername = item.get("SERVERNAME").asString
                            val ipAddress = item.get("IPADDRESS").asString
                            var senderId = "YOUR_SENDER_ID"
                            if(item.has("SENDERID")) {
                                senderId = item.get("SENDERID").asString
                            }
                            val serverUrl = item.get("SERVERURL").asString

                            // The provider is reset before the new server details are saved and
                            // LoginActivity is opened.
                            ApiClientProvider.reset()
                            session.saveServerDetails("demotrakzee".trim(), servername, ipAddress, senderId, serverUrl)
                            openActivity(LoginActivity::class.java)
                            finish()
                        }
                    } else {
                        ApiClientProvider.reset()
                        // A non-success response with ok true tries the next fallback URL. With ok
                        // false, baseUrl goes back to lookupUrl and the server name is reported as
                        // invalid.
                        if (response.ok) {
                            // Example with two fallback URLs: the first failure sets URL 0 and the
                            // counter to 1, the second sets URL 1 and the counter to 2, and the
                            // third finds 2 not below 2, so the counter returns to 0, baseUrl
                            // returns to lookupUrl and both the dialog and the error message show.
                            if(counterServerUrls<BuildConfig.SERVER_URL_ARRAY.size){
                                session.baseUrl = BuildConfig.SERVER_URL_ARRAY[counterServerUrls]
                                counterServerUrls++
                                fetchServerConfig()
                            }else{
                                counterServerUrls = 0
                                session.baseUrl = session.lookupUrl
                                showServerUnreachableDialog()
                                showDataError()
                            }
                        } else {
                            session.baseUrl = session.lookupUrl
                            showMessage(getString(R.string.invalid_server_name))
                        }

                    }

                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // This resets the counter and baseUrl the same way as an exhausted fallback list.
                override fun onError(e: Throwable) {
                    counterServerUrls = 0
                    session.baseUrl = session.lookupUrl
                    showServerUnreachableDialog()
                    showDataError()
                }
            })
    }

    /**
     * Uses the stored username and password; the outcome arrives through the loginResult observer,
     * not as a return value.
     */
    fun startLogin() {
        if (isInternetAvailable()) {
            loginViewModel.doLogin(
                session.userName,
                session.password,
                false,
                AppUtils
            )
        } else {
            showNoInternetDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1001 is handled. Result 1 shows the server error, result 0 or RESULT_OK
        // reruns routing, and any other code is ignored.
        when (requestCode) {
            1001 -> when (resultCode) {
                1 -> showMessage(getString(R.string.oops_something_wrong_server))
                0, Activity.RESULT_OK -> {
                    routeNextScreen()
                }
            }
        }
    }

    companion object {

        /**
         * Loading is hidden first. A success saves the rights, while an error is dropped. Either
         * way, the loginMessage is passed on as the warningMessage extra and the splash is
         * replaced by BottomNavigationActivity.
         */
        private fun handleWidgetRightsResult(activity: SplashScreenActivity, result: Resource<WidgetRightsItem>){
            activity.hideLoading()
            when (result) {
                is Resource.Success -> {
                    WidgetRightsHelper.saveRights(activity, result.data)
                }
                is Resource.Error -> {
                }
            }

            val intent = Intent(activity, BottomNavigationActivity::class.java)
            intent.putExtra("warningMessage", activity.loginViewModel.loginMessage)
            activity.startActivity(intent)
            activity.finish()
        }

        /**
         * The throwable is ignored; every upstream error becomes the same failure response.
         */
        private fun fallbackServerResponse(e: Throwable): ListResponse {
            return ListResponse.failure()
        }
    }
}
