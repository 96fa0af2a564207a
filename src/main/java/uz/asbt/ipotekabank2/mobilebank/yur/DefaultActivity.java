/*
 * Base of the screens that talk to the server through MethodTask: it holds the running task,
 * shows the progress dialog while a request runs and the alert dialogs for replies. A reply with
 * result -3 means the session is gone: its alert leads back to the login screen.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class DefaultActivity extends AppCompatActivity {
    protected MethodTask methodTask;
    private ProgressDialog progressDialog;

    /** Called with the reply of the request that methodTask sent; each screen handles its own. */
    protected void onTaskComplete(ResponseResult result) {
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Called when the OK button of an alert shown for a method's reply is pressed. */
    protected void onAlertClick(int method) {
    }

    public void showAlertDialog(String message) {
        showAlertDialog(message, (DialogInterface.OnClickListener) null);
    }

    public void showAlertDialog(int resId) {
        showAlertDialog(getString(resId));
    }

    public void showAlertDialog(String message, boolean sessionClosed) {
        showAlertDialog(message, sessionClosed, 0);
    }

    public void showAlertDialog(String message, final boolean sessionClosed, final int method) {
        showAlertDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sessionClosed) {
                    Intent intent = new Intent(DefaultActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    onAlertClick(method);
                }
            }
        });
    }

    public void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
