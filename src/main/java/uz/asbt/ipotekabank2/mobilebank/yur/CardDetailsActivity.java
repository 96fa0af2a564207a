/*
 * Shows the details of one record in seventeen text fields, each filled from one key of a server
 * reply. On first creation the record id comes from the launching Intent's "id" extra. After
 * recreation it comes from the saved instance state. Either way one request with method code 9 and
 * the current session id is handed to a MethodTask, and onTaskComplete copies the reply's keys
 * into the fields. Only the id survives recreation, so the fields are fetched again rather than
 * restored.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class CardDetailsActivity extends DefaultActivity {

    private static final String TAG = CardDetailsActivity.class.getCanonicalName();

    private TextView tvOper;
    private TextView tvNumDoc;
    private TextView tvDate;
    private TextView tvNamePlat;
    private TextView tvLsPlat;
    private TextView tvIdMfoPlat;
    private TextView tvMfoPlat;
    private TextView tvInnPlat;
    private TextView tvSum;
    private TextView tvNamePol;
    private TextView tvLsPol;
    private TextView tvIdMfoPol;
    private TextView tvMfoPol;
    private TextView tvInnPol;
    private TextView tvDescription;
    private TextView tvPurpose;
    private TextView tvBeginSum;

    /**
     * Stays null until onCreate sets it, then is sent as "id" in every request and is the only
     * value written by onSaveInstanceState.
     */
    private String id = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);

        tvOper = (TextView) findViewById(R.id.tvOper);
        tvNumDoc = (TextView) findViewById(R.id.tvNumDoc);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvNamePlat = (TextView) findViewById(R.id.tvNamePlat);
        tvLsPlat = (TextView) findViewById(R.id.tvLsPlat);
        tvIdMfoPlat = (TextView) findViewById(R.id.tvIdMfoPlat);
        tvMfoPlat = (TextView) findViewById(R.id.tvMfoPlat);
        tvInnPlat = (TextView) findViewById(R.id.tvInnPlat);
        tvSum = (TextView) findViewById(R.id.tvSum);
        tvNamePol = (TextView) findViewById(R.id.tvNamePol);
        tvLsPol = (TextView) findViewById(R.id.tvLsPol);
        tvIdMfoPol = (TextView) findViewById(R.id.tvIdMfoPol);
        tvMfoPol = (TextView) findViewById(R.id.tvMfoPol);
        tvInnPol = (TextView) findViewById(R.id.tvInnPol);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvPurpose = (TextView) findViewById(R.id.tvPurpose);
        tvBeginSum = (TextView) findViewById(R.id.tvBeginSum);

        // Recreation path: the saved id is reused and the record is requested again, because the
        // field texts themselves were not saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("id")) {
                id = savedInstanceState.getString("id");
                sendRequest();
            }
        }
        // This condition is the exact complement of the one above, so exactly one branch runs and
        // sendRequest is called once per onCreate.
        if (savedInstanceState == null || !savedInstanceState.containsKey("id")) {
            // Blanks every field so no layout placeholder text shows until the reply arrives.
            tvOper.setText("");
            tvNumDoc.setText("");
            tvDate.setText("");
            tvNamePlat.setText("");
            tvLsPlat.setText("");
            tvIdMfoPlat.setText("");
            tvMfoPlat.setText("");
            tvInnPlat.setText("");
            tvSum.setText("");
            tvNamePol.setText("");
            tvLsPol.setText("");
            tvIdMfoPol.setText("");
            tvMfoPol.setText("");
            tvInnPol.setText("");
            tvDescription.setText("");
            tvPurpose.setText("");
            tvBeginSum.setText("");

            // The launching Intent must carry extras; getExtras() returns null otherwise and this
            // line throws. CardsActivity supplies the "id" extra as a string.
            id = getIntent().getExtras().getString("id");
            sendRequest();
        }
    }

    /**
     * Builds the request object from the session id, method code 9 and the current id.
     */
    private void sendRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessionId", LoginActivity.getSessionId());
            jsonObject.put("method", 9);
            jsonObject.put("id", id);
            // A new MethodTask is created for every request and kept in the inherited methodTask
            // field.
            methodTask = new MethodTask(this);
            methodTask.execute(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult responseResult) {
        // On any non-OK code the server's note is shown. The second argument is true only when the
        // code is RESULT_CODE_NEED_LOGOUT.
        if (responseResult.getResultCode() != Constants.RESULT_CODE_OK) {
            showAlertDialog(responseResult.getResultNote(),
                    (responseResult.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT));
        } else {
            try {
                JSONObject resultObject = responseResult.getJsonObject();

                // getString throws on the first missing key. Fields set before that key keep their
                // new text, later ones stay blank, and the catch shows the error.
                tvOper.setText(resultObject.getString("oper"));
                tvNumDoc.setText(resultObject.getString("numDoc"));
                tvDate.setText(resultObject.getString("date"));
                tvNamePlat.setText(resultObject.getString("namePlat"));
                tvLsPlat.setText(resultObject.getString("lsPlat"));
                tvIdMfoPlat.setText(resultObject.getString("idMfoPlat"));
                tvMfoPlat.setText(resultObject.getString("mfoPlat"));
                tvInnPlat.setText(resultObject.getString("innPlat"));
                tvSum.setText(resultObject.getString("sum"));
                tvNamePol.setText(resultObject.getString("namePol"));
                tvLsPol.setText(resultObject.getString("lsPol"));
                tvIdMfoPol.setText(resultObject.getString("idMfoPol"));
                tvMfoPol.setText(resultObject.getString("mfoPol"));
                tvInnPol.setText(resultObject.getString("innPol"));
                tvDescription.setText(resultObject.getString("description"));
                tvPurpose.setText(resultObject.getString("purpose"));
                tvBeginSum.setText(resultObject.getString("beginSum"));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the id is saved; onCreate uses its presence to choose the restore path.
        savedInstanceState.putString("id", id);
    }
}
