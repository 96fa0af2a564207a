/*
 * Lists the user's accounts and opens a details screen for the tapped one. onCreate either
 * restores the list from saved state or starts with an empty list and sends a request, then binds
 * the list to the ListView. onTaskComplete turns the server's accounts array into row maps and
 * rebinds. Each row map holds display keys for the adapter plus account and mfo values, which the
 * click handler copies into the Intent for AccountDetailsActivity. onSaveInstanceState stores the
 * list as a Serializable.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

/**
 * Schetlar ro'yhatini ko'rsatish.
 *
 */
public class AccountsActivity extends DefaultActivity {
    private static final String TAG = AccountsActivity.class.getCanonicalName();


    /**
     * Keys for the displayed parts of each row map; setAdapter binds them in this order to ivIcon,
     * tvCaption and tvDescription.
     */
    private static final String ICON = "icon";
    private static final String CAPTION = "caption";
    private static final String DESCRIPTION = "description";

    /**
     * Keys for values kept in each row but not displayed; the click handler reads them with the
     * same literal strings.
     */
    private static final String ACCOUNT = "account";
    private static final String MFO = "mfo";

    /** Schetlarni ro'yhati. */
    private ArrayList<HashMap<String, Object>> items;
    /** Schetlarni ro'yhatini ko'rsatib beruvchi element. */
    private ListView lvItems;

    /**
     * Create
     *
     * @param savedInstanceState Object Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        lvItems = (ListView) findViewById(R.id.lvItems);

        if (savedInstanceState != null && savedInstanceState.containsKey("items")) {
            // The list was stored with putSerializable in onSaveInstanceState, and the cast relies
            // on it having that same shape.
            items = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("items");
        } else {
            items = new ArrayList<HashMap<String, Object>>();
            sendRequest();
        }

        // Binding happens on both paths, so a fresh start shows an empty list until the reply
        // replaces it.
        setAdapter();

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the row map itself, so the account and mfo values stored in
                // onTaskComplete can be read here.
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);

                Intent intent = new Intent(AccountsActivity.this, AccountDetailsActivity.class);
                intent.putExtra("account", (String) item.get("account"));
                intent.putExtra("mfo", (String) item.get("mfo"));
                startActivity(intent);
            }
        });
    }

    /**
     * Server bilan ma'lumot almashish uchun.
     *
     */
    private void sendRequest() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("sessionId", LoginActivity.getSessionId());
            jObj.put("method", 14);

            methodTask = new MethodTask(this);
            methodTask.execute(jObj);
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());
            showAlertDialog(ex.toString());
        }
    }

    /**
     * Server bilan bog'lanish tugaganidan so'ng ishlaydi.
     *
     * @param result Object ResponseResult
     */
    @Override
    protected void onTaskComplete(ResponseResult result) {
        HashMap<String, Object> hm;
        // Rows are collected in a fresh list and assigned to items only after the whole array
        // parses, so a JSON error leaves the previous list on screen.
        ArrayList<HashMap<String, Object>> itms = new ArrayList<HashMap<String, Object>>();

        if (result.getResultCode() != Constants.RESULT_CODE_OK) {
            showAlertDialog(result.getResultNote(), (result.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT));
        } else {
            try {
                JSONObject jObj = result.getJsonObject();
                // A reply without an accounts key produces an empty list rather than an error.
                if (jObj.has("accounts")) {
                    JSONArray jArr = jObj.getJSONArray("accounts");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jObjItem = jArr.getJSONObject(i);

                        hm = new HashMap<String, Object>();
                        hm.put(ACCOUNT, jObjItem.get("account"));
                        hm.put(MFO, jObjItem.get("mfo"));
                        // Every row shows the same wallet_closed icon; the caption repeats the
                        // account number and the description shows its balance.
                        hm.put(ICON, R.drawable.wallet_closed);
                        hm.put(CAPTION, jObjItem.get("account"));
                        hm.put(DESCRIPTION, jObjItem.get("balance"));

                        itms.add(hm);
                    }
                }
                items = itms;
                setAdapter();
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString());
                showAlertDialog(ex.toString());
            }
        }
    }

    /**
     * Ro'yhat ma'lumotlarini ro'yhat elementiga chiqarish.
     *
     */
    private void setAdapter() {
        // SimpleAdapter reads from the list it is given, so after items is reassigned a new
        // adapter must be built to show the new rows.
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                items,
                R.layout.two_line_list,
                new String[] { ICON, CAPTION, DESCRIPTION },
                new int[] { R.id.ivIcon, R.id.tvCaption, R.id.tvDescription } );
        lvItems.setAdapter(adapter);

    }

    /**
     * Object holatini saqlash.
     *
     * @param outState Object
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the rows lets a recreated activity show them without asking the server again.
        outState.putSerializable("items", items);
    }
}
