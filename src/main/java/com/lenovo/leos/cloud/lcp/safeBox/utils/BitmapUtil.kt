/*
 * Makes JPEG cover thumbnails for files, decodes images fetched over HTTP, and reports image
 * dimensions with EXIF rotation taken into account. gernerateThumb is the main path. It sorts a
 * file by extension with isImage or isCamera, builds a downscaled bitmap with getImageThumbnail or
 * getVideoThumbnail, and passes it to saveBitmap, which writes it under SafeBoxOperate's cover
 * directory. The thumbnail and URL helpers catch exceptions and return null instead. The object
 * keeps no mutable state; minWidth and minHeight set the thumbnail size.
 */
package com.lenovo.leos.cloud.lcp.safeBox.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Size
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object BitmapUtil {

    private const val TAG = "BitmapUtil"

    /**
     * Target thumbnail edge in pixels. Image decoding divides by these values to choose a sample
     * size, and video frames are cropped to exactly this size.
     */
    private const val minWidth = 120
    private const val minHeight = 120

    /**
     * Converts the EXIF orientation tag to clockwise degrees: 0, 90, 180 or 270. A null path, an
     * unreadable file, a missing tag or any other tag value, such as the mirrored orientations,
     * gives 0.
     */
    private fun getExifOrientation(filepath: String?): Int {
        var degree = 0
        var exif: ExifInterface? = null
        try {
            exif = if (filepath != null) ExifInterface(filepath) else null
        } catch (ex: IOException) {
            LogUtil.d(TAG, "cannot read exif" + ex)
        }

        if (exif != null) {
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
            if (orientation != -1) {  // We only recognize a subset of orientation tag values.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                }

            }
        }
        return degree
    }

    /**
     * Returns the raw EXIF orientation constant rather than degrees, and falls back to
     * ORIENTATION_NORMAL when the tag is absent or an IOException occurs. The path must be
     * non-null: `!!` throws NullPointerException, which this catch does not handle.
     */
    private fun getImageOrientation(imageLocalPath: String?): Int {
        var rotation = ExifInterface.ORIENTATION_NORMAL
        try {
            rotation =
                ExifInterface(imageLocalPath!!).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotation
    }

    private fun getImageThumbnail(imagePath: String): Bitmap? {
        try {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true
            // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth
            // and outHeight for the ratio calculation below.
            BitmapFactory.decodeFile(imagePath, opts)
            // 计算图片缩放比例
            opts.inJustDecodeBounds = false
            val heightRatio = Math.floor(opts.outHeight / minHeight.toDouble()).toInt()
            val widthRatio = Math.floor(opts.outWidth / minWidth.toDouble()).toInt()
            // Taking the smaller ratio keeps both sides at or above 120. For example, 4000x3000
            // gives widthRatio 33 and heightRatio 25, so 25 is used. BitmapFactory rounds the
            // sample size down to a power of two, 16 here, which yields 250x187.
            opts.inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
            // An image under 120 pixels on a side gives a ratio of 0, and a failed bounds decode
            // leaves the dimensions at -1. Both cases are clamped to 1, so the image decodes at
            // full size.
            if (opts.inSampleSize <= 0) {
                opts.inSampleSize = 1
            }
            // If decoding fails, b is null. The b.width access below then throws, the catch block
            // handles it, and the method returns null.
            val b = BitmapFactory.decodeFile(imagePath, opts)
            val or = getExifOrientation(imagePath)
            LogUtil.d("getImageThumbnail", "or = $or,width = ${b.width},height = ${b.height}")
            // 根据 EXIF 方向旋转图片
            val matrix = Matrix()
            matrix.postRotate(or.toFloat())
            // The matrix rotates the bitmap to match its EXIF orientation. For 90 or 270 degrees
            // the output width and height are swapped relative to b. Filtering smooths the
            // resampled pixels.
            val rotatedBitmap =
                Bitmap.createBitmap(b, 0, 0, b.width, b.height, matrix, true)
            LogUtil.d(
                "getImageThumbnail",
                "or = $or,width = ${rotatedBitmap.width},height = ${rotatedBitmap.height}"
            )

            return rotatedBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.w(TAG, "getImageThumbnail:${e.message}")
            return null
        }
    }

    /**
     * Grabs a MINI_KIND frame from the video, then center-crops and scales it to 120x120.
     * OPTIONS_RECYCLE_INPUT releases the larger frame. Returns null when no frame can be extracted
     * or an exception is thrown.
     */
    private fun getVideoThumbnail(videoPath: String): Bitmap? {
        var bitmap: Bitmap? = null
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(
                    bitmap,
                    minWidth,
                    minHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.w(TAG, "getVideoThumbnail:${e.message}")
            return null
        }
        return bitmap
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a list in URL order with the
     * failed downloads left out, which may be empty.
     */
    fun imageUrl2Bitmap(urls: List<String>?): MutableList<Bitmap>? {
        if (urls == null || urls.isEmpty()) {
            return null
        }
        val images = mutableListOf<Bitmap>()
        urls.forEach {
            val img = imageUrl2Bitmap(it)
            if (img != null) {
                images.add(img)
            }
        }
        return images
    }

    /**
     * Blank URLs, connection errors and undecodable bodies all result in null.
     */
    private fun imageUrl2Bitmap(url: String): Bitmap? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        var bitmap: Bitmap? = null
        try {
            val url1 = URL(url)
            val connection = url1.openConnection() as HttpURLConnection
            // The content length is read before connect(). When positive it becomes the buffer size
            // below; a server that reports no length gives -1 here and the default size is used.
            val length = connection.contentLength
            connection.connect()
            val inputStream = connection.inputStream //获取输入流
            val bi = if (length > 0) BufferedInputStream(inputStream, length) else BufferedInputStream(inputStream) //封装输入流，并指定缓冲区大小
            bitmap = BitmapFactory.decodeStream(bi)
            bi.close()
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Creates the cover directory if it is missing, because gernerateThumb places thumbPath inside
     * it. The bitmap is written as JPEG at quality 80, replacing any existing file at that path.
     */
    private fun saveBitmap(thumbPath: String, bitmap: Bitmap?): String? {
        if (bitmap == null) {
            return null
        }
        var file: File? = null
        try {
            val path = File(SafeBoxOperate.getInstance().coverPath)
            if (!path.exists()) {
                path.mkdirs()
            }
            file = File(thumbPath)
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return if (file != null) {
            file.absolutePath
        } else {
            null
        }
    }

    /**
     * Encodes the whole bitmap in one pass and returns the JPEG bytes from memory.
     */
    fun compress(image: Bitmap, maxsize: Int): ByteArray {
        //CompressFormat 是图片存储格式，quality 取值 0-100，100 为最高质量
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Directories give null. The thumbnail name is the encoded source file name, so two files with
     * the same name map to the same cover path, and the later write replaces the earlier one. The
     * image check runs first, and extensions that neither check recognizes give null.
     */
    fun gernerateThumb(file: File): String? {
        if (file.isDirectory){
            return null
        }
        val thumbPath = SafeBoxOperate.getInstance().coverPath + "/" + SafeBoxFileUtil.encodeName(file.name)
        return when {
            isImage(file.path) -> {
                saveBitmap(thumbPath, getImageThumbnail(file.path))
            }
            isCamera(file.path) -> {
                saveBitmap(thumbPath, getVideoThumbnail(file.path))
            }
            else -> null
        }
    }

    /**
     * 获取图片大小
     *
     * @param imageLocalPath path
     */
    fun getImageSize(imageLocalPath: String?): Size {
        // 获取图片的原始宽高
        val options = BitmapFactory.Options()
        // Only the header is decoded, so even large images cost no pixel memory here.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageLocalPath, options)
        val width = options.outWidth
        val height = options.outHeight
        val orientation = getImageOrientation(imageLocalPath)
        // For quarter-turn orientations the stored dimensions are swapped to give the size as
        // displayed. A 4000x3000 file tagged ROTATE_90 returns Size(3000, 4000).
        return if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Size(height, width)
        } else {
            Size(width, height)
        }
    }

    fun isCamera(filePath: String): Boolean{
        // The extension is the text after the last dot, compared without regard to case. A path
        // with no dot returns the whole path, so it matches only if the entire path equals one of
        // the listed extensions.
        val extension = filePath.substringAfterLast(".")
        return extension.equals("3g2",true)
                || extension.equals("3gp",true)
                || extension.equals("swf",true)
                || extension.equals("mkv",true)
                || extension.equals("mp4",true)
                || extension.equals("avi",true)
                || extension.equals("mpeg",true)
                || extension.equals("asf",true)
                || extension.equals("ts",true)
                || extension.equals("mov",true)
                || extension.equals("webm",true)
                || extension.equals("flv",true)
                || extension.equals("m4v",true)
                || extension.equals("3gpp",true)
                || extension.equals("wmv",true)
                || extension.equals("mp4v",true)
                || extension.equals("mpg4",true)
                || extension.equals("mpg",true)
                || extension.equals("m1v",true)
                || extension.equals("m2v",true)
                || extension.equals("rm",true)
                || extension.equals("rmvb",true)
                || extension.equals("ogv",true)
                || extension.equals("f4v",true)
    }

    fun isImage(filePath: String): Boolean{
        // Uses the same extension rule as isCamera. gernerateThumb tries this check before the
        // video check.
        val extension = filePath.substringAfterLast(".")
        return extension.equals("jpg",true)
                || extension.equals("jpeg",true)
                || extension.equals("png",true)
                || extension.equals("gif",true)
                || extension.equals("bmp",true)
                || extension.equals("webp",true)
                || extension.equals("dng",true)
                || extension.equals("tif",true)
                || extension.equals("tiff",true)
                || extension.equals("ico",true)
                || extension.equals("wbmp",true)
    }
}
