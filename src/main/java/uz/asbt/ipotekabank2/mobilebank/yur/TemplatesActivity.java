/*
 * Shows a paged list of payment templates, ten per page, fetched with method 4. Tapping a row
 * opens PaymentActivity with the template id, and a RESULT_OK return refetches the list. A
 * long-press menu deletes a template with method 13 and reloads on success. sendRequest starts
 * each MethodTask, onTaskComplete rebuilds rows and paging, and page numbers and rows are saved
 * across recreation.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class TemplatesActivity extends DefaultActivity {
	private static final String TAG = TemplatesActivity.class.getName();
	private static final String ICON = "icon";
	private static final String CAPTION = "caption";
	private static final String ID = "id";
	/**
	 * Request code for PaymentActivity; onActivityResult refetches only for this code and
	 * RESULT_OK.
	 */
	private static final int ACTIVITY_PAYMENT = 1;

	private ImageView ivPrevPage, ivNextPage;
	private ListView lvItems;
	private TextView tvPages;
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * newPageNum is the page requested and pageNum the page on screen; pageNum takes newPageNum
	 * only after a successful list reply.
	 */
	private int newPageNum = 1, pageNum = 1, pageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templates);

		lvItems = (ListView) findViewById(R.id.lvItems);
		tvPages = (TextView) findViewById(R.id.tvPages);
		ivPrevPage = (ImageView) findViewById(R.id.ivPrevPage);
		ivNextPage = (ImageView) findViewById(R.id.ivNextPage);

		// Paging controls start blank and disabled until setPaging runs at the end of onCreate.
		tvPages.setText("");
		ivPrevPage.setEnabled(false);
		ivNextPage.setEnabled(false);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("pageNum"))
				pageNum = savedInstanceState.getInt("pageNum");
			if (savedInstanceState.containsKey("newPageNum"))
				newPageNum = savedInstanceState.getInt("newPageNum");
			if (savedInstanceState.containsKey("pageCount"))
				pageCount = savedInstanceState.getInt("pageCount");
		}
		// Saved rows are reused without a request; otherwise the list starts empty and a fetch
		// begins, and the adapter is set in both cases.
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
				Intent intent = new Intent(TemplatesActivity.this, PaymentActivity.class);
				intent.putExtra("id", (String) item.get(ID));
				// Started for a result so that a completed payment reloads the list.
				startActivityForResult(intent, ACTIVITY_PAYMENT);
			}
		});
		setPaging();
		registerForContextMenu(lvItems);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.lvItems) {
			getMenuInflater().inflate(R.menu.templates_context, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.miDelete:
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			HashMap<String, Object> map = (HashMap<String, Object>) lvItems.getItemAtPosition(acmi.position);
			JSONObject request = new JSONObject();
			try {
				request.put("sessionId", LoginActivity.getSessionId());
				// Method 13 deletes the template; on result code 1 onTaskComplete reloads the
				// requested page.
				request.put("method", 13);
				request.put("id", map.get(ID));

				methodTask = new MethodTask(this);
				methodTask.execute(request);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
			break;
		}
		// The super result is returned whether or not a delete was sent.
		return super.onContextItemSelected(item);
	}

	public void onNavigationClick(View view) {
		switch (view.getId()) {
		case R.id.ivNextPage:
			// Only the requested page changes; pageNum follows once the reply arrives.
			newPageNum = pageNum + 1;
			sendRequest();
			break;
		case R.id.ivPrevPage:
			newPageNum = pageNum - 1;
			sendRequest();
			break;
		}
	}

	private void sendRequest() {
		JSONObject request = new JSONObject();
		try {
			request.put("sessionId", LoginActivity.getSessionId());
			request.put("method", 4);
			request.put("desc", 1);
			request.put("count", 10);
			// First row index is 1-based: page 2 gives (2 - 1) * 10 + 1 = 11.
			request.put("start", (newPageNum - 1) * 10 + 1);

			methodTask = new MethodTask(this);
			methodTask.execute(request);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}

	@Override
	protected void onTaskComplete(ResponseResult responseResult) {
		// The method number copied by MethodTask tells a list reply from a delete reply.
		if (responseResult.getMethod() == 4) {
			// Rows are collected apart so a JSONException partway leaves the shown list and page
			// unchanged.
			ArrayList<HashMap<String, Object>> itemsTemp = new ArrayList<HashMap<String, Object>>();
			if (responseResult.getResultCode() == Constants.RESULT_CODE_OK) {
				try {
					JSONObject jsonObject = responseResult.getJsonObject();
					if (jsonObject.has("rows")) {
						JSONArray jsonArray = jsonObject.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Every template row gets the same document icon.
							map.put(ICON, R.drawable.document);
							map.put(ID, item.get("id"));
							map.put(CAPTION, item.get("name"));
							itemsTemp.add(map);
						}
						// Rounds up: totalCount 11 gives 1 + 1 = 2 pages, 10 gives 1.
						pageCount = jsonObject.getInt("totalCount") / 10
								+ (jsonObject.getInt("totalCount") % 10 > 0 ? 1
										: 0);
					} else {
						// No "rows" key means zero pages and an empty list; setPaging then lowers
						// pageNum to 0.
						pageCount = 0;
					}
					// The requested page becomes current only here, after a successful reply.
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
		} else if (responseResult.getMethod() == 13) {
			if (responseResult.getResultCode() == Constants.RESULT_CODE_OK) {
				// After a delete the same requested page is fetched again, or the one before it
				// when the deleted row was the only one on a later page.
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
		// Rows show only the icon and caption; the ID value stays in the map for clicks and
		// deletes.
		SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.one_line_list1, new String[] {
				ICON, CAPTION }, new int[] { R.id.ivIcon, R.id.tvCaption });
		lvItems.setAdapter(adapter);
	}

	private void setPaging() {
		// Keeps the shown page within the page count, so zero pages gives page 0 with both arrows
		// disabled.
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
		// Rows hold only JSON values and drawable ints, so they can be saved as a Serializable.
		outState.putSerializable("items", items);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_PAYMENT) {
			// Any other result, such as a cancelled payment, keeps the list as it is.
			if (resultCode == RESULT_OK) {
				sendRequest();
			}
		}
	}
}
