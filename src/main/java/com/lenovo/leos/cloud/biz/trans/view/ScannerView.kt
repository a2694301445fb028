/*
 * Draws the barcode scanner overlay over the camera preview, using the framing rectangles from the
 * CameraManager. Outside the frame it paints a dark mask. Inside it draws four rounded corner
 * marks, a pulsing center cross and the candidate points fed in through addPossibleResultPoint.
 * While no result bitmap is set, each onDraw schedules another redraw of the frame area 400 ms
 * later, which drives the pulsing. drawResultBitmap stops that loop and switches the mask to the
 * result color. drawViewfinder recycles the bitmap and starts the loop again.
 */
package com.lenovo.leos.cloud.biz.trans.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import camera.CameraManager
import com.google.zxing.ResultPoint
import com.syteza.filemanager.R

/**
 * View showing the viewfinder
 */
class ScannerView : View {
    private var cameraManager: CameraManager? = null
    private val paint: Paint
    private var resultBitmap: Bitmap? = null
    private val maskColor: Int
    private val resultColor: Int
    private val frameColor: Int
    private val laserColor: Int
    private val cornerColor: Int
    private val resultPointColor: Int
    private var scannerAlpha: Int
    /**
     * The list is swapped for a fresh one in each onDraw that finds points, so writers and the
     * drawer lock whichever list they currently hold.
     */
    private var possibleResultPoints: MutableList<ResultPoint>
    /**
     * Points from the previous frame, redrawn faded at half size so recent hits linger for one
     * extra frame.
     */
    private var lastPossibleResultPoints: List<ResultPoint>? = null
    /**
     * 0xA0 is 160 of 255 for current points; earlier points use half of that, 80.
     */
    private val CURRENT_POINT_OPACITY = 0xA0

    private val MAX_RESULT_POINTS = 20

    private val POINT_SIZE = 6
    /**
     * Frame counter for the pulse; it counts up to 100 and then restarts at 0.
     */
    private var scannerLineOffset = 0
    private val mPath: Path = Path()
    /**
     * Used both as the corner stroke width and as the radius of each corner arc, since the arc
     * ovals are 2 * radius wide.
     */
    private var radius = 10
    var adjustHeadHi = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {


        paint = Paint()
        maskColor=resources.getColor(R.color.pt_camera_mask)

        resultColor = resources.getColor(R.color.pt_camera_result)
        frameColor = resources.getColor(R.color.pt_camera_rect)
        laserColor = resources.getColor(R.color.pt_camera_laser)
        cornerColor = resources.getColor(R.color.pt_camera_corner)
        resultPointColor = resources.getColor(R.color.pt_camera_result_point)
        scannerAlpha = 0
        possibleResultPoints = ArrayList(5)
    }

    fun setCameraManager(cameraManager: CameraManager?) {
        this.cameraManager = cameraManager
    }

    /**
     * Stores the decoded barcode image; while it is set, the scanning animation is not drawn.
     * @param barcode An image of the decoded barcode.
     */
    fun drawResultBitmap(barcode: Bitmap) {
        resultBitmap = barcode
        postInvalidate()
    }

    /**
     * Adds a point and, once there are more than 20, drops the oldest. For example, at 21 points
     * the code clears indices 0 to 10 and keeps the newest 10.
     */
    fun addPossibleResultPoint(point: ResultPoint) {
        val points = possibleResultPoints
        synchronized(points) {
            points.add(point)
            val size = points.size
            if (size > MAX_RESULT_POINTS) {
                // trim it
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear()
            }
        }
    }

    /**
     * Recycles any stored result bitmap and clears it, so the next onDraw goes back to the
     * animated viewfinder.
     */
    fun drawViewfinder() {
        val resultBitmap = resultBitmap
        resultBitmap?.recycle()
        this.resultBitmap = null
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    public override fun onDraw(canvas: Canvas) {
        // Draws nothing until a camera manager is set and both framing rectangles exist.
        val frame = cameraManager?.framingRect() ?: return
        val previewFrame = cameraManager?.previewFramingRect() ?: return
        val effectiveFrame = Rect(frame)

        val width = canvas.width
        val height = canvas.height

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.color = if (resultBitmap != null) resultColor else maskColor
        canvas.drawRect(0f, 0f, width.toFloat(), (effectiveFrame.top).toFloat(), paint)
        // The +1 on the bottom and right edges leaves the frame's last row and column unmasked,
        // because Rect right and bottom are exclusive.
        canvas.drawRect(0f, (effectiveFrame.top).toFloat(), (effectiveFrame.left).toFloat(), (effectiveFrame.bottom + 1).toFloat(), paint)
        canvas.drawRect((effectiveFrame.right + 1).toFloat(), (effectiveFrame.top).toFloat(), width.toFloat(), (effectiveFrame.bottom + 1).toFloat(), paint)
        canvas.drawRect(0f, (effectiveFrame.bottom + 1).toFloat(), width.toFloat(), height.toFloat(), paint)

        if (resultBitmap == null) {

            // Draw the four rounded corners of the frame
            paint.color = cornerColor
            paint.strokeCap = Paint.Cap.ROUND
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = radius.toFloat()

            // Each corner is a 40 px straight run, an arc of the given radius and another 40 px
            // run. For example, with left 100 and top 200, the top-left mark starts at (100, 250),
            // rises to (100, 210), curves from 180 to 270 degrees and ends at (150, 200).
            mPath.reset()
            mPath.moveTo(
                effectiveFrame.left.toFloat(),
                (effectiveFrame.top + radius + 40).toFloat()
            )
            mPath.lineTo(effectiveFrame.left.toFloat(), (effectiveFrame.top + radius).toFloat())
            mPath.addArc(
                effectiveFrame.left.toFloat(),
                effectiveFrame.top.toFloat(),
                effectiveFrame.left.toFloat() + radius * 2,
                effectiveFrame.top.toFloat() + radius * 2, 180f, 90f
            )
            mPath.lineTo((effectiveFrame.left + radius + 40).toFloat(), effectiveFrame.top.toFloat())
            canvas.drawPath(mPath, paint)//左上角
            /////////////////////////////////////////////////////////////////////////////
            mPath.reset()
            mPath.moveTo((effectiveFrame.right - radius - 40).toFloat(), effectiveFrame.top.toFloat())
            mPath.lineTo((effectiveFrame.right - radius).toFloat(), effectiveFrame.top.toFloat())
            mPath.addArc(
                effectiveFrame.right.toFloat() - radius * 2, effectiveFrame.top.toFloat(),
                effectiveFrame.right.toFloat(), effectiveFrame.top.toFloat() + radius * 2, 270f, 90f
            )
            mPath.lineTo(effectiveFrame.right.toFloat(), (effectiveFrame.top + radius + 40).toFloat())
            canvas.drawPath(mPath, paint)//右上角

            /////////////////////////////////////////////////////////////////////////////
            mPath.reset()
            mPath.moveTo(effectiveFrame.left.toFloat(), (effectiveFrame.bottom - radius - 40).toFloat())
            mPath.lineTo(effectiveFrame.left.toFloat(), (effectiveFrame.bottom - radius).toFloat())
            mPath.addArc(
                effectiveFrame.left.toFloat(), effectiveFrame.bottom.toFloat() - radius * 2,
                effectiveFrame.left.toFloat() + radius * 2, effectiveFrame.bottom.toFloat(), 180f, -90f
            )
            mPath.lineTo((effectiveFrame.left + radius + 40).toFloat(), effectiveFrame.bottom.toFloat())
            canvas.drawPath(mPath, paint)//左下角
            /////////////////////////////////////////////////////////////////////////////
            mPath.reset()
            mPath.moveTo((effectiveFrame.right - radius - 40).toFloat(), effectiveFrame.bottom.toFloat())
            mPath.lineTo((effectiveFrame.right - radius).toFloat(), effectiveFrame.bottom.toFloat())
            mPath.addArc(
                effectiveFrame.right.toFloat() - radius * 2, effectiveFrame.bottom.toFloat() - radius * 2,
                effectiveFrame.right.toFloat(),
                effectiveFrame.bottom.toFloat(), 90f, -90f
            )
            mPath.lineTo(effectiveFrame.right.toFloat(), (effectiveFrame.bottom - radius - 40).toFloat())
            canvas.drawPath(mPath, paint)////右下角


            //再画中间十字线
            paint.reset()
            paint.color = cornerColor
            paint.alpha = SCANNER_ALPHA[scannerAlpha]
            val crossLeft: Int
            val crossTop: Int
            crossLeft = effectiveFrame.width() / 2 + effectiveFrame.left
            crossTop = effectiveFrame.height() / 2 + effectiveFrame.top
            canvas.drawRect((crossLeft - 40).toFloat(), (crossTop - 1).toFloat(), (crossLeft + 40).toFloat(), (crossTop + 1).toFloat(), paint) //横
            canvas.drawRect((crossLeft - 1).toFloat(), (crossTop - 40).toFloat(), (crossLeft + 1).toFloat(), (crossTop + 40).toFloat(), paint) //竖

            // The check uses the value before the increment. While it is below 100, every third
            // frame advances the alpha index through the 8 entries of SCANNER_ALPHA (0, 64 ... 255
            // ... 64); at 100 it wraps to 0.
            if (scannerLineOffset++ < 100) {
                if (scannerLineOffset % 3 == 0) {
                    scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.size
                }
            } else {
                scannerLineOffset = 0
            }


            // Maps preview coordinates into the on-screen frame. For example, a 600 px frame over
            // a 1200 px preview gives 0.5, so a point at x 400 lands at frameLeft + 200.
            val scaleX = effectiveFrame.width().toFloat() / previewFrame.width()
            val scaleY = effectiveFrame.height().toFloat() / previewFrame.height()
            val points = possibleResultPoints
            val lastPoints = lastPossibleResultPoints
            val frameLeft = effectiveFrame.left
            val frameTop = effectiveFrame.top
            if (points.isEmpty()) {
                lastPossibleResultPoints = null
            } else {
                // New points go into a fresh list from here on, while the current batch is drawn
                // once and then kept as lastPossibleResultPoints.
                possibleResultPoints = ArrayList(5)
                lastPossibleResultPoints = points
                paint.alpha = CURRENT_POINT_OPACITY
                paint.color = resultPointColor
                synchronized(points) {
                    for (point in points) {
                        canvas.drawCircle(
                            (frameLeft + (point.x * scaleX).toInt()).toFloat(),
                            (frameTop + (point.y * scaleY).toInt()).toFloat(),
                            POINT_SIZE.toFloat(), paint
                        )
                    }
                }
            }
            if (lastPoints != null) {
                // Points from the previous frame use half the opacity (80) and half the size
                // (radius 3).
                paint.alpha = CURRENT_POINT_OPACITY / 2
                paint.color = resultPointColor
                synchronized(lastPoints) {
                    val radius = POINT_SIZE / 2.0f
                    for (point in lastPoints) {
                        canvas.drawCircle(
                            (frameLeft + (point.x * scaleX).toInt()).toFloat(),
                            (frameTop + (point.y * scaleY).toInt()).toFloat(),
                            radius,
                            paint
                        )
                    }
                }
            }

            // Request another update at the animation interval, repainting only the frame area.
            postInvalidateDelayed(
                ANIMATION_DELAY, frame.left, frame.top,
                frame.right, frame.bottom
            )
        }
    }

    companion object {
        private const val TAG = "ViewfinderView"
        private val SCANNER_ALPHA = intArrayOf(0, 64, 128, 192, 255, 192, 128, 64)
        private const val ANIMATION_DELAY = 400L
        private const val OPAQUE = 0xFF
    }
}
