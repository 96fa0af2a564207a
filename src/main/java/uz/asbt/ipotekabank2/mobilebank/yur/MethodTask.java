/*
 * Runs one JSON request against the server off the UI thread and returns a ResponseResult to the
 * owning DefaultActivity. It shows the owner's progress dialog before starting, and when done
 * closes it and calls the owner's onTaskComplete, where the callers in this document choose their
 * handling by method number.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Connection;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class MethodTask extends AsyncTask<JSONObject, Void, ResponseResult> {
	private static final String TAG = MethodTask.class.getName();
	private DefaultActivity ownerActivity;

	public MethodTask(DefaultActivity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}

	/**
	 * Replaces the owner that will get the progress dialog and the result.
	 */
	public void setActivity(DefaultActivity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}

	@Override
	protected void onPreExecute() {
		ownerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ownerActivity.showProgressDialog();
			}
		});
	}

	@Override
	protected ResponseResult doInBackground(JSONObject... request) {

		ResponseResult responseResult = new ResponseResult();
		try {
			// The method number is copied first, so even a failed call reaches onTaskComplete
			// tagged with its method.
			responseResult.setMethod(request[0].getInt("method"));
			HttpURLConnection urlConnection = Connection.sendRequest(request[0].toString());
			// Anything but HTTP 200 skips parsing; only the note is set, with the connection error
			// text and the status message.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject jsonObject = new JSONObject(Connection.readResponse(urlConnection));
					responseResult.setResultCode(jsonObject.getInt("resultCode"));
					responseResult.setResultNote(jsonObject.getString("resultNote"));
					responseResult.setJsonObject(jsonObject);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					responseResult.setResultNote(e.toString());
				}
			} else {
				responseResult.setResultNote(ownerActivity.getString(R.string.connection_error) + "\nHttpStatus:"
						+ urlConnection.getResponseMessage());
			}
		} catch (IOException e) {
			// Network failures get the plain connection error text as the note; other exceptions
			// get their own text.
			responseResult.setResultNote(ownerActivity.getString(R.string.connection_error));
			Log.e(TAG, e.toString());
		} catch (Exception e) {
			responseResult.setResultNote(e.toString());
			Log.e(TAG, e.toString());
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult responseResult) {
		// With no owner attached, the result is dropped and no dialog is closed.
		if (ownerActivity != null) {
			ownerActivity.closeProgressDialog();
			ownerActivity.onTaskComplete(responseResult);
		}
	}
}
