/*
 * Carries one task's identity, status, parameters and holder information between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. equals treats two
 * instances as the same task when they share puid and taskId, or uuid.
 */
package com.lenovo.leos.cloud.lcp.dao.vo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;

public class TaskInfo implements Parcelable {
    public String puid;
    public int taskId;
    public String trackEvent;
    public int status;
    public String extra;
    public String uuid;
    public boolean isAuto;
    public Bundle params;
    public MessageCenter.HolderType holderType;
    public TaskHolder.TaskType taskType;
    public int result;
    public String group;
    public int holderStatus;
    public long createTime;

    public TaskInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeInt(taskId);
        dest.writeString(trackEvent);
        dest.writeInt(status);
        dest.writeString(extra);
        dest.writeString(uuid);
        // The boolean is stored as a byte, 1 for true and 0 for false, and the constructor reads
        // any nonzero byte as true.
        dest.writeByte((byte) (isAuto ? 1 : 0));
        dest.writeBundle(params);
        // Both enums are written as ints, holderType through Index() and taskType through its
        // ordinal, so both must be non-null here; the constructor converts them back with getValue
        // and valueOf.
        dest.writeInt(holderType.Index());
        dest.writeInt(taskType.ordinal());
        dest.writeInt(result);
        dest.writeString(group);
        dest.writeInt(holderStatus);
        dest.writeLong(createTime);
    }

    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    protected TaskInfo(Parcel in) {
        puid = in.readString();
        taskId = in.readInt();
        trackEvent = in.readString();
        status = in.readInt();
        extra = in.readString();
        uuid = in.readString();
        isAuto = in.readByte() != 0;
        // Unpacks params with the Bundle class loader.
        params = in.readBundle(Bundle.class.getClassLoader());
        holderType = MessageCenter.HolderType.getValue(in.readInt());
        taskType = TaskHolder.TaskType.valueOf(in.readInt());
        result = in.readInt();
        group = in.readString();
        holderStatus = in.readInt();
        createTime = in.readLong();
    }

    /**
     * Two instances match when the base class reports equality, when puid and taskId both agree,
     * or when uuid agrees even though puid or taskId differ.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof TaskInfo) {
            if (puid.equals(((TaskInfo) o).puid) && (taskId == ((TaskInfo) o).taskId)) {
                return true;
            }
        }
        if (o instanceof TaskInfo) {
            if (uuid.equals(((TaskInfo) o).uuid)) {
                return true;
            }
        }
        return false;
    }
}
