/*
 * Adapts a list of Filial items to rows of filial_list_item for an AdapterView. For each position,
 * getView reuses or inflates a row, finds its seven views and copies the item's getMfo value,
 * name, title, text and info into them. The status block appears with the in-process label only
 * when status equals "1" and is hidden otherwise.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uz.asbt.ipotekabank2.mobilebank.yur.R;
import uz.asbt.ipotekabank2.mobilebank.yur.model.Filial;

public class FilialAdapter extends ArrayAdapter<Filial> {
    ArrayList<Filial> list;
    Context context;
    private LayoutInflater layoutInflater;

    //constructor,call on creation
    public FilialAdapter(Context context, int resource, ArrayList<Filial> objects) {
        super(context, resource, objects);
        this.list = objects;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are refilled in place; a new row is inflated only when convertView is
        // null.
        View view = convertView;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.filial_list_item, parent, false);
        }
        //get text view
        TextView mfoText, nameText, titleText, infoText, statusText, bodyText;
        LinearLayout statusLayout;
        // The lookups are wrapped so that a ClassCastException is logged and rethrown as
        // IllegalStateException, keeping the original as its cause.
        try {
            mfoText = view.findViewById(R.id.text_view_mfo);
            nameText = view.findViewById(R.id.text_view_name);
            titleText = view.findViewById(R.id.text_view_title);
            statusLayout = view.findViewById(R.id.linear_layout_status);
            statusText = view.findViewById(R.id.text_view_status);
            bodyText = view.findViewById(R.id.text_view_text);
            infoText = view.findViewById(R.id.text_view_info);
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);

        }
        Filial filial = list.get(position);
        mfoText.setText(filial.getMfo());
        nameText.setText(filial.getName());
        titleText.setText(filial.getTitle());
        // Status must be non-null. Both branches set visibility so a recycled row never keeps the
        // status block of a previous filial: "1" shows it, and "0" or any other string sets GONE,
        // which also frees its space.
        if (filial.getStatus().equals("1")) {
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(context.getString(R.string.status_process));
        } else
            statusLayout.setVisibility(View.GONE);
        bodyText.setText(filial.getText());
        infoText.setText(filial.getInfo());
        return view;
    }
}
