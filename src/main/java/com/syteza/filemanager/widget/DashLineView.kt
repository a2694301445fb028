/*
 * Draws one horizontal dashed line across the view's padded width. Its colour, dash lengths and
 * stroke width come from the DashLineView attributes or from their defaults. The Paint is built
 * once during construction from those values, and onDraw only builds a path and strokes it with
 * that Paint.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.syteza.filemanager.R

class DashLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : View(context, attrs, defStyleAttr, defStyleRes) {

    private lateinit var paint: Paint
    /**
     * This literal has a full alpha byte, so the default colour is opaque unless dash_color
     * is set.
     */
    private var color: Int = 0xff4e4e4e.toInt()
    private var dashOn = 2f
    private var dashOff = 4f
    private var strokeWidth = 2f

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let { set ->
            val typedArray = context.theme.obtainStyledAttributes(
                    set,
                    R.styleable.DashLineView,
                    0, 0
            )
            // getDimension returns pixels after unit conversion, so a 2dp dash is scaled by the
            // screen density.
            dashOn = typedArray.getDimension(R.styleable.DashLineView_dash_on, 2f)
            strokeWidth = typedArray.getDimension(R.styleable.DashLineView_dash_stroke_width, 2f)
            dashOff = typedArray.getDimension(R.styleable.DashLineView_dash_off, 4f)
            color = typedArray.getColor(R.styleable.DashLineView_dash_color, 0xff4e4e4e.toInt())
            typedArray.recycle()
        }
        // The paint is built after the attributes are read so that it uses them; without
        // attributes it uses the field defaults of 2 on, 4 off and stroke width 2.
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.strokeWidth = strokeWidth
        paint.pathEffect = DashPathEffect(floatArrayOf(dashOn, dashOff), 0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val path = Path()
        val startX = paddingStart.toFloat()
        val endX = (width - paddingEnd).toFloat()
        // The line's y is the height minus both vertical paddings; for example, height 20 with top
        // 4 and bottom 4 gives y = 12.
        val y = height.toFloat() - paddingTop - paddingBottom
        path.moveTo(startX, y)
        path.lineTo(endX, y)
        canvas.drawPath(path, paint)
    }
}
