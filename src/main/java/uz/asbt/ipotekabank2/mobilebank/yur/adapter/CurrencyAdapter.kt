/*
 * An ArrayAdapter of Currency items that adds no behaviour of its own: each constructor forwards
 * its arguments unchanged to the matching ArrayAdapter constructor, so rows are drawn by
 * ArrayAdapter's default view logic.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter

import android.content.Context
import android.widget.ArrayAdapter

import uz.asbt.ipotekabank2.mobilebank.yur.model.Currency

/**
 * The resource argument is a row layout id, and textViewResourceId picks the text view inside it.
 */
class CurrencyAdapter : ArrayAdapter<Currency> {

    constructor(
        context: Context,
        resource: Int,
    ) : super(context, resource)

    constructor(
        context: Context,
        resource: Int,
        textViewResourceId: Int
    ) : super(context, resource, textViewResourceId)

    /**
     * The Array and List forms start with those items, while the other forms start empty.
     */
    constructor(
        context: Context, resource: Int, objects: Array<out Currency>
    ) : super(context, resource, objects)

    constructor(
        context: Context, resource: Int, textViewResourceId: Int, objects: Array<out Currency>
    ) : super(context, resource, textViewResourceId, objects)

    constructor(
        context: Context, resource: Int, objects: List<Currency>
    ) : super(context, resource, objects)

    constructor(
        context: Context, resource: Int, textViewResourceId: Int, objects: List<Currency>
    ) : super(context, resource, textViewResourceId, objects)
}
