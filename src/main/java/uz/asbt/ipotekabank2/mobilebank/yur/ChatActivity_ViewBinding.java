/*
 * Wires ChatActivity's views and click handlers by lookups in the given root view, and clears them
 * again in unbind. The single-argument constructor uses the window's decor view as that root. Each
 * view looked up here is required: if it is missing, the lookup throws with the quoted field or
 * method name in its message.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View imageAttachView;

  private View buttonSendView;

  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.messageList, "field 'listView'", RecyclerView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText_message, "field 'editText'", AppCompatEditText.class);
    View view = Utils.findRequiredView(source, R.id.image_attach, "field 'imageAttach' and method 'onImageAttachClicked'");
    target.imageAttach = Utils.castView(view, R.id.image_attach, "field 'imageAttach'", AppCompatImageView.class);
    imageAttachView = view;
    // The debouncing listener ignores further clicks until the current one is handled, so one
    // quick double tap runs onImageAttachClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageAttachClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_send, "method 'sendClick'");
    buttonSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind finds target null and throws, so each binding may be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.editText = null;
    target.imageAttach = null;

    imageAttachView.setOnClickListener(null);
    imageAttachView = null;
    buttonSendView.setOnClickListener(null);
    buttonSendView = null;
  }
}
