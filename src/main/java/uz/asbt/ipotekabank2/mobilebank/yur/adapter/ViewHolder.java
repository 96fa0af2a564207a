/*
 * Holds the message and date text views of one chat row. ChatAdapter uses it for both layouts, so
 * each layout must define textView_message and textView_date.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uz.asbt.ipotekabank2.mobilebank.yur.R;

class ViewHolder extends RecyclerView.ViewHolder {

    TextView messageText;
    TextView dateText;

    public ViewHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.textView_message);
        dateText = itemView.findViewById(R.id.textView_date);
    }
}
