/*
 * Holds a channel's local and remote ids, local and remote IP lists, connect type and state, and
 * carries them across Android Parcels. writeToParcel and the Parcel constructor must handle the
 * six fields in the same order. CREATOR is the hook Android uses to rebuild instances. The
 * no-argument constructor plus setters build one by hand.
 */
package com.alvonor.smartconnect.plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

public class ChannelInfo implements Parcelable {
    /**
     * Android looks this static field up by name when unparceling; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Parcelable.Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel parcel) {
            return new ChannelInfo(parcel);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };
    private int connectType;
    private String localId;
    private List<String> localIp;
    private String remoteId;
    private List<String> remoteIp;
    private int state;

    public ChannelInfo() {}

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public int getConnectType() {
        return this.connectType;
    }

    public String getLocalId() {
        return this.localId;
    }

    public List<String> getLocalIp() {
        return this.localIp;
    }

    public String getRemoteId() {
        return this.remoteId;
    }

    public List<String> getRemoteIp() {
        return this.remoteIp;
    }

    public int getState() {
        return this.state;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setLocalIp(List<String> localIp) {
        this.localIp = localIp;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setRemoteIp(List<String> remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ChannelInfo{localId='" + this.localId + "', remoteId='" + this.remoteId + "', localIp=" + this.localIp + ", remoteIp=" + this.remoteIp + ", connectType=" + this.connectType + ", state=" + this.state + '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The order is two strings, then two string lists, then two ints, and the Parcel
        // constructor reads them back in exactly this order. Reordering one side without the other
        // shifts every field.
        parcel.writeString(this.localId);
        parcel.writeString(this.remoteId);
        parcel.writeStringList(this.localIp);
        parcel.writeStringList(this.remoteIp);
        parcel.writeInt(this.connectType);
        parcel.writeInt(this.state);
    }

    protected ChannelInfo(Parcel parcel) {
        this.localId = parcel.readString();
        this.remoteId = parcel.readString();
        // Returns a new ArrayList, or null when a null list was written.
        this.localIp = parcel.createStringArrayList();
        this.remoteIp = parcel.createStringArrayList();
        this.connectType = parcel.readInt();
        this.state = parcel.readInt();
    }
}
