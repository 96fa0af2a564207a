/*
 * Lets the user pick a date and a currency list, sends them as request method 16, and shows each
 * returned currency string as one row. Date, currency filter and the last rows survive recreation
 * through the saved-instance bundle, and a request runs on create only when nothing was saved.
 * Confirming the filter dialog sends a new request, and each result replaces items and rebuilds
 * the adapter. The options menu opens CurrenciesActivity.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

/**
 * Activity showing currency exchange rates
 */
public class CoursesActivity extends DefaultActivity {

	private static final String					TAG					= CoursesActivity.class.getName();

	/**
	 * Id of the managed dialog that onFindClick shows.
	 */
	private static final int					FILTER_DIALOG		= 1;

	private ArrayList<String>					items;

	private Calendar							date;

	private String								currencies;

	private ListView							lvItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courses);

		lvItems = (ListView) findViewById(R.id.lvItems);

		// The presence of items decides whether to restore; date and currencies are saved with it
		// in onSaveInstanceState.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("items")) {
			items = (ArrayList<String>) savedInstanceState.getSerializable("items");
			date = (Calendar) savedInstanceState.getSerializable("date");
			currencies = savedInstanceState.getString("currencies");
		} else {
			date = new GregorianCalendar();
			// Default filter text comes from a string resource and is sent as is in currencyArr.
			currencies = getString(R.string.courses_default);
			items = new ArrayList<>();
			sendRequest();
		}

		// Shows the restored rows, or an empty list until the first response arrives.
		setAdapter();
	}

	public void onFindClick(View view) {
		// showDialog calls onCreateDialog only the first time for this id and reuses that dialog
		// afterwards, so its picker and text field are filled from date and currencies only once.
		showDialog(FILTER_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case FILTER_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.filter_dialog_title));

			LayoutInflater inflater = getLayoutInflater();
			View filterView = inflater.inflate(R.layout.dialog_courses_filter, null);

			final DatePicker dpDate = (DatePicker) filterView.findViewById(R.id.dpDate);
			// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
			// unchanged.
			dpDate.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

			final EditText etCurrencies = (EditText) filterView.findViewById(R.id.etCurrencies);
			etCurrencies.setText(currencies);

			builder.setView(filterView);
			builder.setIcon(android.R.drawable.ic_menu_search);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The three-argument constructor sets the time to local midnight, so only the
					// picked day remains.
					date = new GregorianCalendar(dpDate.getYear(), dpDate.getMonth(), dpDate.getDayOfMonth());
					currencies = etCurrencies.getText().toString();

					sendRequest();

				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			return builder.create();
		default:
			return null;
		}
	}

	private void sendRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", LoginActivity.getSessionId());
			json.put("method", 16);
			json.put("currencyArr", currencies);
			// The date goes out as day.month.year with two-digit day and month; the time of day is
			// not sent.
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			json.put("date", sdf.format(date.getTime()));
			methodTask = new MethodTask(this);
			methodTask.execute(json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}

	@Override
	protected void onTaskComplete(ResponseResult result) {
		// A fresh list each time, so a success without currencies clears the shown rows.
		ArrayList<String> list = new ArrayList<String>();
		if (result.getResultCode() == Constants.RESULT_CODE_OK) {
			try {
				JSONObject json = result.getJsonObject();
				if (json.has("currencies")) {
					JSONArray rows = json.getJSONArray("currencies");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						String courses = row.getString("currency");
						list.add(courses);
					}
				}
				// items is replaced rather than changed in place, so setAdapter must build a new
				// adapter for the rows to show.
				items = list;
				setAdapter();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
		} else {
			// The second argument is true only when the result code is -3.
			showAlertDialog(result.getResultNote(), result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
		}
	}

	private void setAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list, items);
		lvItems.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ArrayList and Calendar are both Serializable, so they go into the bundle as they are.
		outState.putSerializable("items", items);
		outState.putSerializable("date", date);
		outState.putString("currencies", currencies);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_courses, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.miCurrencies:
			startActivity(new Intent(this, CurrenciesActivity.class));
			break;
		default:
			// Unhandled items return false so the framework can handle them.
			return false;
		}
		return true;
	}

}
