/*
 * Parcelable pair of string lists, normal and vip, written to and rebuilt from an Android Parcel
 * so the pair can travel in bundles and intents.
 */
package com.galtenor.kxqp.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Areas implements Parcelable {
    public static final Parcelable.Creator<Areas> CREATOR = new Parcelable.Creator<Areas>() {
        @Override // android.os.Parcelable.Creator
        public Areas createFromParcel(Parcel source) {
            return new Areas(source);
        }

        @Override // android.os.Parcelable.Creator
        public Areas[] newArray(int size) {
            return new Areas[size];
        }
    };
    public List<String> normal;
    public List<String> vip;

    protected Areas(Parcel in) {
        // Reads must follow the write order in writeToParcel, normal first and then vip; swapping
        // either side would put each list in the other's field.
        this.normal = in.createStringArrayList();
        this.vip = in.createStringArrayList();
    }

    public Areas() {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.normal);
        dest.writeStringList(this.vip);
    }
}
