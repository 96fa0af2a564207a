/*
 * Drives a three-step sign-in against a remote service, with each step sent as a JSON request
 * through a MethodTask: registration (method 300) with a hashed password and a freshly generated
 * public key, an SMS-code check (method 301), and a signed login (method 302). onTaskComplete
 * dispatches on the method number. A successful 300 swaps the form to the SMS field. A successful
 * 301 marks the device confirmed and logs in at once. A successful 302 saves the credentials,
 * fills the static session id and employee list, and opens MainActivity. Once "confirmed" is
 * saved, later launches skip registration and may offer biometric login, which replays the stored
 * username and hash.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.model.Employee;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Crypto;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.CryptoUtils;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.MD5;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class LoginActivity extends DefaultActivity {

    private static final String TAG = LoginActivity.class.getName();
    /**
     * Static so other screens can read it through getSessionId(); it is set only from a successful
     * 302 response.
     */
    private static int sessionId;
    /**
     * Static list that each successful login refills; getEmployees returns this same instance, so
     * callers see later clears and additions.
     */
    private static ArrayList<Employee> employees = new ArrayList<>();
    private EditText etLogin;
    private EditText etPassword;
    private EditText etSMSCode;
    /**
     * Selects the branch in onLoginClick: false means the device must still register and pass the
     * SMS check, true means a direct login. It is loaded from preferences in onCreate and set to
     * true after a successful 301.
     */
    private boolean confirmed;
    @BindView(R.id.image_fingerprint)
    AppCompatImageView imageFingerprint;
    /**
     * Password value sent by the last login attempt, already hashed. onTaskComplete saves it under
     * "password", so the biometric path can send it as is without hashing it a second time.
     */
    private String pass;

    private TextView tvLogin;
    private TextView tvPassword;
    private TextView tvSMSCode;
    private SharedPreferences preferences;

    @OnClick(R.id.button_support)
    void supportClicked() {
        Intent intent = new Intent(LoginActivity.this, ChatActivity.class);
        intent.putExtra("isInside", false);
        startActivity(intent);
    }

    @OnClick(R.id.image_fingerprint)
    void onFingerPrintClicked() {
        showFingerPrint();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        App app = (App) getApplicationContext();
        // Stores the device's ANDROID_ID on the application object; the request builders below
        // read the same setting again directly.
        app.setAndroidId(Settings.Secure.getString(
                app.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // Binds imageFingerprint and the two click handlers through LoginActivity_ViewBinding; it
        // must follow setContentView so that the views exist.
        ButterKnife.bind(this);
        etLogin = (EditText) findViewById(R.id.etLogin);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etSMSCode = (EditText) findViewById(R.id.etSMSCode);
        tvLogin = (TextView) findViewById(R.id.oldPasswordLabel);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        tvSMSCode = (TextView) findViewById(R.id.tvSMSCode);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        confirmed = preferences.getBoolean("confirmed", false);

        // Biometric login is offered only on a confirmed device, excluding one brand whose model
        // contains "sm-a10", and only when BiometricManager reports that authentication can
        // succeed. The prompt opens immediately, and the icon is revealed so the user can reopen
        // it.
        if (confirmed && !(Build.BRAND.toLowerCase().equals("samsung")
                && Build.MODEL.toLowerCase().contains("sm-a10"))) {
            if (BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                showFingerPrint();
                imageFingerprint.setVisibility(View.VISIBLE);
            }
        }
        // Prefills the username saved by the last successful login; on first run it is empty.
        etLogin.setText(preferences.getString("username", ""));
    }

    /**
     * Builds a new prompt on every call; callbacks run on the main thread through the main
     * executor, so login() may read and change views directly.
     */
    private void showFingerPrint() {
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt.AuthenticationCallback authenticationCallback =
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        Log.d("FINGER_PRINT", errString.toString());
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Log.d("FINGER_PRINT", "Success");
                        // Reads the credentials written by the last successful 302; the password
                        // is already hashed, hence isGetFromEditText is false. If nothing was
                        // saved, both are empty strings and the request is still sent.
                        String password = preferences.getString("password", "");
                        String username = preferences.getString("username", "");
                        Log.d("t", "t");
                        try {
                            login(username, password, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Log.d("FINGER_PRINT", "Fail");
                    }
                };
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, authenticationCallback);
        // The builder requires negative button text here, because device-credential fallback is
        // not enabled.
        BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("O\u0442\u043f\u0435\u0447\u0430\u0442\u043e\u043a \u043f\u0430\u043b\u044c\u0446\u0430")
                        .setNegativeButtonText("\u041e\u0442\u043c\u0435\u043d\u0430")
                        .build();

        biometricPrompt.authenticate(promptInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miSerial:
                // Shows the Bluetooth hardware address as the device serial; a device with no
                // Bluetooth adapter gets the error message instead.
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    showAlertDialog(R.string.login_error_serial_number);
                } else {
                    showAlertDialog(getString(R.string.login_serial_number, bluetoothAdapter.getAddress()));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static int getSessionId() {
        return sessionId;
    }

    public static ArrayList<Employee> getEmployees() {
        return employees;
    }

    /**
     * An unconfirmed device whose login field is still visible registers (300). After a successful
     * 300 that field is hidden, so the next press sends the SMS code (301). A confirmed device
     * logs in (302). Exceptions are only printed, so a failed call leaves the screen unchanged.
     */
    public void onLoginClick(View v) {
        if (v.getId() == R.id.bLogin) {
            try {

                if (!confirmed) {
                    if (etLogin.getVisibility() == View.VISIBLE) {
                        register();
                    } else {
                        smsCheck();
                    }
                } else {
                    login();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult result) {
        Log.d("APPL", result.getMethod() + " - " + result.getResultCode());
        if (result.getMethod() == 302) {
            if (result.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(result.getResultNote());
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                JSONObject jsonObject;
                try {
                    Log.d("APPL", "302 - " + result.getResultCode());
                    // Every field read here is required; a missing one throws JSONException, which
                    // shows the error and skips saving credentials and starting MainActivity.
                    jsonObject = result.getJsonObject();
                    intent.putExtra("name", jsonObject.getString("name"));
                    intent.putExtra("odbDate", jsonObject.getString("odbDate"));
                    intent.putExtra("mfo", jsonObject.getString("mfo"));
                    intent.putExtra("newMessages", jsonObject.getInt("newMessages"));
                    intent.putExtra("info", jsonObject.getString("info"));
                    intent.putExtra("changePassword", jsonObject.getInt("changePassword"));
                    intent.putExtra("phone", jsonObject.getString("phone"));
                    // Without an "odb" array the list is emptied, so it never keeps entries from
                    // an earlier login.
                    if (jsonObject.has("odb")) {
                        JSONArray odbArray = jsonObject.getJSONArray("odb");
                        employees.clear();
                        for (int i = 0; i < odbArray.length(); i++) {
                            Employee employee = new Employee();
                            JSONObject employeeObject = odbArray.getJSONObject(i);
                            employee.setMfo(employeeObject.getString("mfo"));
                            employee.setName(employeeObject.getString("name"));
                            // Html.fromHtml turns the HTML in "text" into plain displayable text.
                            employee.setText(String.valueOf(Html.fromHtml(employeeObject.getString("text"))));
                            employees.add(employee);
                        }
                    } else {
                        employees.clear();
                    }
                    // Saving "confirmed" makes later launches skip registration and enables the
                    // biometric path; the username comes from the still-filled field, and pass
                    // holds the hash sent by this attempt.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("confirmed", true);
                    editor.putString("username", etLogin.getText().toString().trim());
                    editor.putString("password", pass);
                    editor.apply();
                    // This is read after the preferences are applied, so a response without
                    // sessionId still leaves the credentials saved but does not start
                    // MainActivity.
                    sessionId = jsonObject.getInt("sessionId");
                    App app = (App) getApplication();
                    app.setSessionId(sessionId);

                    startActivity(intent);
                } catch (JSONException e) {
                    showAlertDialog(e.toString());
                    Log.e(TAG, e.toString());
                }
            }
        } else if (result.getMethod() == 301) {
            if (result.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(result.getResultNote());
            } else {
                // Marks the device confirmed only in memory, because the preference is written
                // after the login succeeds. It then logs in straight away with the field values,
                // which are still filled although hidden.
                confirmed = true;
                try {
                    login();
                } catch (Exception ignored) {
                }
            }

        } else if (result.getMethod() == 300) {
            if (result.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(result.getResultNote());
            } else {

                try {
                    // Hides the credential fields and shows the SMS field; the hidden etLogin
                    // still holds the username that smsCheck and the following login read, and its
                    // visibility now routes onLoginClick to smsCheck.
                    tvPassword.setVisibility(View.GONE);
                    etPassword.setVisibility(View.GONE);
                    tvLogin.setVisibility(View.GONE);
                    etLogin.setVisibility(View.GONE);
                    etSMSCode.setVisibility(View.VISIBLE);
                    tvSMSCode.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }
            }

        }

    }

    private void register() throws Exception {
        JSONObject object = new JSONObject();

        try {
            // Generates a key pair, then reads the public key from preferences under "openkey"; if
            // that key is absent, org.json's put with null leaves pubKey out of the request.
            new Crypto(preferences).generateRSAKeys();
            String pubKey = preferences.getString("openkey", null);
            CryptoUtils.init(this);
            object.put("method", 300);
            object.put("username", etLogin.getText().toString().trim());
            // Hashes the raw input without trimming, unlike the username.
            object.put("password", MD5.MD5(etPassword.getText().toString()));
            object.put("phone", "000000000000");
            object.put("typereg", "1");
            object.put("currentAPI", "2.1.0");
            object.put("typeAppId", "2");
            object.put("token", "");
            object.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            object.put("pubKey", pubKey);
            // Log the request without the password hash
            JSONObject logged = new JSONObject(object.toString());
            logged.remove("password");
            Log.d("APPL", logged.toString());

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
            return;
        }
        methodTask = new MethodTask(LoginActivity.this);
        methodTask.execute(object);

    }

    /**
     * isGetFromEditText true means password is raw input and gets MD5-hashed; false means it is
     * already the stored hash. Either way pass keeps the value sent, for onTaskComplete to save.
     */
    private void login(String login, String password, boolean isGetFromEditText) throws Exception {
        JSONObject object = new JSONObject();

        try {
            if (isGetFromEditText) {
                pass = MD5.MD5(password);
            } else {
                pass = password;
            }
            Crypto crypto = Crypto.getInstance(preferences);
            object.put("method", 302);
            object.put("username", login.trim());
            object.put("password", pass);
            object.put("currentAPI", "2.1.0");
            object.put("typeAppId", "2");
            object.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // The signature is computed before "signed" is added, so it covers only the six fields
            // put above; any new field must be put before this call to be included.
            String signJson = crypto.signJson(object);
            object.put("signed", signJson);
            // Log the request without the password hash
            JSONObject logged = new JSONObject(object.toString());
            logged.remove("password");
            Log.d("APPL", logged.toString());

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
            return;
        }
        methodTask = new MethodTask(LoginActivity.this);
        methodTask.execute(object);
    }

    private void login() throws Exception {
        // Passes the raw field password for hashing; the username is trimmed inside the overload.
        login(etLogin.getText().toString(), etPassword.getText().toString(), true);
    }

    private void smsCheck() throws Exception {
        JSONObject object = new JSONObject();

        try {
            object.put("method", 301);
            object.put("username", etLogin.getText().toString().trim());
            object.put("smsCode", etSMSCode.getText());
            object.put("currentAPI", "2.1.0");
            object.put("typeAppId", "2");
            object.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // Log the request without the SMS code
            JSONObject logged = new JSONObject(object.toString());
            // Keeps the SMS code out of the log, the same way register and login drop the
            // password.
            logged.remove("smsCode");
            Log.d("APPL", logged.toString());

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
            return;
        }
        methodTask = new MethodTask(LoginActivity.this);
        methodTask.execute(object);
    }


}
