/*
 * Lists banks ten per page through method 30. The list is filtered by the "type" extra when
 * present, otherwise by the "mfo" extra. Three counters drive paging: newPageNum is the page being
 * requested, pageNum is the page on screen, and pageCount is the page total. A successful response
 * copies newPageNum into pageNum and rebuilds the adapter. All paging state and the loaded items
 * are saved with the instance state, so a recreated activity shows them without a new request.
 * Tapping a row opens MfoDetailsActivity with that bank's id.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class BankMfoActivity extends DefaultActivity {

private final static String TAG = BankMfoActivity.class.getCanonicalName();

	/**
	 * Request filters: when type is non-null it is sent and mfo is ignored.
	 */
	private String type = null;
	private String mfo = null;

	private ArrayList<HashMap<String, Object>> items;

	private static final String ID = "id";

	private static final String CAPTION = "caption";
	private static final String DESCRIPTION = "description";

	/**
	 * newPageNum is the page requested, pageNum the page displayed, pageCount the total; they
	 * differ only while a request is pending or after one failed.
	 */
	private int newPageNum = 1;
	private int pageNum = 1;
	private int pageCount = 1;

	private TextView tvPages;
	private ImageView ivPrevPage;
	private ImageView ivNextPage;
	private ListView lvItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_mfo);

		lvItems = (ListView) findViewById(R.id.lvItems);
		tvPages = (TextView) findViewById(R.id.tvPages);
		ivPrevPage = (ImageView) findViewById(R.id.ivPrevPage);
		ivNextPage = (ImageView) findViewById(R.id.ivNextPage);

		// Paging controls stay disabled until setPaging runs with real counts.
		tvPages.setText("");
		ivPrevPage.setEnabled(false);
		ivNextPage.setEnabled(false);

		if (savedInstanceState != null){
			if (savedInstanceState.containsKey("pageNum")){
				pageNum = savedInstanceState.getInt("pageNum");
			}
			if (savedInstanceState.containsKey("newPageNum")){
				newPageNum = savedInstanceState.getInt("newPageNum");
			}
			if (savedInstanceState.containsKey("pageCount")){
				pageCount = savedInstanceState.getInt("pageCount");
			}
		}

		// Saved state takes precedence over the intent. Without saved state the intent must carry
		// extras, or getExtras() returns null and this throws.
		if (savedInstanceState != null && savedInstanceState.containsKey("type")){
			type = savedInstanceState.getString("type");
    	} else {
    		type = getIntent().getExtras().getString("type");
    	}

		if (savedInstanceState != null && savedInstanceState.containsKey("mfo")){
			mfo = savedInstanceState.getString("mfo");
		} else {
			mfo = getIntent().getExtras().getString("mfo");
		}

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText(type != null ? R.string.title_activity_bank_mfo : R.string.title_activity_bank_mfo_search);

		// Restored items skip the network call; only a fresh start sends a request.
		if (savedInstanceState != null && savedInstanceState.containsKey("items")){
			items = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("items");
    	} else {
    		items = new ArrayList<HashMap<String, Object>>();
			sendRequest();
    	}

    	// The adapter is set right away, even on an empty list; onTaskComplete later replaces both
    	// the list and the adapter.
    	setAdapter();

    	lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(position);

				Intent intent = new Intent(BankMfoActivity.this, MfoDetailsActivity.class);
				intent.putExtra("id", map.get(ID));
				startActivity(intent);
			}
		});

		setPaging();
	}

	public void onNavigationClick(View v){
		switch(v.getId()){
		case R.id.ivNextPage:
			// pageNum itself changes only when the response succeeds. Example: on page 2, Next
			// requests page 3.
			newPageNum = pageNum + 1;
			sendRequest();
			break;
		case R.id.ivPrevPage:
			newPageNum = pageNum - 1;
			sendRequest();
			break;
		}
	}

	private void sendRequest(){
		JSONObject p = new JSONObject();
		
		try {
			
			p.put("sessionId", LoginActivity.getSessionId());
			p.put("method", 30);
			
			p.put("desc", 0);

			// a bank type selects the list; without it the MFO filter is used
			if (type!=null)
				p.put("type", type);
			else
				p.put("filterMfo", mfo);

			p.put("count", 10);
			// The start index is 1-based: page 1 starts at 1, page 3 at (3-1)*10+1 = 21.
			p.put("start", ((newPageNum-1) * 10) + 1);
			
			methodTask = new MethodTask(this);
			methodTask.execute(p);

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			showAlertDialog(e.toString());
		}
	}
	
	@Override
	protected void onTaskComplete(ResponseResult result) {

		// This local list shadows the field; it is built completely and then assigned, so a
		// parsing error leaves the old items shown.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		if(result.getResultCode() != Constants.RESULT_CODE_OK){
			showAlertDialog(result.getResultNote(), result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT     );

        }else{

			try {

				JSONObject json = result.getJsonObject();
				
				if(json.has("banks")){
					
					JSONArray banks = json.getJSONArray("banks");
					
					for(int i=0; i<banks.length(); i++){
						
						JSONObject bank = banks.getJSONObject(i);
						
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put(ID, bank.get("id"));
						item.put(CAPTION, bank.get("name"));
						item.put(DESCRIPTION, bank.get("type"));
						items.add(item);
					}

					// Ceiling division by the page size: totalCount 25 gives 2 + 1 = 3 pages, 30
					// gives exactly 3.
					pageCount = json.getInt("totalCount") / 10 + ((json.getInt("totalCount") % 10 > 0) ? 1 : 0);
					
				}
				else{
					
					// With no "banks" key the page total is 0. setPaging then clamps pageNum to 0
					// and disables both arrows.
					pageCount = 0;
				}
				
				// The requested page is committed only here. After a failure pageNum keeps the old
				// page, so the next arrow click counts from it again.
				pageNum = newPageNum;
				setPaging();
				
				this.items = items;
				setAdapter();

			}catch (JSONException e) {
				Log.e(TAG, e.toString());
				showAlertDialog(e.toString());
			}
    	}	
	}

	/**
	 * A new SimpleAdapter binds each map's caption and description to the two text views of the
	 * row layout.
	 */
	private void setAdapter(){
    	SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.two_line_list4, 
    				new String[] {CAPTION, DESCRIPTION}, new int[] {R.id.tvCaption, R.id.tvDescription});
    	lvItems.setAdapter(adapter);
    }

	private void setPaging(){
		// Clamps pageNum to the total. Example: pageNum 4 after a refresh that reports 3 pages
		// shows page 3.
		if (pageNum > pageCount){
			pageNum = pageCount;
		}
		
		tvPages.setText(getString(R.string.paging_of, pageNum, pageCount));
		ivPrevPage.setEnabled(pageNum > 1);
		ivNextPage.setEnabled(pageNum < pageCount);
    }
	
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	// Saving items and counters lets a rotation rebuild the screen without repeating the
    	// request.
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putInt("pageNum", pageNum);
    	savedInstanceState.putInt("newPageNum", newPageNum);
    	savedInstanceState.putInt("pageCount", pageCount);
    	savedInstanceState.putString("type", type);
		savedInstanceState.putString("mfo", mfo);
    	savedInstanceState.putSerializable("items", items);
    }

}
