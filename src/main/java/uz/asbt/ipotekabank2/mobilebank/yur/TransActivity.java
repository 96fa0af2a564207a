/*
 * Lists transactions in pages of ten, filtered by a date range, a direction and optional lsPlat
 * and lsPol values chosen in a filter dialog. sendRequest turns the current filter and newPageNum
 * into a JSON request with method code 7 and starts a MethodTask. onTaskComplete parses the rows
 * into list items, sets pageCount and the debit and credit totals, commits newPageNum into
 * pageNum, and refreshes the paging controls and the list. newPageNum holds the page being asked
 * for, while pageNum stays the page shown until a successful reply, so a failed request leaves the
 * displayed page and list unchanged. Tapping a row opens TranDetailsActivity with that row's id.
 * All filter, paging and list state is saved in the bundle, so recreation does not fetch again.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class TransActivity extends DefaultActivity {
	private static final String TAG = TransActivity.class.getName();

	/**
	 * Keys of each row map; ICON through DESCRIPTION2 are bound to the row layout's views in
	 * setAdapter, while ID is read only when a row is tapped.
	 */
	private static final String ID = "id";
	private static final String ICON = "icon";
	private static final String CAPTION = "caption";
	private static final String DESCRIPTION1 = "description1";
	private static final String DESCRIPTION2 = "description2";

	private static SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yy");

	private ListView lvItems;
	private TextView tvPages;
	private TextView totalDebet;
	private TextView totalCredit;
	private ImageView ivPrevPage;
	private ImageView ivNextPage;

	/**
	 * newPageNum is the page requested last and pageNum the page shown; setPaging may clamp
	 * pageNum to pageCount.
	 */
	private int newPageNum = 1;
	private int pageNum = 1;
	private int pageCount = 1;
	private Calendar dateFrom;
	private Calendar dateTo;
	private String totalDebetVal = "0";
	private String totalCreditVal = "0";

	private ArrayList<HashMap<String, Object>> items;

	/**
	 * Empty strings mean no account filter and are left out of the request; in and out both true
	 * means both directions.
	 */
	private String lsPol = "";
	private String lsPlat = "";
	private boolean in = true;
	private boolean out = true;

	private static final int FILTER_DIALOG = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trans);

		lvItems = (ListView) findViewById(R.id.lvItems);
		tvPages = (TextView) findViewById(R.id.tvPages);
		totalDebet = (TextView) findViewById(R.id.totalDebet);
		totalCredit = (TextView) findViewById(R.id.totalCredit);
		ivPrevPage = (ImageView) findViewById(R.id.ivPrevPage);
		ivNextPage = (ImageView) findViewById(R.id.ivNextPage);

		tvPages.setText("");
		ivPrevPage.setEnabled(false);
		ivNextPage.setEnabled(false);

		// Each value is restored only if its key is present, so a missing key keeps the field's
		// default.
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey("pageNum")) {
				pageNum = savedInstanceState.getInt("pageNum");
			}

			if (savedInstanceState.containsKey("newPageNum")) {
				newPageNum = savedInstanceState.getInt("newPageNum");
			}

			if (savedInstanceState.containsKey("pageCount")) {
				pageCount = savedInstanceState.getInt("pageCount");
			}

			if (savedInstanceState.containsKey("lsPol")) {
				lsPol = savedInstanceState.getString("lsPol");
			}

			if (savedInstanceState.containsKey("lsPlat")) {
				lsPlat = savedInstanceState.getString("lsPlat");
			}

			if (savedInstanceState.containsKey("in")) {
				in = savedInstanceState.getBoolean("in");
			}

			if (savedInstanceState.containsKey("out")) {
				out = savedInstanceState.getBoolean("out");
			}

			if (savedInstanceState.containsKey("totalCredit")) {
				totalCreditVal = savedInstanceState.getString("totalCredit");
			}

			if (savedInstanceState.containsKey("totalDebet")) {
				totalDebetVal = savedInstanceState.getString("totalDebet");
			}

		}

		// A saved list means the restored list and dates are reused with no request; otherwise
		// both dates start at the current date and time and the first page is requested.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey("items")) {
			items = (ArrayList<HashMap<String, Object>>) savedInstanceState
					.getSerializable("items");

			dateFrom = (Calendar) savedInstanceState.getSerializable("dateFrom");
			dateTo = (Calendar) savedInstanceState.getSerializable("dateTo");
		}
		else {
			dateFrom = new GregorianCalendar();
			dateTo = new GregorianCalendar();

			items = new ArrayList<HashMap<String, Object>>();

			sendRequest();
		}

		// The adapter is set right away, even with an empty list before the reply arrives;
		// onTaskComplete sets a new adapter for each reply.
		setAdapter();

		lvItems.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(TransActivity.this,
						TranDetailsActivity.class);
				intent.putExtra("id", (String) item.get(ID));
				startActivity(intent);
			}
		});

		// Shows the restored paging state, or on a fresh start pageNum 1 of pageCount 1 with
		// totals "0".
		setPaging();
	}

	/**
	 * Only newPageNum changes here; pageNum follows after a successful reply. setPaging enables
	 * each arrow only when a page exists in that direction.
	 */
	public void onNavigationClick(View v) {
		switch (v.getId()) {
		case R.id.ivNextPage:
			newPageNum = pageNum + 1;
			sendRequest();
			break;

		case R.id.ivPrevPage:
			newPageNum = pageNum - 1;
			sendRequest();
			break;
		}
	}

	/**
	 * With showDialog, onCreateDialog runs only the first time this id is shown and the platform
	 * reuses that dialog afterwards, so its fields start from the filter as it stood then.
	 */
	public void onFindClick(View v) {
		showDialog(FILTER_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FILTER_DIALOG:
			AlertDialog.Builder filter_dialog = new AlertDialog.Builder(this);
			filter_dialog.setTitle(getString(R.string.filter_dialog_title));

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_trans_filter, null);

			final DatePicker dpDateFrom = (DatePicker) layout
					.findViewById(R.id.dpDateFrom);
			dpDateFrom.updateDate(dateFrom.get(Calendar.YEAR),
					dateFrom.get(Calendar.MONTH),
					dateFrom.get(Calendar.DAY_OF_MONTH));

			final DatePicker dpDateTo = (DatePicker) layout
					.findViewById(R.id.dpDateTo);
			dpDateTo.updateDate(dateTo.get(Calendar.YEAR),
					dateTo.get(Calendar.MONTH),
					dateTo.get(Calendar.DAY_OF_MONTH));

			final CheckBox cbIn = (CheckBox) layout.findViewById(R.id.cbIn);
			cbIn.setChecked(in);

			final CheckBox cbOut = (CheckBox) layout.findViewById(R.id.cbOut);
			cbOut.setChecked(out);

			final EditText etLsPlat = (EditText) layout
					.findViewById(R.id.etLsPlat);
			etLsPlat.setText(lsPlat);

			final EditText etLsPol = (EditText) layout.findViewById(R.id.etLsPol);
			etLsPol.setText(lsPol);

			filter_dialog.setView(layout);
			filter_dialog.setIcon(android.R.drawable.ic_menu_search);

			filter_dialog.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// DatePicker months are 0-based like Calendar, so the values pass
							// straight through; the new calendars are at midnight.
							dateFrom = new GregorianCalendar(dpDateFrom.getYear(),
									dpDateFrom.getMonth(), dpDateFrom
											.getDayOfMonth());
							dateTo = new GregorianCalendar(dpDateTo.getYear(),
									dpDateTo.getMonth(), dpDateTo.getDayOfMonth());

							// Any filter change restarts from page 1.
							newPageNum = 1;
							in = cbIn.isChecked();
							out = cbOut.isChecked();
							lsPlat = etLsPlat.getText().toString();
							lsPol = etLsPol.getText().toString();

							sendRequest();
						}
					});

			filter_dialog.setNegativeButton(R.string.button_cancel, null);

			dialog = filter_dialog.create();
			break;
		}

		return dialog;
	}

	private void sendRequest() {
		JSONObject jsonRequest = new JSONObject();

		try {
			jsonRequest.put("sessionId", LoginActivity.getSessionId());
			jsonRequest.put("method", 7);
			jsonRequest.put("desc", 0);
			jsonRequest.put("count", 10);
			// start is a 1-based row offset: page 3 gives (3 - 1) * 10 + 1 = 21, asking for rows
			// 21 to 30.
			jsonRequest.put("start", (newPageNum - 1) * 10 + 1);

			jsonRequest.put("dateFrom", new SimpleDateFormat("dd.MM.yyyy")
					.format(dateFrom.getTime()));
			jsonRequest.put("dateTo", new SimpleDateFormat("dd.MM.yyyy")
					.format(dateTo.getTime()));

			// The direction filter is sent only when not both directions are selected
			if (!in || !out) {
				// Only incoming sends in=1 and only outgoing sends in=0; with both boxes unchecked
				// it also sends 0.
				if (in) {
					jsonRequest.put("in", 1);
				}
				else {
					jsonRequest.put("in", 0);
				}
			}

			if (!lsPlat.equals("")) {
				jsonRequest.put("lsPlat", lsPlat);
			}

			if (!lsPol.equals("")) {
				jsonRequest.put("lsPol", lsPol);
			}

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
		// Rows are collected in a separate list so items is replaced only after the whole parse
		// succeeds; a JSONException leaves the old list shown.
		ArrayList<HashMap<String, Object>> itemsTmp = new ArrayList<HashMap<String, Object>>();

		if (response.getResultCode() != Constants.RESULT_CODE_OK) {
			showAlertDialog(response.getResultNote(),
					(response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT ? true : false));
		}
		else {
			try {
				JSONObject responseJson = response.getJsonObject();

				// With no "rows" key, pageCount becomes 0, the totals keep their previous values
				// and the list is emptied.
				if (responseJson.has("rows")) {
					JSONArray rowsJson = responseJson.getJSONArray("rows");

					for (int i = 0; i < rowsJson.length(); i++) {
						JSONObject rowJson = rowsJson.getJSONObject(i);

						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put(ID, rowJson.get("id"));
						// A row with "in" equal to 1 gets the green down arrow; any other value
						// gets the blue up arrow.
						item.put(ICON, (rowJson.getInt("in") == 1 ? R.drawable.arrow_down_green
								: R.drawable.arrow_up_blue));
						item.put(CAPTION, rowJson.get("oper"));
						item.put(DESCRIPTION1, rowJson.get("date"));
						item.put(DESCRIPTION2, rowJson.get("sum"));

						itemsTmp.add(item);
					}

					// Rounds up the page count: totalCount 25 gives 2 + 1 = 3, 30 gives 3 + 0 = 3,
					// and 0 gives 0.
					pageCount = responseJson.getInt("totalCount") / 10
							+ (responseJson.getInt("totalCount") % 10 > 0 ? 1 : 0);
					totalDebetVal = responseJson.getString("totalDebet");
					totalCreditVal = responseJson.getString("totalCredit");
				}
				else {
					pageCount = 0;
				}

				// setPaging clamps the committed page to pageCount; with pageCount 0, pageNum
				// becomes 0 and both arrows are disabled.
				pageNum = newPageNum;
				setPaging();

				items = itemsTmp;
				setAdapter();
			}
			catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
		}
	}

	private void setAdapter() {
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.two_line_list2, new String[] { ICON, CAPTION,
						DESCRIPTION1, DESCRIPTION2 }, new int[] { R.id.ivIcon,
						R.id.tvCaption, R.id.tvDescription1, R.id.tvDescription2 });
		lvItems.setAdapter(adapter);
	}

	/**
	 * For page 3 of 3, the previous arrow is enabled and the next is not; for 1 of 1, both are
	 * disabled.
	 */
	private void setPaging() {
		if (pageNum > pageCount) {
			pageNum = pageCount;
		}

		tvPages.setText(getString(R.string.paging_of, pageNum, pageCount));

		ivPrevPage.setEnabled(pageNum > 1);
		ivNextPage.setEnabled(pageNum < pageCount);

		totalDebet.setText(totalDebetVal);
		totalCredit.setText(totalCreditVal);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves every value onCreate reads back; the Calendars and list go in as Serializable, and
		// the presence of "items" makes onCreate skip the request.
		outState.putInt("pageNum", pageNum);
		outState.putInt("newPageNum", newPageNum);
		outState.putInt("pageCount", pageCount);

		outState.putSerializable("dateFrom", dateFrom);
		outState.putSerializable("dateTo", dateTo);

		outState.putSerializable("items", items);

		outState.putBoolean("in", in);
		outState.putBoolean("out", out);

		outState.putString("lsPol", lsPol);
		outState.putString("lsPlat", lsPlat);

		outState.putString("totalCredit", totalCreditVal);
		outState.putString("totalDebet", totalDebetVal);
	}

}
