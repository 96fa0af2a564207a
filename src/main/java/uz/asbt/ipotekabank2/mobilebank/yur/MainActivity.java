/*
 * Shows the main menu screen after login: header fields and a list of menu entries taken from the
 * launching intent's extras, each entry a map of id, icon, caption and description rendered
 * through a SimpleAdapter. Which entries appear depends on whether LoginActivity.getEmployees()
 * returns a non-empty list, and a tap is dispatched by the entry's id to the matching screen or,
 * for id 0, to a context menu of payment actions. Returning from the messages screen and choosing
 * exit from the options menu both send a JSON request through the inherited methodTask, and
 * onTaskComplete tells the replies apart by method number: 22 refreshes the unread count and 2
 * closes the screen.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.activity.request.RequestActivity;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class MainActivity extends DefaultActivity {

    private static final String TAG = MainActivity.class.getCanonicalName();
    private static final String ID = "id";
    private static final String ICON = "icon";
    private static final String CAPTION = "caption";
    private static final String DESCRIPTION = "description";
    /**
     * Request code for the messages screen; onActivityResult checks it so that only a return from
     * MessagesActivity triggers the unread-count refresh.
     */
    private static final int ACTIVITY_MESSAGES = 1;
    private ListView lvItems;
    /**
     * Backing data for the list adapter. The maps are mutated in place by onTaskComplete and the
     * adapter is rebuilt, so entries must keep their ID key as an Integer for the lookups to
     * match.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Phone number from the login extras, kept for the chat screen and may be null when the extra
     * is absent.
     */
    private String phone;
    /**
     * Dispatches on the tapped entry's stored ID, not its position, because hidden entries shift
     * positions: with the employee list non-empty, ids 0, 1, 5 and 6 are left out and the currency
     * entry moves from position 2 to position 0.
     */
    private final AdapterView.OnItemClickListener listOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter was built from items, so each row's item is one of those HashMaps.
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            Intent intent;
            // Casting the Object to int unboxes the Integer stored under ID; an id with no case
            // here leaves the tap without effect.
            switch ((int)item.get(ID)) {
                case 0:
                    // The list is registered only for the duration of this call, so a long press
                    // on the list does not open the payment context menu; only a tap on entry 0
                    // does.
                    registerForContextMenu(lvItems);
                    openContextMenu(lvItems);
                    unregisterForContextMenu(lvItems);
                    break;
                case 1:
                    intent = new Intent(MainActivity.this, AccountsActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(MainActivity.this, CoursesActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(MainActivity.this, MessagesActivity.class);
                    startActivityForResult(intent, ACTIVITY_MESSAGES);
                    break;
                case 5:
                    intent = new Intent(MainActivity.this, CardsActivity.class);
                    startActivity(intent);
                    break;
                case 6:
                    intent = new Intent(MainActivity.this, TransActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(MainActivity.this, DivisionsActivity.class);
                    startActivity(intent);
                    break;
                case 7:
                    intent = new Intent(MainActivity.this, AboutActivity.class);
                    startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(MainActivity.this, BanksActivity.class);
                    startActivity(intent);
                    break;
                case 9:
                    intent = new Intent(MainActivity.this, FilialActivity.class);
                    startActivity(intent);
                    break;
                case 10:
                    intent = new Intent(MainActivity.this, RequestActivity.class);
                    startActivity(intent);
                    break;
                case 99:
                    intent = new Intent(MainActivity.this, ChatActivity.class);
                    // The chat screen receives the stored phone and a flag marking that it was
                    // opened from inside the app.
                    intent.putExtra("phone", phone);
                    intent.putExtra("isInside", true);
                    startActivity(intent);
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        App app = (App) getApplicationContext();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            bundle = new Bundle();

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(bundle.getString("name", ""));

        TextView tvOdbDate = (TextView) findViewById(R.id.tvOdbDate);
        tvOdbDate.setText(bundle.getString("odbDate", ""));

        TextView tvMfo = (TextView) findViewById(R.id.tvMfo);
        tvMfo.setText(bundle.getString("mfo", ""));

        // Assigns the field and passes the same value to the application object in one expression.
        app.setLogin(phone = bundle.getString("phone"));

        lvItems = (ListView) findViewById(R.id.lvItems);
        items = new ArrayList<>();
        // When LoginActivity holds a non-empty employee list, the customer entries (payments,
        // accounts, cards, history) are skipped and the day-management entry with id 9 is added
        // instead.
        boolean millat = (LoginActivity.getEmployees() != null && LoginActivity.getEmployees().size() > 0);

        HashMap<String, Object> item;

        if (millat == false) {
            item = new HashMap<>();
            item.put(ID, 0);
            item.put(ICON, R.drawable.wallet_open);
            item.put(CAPTION, getString(R.string.main_pay));
            item.put(DESCRIPTION, getString(R.string.main_pay_desc));
            items.add(item);
        }
        if (millat == false) {
            item = new HashMap<>();
            item.put(ID, 1);
            item.put(ICON, R.drawable.wallet_closed);
            item.put(CAPTION, getString(R.string.main_accounts));
            item.put(DESCRIPTION, getString(R.string.main_accounts_desc));
            items.add(item);
        }

        item = new HashMap<>();
        item.put(ID, 2);
        item.put(ICON, R.drawable.currency_dollar);
        item.put(CAPTION, getString(R.string.main_currency));
        item.put(DESCRIPTION, getString(R.string.main_currency_desc));
        items.add(item);

        item = new HashMap<>();
        item.put(ID, 8);
        item.put(ICON, R.drawable.office_building);
        item.put(CAPTION, getString(R.string.main_banks));
        item.put(DESCRIPTION, getString(R.string.main_banks_desc));
        items.add(item);

        item = new HashMap<>();
        item.put(ID, 4);
        item.put(ICON, R.drawable.messages);
        item.put(CAPTION, getString(R.string.main_news));
        // The description carries the unread count from the extras, defaulting to 0; for example,
        // 3 new messages give the news description followed by " 3".
        item.put(DESCRIPTION, getString(R.string.main_news_desc) + " " + bundle.getInt("newMessages", 0));
        items.add(item);

        item = new HashMap<>();
        item.put(ID, 10);
        item.put(ICON, R.drawable.request);
        item.put(CAPTION, getString(R.string.credit_foreign));
        item.put(DESCRIPTION, getString(R.string.credit_foreign));
        items.add(item);

        if (millat == false) {
            item = new HashMap<>();
            item.put(ID, 5);
            item.put(ICON, R.drawable.index);
            item.put(CAPTION, getString(R.string.main_cards));
            item.put(DESCRIPTION, getString(R.string.main_cards_desc));
            items.add(item);
        }

        if (millat == false) {
            item = new HashMap<>();
            item.put(ID, 6);
            item.put(ICON, R.drawable.history);
            item.put(CAPTION, getString(R.string.main_history));
            item.put(DESCRIPTION, getString(R.string.main_history_desc));
            items.add(item);
        }

        item = new HashMap<>();
        item.put(ID, 7);
        item.put(ICON, R.drawable.about);
        item.put(CAPTION, getString(R.string.main_about));
        item.put(DESCRIPTION, getString(R.string.main_about_desc));
        items.add(item);

        item = new HashMap<>();
        item.put(ID, 3);
        item.put(ICON, R.drawable.office_building);
        item.put(CAPTION, getString(R.string.main_divisions));
        item.put(DESCRIPTION, getString(R.string.main_divisions_desc));
        items.add(item);

        item = new HashMap<>();
        item.put(ID, 99);
        item.put(ICON, R.drawable.messages);
        item.put(CAPTION, getString(R.string.main_chat));
        item.put(DESCRIPTION, getString(R.string.main_chat_desc));
        items.add(item);

        if (millat) {
            item = new HashMap<>();
            item.put(ID, 9);
            item.put(ICON, R.drawable.hours);
            item.put(CAPTION, getString(R.string.manage_odb));
            item.put(DESCRIPTION, getString(R.string.manage_odb_description));
            items.add(item);
        }

        // Must run after items is fully built, because the adapter reads the list at construction.
        setAdapter();

        lvItems.setOnItemClickListener(listOnClickListener);

        // Both checks run after the list is set up, so the dialog or password screen opens on top
        // of a ready menu.
        infoMessage(bundle.getString("info", ""));
        changePassword(bundle.getInt("changePassword", 0));
    }

    /**
     * Opens the password change screen only when the login reply flagged it with 1; any other
     * value, including the default 0, does nothing.
     */
    private void changePassword(int changePassword) {
        if(changePassword == 1){
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * An empty string, which is the default when the "info" extra is missing, shows no dialog.
     */
    private void infoMessage(String infoMessage) {
        if (infoMessage != null && infoMessage.isEmpty() == false) {
            showAlertDialog(infoMessage);
        }
    }

    /**
     * Builds a new adapter each call, mapping ICON, CAPTION and DESCRIPTION to the icon and two
     * text views of the two-line row layout. onTaskComplete calls it again to show changed
     * descriptions.
     */
    private void setAdapter() {
        SimpleAdapter sa = new SimpleAdapter(this, items, R.layout.two_line_list,
                new String[]{ICON, CAPTION, DESCRIPTION}, new int[]{R.id.ivIcon, R.id.tvCaption,
                R.id.tvDescription});
        lvItems.setAdapter(sa);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The count is re-requested whatever result code the messages screen returned.
        if (requestCode == ACTIVITY_MESSAGES) {
            // Получим кол-во непрочитанных сообщений
            JSONObject json = new JSONObject();
            try {
                json.put("method", 22);
                json.put("sessionId", LoginActivity.getSessionId());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
            // A fresh task is created for each request; the reply arrives in onTaskComplete with
            // method 22.
            methodTask = new MethodTask(this);
            methodTask.execute(json);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;

        switch (menuItem.getItemId()) {
            case R.id.miChangePassword:
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                return true;
            case R.id.miSettings:
                intent = new Intent(this, PrefActivity.class);
                startActivity(intent);
                return true;
            case R.id.miExit:
                // Exit first asks the server to end the session (method 2); the screen closes only
                // when onTaskComplete sees a successful reply.
                JSONObject json = new JSONObject();
                try {
                    json.put("method", 2);
                    json.put("sessionId", LoginActivity.getSessionId());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
                methodTask = new MethodTask(this);
                methodTask.execute(json);
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list view gets the payment menu; the listener registers lvItems just before
        // opening it.
        if(v.getId() == R.id.lvItems){
            getMenuInflater().inflate(R.menu.main_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        // Both actions just start their screen; the return value comes from the superclass in
        // every case.
        switch (item.getItemId()){
            case R.id.miTemplates:
                intent = new Intent(this, TemplatesActivity.class);
                startActivity(intent);
                break;

            case R.id.miNewPayment:
                intent = new Intent(this, PaymentActivity.class);
                startActivity(intent);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onTaskComplete(ResponseResult response) {
        // The reply's method number tells which of this screen's two requests it answers.
        if (response.getMethod() == 22) {
            // 22 ->  Получим кол-во непрочитанных сообщений
            if (response.getResultCode() != Constants.RESULT_CODE_OK) {
                showAlertDialog(response.getResultNote());
            } else {
                try {
                    for (HashMap<String, Object> item : items) {
                        // Finds the news entry by its boxed id 4 and rewrites its description with
                        // the "count" field of the reply, e.g. a count of 0 gives the news
                        // description followed by " 0".
                        if (item.get(ID).equals(4)) {
                            item.put(DESCRIPTION, getString(R.string.main_news_desc) + " " +
                                    response.getJsonObject().getInt("count"));
                        }
                    }
                    // Rebuilding the adapter makes the list show the changed description.
                    setAdapter();
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showAlertDialog(e.toString());
                }
            }
        } else if (response.getMethod() == 2) {
            // 2 -> Завершим сессию и выйдем
            if (response.getResultCode() != Constants.RESULT_CODE_OK) {
                // The second argument is true only for result code -3; on failure the session end
                // is not confirmed and the screen stays open.
                showAlertDialog(response.getResultNote(), response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
            } else {
                finish();
            }
        }
    }
}
