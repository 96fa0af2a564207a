/*
 * Lists the controls of one branch, passed in as selected_filial, and opens ActionsActivity for
 * the tapped one. Each onResume and the reload button send request method 500 with the branch mfo.
 * The result arrives in onTaskComplete, which rebuilds the shared list behind the adapter and
 * fills the mfo and name headers. The balance button opens BalanceActivity for the same mfo.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.adapter.ControlAdapter;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Control;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Filial;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class ControlsActivity extends DefaultActivity implements View.OnClickListener {

	private static final String TAG = ControlsActivity.class.getName();

	protected MethodTask methodTask = null;

	private ListView branches;
	private TextView mMfo;
	private TextView mBranchName;
	private Button mButton;
	private Button mBalance;

	/**
	 * Backing list for adapter; it is cleared and refilled in place so notifyDataSetChanged can
	 * show the new rows.
	 */
	private ArrayList<Control> list = new ArrayList<>();
	private ControlAdapter adapter;
	private Filial selectedFilial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controls);
		branches = (ListView) findViewById(R.id.list_view_branches);

		adapter = new ControlAdapter(this, android.R.layout.simple_list_item_1, list);

		branches.setAdapter(adapter);
		mMfo = (TextView) findViewById(R.id.text_view_mfo);
		mBranchName = (TextView) findViewById(R.id.text_view_branch_name);
		mButton = (Button) findViewById(R.id.button_reload);
		mBalance = (Button) findViewById(R.id.button_balance);

		mButton.setOnClickListener(this);
		mBalance.setOnClickListener(this);

		branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ControlsActivity.this, ActionsActivity.class);
				// Passes the header texts as shown, which hold the server's mfo and name once a
				// response has filled them, rather than the fields of selectedFilial.
				intent.putExtra("selected_control", adapter.getItem(position));
				intent.putExtra("selected_mfo", mMfo.getText().toString());
				intent.putExtra("selected_filial_name", mBranchName.getText().toString());
				startActivity(intent);
			}
		});

		// Read after the listeners are set; sendRequest and the balance button both read its mfo.
		selectedFilial = (Filial) getIntent().getSerializableExtra("selected_filial");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here means returning from ActionsActivity or BalanceActivity reloads the
		// list.
		sendRequest();
	}

	private void sendRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", LoginActivity.getSessionId());
			json.put("method", 500);
			json.put("mfo", selectedFilial.getMfo());
			methodTask = new MethodTask(this);
			methodTask.execute(json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}

	@Override
	protected void onTaskComplete(ResponseResult result) {
		if (result.getResultCode() == Constants.RESULT_CODE_OK) {
			if (result.getMethod() == 504) {
				JSONObject json = result.getJsonObject();
				if (json.has("rows")) {
					try {
						JSONArray rows = json.getJSONArray("rows");
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							String message = row.getString("info");
							builder.append(message);
						}
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
						showAlertDialog(e.toString());
					}
				}
			} else if (result.getMethod() == 500) {
				try {
					JSONObject json = result.getJsonObject();

					if (json.has("odb")) {
						JSONArray rows = json.getJSONArray("odb");
						// Cleared only when the response has odb, so a response without it keeps
						// the previous rows.
						list.clear();
						for (int i = 0; i < rows.length(); i++) {
							Control control = new Control();
							JSONObject jsonObject = rows.getJSONObject(i);
							control.setId(jsonObject.getString("id"));
							control.setTitle(jsonObject.getString("title"));
							control.setStatus(jsonObject.getString("status"));
							control.setInfo(jsonObject.getString("info"));
							// Html.fromHtml drops markup and decodes entities, and String.valueOf
							// keeps the plain text, so "<b>x</b>" becomes "x".
							control.setText(String.valueOf(Html.fromHtml(jsonObject.getString("text"))));
							list.add(control);
						}
						adapter.notifyDataSetChanged();
					}
					// mfo and name are optional; each header changes only when its key is present.
					if (json.has("mfo")) {
						mMfo.setText(json.getString("mfo"));
					}
					if (json.has("name")) {
						mBranchName.setText(json.getString("name"));
					}
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					showAlertDialog(e.toString());
				}
			}
		} else {
			// Any result code other than 1 shows the server's note; the flag passed is true only
			// for code -3.
			showAlertDialog(result.getResultNote(), result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
		}
	}

	@Override
	public void onClick(View v) {
		// Reload repeats the same method-500 request that onResume sends.
		if (v.getId() == R.id.button_reload) {
			sendRequest();
		} else if (v.getId() == R.id.button_balance) {
			Intent intent = new Intent(this, BalanceActivity.class);
			intent.putExtra("mfo", selectedFilial.getMfo());
			startActivity(intent);
		}
	}
}
