package com.alvonor.smartconnect.plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A device paired through Smart Connect, as the host reports it; field order in writeToParcel
 * must match the Parcel constructor exactly.
 */
public class PluginRemoteClient implements Parcelable {
    public static final Parcelable.Creator<PluginRemoteClient> CREATOR = new Parcelable.Creator<PluginRemoteClient>() {
        @Override
        public PluginRemoteClient createFromParcel(Parcel parcel) {
            return new PluginRemoteClient(parcel);
        }

        @Override
        public PluginRemoteClient[] newArray(int size) {
            return new PluginRemoteClient[size];
        }
    };
    private String id;
    private String name;
    private String sku;
    private int type;
    private int state;

    public PluginRemoteClient() {}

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

    /**
     * 1 is online.
     */
    public int getState() {
        return this.state;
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

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "PluginRemoteClient{id='" + this.id + "', name='" + this.name + "', sku='" + this.sku + "', type=" + this.type + ", state=" + this.state + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.sku);
        parcel.writeInt(this.type);
        parcel.writeInt(this.state);
    }

    protected PluginRemoteClient(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.sku = parcel.readString();
        this.type = parcel.readInt();
        this.state = parcel.readInt();
    }
}
