/*
 * Parcelable task record that adds an optional extra string to the fields Tasks carries.
 * writeToParcel appends it after the base fields, and the Parcel constructor reads it back last.
 */
package com.lenovo.leos.cloud.lcp.ui

import android.os.Parcel
import android.os.Parcelable

class FileTasks : Tasks {
    private var extraValue: String? = null

    constructor(
        puid: String,
        uuid: String,
        trackEvent: String?,
        auto: Boolean,
        group: String?,
        holdType: Int,
        progress: Int,
        taskId: Int,
        status: Int,
        taskType: Int,
        result: Int,
        desc: String?="0B/0B",
        timestamp: Long=0,
        extra: String?
    ) : super(
        puid,
        uuid,
        trackEvent,
        auto,
        group,
        holdType,
        progress,
        taskId,
        status,
        taskType,
        result,desc,timestamp
    ) {
        this.extraValue = extra;
    }

    override val extra: String?
        get() = extraValue

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(extra)
    }

    companion object CREATOR : Parcelable.Creator<FileTasks> {
        override fun createFromParcel(parcel: Parcel): FileTasks {
            return FileTasks(parcel)
        }

        override fun newArray(size: Int): Array<FileTasks?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads values in the order the main constructor takes them, so this must match what
     * Tasks.writeToParcel writes, with extra last. A null puid or uuid becomes an empty string,
     * and auto is true only for a stored 1. A null desc stays null, because an explicit argument
     * overrides the "0B/0B" default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString(),
        parcel.readInt()==1,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString()
    )
}
