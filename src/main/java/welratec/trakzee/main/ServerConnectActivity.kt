/*
 * Lets the user enter a server name, looks it up through the API and, on success, stores the
 * returned server details in the session before opening the login screen. init wires the connect
 * button and the keyboard Done action to connectToServer, which runs the request on an IO thread
 * and handles the result on the main thread. A response that is not a success but is ok makes the
 * code step session.baseUrl through BuildConfig.SERVER_URL_ARRAY using urlIndex, retrying once per
 * entry. When the list is used up or onError runs, urlIndex returns to 0, baseUrl returns to the
 * lookup URL and a retry dialog is shown.
 */
package welratec.trakzee.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import app.api.ApiClientProvider
import app.api.ListResponse
import io.reactivex.rxjava3.schedulers.Schedulers
import app.dialogs.BaseActivity
import com.welratec.trakzeelocal.R
import com.welratec.trakzeelocal.BuildConfig
import app.layout.binding.ActivityServerConnectBinding
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.map.BaseObserver
import app.common.DialogUtils
import io.reactivex.rxjava3.disposables.Disposable

class ServerConnectActivity :
    BaseActivity<ActivityServerConnectBinding>(ActivityServerConnectBinding::inflate) {
    /**
     * Position of the next SERVER_URL_ARRAY entry to try; it survives between calls and is set
     * back to 0 only in the exhausted and onError paths.
     */
    private var urlIndex = 0

    private fun init() {
        binding.ivConnect.setOnClickListener {
            if (isInternetAvailable()) {
                if (binding.edServerConnect.text.isNullOrEmpty()) {
                    showMessage(getString(R.string.please_enter_server_name))
                } else {
                    connectToServer()
                }
            } else {
                showNoInternetDialog()
            }
        }
        // The button stays disabled until the watcher below sees at least one character.
        binding.ivConnect.isEnabled = false
        binding.edServerConnect.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
                binding.ivConnect.isEnabled = s?.isNotEmpty() ?: false
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Only a Done action with non-blank text reuses the click path and consumes the event;
        // otherwise false is returned so the keyboard handles the action itself.
        binding.edServerConnect.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val serverName = binding.edServerConnect.text
                if (serverName.trim().isNotEmpty()) {
                    binding.ivConnect.performClick()
                    return@setOnEditorActionListener true
                }
            }
            false
        }
    }

    private fun connectToServer() {
        showLoading()
        // The raw field text is sent, while the copy saved later is trimmed; onErrorReturn turns a
        // stream error into ListResponse.failure(), so such errors arrive in onSuccess instead of
        // onError.
        apiService.getServerInfo(binding.edServerConnect.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ListResponse.failure() }
            .subscribe(object : BaseObserver<ListResponse>(this@ServerConnectActivity) {
                override fun onSuccess(response: ListResponse) {
                    if (response.isSuccess()) {
                        hideLoading()
                        // Only the first record is read, and SENDERID falls back to a fixed
                        // placeholder; a null or empty list hides the loader and leaves the screen
                        // as it is.
                        response.data?.takeIf { it.isNotEmpty() }?.let {
                            val serverName = it[0].get("SERVERNAME").asString
                            val ipAddress = it[0].get("IPADDRESS").asString
                            val senderId =
                                if (it[0].has("SENDERID")) it[0].get("SENDERID").asString else "YOUR_SENDER_ID"
                            val serverUrl = it[0].get("SERVERURL").asString

                            ApiClientProvider.reset()
                            session.saveServerDetails(
                                binding.edServerConnect.text.toString().trim(),
                                serverName,
                                ipAddress,
                                senderId,
                                serverUrl
                            )
                            openActivity(LoginActivity::class.java)
                            // Finishing keeps Back from returning to this screen once the details
                            // are saved.
                            finish()
                        }
                    } else {
                        ApiClientProvider.reset()
                        if (response.ok) {
                            // Each pass uses the current entry and then advances, so with two URLs
                            // three failures in a row go entry 0, entry 1, and then reach the else
                            // branch because the index equals the size. The loader stays visible
                            // through the retries because hideLoading runs only in terminal
                            // branches.
                            if (urlIndex < BuildConfig.SERVER_URL_ARRAY.size) {
                                session.baseUrl = BuildConfig.SERVER_URL_ARRAY[urlIndex]
                                urlIndex++
                                // Retry with the next server URL from the list
                                connectToServer()
                            } else {
                                hideLoading()
                                // Every server URL was tried; fall back to the default one
                                urlIndex = 0
                                session.baseUrl = session.lookupUrl
                                showServerUnreachableDialog()
                                onConnectionFailed()
                            }
                        } else {
                            // A response that is not ok is reported as an invalid name; baseUrl is
                            // restored, but urlIndex keeps its current value.
                            session.baseUrl = session.lookupUrl
                            hideLoading()
                            showMessage(getString(R.string.invalid_server_name))
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    urlIndex = 0
                    session.baseUrl = session.lookupUrl
                    showServerUnreachableDialog()
                    onConnectionFailed()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                }
            })
    }

    private fun onConnectionFailed() {
        showMessage(getString(R.string.oops_something_wrong_server))
    }

    private fun showServerUnreachableDialog() {
        // An exception while showing the dialog is only printed, so the toast from
        // onConnectionFailed is then the only feedback.
        try {
            DialogUtils.showConfirmDialog(this, getString(R.string.server_unreachable),
                getString(R.string.server_is_out_of_reach_please_try_again_later),
                getString(R.string.re_try),
                getString(com.stripe.android.R.string.close), false, object : DialogUtils.ActionListener {
                    override fun onPositive() {
                        // Retry starts again from the current urlIndex and baseUrl; without
                        // internet the activity closes and a message is shown.
                        if (isInternetAvailable()) {
                            connectToServer()
                        } else {
                            finish()
                            showMessage(getString(R.string.internet_connection_not_available))
                        }
                    }

                    override fun onNegative() {
                        finish()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }
}
