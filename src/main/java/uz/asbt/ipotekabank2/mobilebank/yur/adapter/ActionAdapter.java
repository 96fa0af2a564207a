/*
 * Adapts the actions of a branch control to the rows of a list: each row shows the action's text.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uz.asbt.ipotekabank2.mobilebank.yur.model.Action;

public class ActionAdapter extends ArrayAdapter<Action> {

    public ActionAdapter(Context context, int resource, ArrayList<Action> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getText());
        return view;
    }
}
