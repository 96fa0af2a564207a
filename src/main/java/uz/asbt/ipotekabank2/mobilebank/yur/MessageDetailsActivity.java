/*
 * Shows one message fetched from the server by the id passed in the intent extras, sending a
 * method 21 request on first creation and filling the title, text and date views from the reply.
 * It records whether the server marked the message as new and reports that back through the
 * activity result when the user presses back. On recreation the id and new flag come from the
 * saved state and the message is asked for again.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class MessageDetailsActivity extends DefaultActivity {

    private static final String TAG = MessageDetailsActivity.class.getCanonicalName();
    private String id = null;
    private TextView tvTitle;
    private TextView tvText;
    private TextView tvDate;
    /**
     * True when the last reply had "new" equal to 1; decides the result code returned on back.
     */
    private boolean newm = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        tvTitle = (TextView) findViewById(R.id.tvTitleM);
        tvText = (TextView) findViewById(R.id.tvText);
        tvDate = (TextView) findViewById(R.id.tvDate);

        // A saved id means the activity is being recreated: id and newm are restored and the
        // message is asked for again, since the text views lost it.
        if (savedInstanceState != null && savedInstanceState.containsKey("id")) {
            id = savedInstanceState.getString("id");
            newm = savedInstanceState.getBoolean("newm");
            sendRequest();
        } else {
            tvTitle.setText("");
            tvText.setText("");
            tvDate.setText("");
            newm = false;
            // Получим Id выбранного сообщения
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            id = bundle.getString("id");
            // Needs id set first, since it goes into the request body.
            sendRequest();
        }
    }

    /**
     * Sends the session id, method 21 and the message id; if building the JSON fails, no task is
     * started and the error is shown.
     */
    private void sendRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", LoginActivity.getSessionId());
            json.put("method", 21);
            json.put("id", id);

            methodTask = new MethodTask(MessageDetailsActivity.this);
            methodTask.execute(json);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult response) {
        if (response.getResultCode() != Constants.RESULT_CODE_OK) {
            // The second argument is true only for result code -3.
            showAlertDialog(response.getResultNote(), response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
        } else {
            try {
                // Получим данные сообщения
                JSONObject json = response.getJsonObject();
                tvTitle.setText(json.getString("title"));
                tvText.setText(json.getString("text"));
                tvDate.setText(json.getString("date"));
                // A message once read as new stays so after recreation, when the server already
                // answers 0; a missing key throws and is reported in the dialog.
                newm = newm || (json.getInt("new") == 1);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id is what makes onCreate take the restore branch later.
        outState.putString("id", id);
        outState.putBoolean("newm", newm);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK when the message was new, otherwise RESULT_CANCELED; MainActivity refreshes
        // the unread count on either result.
        setResult((newm ? RESULT_OK : RESULT_CANCELED));
        finish();
    }
}
