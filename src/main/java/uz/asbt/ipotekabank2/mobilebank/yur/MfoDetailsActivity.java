/*
 * Fetches and shows the details of one entry named by the "id" extra, using a single method-31
 * request. On a fresh start onCreate clears seven text fields and sends the request;
 * onTaskComplete fills them from the reply. Only the id is saved across recreation, and the
 * request is sent again on restore.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class MfoDetailsActivity extends DefaultActivity {
	private static final String TAG = MfoDetailsActivity.class.getName();

	private TextView tvName, tvMfo, tvType, tvRegion, tvDistrict, tvAddress, tvDateOpen;
	/**
	 * Entry id from the launching intent, sent as "id" in the request and kept in the saved state.
	 */
	private String id = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mfo_details);

		tvName = (TextView) findViewById(R.id.tvName);
		tvMfo = (TextView) findViewById(R.id.tvMfo);
		tvType = (TextView) findViewById(R.id.tvType);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		tvDistrict = (TextView) findViewById(R.id.tvDistrict);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvDateOpen = (TextView) findViewById(R.id.tvDateOpen);

		// On restore the id is read back and the details are asked for again, as the fields lost
		// their text.
		if (savedInstanceState != null && savedInstanceState.containsKey("id")) {
			id = savedInstanceState.getString("id");
			sendRequest();
		} else {
			tvName.setText("");
			tvMfo.setText("");
			tvType.setText("");
			tvRegion.setText("");
			tvDistrict.setText("");
			tvAddress.setText("");
			tvDateOpen.setText("");
			Bundle extras = getIntent().getExtras();
			// The caller must supply extras with an "id" string; getExtras gives null when the
			// intent has none.
			id = extras.getString("id");
			sendRequest();
		}
	}

	private void sendRequest() {
		JSONObject request = new JSONObject();
		try {
			request.put("sessionId", LoginActivity.getSessionId());
			request.put("method", 31);
			request.put("id", id);

			methodTask = new MethodTask(this);
			methodTask.execute(request);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}

	@Override
	protected void onTaskComplete(ResponseResult responseResult) {
		// Result code 1 means the reply holds all seven fields; a missing one throws JSONException
		// and shows an alert.
		if (responseResult.getResultCode() == Constants.RESULT_CODE_OK) {
			try {
				JSONObject jsonObject = responseResult.getJsonObject();
				tvName.setText(jsonObject.getString("name"));
				tvMfo.setText(jsonObject.getString("code"));
				tvType.setText(jsonObject.getString("type"));
				tvRegion.setText(jsonObject.getString("region"));
				tvDistrict.setText(jsonObject.getString("district"));
				tvAddress.setText(jsonObject.getString("address"));
				tvDateOpen.setText(jsonObject.getString("dateOpen"));
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
		} else {
			// The second argument is true only for result code -3.
			showAlertDialog(responseResult.getResultNote(), responseResult.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT ? true
					: false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", id);
	}
}
