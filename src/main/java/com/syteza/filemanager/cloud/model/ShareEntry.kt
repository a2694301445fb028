/*
 * Carries a share's files, password flag, expiry, message and type across Android components as a
 * Parcelable, writing and reading the fields in one fixed order.
 */
package com.syteza.filemanager.cloud.model

import android.os.Parcel
import android.os.Parcelable
import com.syteza.filemanager.sync.LcgFile

data class ShareEntry
constructor(
        val files: List<LcgFile>, var pwdEnable: Boolean, var expire: Long,
    var message: String? = null,
    val type: String? = null) :
        Parcelable {

    // Reads fields in exactly the order writeToParcel writes them; the password flag comes back
    // true for any nonzero byte.
    constructor(parcel: Parcel) : this(
        readFiles(parcel),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelableArray(files.toTypedArray(), 0)
        parcel.writeByte(if (pwdEnable) 1 else 0)
        parcel.writeLong(expire)
        parcel.writeString(message)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareEntry> {
        override fun createFromParcel(parcel: Parcel): ShareEntry {
            return ShareEntry(parcel)
        }

        override fun newArray(size: Int): Array<ShareEntry?> {
            return arrayOfNulls(size)
        }

        /**
         * A missing array yields an empty list, and elements that are not LcgFile are dropped
         * rather than failing a cast.
         */
        private fun readFiles(parcel: Parcel): List<LcgFile> =
            parcel.readParcelableArray(LcgFile::class.java.classLoader)
                ?.filterIsInstance<LcgFile>() ?: emptyList()

    }

}
