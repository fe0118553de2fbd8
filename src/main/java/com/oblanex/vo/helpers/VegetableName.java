/*
 * Carries one simple vegetable name with its id and the number of vegetables linked to it, and can
 * be put into an Intent as a Parcelable. The Parcel constructor reads id, name and linked in the
 * same order writeToParcel writes them. Changing one order without the other would swap or corrupt
 * the fields.
 */
package com.oblanex.vo.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of FRUIT_SIMPLE: the simple name shown in the vegetable list, with the number of FRUITS
 * rows linked to it through simple_id.
 */
public class VegetableName implements Parcelable {

    public int id;
    public String name;
    public int linked;

    public VegetableName(int id, String name, int linked) {
        this.id = id;
        this.name = name;
        this.linked = linked;
    }

    public VegetableName(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.linked = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(linked);
    }

    /**
     * The framework uses this to rebuild the object when an extra such as "vegetable_name" is read
     * back.
     */
    public static final Parcelable.Creator<VegetableName> CREATOR = new Parcelable.Creator<VegetableName>() {
        public VegetableName createFromParcel(Parcel in) {
            return new VegetableName(in);
        }

        public VegetableName[] newArray(int size) {
            return new VegetableName[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLinked() {
        return linked;
    }
}
