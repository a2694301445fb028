/*
 * Row model for the preference table that can also be passed between Android components as a
 * Parcelable. Room stores id, type, the name fields, mimeType and isDefault. isEnable and
 * isChecked are marked @Ignore, so they exist only in memory and in parcels. writeToParcel and the
 * Parcel constructor must handle the fields in the same order and with the same types, because
 * CREATOR rebuilds instances through that constructor.
 */
package com.lenovo.leos.cloud.lcp.preference.data.entry

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "preference")
class PreferenceInfo() : Parcelable {

    /**
     * With autoGenerate, an id of 0 tells Room to assign a new key on insert.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var type = 0

    var typeName: String? = null

    var mimeType: String? = null

    var packageName: String? = null

    var activityName: String? = null

    var appName: String? = null

    var activityLabel: String? = null

    var isDefault: Boolean = false

    /**
     * Not a table column, so rows read from the database always start with true.
     */
    @Ignore
    var isEnable = true

    /**
     * Not a table column, so rows read from the database always start with false.
     */
    @Ignore
    var isChecked = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeString(typeName)
        parcel.writeString(mimeType)
        parcel.writeString(packageName)
        parcel.writeString(activityName)
        parcel.writeString(appName)
        parcel.writeString(activityLabel)
        // Each Boolean is written as one byte, 1 or 0. On reading, any nonzero byte counts as
        // true.
        parcel.writeByte(if (isDefault) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isEnable) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isChecked) 1.toByte() else 0.toByte())
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A field added to one side but not
     * the other shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        this.id = parcel.readLong()
        this.type = parcel.readInt()
        this.typeName = parcel.readString()
        this.mimeType = parcel.readString()
        this.packageName = parcel.readString()
        this.activityName = parcel.readString()
        this.appName = parcel.readString()
        this.activityLabel = parcel.readString()
        this.isDefault = parcel.readByte() != 0.toByte()
        this.isEnable = parcel.readByte() != 0.toByte()
        this.isChecked = parcel.readByte() != 0.toByte()
    }

    companion object CREATOR : Parcelable.Creator<PreferenceInfo> {

        override fun createFromParcel(parcel: Parcel): PreferenceInfo {
            return PreferenceInfo(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, to be filled by the caller.
         */
        override fun newArray(size: Int): Array<PreferenceInfo?> {
            return arrayOfNulls(size)
        }

    }
}
