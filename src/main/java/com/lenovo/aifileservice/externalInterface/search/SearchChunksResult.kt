/*
 * Wraps the outcome of a chunk search: a success flag, an optional error code and message, and the
 * list of ChunkItem slices. It round-trips through a Parcel, and createFromSharedMemory rebuilds
 * it from a SharedMemory region that holds the marshalled bytes of such a Parcel, going map, copy,
 * unmarshall, then createFromParcel. The SharedMemory passed in is closed before that method
 * returns, on success and failure alike.
 */
package com.lenovo.aifileservice.externalInterface.search

import android.os.Parcel
import android.os.Parcelable
import android.os.SharedMemory

import androidx.annotation.Keep

import java.io.IOException
import java.nio.ByteBuffer

/**
 * 切片搜索结果
 */
@Keep
data class SearchChunksResult(
    /**
     * 数据获取结果
     */
    var result: Boolean,

    /**
     * 错误码
     * [PUBLIC_MEDIA_STORE_VECTOR_NOT_ALLOWED_VECTOR] 传递的数据包含了文件并且该文件的路径被不允许的公共媒体库路径访问
     * [SEARCH_FAILED] 搜索失败
     * [DATA_TOKEN_IS_INVALID] 数据token是无效的
     * [PERMISSION_DENIED] 没有读写公共存储目录的权限
     */
    val errorCode: Int?,

    /**
     * 错误信息
     */
    val errorMessage: String?,

    /**
     * 切片集合
     */
    val data: List<ChunkItem>?
) : Parcelable {

    /**
     * Mirrors writeToParcel: a nonzero byte means true, the null marker from writeValue brings
     * errorCode back as null, and a list written as null comes back as null rather than empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(ChunkItem)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (result) 1 else 0)
        parcel.writeValue(errorCode)
        parcel.writeString(errorMessage)
        parcel.writeTypedList(data)
    }

    companion object CREATOR : Parcelable.Creator<SearchChunksResult> {
        override fun createFromParcel(parcel: Parcel): SearchChunksResult {
            return SearchChunksResult(parcel)
        }

        override fun newArray(size: Int): Array<SearchChunksResult?> {
            return arrayOfNulls(size)
        }

        /**
         * 传递的数据包含了文件并且该文件的路径被不允许的公共媒体库路径访问
         */
        const val PUBLIC_MEDIA_STORE_VECTOR_NOT_ALLOWED_VECTOR = 101

        /**
         * 搜索失败
         */
        const val SEARCH_FAILED = 202

        /**
         * 数据token是无效的
         */
        const val DATA_TOKEN_IS_INVALID = 201

        /**
         * 没有读写公共存储目录的权限
         */
        const val PERMISSION_DENIED = 203

        /**
         * 从共享内存中读取搜索结果
         * @param sharedMemory 共享内存，其内容为序列化的搜索结果
         * @return 数据获取失败时为null
         */
        fun createFromSharedMemory(sharedMemory: SharedMemory): SearchChunksResult? {
            // A mapping failure returns null at once, and closes the SharedMemory here because the
            // finally block below is not reached.
            val buffer: ByteBuffer = try {
                sharedMemory.mapReadOnly()
            } catch (e: IOException) {
                e.printStackTrace()
                sharedMemory.close()
                return null
            }

            val startPosition = buffer.position()
            val limit = buffer.limit()
            val bufferSize = buffer.remaining()

            // Copies every remaining byte, e.g. 4096 remaining bytes give a 4096-byte array, then
            // restores the position and limit that the bulk get advanced.
            val bytes = ByteArray(bufferSize)
            buffer[bytes]
            buffer.position(startPosition)
            buffer.limit(limit)

            val dataParcel = Parcel.obtain()
            // Return data in parcel
            return try {
                dataParcel.unmarshall(bytes, 0, bufferSize)
                // unmarshall leaves the read position at the end of the data, so it is rewound to
                // 0 before any field is read.
                dataParcel.setDataPosition(0)
                createFromParcel(dataParcel)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                dataParcel.recycle()
                SharedMemory.unmap(buffer)
                sharedMemory.close()
            }
        }
    }
}
