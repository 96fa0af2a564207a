package uz.asbt.ipotekabank2.mobilebank.yur.activity.request;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import uz.asbt.ipotekabank2.mobilebank.yur.R;

public class RequestAddActivity_ViewBinding implements Unbinder {
  private RequestAddActivity target;

  public RequestAddActivity_ViewBinding(RequestAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RequestAddActivity_ViewBinding(RequestAddActivity target, View source) {
    this.target = target;

    target.setProgressBar(Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class));
  }

  @Override
  public void unbind() {
    RequestAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setProgressBar(null);
  }
}
