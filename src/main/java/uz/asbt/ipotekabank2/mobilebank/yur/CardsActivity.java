/*
 * Lists records ten per page, with a total in tvCardsSum, and opens CardDetailsActivity for a
 * tapped row. newPageNum holds the page being requested and pageNum the page on screen.
 * sendRequest asks for newPageNum, and only a successful onTaskComplete copies it into pageNum,
 * recomputes pageCount and rebuilds the list, after which setPaging updates the label and arrows.
 * The arrows and the filter dialog both go through sendRequest, and the filter restarts at page
 * one. Paging state, filter text, total and rows are all saved, so a recreated activity redraws
 * without asking the server.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class CardsActivity extends DefaultActivity {

    private static final String TAG = CardsActivity.class.getCanonicalName();

    /**
     * Keys of each row map, shared by onTaskComplete, setAdapter and the click handler. ID is also
     * the extra name CardDetailsActivity reads.
     */
    private static final String ID = "id";
    private static final String CAPTION = "caption";
    private static final String DESCRIPTION1 = "description1";
    private static final String DESCRIPTION2 = "description2";

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int FILTER_DIALOG = 1;

    private ListView lvItems;
    private TextView tvPages;
    private ImageView ivPrevPage;
    private ImageView ivNextPage;
    private TextView tvCardsSum;

    /**
     * newPageNum is the requested page and pageNum the committed one. They differ only while a
     * request is pending or after one fails. With the defaults, setPaging shows page 1 of 1 until
     * the first reply.
     */
    private int newPageNum = 1;
    private int pageNum = 1;
    private int pageCount = 1;
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Sent with every request; stays empty until the filter dialog sets it.
     */
    private String filterLsPol = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);

        lvItems = (ListView) findViewById(R.id.lvItems);
        tvPages = (TextView) findViewById(R.id.tvPages);
        ivPrevPage = (ImageView) findViewById(R.id.ivPrevPage);
        ivNextPage = (ImageView) findViewById(R.id.ivNextPage);
        tvCardsSum = (TextView) findViewById(R.id.tvCardsSum);

        tvPages.setText("");
        tvCardsSum.setText("");
        // Both arrows start disabled; setPaging at the end of onCreate enables them from the page
        // counts.
        ivPrevPage.setEnabled(false);
        ivNextPage.setEnabled(false);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("pageNum")) {
                pageNum = savedInstanceState.getInt("pageNum");
            }  if (savedInstanceState.containsKey("newPageNum")) {
                newPageNum = savedInstanceState.getInt("newPageNum");
            }
            if (savedInstanceState.containsKey("pageCount")) {
                pageCount = savedInstanceState.getInt("pageCount");
            }
            if (savedInstanceState.containsKey("filterLsPol")) {
                filterLsPol = savedInstanceState.getString("filterLsPol");
            }
            // Falls back to an empty total when the key is absent.
            tvCardsSum.setText(savedInstanceState.getString("cardsSum", ""));
        }

        // Restored rows mean no request is sent. Otherwise an empty list is shown while the first
        // page loads.
        if (savedInstanceState != null && savedInstanceState.containsKey("items")) {
            items = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("items");
        } else {
            items = new ArrayList<>();
            sendRequest();
        }

        setAdapter();
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the HashMap stored in items. The id is cast to String, so
                // each row's "id" must arrive as a JSON string.
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);

                Intent intent = new Intent(CardsActivity.this, CardDetailsActivity.class);
                intent.putExtra(ID, (String) item.get(ID));
                startActivity(intent);
            }
        });
        // Runs with either the restored counts or the defaults, so the label and arrows match
        // whatever list was just bound.
        setPaging();
    }

    /**
     * The target page is relative to the page on screen. The arrows are only enabled when that
     * target lies between 1 and pageCount.
     */
    public void onNavigationClick(View view) {
        switch (view.getId()) {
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

    public void onFindClick(View view) {
        showDialog(FILTER_DIALOG);
    }

    /**
     * With showDialog the activity creates this dialog once per id and reuses it, so the account
     * field keeps its last text between openings.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case FILTER_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.filter_dialog_title));
                builder.setView(getLayoutInflater().inflate(R.layout.dialog_cards_filter, null));
                builder.setIcon(android.R.drawable.ic_menu_search);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialog alertDialog = (Dialog) dialog;
                        // The field belongs to the view inflated into the builder, so it is looked
                        // up through the dialog rather than the activity.
                        EditText etLsPol = (EditText) alertDialog.findViewById(R.id.etLsPol);
                        filterLsPol = etLsPol.getText().toString();
                        // A new filter changes the result set, so the request starts again from
                        // page one.
                        newPageNum = 1;

                        sendRequest();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, null);
                dialog = builder.create();
                break;
        }

        return dialog;
    }

    private void sendRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessionId", LoginActivity.getSessionId());
            jsonObject.put("method", 6);
            jsonObject.put("desc", 0);
            jsonObject.put("count", 10);
            // Converts the page to a 1-based row offset matching count 10. Page 1 gives 1 and page
            // 3 gives 21.
            jsonObject.put("start", (newPageNum - 1) * 10 + 1);
            jsonObject.put("filterLsPol", filterLsPol);
            methodTask = new MethodTask(this);
            methodTask.execute(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult responseResult) {
        // Rows are collected into a separate list, so an error reply or a parse failure inside the
        // loop leaves the shown items unchanged.
        ArrayList<HashMap<String, Object>> newItems = new ArrayList<>();
        if (responseResult.getResultCode() != Constants.RESULT_CODE_OK) {
            showAlertDialog(responseResult.getResultNote(),
                    (responseResult.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT));
        } else {
            try {
                JSONObject resultObject = responseResult.getJsonObject();
                if (resultObject.has("rows")) {
                    JSONArray rowsArray = resultObject.getJSONArray("rows");
                    JSONObject rowObject;
                    HashMap<String, Object> hm;
                    for (int i = 0; i < rowsArray.length(); i++) {
                        rowObject = rowsArray.getJSONObject(i);
                        hm = new HashMap<>();
                        hm.put(ID, rowObject.get("id"));
                        hm.put(CAPTION, rowObject.get("namePol"));
                        hm.put(DESCRIPTION1, rowObject.get("date"));
                        hm.put(DESCRIPTION2, rowObject.get("sum"));
                        newItems.add(hm);
                    }
                    // Ceiling division by the page size. A totalCount of 25 gives 2 + 1 = 3 pages,
                    // 20 gives 2, and 0 gives 0.
                    pageCount = (resultObject.getInt("totalCount")) / 10
                            + ((resultObject.getInt("totalCount") % 10) > 0 ? 1 : 0);
                } else {
                    // A reply without rows counts as zero pages. setPaging then clamps pageNum to
                    // 0 and disables both arrows, showing 0 of 0.
                    pageCount = 0;
                }
                if (resultObject.has("cardsSum")) {
                    tvCardsSum.setText(resultObject.getString("cardsSum"));
                } else {
                    tvCardsSum.setText("");
                }
                // The requested page becomes the current one only here, after the rows and total
                // have parsed.
                pageNum = newPageNum;
                setPaging();
                items = newItems;
                setAdapter();
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        }
    }

    private void setAdapter() {
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                items,
                R.layout.two_line_list1,
                new String[]{CAPTION, DESCRIPTION1, DESCRIPTION2},
                new int[]{R.id.tvCaption, R.id.tvDescription1, R.id.tvDescription2}
        );
        lvItems.setAdapter(adapter);
    }

    private void setPaging() {
        // Keeps the label within range when the server reports fewer pages than the requested
        // page, for example after the total shrinks.
        if (pageNum > pageCount) {
            pageNum = pageCount;
        }
        tvPages.setText(getString(R.string.paging_of, pageNum, pageCount));
        // Each arrow is enabled only when a neighbouring page exists. With pageNum 2 of 3, both
        // are on.
        ivPrevPage.setEnabled(pageNum > 1);
        ivNextPage.setEnabled(pageNum < pageCount);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("pageNum", pageNum);
        savedInstanceState.putInt("newPageNum", newPageNum);
        savedInstanceState.putInt("pageCount", pageCount);
        savedInstanceState.putString("filterLsPol", filterLsPol);
        savedInstanceState.putString("cardsSum", tvCardsSum.getText().toString());
        // The whole row list is serialized, so recreation needs no new request.
        savedInstanceState.putSerializable("items", items);
    }
}
