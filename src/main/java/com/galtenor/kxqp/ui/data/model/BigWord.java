package com.galtenor.kxqp.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable link entry holding an id, title, link and link type; AppInfo receives a list of these
 * from the JSON key title.
 */
public class BigWord implements Parcelable {
    public static final int INNER_WEBVIEW = 0;
    public static final int OUTER_BROWSER = 1;
    public static final Parcelable.Creator<BigWord> CREATOR = new Parcelable.Creator<BigWord>() {
        @Override // android.os.Parcelable.Creator
        public BigWord createFromParcel(Parcel source) {
            return new BigWord(source);
        }

        @Override // android.os.Parcelable.Creator
        public BigWord[] newArray(int size) {
            return new BigWord[size];
        }
    };
    public String link;
    public int link_type;
    public String title;
    public int tid;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // The write order tid, title, link, link_type must match the reads in the Parcel
        // constructor exactly, because a Parcel stores values without names.
        dest.writeInt(this.tid);
        dest.writeString(this.title);
        dest.writeString(this.link);
        dest.writeInt(this.link_type);
    }

    public BigWord() {
    }

    protected BigWord(Parcel in) {
        // Reads in the same order as writeToParcel; adding a field means adding it at the same
        // position on both sides.
        this.tid = in.readInt();
        this.title = in.readString();
        this.link = in.readString();
        this.link_type = in.readInt();
    }
}
