/*
 * Parcelable result carrying a success flag, an optional error code and message, and an optional
 * nested OcrInfo. The nullable int and the nested object are each preceded by a 0/1 presence
 * marker, and createFromParcel reads the fields in exactly the order writeToParcel writes them.
 */
package com.lenovo.aifileservice.externalInterface.function

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class OcrResult(
    val result: Boolean = false,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val ocrInfo: OcrInfo? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (result) 1 else 0)
        // Parcel has no nullable int, so a 0 marker stands for null and a 1 marker is followed by
        // the value; for example, errorCode 101 writes 1 and then 101.
        if (errorCode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(errorCode)
        }
        out.writeString(errorMessage)
        if (ocrInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The nested info is written inline, not through writeParcelable, so the reader must
            // call OcrInfo.CREATOR right after the marker.
            ocrInfo.writeToParcel(out, flags)
        }
    }

    companion object {
        const val WORK_QUEUE_IS_BUSY = 101
        const val WORK_QUEUE_IS_UNAVAILABLE = 102
        const val OTHER_ERROR = 100

        @JvmField
        val CREATOR: Parcelable.Creator<OcrResult> = Creator()
    }

    class Creator : Parcelable.Creator<OcrResult> {
        override fun createFromParcel(p: Parcel): OcrResult {
            val result = p.readInt() != 0
            val errorCode = if (p.readInt() == 0) null else p.readInt()
            val errorMessage = p.readString()
            val ocrInfo = if (p.readInt() == 0) null else OcrInfo.CREATOR.createFromParcel(p)
            return OcrResult(result, errorCode, errorMessage, ocrInfo)
        }

        override fun newArray(size: Int): Array<OcrResult?> {
            return arrayOfNulls(size)
        }
    }
}
