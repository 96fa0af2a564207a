/*
 * Shows details for one account, identified by the account and mfo extras of the starting Intent.
 * On a fresh start onCreate blanks every field, hides the additional-info block and sends a
 * request with those two values and the session id. onTaskComplete fills the text views from the
 * JSON reply and shows or hides llAddInfo by its isMain value. onSaveInstanceState keeps account,
 * mfo and isMain, so a recreated activity restores the block's visibility and asks for the
 * details again.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

/**
 * Schet haqida batafsil ma'lumotni ko'rsatish uchun.
 *
 */
public class AccountDetailsActivity extends DefaultActivity {
    private static final String TAG = AccountDetailsActivity.class.getCanonicalName();

    /** Scheti shu ma'lumotlari ko'rsatilishi kerak bo'lgan account. */
    private String account = null;
    /** Scheti shu ma'lumotlari ko'rsatilishi kerak bo'lgan mfo. */
    private String mfo = null;
    /** Asosiy schet belgisi; 1 bo'lsa qo'shimcha ma'lumot bloki ko'rsatiladi. */
    private int isMain = 0;

    private TextView tvName;
    private TextView tvAccount;
    private TextView tvIdMfo;
    private TextView tvMfo;
    private TextView tvBalance;
    private TextView tvINN;
    private TextView tvType;
    private TextView tvStatus;
    private TextView tvNeedsSum;
    private TextView tvNeedsBalance;
    private TextView tvReserveSum;
    private TextView tvReserveBalance;
    private LinearLayout llAddInfo;

    /**
     * Create
     *
     * @param savedInstanceState Object Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);

        tvName = (TextView)findViewById(R.id.tvName);
        tvAccount = (TextView)findViewById(R.id.tvAccount);
        tvIdMfo = (TextView)findViewById(R.id.tvIdMfo);
        tvMfo = (TextView)findViewById(R.id.tvMfo);
        tvINN = (TextView)findViewById(R.id.tvINN);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        tvType = (TextView)findViewById(R.id.tvType);
        tvBalance = (TextView)findViewById(R.id.tvBalance);

        tvNeedsSum = (TextView)findViewById(R.id.tvNeedsSum);
        tvNeedsBalance = (TextView)findViewById(R.id.tvNeedsBalance);
        tvReserveSum = (TextView)findViewById(R.id.tvReserveSum);
        tvReserveBalance = (TextView)findViewById(R.id.tvReserveBalance);
        llAddInfo = (LinearLayout)findViewById(R.id.llAddInfo);

        // Saved state is used only when both the account and mfo keys are present; otherwise the
        // values are read again from the Intent extras. Either way the server is queried, as a
        // recreated screen has lost the fields' text.
        if (savedInstanceState != null && savedInstanceState.containsKey("account") && savedInstanceState.containsKey("mfo")) {
            account = savedInstanceState.getString("account");
            mfo = savedInstanceState.getString("mfo");
            // getInt returns 0 when the isMain key is absent, so in that case the extra block
            // stays hidden.
            isMain = savedInstanceState.getInt("isMain");

            llAddInfo.setVisibility(isMain == 1 ? View.VISIBLE : View.GONE);
            sendRequest();
        } else {
            // Fields are set to empty text so they stay blank until the server reply fills them in
            // onTaskComplete.
            tvName.setText("");
            tvAccount.setText("");
            tvIdMfo.setText("");
            tvINN.setText("");
            tvMfo.setText("");
            tvStatus.setText("");
            tvType.setText("");
            tvBalance.setText("");

            tvNeedsSum.setText("");
            tvNeedsBalance.setText("");
            tvReserveSum.setText("");
            tvReserveBalance.setText("");

            // isMain still holds its initial 0 on this path, so the additional-info block starts
            // hidden until the reply says otherwise.
            llAddInfo.setVisibility(isMain == 1 ? View.VISIBLE : View.GONE);

            account = getIntent().getExtras().getString("account");
            mfo = getIntent().getExtras().getString("mfo");

            sendRequest();
        }
    }

    /**
     * Server bilan ma'lumot almashish uchun.
     *
     */
    private void sendRequest() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("sessionId", LoginActivity.getSessionId());
            // The request carries method 19 together with the account and mfo taken from the
            // Intent; a JSONException here shows its text in a dialog instead of sending.
            jObj.put("method", 19);
            jObj.put("account", account);
            jObj.put("mfo", mfo);

            methodTask = new MethodTask(this);
            methodTask.execute(jObj);
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
            showAlertDialog(ex.toString());
        }
    }

    /**
     * Server bilan bog'lanish tugaganidan so'ng ishlaydi.
     *
     * @param result Object ResponseResult
     */
    @Override
    protected void onTaskComplete(ResponseResult result) {
        // Only code 1 is treated as data; other codes show the server's note, passing true to the
        // dialog only for -3.
        if (result.getResultCode() != Constants.RESULT_CODE_OK) {
            showAlertDialog(result.getResultNote(),
                    (result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT));
        } else {
            // getString throws JSONException for a missing key, so one absent key stops the
            // remaining fields from being filled and shows the error text; fields already set keep
            // their new values.
            try {
                JSONObject jObj = result.getJsonObject();

                tvName.setText(jObj.getString("name"));
                tvAccount.setText(jObj.getString("account"));
                tvIdMfo.setText(jObj.getString("idMfo"));
                tvMfo.setText(jObj.getString("mfo"));
                tvBalance.setText(jObj.getString("balance"));
                tvINN.setText(jObj.getString("inn"));

                tvType.setText(jObj.getString("type"));
                tvStatus.setText(jObj.getString("status"));

                tvNeedsSum.setText(jObj.getString("needsSum"));
                tvNeedsBalance.setText(jObj.getString("needsBalance"));
                tvReserveSum.setText(jObj.getString("reserveSum"));
                tvReserveBalance.setText(jObj.getString("reserveBalance"));

                // Example: isMain 1 makes llAddInfo visible, while 0 or any other number hides it;
                // the value is kept in the field so onSaveInstanceState can store it.
                isMain = jObj.getInt("isMain");
                llAddInfo.setVisibility(isMain == 1 ? View.VISIBLE : View.GONE);

            } catch (JSONException ex) {
                Log.e(TAG, ex.toString());
                showAlertDialog(ex.toString());
            }
        }
    }

    /**
     * Object holatini saqlash.
     *
     * @param outState Object
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate checks and reads when restoring, so renaming one side
        // breaks restoration.
        outState.putString("account", account);
        outState.putString("mfo", mfo);
        outState.putInt("isMain", isMain);
    }
}
