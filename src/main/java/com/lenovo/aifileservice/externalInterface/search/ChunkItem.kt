/*
 * Carries one matched text slice of a search, with its score, surrounding context and the
 * searching package, across process boundaries as a Parcelable; writeToParcel and the Parcel
 * constructor must keep the same field order, because values are read back by position only.
 */
package com.lenovo.aifileservice.externalInterface.search

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 切片信息
 */
@Keep
data class ChunkItem(
    /**
     * 切片id
     */
    val textID: String,

    /**
     * 切片分数
     */
    val similarity: Double,

    /**
     * 切片的文本内容
     */
    val sliceText: String,

    /**
     * 该切片的前文内容
     */
    val prefixSliceTexts: List<String>,

    /**
     * 该切片的后文内容
     */
    val suffixTexts: List<String>,

    /**
     * 执行搜索的包名
     */
    val packageName: String

) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; a null string becomes an empty
     * string and a null list an empty list, so no field is built as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.createStringArrayList() ?: emptyList(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readString() ?: ""
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(textID)
        parcel.writeDouble(similarity)
        parcel.writeString(sliceText)
        parcel.writeStringList(prefixSliceTexts)
        parcel.writeStringList(suffixTexts)
        parcel.writeString(packageName)
    }

    companion object CREATOR : Parcelable.Creator<ChunkItem> {
        override fun createFromParcel(parcel: Parcel): ChunkItem {
            return ChunkItem(parcel)
        }

        override fun newArray(size: Int): Array<ChunkItem?> {
            return arrayOfNulls(size)
        }
    }
}
