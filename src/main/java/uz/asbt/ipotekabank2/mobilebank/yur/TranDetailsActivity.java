/*
 * Shows the details of one transaction, fetched from the server by its id. onCreate binds the
 * sixteen text views, then takes the id either from saved state or from the launching intent. For
 * a fresh start it clears the views and calls sendRequest, which builds a JSON request from the
 * session id, method code 23 and the id and runs it through a MethodTask. The onTaskComplete
 * override receives the response and copies each field into its view, or shows an alert.
 * onSaveInstanceState keeps only the id, so a recreated activity asks for the details again.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class TranDetailsActivity extends DefaultActivity {
	private static final String TAG = TranDetailsActivity.class.getName();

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
	private TextView tvStatus;

	/**
	 * Transaction id sent to the server; it is set in onCreate and saved in onSaveInstanceState so
	 * it survives recreation.
	 */
	private String id = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tran_details);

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
		tvStatus = (TextView) findViewById(R.id.tvStatus);

		// A bundle holding "id" means the activity is being recreated, so the id is restored and
		// the details are asked for again, as the views lost them; a fresh start also clears them.
		if (savedInstanceState != null && savedInstanceState.containsKey("id")) {
			id = savedInstanceState.getString("id");
			sendRequest();
		}
		else {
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
			tvStatus.setText("");

			// The launching screen must put the transaction id under "id"; TransActivity does this
			// from the tapped list row.
			Bundle extras = getIntent().getExtras();
			id = extras.getString("id");

			sendRequest();
		}
	}

	/**
	 * Builds the request from the current session id and the id field; a JSONException while
	 * building is logged and shown as an alert, and no task is started.
	 */
	private void sendRequest() {
		JSONObject jsonRequest = new JSONObject();

		try {
			jsonRequest.put("sessionId", LoginActivity.getSessionId());
			jsonRequest.put("method", 23);
			jsonRequest.put("id", id);

			methodTask = new MethodTask(this);
			methodTask.execute(jsonRequest);
		}
		catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}

	@Override
	protected void onTaskComplete(ResponseResult response) {

		// Any result code other than 1 shows the result note as an alert, passing true as the
		// second argument only when the code is -3.
		if (response.getResultCode() != Constants.RESULT_CODE_OK) {
			showAlertDialog(response.getResultNote(),
					(response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT ? true : false));
		}
		else {
			// getString throws when a key is absent, so one missing field stops the filling there
			// and shows the exception text; views set before it keep their new values.
			try {
				JSONObject responseJson = response.getJsonObject();

				tvOper.setText(responseJson.getString("oper"));
				tvNumDoc.setText(responseJson.getString("numDoc"));
				tvDate.setText(responseJson.getString("date"));
				tvNamePlat.setText(responseJson.getString("namePlat"));
				tvLsPlat.setText(responseJson.getString("lsPlat"));
				tvIdMfoPlat.setText(responseJson.getString("idMfoPlat"));
				tvMfoPlat.setText(responseJson.getString("mfoPlat"));
				tvInnPlat.setText(responseJson.getString("innPlat"));
				tvSum.setText(responseJson.getString("sum"));
				tvNamePol.setText(responseJson.getString("namePol"));
				tvLsPol.setText(responseJson.getString("lsPol"));
				tvIdMfoPol.setText(responseJson.getString("idMfoPol"));
				tvMfoPol.setText(responseJson.getString("mfoPol"));
				tvInnPol.setText(responseJson.getString("innPol"));
				tvDescription.setText(responseJson.getString("description"));
				tvStatus.setText(responseJson.getString("status"));
			}
			catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the id is stored; onCreate asks for the details by it on recreation.
		outState.putString("id", id);
	}

}
