/*
 * Connects LoginActivity's fingerprint icon and support button to their click handlers and assigns
 * imageFingerprint, finding both views under a given root, by default the window's decor view.
 * Both clicks go through debouncing listeners. unbind clears the field and both listeners, and a
 * second call throws IllegalStateException.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View imageFingerprintView;
  private View supportView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, using the description to name the field and
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.image_fingerprint, "field 'imageFingerprint' and method 'onFingerPrintClicked'");
    target.imageFingerprint = Utils.castView(view, R.id.image_fingerprint, "field 'imageFingerprint'", AppCompatImageView.class);
    imageFingerprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFingerPrintClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_support, "method 'supportClicked'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.supportClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeat unbind fail at the check above instead of touching
    // released views.
    this.target = null;

    target.imageFingerprint = null;

    imageFingerprintView.setOnClickListener(null);
    imageFingerprintView = null;
    supportView.setOnClickListener(null);
    supportView = null;
  }
}
