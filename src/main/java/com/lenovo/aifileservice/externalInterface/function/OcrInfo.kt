/*
 * Parcelable pair of an optional text and a required image path, written and read in the same
 * fixed order.
 */
package com.lenovo.aifileservice.externalInterface.function

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class OcrInfo(val text: String?, val imagePath: String):Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeString(imagePath)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrInfo> = Creator()
    }

    class Creator : Parcelable.Creator<OcrInfo> {
        override fun createFromParcel(p: Parcel): OcrInfo {
            val text = p.readString()
            // The !! throws NullPointerException if the parcel holds a null string at this
            // position, even though text above may be null.
            val imagePath = p.readString()!!
            return OcrInfo(text, imagePath)
        }

        override fun newArray(size: Int): Array<OcrInfo?> {
            return arrayOfNulls(size)
        }
    }
}
