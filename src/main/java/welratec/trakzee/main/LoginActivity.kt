/*
 * Runs the login screen: it validates the typed credentials, asks the LoginViewModel to log in,
 * and routes on the result to a saved-user update, a blocking dialog, an app-update dialog or the
 * main screen. Control runs from onCreate through init, which wires the views and then registers
 * the two LiveData observers in observeLoginState. A tap on Login disables the button and shows
 * loading; the loginResult observer re-enables the button, and the widgetRights observer hides
 * loading and moves on to BottomNavigationActivity. A forgot-password dialog posts the entered
 * user name through apiService, and notification permission gates both that request and login.
 */
package welratec.trakzee.main

import adapters.AutoCompleteTextAdapter
import adapters.AutoCorrectItem
import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.api.ApiResponse
import app.api.ApiClientProvider
import app.api.AppTexts
import app.dialogs.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welratec.trakzeelocal.R
import app.common.DialogUtils
import login.storage.UserLoginDatabase
import app.layout.binding.ActivityLoginBinding
import app.errors.ErrorHandler
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.map.BaseObserver
import app.map.ApiClient
import app.map.Resource
import com.google.gson.JsonObject
import tracker.ActivityTracker
import welratec.trakzee.extra.VTSApplication
import welratec.trakzee.models.LoginBean
import welratec.trakzee.models.WidgetRightsItem
import app.utils.AppUtils
import app.utils.WidgetRightsHelper
import app.dashboard.LoginViewModel
import java.util.Objects

class LoginActivity : BaseActivity<ActivityLoginBinding>(ActivityLoginBinding::inflate),
    View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created anew on each showForgotPasswordDialog call; the dialog's cancel button and
     * loginUser's success branch both dismiss whichever instance was assigned last.
     */
    private lateinit var forgotPasswordDialog: AlertDialog
    private lateinit var mLoginVieModel: LoginViewModel
    /**
     * Hold the trimmed field values from the last Login tap that reached validation.
     */
    private var username = ""
    private var password = ""
    private lateinit var userDB: UserLoginDatabase

    /**
     * Wires every view and listener, then registers the observers last, so results from the view
     * model always find their handlers attached.
     */
    fun init() {

        // Activity-scoped, so the same view model and its LiveData survive configuration changes.
        mLoginVieModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        AppUtils.setStatusBarColor(this, R.color.colorPrimary)

        VTSApplication.instance.cache.clear()

        // Only when the installed package name is exactly this value does the company name use the
        // accent color.
        if (packageName == "com.example.partnerapp")
            binding.tvCompanyName.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

        binding.btnLoginConnect.setOnClickListener(this)
        binding.btnSignUp.setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }

        // Sign-up is hidden for the "vor" flavor
        if ("trakzee".equals("vor", ignoreCase = true))
            binding.btnSignUp.visibility = View.INVISIBLE

        ActivityTracker(this)

        userDB = UserLoginDatabase(this)

        val adapter =
            AutoCompleteTextAdapter(
                this
            )
        // Suggestions come from the users saved locally when "remember" was checked; picking one
        // fills both fields through onItemClick.
        adapter.setItems(userDB.getAllUsers())
        binding.edUserName.setAdapter(adapter)
        // Typed names pass AppUtils.inputFilter first and are capped at 50 characters.
        binding.edUserName.filters =
            arrayOf(AppUtils.inputFilter, InputFilter.LengthFilter(50))
        binding.edUserName.onItemClickListener = this
        // The keyboard's Done key on the password field goes through performClick, so it runs the
        // same validation in onClick as a real tap.
        binding.edPassword.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                binding.btnLoginConnect.performClick()
                true
            } else
                false
        }

        // A separate watcher instance per field; each one checks both fields, so the order of
        // edits does not matter.
        binding.edUserName.addTextChangedListener(LoginTextWatcher())
        binding.edPassword.addTextChangedListener(LoginTextWatcher())

        binding.btnUniqueId.setOnClickListener {
            showCopyImeiDialog(getString(R.string.unique_id), session.deviceId)
        }

        binding.tvForgotPassword.setOnClickListener {
            showForgotPasswordDialog()
        }

        // With a custom server, the screen names it and offers a way to switch; otherwise both
        // labels are hidden.
        if (AppUtils.isCustomServer(this)) {
            binding.tvChangeServer.text = getString(R.string.want_to_change)
            binding.tvConnectTo.text = getString(R.string.connect) + " " + "to" + " " + session.serverName + ","
            binding.tvChangeServer.typeface = Typeface.DEFAULT_BOLD
            binding.tvChangeServer.setOnClickListener {
                // The session and the Retrofit client are cleared before ServerConnectActivity
                // opens, and finish() removes this screen, so Back cannot return to a login for
                // the old server.
                session.clearSession()
                ApiClientProvider.clearRetrofit()
                openActivity(ServerConnectActivity::class.java)
                finish()
            }
        } else {
            binding.tvConnectTo.visibility = View.GONE
            binding.tvChangeServer.visibility = View.GONE
            if (getString(R.string.company_name).equals("", true))
                binding.tvConnectTo.text = ""
            else {
                binding.tvConnectTo.text = getString(R.string.power_by)
                binding.tvChangeServer.text = getString(R.string.company_name)
            }
        }

        observeLoginState()
    }

    @SuppressLint("CheckResult")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_login_connect -> {
                // With no server configured the tap does nothing at all.
                if (session.isServerConfigured) {
                    // The lambda trims every character at or below a space, so control characters
                    // at either end go along with the spaces.
                    username = Objects.requireNonNull(binding.edUserName.text.toString().trim { it <= ' ' })
                    password = Objects.requireNonNull(binding.edPassword.text).toString().trim { it <= ' ' }

                    // The combined check comes first so that it wins: "  " and "abc" trim to ""
                    // and "abc" and show enter_user_name, while two blanks show
                    // enter_user_name_password.
                    if (username == "" && password == "")
                        showMessage(getString(R.string.enter_user_name_password))
                    else if (username == "")
                        showMessage(getString(R.string.enter_user_name))
                    else if (password == "")
                        showMessage(getString(R.string.enter_password))
                    else if (hasPermission()) {

                        AppUtils.hideKeyboard(applicationContext, binding.edUserName)
                        // The button stays disabled until the loginResult observer runs, which
                        // blocks a second request while one is pending.
                        binding.btnLoginConnect.isEnabled = false
                        mLoginVieModel.doLogin(username, password, true, AppUtils)
                        showLoading()

                    } else
                        requestPermission()
                }
            }
        }
    }

    /**
     * Sends user_name and project_id to apiService.forgotPassword on the IO thread and handles the
     * reply on the main thread; the server's message is always shown, but the dialog closes only
     * on success.
     */
    private fun loginUser(userName: String) {
        showLoading()
        apiService.forgotPassword(
            ApiClient.buildRequest(
                Pair("user_name", userName),
                Pair("project_id", session.projectId)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseObserver<ApiResponse<JsonObject>>(this) {
                override fun onSuccess(response: ApiResponse<JsonObject>) {
                    hideLoading()
                    if (response.isSuccess()) {
                        forgotPasswordDialog.dismiss()
                    }
                    showMessage(response.message)
                }
            })
    }

    /**
     * The copy button always puts session.deviceId on the clipboard under the label "imeiNo",
     * whatever the message argument holds; the one call site passes the same value.
     */
    private fun showCopyImeiDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.copy)) { dialog, which ->
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("imeiNo", session.deviceId)
            clipboard.setPrimaryClip(clip)
            showMessage(getString(R.string.copied))
        }
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun observeLoginState() {
        // The button is re-enabled for every result, but for any status other than the three
        // handled below nothing else runs and loading stays visible.
        mLoginVieModel.loginResult.observe(this) { resource ->
            binding.btnLoginConnect.isEnabled = true
            when (resource) {
                is Resource.Success -> {
                    val pair = resource.data
                    // The view model packs its result as a pair: screen texts first, status string
                    // second.
                    val appTexts = pair.first as AppTexts
                    val status = pair.second

                    when (status) {
                        "SUCCESS" -> {
                            // The name saved comes from the first LoginBean in the server data,
                            // while the password is the one typed; a null data list skips the
                            // save.
                            if (binding.cbRemember.isChecked) {
                                // On SUCCESS loading is left showing; it is hidden in the
                                // widgetRights observer, which then leaves this screen.
                                val userData = appTexts.data as ArrayList<LoginBean>? ?: return@observe
                                userDB.saveUser(userData[0].username!!, binding.edPassword.text.toString())
                            }
                        }

                        "BLOCK" -> {
                            hideLoading()
                            // A null title, message or button text returns before any dialog is
                            // shown, but loading has already been hidden.
                            val title = appTexts.title ?: return@observe
                            val message = appTexts.message ?: return@observe
                            val buttonText = appTexts.exitText ?: return@observe
                            DialogUtils.showSingleButtonDialog(
                                this,
                                title,
                                message,
                                buttonText,
                                false,
                                object : DialogUtils.ClickListener {
                                    override fun onConfirm() {
                                        finish()
                                    }
                                })
                        }

                        "UPDATE" -> {
                            hideLoading()
                            val title = appTexts.title ?: return@observe
                            val message = appTexts.message ?: return@observe
                            val buttonText = appTexts.updateText ?: return@observe
                            DialogUtils.showSingleButtonDialog(
                                this,
                                title,
                                message,
                                buttonText,
                                false,
                                object : DialogUtils.ClickListener {
                                    override fun onConfirm() {
                                        // The Play Store app is tried first through the market
                                        // scheme; if no activity handles it, the same page opens
                                        // through the web URL, and the screen closes in either
                                        // case.
                                        try {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.example.trackerapp")
                                                )
                                            )
                                        } catch (e: ActivityNotFoundException) {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.trackerapp")
                                                )
                                            )
                                        }
                                        finish()
                                    }
                                })
                        }
                    }
                }

                is Resource.Error -> {
                    hideLoading()
                    ErrorHandler.handle(resource, this)
                }

                else -> {}
            }
        }
        // Any result, failed or not, moves on to the main screen; rights are stored only on
        // success, and loginMessage travels along as the "warningMessage" extra.
        mLoginVieModel.widgetRights.observe(this) { resource ->
            hideLoading()
            if (resource is Resource.Success) {
                val widgetRights = resource.data as WidgetRightsItem
                WidgetRightsHelper.saveRights(this, widgetRights)
            }
            val intent = Intent(this, BottomNavigationActivity::class.java).apply {
                putExtra("warningMessage", mLoginVieModel.loginMessage)
            }
            startActivity(intent)
            finish()
        }
    }

    /**
     * Both setText calls fire LoginTextWatcher, so the Login button is enabled once a saved entry
     * has filled both fields.
     */
    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val correct = adapterView.adapter.getItem(position) as AutoCorrectItem
        binding.edPassword.setText(correct.password)
        binding.edUserName.setText(correct.username)
    }

    private fun showForgotPasswordDialog() {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        val dialogView: View = View.inflate(this, R.layout.dialgo_forgot_password, null)
        builder.setView(dialogView)
        builder.setTitle(getString(R.string.forgot_password))
        builder.setCancelable(false)
        val etUserName = dialogView.findViewById<EditText>(R.id.etUserName)!!
        val btnCancel: AppCompatButton = dialogView.findViewById(R.id.btnCancel)!!
        val btnSubmit: AppCompatButton = dialogView.findViewById(R.id.btnSubmit)!!
        btnCancel.setOnClickListener { forgotPasswordDialog.dismiss() }
        btnSubmit.setOnClickListener {
            // A name of only spaces passes this check and is trimmed before it is sent.
            if (etUserName.length() == 0)
                showMessage(getString(R.string.enter_user_name))
            else {
                if (hasPermission()) {
                    val userName = etUserName.text.toString().trim { it <= ' ' }
                    loginUser(userName)
                } else
                    requestPermission()
            }
        }
        // setCancelable(false) means only the cancel button or a successful request can close the
        // dialog.
        forgotPasswordDialog = builder.create()
        forgotPasswordDialog.show()
    }

    /** Alerts arrive as notifications, which the user must allow (Android 13 on) before logging in. */
    private fun hasPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    private fun requestPermission() {
        // Below Android 13 the request is skipped, which matches hasPermission returning true
        // there; 1 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
    }

    /**
     * Enables Login only when both fields are non-empty; the text is not trimmed here, so onClick
     * still has to reject blank input.
     */
    inner class LoginTextWatcher : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun afterTextChanged(p0: Editable?) {
            binding.btnLoginConnect.isEnabled =
                binding.edUserName.text.toString().isNotEmpty() &&
                        binding.edPassword.text.toString().isNotEmpty()
        }
    }

}
