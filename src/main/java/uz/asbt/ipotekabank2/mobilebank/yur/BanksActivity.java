/*
 * Lists all banks ten per page through method 29, with the same paging scheme as BankMfoActivity.
 * newPageNum is requested, pageNum is shown, and pageCount is the total; a successful response
 * commits newPageNum to pageNum. A row tap opens BankMfoActivity with the bank's id in the "type"
 * extra. The find action opens a filter dialog, and its OK button opens BankMfoActivity with the
 * typed MFO in the "mfo" extra. Items, counters and the last filter text survive instance-state
 * saving.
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
import android.widget.EditText;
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

public class BanksActivity extends DefaultActivity {
	
	private final static String TAG = BanksActivity.class.getCanonicalName();
	
	/**
	 * Last MFO typed into the filter dialog; it is saved and restored but not part of this
	 * activity's own request.
	 */
	private String filterMfo = "";
	
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final static int FILTER_DIALOG = 1;

    private ArrayList<HashMap<String, Object>> items;

    private static final String ID = "id";

    private static final String CAPTION = "caption";
    private static final String DESCRIPTION = "description";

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
        setContentView(R.layout.activity_banks);

        lvItems = (ListView) findViewById(R.id.lvItems);
        tvPages = (TextView) findViewById(R.id.tvPages);
        ivPrevPage = (ImageView) findViewById(R.id.ivPrevPage);
        ivNextPage = (ImageView) findViewById(R.id.ivNextPage);

        tvPages.setText("");
        ivPrevPage.setEnabled(false);
        ivNextPage.setEnabled(false);

        // Each counter is restored only when its key exists; otherwise it keeps its default of 1.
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
            if (savedInstanceState.containsKey("filterMfo")){
                filterMfo = savedInstanceState.getString("filterMfo");
            }
        }

        // With saved items no request is sent; only a fresh start loads page newPageNum.
        if (savedInstanceState != null && savedInstanceState.containsKey("items")){
            items = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("items");
        } else {
            items = new ArrayList<HashMap<String, Object>>();
            sendRequest();
        }

        setAdapter();

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) arg0.getItemAtPosition(position);

                Intent intent = new Intent(BanksActivity.this, BankMfoActivity.class);
                // The bank's id goes out under the key "type", so BankMfoActivity lists by type
                // rather than by MFO.
                intent.putExtra("type", map.get(ID));
                startActivity(intent);
            }
        });

        setPaging();
    }

    public void onNavigationClick(View v){
        switch(v.getId()){
            case R.id.ivNextPage:
                // Example: on page 2, Next sets newPageNum to 3, and the request asks for start
                // 21.
                newPageNum = pageNum + 1;
                sendRequest();
                break;
            case R.id.ivPrevPage:
                newPageNum = pageNum - 1;
                sendRequest();
                break;
        }
    }

    public void onFindClick(View v){
        // showDialog manages the dialog, so onCreateDialog runs once for this id and later calls
        // reuse the same dialog, keeping the text typed before.
        showDialog(FILTER_DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id){
            case FILTER_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.filter_dialog_title));

                LayoutInflater inflater = getLayoutInflater();
                // The inflated view is not stored, so the OK handler finds the EditText through
                // the dialog itself.
                builder.setView(inflater.inflate(R.layout.dialog_banks_filter, null));

                builder.setIcon(android.R.drawable.ic_menu_search);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText etMfo = (EditText) ((Dialog) dialog).findViewById(R.id.etMfo);
                        // An empty field yields "" and still opens BankMfoActivity; with no type
                        // extra, that activity sends "" as filterMfo.
                        filterMfo = etMfo.getText().toString();

                        Intent intent = new Intent(BanksActivity.this, BankMfoActivity.class);
                        intent.putExtra("mfo", filterMfo);
                        startActivity(intent);
                    }
                });
                return builder.create();
        }
        // Any other dialog id produces no dialog.
        return null;
    }

    private void sendRequest(){
        JSONObject p = new JSONObject();

        try {

            p.put("sessionId", LoginActivity.getSessionId());
            p.put("method", 29);

            p.put("desc", 0);
            p.put("count", 10);
            // The start index is 1-based: page 1 starts at 1, page 4 at 31.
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

        // The new list is assigned to the field only after every bank parsed, so a JSONException
        // keeps the previous rows.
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
                        // The description is the date-open value formatted into a string resource,
                        // not the raw type used in BankMfoActivity.
                        item.put(DESCRIPTION, getString(R.string.banks_date_open, bank.get("dateOpen")));
                        items.add(item);
                    }

                    // Pages by ceiling division: totalCount 41 gives 4 + 1 = 5, 40 gives 4.
                    pageCount = json.getInt("totalCount") / 10 + ((json.getInt("totalCount") % 10 > 0) ? 1 : 0);

                }
                else{

                    // No "banks" key means zero pages; setPaging then sets pageNum to 0 and
                    // disables both arrows.
                    pageCount = 0;
                }

                // The requested page becomes current only after a successful response.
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

    private void setAdapter(){
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.two_line_list4, 
                new String[] {CAPTION, DESCRIPTION}, new int[] {R.id.tvCaption, R.id.tvDescription});
        lvItems.setAdapter(adapter);
    }

    private void setPaging(){
        // Keeps pageNum within the total: pageNum 6 with 5 pages shows page 5.
        if (pageNum > pageCount){
            pageNum = pageCount;
        }

        tvPages.setText(getString(R.string.paging_of, pageNum, pageCount));

        // Arrows follow the bounds: page 1 of 1 disables both, page 2 of 5 enables both.
        ivPrevPage.setEnabled(pageNum > 1);
        ivNextPage.setEnabled(pageNum < pageCount);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Storing items here means a recreated screen shows the same page without another request.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("pageNum", pageNum);
        savedInstanceState.putInt("newPageNum", newPageNum);
        savedInstanceState.putInt("pageCount", pageCount);
        savedInstanceState.putString("filterMfo", filterMfo);
        savedInstanceState.putSerializable("items", items);
    }

}
