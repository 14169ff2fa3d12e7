/*
 * Region node for a selectable list: Gson fills group, id, name, sort and type, while icon,
 * itemType and isChecked hold display state. getReginId joins id and type into one key, and the
 * parcel form carries only id and name. Each constructor starts from type 0, itemType 2 and
 * unchecked before applying its arguments.
 */
package com.galtenor.kxqp.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CityBean implements Parcelable {
    public static final int GROUP_COMMON = 0;
    public static final int GROUP_FAST = 1;
    public static final int GROUP_SPECIAL = 2;
    public static final int ITEM_TYPE_LABEL = 1;
    public static final int ITEM_TYPE_NODE = 2;
    public static final int ITEM_TYPE_NONE = 3;
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_VIP = 1;
    public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
        @Override // android.os.Parcelable.Creator
        public CityBean createFromParcel(Parcel source) {
            return new CityBean(source);
        }

        @Override // android.os.Parcelable.Creator
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };
    /**
     * The transient modifier keeps icon and itemType out of Gson reading and writing, so they get
     * values only from constructors or direct assignment.
     */
    public transient String icon;
    public boolean isChecked;
    public transient int itemType;
    @SerializedName("group")
    private int group;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("sort")
    private int sort;
    @SerializedName("type")
    private int type;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getGroup() {
        return this.group;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Example: id 12 and type 1 give 12_1. A null id gives null_1, because string concatenation
     * turns null into text.
     */
    public String getReginId() {
        return this.id + "_" + this.type;
    }

    public int getSort() {
        return this.sort;
    }

    public int getType() {
        return this.type;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CityBean{name='" + this.name + "'type='" + this.type + "'group='" + this.group + "'itemType='" + this.itemType + "'icon='" + this.icon + "'isChecked='" + this.isChecked + "', id='" + this.id + "'}";
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Only id and name are written. After a round trip the copy has type 0, itemType 2,
        // isChecked false, group and sort at 0 and icon null.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    public CityBean() {
        // These defaults are type 0 (TYPE_COMMON), itemType 2 (ITEM_TYPE_NODE) and unchecked, and
        // every constructor repeats them.
        this.type = 0;
        this.itemType = 2;
        this.isChecked = false;
    }

    protected CityBean(Parcel in) {
        this.type = 0;
        this.itemType = 2;
        this.isChecked = false;
        this.id = in.readString();
        this.name = in.readString();
    }

    public CityBean(String id, String name) {
        this.type = 0;
        this.itemType = 2;
        this.isChecked = false;
        this.id = id;
        this.name = name;
    }

    public CityBean(int group, String name, int itemType, String icon) {
        this.type = 0;
        this.itemType = 2;
        this.isChecked = false;
        this.group = group;
        this.name = name;
        // The itemType argument replaces the default of 2 set above. The id stays null, so
        // getReginId returns null_0 for such entries.
        this.itemType = itemType;
        this.icon = icon;
    }
}
