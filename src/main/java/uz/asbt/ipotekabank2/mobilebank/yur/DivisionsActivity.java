/*
 * Lists divisions ten per page, with previous/next navigation and an MFO filter typed into a
 * dialog. Each page change or filter sends a request for newPageNum. onTaskComplete builds rows
 * from the "banks" array, derives the page count from totalCount, and only then makes newPageNum
 * the current pageNum, so a failed request leaves the shown page as it was. Rows are shown through
 * a SimpleAdapter, and a tap opens DivisionDetailsActivity with the row's id. The paging fields,
 * filter and rows are saved in the bundle, so a recreated screen shows them without a new request.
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

public class DivisionsActivity extends DefaultActivity {
    private static final String TAG = DivisionsActivity.class.getName();

    /**
     * These map keys are shared by the row building in onTaskComplete, the adapter's from-array
     * and the click handler.
     */
    private static final String ID = "id";
    private static final String ICON = "icon";
    private static final String CAPTION = "caption";
    private static final String DESCRIPTION = "description";

    private static final int FILTER_DIALOG = 1;

    private ListView lvItems;
    private TextView tvPages;
    private ImageView ivPrevPage;
    private ImageView ivNextPage;

    /**
     * Each row map holds the id, an icon resource, a caption and a description. The whole list is
     * replaced on every successful reply.
     */
    private ArrayList< HashMap<String, Object> > items;
    private int newPageNum = 1;  //Номер страницы, которую нужно отобразить
    private int pageNum = 1;     //Номер текущей страницы (той, которая сейчас на экране)
    private int pageCount = 1;   //Кол-во страниц
    private String filterMfo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_divisions);

        lvItems = (ListView)findViewById(R.id.lvItems);
        tvPages = (TextView)findViewById(R.id.tvPages);
        ivPrevPage = (ImageView)findViewById(R.id.ivPrevPage);
        ivNextPage = (ImageView)findViewById(R.id.ivNextPage);

        // The controls start blank and disabled; setPaging at the end of onCreate sets them from
        // the fields.
        tvPages.setText("");
        ivPrevPage.setEnabled(false);
        ivNextPage.setEnabled(false);

        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("pageNum")) {
                pageNum = savedInstanceState.getInt("pageNum");
            }
            if(savedInstanceState.containsKey("newPageNum")) {
                newPageNum = savedInstanceState.getInt("newPageNum");
            }
            if(savedInstanceState.containsKey("pageCount")) {
                pageCount = savedInstanceState.getInt("pageCount");
            }
            if(savedInstanceState.containsKey("filterMfo")) {
                filterMfo = savedInstanceState.getString("filterMfo");
            }
        }

        // If rows were saved they are reused. Otherwise the list starts empty and a request goes
        // out for newPageNum, which is 1 on a fresh start.
        if(savedInstanceState != null && savedInstanceState.containsKey("items")) {
            items = (ArrayList< HashMap<String, Object> >)savedInstanceState.getSerializable("items");
        } else {
            items = new ArrayList< HashMap<String, Object> >();

            sendRequest();
        }
        setAdapter();

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item at the position is the row map given to the adapter. Its id value
                // becomes the "id" extra that DivisionDetailsActivity reads.
                HashMap<String, Object> map = (HashMap<String, Object>)adapterView.getItemAtPosition(i);

                Intent intent = new Intent(DivisionsActivity.this, DivisionDetailsActivity.class);
                intent.putExtra("id", (String)map.get(ID));
                startActivity(intent);
            }
        });

        setPaging();
    }

    /**
     * The target page comes from pageNum, not newPageNum. Repeated taps before a reply therefore
     * ask for the same page again, e.g. two taps on next from page 2 both request page 3.
     */
    public void onNavigationClick(View view) {
        switch(view.getId()) {
            case R.id.ivPrevPage :
                newPageNum = pageNum - 1;
                sendRequest();
                break;
            case R.id.ivNextPage :
                newPageNum = pageNum + 1;
                sendRequest();
                break;
        }
    }

    public void onFindClick(View view) {
        showDialog(FILTER_DIALOG);
    }

    /**
     * The platform's managed-dialog mechanism calls this only on the first showDialog and reuses
     * the dialog afterwards, so the field keeps the previously typed filter.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case FILTER_DIALOG :
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.filter_dialog_title));
                View contentView = getLayoutInflater().inflate(R.layout.dialog_divisions_filter, null);
                builder.setView(contentView);
                builder.setIcon(android.R.drawable.ic_menu_search);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The MFO text is read when OK is pressed. A new filter always restarts
                        // from page 1.
                        EditText etMfo = (EditText)((Dialog)dialogInterface).findViewById(R.id.etMfo);
                        filterMfo = etMfo.getText().toString();
                        newPageNum = 1;
                        sendRequest();
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    private void sendRequest()
    {
        JSONObject request = new JSONObject();

        try {
            request.put("sessionId", LoginActivity.getSessionId());
            request.put("method", 18);
            request.put("desc", 0);
            request.put("count", 10);  //Кол-во записей на страницу
            // start is 1-based: page 1 gives 1, and page 3 gives (3-1)*10+1 = 21. The 10 here must
            // match count and the divisor used for pageCount.
            request.put("start", ((newPageNum-1) * 10) + 1);  //Номер первой строки со страницы
            request.put("filterMfo", filterMfo);

            methodTask = new MethodTask(this);
            methodTask.execute(request);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult response) {
        // Rows are collected in a separate list, so a JSONException part-way leaves items and
        // pageNum untouched.
        ArrayList< HashMap<String, Object> > tempList = new ArrayList< HashMap<String, Object> >();

        if(response.getResultCode() == Constants.RESULT_CODE_OK) {
            try {
                JSONObject json = response.getJsonObject();

                if(json.has("banks")) {
                    JSONArray jsonArray = json.getJSONArray("banks");

                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        hm.put(ID, jsonObj.get("id"));
                        hm.put(ICON, R.drawable.office_building);
                        hm.put(CAPTION, jsonObj.get("name"));
                        hm.put(DESCRIPTION, jsonObj.get("type"));

                        tempList.add(hm);
                    }

                    // This is ceiling division. A totalCount of 25 gives 2 + 1 = 3 pages, 20 gives
                    // 2 + 0 = 2, and 0 gives 0.
                    pageCount = json.getInt("totalCount") / 10 + ((json.getInt("totalCount")%10 > 0)? 1 : 0);
                } else {
                    // With no "banks" key there are no pages, so setPaging clamps pageNum to 0 and
                    // disables both arrows.
                    pageCount = 0;
                }

                // Paging is updated before the rows are swapped. Both steps happen only after the
                // whole reply has been parsed.
                pageNum = newPageNum;
                setPaging();

                items = tempList;
                setAdapter();
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        } else {
            showAlertDialog(response.getResultNote(), response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
        }
    }

    private void setAdapter() {
        // A new adapter is built over the current items each time, since items is replaced rather
        // than changed in place.
        SimpleAdapter adapter = new SimpleAdapter(
                DivisionsActivity.this,
                items,
                R.layout.two_line_list3,
                new String[] { ICON, CAPTION, DESCRIPTION },
                new int[] { R.id.ivIcon, R.id.tvCaption, R.id.tvDescription }
        );
        lvItems.setAdapter(adapter);
    }

    /**
     * pageNum is lowered to pageCount, e.g. from 4 to 2 when a narrower filter leaves only 2
     * pages. "Prev" is enabled only above page 1 and "next" only below the last page, so with
     * pageCount 0 both are disabled.
     */
    private void setPaging() {
        if(pageNum > pageCount) {
            pageNum = pageCount;
        }

        tvPages.setText(getString(R.string.paging_of, pageNum, pageCount));

        ivPrevPage.setEnabled(pageNum > 1 ? true : false);
        ivNextPage.setEnabled(pageNum < pageCount ? true : false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("pageNum", pageNum);
        outState.putInt("newPageNum", newPageNum);
        outState.putInt("pageCount", pageCount);
        outState.putString("filterMfo", filterMfo);

        // The rows are saved along with the paging state, so onCreate can skip the request when it
        // restores them.
        outState.putSerializable("items", items);
    }
}
