/*
 * Parcelable pair of a text and a float vector. The vector goes out as a length prefix followed by
 * each float, and the reader rebuilds it in the same order.
 */
package com.lenovo.aifileservice.externalInterface.function

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class VectorInfo(val text: String, val vector: List<Float>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        out.writeInt(vector.size)
        vector.forEach {
            out.writeFloat(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VectorInfo> = Creator()
    }

    class Creator : Parcelable.Creator<VectorInfo> {
        override fun createFromParcel(p: Parcel): VectorInfo {
            val text = p.readString()!!
            // The size is read first and sizes the ArrayList up front: 0 gives an empty vector, 3
            // reads three floats, and a negative value makes the ArrayList constructor throw.
            val size = p.readInt()
            val vector = ArrayList<Float>(size)
            for (i in 0 until size) {
                vector.add(p.readFloat())
            }
            return VectorInfo(text, vector)
        }

        override fun newArray(size: Int): Array<VectorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
