/*
 * Binds RatingDialogFragment's rating bar field and passes taps on the send button to the
 * fragment's onClick, debounced against rapid repeat taps. unbind clears the field and the
 * listener, and throws if it is called a second time.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.chat;

import android.view.View;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import uz.asbt.ipotekabank2.mobilebank.yur.R;

public class RatingDialogFragment_ViewBinding implements Unbinder {
  private RatingDialogFragment target;

  private View buttonSendView;

  /**
   * source is the fragment's inflated view; both ids must be in it, because the required lookups
   * throw on a missing view.
   */
  public RatingDialogFragment_ViewBinding(final RatingDialogFragment target, View source) {
    this.target = target;

    View view;
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id.button_send, "method 'onClick'");
    buttonSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    RatingDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rating = null;

    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
  }
}
