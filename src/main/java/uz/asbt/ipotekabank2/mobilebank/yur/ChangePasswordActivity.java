/*
 * Lets the user set a new password. The button handler checks that both fields are filled and
 * match; sendNewPassword then builds a signed request with method code 12 carrying the session id,
 * the encoded password and the device's ANDROID_ID. The password is kept in newPassword only once
 * the request is built. On success, onTaskComplete stores its MD5 hash under the "password"
 * preference and shows a confirmation whose button closes the activity. A failure while building,
 * or a non-OK reply, shows a dialog and leaves the preference as it was.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Crypto;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.CryptoUtils;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.MD5;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class ChangePasswordActivity extends DefaultActivity {
    private static final String TAG = ChangePasswordActivity.class.getCanonicalName();
    private EditText passwordNew;

    private EditText passwordNewRepeat;
    private Button savePassword;
    /**
     * Set only after the request is built successfully, and read in onTaskComplete to update the
     * stored hash.
     */
    private String newPassword;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        passwordNew = (EditText) findViewById(R.id.passwordNew);
        passwordNewRepeat = (EditText) findViewById(R.id.passwordNewRepeat);
        savePassword = (Button) findViewById(R.id.savePassword);
        savePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty fields are reported first and a mismatch second. The comparison is exact,
                // so texts differing only in case or surrounding spaces count as a mismatch, even
                // though encodePass would trim and upper-case them alike.
                if (passwordNew.getText() == null || passwordNewRepeat == null ||
                        passwordNewRepeat.getText().toString().isEmpty() ||
                        passwordNew.getText().toString().isEmpty()) {
                    showAlertDialog(R.string.enter_all_fields);
                } else if (!passwordNew.getText().toString().equals(passwordNewRepeat.getText().toString())) {
                    showAlertDialog(R.string.not_equals_password);
                } else {
                    sendNewPassword(passwordNew.getText().toString());
                }
            }
        });

    }



    private void sendNewPassword(String newPassword) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        JSONObject jsonObject = new JSONObject();
        Crypto crypto = Crypto.getInstance(preferences);
        try {
            // Runs before the request is built. Any exception from it, from the JSON puts or from
            // signing reaches the same catch.
            CryptoUtils.init(this);


            jsonObject.put("method", 12);
            jsonObject.put("sessionId", LoginActivity.getSessionId());
            jsonObject.put("newPassword", encodePass(newPassword));
            jsonObject.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // Added last, so signJson is given the object holding the four fields put before it,
            // without the signature itself.
            jsonObject.put("signed", crypto.signJson(jsonObject));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
            // Returning here skips both remembering the password and sending the request.
            return;
        }

        this.newPassword = newPassword;
        methodTask = new MethodTask(this);
        methodTask.execute(jsonObject);
    }

    // Each character code is shifted by 71 plus its position and written as three digits
    private String encodePass(String pass) {
        // The text is trimmed and upper-cased first, so "abc" and " ABC " encode the same. For
        // example, 'A' (65) at index 0 gives 65 + 70 + 0 + 1 = 136, written "136". Only codes
        // below 100 get a leading zero.
        byte[] passBytes = pass.trim().toUpperCase().getBytes();
        String result = "";
        for (int i = 0; i < passBytes.length; i++) {
            int code = passBytes[i] + 70 + i + 1;
            if (code < 100) {
                result += "0" + code;
            } else {
                result += code;
            }
        }
        return result;
    }

    @Override
    protected void onTaskComplete(ResponseResult responseResult) {
        Log.d("APPL", responseResult.getJsonObject().toString());
        if (responseResult.getResultCode() != Constants.RESULT_CODE_OK) {
            showAlertDialog(responseResult.getResultNote(),
                    (responseResult.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT));
        } else {
            // The stored hash is taken from the password as typed, not from the trimmed,
            // upper-cased form that was encoded and sent.
            if (newPassword != null && !newPassword.isEmpty()) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                settings.edit().putString("password", MD5.MD5(this.newPassword)).apply();
            }
            // The activity closes only after the user acknowledges the confirmation.
            showAlertDialog(getString(R.string.password_changed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
