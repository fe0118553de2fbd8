/*
 * Holds one vegetable record and lets it cross Android components as a Parcelable: writeToParcel
 * flattens the five fields, and the Parcel constructor, reached through CREATOR, rebuilds them.
 */
package com.oblanex.vo.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class Vegetable implements Parcelable {

    public int id;
    public String long_description;
    public String common_name;
    public int name_id;
    public int grams_in_cup;

    public Vegetable() {
    }

    public Vegetable(int id, String long_description, String common_name, int name_id, int grams_in_cup) {
        this.id = id;
        this.long_description = long_description;
        this.common_name = common_name;
        this.name_id = name_id;
        this.grams_in_cup = grams_in_cup;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, string, string, int, int);
     * changing one side without the other shifts every later value.
     */
    public Vegetable(Parcel in) {
        this.id = in.readInt();
        this.long_description = in.readString();
        this.common_name = in.readString();
        this.name_id = in.readInt();
        this.grams_in_cup = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(long_description);
        out.writeString(common_name);
        out.writeInt(name_id);
        out.writeInt(grams_in_cup);
    }

    /**
     * Raw Creator type, so createFromParcel returns Object and callers cast it to Vegetable.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return new Vegetable(in);
        }

        public Object[] newArray(int size) {
            return new Vegetable[size];
        }
    };

    /**
     * 0 signals that no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLong_description() {
        return long_description;
    }

    public void setLong_description(String long_description) {
        this.long_description = long_description;
    }

    public String getCommon_name() {
        return common_name;
    }

    public void setCommon_name(String common_name) {
        this.common_name = common_name;
    }

    public int getName_id() {
        return name_id;
    }

    public void setName_id(int name_id) {
        this.name_id = name_id;
    }

    public int getGrams_in_cup() {
        return grams_in_cup;
    }

    public void setGrams_in_cup(int grams_in_cup) {
        this.grams_in_cup = grams_in_cup;
    }
}
