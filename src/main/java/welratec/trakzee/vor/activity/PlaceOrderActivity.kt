/*
 * Collects rental order details for the vehicles named in the launching intent and submits them as
 * a multipart invoice request. init parses the comma-separated vehicle ids and numbers, sets up
 * the duration-scale dialog and the zeroed amount fields, then looks up current positions to learn
 * which vehicles lie outside their geofence; those are listed first, in red. Entering a rent
 * duration or picking a scale runs fetchRentCharges, which fills the tax-inclusive charge, and the
 * amount-paid watcher derives the remaining charges from that figure. Saving validates the inputs
 * and then does one of three things: reruns the charge lookup when isOutsideGeoFence is set, asks
 * for confirmation when outsideGeoFenceIds is non-empty, or places the order directly.
 */
package welratec.trakzee.vor.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ApiResponse
import app.api.isSuccess
import ui.DurationScaleDialog
import app.layout.binding.ActivityPlaceOrderBinding
import app.dialogs.BaseActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.welratec.trakzeelocal.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import app.utils.AppUtils
import app.listeners.GeofenceSelectListener
import welratec.trakzee.models.SpinnerItem
import welratec.trakzee.models.VehicleRentItem
import welratec.trakzee.models.VorGenerateInvoiceItem
import welratec.trakzee.models.VorVehiclePositionItem
import widget.ValueEditText
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The view binding is inflated through ActivityPlaceOrderBinding::inflate, which is handed to
 * BaseActivity, so binding is ready before init runs.
 */
class PlaceOrderActivity : BaseActivity<ActivityPlaceOrderBinding>(
    ActivityPlaceOrderBinding::inflate
) {
    /**
     * Assigned in init, which onCreate calls right after super, so every later use finds it
     * initialised.
     */
    private lateinit var dlScale: DurationScaleDialog

    /**
     * Set only by onFileSelected; while it is null, placeOrder sends no attachment part.
     */
    private var proofFile: File? = null

    /**
     * Set true when a charge lookup fails or errors and cleared after one succeeds; while true,
     * saving reruns fetchRentCharges, and that call's success continues the order.
     */
    private var isOutsideGeoFence: Boolean = false

    private var companyId = 0
    /**
     * These labels are both shown as radio buttons and, lowercased, sent as the id proof type, so
     * their order must match the button ids used in placeOrder.
     */
    private var idProofList = ArrayList<String>()
    private var vehicleIds: List<String> = emptyList()
    private var vehicleNumbers: List<String> = emptyList()
    /**
     * Stays empty unless the position lookup returns a non-blank list; it is sent with the order,
     * and when non-empty it makes saving ask for confirmation first.
     */
    private var outsideGeoFenceIds: List<String> = emptyList()
    /**
     * Being a LinkedHashMap, it keeps ids in the order they came in the extras.
     */
    private val vehicleNumberById = LinkedHashMap<String, String>()
    /**
     * Rebuilt from outsideGeoFenceIds after each successful position lookup and used for
     * membership tests when colouring vehicle numbers.
     */
    private var outsideGeoFenceSet: HashSet<String> = HashSet()

    private fun init() {

        setupToolbar()
        setToolbarTitle(getString(R.string.place_order))
        setNavigationIcon(R.drawable.ic_close_new)

        // Ids and numbers are paired by index, so the numbers extra needs at least as many entries
        // as the ids. For example, "AB12,CD34" with "7,9" maps 7 to AB12 and 9 to CD34. A missing
        // extra splits into a single empty string rather than an empty list.
        intent.extras?.let { bundle ->
            vehicleNumbers = (bundle.getString("vehicle_number") ?: "").split(",")
            vehicleIds = (bundle.getString("vehicle_id") ?: "").split(",")
            // getInt yields 0 when the key is absent.
            companyId = bundle.getInt("companyId")
            vehicleIds.indices.forEach { i ->
                vehicleNumberById[vehicleIds[i]] = vehicleNumbers[i]
            }
        }

        dlScale = DurationScaleDialog(this, R.style.FullScreenDialogFilter)
        dlScale.setScaleTitle(getString(R.string.duration_scale))
        dlScale.setupView()
        // A selection stores the scale id, and charges are refetched only when a duration is
        // present, because fetchRentCharges parses it with toInt.
        dlScale.setListener(object : GeofenceSelectListener {
            override fun onSelected(checkId: String, checkName: String) {
                binding.rdTvDurationScale.setValueText(checkName)
                durationScaleValue = checkId
                if (binding.rdEtRentDuration.valueText != null && binding.rdEtRentDuration.valueText!!.isNotEmpty()) {
                    fetchRentCharges()
                }
            }
        })

        // Labels and values are parallel arrays, so index i of one belongs with index i of the
        // other; the first value is the default scale.
        val duration_scale = resources.getStringArray(R.array.duration_scale)
        val duration_scale_value = resources.getStringArray(R.array.duration_scale_value)
        durationScaleValue = duration_scale_value[0]

        val r = ArrayList<SpinnerItem>()
        duration_scale.indices.forEach { i ->
            r.add(
                SpinnerItem(
                    duration_scale_value[i],
                    duration_scale[i]
                )
            )
        }

        // The first item is preselected so that the dialog, the label and durationScaleValue agree
        // from the start.
        dlScale.setItems(r, r[0].spinnerId)
        binding.rdTvDurationScale.setValueText(r[0].spinnerText)
        idProofList = arrayListOf(
            getString(R.string.passport),
            getString(R.string.license)
        )
        binding.rdRbIdProof.setValueRadioButtons(idProofList)

        binding.rdTvVehicle.configureValueText(true)

        binding.rdTvDurationScale.setOnValueTextViewClick { dlScale.show() }

        binding.rdTvProofAttachment.setOnValueTextViewClick {
            // The timestamp gives each pick a distinct name; the chosen file arrives through
            // onFileSelected.
            pickFile("place_order_" + System.currentTimeMillis())
        }


        loadVehiclePositions()

        observeRentDurationInput()

        binding.rdTvChargeInclTax.setValueText("0")
        binding.rdTvCharges.setValueText("0")
        binding.rdEtAmountPaid.setValueText("0")
        binding.rdEtAmountPaid.valueEditText?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Remaining charges equal the tax-inclusive charge minus the amount paid. With 500
            // incl. tax and 120 typed, the field shows 380.0. Clearing the field resets it to "0".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    binding.rdTvCharges.setValueText(
                        (binding.rdTvChargeInclTax.valueText!!.toDouble() - s.toString().toDouble()).toString()
                    )
                } else {
                    binding.rdTvCharges.setValueText("0")
                }
            }
        })


    }

    /**
     * A cleared pick leaves any previously chosen file and label in place.
     */
    override fun onFileSelected(file: File, cleared: Boolean) {
        if (!cleared) {
            proofFile = file
            binding.rdTvProofAttachment.setValueText(file.name)
        }
    }

    /**
     * Holds the id of the chosen scale, not its label; init sets it to the first scale value.
     */
    private var durationScaleValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_setting_save, menu)
        return true
    }

    /**
     * The order of the branches matters: a pending failed lookup takes priority over the geofence
     * confirmation. The method returns false whichever item was tapped.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_save -> if (validateInputs()) {
                if (isOutsideGeoFence) {
                    fetchRentCharges()
                } else if (outsideGeoFenceIds.isNotEmpty()) {
                    showPlaceOrderConfirm()
                } else {
                    placeOrder()
                }
            }
        }
        return false
    }

    /**
     * Called from typing, from scale changes and from save. The duration text must parse as Int.
     * On success it writes the tax-inclusive charge and the charges, and resets amount paid to
     * "0".
     */
    fun fetchRentCharges() {
        showProgress()
        apiService.getRentChargesByDuration(
            userSession.userId,
            TextUtils.join(",", vehicleIds),
            durationScaleValue,
            false,
            binding.rdEtRentDuration.valueText!!.toInt()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ApiResponse<VehicleRentItem>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(response: ApiResponse<VehicleRentItem>) {
                    hideProgress()
                    if (response.isSuccess) {
                        binding.rdTvChargeInclTax.setValueText(response.data?.chargeInclTax.toString())
                        binding.rdTvCharges.setValueText(response.data?.invoiceData?.charges.toString())
                        // A previous lookup failed on save: continue placing the order now
                        if (isOutsideGeoFence) {
                            if (outsideGeoFenceIds.isNotEmpty()) {
                                showPlaceOrderConfirm()
                            } else {
                                placeOrder()
                            }
                        }
                        // The flag is cleared only after the check above, so one successful retry
                        // continues the save exactly once.
                        isOutsideGeoFence = false
                        binding.rdEtAmountPaid.setValueText("0")

                    } else {
                        // With the flag set, the next save reruns the lookup instead of placing
                        // the order.
                        isOutsideGeoFence = true
                        showMessage(response.message)
                    }
                }

                override fun onError(e: Throwable) {
                    hideProgress()
                    showServerError()
                    isOutsideGeoFence = true
                }

                override fun onComplete() {}
            })
    }

    @SuppressLint("CheckResult")
    private fun observeRentDurationInput() {
        // Debouncing by 300 ms means quick typing of "12" triggers one lookup for "12" rather than
        // one for "1" and one for "12". RxJava's timed debounce emits on the computation
        // scheduler, so observeOn moves onNext back to the main thread before it touches views.
        textChangesOf(binding.rdEtRentDuration.valueEditText!!)
            .debounce(300, TimeUnit.MILLISECONDS)
            .filter {
                return@filter true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(s: String) {
                    // An emptied duration resets all three amount fields instead of calling
                    // fetchRentCharges, which could not parse empty text.
                    if (s.isNotEmpty()) {
                        fetchRentCharges()
                    } else {
                        binding.rdTvChargeInclTax.setValueText("0")
                        binding.rdTvCharges.setValueText("0")
                        binding.rdEtAmountPaid.setValueText("0")
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    /**
     * Every check runs and shows its own message, so several messages can appear together; the
     * result is false if any check failed.
     */
    private fun validateInputs(): Boolean {
        var valid = true
        // Null, empty and "0" are rejected; other text such as "00" passes this check.
        if (binding.rdEtRentDuration.valueText == null ||
            binding.rdEtRentDuration.valueText.equals(
                "",
                ignoreCase = true
            ) || binding.rdEtRentDuration.valueText.equals("0", ignoreCase = true)
        ) {
            showMessage(getString(R.string.please_add_valid_rent_duration))
            valid = false
        }

        // Email and mobile are checked only when their text is non-null; a mobile text shorter
        // than six characters fails.
        if (binding.rdEtEmail.valueText != null && !AppUtils.isValidEmail(binding.rdEtEmail.valueText)) {
            showMessage(getString(R.string.enter_valid_email))
            valid = false
        }

        if (binding.rdEtMobile.valueText != null && binding.rdEtMobile.valueText!!.length < 6) {
            showMessage(getString(R.string.valid_mobileno))
            valid = false
        }

        return valid
    }

    /**
     * Vehicles outside the geofence are listed first and coloured red. For example, with ids 7 and
     * 9 and only 9 outside, the text is "CD34,AB12" and the red span covers the first four
     * characters.
     */
    private fun showVehicleNumbers() {
        val outside: MutableList<String?> = ArrayList()
        val others: MutableList<String?> = ArrayList()

        vehicleIds.forEach { id ->
            val number = vehicleNumberById[id]
            if (outsideGeoFenceSet.contains(id)) outside.add(number) else others.add(number)
        }

        // A comma joins the two groups only when both are non-empty.
        val text = TextUtils.join(",", outside) + (if (others.size > 0 && outside.size > 0) "," else "") + TextUtils.join(",", others)
        val sb: Spannable = Spannable.Factory.getInstance().newSpannable(text)
        // The span ends at the length of the outside group, so it is empty when no vehicle is
        // outside.
        sb.setSpan(ForegroundColorSpan(Color.RED), 0, TextUtils.join(",", outside).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.rdTvVehicle.valueTextView?.setText(sb, TextView.BufferType.SPANNABLE)
    }

    /**
     * Runs only when a network is available; otherwise the vehicle field is left unset. Success,
     * failure and error all redraw the vehicle list, so the field is filled once any response
     * arrives.
     */
    private fun loadVehiclePositions() {
        if (isNetworkAvailable()) {
            showProgress()
            apiService.getVehiclesCurrentPosition(
                userSession.userId,
                userSession.userType.toString(),
                TextUtils.join(",", vehicleIds)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ApiResponse<VorVehiclePositionItem>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(data: ApiResponse<VorVehiclePositionItem>) {
                        hideProgress()
                        if (data.isSuccess) {
                            data.data?.let {
                                // A blank response keeps the previous list, which is empty unless
                                // set earlier.
                                if (!it.vehicleOutsideGeoFence.isBlank()) {
                                    outsideGeoFenceIds = it.vehicleOutsideGeoFence.split(",")
                                }
                                outsideGeoFenceSet = HashSet<String>().apply {
                                    outsideGeoFenceIds.forEach { id -> add(id) }
                                }
                            }
                        } else {
                            showMessage(data.message)
                        }
                        showVehicleNumbers()
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                        showServerError()
                        showVehicleNumbers()
                    }

                    override fun onComplete() {}
                })
        } else {
            showNoNetwork()
        }
    }

    /**
     * The dialog variable is captured by both button handlers before create assigns it. The dialog
     * cannot be cancelled, so the user must pick Yes or No, and No only closes it.
     */
    private fun showPlaceOrderConfirm() {
        val builder = MaterialAlertDialogBuilder(this, R.style.MyDialogStyle)
        builder.setTitle(getString(R.string.place_order))
        builder.setMessage(getString(R.string.out_side_dialog_messege))
        var dialog: AlertDialog? = null
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            dialog?.dismiss()
            placeOrder()
        }
        builder.setNegativeButton(getString(R.string.no)) { _, _ -> dialog?.dismiss() }
        builder.setCancelable(false)
        dialog = builder.create()
        dialog.show()
    }

    /**
     * Sends the form as multipart. The amount and duration fields are parsed from their text,
     * relying on the "0" defaults and on validateInputs having rejected an empty duration.
     */
    private fun placeOrder() {
        if (isNetworkAvailable()) {
            showProgress()
            var mPdfFileMultiPart: MultipartBody.Part? = null
            if (proofFile != null) {
                val pdfBody = File(proofFile?.absolutePath).asRequestBody("image/*".toMediaTypeOrNull())
                mPdfFileMultiPart = MultipartBody.Part.createFormData(
                    "proof_attachment",
                    binding.rdTvProofAttachment.valueText!!,
                    pdfBody
                )
            }
            apiService.saveRentInvoice(
                userSession.userId,
                mPdfFileMultiPart,
                toRequestBody(binding.rdEtName.valueText),
                toRequestBody(binding.rdEtEmail.valueText),
                toRequestBody(binding.rdEtMobile.valueText),
                toRequestBody(binding.rdEtRemarks.valueText),
                toRequestBody(durationScaleValue),
                binding.rdEtRentDuration.valueText!!.toInt(),
                binding.rdTvChargeInclTax.valueText!!.toDouble(),
                binding.rdEtAmountPaid.valueText!!.toDouble(),
                toRequestBody(idProofList[binding.rdRbIdProof.checkedRadioButton.id].lowercase(Locale.getDefault())),
                toRequestBody(TextUtils.join(",", vehicleIds)),
                companyId,
                toRequestBody(TextUtils.join(",", outsideGeoFenceIds))
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ApiResponse<VorGenerateInvoiceItem>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(data: ApiResponse<VorGenerateInvoiceItem>) {
                        hideProgress()
                        // RESULT_OK is set before finish so the caller receives it, and the
                        // invoice number is shown as the screen closes.
                        if (data.isSuccess) {
                            setResult(RESULT_OK)
                            showMessage("Generated invoice number is ${data.data?.invoiceNumber.toString()}")
                            finish()
                        } else if (data.message != null) {
                            showMessage(data.message)
                        } else {
                            showMessage(getString(R.string.try_again))
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                        // A throwable without a message is shown as the text "null".
                        showMessage("${e.message}")
                    }

                    override fun onComplete() {}
                })
        } else {
            showNoNetwork()
        }
    }

    /**
     * Each text change is pushed into a PublishSubject, which replays nothing, so only changes
     * made after subscription are seen; the subject never completes.
     */
    private fun textChangesOf(editText: ValueEditText): Observable<String> {
        val subject = PublishSubject.create<String>()
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                subject.onNext(s.toString())
            }
        })
        return subject
    }

    /**
     * A null value becomes an empty text/plain part.
     */
    private fun toRequestBody(value: String?): RequestBody {
        return (value ?: "").toRequestBody("text/plain".toMediaTypeOrNull())
    }
}
