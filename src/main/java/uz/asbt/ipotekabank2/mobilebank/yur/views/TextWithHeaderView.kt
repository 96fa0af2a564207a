/*
 * A LinearLayout that inflates a header and a value TextView into itself and exposes their text
 * and colours as properties. Each property setter stores the value and pushes it to its TextView.
 * XML attributes go through these setters once the views are found.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import uz.asbt.ipotekabank2.mobilebank.yur.R

class TextWithHeaderView : LinearLayout {

    private var textViewHeader: TextView? = null
    private var textViewValue: TextView? = null

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * init runs before initAttrs because the setters reach the TextViews through references that
     * init fills; with no views yet, the safe calls would skip them and the XML values would not
     * show.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
        initAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
        initAttrs(attrs)
    }

    private fun init() {
        // With this as the root, the layout's views are attached to this view, so findViewById
        // finds the inflated children.
        val view = inflate(context, R.layout.layout_text_header_view, this)
        textViewHeader = view.findViewById(R.id.text_header)
        textViewValue = view.findViewById(R.id.text_value)
    }

    private fun initAttrs(attrs: AttributeSet?) {

        // A view built in code has no attribute set, so its properties stay null until set.
        if (attrs != null) {

            // Values are read by their TextWithHeaderView styleable index; a colour the XML
            // leaves out stays null, so the TextView keeps its own.
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.TextWithHeaderView)
            headerText = attributes.getString(R.styleable.TextWithHeaderView_headerText)
            valueText = attributes.getString(R.styleable.TextWithHeaderView_valueText)
            valueColor = if (attributes.hasValue(R.styleable.TextWithHeaderView_valueColor))
                attributes.getColor(R.styleable.TextWithHeaderView_valueColor, 0) else null
            headerColor = if (attributes.hasValue(R.styleable.TextWithHeaderView_headerColor))
                attributes.getColor(R.styleable.TextWithHeaderView_headerColor, 1911) else null
            attributes.recycle()

        }

    }

    /**
     * This initializer sets only the backing field and runs before any constructor body, so values
     * assigned in initAttrs are not overwritten.
     */
    var headerText : String? = null
        set(value) {
            field = value
            textViewHeader?.text = field
            // Asks for a redraw and a new measure, since new text can change the size.
            textViewHeader?.invalidate()
            textViewHeader?.requestLayout()
        }

    var headerColor: Int? = null
        set(value) {
            field = value
            // A null colour is stored but not applied, so the TextView keeps its last colour.
            if (field != null) textViewHeader?.setTextColor(field as Int)
        }

    var valueText : String? = null
        set(value) {
            field = value
            textViewValue?.text = field
            textViewValue?.invalidate()
            textViewValue?.requestLayout()
        }

    var valueColor: Int? = null
        set(value) {
            field = value
            if (field != null) textViewValue?.setTextColor(field as Int)
        }

}
