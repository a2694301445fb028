/*
 * Re-encodes images to JPEG in a fixed cache directory on primary external storage so OpenCV can
 * read them. toCachedJpg creates the directory, writes quality-100 JPEG bytes and returns the new
 * path. deleteCachedJpg later removes such files and ignores any path outside that directory.
 */
package com.syteza.filemanager.faceCluster.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object JPGConverter {

    fun toCachedJpg(inputPath: String): String {
        if (!File(getCacheDir()).exists()) {
            File(getCacheDir()).mkdirs()
        }
        val cachedJpgPath = getCachedJpgPath(inputPath)

        convertToJpg(inputPath, cachedJpgPath)
        return cachedJpgPath
    }

    private fun getCachedJpgPath(inputPath: String): String {
        // Only the input's base name is kept, so a.png and a.webp in any folders share one cached
        // file, and a later conversion replaces the earlier one.
        return Environment.getExternalStorageDirectory().absolutePath + "/.LeFile/.cache/FaceClusterCovertToJPGImage" + "/${File(File(inputPath).name).nameWithoutExtension}.jpg"
    }

    private fun convertToJpg(inputPath: String, outputPath: String) {
        Log.d("JPGConverter", "convertToJPG: $outputPath")
        try {
            if (File(outputPath).exists()) {
                File(outputPath).delete()
            }
            // decodeFile returns null on unreadable input; throwing here means the caller never
            // gets a path to an unwritten file.
            val bitmap = BitmapFactory.decodeFile(inputPath)
                ?: throw IllegalArgumentException("decode file failed")

            // 将 Bitmap 转换为字节数组
            val outputStream = ByteArrayOutputStream()
            // The whole JPEG is held in memory as a byte array before it is written out.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            val data: ByteArray = outputStream.toByteArray()

            saveToFile(data, outputPath)
        } catch (e: Exception) {
            Log.d("JPGConverter", "convertToJPG failed: ${e.message}")
            throw Exception.DecodeFileException(e)
        }
    }

    private fun getCacheDir(): String {
        return Environment.getExternalStorageDirectory().absolutePath + "/.LeFile/.cache/FaceClusterCovertToJPGImage"
    }

    @Throws(Exception.SaveFileException::class)
    private fun saveToFile(bytes: ByteArray, outputPath: String) {
        try {
            FileOutputStream(outputPath).use { outputStream ->
                outputStream.write(bytes)
                outputStream.flush()
            }
        } catch (e: IOException) {
            Log.d("jdoe", "saveToFile failed: ${e.message}")
            throw Exception.SaveFileException(e)
        }
    }

    fun deleteCachedJpg(filePath: String) {
        // cropBitmap passes original paths here as well, so anything outside the cache is skipped.
        if (!filePath.startsWith(getCacheDir())) {
            return
        }
        runCatching {
            File(filePath).delete()
        }.onFailure {
            Log.d("JPGConverter", "delete failed: ${it.message}")
        }
    }

    sealed class Exception : Throwable() {
        class DecodeFileException(e: Throwable) : Exception()
        class SaveFileException(e: Throwable) : Exception()
    }
}
