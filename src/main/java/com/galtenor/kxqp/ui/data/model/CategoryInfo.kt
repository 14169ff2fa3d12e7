/*
 * Carries a category id and name through a Parcel so it can be passed between Android components.
 * The parcel holds id first, then category.
 */
package com.galtenor.kxqp.ui.data.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class CategoryInfo(
    val id: String
) : Parcelable {
    var category: String = ""

    constructor(parcel: Parcel) : this(
        parcel.readString()?: "") {
        // This must read in the same order writeToParcel writes. A null string that is read back
        // becomes empty.
        category = parcel.readString()?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryInfo> {
        override fun createFromParcel(parcel: Parcel): CategoryInfo {
            return CategoryInfo(parcel)
        }

        override fun newArray(size: Int): Array<CategoryInfo?> {
            return arrayOfNulls(size)
        }
    }

}
