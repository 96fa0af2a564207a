/*
 * Adapts a list of Control items to rows of control_list_item for an AdapterView. getView reuses a
 * recycled row when one is given, looks up its five views, and fills the title (upper-cased), text
 * and info from the item at that position. A status of "1" shows the status block with the
 * in-process label; any other value hides it.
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
import uz.asbt.ipotekabank2.mobilebank.yur.model.Control;

public class ControlAdapter extends ArrayAdapter<Control> {
    ArrayList<Control> list;
    Context context;
    private LayoutInflater layoutInflater;

    //constructor,call on creation
    public ControlAdapter(Context context, int resource, ArrayList<Control> objects) {
        super(context, resource, objects);
        this.list = objects;
        this.context = context;
        // The inflater is fetched once here and reused for every new row.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A row is inflated only when no recycled view is offered; otherwise the old row is
        // refilled in place.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.control_list_item, parent, false);
        }
        //get text view
        TextView titleText;
        TextView bodyText;
        TextView statusText;
        TextView info;
        LinearLayout linearLayoutStatus;
        // A ClassCastException from the lookups is logged and rethrown as IllegalStateException,
        // with the original as its cause.
        try {
            titleText = view.findViewById(R.id.text_view_title);
            bodyText = view.findViewById(R.id.text_view_text);
            statusText = view.findViewById(R.id.text_view_status);
            info = view.findViewById(R.id.text_view_info);
            linearLayoutStatus = view.findViewById(R.id.linear_layout_status);
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);

        }
        Control control = list.get(position);
        // Title and status must be non-null, because toUpperCase and equals are called on them
        // directly.
        titleText.setText(control.getTitle().toUpperCase());
        bodyText.setText(control.getText());

        // Visibility is set in both branches because a recycled row may still show the status
        // block from an item it displayed before.
        if (control.getStatus().equals("1")) {
            statusText.setText(context.getString(R.string.status_process));
            linearLayoutStatus.setVisibility(View.VISIBLE);
        } else {
            linearLayoutStatus.setVisibility(View.GONE);
        }
        info.setText(control.getInfo());
        return view;
    }
}
