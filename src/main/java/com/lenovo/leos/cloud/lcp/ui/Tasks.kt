/*
 * Holds one task's identity, state and progress, and carries it between components as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. CREATOR rebuilds instances through that constructor. Equality and hashing use only puid
 * and taskId, so two instances that differ only in progress or status still count as the same
 * task.
 */
package com.lenovo.leos.cloud.lcp.ui

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

open class Tasks(
    var puid: String,
    var uuid: String,
    var trackEvent: String?,
    var auto: Boolean,
    var group: String?,
    var holdType: Int,
    var progress: Int,
    var taskId: Int,
    var status: Int,
    var taskType: Int,
    var result: Int,
    var desc: String? = "0B/0B",
    var timestamp: Long = 0
) : Parcelable {

    /**
     * Subclasses may override this; it is neither written to nor read from the parcel.
     */
    open val extra: String?
        get() = null

    /**
     * A null puid or uuid becomes an empty string. desc is taken as read, so the "0B/0B" default
     * does not apply here and desc may come back null. auto is stored as 1 for true and 0 for
     * false.
     */
    constructor(parcel: Parcel) : this(
        puid = parcel.readString() ?: "",
        uuid = parcel.readString() ?: "",
        trackEvent = parcel.readString(),
        auto = parcel.readInt() == 1,
        group = parcel.readString(),
        holdType = parcel.readInt(),
        progress = parcel.readInt(),
        taskId = parcel.readInt(),
        status = parcel.readInt(),
        taskType = parcel.readInt(),
        result = parcel.readInt(),
        desc = parcel.readString(),
        timestamp = parcel.readLong()
    )

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in the parcel constructor. A new field has to be
     * added at the same position on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(puid)
        dest.writeString(uuid)
        dest.writeString(trackEvent)
        dest.writeInt(if (auto) 1 else 0)
        dest.writeString(group)
        dest.writeInt(holdType)
        dest.writeInt(progress)
        dest.writeInt(taskId)
        dest.writeInt(status)
        dest.writeInt(taskType)
        dest.writeInt(result)
        dest.writeString(desc)
        dest.writeLong(timestamp)
    }

    /**
     * super.equals is the identity check; after that, any Tasks with equal puid and taskId is
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (super.equals(other)) {
            return true
        }
        return other is Tasks &&
            other.puid == puid &&
            other.taskId == taskId
    }

    override fun hashCode(): Int {
        // Stays consistent with equals by hashing only puid and taskId; for example, an empty puid
        // with taskId 5 gives 0 * 31 + 5 = 5.
        return (if (TextUtils.isEmpty(puid)) 0 else puid.hashCode()) * 31 + taskId
    }

    // Parcelable Creator
    companion object CREATOR : Parcelable.Creator<Tasks> {
        override fun createFromParcel(parcel: Parcel): Tasks = Tasks(parcel)

        override fun newArray(size: Int): Array<Tasks?> = arrayOfNulls(size)
    }
}
