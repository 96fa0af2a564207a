/*
 * Adapts the recipient cards of a card payment to a spinner; each entry shows the card's name.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import uz.asbt.ipotekabank2.mobilebank.yur.model.Card;

public class CardAdapter extends ArrayAdapter<Card> {

    public CardAdapter(Context context, int resource, ArrayList<Card> objects) {
        super(context, resource, objects);
    }
}
