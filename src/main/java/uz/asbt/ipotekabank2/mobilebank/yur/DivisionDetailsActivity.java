/*
 * Shows the details of one division, looked up by id. On first creation it blanks the labels,
 * reads the id from the launching intent's extras and sends a request with the session id and that
 * id. onTaskComplete then fills the labels from the JSON reply and keeps the "geo" string. The map
 * icon is shown only when geo is non-empty, and it opens MapingActivity with geo and the displayed
 * name. On recreation id and geo come back from the bundle, and the details are asked for again.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import uz.asbt.ipotekabank2.mobilebank.yur.utils.Constants;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.ResponseResult;

public class DivisionDetailsActivity extends DefaultActivity {
    private static final String TAG = DivisionDetailsActivity.class.getName();

    private TextView tvName;
    private TextView tvMfo;
    private TextView tvParent;
    private TextView tvType;
    private TextView tvRegion;
    private TextView tvDistrict;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvMail;
    private ImageView ivMap;

    /**
     * id stays null until it is read from the extras or the saved state. geo starts empty, so a
     * map click before any reply passes an empty string.
     */
    private String id = null;
    private String geo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_division_details);

        tvName = (TextView)findViewById(R.id.tvName);
        tvMfo = (TextView)findViewById(R.id.tvMfo);
        tvParent = (TextView)findViewById(R.id.tvParent);
        tvType = (TextView)findViewById(R.id.tvType);
        tvRegion = (TextView)findViewById(R.id.tvRegion);
        tvDistrict = (TextView)findViewById(R.id.tvDistrict);
        tvAddress = (TextView)findViewById(R.id.tvAddress);
        tvPhone = (TextView)findViewById(R.id.tvPhone);
        tvMail = (TextView)findViewById(R.id.tvMail);
        ivMap = (ImageView)findViewById(R.id.ivMap);

        // geo and tvName are read at click time, not when the listener is set, so values from a
        // later reply are used.
        ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DivisionDetailsActivity.this, MapingActivity.class);
                intent.putExtra("geo", geo);
                intent.putExtra("name", tvName.getText());
                startActivity(intent);
            }
        });

        // The "id" key marks state written by onSaveInstanceState. The visibility test matches the
        // one in onTaskComplete, so the icon agrees with the restored geo.
        if(savedInstanceState != null && savedInstanceState.containsKey("id")) {
            id = savedInstanceState.getString("id");
            geo = savedInstanceState.getString("geo");

            ivMap.setVisibility(geo != null && !geo.equals("")? View.VISIBLE : View.INVISIBLE);
            sendRequest();
        } else {
            // The labels are cleared so no placeholder layout text shows while the request is
            // pending.
            tvName.setText("");
            tvMfo.setText("");
            tvParent.setText("");
            tvType.setText("");
            tvRegion.setText("");
            tvDistrict.setText("");
            tvAddress.setText("");
            tvPhone.setText("");
            tvMail.setText("");

            Bundle extras = getIntent().getExtras();
            id = extras.getString("id");

            sendRequest();
        }
    }

    private void sendRequest()
    {
        JSONObject request = new JSONObject();

        try {
            // A new MethodTask is made for every request, and the instance is kept in the
            // inherited methodTask field.
            request.put("sessionId", LoginActivity.getSessionId());
            request.put("method", 24);
            request.put("id", id);

            methodTask = new MethodTask(this);
            methodTask.execute(request);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            showAlertDialog(e.toString());
        }
    }

    @Override
    protected void onTaskComplete(ResponseResult response) {
        // Code 1 is the only success path. Any other code shows the server's note, with a flag
        // that is true only when the code is -3.
        if(response.getResultCode() == Constants.RESULT_CODE_OK) {
            try {
                JSONObject json = response.getJsonObject();

                // getString throws JSONException on a missing key. That stops the filling at that
                // key and shows the error, while the labels set before it keep their new text.
                tvName.setText(json.getString("name"));
                tvMfo.setText(json.getString("code"));
                tvParent.setText(json.getString("parent"));
                tvType.setText(json.getString("type"));
                tvRegion.setText(json.getString("region"));
                tvDistrict.setText(json.getString("district"));
                tvAddress.setText(json.getString("address"));
                tvPhone.setText(json.getString("phone"));
                tvMail.setText(json.getString("mail"));

                geo = json.getString("geo");

                ivMap.setVisibility(geo != null && !geo.equals("")? View.VISIBLE : View.INVISIBLE);

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showAlertDialog(e.toString());
            }
        } else {
            showAlertDialog(response.getResultNote(), response.getResultCode() == Constants.RESULT_CODE_NEED_LOGOUT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are written so that onCreate takes the restore branch instead of reading
        // extras again.
        outState.putString("id", id);
        outState.putString("geo", geo);
    }
}
