/*
 * Builds a cover bitmap for a picture list item from a thumbnail drawable. The constructor reads
 * every slot size, the gap and the fill colour from resources once. drawCover first center-crops
 * the thumbnail with centerCropBitmap. It then draws the result through drawCoverItem into a
 * transparent bitmap of the full cover size, at the second slot's position. Whenever a slot has no
 * usable bitmap, the shared paint fills it with the background colour instead.
 */
package com.syteza.filemanager.controller

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.syteza.filemanager.R
import com.syteza.filemanager.utils.AppLogger

import kotlin.math.max

class PicCover(context: Context) {
    private val res: Resources
    private val coverBgColor: Int

    private val coverGap: Int
    private val coverWidth: Int
    private val coverHeight: Int

    private val cover1Width: Int
    private val cover1Height: Int
    private val cover2Width: Int
    private val cover2Height: Int
    private val cover2Top: Int
    private val cover3Width: Int
    private val cover3Height: Int
    private val cover3Top: Int

    /**
     * Configured once in init as an anti-aliased fill in coverBgColor. It is used only to paint
     * empty slots.
     */
    private val paint: Paint = Paint()
    private var rect:Rect? = null

    init {
        res = context.resources
        coverBgColor = res.getColor(R.color.list_item_pic_icon_default_color)
        coverGap = res.getDimensionPixelSize(R.dimen.pic_image_cover_gap)
        coverWidth = res.getDimensionPixelSize(R.dimen.pic_image_cover_width)
        coverHeight = res.getDimensionPixelSize(R.dimen.pic_image_cover_height)
        cover1Width = res.getDimensionPixelSize(R.dimen.pic_image_cover1_width)
        cover1Height = res.getDimensionPixelSize(R.dimen.pic_image_cover1_height)
        cover2Width = res.getDimensionPixelSize(R.dimen.pic_image_cover2_width)
        cover2Height = res.getDimensionPixelSize(R.dimen.pic_image_cover2_height)
        cover2Top = res.getDimensionPixelSize(R.dimen.pic_image_cover2_top)
        cover3Width = res.getDimensionPixelSize(R.dimen.pic_image_cover3_width)
        cover3Height = res.getDimensionPixelSize(R.dimen.pic_image_cover3_height)
        cover3Top = res.getDimensionPixelSize(R.dimen.pic_image_cover3_top)
        paint.color = coverBgColor
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    /**
     * A non-null drawable must be a BitmapDrawable, because the cast throws for other types. A
     * null drawable falls back to the decoded ic_image resource.
     */
    fun drawCover(drawable: Drawable?): BitmapDrawable {
        val cover_1: Bitmap?
        if (drawable != null) {
            val bitmapDrawable = drawable as BitmapDrawable?
            val bitmap = bitmapDrawable!!.bitmap
            // Cropped to the cover1 size, then drawn below in the cover2 slot with cover2
            // dimensions.
            cover_1 = centerCropBitmap(bitmap, cover1Width, cover1Height)
        } else {
            cover_1 = BitmapFactory.decodeResource(res, R.drawable.ic_image)
        }
        // ARGB_8888 keeps an alpha channel, so the parts outside the drawn slot stay transparent
        // after the TRANSPARENT fill.
        val coverBitmap = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(coverBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        rect = Rect(0, 0, coverWidth, coverHeight)
        // The second slot starts right after the first slot's width plus the gap; for example, a
        // width of 60 and a gap of 4 give left 64.
        val cover2Left = cover1Width + coverGap
        drawCoverItem(cover_1, canvas, cover2Width, cover2Height, cover2Left, cover2Top)
        return BitmapDrawable(res, coverBitmap)
    }

    private fun drawCover1(cover: Bitmap?, canvas: Canvas) {
        if (cover == null || cover.isRecycled) {
            val rect = Rect(0, 0, cover1Width, cover1Height)
            canvas.drawRect(rect, paint)
            return
        }

        val scale = cover1Width.toFloat() / cover.width.toFloat()
        canvas.save()
        canvas.scale(scale, scale)
        canvas.drawBitmap(cover, 0f, 0f, null)
        canvas.restore()
    }

    /**
     * Fills the slot with the paint when the bitmap is null or recycled. Otherwise it scales the
     * cover to the slot height and clips it to the slot, so the right edge of the cover stays
     * visible.
     */
    private fun drawCoverItem(
        cover: Bitmap?, canvas: Canvas, width: Int, height: Int,
        left: Int, top: Int
    ) {
        if (cover == null || cover.isRecycled) {
            val rect = Rect(left, top, left + width, top + height)
            canvas.drawRect(rect, paint)
            return
        }
        val scale = height.toFloat() / cover.height.toFloat()
        val rect = Rect(0, 0, width, height)
        canvas.save()
        canvas.translate(left.toFloat(), top.toFloat())
        canvas.clipRect(rect)
        canvas.scale(scale, scale)
        // scale is a Float, so 1 / scale is float division. For a 400x200 cover in a 40x50 slot,
        // scale is 0.25 and cutX is 400 - 160 = 240, so the last 160 source pixels show as 40.
        val cutX = cover.width - width * (1 / scale)
        canvas.drawBitmap(cover, -cutX, 0f, null)
        canvas.restore()
    }

    /**
     * Scales by the larger axis ratio so that both sides cover the target, then cuts the centered
     * window. For example, 200x100 into 50x50 gives scale 0.5, then 100x50, with startX 25 and
     * startY 0.
     */
    private fun centerCropBitmap(src: Bitmap?, dstWidth: Int, dstHeight: Int): Bitmap? {
        if (src == null) {
            return null
        }

        val originalWidth = src.width
        val originalHeight = src.height

        var scale = 1.0f
        // When the source already matches the target, scale stays 1 and the crop window starts at
        // 0,0.
        if (originalWidth != dstWidth || originalHeight != dstHeight) {
            // 根据比例计算缩放，让短的边对齐，长的边超出
            val scaleX = dstWidth.toFloat() / originalWidth
            val scaleY = dstHeight.toFloat() / originalHeight
            scale = max(scaleX.toDouble(), scaleY.toDouble()).toFloat()
        }

        // 应用缩放
        val newWidth = (originalWidth * scale).toInt()
        val newHeight = (originalHeight * scale).toInt()

        // 计算居中裁剪的起始位置
        val startX = (newWidth - dstWidth) / 2
        val startY = (newHeight - dstHeight) / 2
        try {
            val scaledBitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight, true)
            // 裁剪出目标区域
            return Bitmap.createBitmap(scaledBitmap, startX, startY, dstWidth, dstHeight)
        } catch (e: IllegalArgumentException) {
            AppLogger.e(TAG, "centerCropBitmap :: Error " + e.message)
            return src;
        }

    }

    companion object {
        private const val TAG = "PicCover"
    }
}
