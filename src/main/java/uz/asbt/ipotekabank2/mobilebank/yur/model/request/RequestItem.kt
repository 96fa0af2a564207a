/*
 * A Parcelable holder for one request's data, with seventeen nullable string fields, amounts,
 * rates and dates included. The Parcel constructor and writeToParcel move the fields in one fixed
 * order, and the CREATOR companion rebuilds instances from a Parcel.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.model.request

import android.os.Parcel
import android.os.Parcelable

class RequestItem() : Parcelable {

    var mfo : String? = null

    var inn : String? = null

    var nibbd : String? = null

    var idClient : String? = null

    var name : String? = null

    var id : String? = null

    var statusId : String? = null

    var status : String? = null

    var dateDoc : String? = null

    var srok : String? = null

    var cel : String? = null

    var obesp : String? = null

    var currency : String? = null

    var sum : String? = null

    var procMin : String? = null

    var procMax : String? = null

    var date : String? = null

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        mfo = parcel.readString()
        inn = parcel.readString()
        nibbd = parcel.readString()
        idClient = parcel.readString()
        name = parcel.readString()
        id = parcel.readString()
        statusId = parcel.readString()
        status = parcel.readString()
        dateDoc = parcel.readString()
        srok = parcel.readString()
        cel = parcel.readString()
        obesp = parcel.readString()
        currency = parcel.readString()
        sum = parcel.readString()
        procMin = parcel.readString()
        procMax = parcel.readString()
        date = parcel.readString()
    }

    /**
     * Each field is written as a possibly null string, so nulls survive the round trip through the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mfo)
        parcel.writeString(inn)
        parcel.writeString(nibbd)
        parcel.writeString(idClient)
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(statusId)
        parcel.writeString(status)
        parcel.writeString(dateDoc)
        parcel.writeString(srok)
        parcel.writeString(cel)
        parcel.writeString(obesp)
        parcel.writeString(currency)
        parcel.writeString(sum)
        parcel.writeString(procMin)
        parcel.writeString(procMax)
        parcel.writeString(date)
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find the static CREATOR field it needs to rebuild a RequestItem
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RequestItem> {
        override fun createFromParcel(parcel: Parcel): RequestItem {
            return RequestItem(parcel)
        }

        /**
         * Returns an all-null array of the given size for the caller to fill.
         */
        override fun newArray(size: Int): Array<RequestItem?> {
            return arrayOfNulls(size)
        }
    }


}
