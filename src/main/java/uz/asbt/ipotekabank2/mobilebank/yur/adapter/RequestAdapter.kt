/*
 * Shows RequestItem rows in a RecyclerView, inflating one layout_request row per item. Callers
 * assign items, which redraws the whole list, and may assign itemClicked. Each bind passes the
 * current callback to the holder, which fills five text fields and looks up the item's currency
 * alias in Currency.get().
 */
package uz.asbt.ipotekabank2.mobilebank.yur.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import uz.asbt.ipotekabank2.mobilebank.yur.R
import uz.asbt.ipotekabank2.mobilebank.yur.model.Currency
import uz.asbt.ipotekabank2.mobilebank.yur.model.request.RequestItem

class RequestAdapter : RecyclerView.Adapter<RequestAdapter.VH>() {

    var items: List<RequestItem>? = null
        set(value) {
            field = value
            // No diff is computed, so every row is rebound, and assigning null empties the list
            // through getItemCount.
            notifyDataSetChanged()
        }

    /**
     * This is read at bind time, so a callback set after rows are bound reaches them only once
     * they are rebound.
     */
    var itemClicked: ((RequestItem?) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        return VH(inflater.inflate(R.layout.layout_request, parent, false))
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: VH, position: Int) {
        // getOrNull returns null for an index past the end, and a null item leaves every text
        // field empty.
        holder.bind(items?.getOrNull(position), itemClicked)
    }


    class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, so bind does not search the layout on every
         * rebind.
         */
        private val textName = view.findViewById<TextView>(R.id.text_name)
        private val textStatus = view.findViewById<TextView>(R.id.text_status)
        private val textDate = view.findViewById<TextView>(R.id.text_date)
        private val textAmount = view.findViewById<TextView>(R.id.text_amount)
        private val textCurrency = view.findViewById<TextView>(R.id.text_currency)

        fun bind(item: RequestItem?, itemClicked: ((RequestItem?) -> Unit)? = null) {
            // The listener is replaced on each bind, so a recycled view reports the item it now
            // shows, not the one it showed earlier.
            itemView.setOnClickListener { itemClicked?.invoke(item) }
            textName.text = item?.name
            textStatus.text = item?.status
            textDate.text = item?.dateDoc
            textAmount.text = item?.sum
            // Show the currency alias matching the item's numeric currency code
            textCurrency.text =
                Currency.get().find { it.code == item?.currency }?.alias
        }
    }
}
