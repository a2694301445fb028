/*
 * Displays an image that the user can drag, pinch-zoom, fling and double-tap, with an optional
 * bitmap drawn centred over it. onDraw records the drawable's size and widens the zoom limits. A
 * TouchListener, installed when the view attaches, turns touches into changes of the image matrix.
 * Drags and pinches start from a snapshot matrix, and on release handleTouchUp pulls the image
 * back to the frame edges or starts a fling. While the image is not in FIT_CENTER, the listener
 * stops the parent from intercepting touches, and it lets the parent back in when a drag cannot
 * move the image sideways.
 */
package com.syteza.filemanager.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

public class PhotoView extends ImageView {

    private final static String TAG = "PhotoView";

    /**
     * Size of the drawable's bounds, updated on each draw; every matrix edge calculation
     * multiplies the matrix scale by these.
     */
    private float imageWidth = 0;
    private float imageHeight = 0;
    /**
     * onDraw only ever raises this and only ever lowers minZoomScale below, so the range never
     * shrinks between draws.
     */
    private float maxZoomScale = 8f;
    private float minZoomScale = 0.125f;
    private boolean zoomEnabled = true;
    private Bitmap coverBitmap;

    /**
     * Writes message at debug level under TAG.
     */
    static void logMessage(String message) {
        logDebug(message);
    }

    private static void logDebug(String messsage) {
        LogUtil.d(TAG, messsage);
    }

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each attach installs a new TouchListener, so gesture state starts fresh after the view is
     * reattached.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnTouchListener(new TouchListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the bitmap is already recycled, super.onDraw is skipped, but the cover bitmap is
        // still drawn.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
        boolean recycled = false;
        if (bitmapDrawable != null) {
            try {
                recycled = (bitmapDrawable.getBitmap().isRecycled());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getDrawable() != null && !recycled) {
            super.onDraw(canvas);
            Rect bounds = getDrawable().getBounds();
            imageWidth = bounds.width();
            imageHeight = bounds.height();
            // Example: a 100x100 image in a 1000x1000 view raises the maximum to 10 and lowers the
            // minimum to 0.1, so the image can both fill the view and shrink to a tenth of its
            // size.
            maxZoomScale = Math.max(maxZoomScale, getWidth() / imageWidth);
            maxZoomScale = Math.max(maxZoomScale, getHeight() / imageHeight);
            minZoomScale = Math.min(minZoomScale, imageWidth / getWidth());
            minZoomScale = Math.min(minZoomScale, imageHeight / getHeight());
            logDebug("ZoomScales mMaxZoomScale " + maxZoomScale + ", mMinZoomScale " + minZoomScale);
        }
        // Drawn after the image so it sits on top, centred in the view at its own pixel size.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            canvas.drawBitmap(coverBitmap, (getWidth() - coverBitmap.getWidth()) / 2f,
                    (getHeight() - coverBitmap.getHeight()) / 2f, null);
        }
    }

    public void setLoadingCallback(LoadingCallback loadingCallback) {
    }

    /** The largest zoom; onDraw still widens it to the scale that fills the view. */
    public void setMaxScale(float maxScale) {
        this.maxZoomScale = maxScale;
    }

    /** While off, touches are left to the parent: no drag, pinch or double tap (a video cover). */
    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    /** A bitmap drawn centred over the image, such as the video placeholder; null removes it. */
    public void setCoverBitmap(Bitmap bitmap) {
        this.coverBitmap = bitmap;
        invalidate();
    }

    public interface LoadingCallback {
    }

    /**
     * Keeps all gesture state for one view; startMatrix is the snapshot taken at the start of a
     * drag or pinch, and workMatrix is the matrix being built from it.
     */
    private final class TouchListener implements OnTouchListener {

        /**
         * Raw pixels, not density-scaled; moves shorter than this count as taps.
         */
        private final int minMoveDistance = 20;
        private int touchMode = 0;//0 untouched  1 drag 2 pinch
        private Matrix workMatrix = new Matrix();
        private Matrix startMatrix = new Matrix();
        private PointF downPoint = new PointF();
        private PointF lastClickPoint = new PointF();
        /**
         * Midpoint between the two pointers, used as the zoom pivot.
         */
        private PointF pinchCenter;
        /**
         * Last translation translateImage accepted on each axis; a rejected move falls back to it,
         * so the image holds its last allowed position.
         */
        private float lastTranslateX = 0;
        private float lastTranslateY = 0;
        private double pinchStartDistance;
        private long downTime = 0;
        private long clickStartTime = 0;
        private double moveDistance = 0;
        /**
         * 0 means no tap is pending; 1 means one tap is recorded and the next release is tested as
         * a second tap.
         */
        private int clickState = 0;
        private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        private VelocityTracker velocityTracker = null;
        private ValueAnimator flingAnimator = null;
        private Handler handler = new Handler();
        /**
         * Set when the scaled image overflows the frame on that axis and its edges are within
         * bounds. Drag and fling move the image only along axes whose flag is set.
         */
        private boolean atHorizontalEdge = false;
        private boolean atVerticalEdge = false;

        /**
         * Runs on release after a zoomed drag or a pinch. An image smaller than the frame on both
         * axes returns to FIT_CENTER. Otherwise a smaller axis is centred and an overflowing axis
         * has any gap at its edges closed. Example: frame width 1000, scaled width 1500,
         * translateX -600 puts the right edge at 900, so deltaX is 100.
         */
        private void handleTouchUp(MotionEvent event) {
            startMatrix.set(getImageMatrix());
            workMatrix.set(startMatrix);
            float curMatrixValues[] = new float[9];
            workMatrix.getValues(curMatrixValues);
            float deltaX = 0f;
            float deltaY = 0f;
            float curTranslateX = curMatrixValues[Matrix.MTRANS_X];
            float curTranslateY = curMatrixValues[Matrix.MTRANS_Y];
            float curScaleX = curMatrixValues[Matrix.MSCALE_X];
            float curScaleY = curMatrixValues[Matrix.MSCALE_Y];
            float currentScaleWidth = curScaleX * imageWidth;
            float currentScaleHeight = curScaleY * imageHeight;
            float curImageCenterX = currentScaleWidth / 2.0f + curTranslateX;
            float curImageCenterY = currentScaleHeight / 2.0f + curTranslateY;
            float curImageRightX = currentScaleWidth + curTranslateX;
            float curImageBottomY = currentScaleHeight + curTranslateY;
            float frameWidth = getWidth();
            float frameHeight = getHeight();

            if (currentScaleWidth < frameWidth && currentScaleHeight < frameHeight) {
                setScaleType(ScaleType.FIT_CENTER);
                atHorizontalEdge = false;
                atVerticalEdge = false;
            } else {
                if (currentScaleWidth < frameWidth) {
                    atHorizontalEdge = false;
                    deltaX = frameWidth / 2.0f - curImageCenterX;
                } else if (currentScaleHeight < frameHeight) {
                    atVerticalEdge = false;
                    deltaY = frameHeight / 2.0f - curImageCenterY;
                }

                if (currentScaleWidth >= frameWidth) {
                    if (curTranslateX > 0) {
                        deltaX = -curTranslateX;
                    } else if (curImageRightX < frameWidth) {
                        deltaX = frameWidth - curImageRightX;
                    } else {
                        atHorizontalEdge = true;
                    }
                }

                if (currentScaleHeight >= frameHeight) {
                    if (curTranslateY > 0) {
                        deltaY = -curTranslateY;
                    } else if (curImageBottomY < frameHeight) {
                        deltaY = frameHeight - curImageBottomY;
                    } else {
                        atVerticalEdge = true;
                    }
                }

                if (deltaX != 0 || deltaY != 0) {
                    translateImage(deltaX, deltaY);
                }

            }

            // Velocity is in pixels per second, capped at the scaled maximum fling speed. An axis
            // whose flag is false gets zero velocity.
            if (atHorizontalEdge || atVerticalEdge) {
                // If the image can still be moved, calculate the velocity and start fling animation
                ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
                int maxFlingVelo = viewConfig.getScaledMaximumFlingVelocity();
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelo);
                final float velX = velocityTracker.getXVelocity() * (atHorizontalEdge ? 1 : 0);
                final float velY = velocityTracker.getYVelocity() * (atVerticalEdge ? 1 : 0);
                final double velocity = Math.sqrt((velX * velX + velY * velY));
                // A fling starts only for a zoomed drag faster than 100 px/s.
                if (getScaleType() != ScaleType.FIT_CENTER && touchMode == 1 && velocity > 100) {
                    setPressed(false);
                    lastTranslateX = 0;
                    lastTranslateY = 0;
                    startMatrix.set(getImageMatrix());
                    workMatrix.set(startMatrix);
                    flingAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    // Each frame translates from the snapshot by velocity times the animated
                    // fraction, so the total move equals one second of velocity. Example: velX
                    // 1500 ends 1500 px away unless translateImage holds it at an edge.
                    flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animFactor = (Float) animation.getAnimatedValue();
                            translateImage(velX * animFactor, velY * animFactor);
                        }
                    });
                    flingAnimator.setDuration(8000);
                    flingAnimator.setInterpolator(new DecelerateInterpolator(4));
                    flingAnimator.start();
                }

                // The tracker is released here; the next touch has onTouch obtain a new one.
                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        /**
         * Reads pointers 0 and 1, so the event must carry at least two pointers.
         */
        private double pointerDistance(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return Math.sqrt(x * x + y * y);
        }

        private PointF midPoint(MotionEvent event) {
            float x = (event.getX(1) + event.getX(0)) / 2;
            float y = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(x, y);
        }

        /**
         * Deltas are measured from the down point and applied to startMatrix, so each call sets an
         * absolute offset rather than adding to the last one. A move is rejected when it would
         * pull a gap open at one edge while the opposite edge still overflows; then the last
         * accepted delta is reused.
         */
        private void translateImage(float deltaX, float deltaY) {
            float startMatriValues[] = new float[9];
            startMatrix.getValues(startMatriValues);
            float startImageLeftX = startMatriValues[Matrix.MTRANS_X];
            float startImageTopY = startMatriValues[Matrix.MTRANS_Y];
            float startImageRightX = startMatriValues[Matrix.MSCALE_X] * imageWidth + startImageLeftX;
            float startImageBottomY = startMatriValues[Matrix.MTRANS_Y] + startMatriValues[Matrix.MSCALE_Y] * imageHeight;
            float frameWidth = getWidth();
            float frameHeight = getHeight();

            if (deltaX > 0 && (startImageLeftX + deltaX) > 0 && (startImageRightX + deltaX) > frameWidth
                    || deltaX < 0 && (startImageLeftX + deltaX) < 0 && (startImageRightX + deltaX) < frameWidth) {
                deltaX = lastTranslateX;
                if (getParent() != null) {
                    // A rejected horizontal move hands the gesture back to the parent, for example
                    // so a paging container can take the swipe.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                lastTranslateX = deltaX;
            }

            if (deltaY > 0 && (startImageTopY + deltaY) > 0 && (startImageBottomY + deltaY) > frameHeight
                    || deltaY < 0 && (startImageTopY + deltaY) < 0 && (startImageBottomY + deltaY) < frameHeight) {
                deltaY = lastTranslateY;
            } else {
                lastTranslateY = deltaY;
            }
            setScaleType(ScaleType.MATRIX);
            workMatrix.set(startMatrix);
            workMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(workMatrix);
        }

        /**
         * Scales workMatrix in place, so successive pinch steps multiply together. It returns
         * false, changing nothing, when the scale is already past the limit in the zoom direction.
         * Only MSCALE_X is tested, and because the test runs before scaling, one step can
         * overshoot the limit.
         */
        private boolean zoomImage(float zoom, float centerX, float centerY) {
            float[] curMatrixValues = new float[9];
            workMatrix.getValues(curMatrixValues);
            float imageLeftX = curMatrixValues[Matrix.MTRANS_X];
            float imageTopY = curMatrixValues[Matrix.MTRANS_Y];
            float imageRightX = curMatrixValues[Matrix.MSCALE_X] * imageWidth + imageLeftX;
            float imageBottomY = curMatrixValues[Matrix.MTRANS_Y] + curMatrixValues[Matrix.MSCALE_Y] * imageHeight;
            float frameWidth = getWidth();
            float frameHeight = getHeight();

            if (zoom > 1.0f && curMatrixValues[Matrix.MSCALE_X] > maxZoomScale
                    || zoom < 1.0f && curMatrixValues[Matrix.MSCALE_X] < minZoomScale) {
                return false;
            }

            // if zoom out and image is smaller than frame,set zoom center to frame center
            if (zoom < 1.0f) {
                if (imageLeftX >= 0 && imageRightX <= frameWidth) {
                    centerX = frameWidth / 2.0f;
                } else if (imageLeftX >= 0) {
                    centerX = 0;
                } else if (imageRightX <= frameWidth) {
                    centerX = frameWidth;
                }

                if (imageTopY >= 0 && imageBottomY <= frameHeight) {
                    centerY = frameHeight / 2.0f;
                } else if (imageTopY >= 0) {
                    centerY = 0;
                } else if (imageBottomY <= frameHeight) {
                    centerY = frameHeight;
                }
            }

            setScaleType(ScaleType.MATRIX);
            workMatrix.postScale(zoom, zoom, centerX, centerY);
            setImageMatrix(workMatrix);
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Returning false leaves the touch to the view's own handling and to its parent, with
            // no tracking at all.
            if (getDrawable() == null || !zoomEnabled) {
                return false;
            }

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            float deltaX = 0f;
            float deltaY = 0f;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    logMessage("ACTION_DOWN Mode is " + touchMode + " and scale type is " + getScaleType());
                    if (getScaleType() != ScaleType.FIT_CENTER) {
                        // A zoomed image claims the gesture up front; MOVE can hand it back later.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Cancel any running fling animation
                    if (flingAnimator != null) {
                        flingAnimator.cancel();
                        flingAnimator = null;
                    }
                    // Every gesture starts as a drag; a second pointer switches it to a pinch.
                    touchMode = 1;
                    startMatrix.set(getImageMatrix());
                    downPoint.set(event.getX(), event.getY());
                    lastTranslateX = 0;
                    lastTranslateY = 0;
                    downTime = System.currentTimeMillis();
                    moveDistance = 0;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    logMessage("ACTION_POINTER_DOWN Mode is " + touchMode + " and scale type is " + getScaleType());
                    touchMode = 2;
                    pinchStartDistance = pointerDistance(event);
                    // Pointers closer than 10 px do not give a stable ratio, so the snapshot is
                    // skipped.
                    if (pinchStartDistance > 10D) {
                        pinchCenter = midPoint(event);
                        startMatrix.set(getImageMatrix());
                        workMatrix.set(startMatrix);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    logMessage("ACTION_POINTER_UP Mode is " + touchMode + " and scale type is " + getScaleType());
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    logMessage("ACTION_MOVE Mode is " + touchMode + " and scale type is " + getScaleType());
                    // Measured from the down point, not from the previous move, matching how
                    // translateImage works.
                    deltaX = event.getX() - downPoint.x;
                    deltaY = event.getY() - downPoint.y;
                    moveDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    if (moveDistance < minMoveDistance) {
                        break;
                    }

                    // Any real move cancels a pending double tap.
                    clickState = 0;
                    clickStartTime = 0;

                    if (touchMode == 1) {
                        // translate image if moving enough distance 
                        if (getScaleType() == ScaleType.FIT_CENTER) {
                            // A fitted image cannot be dragged, but the move is still consumed.
                            return true;
                        }
                        /*
                         * This is for horizontal move.
                         * If the image can't be moved horizontally, let the
                         * parent view handle the move event
                         */
                        if (!atHorizontalEdge) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // An axis whose flag is false gets a delta of 0.
                        translateImage(atHorizontalEdge ? deltaX : 0,atVerticalEdge? deltaY:0);
                    } else if (touchMode == 2 && event.getPointerCount() > 1) {
                        double pinchDistance = pointerDistance(event);
                        if (pinchDistance > 10D) {
                            // The ratio is taken against the previous step's distance, so each
                            // call zooms incrementally. Example: 200 px to 220 px gives 1.1. On a
                            // refused zoom, the old distance is kept.
                            float scaleFactor = (float) (pinchDistance / pinchStartDistance);
                            pinchCenter = midPoint(event);
                            if (!zoomImage(scaleFactor, pinchCenter.x, pinchCenter.y)) {
                                return true;
                            }
                            pinchStartDistance = pinchDistance;
                        }
                    }
                    return false;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (clickState == 0) {
                        // Calculate the first down time
                        if (System.currentTimeMillis() - downTime < doubleTapTimeout
                                && moveDistance < minMoveDistance) {
                            clickStartTime = downTime;
                            clickState = 1;
                        } else {
                            clickStartTime = 0;
                        }
                    } else if (clickState == 1) {
                        // Calculate the second down time
                        if (System.currentTimeMillis() - clickStartTime < doubleTapTimeout
                                && Math.abs(event.getX() - lastClickPoint.x) < 50
                                && Math.abs(event.getY() - lastClickPoint.y) < 50) {
                            clickState = 0;
                            clickStartTime = 0;
                            if (getScaleType() != ScaleType.FIT_CENTER) {
                                setScaleType(ScaleType.FIT_CENTER);
                                atHorizontalEdge = false;
                                atVerticalEdge = false;
                            } else {
                                // Double-tap on a fitted image switches to CENTER_CROP and then
                                // pans toward the tapped point.
                                setScaleType(ScaleType.CENTER_CROP);
                                final float xPoint = event.getX();
                                final float yPoint = event.getY();
                                // Posted so it runs after this event returns, by which time the
                                // new scale type can have set the image matrix it reads.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        touchMode = 0;
                                        startMatrix.set(getImageMatrix());
                                        workMatrix.set(startMatrix);
                                        float[] curMatrixValues = new float[9];
                                        workMatrix.getValues(curMatrixValues);
                                        float curScaleX = curMatrixValues[Matrix.MSCALE_X];
                                        float curScaleY = curMatrixValues[Matrix.MSCALE_Y];
                                        float frameWidth = getWidth();
                                        float frameHeight = getHeight();
                                        // Example: frame width 1000, scaled width 2000, tap at x
                                        // 250 gives (500 - 250) * 2000 / 1000 = 500. CENTER_CROP
                                        // leaves the left edge at -500, so this brings it to 0.
                                        float translateFactoryX = (frameWidth / 2.0f - xPoint) * imageWidth * curScaleX / frameWidth;
                                        float translateFactoryY = (frameHeight / 2.0f - yPoint) * imageHeight * curScaleY / frameHeight;
                                        // Half the overflow, signed like the wanted shift. When
                                        // translateImage rejects a shift that would open a gap, it
                                        // uses this value and the image stops flush at that edge.
                                        lastTranslateX = ((translateFactoryX < 0 ? -1 : 1) * (imageWidth * curScaleX - frameWidth)) / 2.0f;
                                        lastTranslateY = ((translateFactoryY < 0 ? -1 : 1) * (imageHeight * curScaleY - frameHeight)) / 2.0f;
                                        atHorizontalEdge = imageWidth * curScaleX > frameWidth;
                                        atVerticalEdge = imageHeight * curScaleX > frameHeight;
                                        translateImage(translateFactoryX, translateFactoryY);
                                    }
                                }, 0);
                            }
                        } else {
                            // A late or distant second tap becomes the new first tap.
                            clickStartTime = downTime;
                        }
                    }
                    logMessage("ACTION_UP Mode is " + touchMode + " and scale type is " + getScaleType());
                    if ((getScaleType() != ScaleType.FIT_CENTER && touchMode == 1) || touchMode == 2) {
                        handleTouchUp(event);
                    }
                    touchMode = 0;
                    lastClickPoint.set(event.getX(), event.getY());
                    // Taps return false so the view's own click handling still sees them; only
                    // real moves are consumed.
                    return moveDistance >= minMoveDistance;
                }
                default:
                    break;
            }
            return false;
        }
    }
}
