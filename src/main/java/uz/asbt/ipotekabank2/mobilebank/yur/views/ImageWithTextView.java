/*
 * A picture with a caption under it (android:src and android:text), used as a toggle in the chat's
 * attachment sheet: setEnabledColor tints it to show whether the attachment is chosen.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageWithTextView extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};
    private final ImageView imageView;
    private final TextView textView;

    public ImageWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        textView = new TextView(context);
        addView(imageView);
        addView(textView);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        imageView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();
        setEnabledColor(false);
    }

    public void setEnabledColor(boolean enabled) {
        int color = enabled ? Color.rgb(0, 121, 107) : Color.GRAY;
        imageView.setColorFilter(color);
        textView.setTextColor(color);
    }
}
