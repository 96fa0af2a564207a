/*
 * Requests method 504 for the MFO passed in the "mfo" extra. It joins the "info" strings of every
 * returned row into one HTML string and renders it in the WebView.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class BalanceActivity extends DefaultActivity {

	private final static String TAG = BalanceActivity.class.getCanonicalName();
	
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		webView = (WebView) findViewById(R.id.webView);
		
		getBalance();
	}
	
	private void getBalance(){
		JSONObject p = new JSONObject();
		
		try {
			
			p.put("sessionId", LoginActivity.getSessionId());
			p.put("method", 504);
			
			// This activity reads the key "mfo", not "selected_mfo" as ActionsActivity does.
			p.put("mfo", getIntent().getStringExtra("mfo"));
			
			methodTask = new MethodTask(this);
			methodTask.execute(p);

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}
	
	@Override
	protected void onTaskComplete(ResponseResult result) {
		
		// The result code is checked before the method number, so any failure alerts whichever
		// request produced it.
		if(result.getResultCode() != Constants.RESULT_CODE_OK){
			showAlertDialog(result.getResultNote(), result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT     );

        }else{

			if(result.getMethod() == 504){
			
				JSONObject json = result.getJsonObject();
				
				if(json.has("rows")){
					
					try {

						JSONArray rows = json.getJSONArray("rows");
						StringBuilder str = new StringBuilder();
						// Rows are joined with no separator: "<p>A</p>" and "<p>B</p>" become
						// "<p>A</p><p>B</p>".
						for(int i=0; i<rows.length(); i++){
							JSONObject obj = rows.getJSONObject(i);
							str.append(obj.getString("info"));
						}
						webView.loadDataWithBaseURL(null, str.toString(), "text/html", "utf-8", null);
						
					}catch (JSONException e) {
						Log.e(TAG, e.toString());
						showAlertDialog(e.toString());
					}
				}
			}
			
		}
	}
		
}
