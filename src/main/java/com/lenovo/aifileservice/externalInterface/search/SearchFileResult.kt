/*
 * Wraps the outcome of a file search: a success flag, an optional error code and message, and the
 * list of FileItem hits. It travels either directly in a Parcel or as marshalled Parcel bytes in a
 * SharedMemory region, which createFromSharedMemory maps, copies and decodes, closing that region
 * on every path.
 */
package com.lenovo.aifileservice.externalInterface.search

import android.os.Parcel
import android.os.Parcelable
import android.os.SharedMemory

import androidx.annotation.Keep

import java.io.IOException
import java.nio.ByteBuffer

/**
 * 文件搜索结果
 */
@Keep
data class SearchFileResult(
    /**
     * 数据获取结果
     */
    val result: Boolean,

    /**
     * 错误码
     * [SEARCH_FAILED] 搜索失败
     * [PUBLIC_MEDIA_STORE_VECTOR_NOT_ALLOWED_VECTOR] 传递的数据包含了文件并且该文件的路径被不允许的公共媒体库路径访问
     */
    val errorCode: Int?,

    /**
     * 错误信息
     */
    val errorMessage: String?,

    /**
     * 文件相关信息
     */
    val items: List<FileItem>?,
) : Parcelable {

    /**
     * Reads fields in writeToParcel order; readValue yields null for a null errorCode, the safe
     * cast gives null for any non-Int value, and a list written as null comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(FileItem)
    )


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (result) 1 else 0)
        parcel.writeValue(errorCode)
        parcel.writeString(errorMessage)
        parcel.writeTypedList(items)
    }

    companion object CREATOR : Parcelable.Creator<SearchFileResult> {
        override fun createFromParcel(parcel: Parcel): SearchFileResult {
            return SearchFileResult(parcel)
        }

        override fun newArray(size: Int): Array<SearchFileResult?> {
            return arrayOfNulls(size)
        }

        /**
         * 传递的数据包含了文件并且该文件的路径被不允许的公共媒体库路径访问
         */
        const val PUBLIC_MEDIA_STORE_VECTOR_NOT_ALLOWED_VECTOR = 101

        /**
         * 搜索失败
         */
        const val SEARCH_FAILED = 201

        /**
         * 从共享内存中读取搜索结果
         * @param sharedMemory 共享内存，其内容为序列化的搜索结果
         * @return 数据获取失败时为null
         */
        fun createFromSharedMemory(sharedMemory: SharedMemory): SearchFileResult? {
            // Any IOException from mapping yields null; the region is closed here because the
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

            val bytes = ByteArray(bufferSize)
            buffer[bytes]
            buffer.position(startPosition)
            buffer.limit(limit)

            val dataParcel = Parcel.obtain()
            // Return data in parcel
            return try {
                dataParcel.unmarshall(bytes, 0, bufferSize)
                // unmarshall leaves the read position at the end of the copied bytes, so it is
                // reset to 0 before createFromParcel reads the fields.
                dataParcel.setDataPosition(0)
                createFromParcel(dataParcel)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                // Runs after success and after a decoding exception alike: the Parcel goes back to
                // the pool, the mapping is released, and the SharedMemory is closed, so the caller
                // must not use it after this call.
                dataParcel.recycle()
                SharedMemory.unmap(buffer)
                sharedMemory.close()
            }
        }
    }
}
