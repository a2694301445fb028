package com.syteza.filemanager.widget.subscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Zoomable image view of the image previewer. Still images are shown through the subsampling view
 * (setImage); an animated image (GIF) that a Glide request delivers to this view as its target is
 * drawn on top, fitted to the view, when GIF mode is on. While the image is not zoomed in, a drag
 * is reported to the drag listeners (start, change, end with the offsets from the touch-down point)
 * so that the page can be pulled away.
 */
public class PhotoView extends SubsamplingScaleImageView implements Target<Drawable> {

    public interface OnDragListener {
        void onDrag(float dY, float dX);
    }

    private OnDragListener onDragStartListener;
    private OnDragListener onDragChangeListener;
    private OnDragListener onDragEndListener;
    private boolean needGif;
    private Drawable gifDrawable;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean multiTouch;

    private final CustomViewTarget<PhotoView, Drawable> viewTarget = new CustomViewTarget<PhotoView, Drawable>(this) {
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        }

        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
            setGifDrawable(null);
        }
    };

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragStartListener(OnDragListener listener) {
        onDragStartListener = listener;
    }

    public void setOnDragChangeListener(OnDragListener listener) {
        onDragChangeListener = listener;
    }

    public void setOnDragEndListener(OnDragListener listener) {
        onDragEndListener = listener;
    }

    public void setNeedGif(boolean needGif) {
        this.needGif = needGif;
        if (!needGif) {
            setGifDrawable(null);
        }
    }

    private void setGifDrawable(Drawable drawable) {
        if (gifDrawable != null) {
            if (gifDrawable instanceof Animatable) {
                ((Animatable) gifDrawable).stop();
            }
            gifDrawable.setCallback(null);
        }
        gifDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
        invalidate();
    }

    private boolean isZoomedIn() {
        return isReady() && getScale() > getMinScale() + 0.001f;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dX = event.getX() - downX;
                float dY = event.getY() - downY;
                if (!dragging && !multiTouch && !isZoomedIn()
                        && Math.abs(dY) > touchSlop && Math.abs(dY) > Math.abs(dX)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (onDragStartListener != null) {
                        onDragStartListener.onDrag(dY, dX);
                    }
                }
                if (dragging) {
                    if (onDragChangeListener != null) {
                        onDragChangeListener.onDrag(dY, dX);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (onDragEndListener != null) {
                        onDragEndListener.onDrag(event.getY() - downY, event.getX() - downX);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = gifDrawable;
        if (drawable == null) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            drawable.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vw, getPaddingTop() + vh);
        } else {
            float scale = Math.min((float) vw / dw, (float) vh / dh);
            int w = Math.round(dw * scale);
            int h = Math.round(dh * scale);
            int left = getPaddingLeft() + (vw - w) / 2;
            int top = getPaddingTop() + (vh - h) / 2;
            drawable.setBounds(left, top, left + w, top + h);
        }
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == gifDrawable || super.verifyDrawable(who);
    }

    // Glide target: the request's size comes from the view's layout; a still bitmap is shown by
    // the request listener through setImage, an animated drawable is drawn here in GIF mode.

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        viewTarget.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        setGifDrawable(null);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (needGif && !(resource instanceof BitmapDrawable)) {
            setGifDrawable(resource);
        } else {
            setGifDrawable(null);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        viewTarget.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        viewTarget.getSize(cb);
    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        viewTarget.removeCallback(cb);
    }

    @Override
    public void setRequest(@Nullable Request request) {
        viewTarget.setRequest(request);
    }

    @Nullable
    @Override
    public Request getRequest() {
        return viewTarget.getRequest();
    }

    @Override
    public void onStart() {
        viewTarget.onStart();
    }

    @Override
    public void onStop() {
        viewTarget.onStop();
    }

    @Override
    public void onDestroy() {
        viewTarget.onDestroy();
    }
}
