/*
 * Collects the fields of a request in a form and sends it through RequestManager after a Yes/No
 * confirmation, or shows a request passed in the "request" intent extra and lets the user delete
 * it. onCreate binds the views and fills the currency spinner. When the extra is present, onCreate
 * fills and locks the form and clears isAdd. onSendClick reads isAdd to choose between the add
 * path and the delete path. Both paths show the progress bar before the confirmation dialog and
 * hide it again on No, on a response or on an error.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.activity.request

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner

import butterknife.BindView

import java.text.SimpleDateFormat
import java.util.Date

import uz.asbt.ipotekabank2.mobilebank.yur.R
import uz.asbt.ipotekabank2.mobilebank.yur.common.AlertDialogClickListiner
import uz.asbt.ipotekabank2.mobilebank.yur.common.NumberTextWatcherForThousand
import uz.asbt.ipotekabank2.mobilebank.yur.manager.BaseManager
import uz.asbt.ipotekabank2.mobilebank.yur.manager.RequestManager
import uz.asbt.ipotekabank2.mobilebank.yur.model.BaseResponse
import uz.asbt.ipotekabank2.mobilebank.yur.model.Currency
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.AddReqRequest
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.DelReqRequest
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.RequestItem
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Utils

class RequestAddActivity : AppCompatActivity() {

    /**
     * Set in onCreate; every call goes through a null-safe access, so nothing is sent while this
     * is null.
     */
    private var requestManager: RequestManager? = null

    /**
     * Assigned with findViewById in onCreate like the other views, so it does not depend on the
     * annotation.
     */
    @BindView(R.id.progress)
    var progressBar: ProgressBar? = null

    var editAmount: EditText? = null
    var editBank: EditText? = null
    var editInn: EditText? = null
    var editNibbd: EditText? = null
    var editMinPrc: EditText? = null
    var editMaxPrc: EditText? = null
    var editSrok: EditText? = null
    var editProjectAim: EditText? = null
    var editSupport: EditText? = null
    var spinnerCurrency: AppCompatSpinner? = null
    var button: Button? = null

    /**
     * Stays true unless onCreate finds a "request" extra; onSendClick uses it to pick the add or
     * the delete branch.
     */
    private var isAdd = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_add)
        editAmount = findViewById(R.id.edit_amount)
        editBank = findViewById(R.id.edit_bank)
        editInn = findViewById(R.id.edit_inn)
        editMaxPrc = findViewById(R.id.edit_max_prc)
        editMinPrc = findViewById(R.id.edit_min_prc)
        editNibbd = findViewById(R.id.edit_nibbd)
        editProjectAim = findViewById(R.id.edit_project_aim)
        editSrok = findViewById(R.id.edit_srok)
        editSupport = findViewById(R.id.edit_support)
        spinnerCurrency = findViewById(R.id.spinner_currency)
        progressBar = findViewById(R.id.progress)
        button = findViewById(R.id.button)
        // onSendClick removes spaces from this field's text before sending, so the formatted
        // display does not reach the request.
        editAmount?.addTextChangedListener(NumberTextWatcherForThousand(editAmount!!))
        requestManager = RequestManager.get(this)
        // Must run before bindItem, so the spinner has an adapter when bindItem calls
        // setSelection.
        initSpinner()
        // Hides the soft keyboard on the main thread 1000 ms after creation.
        Handler(Looper.getMainLooper()).postDelayed(
            { Utils.hideSoftKeyboard(this) }, 1000
        )
        // An existing request opens the screen read-only with a delete action
        intent.getParcelableExtra<RequestItem?>("request")?.let {
            bindItem(it)
            isAdd = false
        }
    }

    /**
     * Fills the spinner with the alias of each Currency.get() entry in list order, so a spinner
     * position equals an index into Currency.get(); bindItem and onSendClick both rely on this.
     */
    private fun initSpinner() {
        val list = Currency.get().map { it.alias }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            list
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerCurrency?.adapter = adapter
    }

    /**
     * Copies the item's values into the form, disables every input and decides whether the action
     * button stays.
     */
    fun bindItem(item: RequestItem) {
        // Finds the spinner position of the item's currency code; if no code matches, indexOfFirst
        // gives -1, which is raised to 0 and selects the first currency.
        val currencyPosition = Currency.get()
            .indexOfFirst { it.code == item.currency }
            .coerceAtLeast(0)
        editAmount?.setText(item.sum)
        editBank?.setText(item.mfo)
        editInn?.setText(item.inn)
        editMinPrc?.setText(item.procMin)
        editMaxPrc?.setText(item.procMax)
        editNibbd?.setText(item.nibbd)
        editProjectAim?.setText(item.cel)
        editSrok?.setText(item.srok)
        editSupport?.setText(item.obesp)
        spinnerCurrency?.setSelection(currencyPosition)
        editAmount?.isEnabled = false
        editBank?.isEnabled = false
        editInn?.isEnabled = false
        editMinPrc?.isEnabled = false
        editMaxPrc?.isEnabled = false
        editNibbd?.isEnabled = false
        editProjectAim?.isEnabled = false
        editSrok?.isEnabled = false
        editSupport?.isEnabled = false
        spinnerCurrency?.isEnabled = false
        // The button stays, relabelled for deletion, only when statusId is "0" or "2"; for any
        // other status it is removed from the layout.
        if (item.statusId != "0" && item.statusId != "2") {
            button?.visibility = View.GONE
        } else {
            button?.text = getString(R.string.delete)
        }
    }

    /**
     * Handles the action button for both modes, which isAdd selects.
     */
    fun onSendClick(v: View?) {
        if(isAdd){
            // Spaces are stripped from the amount, so "1 500 000" is sent as "1500000".
            val sum = editAmount?.text?.toString()?.replace(" ", "")?.trim()
            val mfo = editBank?.text?.toString()?.trim()
            val inn = editInn?.text?.toString()?.trim()
            val procMin = editMinPrc?.text?.toString()?.trim()
            val procMax = editMaxPrc?.text?.toString()?.trim()
            val nibbd = editNibbd?.text?.toString()?.trim()
            val projectAim = editProjectAim?.text?.toString()?.trim()
            val srok = editSrok?.text?.toString()?.trim()
            val obespechenie = editSupport?.text?.toString()?.trim()
            // Maps the selected alias back to its currency code. If nothing is selected or no
            // alias matches, currency is null.
            val currency = Currency.get().firstOrNull { it.alias == spinnerCurrency?.selectedItem.toString() }?.code
            // The checks run in a fixed order and stop at the first empty field with a toast. The
            // amount is checked last, after the term range.
            if (mfo.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_mfo))
                return
            }
            if (inn.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_inn))
                return
            }
            if (nibbd.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_nibbd))
                return
            }
            if (projectAim.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_aim_project))
                return
            }
            if (obespechenie.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_support_project))
                return
            }
            if (procMin.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_min_prc))
                return
            }
            if (procMax.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_max_prc))
                return
            }
            if (srok.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_srok))
                return
            }
            // A term that is not an integer becomes 0 and fails the range check. For example, "6"
            // and "abc" are rejected, while "12", "24" and "120" pass because the range is
            // inclusive.
            val srokValue = srok.toIntOrNull() ?: 0
            if (srokValue !in 12..120) {
                Utils.showToast(this, getString(R.string.srok_between_min_max))
                return
            }
            if (sum.isNullOrEmpty()) {
                Utils.showToast(this, getString(R.string.empty_amount))
                return
            }
            // The document date is today's date in the device's default time zone, formatted like
            // "05.03.2024".
            val format = SimpleDateFormat("dd.MM.yyyy")
            val request = AddReqRequest().apply {
                this.mfo = mfo
                this.inn = inn
                this.nibbd = nibbd
                this.dateDoc = format.format(Date())
                // The term is sent as the trimmed text the user typed, not as the parsed
                // srokValue.
                this.srok = srok
                this.cel = projectAim
                this.obesp = obespechenie
                this.sum = sum
                this.procMax = procMax
                this.procMin = procMin
                this.currency = currency
            }
            // The progress bar appears before the confirmation dialog, so each outcome below has
            // to hide it again.
            progressBar?.visibility = View.VISIBLE
            showAlertDialog(getString(R.string.ask_send_request), true, object : AlertDialogClickListiner {
                override fun onYesClicked() {
                    // On success a second dialog reports the result, and its OK button leaves the
                    // screen through onBackPressed.
                    requestManager?.addRequest(request, object : BaseManager.IResponse<BaseResponse> {
                        override fun onResponse(item: BaseResponse?) {
                            showAlertDialog(getString(R.string.success), false, object : AlertDialogClickListiner {
                                override fun onYesClicked() {
                                    this@RequestAddActivity.onBackPressed()
                                }

                                override fun onNoClicked() {

                                }
                            })
                            progressBar?.visibility = View.INVISIBLE
                        }

                        // Shows the error message in a dialog with only an OK button, and the
                        // screen stays open.
                        override fun onError(message: String) {
                            showAlertDialog(message, false)
                            progressBar?.visibility = View.INVISIBLE
                        }
                    })
                }

                // Declining only hides the progress bar; no request is sent.
                override fun onNoClicked() {
                    progressBar?.visibility = View.INVISIBLE
                }

            })
        } else {
            // The delete path reads the intent extra again; if it is missing, the delete request
            // carries a null id.
            val request = intent.getParcelableExtra<RequestItem>("request")
            val deleteRequest = DelReqRequest()
            deleteRequest.id = request?.id
            progressBar?.visibility = View.VISIBLE
            showAlertDialog(getString(R.string.ask_delete), true, object : AlertDialogClickListiner {
                override fun onYesClicked() {
                    // Follows the same confirm, send and result-dialog sequence as the add branch,
                    // using deleteRequest.
                    requestManager?.deleteRequest(deleteRequest, object : BaseManager.IResponse<BaseResponse> {
                        override fun onResponse(item: BaseResponse?) {
                            showAlertDialog(getString(R.string.success), false, object : AlertDialogClickListiner {
                                override fun onYesClicked() {
                                    this@RequestAddActivity.onBackPressed()
                                }

                                override fun onNoClicked() {

                                }
                            })
                            progressBar?.visibility = View.INVISIBLE
                        }

                        override fun onError(message: String?) {
                            showAlertDialog(message, false)
                            progressBar?.visibility = View.INVISIBLE
                        }
                    })
                }

                override fun onNoClicked() {
                    progressBar?.visibility = View.INVISIBLE
                }

            })
        }
    }

    /**
     * Shows a dialog titled with the app name. With hasNo it offers Yes and No buttons, otherwise
     * a single OK button. The listener is optional, so a null listener only closes the dialog.
     */
    fun showAlertDialog(
        message: String?, hasNo: Boolean = false,
        clickListiner: AlertDialogClickListiner? = null
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage(message)
        // Each button closes the dialog before it calls the listener method.
        builder.setPositiveButton(if (hasNo) android.R.string.yes else android.R.string.ok) { dialog, which ->
            dialog.dismiss()
            clickListiner?.onYesClicked()
        }
        if (hasNo) {
            builder.setNegativeButton(android.R.string.no
            ) { dialog, _ ->
                dialog.dismiss()
                clickListiner?.onNoClicked()
            }
            builder.setOnCancelListener { clickListiner?.onNoClicked() }
        }
        // Closing a yes/no dialog with back or a tap outside answers no; a one-button dialog
        // closed so calls no listener method.
        builder.setCancelable(true)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.create().show()
    }

}
