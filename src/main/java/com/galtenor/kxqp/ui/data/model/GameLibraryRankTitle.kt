/*
 * Parcelable ranking header holding an id plus a mutable alias. The parcel constructor reads id
 * then alias in the same order writeToParcel writes them, and CREATOR rebuilds instances from that
 * layout; a null string read from the parcel becomes "".
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 游戏库-排行榜-头部数据
 *
 * id
 * alias 别名
 *
 */
data class GameLibraryRankTitle(val id: String): Parcelable {

    /**
     * Declared in the body, so the data-class equals, hashCode, copy and toString ignore alias.
     */
    var alias: String = ""

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    ) {
        alias = parcel.readString()?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(alias)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameLibraryRankTitle> {
        override fun createFromParcel(parcel: Parcel): GameLibraryRankTitle {
            return GameLibraryRankTitle(parcel)
        }

        override fun newArray(size: Int): Array<GameLibraryRankTitle?> {
            return arrayOfNulls(size)
        }
    }
}
