/*
 * Shows the user's messages as a paged list of ten rows, lets them open one, delete one from a
 * long-press menu, and filter by read state. Every fetch goes through sendRequest, which builds a
 * method-17 JSON request and runs it on a new MethodTask. The reply arrives in onTaskComplete,
 * which rebuilds the rows and the paging controls. Deleting sends method 25 and refetches on
 * success. Page numbers, filter flags and loaded rows are saved on recreation, so a restore shows
 * the old list without a new request.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class MessagesActivity extends DefaultActivity {
	private static final String TAG = MessagesActivity.class.getName();
	private static final String ID = "id";
	private static final String ICON = "icon";
	private static final String CAPTION = "caption";
	private static final String DESCRIPTION = "description";
	/**
	 * Request code for the details screen; onActivityResult refreshes the list only for this code.
	 */
	private static final int ACTIVITY_MESSAGE_DETAILS = 1;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int FILTER_DIALOG = 1;

	private ImageView ivPrevPage, ivNextPage;
	private ListView lvItems;
	private TextView tvPages;

	/**
	 * Rows bound by SimpleAdapter, each map keyed by ID, ICON, CAPTION and DESCRIPTION; the whole
	 * list is replaced after each parsed list reply.
	 */
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * newPageNum is the page requested, pageNum the page on screen; pageNum takes newPageNum only
	 * after a successful reply, so after a failed request the arrows still step from the page that
	 * is shown.
	 */
	private int newPageNum = 1, pageNum = 1, pageCount = 1;
	/**
	 * Filter flags read by sendRequest; with these defaults the first request asks only for rows
	 * with "new" equal to 1.
	 */
	private boolean newm = true, notnewm = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);

		lvItems = (ListView) findViewById(R.id.lvItems);
		tvPages = (TextView) findViewById(R.id.tvPages);
		ivPrevPage = (ImageView) findViewById(R.id.ivPrevPage);
		ivNextPage = (ImageView) findViewById(R.id.ivNextPage);

		// Paging controls start blank and disabled; setPaging at the end of onCreate sets them
		// from restored or default values.
		tvPages.setText("");
		ivPrevPage.setEnabled(false);
		ivNextPage.setEnabled(false);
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
			if (savedInstanceState.containsKey("newm")) {
				newm = savedInstanceState.getBoolean("newm");
			}
			if (savedInstanceState.containsKey("notnewm")) {
				notnewm = savedInstanceState.getBoolean("notnewm");
			}
		}
		// Saved rows are reused without a network call; otherwise the list starts empty and a
		// fetch begins. The adapter is set in both cases so the list exists before any reply.
		if (savedInstanceState != null && savedInstanceState.containsKey("items")) {
			items = (ArrayList<HashMap<String, Object>>) savedInstanceState
					.getSerializable("items");
		} else {
			items = new ArrayList<HashMap<String, Object>>();
			sendRequest();
		}
		setAdapter();

		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(MessagesActivity.this, MessageDetailsActivity.class);
				intent.putExtra("id", (String) item.get(ID));
				// Started for a result so that a RESULT_OK return from the details screen
				// refetches the list.
				startActivityForResult(intent, ACTIVITY_MESSAGE_DETAILS);
			}
		});
		registerForContextMenu(lvItems);
		// With defaults this shows page 1 of 1 with both arrows disabled until the first reply
		// sets the real page count.
		setPaging();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.lvItems) {
			getMenuInflater().inflate(R.menu.messages_context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.miDelete:
			// Position of the long-pressed row, used to find its map and id.
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			HashMap<String, Object> map = (HashMap<String, Object>) lvItems.getItemAtPosition(acmi.position);
			JSONObject request = new JSONObject();
			try {
				request.put("sessionId", LoginActivity.getSessionId());
				// Method 25 deletes the message; onTaskComplete refetches the requested page when
				// the result code is 1.
				request.put("method", 25);
				request.put("id", map.get(ID));

				methodTask = new MethodTask(this);
				methodTask.execute(request);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_MESSAGE_DETAILS) {
			if (resultCode == RESULT_OK) {
				sendRequest();
			}
		}
	}

	public void onNavigationClick(View view) {
		switch (view.getId()) {
		case R.id.ivNextPage:
			// Only the requested page changes here; pageNum moves when the reply arrives, and
			// setPaging disables the arrows at the first and last pages.
			newPageNum = pageNum + 1;
			sendRequest();
			break;
		case R.id.ivPrevPage:
			newPageNum = pageNum - 1;
			sendRequest();
			break;
		}
	}

	public void onFindClick(View view) {
		// The Activity builds this dialog once through onCreateDialog and reuses it, so the
		// checkboxes are set from the flags only on first creation and afterwards keep the states
		// the user left.
		showDialog(FILTER_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case FILTER_DIALOG:
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle(getString(R.string.filter_dialog_title));

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_messages_filter, null);

			final CheckBox cbNewm = (CheckBox) layout.findViewById(R.id.cbNewm);
			cbNewm.setChecked(newm);

			final CheckBox cbNotNewm = (CheckBox) layout.findViewById(R.id.cbNotNewm);
			cbNotNewm.setChecked(notnewm);
			ad.setView(layout);
			ad.setIcon(android.R.drawable.ic_menu_search);
			ad.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Changing the filter always restarts at page 1.
					newPageNum = 1;
					newm = cbNewm.isChecked();
					notnewm = cbNotNewm.isChecked();
					sendRequest();
				}
			});
			ad.setNegativeButton(R.string.button_cancel, null);

			return ad.create();
		default:
			return null;
		}
	}

	/**
	 * Builds the method-17 list request for page newPageNum with the current filter and runs it on
	 * a new MethodTask, since an AsyncTask can run only once.
	 */
	private void sendRequest() {
		JSONObject request = new JSONObject();
		try {
			request.put("sessionId", LoginActivity.getSessionId());
			request.put("method", 17);
			request.put("desc", 1);
			request.put("count", 10);
			// First row index is 1-based: page 3 gives (3 - 1) * 10 + 1 = 21.
			request.put("start", (newPageNum - 1) * 10 + 1);

			// Both boxes send no "new" key; only the first sends "new" 1; the first unchecked,
			// whatever the second, sends "new" 0.
			if (newm && notnewm) {
				// both kinds selected: no "new" filter
			} else if (newm) {
				request.put("new", 1);
			} else {
				request.put("new", 0);
			}
			methodTask = new MethodTask(this);
			methodTask.execute(request);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}

	@Override
	protected void onTaskComplete(ResponseResult responseResult) {
		// Replies are told apart by the method number MethodTask copied from the request.
		if (responseResult.getMethod() == 17) {
			// Rows go into a temporary list so a JSONException partway through leaves the shown
			// list and page untouched.
			ArrayList<HashMap<String, Object>> itemsTemp = new ArrayList<HashMap<String, Object>>();
			if (responseResult.getResultCode() == Constants.RESULT_CODE_OK) {
				try {
					JSONObject jsonObject = responseResult.getJsonObject();
					if (jsonObject.has("news")) {
						JSONArray jsonArray = jsonObject.getJSONArray("news");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(ID, item.get("id"));

							// The "new" flag of each row picks the icon drawable id stored in the
							// map.
							if (item.getInt("new") == 1) {
								map.put(ICON, R.drawable.mail_new);
							} else {
								map.put(ICON, R.drawable.mail);
							}
							map.put(CAPTION, item.get("title"));
							map.put(DESCRIPTION, item.get("date"));
							itemsTemp.add(map);
						}
						// Rounds up: totalCount 25 gives 2 + 1 = 3 pages, 20 gives 2, 0 gives 0.
						pageCount = jsonObject.getInt("totalCount") / 10
								+ (jsonObject.getInt("totalCount") % 10 > 0 ? 1
										: 0);
					} else {
						// A reply without "news" gives zero pages and an empty list; setPaging
						// then lowers pageNum to 0.
						pageCount = 0;
					}
					pageNum = newPageNum;
					setPaging();
					items = itemsTemp;
					setAdapter();
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					showAlertDialog(e.toString());
				}

			} else {
				// The second argument is true only for result code -3.
				showAlertDialog(responseResult.getResultNote(), responseResult.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT ? true
						: false);
			}
		} else if (responseResult.getMethod() == 25) {
			if (responseResult.getResultCode() == Constants.RESULT_CODE_OK) {
				// A successful delete reloads newPageNum, or the page before it when the deleted
				// row was the only one on a later page.
				if (items.size() == 1 && newPageNum > 1) {
					newPageNum--;
				}
				sendRequest();
			} else {
				showAlertDialog(responseResult.getResultNote(), responseResult.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT ? true
						: false);
			}
		}
	}

	private void setAdapter() {
		// Rebuilds the adapter over the current items, mapping ICON, CAPTION and DESCRIPTION onto
		// the row layout's views.
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.two_line_list3, new String[] {
				ICON, CAPTION, DESCRIPTION }, new int[] { R.id.ivIcon, R.id.tvCaption,
				R.id.tvDescription });
		lvItems.setAdapter(adapter);
	}

	private void setPaging() {
		// Keeps the page on screen within the page count, for example after a delete shortens the
		// list.
		if (pageNum > pageCount) {
			pageNum = pageCount;
		}
		tvPages.setText(getString(R.string.paging_of, pageNum, pageCount));
		ivPrevPage.setEnabled(pageNum > 1);
		ivNextPage.setEnabled(pageNum < pageCount);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageNum", pageNum);
		outState.putInt("newPageNum", newPageNum);
		outState.putInt("pageCount", pageCount);
		// The rows hold only JSON values and drawable ints, so the list can go into the Bundle as
		// a Serializable.
		outState.putSerializable("items", items);
		outState.putBoolean("newm", newm);
		outState.putBoolean("notnewm", notnewm);
	}
}
