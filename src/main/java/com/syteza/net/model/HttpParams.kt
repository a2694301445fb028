package com.syteza.net.model

import com.syteza.net.server.upload.block.FilePiece
import okhttp3.MediaType
import java.io.File
import java.io.Serializable
import java.net.URLConnection

/**
 * Request parameters: plain values by key, and file parts by key. A key can carry several values,
 * and put replaces the values of a key unless isReplace is false.
 */
class HttpParams : Serializable {

    @JvmField
    val urlParamsMap: LinkedHashMap<String, MutableList<String>> = LinkedHashMap()

    @JvmField
    val fileParamsMap: LinkedHashMap<String, MutableList<FileWrapper>> = LinkedHashMap()

    fun put(params: HttpParams?): HttpParams {
        if (params != null) {
            if (params.urlParamsMap.isNotEmpty()) params.urlParamsMap.forEach { (k, v) -> urlParamsMap[k] = ArrayList(v) }
            if (params.fileParamsMap.isNotEmpty()) params.fileParamsMap.forEach { (k, v) -> fileParamsMap[k] = ArrayList(v) }
        }
        return this
    }

    @JvmOverloads
    fun put(key: String?, value: String?, isReplace: Boolean = true): HttpParams {
        putValue(key, value, isReplace)
        return this
    }

    @JvmOverloads
    fun put(key: String?, value: Int, isReplace: Boolean = true): HttpParams {
        putValue(key, value.toString(), isReplace)
        return this
    }

    @JvmOverloads
    fun put(key: String?, value: Long, isReplace: Boolean = true): HttpParams {
        putValue(key, value.toString(), isReplace)
        return this
    }

    @JvmOverloads
    fun put(key: String?, value: Boolean, isReplace: Boolean = true): HttpParams {
        putValue(key, value.toString(), isReplace)
        return this
    }

    /**
     * A file part sent whole; its name is the file's name and its type is guessed from it.
     */
    fun put(key: String?, file: File?): HttpParams {
        if (key != null && file != null) put(key, FilePiece(file))
        return this
    }

    /**
     * A file part that names a byte range of its file, used by ranged multipart uploads.
     */
    fun put(key: String?, piece: FilePiece?): HttpParams {
        if (key != null && piece != null) {
            val fileName = piece.file.name
            putFileWrapper(key, FileWrapper(piece, fileName, guessMediaType(fileName)))
        }
        return this
    }

    private fun putValue(key: String?, value: String?, isReplace: Boolean) {
        if (key == null || value == null) return
        var values = urlParamsMap[key]
        if (values == null) {
            values = ArrayList()
            urlParamsMap[key] = values
        }
        if (isReplace) values.clear()
        values.add(value)
    }

    private fun putFileWrapper(key: String, wrapper: FileWrapper) {
        var wrappers = fileParamsMap[key]
        if (wrappers == null) {
            wrappers = ArrayList()
            fileParamsMap[key] = wrappers
        }
        wrappers.add(wrapper)
    }

    fun remove(key: String?) {
        urlParamsMap.remove(key)
        fileParamsMap.remove(key)
    }

    fun clear() {
        urlParamsMap.clear()
        fileParamsMap.clear()
    }

    override fun toString(): String {
        return "HttpParams{urlParamsMap=$urlParamsMap, fileParamsMap=$fileParamsMap}"
    }

    /**
     * One file part. The media type is not serialized with a stored request and is guessed again
     * from the file name when it is missing.
     */
    class FileWrapper(val filePiece: FilePiece, val fileName: String, contentType: MediaType?) : Serializable {
        @Transient
        private var type: MediaType? = contentType

        val contentType: MediaType
            get() = type ?: guessMediaType(fileName).also { type = it }

        override fun toString(): String {
            return "FileWrapper{file=${filePiece.file}, fileName=$fileName, range=[${filePiece.start}, ${filePiece.end}]}"
        }
    }

    companion object {
        private const val serialVersionUID = 7369819159227055048L

        /** Type of a file part or body whose type is not known. */
        val defaultMediaType: MediaType = MediaType.get("application/octet-stream")

        /** Type of a raw byte stream body. */
        val streamMediaType: MediaType = MediaType.get("application/octet-stream")

        val plainMediaType: MediaType = MediaType.get("text/plain;charset=utf-8")

        val jsonMediaType: MediaType = MediaType.get("application/json;charset=utf-8")

        private fun guessMediaType(fileName: String): MediaType {
            val type = URLConnection.getFileNameMap().getContentTypeFor(fileName.replace("#", ""))
            return if (type == null) defaultMediaType else MediaType.parse(type) ?: defaultMediaType
        }
    }
}
