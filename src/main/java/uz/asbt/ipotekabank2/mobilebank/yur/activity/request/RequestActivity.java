/*
 * Shows the user's requests in a list and opens RequestAddActivity, either for a tapped item or,
 * from the add button, with no item. The list is fetched through RequestManager on every onResume,
 * so it loads on first start and again whenever the user returns from another screen. The progress
 * bar is shown before the call and hidden in both the success and the error callback.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.activity.request;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.adapter.RequestAdapter;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.BaseManager;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.RequestManager;
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.ReqResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Utils;

public class RequestActivity extends AppCompatActivity {

    @BindView(R.id.list_requests)
    RecyclerView recyclerView;

    @BindView(R.id.progress)
    ProgressBar progressBar;
    /**
     * Created once with the activity and reused across reloads; onResume only replaces its items.
     */
    RequestAdapter adapter = new RequestAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        ButterKnife.bind(this);

        // The tapped item travels under the "request" key, which openClicked omits.
        adapter.setItemClicked(item -> {
            Intent intent = new Intent(this,RequestAddActivity.class);
            intent.putExtra("request",item);
            startActivity(intent);

            return null;
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestManager manager = RequestManager.get(this);
        progressBar.setVisibility(View.VISIBLE);
        manager.getRequest(new BaseManager.IResponse<ReqResponse>() {
            @Override
            public void onResponse(ReqResponse item) {
                // Replaces the adapter's items with the accounts list from the response.
                adapter.setItems(item.getAccounts());
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(String message) {
                Utils.showToast(RequestActivity.this, message);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    @OnClick(R.id.add_request)
    void openClicked() {
        startActivity(new Intent(this, RequestAddActivity.class));
    }
}
