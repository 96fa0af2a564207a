/*
 * Dialog that rates a support chat and ends it. The send button reads the star rating and sends it
 * with the support id through ChatManager's end-chat request, then closes without waiting for a
 * reply. The isInside argument, true by default, picks the mode used by both StatusManager and
 * ChatManager.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.ChatManager;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.StatusManager;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestEndChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChat;

public class RatingDialogFragment extends DialogFragment {
    private long supportId;
    private boolean isInside = true;
    @BindView(R.id.rating)
    RatingBar rating;

    @OnClick(R.id.button_send)
    void onClick (){
        // The cast truncates, so 3.5 stars is sent as 3.
        requestEndChat((int)rating.getRating());
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        ButterKnife.bind(this, view);
        // With no arguments, isInside keeps its default of true.
        if (getArguments() != null) {
            isInside = getArguments().getBoolean("isInside");
        }
        // supportId is read from StatusManager each time the view is created, which overwrites any
        // value given earlier through setSupportId.
        supportId = StatusManager.getInstance(getActivity(), isInside).getSupportId();
        return view;
    }

    private void requestEndChat(int rate){
        RequestEndChat requestEndChat = new RequestEndChat();
        requestEndChat.setSupportUserId(supportId);
        requestEndChat.setRate(rate);
        // Both callbacks are empty, so the server's answer and any error have no effect on the UI.
        ChatManager.getInstance(getContext(), isInside).requestEndChat(requestEndChat, new ChatManager.IResponse<ResponseChat>() {
            @Override
            public void onResponse(ResponseChat item) {
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    public long getSupportId() {
        return supportId;
    }

    public void setSupportId(int supportId) {
        this.supportId = supportId;
    }
}
