package com.alvonor.smartconnect.plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * This device as the Smart Connect host knows it; field order in writeToParcel must match the
 * Parcel constructor exactly.
 */
public class LocalDeviceInfo implements Parcelable {
    public static final Parcelable.Creator<LocalDeviceInfo> CREATOR = new Parcelable.Creator<LocalDeviceInfo>() {
        @Override
        public LocalDeviceInfo createFromParcel(Parcel parcel) {
            return new LocalDeviceInfo(parcel);
        }

        @Override
        public LocalDeviceInfo[] newArray(int size) {
            return new LocalDeviceInfo[size];
        }
    };
    private String id;
    private String name;
    private String sku;
    private int type;

    public LocalDeviceInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSku() {
        return this.sku;
    }

    public int getType() {
        return this.type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LocalDeviceInfo{id='" + this.id + "', name='" + this.name + "', sku='" + this.sku + "', type=" + this.type + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.sku);
        parcel.writeInt(this.type);
    }

    protected LocalDeviceInfo(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.sku = parcel.readString();
        this.type = parcel.readInt();
    }
}
