/*
 * Shows the number typed into an EditText with a space between each group of three digits, as
 * "1 500 000"; whoever reads the field removes the spaces again.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class NumberTextWatcherForThousand implements TextWatcher {
    private final EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces from the previous pass are stripped first, so grouping always starts from the
        // bare characters; anything else typed is kept and counted like a digit.
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before position i when the count of characters from i to the end is a
            // multiple of three: for "1500000" (7 long), spaces fall before i=1 and i=4, giving "1
            // 500 000".
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // setText fires this watcher again, so the watcher is detached around the rewrite; the
        // equality check also stops a loop when nothing changed.
        if (!grouped.toString().equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(grouped);
            // The cursor goes to the end because the inserted spaces shift every offset.
            editText.setSelection(grouped.length());
            editText.addTextChangedListener(this);
        }
    }
}
