/*
 * Builds a payment order form, fills it from server replies and sends it for execution or saves it
 * as a template. Each user action builds a JSON request with the session id and a numeric method
 * code and runs it through a MethodTask; onTaskComplete then routes each reply by that method code
 * back into the form's views and lists. The operation spinner sets operId, which decides which
 * recipient views are editable or read-only, whether the card block appears, and which fields
 * pay() and saveTemplate() send. Loaded lists, dates, ids and flags are written in
 * onSaveInstanceState and read back in onCreate. Without saved state, onCreate sends one initial
 * request instead: method 26 for a new payment, or method 5 to load the template named by the
 * intent's id. Payment runs in order: onPayClick validates, a confirm dialog opens, then pay()
 * signs and sends the request.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.adapter.CardAdapter;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Account;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Card;
import uz.asbt.ipotekabank2.mobilebank.yur.model.KeyValue;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Crypto;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

/**
 * Works through the shared methodTask field and the showAlertDialog, onTaskComplete and
 * onAlertClick hooks of DefaultActivity. It is its own click listener only for the card-details
 * button.
 */
public class PaymentActivity extends DefaultActivity implements View.OnClickListener {

    private static final String TAG = PaymentActivity.class.getName();

    /**
     * Dialog ids. They are passed to showDialog and matched in onCreateDialog, so each one must
     * stay unique.
     */
    private static final int DATE_DIALOG = 1;
    private static final int DATE_VAL_DIALOG = 2;
    private static final int ACCOUNT_DIALOG = 3;
    private static final int PURPOSE1_DIALOG = 4;
    private static final int PURPOSE384_DIALOG = 5;
    private static final int SAVE_DIALOG = 6;
    private static final int PAY_DIALOG = 7;
    private static final int PURPOSE386_DIALOG = 8;

    /**
     * Template id. Null means a new payment. It is set from the intent extra, from restored state,
     * or from the method 15 reply after a first save. It picks method 5 or 26 in initPayment,
     * method 20 or 15 in saveTemplate, and the title of the save dialog.
     */
    private String id = null;
    /**
     * Key of the selected operation in the oper list. The default of 1 matches spinner position 0,
     * which onCreate selects.
     */
    private int operId = 1;
    /**
     * Key of the chosen payment code. The default -1 matches the placeholder entry, and pay()
     * sends codePurpose only when this is above zero.
     */
    private int paymentId = -1;
    private EditText etNumDoc;
    private EditText etDate;
    private EditText etDateVal;
    private TextView tvLsPlat;
    private TextView tvIdMfoPlat;
    private TextView tvNamePlat;
    private TextView tvInnPlat;
    private TextView tvMfoPlat;
    private TextView tvBalance;
    private TextView etSum;
    private EditText etLsBud;
    private TextView tvNameBud;
    private TextView tvInnBud;
    private EditText etLsPol;
    private EditText etNamePol;
    private EditText etInnPol;
    private EditText etIdMfoPol;
    private TextView tvLsPol_;
    private TextView tvIdMfoPol_;
    private TextView tvNamePol_;
    private TextView tvInnPol_;
    private TextView tvLsPol;
    private TextView tvIdMfoPol;
    private TextView tvNamePol;
    private TextView tvInnPol;
    private TextView tvMfoPol_;
    private TextView tvMfoPol;
    private EditText etCodePay;
    private TextView textAboutAnor, textAnor;
    private LinearLayout contentAboutAnor;
    private TextView etDescription;

    private Spinner sOper;
    private Spinner sPayment;
    private ArrayList<KeyValue> oper;
    private ArrayList<KeyValue> payment;
    private ArrayList<Account> accounts;
    private ArrayList<KeyValue> purpose1;
    private ArrayList<KeyValue> purpose384;
    private ArrayList<KeyValue> purpose386;
    private Button bCheckPol;
    /**
     * Template name. It comes from the method 5 reply or from the save dialog, and is shown again
     * when an existing template is edited.
     */
    private String nameTempl = "";

    /**
     * Set after a successful save (method 15 or 20). onBackPressed turns it into RESULT_OK for the
     * caller.
     */
    private boolean updateTemplates = false;
    /**
     * Set when the method 10 reply reports success. onAlertClick then closes the screen once the
     * user dismisses the result alert.
     */
    private boolean successPayment = false;
    private Calendar date;
    private Calendar dateVal;
    private LinearLayout llBud;
    private LinearLayout linearLayoutCards;
    private Spinner spinnerCards;
    private LinearLayout linearLayoutCodePay;
    private EditText mCardNumber1;
    private EditText mCardNumber2;
    private EditText mCardNumber3;
    private EditText mCardNumber4;
    private Button mGetCardDetails;

    CardAdapter cardAdapter;
    /**
     * This same list instance backs cardAdapter, so the method 34 reply changes it in place and
     * calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<Card> cards = new ArrayList<>();
    Card selectedCard;

    /**
     * Chosen in onPayClick from the button that was pressed. It makes pay() add the "smp" field
     * and turns on the recipient INN check for operation 102.
     */
    boolean isAnor = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Every view the form reads or writes is looked up once here. Later handlers use these
        // fields directly and assume they are not null.
        sOper = (Spinner) findViewById(R.id.sOper);
        etNumDoc = (EditText) findViewById(R.id.etNumDoc);
        etDate = (EditText) findViewById(R.id.etDate);
        etDateVal = (EditText) findViewById(R.id.etDateVal);
        tvLsPlat = (TextView) findViewById(R.id.tvLsPlat);
        tvIdMfoPlat = (TextView) findViewById(R.id.tvIdMfoPlat);
        tvNamePlat = (TextView) findViewById(R.id.tvNamePlat);
        tvInnPlat = (TextView) findViewById(R.id.tvInnPlat);
        tvMfoPlat = (TextView) findViewById(R.id.tvMfoPlat);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        etSum = (EditText) findViewById(R.id.etSum);
        llBud = (LinearLayout) findViewById(R.id.llBud);
        etLsBud = (EditText) findViewById(R.id.etLsBud);
        tvNameBud = (TextView) findViewById(R.id.tvNameBud);
        tvInnBud = (TextView) findViewById(R.id.tvInnBud);
        bCheckPol = (Button) findViewById(R.id.bCheckPol);
        tvNamePol_ = (TextView) findViewById(R.id.tvNamePol_);
        tvIdMfoPol_ = (TextView) findViewById(R.id.tvIdMfoPol_);
        tvLsPol_ = (TextView) findViewById(R.id.tvLsPol_);
        tvMfoPol_ = (TextView) findViewById(R.id.tvMfoPol_);
        tvInnPol_ = (TextView) findViewById(R.id.tvInnPol_);
        tvLsPol = (TextView) findViewById(R.id.tvLsPol);
        tvIdMfoPol = (TextView) findViewById(R.id.tvIdMfoPol);
        tvNamePol = (TextView) findViewById(R.id.tvNamePol);
        tvInnPol = (TextView) findViewById(R.id.tvInnPol);
        tvMfoPol = (TextView) findViewById(R.id.tvMfoPol);
        etLsPol = (EditText) findViewById(R.id.etLsPol);
        etIdMfoPol = (EditText) findViewById(R.id.etIdMfoPol);
        etNamePol = (EditText) findViewById(R.id.etNamePol);
        etInnPol = (EditText) findViewById(R.id.etInnPol);
        sPayment = (Spinner) findViewById(R.id.sPayment);
        etCodePay = (EditText) findViewById(R.id.etCodePay);
        textAboutAnor = (TextView) findViewById(R.id.text_about_anor);
        textAnor = (TextView) findViewById(R.id.text_anor);
        contentAboutAnor = (LinearLayout) findViewById(R.id.content_about_anor);
        etDescription = (EditText) findViewById(R.id.etDescription);

        linearLayoutCards = (LinearLayout) findViewById(R.id.linear_layout_cards);
        spinnerCards = (Spinner) findViewById(R.id.spinner_cards);
        linearLayoutCodePay = (LinearLayout) findViewById(R.id.linear_layout_code_pay);

        mCardNumber1 = (EditText) findViewById(R.id.edit_text_card_number1);
        mCardNumber2 = (EditText) findViewById(R.id.edit_text_card_number2);
        mCardNumber3 = (EditText) findViewById(R.id.edit_text_card_number3);
        mCardNumber4 = (EditText) findViewById(R.id.edit_text_card_number4);
        textAboutAnor.setOnClickListener(view -> {
        });

        // Move focus to the next card number field once four digits are entered
        mCardNumber1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check is for exactly four characters, so focus moves only when the group
                // becomes full. Setting the text from code, as the card spinner does, also moves
                // focus forward.
                if (s.length() == 4) {
                    mCardNumber2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCardNumber2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    mCardNumber3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCardNumber3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    mCardNumber4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGetCardDetails = (Button) findViewById(R.id.button_get_card_details);
        mGetCardDetails.setOnClickListener(this);

        // The adapter is created over the still-empty cards list. Rows appear only after the
        // method 34 reply fills that list.
        cardAdapter = new CardAdapter(this, android.R.layout.simple_spinner_item, cards);
        cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCards.setAdapter(cardAdapter);

        spinnerCards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the placeholder card with a null mfo, so choosing it does
                // nothing. This also makes the reset to position 0 below a quiet no-op.
                if (cardAdapter.getItem(position).getMfo() != null) {
                    selectedCard = cardAdapter.getItem(position);

                    // Card details are looked up against the payer account, so a payer must be
                    // chosen first. Otherwise the spinner goes back to the placeholder.
                    if (tvLsPlat.getText().toString().equals("")) {
                        showAlertDialog(R.string.payment_error_pay_plat);
                        spinnerCards.setSelection(0);
                    } else {
                        // The card id is cut at offsets 0, 4, 8 and 12 into the four 4-character
                        // inputs. An id shorter than 16 characters would make substring throw.
                        mCardNumber1.setText(selectedCard.getId().substring(0, 4));
                        mCardNumber2.setText(selectedCard.getId().substring(4, 8));
                        mCardNumber3.setText(selectedCard.getId().substring(8, 12));
                        mCardNumber4.setText(selectedCard.getId().substring(12, 16));

                        // Cleared because the method 35 reply fills account, MFO id, name and
                        // purpose but not the INN or the displayed MFO. Old values would otherwise
                        // stay next to the new card's data.
                        etInnPol.setText("");
                        tvMfoPol.setText("");

                        getCardDetails();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The order of this list fixes the spinner positions (1→0, 384→1, 210→2, 102→3). The
        // method 5 reply relies on these positions when it selects a loaded template's operation.
        oper = new ArrayList<>();
        oper.add(new KeyValue(Constants.OPER_PAYMENT_ORDER, getString(R.string.payment_order)));
        oper.add(new KeyValue(Constants.OPER_PAYMENT_ORDER_TREASURE, getString(R.string.payment_order_treasure)));
        oper.add(new KeyValue(Constants.OPER_PAYMENT_ORDER_BUD, getString(R.string.payment_order_bud)));
        oper.add(new KeyValue(Constants.OPER_PAYMENT_UZKARD, getString(R.string.payment_uzkard)));

        ArrayAdapter<KeyValue> spOper = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_spinner_item, oper);
        spOper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sOper.setAdapter(spOper);

        sOper.setSelection(0);
        sOper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The layout is rebuilt on every selection, including the first one set
                // programmatically at position 0.
                operId = oper.get(pos).getKeyInt();

                // Operation 1 shows editable recipient inputs and the recipient check button, and
                // hides the card block and the budget block.
                if (operId == Constants.OPER_PAYMENT_ORDER) {
                    linearLayoutCards.setVisibility(View.GONE);
                    linearLayoutCodePay.setVisibility(View.VISIBLE);
                    llBud.setVisibility(View.GONE);
                    bCheckPol.setVisibility(View.VISIBLE);
                    tvNamePol_.setText(R.string.payment_name_pol);
                    tvIdMfoPol_.setText(R.string.payment_id_mfo_pol);
                    tvLsPol_.setText(R.string.payment_ls_pol);
                    tvMfoPol_.setText(R.string.payment_mfo_pol);
                    tvInnPol_.setText(R.string.payment_inn_pol);
                    etLsPol.setVisibility(View.VISIBLE);
                    etIdMfoPol.setVisibility(View.VISIBLE);
                    etNamePol.setVisibility(View.VISIBLE);
                    etInnPol.setVisibility(View.VISIBLE);
                    tvLsPol.setVisibility(View.GONE);
                    tvIdMfoPol.setVisibility(View.GONE);
                    tvNamePol.setVisibility(View.GONE);
                    tvInnPol.setVisibility(View.GONE);
                    // When no recipient MFO id is present, the derived MFO text is cleared so that
                    // no leftover value is shown.
                    if (etIdMfoPol.getText().toString().equals("")) {
                        tvMfoPol.setText("");
                    }
                } else if (operId == Constants.OPER_PAYMENT_UZKARD) {
                    linearLayoutCards.setVisibility(View.VISIBLE);
                    linearLayoutCodePay.setVisibility(View.GONE);
                    llBud.setVisibility(View.GONE);
                    bCheckPol.setVisibility(View.VISIBLE);

                    tvNamePol_.setText(R.string.payment_name_pol);
                    tvIdMfoPol_.setText(R.string.payment_id_mfo_pol);
                    tvLsPol_.setText(R.string.payment_ls_pol);
                    tvMfoPol_.setText(R.string.payment_mfo_pol);
                    tvInnPol_.setText(R.string.payment_inn_pol);
                    etLsPol.setVisibility(View.VISIBLE);
                    etIdMfoPol.setVisibility(View.VISIBLE);
                    etNamePol.setVisibility(View.VISIBLE);
                    etInnPol.setVisibility(View.VISIBLE);
                    tvLsPol.setVisibility(View.GONE);
                    tvIdMfoPol.setVisibility(View.GONE);
                    tvNamePol.setVisibility(View.GONE);
                    tvInnPol.setVisibility(View.GONE);
                    if (etIdMfoPol.getText().toString().equals("")) {
                        tvMfoPol.setText("");
                    }
                    // The card list is requested again every time operation 102 is picked; the
                    // reply rebuilds cards from scratch.
                    getCardList();
                } else {
                    linearLayoutCards.setVisibility(View.GONE);
                    linearLayoutCodePay.setVisibility(View.VISIBLE);
                    llBud.setVisibility(View.VISIBLE);
                    bCheckPol.setVisibility(View.GONE);

                    tvNamePol_.setText(R.string.payment_name_kaz);
                    tvIdMfoPol_.setText(R.string.payment_id_mfo_kaz);
                    tvLsPol_.setText(R.string.payment_ls_kaz);
                    tvMfoPol_.setText(R.string.payment_mfo_kaz);
                    tvInnPol_.setText(R.string.payment_inn_kaz);
                    etLsPol.setVisibility(View.GONE);
                    etIdMfoPol.setVisibility(View.GONE);
                    etNamePol.setVisibility(View.GONE);
                    etInnPol.setVisibility(View.GONE);
                    tvLsPol.setVisibility(View.VISIBLE);
                    tvIdMfoPol.setVisibility(View.VISIBLE);
                    tvNamePol.setVisibility(View.VISIBLE);
                    tvInnPol.setVisibility(View.VISIBLE);
                    if (tvIdMfoPol.getText().toString().equals("")) {
                        tvMfoPol.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        sOper.setPromptId(R.string.payment_oper);

        // On recreation all state comes from the bundle and no initial request is sent. Keys that
        // are absent leave the field defaults as they are.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("id")) {
                id = savedInstanceState.getString("id");
            }
            if (savedInstanceState.containsKey("updateTemplates")) {
                updateTemplates = savedInstanceState.getBoolean("updateTemplates");
            }
            if (savedInstanceState.containsKey("successPayment")) {
                successPayment = savedInstanceState.getBoolean("successPayment");
            }
            if (savedInstanceState.containsKey("nameTempl")) {
                nameTempl = savedInstanceState.getString("nameTempl");
            }
            if (savedInstanceState.containsKey("operId")) {
                operId = savedInstanceState.getInt("operId");
            }
            if (savedInstanceState.containsKey("paymentId")) {
                paymentId = savedInstanceState.getInt("paymentId");
            }
            if (savedInstanceState.containsKey("date")) {
                // Calendar and the ArrayLists were stored with putSerializable, so they are read
                // back with get and cast to their types.
                date = (Calendar) savedInstanceState.get("date");
            }
            if (savedInstanceState.containsKey("dateVal")) {
                dateVal = (Calendar) savedInstanceState.get("dateVal");
            }
            if (savedInstanceState.containsKey("oper")) {
                oper = (ArrayList<KeyValue>) savedInstanceState.get("oper");
            }
            if (savedInstanceState.containsKey("payment")) {
                payment = (ArrayList<KeyValue>) savedInstanceState.get("payment");
            }
            if (savedInstanceState.containsKey("accounts")) {
                accounts = (ArrayList<Account>) savedInstanceState.get("accounts");
            }
            if (savedInstanceState.containsKey("purpose1")) {
                purpose1 = (ArrayList<KeyValue>) savedInstanceState.get("purpose1");
            }
            if (savedInstanceState.containsKey("purpose384")) {
                purpose384 = (ArrayList<KeyValue>) savedInstanceState.get("purpose384");
            }
            if (savedInstanceState.containsKey("purpose386")) {
                purpose386 = (ArrayList<KeyValue>) savedInstanceState.get("purpose386");
            }
        } else {
            // Fresh start: every form view is emptied before the server data arrives.
            etNumDoc.setText("");
            etDate.setText("");
            etDateVal.setText("");
            tvLsPlat.setText("");
            tvIdMfoPlat.setText("");
            tvNamePlat.setText("");
            tvInnPlat.setText("");
            tvMfoPlat.setText("");
            tvBalance.setText("");
            etSum.setText("");
            etLsBud.setText("");
            tvNameBud.setText("");
            tvInnBud.setText("");
            tvNamePol.setText("");
            tvLsPol.setText("");
            tvIdMfoPol.setText("");
            etCodePay.setText("");
            etDescription.setText("");
            // A template id passed by the caller makes initPayment load that template instead of
            // starting an empty payment.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id")) {
                id = getIntent().getExtras().getString("id");
            }
            accounts = new ArrayList<Account>();
            payment = new ArrayList<KeyValue>();
            // A placeholder with key -1 and empty text sits at position 0. While it is the only
            // entry, the spinner's touch handler knows that codes have not been loaded yet.
            payment.add(new KeyValue(-1, ""));
            purpose1 = new ArrayList<KeyValue>();
            purpose384 = new ArrayList<KeyValue>();
            purpose386 = new ArrayList<KeyValue>();
            // The request runs asynchronously, so date and the accounts list are filled only once
            // onTaskComplete handles method 26 or 5.
            initPayment();
        }

        // Runs in both branches, after payment is either restored or created with its placeholder,
        // so the spinner always has an adapter.
        setPaymentAdapter();
        // Load payment codes lazily on the first touch of the spinner
        sPayment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A size of 1 means only the placeholder is present, so the codes are fetched
                    // once, on the first press. Returning false still lets the spinner open as
                    // usual.
                    if (payment.size() == 1) {
                        getPayCode();
                    }
                }
                return false;
            }
        });
        sPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Reads the key of the chosen entry; choosing the placeholder sets -1.
                paymentId = payment.get(pos).getKeyInt();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        sPayment.setPromptId(R.string.payment_payment);
    }

    /**
     * Builds a new adapter over the current payment list. It is called again after method 27
     * replaces the list, because the old adapter would still hold the previous list.
     */
    private void setPaymentAdapter() {
        ArrayAdapter<KeyValue> spPayment = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_spinner_item, payment);
        spPayment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sPayment.setAdapter(spPayment);
    }

    /**
     * Requests the payment codes (method 27). The reply replaces the payment list with the
     * placeholder plus the returned rows and rebinds the spinner.
     */
    private void getPayCode() {
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("sessionId", LoginActivity.getSessionId());
            jsonSend.put("method", Constants.METHOD_GET_PAY_CODE);

            methodTask = new MethodTask(this);
            methodTask.execute(jsonSend);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    /**
     * Requests purpose codes (method 28) for the current operId. The reply fills a purpose list
     * and then opens its picker dialog.
     */
    private void getPurposeCode() {
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("sessionId", LoginActivity.getSessionId());
            jsonSend.put("method", Constants.METHOD_GET_PURPOSE_CODE);
            jsonSend.put("operId", operId);

            methodTask = new MethodTask(this);
            methodTask.execute(jsonSend);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    /**
     * Requests the user's cards (method 34). The reply rebuilds cards with a leading placeholder.
     */
    private void getCardList() {
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("sessionId", LoginActivity.getSessionId());
            jsonSend.put("method", Constants.METHOD_GET_CARD_LIST);

            methodTask = new MethodTask(this);
            methodTask.execute(jsonSend);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    /**
     * Joins the four input groups into one id; four groups of four digits give a 16-character
     * string. This runs only after the spinner or onClick has checked that a payer account is
     * chosen.
     */
    private void getCardDetails() {
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("sessionId", LoginActivity.getSessionId());
            jsonSend.put("method", Constants.METHOD_GET_CARD_DETAILS);
            jsonSend.put("id", (mCardNumber1.getText().toString()
                    + mCardNumber2.getText().toString()
                    + mCardNumber3.getText().toString()
                    + mCardNumber4.getText().toString()));
            // The payer account goes with the card id, and the method 35 reply fills the recipient
            // fields.
            jsonSend.put("lsPlat", tvLsPlat.getText());

            methodTask = new MethodTask(this);
            methodTask.execute(jsonSend);

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    /**
     * Each of these handlers opens a dialog by id. The Activity calls onCreateDialog to build it
     * only on first use, and later calls show the same instance again. The date pickers open only
     * once the server has given the dates.
     */
    public void onDateClick(View view) {
        if (date != null) {
            showDialog(DATE_DIALOG);
        }
    }

    public void onDateValClick(View view) {
        if (dateVal != null) {
            showDialog(DATE_VAL_DIALOG);
        }
    }

    public void onSelectClick(View view) {
        showDialog(ACCOUNT_DIALOG);
    }

    /**
     * && binds tighter than ||, so this tests three pairs of (operation, empty list). The first
     * press for an operation with an empty list fetches codes, and the reply opens the picker.
     * Later presses open the cached picker directly. Operations 210 and 102 match neither branch,
     * so nothing happens.
     */
    public void onFindPurposeClick(View view) {
        if (operId == Constants.OPER_PAYMENT_ORDER && purpose1.isEmpty() || operId == Constants.OPER_PAYMENT_ORDER_TREASURE
                && purpose384.isEmpty() || operId == Constants.OPER_386 && purpose386.isEmpty()) {
            getPurposeCode();
        } else {
            if (operId == Constants.OPER_PAYMENT_ORDER) {
                showDialog(PURPOSE1_DIALOG);
            } else if (operId == Constants.OPER_PAYMENT_ORDER_TREASURE) {
                showDialog(PURPOSE384_DIALOG);
            } else if (operId == Constants.OPER_386) {
                showDialog(PURPOSE386_DIALOG);
            }
        }
    }

    /**
     * Sends the budget account (method 8). On success the reply fills the budget name and INN and
     * all read-only recipient views; result -13 clears them.
     */
    public void onCheckBudClick(View view) {
        if (etLsBud.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_ls_bud);
        } else {
            JSONObject jsonSend = new JSONObject();
            try {
                jsonSend.put("sessionId", LoginActivity.getSessionId());
                jsonSend.put("method", Constants.METHOD_CHECK_BUD);
                jsonSend.put("account", etLsBud.getText());

                methodTask = new MethodTask(this);
                methodTask.execute(jsonSend);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        }
    }

    /**
     * Both the recipient account and the MFO id are needed before the lookup (method 19). The
     * reply fills the recipient name, INN and displayed MFO.
     */
    public void onCheckPolClick(View view) {
        if (etLsPol.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_ls_pol);
        } else if (etIdMfoPol.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_id_mfo_pol);
        } else {
            JSONObject jsonSend = new JSONObject();
            try {
                jsonSend.put("sessionId", LoginActivity.getSessionId());
                jsonSend.put("method", Constants.METHOD_CHECK_POL);
                jsonSend.put("account", etLsPol.getText());
                jsonSend.put("mfo", etIdMfoPol.getText());

                methodTask = new MethodTask(this);
                methodTask.execute(jsonSend);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        }
    }

    /**
     * Runs once per dialog id; the Activity caches the returned dialog. SAVE_DIALOG is removed
     * before each show so that it is rebuilt with current values. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG:
                DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, the same as in GregorianCalendar, so the
                        // values pass straight through. The pick is kept in date and shown as
                        // dd.MM.yyyy.
                        date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        etDate.setText(format.format(date.getTime()));
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                dateDialog.setTitle(R.string.payment_date);
                return dateDialog;
            case DATE_VAL_DIALOG:
                DatePickerDialog dateValDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateVal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        etDateVal.setText(format.format(dateVal.getTime()));
                    }
                }, dateVal.get(Calendar.YEAR), dateVal.get(Calendar.MONTH), dateVal.get(Calendar.DAY_OF_MONTH));
                dateValDialog.setTitle(R.string.payment_date_val);
                return dateValDialog;
            case ACCOUNT_DIALOG:
                AlertDialog.Builder builderAccount = new AlertDialog.Builder(this);
                builderAccount.setTitle(R.string.payment_ls_plat);
                // The list shows the accounts from the initial reply. Picking one copies its payer
                // details, balance and next document number into the form.
                ArrayAdapter<Account> arrayAdapterAccount = new ArrayAdapter<Account>(this, android.R.layout.select_dialog_item, accounts);
                builderAccount.setAdapter(arrayAdapterAccount, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Account a = accounts.get(which);
                        tvLsPlat.setText(a.getAccount());
                        tvIdMfoPlat.setText(a.getIdMfo());
                        tvNamePlat.setText(a.getName());
                        tvInnPlat.setText(a.getInn());
                        tvMfoPlat.setText((a.getMfo()));
                        tvBalance.setText(a.getBalance());
                        etNumDoc.setText(a.getNumDoc());
                    }
                });
                return builderAccount.create();
            case PURPOSE1_DIALOG:
                AlertDialog.Builder builderPurpose1 = new AlertDialog.Builder(this);
                builderPurpose1.setTitle(R.string.payment_code_pay);
                // Each entry shows "id-name" and keeps the id as its key, so picking one writes
                // only the id into the payment-code field. The 384 and 386 pickers below work the
                // same way.
                ArrayAdapter<KeyValue> arrayAdapterPurpose1 = new ArrayAdapter<KeyValue>(this,
                        android.R.layout.select_dialog_item, purpose1);
                builderPurpose1.setAdapter(arrayAdapterPurpose1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyValue a = purpose1.get(which);
                        etCodePay.setText(a.getKeyString());
                    }
                });
                return builderPurpose1.create();
            case PURPOSE384_DIALOG:
                AlertDialog.Builder builderPurpose384 = new AlertDialog.Builder(this);
                builderPurpose384.setTitle(R.string.payment_code_pay);
                ArrayAdapter<KeyValue> arrayAdapterPurpose384 = new ArrayAdapter<KeyValue>(this,
                        android.R.layout.select_dialog_item, purpose384);
                builderPurpose384.setAdapter(arrayAdapterPurpose384, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyValue a = purpose384.get(which);
                        etCodePay.setText(a.getKeyString());
                    }
                });
                return builderPurpose384.create();
            case PURPOSE386_DIALOG:
                AlertDialog.Builder builderPurpose386 = new AlertDialog.Builder(this);
                builderPurpose386.setTitle(R.string.payment_code_pay);
                ArrayAdapter<KeyValue> arrayAdapterPurpose386 = new ArrayAdapter<KeyValue>(this,
                        android.R.layout.select_dialog_item, purpose386);
                builderPurpose386.setAdapter(arrayAdapterPurpose386, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyValue a = purpose386.get(which);
                        etCodePay.setText(a.getKeyString());
                    }
                });
                return builderPurpose386.create();
            case SAVE_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_template, null);
                builder.setView(dialogView);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                // Editing an existing template fills in its stored name. A new template gets a
                // suggested name built from the payment code and the description.
                if (this.id != null) {
                    builder.setTitle(getString(R.string.payment_edit_template));
                    ((EditText) dialogView.findViewById(R.id.etNameTemplate)).setText(nameTempl);
                } else {
                    builder.setTitle(getString(R.string.payment_add_template));
                    String nameTemplate = etCodePay.getText().toString() + " "
                            + etDescription.getText().toString();
                    // The suggestion is cut to at most 80 characters. For example, a 5-character
                    // code, a space and a 100-character description give 106 characters, of which
                    // the first 80 are kept.
                    nameTemplate = nameTemplate.substring(0, nameTemplate.length() <= 80 ? nameTemplate.length() : 80);
                    ((EditText) dialogView.findViewById(R.id.etNameTemplate)).setText(nameTemplate);
                }
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is read from the dialog's view at the moment OK is pressed. It
                        // is kept in nameTempl so that a later edit shows it again.
                        nameTempl = ((EditText) ((Dialog) dialog).findViewById(R.id.etNameTemplate)).getText().toString();
                        saveTemplate(nameTempl);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);

                return builder.create();
            case PAY_DIALOG:
                AlertDialog.Builder builderPay = new AlertDialog.Builder(this);
                builderPay.setIcon(android.R.drawable.ic_dialog_info);
                builderPay.setTitle(getString(R.string.payment_pay_title));
                builderPay.setMessage(R.string.payment_pay_confirm);
                builderPay.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pay();
                    }
                });
                builderPay.setNegativeButton(android.R.string.cancel, null);

                return builderPay.create();
        }
        return null;
    }

    /**
     * An id that is null or empty starts a new payment (method 26). Any other id loads that
     * template (method 5), and the reply also fills the form.
     */
    private void initPayment() {
        JSONObject jsonSend = new JSONObject();
        if (id == null || id.equals("")) {
            try {
                jsonSend.put("sessionId", LoginActivity.getSessionId());
                jsonSend.put("method", Constants.METHOD_INIT_NEW_PAYMENT);

                methodTask = new MethodTask(this);
                methodTask.execute(jsonSend);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        } else {
            try {
                jsonSend.put("sessionId", LoginActivity.getSessionId());
                jsonSend.put("method", Constants.METHOD_INIT_PAYMENT);
                jsonSend.put("id", id);

                methodTask = new MethodTask(this);
                methodTask.execute(jsonSend);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        }
    }

    /**
     * Routes each reply by its method code. In most branches a result code other than 1 shows the
     * server note, and the second argument to showAlertDialog is true only for code -3. Replies
     * with unlisted method codes are ignored.
     */
    @Override
    protected void onTaskComplete(ResponseResult resultResponse) {
        if (resultResponse.getMethod() == Constants.METHOD_INIT_NEW_PAYMENT) {
            if (resultResponse.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(resultResponse.getResultNote(),
                        resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            } else {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    // odbDate is parsed as dd.MM.yyyy. If parsing fails, d stays null.
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    Date d = null;
                    try {
                        d = format.parse(jObject.getString("odbDate"));
                    } catch (ParseException e) {
                    }

                    // Both calendars get the same parsed day, so the date and value-date fields
                    // start out equal. Each formatter is built fresh here and is not shared.
                    date = Calendar.getInstance();
                    date.setTime(d);
                    format = new SimpleDateFormat("dd.MM.yyyy");
                    etDate.setText(format.format(date.getTime()));

                    dateVal = Calendar.getInstance();
                    dateVal.setTime(d);
                    format = new SimpleDateFormat("dd.MM.yyyy");
                    etDateVal.setText(format.format(date.getTime()));

                    // The accounts list is replaced only when the key is present, and a picker
                    // opened earlier is built anew with it. Each entry needs all seven keys; a
                    // missing one throws JSONException, which stops the loop and shows an alert
                    // with a partly filled list.
                    if (jObject.has("accounts")) {
                        JSONArray jArray = jObject.getJSONArray("accounts");
                        accounts = new ArrayList<Account>();
                        removeDialog(ACCOUNT_DIALOG);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject temp = jArray.getJSONObject(i);
                            accounts.add(new Account(temp.getString("account"), temp
                                    .getString("idMfo"), temp.getString("mfo"), temp
                                    .getString("name"), temp.getString("balance"), temp
                                    .getString("numDoc"), temp.getString("inn")));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }

        } else if (resultResponse.getMethod() == Constants.METHOD_INIT_PAYMENT) {
            if (resultResponse.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(resultResponse.getResultNote(),
                        resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            } else {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    // Keeps the template's name so that the save dialog can show it when the
                    // template is saved again.
                    nameTempl = jObject.getString("template");
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    Date d = null;
                    try {
                        d = format.parse(jObject.getString("odbDate"));
                    } catch (ParseException e) {
                    }
                    date = Calendar.getInstance();
                    date.setTime(d);
                    format = new SimpleDateFormat("dd.MM.yyyy");
                    etDate.setText(format.format(date.getTime()));

                    dateVal = Calendar.getInstance();
                    dateVal.setTime(d);
                    format = new SimpleDateFormat("dd.MM.yyyy");
                    etDateVal.setText(format.format(date.getTime()));

                    if (jObject.has("accounts")) {
                        JSONArray jArray = jObject.getJSONArray("accounts");
                        accounts = new ArrayList<Account>();
                        removeDialog(ACCOUNT_DIALOG);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject temp = jArray.getJSONObject(i);
                            accounts.add(new Account(temp.getString("account"), temp
                                    .getString("idMfo"), temp.getString("mfo"), temp
                                    .getString("name"), temp.getString("balance"), temp
                                    .getString("numDoc"), temp.getString("inn")));
                        }
                    }

                    // Moves the spinner to the position of the template's operation, which
                    // triggers its listener and applies that layout. For 384 and 210 the payer
                    // account and MFO id come straight from the template's debit fields.
                    operId = jObject.getInt("operId");
                    if (operId == Constants.OPER_PAYMENT_ORDER) {
                        sOper.setSelection(0);
                    } else if (operId == Constants.OPER_PAYMENT_UZKARD) {
                        sOper.setSelection(3);
                    } else if (operId == Constants.OPER_PAYMENT_ORDER_TREASURE) {
                        sOper.setSelection(1);
                        tvLsPlat.setText(jObject.getString("accDebet"));
                        tvIdMfoPlat.setText(jObject.getString("idMfoDebet"));
                    } else if (operId == Constants.OPER_PAYMENT_ORDER_BUD) {
                        sOper.setSelection(2);
                        tvLsPlat.setText(jObject.getString("accDebet"));
                        tvIdMfoPlat.setText(jObject.getString("idMfoDebet"));
                    }
                    // Finds the loaded account that matches the payer's account and MFO id, to
                    // take its next document number. If none matches, the field keeps its value;
                    // if several match, the last one wins.
                    for (Account a : accounts) {
                        if (a.getAccount().equals(tvLsPlat.getText().toString())
                                && a.getIdMfo().equals(
                                tvIdMfoPlat.getText().toString())) {
                            etNumDoc.setText(a.getNumDoc());
                        }
                    }
                    tvNamePlat.setText(jObject.getString("nameDebet"));
                    tvInnPlat.setText(jObject.getString("innDebet"));
                    tvMfoPlat.setText(jObject.getString("mfoDebet"));
                    tvBalance.setText(jObject.getString("balance"));
                    etSum.setText(jObject.getString("sum"));
                    etCodePay.setText(jObject.getString("codePay"));
                    etDescription.setText(jObject.getString("purpose"));
                    // Operations 1 and 102 put the credit side into the editable recipient inputs.
                    // Every other operation fills the budget block and the read-only recipient
                    // views.
                    if (operId == Constants.OPER_PAYMENT_ORDER || operId == Constants.OPER_PAYMENT_UZKARD) {
                        etLsPol.setText(jObject.getString("accCredit"));
                        etIdMfoPol.setText(jObject.getString("idMfoCredit"));
                        etNamePol.setText(jObject.getString("nameCredit"));
                        etInnPol.setText(jObject.getString("innCredit"));
                    } else {
                        etLsBud.setText(jObject.getString("accBud"));
                        tvNameBud.setText(jObject.getString("nameBud"));
                        tvInnBud.setText(jObject.getString("innBud"));
                        tvLsPol.setText(jObject.getString("accCredit"));
                        tvIdMfoPol.setText(jObject.getString("idMfoCredit"));
                        tvNamePol.setText(jObject.getString("nameCredit"));
                        tvInnPol.setText(jObject.getString("innCredit"));
                    }
                    tvMfoPol.setText(jObject.getString("mfoCredit"));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }

        } else if (resultResponse.getMethod() == Constants.METHOD_CHECK_BUD) {
            if (resultResponse.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(resultResponse.getResultNote(),
                        resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
                // Result -13 empties every view the budget lookup fills, so no data from an
                // earlier account stays on screen.
                if (resultResponse.getResultCode() == Constants.RESULT_CODE_EMPTY) {
                    tvNameBud.setText("");
                    tvInnBud.setText("");
                    tvLsPol.setText("");
                    tvIdMfoPol.setText("");
                    tvNamePol.setText("");
                    tvInnPol.setText("");
                    tvMfoPol.setText("");
                }
            } else {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    tvNameBud.setText(jObject.getString("nameBud"));
                    tvInnBud.setText(jObject.getString("innBud"));
                    tvLsPol.setText(jObject.getString("accCredit"));
                    tvIdMfoPol.setText(jObject.getString("idMfoCredit"));
                    tvNamePol.setText(jObject.getString("nameCredit"));
                    tvInnPol.setText(jObject.getString("innCredit"));
                    tvMfoPol.setText(jObject.getString("mfoCredit"));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_CHECK_POL) {
            if (resultResponse.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(resultResponse.getResultNote(),
                        resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
                // As with the budget lookup, result -13 clears the recipient details filled by an
                // earlier check.
                if (resultResponse.getResultCode() == Constants.RESULT_CODE_EMPTY) {
                    etNamePol.setText("");
                    etInnPol.setText("");
                    tvMfoPol.setText("");
                }
            } else {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    etNamePol.setText(jObject.getString("name"));
                    etInnPol.setText(jObject.getString("inn"));
                    tvMfoPol.setText(jObject.getString("mfo"));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_GET_PAY_CODE) {
            if (resultResponse.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(resultResponse.getResultNote(),
                        resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            } else {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    // The list is rebuilt with the placeholder first, so position 0 still means no
                    // code. Keys come from each row's integer "id".
                    if (jObject.has("rows")) {
                        JSONArray jsonArray = jObject.getJSONArray("rows");
                        payment = new ArrayList<KeyValue>();
                        payment.add(new KeyValue(-1, ""));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            payment.add(new KeyValue(temp.getInt("id"), temp
                                    .getString("name")));
                        }
                        setPaymentAdapter();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_SAVE_TEMPLATE) {
            // Template saves (15 here, 20 below) show the server note whatever the result. Only
            // code 1 marks templates as updated.
            showAlertDialog(resultResponse.getResultNote(),
                    resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            if (resultResponse.getResultCode() == Constants.RESULT_CODE_OK) {
                updateTemplates = true;
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    // Keeping the new id means the next save through saveTemplate sends method 20
                    // with this id instead of creating a second template.
                    id = jObject.getString("id");
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_UPDATE_TEMPLATE) {
            showAlertDialog(resultResponse.getResultNote(),
                    resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            if (resultResponse.getResultCode() == Constants.RESULT_CODE_OK) {
                updateTemplates = true;
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_PAY) {
            // The method code is passed on with the note, and onAlertClick compares it with 10 to
            // close the screen after a successful payment.
            if (resultResponse.getResultCode() == Constants.RESULT_CODE_OK) {
                successPayment = true;
            }
            showAlertDialog(resultResponse.getResultNote(),
                    resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT, resultResponse.getMethod());
        } else if (resultResponse.getMethod() == Constants.METHOD_GET_PURPOSE_CODE) {
            if (resultResponse.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(resultResponse.getResultNote(),
                        resultResponse.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            } else {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    if (jObject.has("rows")) {
                        JSONArray jArray = jObject.getJSONArray("rows");
                        // Rows go into purpose1 for operation 1 and into purpose384 for any other
                        // operId, and the matching picker opens. Rows are appended without
                        // clearing; onFindPurposeClick asks only when the list is empty.
                        ArrayList<KeyValue> temp = operId == Constants.OPER_PAYMENT_ORDER ? purpose1 : purpose384;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            // For example, a row with id "7" and name "Tax" becomes key "7" with
                            // the label "7-Tax".
                            temp.add(new KeyValue(json_data.getString("id"),
                                    json_data.getString("id") + "-"
                                            + json_data.getString("name")));
                        }

                        showDialog(operId == Constants.OPER_PAYMENT_ORDER ? PURPOSE1_DIALOG
                                : PURPOSE384_DIALOG);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_GET_CARD_LIST) {
            // On failure only the note is shown, without the -3 flag the other branches pass.
            if (resultResponse.getResultCode() == Constants.RESULT_CODE_OK) {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    if (jObject.has("rows")) {
                        JSONArray jArray = jObject.getJSONArray("rows");
                        cards.clear();
                        // The placeholder has a null mfo, which the spinner listener uses to
                        // ignore it.
                        cards.add(0, new Card(null, "", "", getString(R.string.select)));
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            Card card = new Card();
                            card.setMfo(json_data.getString("mfo"));
                            card.setValue(json_data.getString("id"));
                            card.setName(json_data.getString("name"));
                            card.setDate(json_data.getString("date"));

                            cards.add(card);
                        }
                        cardAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            } else {
                showAlertDialog(resultResponse.getResultNote());
            }
        } else if (resultResponse.getMethod() == Constants.METHOD_GET_CARD_DETAILS) {
            // Fills the recipient account, MFO id, name and purpose from the card reply; the INN
            // and bank name of an earlier recipient are cleared, as the reply has neither.
            if (resultResponse.getResultCode() == Constants.RESULT_CODE_OK) {
                try {
                    JSONObject jObject = resultResponse.getJsonObject();
                    etInnPol.setText("");
                    tvMfoPol.setText("");

                    etLsPol.setText(jObject.getString("lsPol"));
                    etIdMfoPol.setText(jObject.getString("mfoPol"));
                    etNamePol.setText(jObject.getString("namePol"));
                    etDescription.setText(jObject.getString("purpose"));

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            } else {
                showAlertDialog(resultResponse.getResultNote());
            }
        }
    }

    /**
     * The screen closes only when the alert just dismissed belongs to method 10 and that payment
     * succeeded. Other alerts just close.
     */
    @Override
    protected void onAlertClick(int method) {
        super.onAlertClick(method);
        if (method == Constants.METHOD_PAY && successPayment) {
            finish();
        }
    }

    /**
     * Every key written here is read back under the same name in onCreate. Renaming one on only
     * one side would silently drop that value on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("id", id);
        outState.putBoolean("successPayment", successPayment);
        outState.putBoolean("updateTemplates", updateTemplates);
        outState.putString("nameTempl", nameTempl);
        outState.putSerializable("date", date);
        outState.putSerializable("dateVal", dateVal);
        outState.putSerializable("oper", oper);
        outState.putSerializable("accounts", accounts);
        outState.putSerializable("payment", payment);
        outState.putInt("operId", operId);
        outState.putInt("paymentId", paymentId);
        outState.putSerializable("purpose1", purpose1);
        outState.putSerializable("purpose384", purpose384);
        outState.putSerializable("purpose386", purpose386);
    }

    /**
     * A template needs a payer account, so saving is refused until one is picked.
     */
    public void onSaveClick(View view) {
        if (tvLsPlat.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_save_template);
        } else {
            // Removing first throws away the cached dialog, so onCreateDialog runs again and the
            // suggested name reflects the current code and description.
            removeDialog(SAVE_DIALOG);
            showDialog(SAVE_DIALOG);
        }
    }

    /**
     * Collects the form into a save request. Its reply arrives in onTaskComplete as method 15 or
     * 20.
     */
    private void saveTemplate(String name) {
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("sessionId", LoginActivity.getSessionId());
            // Without an id a new template is created (15); with one, that template is updated
            // (20).
            if (id == null) {
                jsonSend.put("method", Constants.METHOD_SAVE_TEMPLATE);
            } else {
                jsonSend.put("id", id);
                jsonSend.put("method", Constants.METHOD_UPDATE_TEMPLATE);
            }
            jsonSend.put("nameTempl", name);

            jsonSend.put("operId", operId);
            jsonSend.put("accDebet", tvLsPlat.getText());
            jsonSend.put("idMfoDebet", tvIdMfoPlat.getText());
            jsonSend.put("sum", etSum.getText());
            jsonSend.put("codePay", etCodePay.getText());
            jsonSend.put("purpose", etDescription.getText());
            // Operations 1 and 102 send the editable recipient details. Every other operId sends
            // the budget account alone.
            if (operId == Constants.OPER_PAYMENT_ORDER || operId == Constants.OPER_PAYMENT_UZKARD) {
                jsonSend.put("accCredit", etLsPol.getText());
                jsonSend.put("idMfoCredit", etIdMfoPol.getText());
                jsonSend.put("nameCredit", etNamePol.getText());
                jsonSend.put("innCredit", etInnPol.getText());
            } else {
                jsonSend.put("accBud", etLsBud.getText());
            }

            methodTask = new MethodTask(this);
            methodTask.execute(jsonSend);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    /**
     * RESULT_OK tells the caller that a template was created or changed during this visit.
     */
    @Override
    public void onBackPressed() {
        setResult((updateTemplates) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Checks run in a fixed order and stop at the first empty field: payer, sum, recipient
     * account, MFO id, name, then description.
     */
    public void onPayClick(View view) {
        if (tvLsPlat.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_pay_plat);
        } else if (etSum.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_pay_sum);
        } else if (operId == Constants.OPER_PAYMENT_ORDER && etLsPol.getText().toString().equals("") ||
                operId == Constants.OPER_PAYMENT_UZKARD && etLsPol.getText().toString().equals("") ||
                operId == Constants.OPER_PAYMENT_ORDER_TREASURE && tvLsPol.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_pay_acc_pol);
        } else if (operId == Constants.OPER_PAYMENT_ORDER && etIdMfoPol.getText().toString().equals("") ||
                operId == Constants.OPER_PAYMENT_UZKARD && etIdMfoPol.getText().toString().equals("") ||
                operId == Constants.OPER_PAYMENT_ORDER_TREASURE && tvIdMfoPol.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_pay_mfo_pol);
        } else if (operId == Constants.OPER_PAYMENT_ORDER && etNamePol.getText().toString().equals("") ||
                operId == Constants.OPER_PAYMENT_UZKARD && etNamePol.getText().toString().equals("") ||
                operId == Constants.OPER_PAYMENT_ORDER_TREASURE && tvNamePol.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_pay_name_pol);
        } else if (etDescription.getText().toString().equals("")) {
            showAlertDialog(R.string.payment_error_pay_description);
        } else {
            // The pressed button sets the mode. Any other view id leaves isAnor as the last pay
            // attempt set it.
            int viewId = view.getId();
            if (viewId == R.id.bPay) {
                isAnor = false;
            } else if (viewId == R.id.bPayAnor) {
                isAnor = true;
            }

            // Instant payments to a card require the recipient's INN
            if (isAnor && operId == Constants.OPER_PAYMENT_UZKARD && etInnPol.getText().toString().isEmpty() ) {
                showAlertDialog("ИНН получателя пусть. Для мгновенный платежи нужен ИНН получателя");
            } else {
                showDialog(PAY_DIALOG);
            }
        }
    }

    /**
     * Builds the payment request (method 10). Every field must be added before the signature,
     * because the signature is computed from the JSON as it stands at that moment.
     */
    private void pay() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PaymentActivity.this);
        Crypto crypto = Crypto.getInstance(sharedPref);
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("sessionId", LoginActivity.getSessionId());
            jsonSend.put("method", Constants.METHOD_PAY);
            // The "smp" field is sent only when the instant-payment button was used.
            if (isAnor) {
                jsonSend.put("smp", "1");
            }
            jsonSend.put("numDoc", etNumDoc.getText());
            jsonSend.put("operId", operId);
            // The document date field is sent under both "date" and "dateDoc".
            jsonSend.put("date", etDate.getText());
            jsonSend.put("dateDoc", etDate.getText());
            jsonSend.put("dateVal", etDateVal.getText());
            jsonSend.put("accDebet", tvLsPlat.getText());
            jsonSend.put("nameDebet", tvNamePlat.getText());
            jsonSend.put("mfoDebet", tvIdMfoPlat.getText());
            jsonSend.put("sum", etSum.getText());
            jsonSend.put("codePay", etCodePay.getText());
            jsonSend.put("purpose", etDescription.getText());
            // Leaves out codePurpose while the placeholder or the initial value -1 is selected.
            if (paymentId > 0) {
                jsonSend.put("codePurpose", paymentId);
            }

            // Operations 1 and 102 take the credit side from the editable inputs. Any other
            // operation sends the budget account plus the read-only recipient views.
            if (operId == Constants.OPER_PAYMENT_ORDER || operId == Constants.OPER_PAYMENT_UZKARD) {
                jsonSend.put("accCredit", etLsPol.getText());
                jsonSend.put("mfoCredit", etIdMfoPol.getText());
                jsonSend.put("nameCredit", etNamePol.getText());
                jsonSend.put("innCredit", etInnPol.getText());
            } else {
                jsonSend.put("accBud", etLsBud.getText());
                jsonSend.put("accCredit", tvLsPol.getText());
                jsonSend.put("mfoCredit", tvIdMfoPol.getText());
                jsonSend.put("nameCredit", tvNamePol.getText());
                jsonSend.put("innCredit", tvInnPol.getText());
            }

            // The device id is added before signing, so it is among the fields passed to signJson.
            jsonSend.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            // Signature over all fields collected so far
            jsonSend.put("signed", crypto.signJson(jsonSend));

            methodTask = new MethodTask(this);
            methodTask.execute(jsonSend);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    /**
     * Only the card-details button registers this activity as its click listener, so other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_get_card_details) {
            if (tvLsPlat.getText().toString().equals("")) {
                showAlertDialog(R.string.payment_error_pay_plat);
            } else if (mCardNumber1.getText().length() != 4
                    || mCardNumber2.getText().length() != 4
                    || mCardNumber3.getText().length() != 4
                    || mCardNumber4.getText().length() != 4) {
                showAlertDialog(R.string.payment_error_card_number);
            } else {
                getCardDetails();
            }
        }
    }
}
