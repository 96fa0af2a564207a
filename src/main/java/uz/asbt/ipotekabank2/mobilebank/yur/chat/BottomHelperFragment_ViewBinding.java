/*
 * Binds BottomHelperFragment to its inflated layout with Butter Knife. It finds the log icon, the
 * photo icon and the OK button, puts the two icons in the fragment's fields, and attaches
 * DebouncingOnClickListener handlers that call onLogClicked, onPhotoClicked and okClicked. unbind
 * undoes all of this once.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.views.ImageWithTextView;

public class BottomHelperFragment_ViewBinding implements Unbinder {
  private BottomHelperFragment target;

  /**
   * The bound views are kept so unbind can detach their listeners.
   */
  private View view7f0900de;

  private View view7f0900df;

  private View view7f090059;

  @UiThread
  public BottomHelperFragment_ViewBinding(final BottomHelperFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.image_log, "field 'imageLog' and method 'onLogClicked'");
    target.imageLog = Utils.castView(view, R.id.image_log, "field 'imageLog'", ImageWithTextView.class);
    view7f0900de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_photo, "field 'imagePhoto' and method 'onPhotoClicked'");
    target.imagePhoto = Utils.castView(view, R.id.image_photo, "field 'imagePhoto'", ImageWithTextView.class);
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhotoClicked();
      }
    });
    // The button gets only a click handler, not a field.
    view = Utils.findRequiredView(source, R.id.button, "method 'okClicked'");
    view7f090059 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomHelperFragment target = this.target;
    // A second unbind fails fast, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLog = null;
    target.imagePhoto = null;

    // Removing the listeners stops clicks on views that outlive the binding from reaching the
    // fragment.
    view7f0900de.setOnClickListener(null);
    view7f0900de = null;
    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
    view7f090059.setOnClickListener(null);
    view7f090059 = null;
  }
}
