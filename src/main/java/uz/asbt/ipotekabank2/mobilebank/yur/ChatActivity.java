/*
 * Shows a support chat: it loads up to 100 messages on start, then polls every 20 seconds for
 * newer ones and appends them to the list. Sending adds the message to the adapter at once and
 * posts it to the server with any screenshot and log text picked in the bottom sheet. The inner
 * poller and the send callback share count and skip, which track how many messages the list
 * already holds, so each poll asks only for the ones after them. StatusManager is restarted on
 * create and on every accepted send; a send that fails takes its copy off the list and gives the
 * text and attachments back. The poller, and StatusManager's if it polls for this screen, stop in
 * onDestroy.
 */
package uz.asbt.ipotekabank2.mobilebank.yur;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uz.asbt.ipotekabank2.mobilebank.yur.adapter.ChatAdapter;
import uz.asbt.ipotekabank2.mobilebank.yur.chat.BottomHelperFragment;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.ChatManager;
import uz.asbt.ipotekabank2.mobilebank.yur.manager.StatusManager;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.CommonChatResponse;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.Message;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestChat;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.RequestInsertMessage;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.ResponseChat;
import uz.asbt.ipotekabank2.mobilebank.yur.utils.Utils;

public class ChatActivity extends AppCompatActivity implements BottomHelperFragment.IItemClick {
    private static final int RESULT_LOAD_IMG = 1;
    @BindView(R.id.messageList)
    RecyclerView listView;
    @BindView(R.id.editText_message)
    AppCompatEditText editText;
    @BindView(R.id.image_attach)
    AppCompatImageView imageAttach;
    private ChatAdapter adapter;
    /**
     * Attachment state set by onClicked from the bottom sheet; sendClick sends it with the next
     * message and then resets it to empty strings.
     */
    private String imageBase64 = "";
    private String phone;
    private String logs = "";
    private MessageGetter msgGetter = new MessageGetter();
    /**
     * Stays true when the intent has no extras; when extras exist but lack the flag, it reads as
     * false.
     */
    private boolean isInside = true;

    boolean appScreenClicked = false;
    boolean appLogClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            isInside = getIntent().getExtras().getBoolean("isInside", false);
            phone = getIntent().getExtras().getString("phone", "");
        }
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        // Loads the first page, and its cnt then seeds the poller; StatusManager repeats on its
        // own schedule.
        requestBeginChat();
        StatusManager.getInstance(this, isInside).setActivity(this);
        StatusManager.getInstance(this, isInside)
                .startRepeating();
    }

    private void setMsgList(List<Message> messages) {
        // Replaces any adapter made earlier, including the one sendClick may create before the
        // first page arrives.
        adapter = new ChatAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this));
        scrollToBottom(messages);
    }

    private void scrollToBottom(List<Message> messages) {
        // Scrolls by the adapter's count, not the passed list, so after an append it lands on the
        // last message overall; an empty list leaves the position alone.
        if (messages.size() > 0)
            listView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void requestInsertMessage(RequestInsertMessage message, Message shown) {
        ChatManager.getInstance(this, isInside).requestInsertMessage(message, new ChatManager.IResponse<CommonChatResponse>() {
            @Override
            public void onResponse(CommonChatResponse message) {
                // Counts the message sendClick already shows, so a later poll whose cnt is one
                // higher finds no difference and moves past it.
                msgGetter.count++;
                msgGetter.skip++;
                StatusManager
                        .getInstance(ChatActivity.this, isInside).startRepeating();
            }

            @Override
            public void onError(String error) {
                adapter.removeMessage(shown);
                editText.setText(message.getMessageText());
                onClicked(!message.getAppLog().isEmpty(), !message.getAppScreen().isEmpty(), message.getAppScreen(),
                        new String(Base64.decode(message.getAppLog(), Base64.DEFAULT)));
                Utils.showToast(ChatActivity.this, getString(R.string.chat_not_sent));
            }
        });
    }

    private void requestBeginChat() {
        RequestChat chat = new RequestChat();
        // First page: skip 0, take 100.
        chat.setSkip(0);
        chat.setTake(100);
        ChatManager.getInstance(this, isInside).requestChatList(chat, new ChatManager.IResponse<ResponseChat>() {
            @Override
            public void onResponse(ResponseChat response) {
                List<Message> messages = response.getMessages();
                if (messages != null) {
                    for (Message message : messages) {
                        // Each message with a non-zero support user id overwrites the stored id,
                        // so the last such message in the list wins.
                        if (message.getSupportUserId() != 0) {
                            StatusManager.getInstance(ChatActivity.this, isInside).setSupportId(message.getSupportUserId());
                        }
                    }
                    if (AccessController.getContext() != null) {
                        setMsgList(messages);
                        // Seeds the poller with the first message's cnt; it sets count and skip to
                        // that value and fires a request right away.
                        msgGetter.startRepeating(messages.get(0).getCnt());
                    }
                } else {
                    setMsgList(new ArrayList<>());
                    msgGetter.startRepeating(0);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }


    @OnClick(R.id.image_attach)
    void onImageAttachClicked() {
        BottomHelperFragment.newInstance(appLogClicked, appScreenClicked, imageBase64, logs, this)
                .show(getSupportFragmentManager(), "BOTTOM_HELPER");

    }

    @OnClick(R.id.button_send)
    void sendClick() {
        if (adapter == null) {
            // Created only when the first page has not arrived yet, so the local echo below has
            // somewhere to go; this adapter is not attached to the list.
            adapter = new ChatAdapter(this, new ArrayList<>());
        }
        if (editText.getText().toString().isEmpty()) {
            return;
        }
        String msg = editText.getText().toString().trim();
        // Timestamp for the locally shown copy only; the insert request does not carry it.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        RequestInsertMessage message = new RequestInsertMessage();
        message.setMessageText(msg);
        message.setAppScreen(imageBase64);
        // Log text is sent Base64-encoded with the platform default charset, and Base64.DEFAULT
        // adds line breaks in long output; an empty log encodes to an empty string.
        message.setAppLog(Base64.encodeToString(logs.getBytes(), Base64.DEFAULT));

        // Shown at once, before the insert request finishes.
        Message shown = new Message(msg, dateTime, 0);
        adapter.addMessage(shown);
        listView.scrollToPosition(adapter.getItemCount() - 1);
        editText.getText().clear();
        requestInsertMessage(message, shown);
        // Attachments go with one message only; after this reset the next send carries none unless
        // the sheet sets them again.
        appScreenClicked = false;
        appLogClicked = false;
        logs = "";
        imageBase64 = "";
    }

    private void addMessages(List<Message> msg) {
        adapter.addMessageRange(msg);
    }

    @Override
    protected void onDestroy() {
        // Removes pending poll posts so the Handler stops re-posting once the activity is gone.
        msgGetter.stopRepeating();
        // The status poll stops with the screen that shows its dialogs; the next chat screen starts it again.
        StatusManager statusManager = StatusManager.getInstance(this, isInside);
        if (statusManager.getActivity() == this) {
            statusManager.stopRepeating();
            statusManager.setActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClicked(boolean isLogs, boolean isImage, String imageStr, String logsString) {
        this.appLogClicked = isLogs;
        this.appScreenClicked = isImage;
        this.imageBase64 = imageStr;
        this.logs = logsString;
    }

    /**
     * Polls the chat every INTERVAL ms through a Handler on the thread that built the activity,
     * asking for take messages after skip and appending them when the server's cnt changes.
     */
    class MessageGetter {
        private static final int INTERVAL = 20000;
        private int skip = 0;
        private int take = 10;
        private int count = 0;
        private boolean isRun;
        private Handler handler = new Handler();
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                action();
                // Re-posts itself after each action, so the cycle continues until stopRepeating
                // removes it.
                handler.postDelayed(runnable, INTERVAL);
            }
        };

        private void action() {
            RequestChat chat = new RequestChat();
            chat.setTake(take);
            chat.setSkip(skip);
            ChatManager.getInstance(ChatActivity.this, isInside).requestChatList(chat, new ChatManager.IResponse<ResponseChat>() {
                @Override
                public void onResponse(ResponseChat response) {
                    List<Message> messages = response.getMessages();
                    if (messages != null) {
                        // Only a changed cnt adds messages. Example: count 5 and server cnt 8 give
                        // diff 3, count becomes 8, skip moves from 5 to 8, and the returned page
                        // is appended.
                        if (count != messages.get(0).getCnt()) {
                            int diff = messages.get(0).getCnt() - count;
                            count = messages.get(0).getCnt();
                            skip += diff;
                            addMessages(messages);
                            scrollToBottom(messages);
                        }
                        // Runs on every response, changed or not, so the support id follows the
                        // latest page.
                        for (Message m : messages) {
                            if (m.getSupportUserId() != 0) {
                                StatusManager.getInstance(ChatActivity.this, isInside).setSupportId(m.getSupportUserId());
                            }
                        }
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
        }

        public void startRepeating(int count) {
            this.count = count;
            this.skip = count;
            // Runs the first poll synchronously, and that run schedules the next one INTERVAL
            // later; calling this again starts another chain of posts.
            this.runnable.run();
            isRun = true;
        }

        public void stopRepeating() {
            try {
                // removeCallbacks drops every pending post of this runnable, including any from a
                // second chain.
                handler.removeCallbacks(runnable);
                isRun = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public boolean isRun() {
            return isRun;
        }

        public void setRun(boolean run) {
            isRun = run;
        }

        public int getCount() {
            return count;
        }
    }
}
