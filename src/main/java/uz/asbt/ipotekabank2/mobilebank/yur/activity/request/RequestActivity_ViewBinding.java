/*
 * Binds RequestActivity's views the ButterKnife way. The constructor looks up the request list and
 * the progress bar by id and writes them into the activity's fields. It wires the add-request view
 * to openClicked through a debouncing listener. unbind reverses all of this and may run only once
 * per binding.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.activity.request;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import uz.asbt.ipotekabank2.mobilebank.yur.R;

public class RequestActivity_ViewBinding implements Unbinder {
  private RequestActivity target;

  private View addRequestView;

  public RequestActivity_ViewBinding(RequestActivity target) {
    // The one-argument form binds against the window's decor view, so setContentView must already
    // have run; a required view that is missing makes its lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  public RequestActivity_ViewBinding(final RequestActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_requests, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.add_request, "method 'openClicked'");
    addRequestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RequestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;

    addRequestView.setOnClickListener(null);
    addRequestView = null;
  }
}
