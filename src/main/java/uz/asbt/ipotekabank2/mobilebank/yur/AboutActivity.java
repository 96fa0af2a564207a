/*
 * Shows the installed version name on the about screen and lets the user ask the server whether a
 * newer version exists. onCreate fills the version text from the package manager. The
 * check-updates button builds a JSON request with the session id from LoginActivity and hands it
 * to a MethodTask built with this activity. onTaskComplete then compares the returned lastVersion
 * with the installed one to choose which message to show.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

/**
 * Ilova haqida.
 *
 */
public class AboutActivity extends DefaultActivity {
    private static final String TAG = AboutActivity.class.getCanonicalName();

    /**
     * Create
     *
     * @param savedInstanceState Object Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tvVersion_)).setText(getAppVersion());
    }

    /**
     * Ilovani o'rnatilgan versiyasi nomerini qaytaradi.
     *
     * @return String
     */
    private String getAppVersion(){
        try {
            // Flag 0 requests no extra package details, and only versionName is read; if the
            // package name is not found the error is logged and null is returned.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Ilovani yangi versiya mavjudligini tekshirish uchun request yuboradi.
     *
     * @param view Object View
     */
    public void onCheckUpdateClick(View view) {
        // Clicks from any view other than bCheckUpdates are ignored, so a request is sent only for
        // that button.
        if (view.getId() == R.id.bCheckUpdates) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("method", 11);
                jData.put("typeAppId", 2);
                jData.put("sessionId", LoginActivity.getSessionId());
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                showAlertDialog(ex.toString());
            }

            methodTask = new MethodTask(this);
            methodTask.execute(jData);
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0,
                    i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Server bilan bog'lanish tugaganidan so'ng ishlaydi.
     *
     * @param result Object ResponseResult
     */
    @Override
    protected void onTaskComplete(ResponseResult result) {
        // Only result code 1 is read as data; any other code shows the server's note, and the
        // second dialog argument is true only for code -3.
        if (result.getResultCode() != Constants.RESULT_CODE_OK) {
            showAlertDialog(result.getResultNote(),
                    (result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT));
        } else {
            try {
                JSONObject jObj = result.getJsonObject();

                String lastVersion = jObj.getString("lastVersion");

                // Compared number by number: installed "1.2" against "1.3" or "1.10" is older, so
                // the message naming the new version and its dateCreate is shown; equal versions
                // give the no-updates message.
                if (compareVersions(getAppVersion(), lastVersion) >= 0) {
                    showAlertDialog(getString(R.string.about_no_updates));
                } else {
                    showAlertDialog(getString(R.string.about_has_updates,
                            lastVersion,
                            jObj.getString("dateCreate")
                            ));
                }
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString());
                showAlertDialog(ex.toString());
            }
        }
    }
}
