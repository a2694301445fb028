/*
 * Shows one status indicator for a file item, chosen from a done icon, a pending icon, a cloud
 * icon or a round progress view, all inflated from one layout into this frame. The constructor
 * looks up the children and then calls setFileStatus(-1). Because cloudVisible is still false at
 * that point, the view starts out GONE. setCloudVisible changes nothing on screen by itself; it
 * only affects the next setFileStatus(-1) call. Size and tint setters act on the children that
 * were found during construction.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.syteza.filemanager.R;
import com.syteza.filemanager.widget.progressbar.RoundProgress;

public class FileStatusView extends FrameLayout {
    private ImageView doneIcon;
    private ImageView pendingIcon;
    private ImageView cloudIcon;
    private RoundProgress progressView;
    private boolean cloudVisible = false;

    public FileStatusView(@NonNull Context context) {
        this(context, null);
    }

    public FileStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.item_file_status, this, true);
        doneIcon = findViewById(R.id.status_done);
        pendingIcon = findViewById(R.id.status_pending);
        cloudIcon = findViewById(R.id.status_cloud);
        progressView = findViewById(R.id.progress_view);
        // Starts in the "no status" state, which hides the whole view at this point.
        setFileStatus(-1);
    }

    /**
     * Writes the same pixel size to both width and height, making the child square. The cast
     * assumes the child's params are FrameLayout params.
     */
    private void setViewSize(View v, int size) {
        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = size;
    }

    /**
     * Tints a copy built from the drawable's constant state, so other drawables that share that
     * state keep their colour. When there is no constant state, the original drawable itself is
     * wrapped and mutated.
     */
    private Drawable tintDrawable(Drawable drawable, @ColorInt int tint) {
        final Drawable.ConstantState state = drawable.getConstantState();
        final Drawable d = DrawableCompat.wrap(state == null ? drawable : state.newDrawable()).mutate();
        // Bounds come from the source drawable's intrinsic size, not from the copy.
        d.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        DrawableCompat.setTint(d, tint);
        return d;
    }

    public void setIconSize(int size) {
        setViewSize(doneIcon, size);
        setViewSize(pendingIcon, size);
        setViewSize(cloudIcon, size);
        setViewSize(progressView, size);
    }

    public void resetIconSize() {
        // The dimension resource is converted to whole pixels, so it matches the units that
        // setIconSize expects.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.file_status_size);
        setViewSize(doneIcon, size);
        setViewSize(pendingIcon, size);
        setViewSize(cloudIcon, size);
        setViewSize(progressView, size);
    }

    public void setCloudVisible(boolean cloudVisible) {
        this.cloudVisible = cloudVisible;
    }

    public RoundProgress getProgressView() {
        return progressView;
    }

    /**
     * Replaces the cloud drawable with an untinted one, which drops any tint applied earlier. Call
     * setCloudIconTint after this.
     */
    public void setCloudIcon(int resId) {
        cloudIcon.setImageDrawable(getContext().getDrawable(resId));
    }

    /**
     * `colorId` is a colour resource id, resolved here to a colour int. The tint is applied to
     * whatever drawable the cloud icon currently shows.
     */
    public void setCloudIconTint(int colorId) {
        cloudIcon.setImageDrawable(tintDrawable(cloudIcon.getDrawable(), ContextCompat.getColor(getContext(), colorId)));
    }

    public void setFileStatus(int status) {
        // Every status first makes the container visible. Only -1 with cloudVisible false hides it
        // again.
        setVisibility(View.VISIBLE);
        switch (status) {
            case -1:
                doneIcon.setVisibility(View.GONE);
                pendingIcon.setVisibility(View.GONE);
                if (cloudVisible) {
                    cloudIcon.setVisibility(View.VISIBLE);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                    setVisibility(GONE);
                }
                progressView.setVisibility(View.GONE);
                break;
            case 0:
                doneIcon.setVisibility(View.VISIBLE);
                pendingIcon.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case 1:
                doneIcon.setVisibility(View.GONE);
                pendingIcon.setVisibility(View.VISIBLE);
                cloudIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            // Statuses 3 and 4 both show the progress ring. They differ only in the drawable shown
            // in its middle: cancel for 3, loading for 4.
            case 3:
                doneIcon.setVisibility(View.GONE);
                pendingIcon.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.ic_progress_cancel);
                break;
            case 4:
                doneIcon.setVisibility(View.GONE);
                pendingIcon.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.ic_progress_loading);
                break;
            // Hides every child but leaves the container VISIBLE, so it still takes up layout
            // space.
            case 5:
                doneIcon.setVisibility(View.GONE);
                pendingIcon.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            // Unlisted values such as 2 leave the children as they were and only force the
            // container visible. For example, calling -1 with the cloud off and then 2 gives a
            // visible, empty view.
            default:
                break;
        }
    }

}
