/*
 * Shows one control record of a branch, taken from intent extras, loads the actions the server
 * offers for it, and sends the one the user confirms. sendRequest posts method 501 with the
 * session, MFO and control id. onTaskComplete fills the shared list from the "odb" array and
 * refreshes the adapter. A list tap stores selectedAction and opens a confirmation dialog. Its OK
 * button sends method 502 with that action's code. On a 502 success, dismissing the result note
 * with OK opens FilialActivity.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.adapter.ActionAdapter;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Action;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Control;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class ActionsActivity extends DefaultActivity implements View.OnClickListener{

    private static final String TAG = ActionsActivity.class.getCanonicalName();

    private ListView mListView;
    private Button mButton;
    private TextView mMfo;
    private TextView mBranchName;
    private TextView mControlTitle;
    private TextView mControlText;
    private TextView status;
    private TextView info;
    private ActionAdapter adapter;
    /**
     * Backing list handed to the adapter; onTaskComplete clears and refills this same instance, so
     * the adapter must keep referring to it rather than to a new list.
     */
    private ArrayList<Action> list = new ArrayList<>();

    /**
     * Set by a list tap just before createDialog, then read by createDialog and by
     * sendActionRequest from the dialog's OK button; null until the first tap.
     */
    private Action selectedAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);

        mButton = (Button) findViewById(R.id.button_reload);
        mButton.setOnClickListener(this);
        mMfo = (TextView) findViewById(R.id.text_view_mfo);
        mBranchName = (TextView) findViewById(R.id.text_view_branch_name);
        mControlTitle = (TextView) findViewById(R.id.text_view_control_title);
        mControlText = (TextView) findViewById(R.id.text_view_control_text);

        mMfo.setText(getIntent().getStringExtra("selected_mfo"));
        mBranchName.setText(getIntent().getStringExtra("selected_filial_name"));

        // The activity requires this extra: if it is absent, getSerializableExtra yields null and
        // the next line throws NullPointerException.
        Control selectedControl = (Control) getIntent().getSerializableExtra("selected_control");
        mControlTitle.setText(selectedControl.getTitle());
        mControlText.setText(selectedControl.getText());

        mListView = (ListView) findViewById(R.id.list_view_actions);
        adapter = new ActionAdapter(this, android.R.layout.simple_list_item_1, list);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAction = adapter.getItem(position);
                createDialog();
            }
        });


        status = (TextView) findViewById(R.id.text_view_status);
        info = (TextView) findViewById(R.id.text_view_info);
        info.setText(selectedControl.getInfo());
        // Only the status "1" shows the in-process label; any other value leaves the status view
        // as the layout declares it.
        if(selectedControl.getStatus().equals("1")){
            status.setText(getString(R.string.status_process));
            status.setVisibility(View.VISIBLE);
        }

        // Initial load of the action list; the reload button repeats the same call.
        sendRequest();
    }

    private void sendRequest(){
        JSONObject packet = new JSONObject();
        try{
            packet.put("sessionId", LoginActivity.getSessionId());
            packet.put("method", 501);

            // Reads the control from the intent again rather than keeping it in a field; the
            // request uses only its id.
            Control selectedControl = (Control) getIntent().getSerializableExtra("selected_control");
            packet.put("mfo", getIntent().getStringExtra("selected_mfo"));
            packet.put("id", selectedControl.getId());

            // A new task is created for every request and stored in the methodTask field inherited
            // from DefaultActivity.
            methodTask = new MethodTask(this);
            methodTask.execute(packet);
        }catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult result) {
        // Both requests report back here, so the method number picks the branch: 501 is the action
        // list, 502 is the result of an action.
        if(result.getMethod() == 501){
            if(result.getResultCode() == Constants.RESULT_CODE_OK){
                try{
                    JSONObject json = result.getJsonObject();
                    // Without an "odb" key the current list is left untouched, not cleared.
                    if(json.has("odb")){
                        JSONArray arr = json.getJSONArray("odb");

                        // Clearing first keeps a reload from doubling the rows: three actions
                        // reloaded stay three, not six.
                        list.clear();
                        for(int i = 0; i < arr.length(); i++){
                            Action a = new Action();
                            JSONObject obj = arr.getJSONObject(i);
                            // A missing "action" or "text" key throws JSONException. The catch
                            // then shows an alert, and notifyDataSetChanged is skipped.
                            a.setAction(obj.getString("action"));
                            a.setText(obj.getString("text"));
                            list.add(a);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }else{
                // A result code of -3 passes true as the second argument; every other failure code
                // passes false.
                showAlertDialog(result.getResultNote(), result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            }
        }else if(result.getMethod() == 502){
            if(result.getResultCode() == Constants.RESULT_CODE_OK){
                // On success the server's note is shown, and its OK button opens FilialActivity.
                showAlertDialog(result.getResultNote(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(ActionsActivity.this, FilialActivity.class);
                        startActivity(intent);
                    }
                });
            }else{
                showAlertDialog(result.getResultNote(), result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            }
        }
    }

    private void sendActionRequest(){
        JSONObject packet = new JSONObject();
        try{
            packet.put("sessionId", LoginActivity.getSessionId());
            packet.put("method", 502);

            Control selectedControl = (Control) getIntent().getSerializableExtra("selected_control");
            packet.put("mfo", getIntent().getStringExtra("selected_mfo"));
            packet.put("id", selectedControl.getId());
            // Only reachable from the confirmation dialog, which opens after a tap has set
            // selectedAction.
            packet.put("action", selectedAction.getAction());

            methodTask = new MethodTask(this);
            methodTask.execute(packet);
        }catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }


    private void createDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendActionRequest();
            }
        });
        // The empty listener just lets the button dismiss the dialog without sending anything.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setTitle(R.string.odb_action_confirm_title);
        // Example: a confirm message "Perform" and an action text "Block" give "Perform Block?".
        builder.setMessage(getString(R.string.odb_action_confirm_message) + " " + selectedAction.getText() + "?");

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_reload:
                sendRequest();
                break;
        }
    }
}
