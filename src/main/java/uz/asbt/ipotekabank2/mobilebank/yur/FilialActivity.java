/*
 * Loads the list of filials and shows it through FilialAdapter. A tap opens ControlsActivity with
 * the chosen Filial as the "selected_filial" extra. The request is sent on every onResume and
 * again from the reload button, so returning from ControlsActivity refreshes the list. On a
 * successful reply with an "odb" array, the list is cleared and refilled with one Filial per
 * element, and then the adapter is notified.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.adapter.FilialAdapter;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Filial;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class FilialActivity extends DefaultActivity implements View.OnClickListener {
    private static final String TAG = FilialActivity.class.getName();
    private ListView mListView;
    private FilialAdapter adapter;
    private Button mButton;
    /**
     * The adapter is constructed with this list. The list is later only cleared and refilled,
     * never reassigned.
     */
    private ArrayList<Filial> list = new ArrayList<Filial>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filial);
        mListView = (ListView) findViewById(R.id.list_view_filials);
        mButton   = (Button) findViewById(R.id.button_reload);
        mButton.setOnClickListener(this);

        adapter = new FilialAdapter(FilialActivity.this, android.R.layout.simple_list_item_1, list);

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FilialActivity.this, ControlsActivity.class);
                // A Filial is Serializable, so the putExtra(String, Serializable) overload is chosen.
                intent.putExtra("selected_filial", adapter.getItem(i));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so this call performs the first load as well.
        sendRequest();
    }

    private void sendRequest()
    {
        JSONObject request = new JSONObject();

        try {
            request.put("sessionId", LoginActivity.getSessionId());
            request.put("method", 503);

            methodTask = new MethodTask(this);
            methodTask.execute(request);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult response) {
        if(response.getResultCode() == Constants.RESULT_CODE_OK) {
            try {
                JSONObject json = response.getJsonObject();

                // If "odb" is missing, the list keeps its previous rows and the adapter is not
                // notified.
                if(json.has("odb")) {
                    JSONArray jsonArray = json.getJSONArray("odb");
                    // The list is cleared before the loop, so a reload replaces the rows rather
                    // than appending to them.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        Filial filial = new Filial();

                        filial.setMfo(jsonObj.getString("mfo"));
                        filial.setName(jsonObj.getString("name"));
                        filial.setId(jsonObj.getString("id"));
                        filial.setTitle(jsonObj.getString("title"));
                        filial.setStatus(jsonObj.getString("status"));
                        // Html.fromHtml parses the HTML in "text", and String.valueOf keeps only
                        // the plain text, dropping any styling.
                        filial.setText(String.valueOf(Html.fromHtml(jsonObj.getString("text"))));
                        filial.setInfo(jsonObj.getString("info"));

                        list.add(filial);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // The rows read before the fault stay; the list is told of them.
                adapter.notifyDataSetChanged();
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        } else {
            // Any code other than 1 shows the server's note, with a flag that is true only for -3.
            showAlertDialog(response.getResultNote(), response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
        }
    }

    @Override
    public void onClick(View view) {
        // The id check keeps this handler limited to the reload button, even though the activity
        // itself is the listener.
        if (view.getId() == R.id.button_reload) {
            sendRequest();
        }
    }
}
