/*
 * Carries an address and a name string across Parcel boundaries. The no-argument constructor
 * leaves both null, and the Parcel constructor reads them back in the order writeToParcel wrote
 * them.
 */
package com.syteza.filemanager.trans.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MacsInfo implements Parcelable {

    private String address;
    private String name;

    public static final Parcelable.Creator<MacsInfo> CREATOR =
            new Parcelable.Creator<MacsInfo>() {
                public MacsInfo createFromParcel(Parcel in) {
                    return new MacsInfo(in);
                }

                public MacsInfo[] newArray(int size) {
                    return new MacsInfo[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * Address is written before name, and readFromParcel must read in the same order or the two
     * values swap.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(name);
    }

    private void readFromParcel(Parcel src) {
        address = src.readString();
        name = src.readString();
    }

    public MacsInfo() {
    }

    public MacsInfo(Parcel in) {
        readFromParcel(in);
    }

}
