/*
 * Renders chat messages in a RecyclerView with two row layouts. A message whose support user id is
 * 0 is drawn with the user layout, and any other with the support layout; both are bound the same
 * way through ViewHolder. The adapter keeps the list given to its constructor and appends to it
 * directly, redrawing every row after each addition.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.model.chat.Message;

public class ChatAdapter extends RecyclerView.Adapter<ViewHolder> {
    List<Message> messages;
    Context context;
    private long currentSupportId;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * type yields no holder.
     */
    public static int USER_SEND = 1;
    public static int USER_RECIVE = 2;
    LayoutInflater inflater;

    public ChatAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == USER_SEND) {
            View view = inflater.inflate(R.layout.layout_message_user, parent, false);
            return new ViewHolder(view);
        } else if (viewType == USER_RECIVE) {
            View view = inflater.inflate(R.layout.layout_message_support, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = messages.get(position);
        // Both view types bind identically, since both layouts expose the same text view ids.
        holder.messageText.setText(message.getMessageText());
        holder.dateText.setText(message.getMessageDate());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: supportUserId 0 gives USER_SEND (1), supportUserId 5 gives USER_RECIVE (2).
        if (messages.get(position).getSupportUserId() == 0) {
            return USER_SEND;
        } else {
            if (currentSupportId == 0)
                currentSupportId = messages.get(position).getSupportUserId();
            return USER_RECIVE;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void addMessage(Message message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    public void removeMessage(Message message) {
        messages.remove(message);
        notifyDataSetChanged();
    }

    /**
     * Appends to the list the constructor received, so any caller holding that list sees the new
     * messages; all rows are then rebound.
     */
    public void addMessageRange(List<Message> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public long getCurrentSupportId() {
        return currentSupportId;
    }
}
