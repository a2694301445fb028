/*
 * Parcelable result laid out like OcrResult, but with a VectorInfo nested in the field named
 * ocrInfo. It carries a success flag, an optional error code and message, and the optional vector
 * info, and each nullable field is led by a 0/1 presence marker that createFromParcel checks in
 * the same order it was written.
 */
package com.lenovo.aifileservice.externalInterface.function

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class VectorizeTextResult(
    val result: Boolean = false,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val ocrInfo: VectorInfo? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (result) 1 else 0)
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
            ocrInfo.writeToParcel(out, flags)
        }
    }

    companion object {
        const val WORK_QUEUE_IS_BUSY = 101
        const val WORK_QUEUE_IS_UNAVAILABLE = 102
        const val OTHER_ERROR = 100

        @JvmField
        val CREATOR: Parcelable.Creator<VectorizeTextResult> = Creator()
    }

    class Creator : Parcelable.Creator<VectorizeTextResult> {
        override fun createFromParcel(p: Parcel): VectorizeTextResult {
            val result = p.readInt() != 0
            // The first readInt is the presence marker, and a second int is read as the code only
            // when that marker is nonzero, so a null errorCode takes one int and a set one takes
            // two.
            val errorCode = if (p.readInt() == 0) null else p.readInt()
            val errorMessage = p.readString()
            // A 0 marker leaves ocrInfo null without reading further, which matches the single 0
            // that writeToParcel emits for a missing vector.
            val ocrInfo = if (p.readInt() == 0) null else VectorInfo.CREATOR.createFromParcel(p)
            return VectorizeTextResult(result, errorCode, errorMessage, ocrInfo)
        }

        override fun newArray(size: Int): Array<VectorizeTextResult?> {
            return arrayOfNulls(size)
        }
    }
}
