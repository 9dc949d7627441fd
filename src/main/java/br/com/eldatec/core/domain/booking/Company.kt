/*
 * Wraps a single numeric id so it can travel through an Android Parcel as one long.
 */
package br.com.eldatec.core.domain.booking

import android.os.Parcel
import android.os.Parcelable

data class Company(var id: Long = 0) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
    }

    companion object CREATOR : Parcelable.Creator<Company> {
        /**
         * Reads back the one long that writeToParcel writes, so the two must stay in the same
         * order.
         */
        override fun createFromParcel(parcel: Parcel): Company {
            return Company(parcel.readLong())
        }

        override fun newArray(size: Int): Array<Company?> {
            return arrayOfNulls(size)
        }
    }
}
