/*
 * Describes a currency by its numeric code, letter alias and name string resource, and supplies a
 * fixed list of eight. get() builds new objects on every call, so a caller that changes the
 * returned list or its entries does not affect other callers.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model

import uz.asbt.ipotekabank2.mobilebank.yur.R

class Currency {
    /**
     * Held as text and matched against RequestItem.currency by string equality, so "840" finds USD
     * but "0840" finds nothing.
     */
    var code: String? = null
    var alias: String? = null
    /**
     * This is a string resource id that the caller resolves when it needs the currency name.
     */
    var titleId: Int? = null

    companion object {
        fun get(): ArrayList<Currency> {
            val currencys = arrayOf(
                Currency().apply {
                    alias = "USD"
                    code = "840"
                    titleId = R.string.american_dollar
                },
                Currency().apply {
                    alias = "EUR"
                    code = "978"
                    titleId = R.string.euro
                },
                Currency().apply {
                    alias = "RUB"
                    code = "643"
                    titleId = R.string.rubl
                },
                Currency().apply {
                    alias = "CNY"
                    code = "156"
                    titleId = R.string.yuan
                },
                Currency().apply {
                    alias = "CHF"
                    code = "756"
                    titleId = R.string.frank
                },
                Currency().apply {
                    alias = "GBP"
                    code = "826"
                    titleId = R.string.funt
                },
                Currency().apply {
                    alias = "KZT"
                    code = "398"
                    titleId = R.string.tenge
                },
                Currency().apply {
                    alias = "JPY"
                    code = "392"
                    titleId = R.string.yen
                }
            )
            // Spreads the array into a new mutable ArrayList in the listed order, with USD at
            // index 0 and JPY at index 7.
            return kotlin.collections.arrayListOf(*currencys)
        }

    }
}
