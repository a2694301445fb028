/*
 * Supplies the full-screen preview pages for a list of files from local, private-local, remote and
 * cloud sources. instantiateItem inflates a page, wraps it in an ImagePreItemHolder that is stored
 * as the view's tag, and decides for each source whether to load a ready path at once or pass the
 * holder to ImagePreLoader. onThumbnailStatus and onPathStatus are the public ways results reach a
 * holder, and both post Glide loads onto the main thread. A vertical drag scales the PhotoView,
 * moves it and fades the page background, and the release either springs back or exits and
 * finishes the activity. Load failures go into failedKeys, which all holders share and which
 * hasLoadFailed and findPositionForEvent read.
 */
package com.syteza.filemanager.ImagePre;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.ImagePre.ImagePreStatusListener.ImageStatue;
import com.syteza.filemanager.ImagePre.ImagePreStatusListener.PictureType;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.GlideUtils;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.ThumbnailKey;
import com.syteza.filemanager.widget.LoadingView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.syteza.filemanager.widget.subscaleview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mirror.event.PreviewEvent;
import com.bumptech.glide.request.target.Target;

public class ImagePreAdapter extends PagerAdapter {

    /**
     * Cast to Activity in loadLocalPath, onThumbnailStatus and onPathStatus, and to
     * ImagePreActivity in the drag handlers, so the adapter must be built with that activity and
     * not with an application context.
     */
    private Context context;
    private ImagePreFragment fragment;
    /**
     * Filled only once, in the constructor; no method here adds or removes entries afterwards, so
     * getCount, isNewItem and findPositionForEvent all see the list as it was at construction.
     */
    private ArrayList<BaseFileInfo> items = new ArrayList<>();
    /**
     * Holds keys in three formats: a local file path, a cloud file id, or a remote
     * "deRegId_localfileid" string. Callers check contains before add, so a key appears at most
     * once, and resetLoadState removes it again when a new load begins.
     */
    private ArrayList<String> failedKeys = new ArrayList<>();
    /**
     * Zero until the first drag progress event, when onDragProgress sets it to one sixth of the
     * page height; onDragEnd compares the drag distance against it.
     */
    private float dragThreshold;

    /**
     * The caller's list is copied, so changes the caller makes to it later do not reach this
     * adapter.
     */
    public ImagePreAdapter(List<BaseFileInfo> fileList, Context context, ImagePreFragment fragment) {
        this.items.addAll(fileList);
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * A null result is handled by instantiateItem, which then ends the page's load at once and
     * hides the view-origin control.
     */
    private BaseFileInfo getItem(int position) {
        if (items != null && items.size() >= position) {
            return items.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the view is added below with explicit MATCH_PARENT sizes.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.image_pre_item, container, false);

        BaseFileInfo fileInfo = getItem(position);
        // The holder is created before the listeners so each lambda captures this page's holder,
        // position and file.
        final ImagePreItemHolder preItemView = new ImagePreItemHolder(position, fileInfo, itemView);

        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The tag is how destroyItem and getItemPosition find the holder again from the view that
        // instantiateItem returns.
        itemView.setTag(preItemView);

        // A drag start turns the window background on and registers the file with
        // ImageFileJumpManager, each move scales and fades the page, and the end either exits or
        // resets.
        preItemView.photoView.setOnDragChangeListener((dY, dX) -> onDrag(preItemView, dY, dX));
        preItemView.photoView.setOnDragEndListener((dY, dX) -> onDragEnd(preItemView, position, fileInfo, container, dY, dX));
        preItemView.photoView.setOnDragStartListener((dY, dX) -> onDragStart(position, fileInfo, dY, dX));
        preItemView.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.toggleBars();
            }
        });
        // With no file there is nothing to load, so finishLoad hides the placeholder and spinner
        // and shows the content container at once.
        if (fileInfo == null) {
            preItemView.finishLoad();
        } else {
            // Local videos get an open button that passes the file path with false to
            // openPreviewFile. The click handler checks the type again because it runs later,
            // against the holder's file.
            if (fileInfo.getDeviceType() == DeviceType.LOCAL && FileUtils.isVideoFile(((FileInfo) fileInfo.getFile()).filePath)) {
                preItemView.openButton.setVisibility(View.VISIBLE);
                preItemView.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof ImagePreItemHolder && FileUtils.isVideoFile(((FileInfo) preItemView.fileInfo.getFile()).filePath)) {
                            fragment.openPreviewFile(((FileInfo) preItemView.fileInfo.getFile()).filePath, false);
                        }
                    }
                });
            } else if (fileInfo.getDeviceType() == DeviceType.PRIVATE_LOCAL && fileInfo.getFile() != null && FileUtils.isVideoFile(((SecretFileInfo) fileInfo.getFile()).getFileName())) {
                // Private-local videos pass an empty path and true, and the button only works when
                // the holder's file is a SecretFileInfo whose name is a video.
                preItemView.openButton.setVisibility(View.VISIBLE);
                preItemView.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof ImagePreItemHolder && preItemView.fileInfo.getFile() != null && FileUtils.isVideoFile(((SecretFileInfo) preItemView.fileInfo.getFile()).getFileName())) {
                            fragment.openPreviewFile("", true);
                        }
                    }
                });
            } else {
                preItemView.openButton.setVisibility(View.GONE);
                // Zoom is already on from the holder constructor; this sets it again for pages
                // that are not videos.
                preItemView.photoView.setZoomEnabled(true);
            }
            // With AppGlobals.initialFlag set, remote pages go straight to the loader. Otherwise
            // the cached preview from RemoteTaskUtil is used, keyed "deRegId_localfileid", the
            // same format that finishLoad, resetLoadState, hasLoadFailed and findPositionForEvent
            // use.
            if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                if (AppGlobals.initialFlag) {
                    preItemView.startLoading();
                } else {
                    LogUtil.d("ImagePreAdapter", "baseFileInfo.getDeviceType() == DeviceType.REMOTE");
                    RemoteDeviceFileListModel remoteDeviceFileListModel = (RemoteDeviceFileListModel) fileInfo.getFile();
                    PreviewEvent result = RemoteTaskUtil.INSTANCE.getPreviewEvent(remoteDeviceFileListModel.getDeRegId(),
                            remoteDeviceFileListModel.getLocalfileid(), remoteDeviceFileListModel.getName(), remoteDeviceFileListModel.getSize(), remoteDeviceFileListModel.getModifyTime());
                    String key = remoteDeviceFileListModel.getDeRegId() + "_" + remoteDeviceFileListModel.getLocalfileid();
                    if (result != null && !TextUtils.isEmpty(result.getPreviewValue())) {
                        // A usable preview has arrived, so any earlier failure for this key is
                        // cleared before the load starts.
                        if (failedKeys.contains(key)) {
                            AppLogger.error("ImagePreAdapter", "loadRemoteListErrorList.remove(key)");
                            failedKeys.remove(key);
                        }
                        LogUtil.d("ImagePreAdapter", "result != null && !TextUtils.isEmpty(result.getPreviewValue()");
                        // Preview type 1 is reported as THUMB and any other type as ORIGIN; both
                        // go through onPathStatus, which loads the value as a path.
                        if (result.getPreviewType() == 1) {
                            preItemView.onPathStatus(ImageStatue.COMPLETE, PictureType.THUMB, result.getPreviewValue());
                        } else {
                            preItemView.onPathStatus(ImageStatue.COMPLETE, PictureType.ORIGIN, result.getPreviewValue());
                        }
                    } else {
                        LogUtil.d("ImagePreAdapter", "!!!  result != null && !TextUtils.isEmpty(result.getPreviewValue()");
                        // With no preview and an earlier failure already recorded, the page shows
                        // its content at once and starts no new load. A key seen for the first
                        // time starts the loader.
                        if (failedKeys.contains(key)) {
                            LogUtil.d("ImagePreAdapter", "loadRemoteListErrorList.contains(key)");
                            preItemView.finishLoad();
                        } else {
                            LogUtil.d("ImagePreAdapter", "preItemView.startLoading()");
                            preItemView.startLoading();
                        }
                    }
                }
            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                // A cloud file that already has a local copy on disk loads that copy directly. An
                // empty path or a missing file falls back to the loader.
                String filePath = ImagePreLoader.getCloudFilePath((LcgFile) fileInfo.getFile());
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    preItemView.onPathStatus(ImageStatue.COMPLETE, PictureType.ORIGIN, filePath);
                } else {
                    preItemView.startLoading();
                }
            } else if (fileInfo.getDeviceType() == DeviceType.PRIVATE_LOCAL) {
                preItemView.startLoading();
            } else {
                preItemView.startLoading();
            }
        }
        return itemView;
    }

    private void onDrag(ImagePreItemHolder preitemView, float dY, float dX) {
        onDragProgress(preitemView, dY, dX);
    }

    /**
     * Release rule, with a page height of 1800 giving a threshold of 300: dY of -320 exits with
     * isForward false (the photo slides up), while dY of 150 springs back.
     */
    private void onDragEnd(ImagePreItemHolder preitemView, int position, BaseFileInfo fileInfo, @NonNull ViewGroup container, float dY, float dX) {
        if (Math.abs(dY) >= dragThreshold) {
            animateExit(preitemView.photoView, preitemView, position, fileInfo, container.getHeight(), dY > 0);
        } else {
            // Undoes the setWindowBackground(true) made in onDragStart, because the preview stays
            // open.
            if (context != null) {
                ((ImagePreActivity) context).setWindowBackground(false);
            }
            resetImageTransform(preitemView.photoView, preitemView);
        }
    }

    private void onDragStart(int position, BaseFileInfo fileInfo, float dY, float dX) {
        LogUtil.d("ImagePreAdapter", "start drag");
        if (context != null) {
            ((ImagePreActivity) context).setWindowBackground(true);
        }
        // Tells ImageFileJumpManager the position and file when the drag starts; animateExit later
        // asks the same manager for a transition target for that same pair.
        ImageFileJumpManager.INSTANCE.notifyFileAdded(position, fileInfo);
    }

    /**
     * Scales the photo back to 1, with the translation reset ordered after the scale through
     * before(). When the set ends it shows the bars again and restores the opaque background that
     * onDragProgress made translucent.
     */
    private void resetImageTransform(PhotoView photoView, ImagePreItemHolder preitemView) {

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(preitemView.photoView, "scaleY", 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(preitemView.photoView, "scaleX", 1);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(preitemView.photoView, "translationX", 0);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(photoView, "translationY", 0);
        AnimatorSet moveAnimator = new AnimatorSet();
        moveAnimator.playTogether(translationX, translationY);
        moveAnimator.setDuration(0);

        animatorSet.play(scaleX).with(scaleY).before(moveAnimator);
        animatorSet.setDuration(20);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                fragment.showBars();
                int defaultColor = photoView.getResources().getColor(R.color.image_pre_background_color);
                preitemView.itemView.setBackgroundColor(defaultColor);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });

        animatorSet.start();

    }

    /**
     * Each drag event builds a new set of duration zero, so scale and translation follow the
     * finger instead of animating.
     */
    private void onDragProgress(ImagePreItemHolder preitemView, float dY, float dX) {
        if (dragThreshold == 0.0f) {
            // Both values are ints, so the division truncates: a height of 1000 gives 166, not
            // 166.67.
            dragThreshold = preitemView.itemView.getHeight() / 6;
        }
        fragment.hideAllBars();
        // The scale shrinks with vertical distance but is clamped at 0.8. For height 1800, dY 180
        // gives 0.9, and dY 600 would give 0.667, which is raised to 0.8.
        float scale = 1 - Math.abs(dY) / preitemView.itemView.getHeight();
        if (scale < 0.8) {
            scale = 0.8F;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(preitemView.photoView, "scaleY", scale);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(preitemView.photoView, "scaleX", scale);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(preitemView.photoView, "translationX", dX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(preitemView.photoView, "translationY", dY);
        AnimatorSet moveAnimator = new AnimatorSet();
        moveAnimator.playTogether(translationX, translationY);
        moveAnimator.setDuration(0);

        animatorSet.play(scaleX).with(scaleY).before(moveAnimator);
        animatorSet.setDuration(0);
        animatorSet.start();
        //调整背景透明度
        float v = (float) Math.abs(dY) / dragThreshold;
        // Background alpha is 255 × (1 − |dY|/threshold), with the ratio capped at 1 and the
        // result floored at 40. For a threshold of 300, dY 150 gives alpha 127, and any dY above
        // about 253 gives 40.
        if (v > 1) {
            v = 1;
        }
        v = 1 - v;
        int intV = (int) (255 * v);
        if (intV < 40) {
            intV = 40;
        }
        int defaultColor = preitemView.itemView.getResources().getColor(R.color.image_pre_background_color);
        preitemView.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(defaultColor, intV));

    }

    /**
     * Hides the spinner, content and open button so only the photo takes part in the exit. It uses
     * the transition target when the manager has one and slides the photo out otherwise.
     */
    private void animateExit(PhotoView photoView, ImagePreItemHolder preitemView, int position, BaseFileInfo fileInfo, int containerHeight, boolean isForward) {
        preitemView.loadingView.setVisibility(View.INVISIBLE);
        preitemView.contentContainer.setVisibility(View.INVISIBLE);
        preitemView.openButton.setVisibility(View.GONE);

        ImagePreviewTransitionDelegate.ImageTransition destination = ImageFileJumpManager.INSTANCE.getTransitionInfo(position, fileInfo);
        LogUtil.d("ImagePreAdapter", "destination:" + destination + "width:" + photoView.getWidth() + "height:" + photoView.getHeight());
        if (destination != null) {
            animateToTransitionTarget(photoView, destination, position, fileInfo);
        } else {
            animateFadeOut(photoView, position, fileInfo, containerHeight, isForward);
        }
    }

    /**
     * Moves the view so its centre lands on the target's centre. For a 1080×1920 view and a
     * 270×270 target at (100, 400), offsetX = -405 + 100 = -305 and offsetY = -825 + 400 = -425,
     * so the centre 540 - 305 = 235 equals 100 + 135.
     */
    private void animateToTransitionTarget(PhotoView photoView, ImagePreviewTransitionDelegate.ImageTransition destination, int position, BaseFileInfo fileInfo) {
        int offsetX = destination.getX();
        int offsetY = destination.getY();

        float scale;
        offsetX = -(photoView.getWidth() - destination.getWidth()) / 2 + offsetX;
        offsetY = -(photoView.getHeight() - destination.getHeight()) / 2 + offsetY;

        // With no source size known, the view's own size is used. Otherwise a portrait image is
        // fitted by width (a 3000-wide image to a 270-wide target gives 0.09) and a landscape
        // image by height; a zero divisor gives a scale of 0.
        if ((photoView.getSHeight() == 0 || photoView.getSWidth() == 0)) {
            if (photoView.getHeight() > photoView.getWidth()) {
                scale = (float) destination.getWidth() / photoView.getWidth();
            } else {
                scale = (float) destination.getHeight() / photoView.getHeight();

            }
        } else if (photoView.getSHeight() >= photoView.getSWidth()) {
            if (photoView.getSWidth() > 0) {
                scale = (float) destination.getWidth() / photoView.getSWidth();
            } else {
                scale = 0f;
            }
        } else {
            if (photoView.getSHeight() > 0) {
                scale = (float) destination.getHeight() / photoView.getSHeight();
            } else {
                scale = 0f;

            }
        }
        LogUtil.d("ImagePreAdapter", "scale:" + scale);
        Rect rect1;
        Rect rect2;
        // The clip rectangle shrinks from the full view to a centred band. For a 1080×1920 view
        // showing a portrait image, gap = 840 and rect2 = (0, 420, 1080, 1500). In the other
        // branches the gap is taken from the source size, vertically for portrait images and
        // horizontally for landscape ones.
        if (photoView.getSHeight() >= photoView.getSWidth()) {
            if (((float) photoView.getHeight() / photoView.getWidth()) >= (photoView.getSWidth() > 0 ? (float) photoView.getSHeight() / photoView.getSWidth() : 0f)) {
                int gap = photoView.getHeight() - photoView.getWidth();
                rect1 = new Rect(0, 0, photoView.getWidth(), photoView.getHeight());
                rect2 = new Rect(0, gap / 2, photoView.getWidth(), photoView.getHeight() - gap / 2);
                LogUtil.d("ImagePreAdapter", "gap:" + gap);
            } else {
                rect1 = new Rect(0, 0, photoView.getWidth(), photoView.getHeight());
                int gap = photoView.getSHeight() - photoView.getSWidth();
                rect2 = new Rect(0, gap / 2, photoView.getWidth(), photoView.getHeight() - gap / 2);
            }
        } else {
            int gap = photoView.getSWidth() - photoView.getSHeight();
            rect1 = new Rect(0, 0, photoView.getWidth(), photoView.getHeight());
            rect2 = new Rect(gap / 2, 0, photoView.getWidth() - gap / 2, photoView.getHeight());
            LogUtil.d("ImagePreAdapter", "gap:" + gap);
        }
        // 创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();

        ViewWrapper wrapper = new ViewWrapper(photoView);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(photoView, "scaleY", scale);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(photoView, "scaleX", scale);
        // Moves each edge linearly and truncates to int. At fraction 0.5, going from
        // (0,0,1080,1920) to (0,420,1080,1500) gives (0,210,1080,1710).
        ObjectAnimator rectAnim = ObjectAnimator.ofObject(wrapper, "outlineRoundRect", new TypeEvaluator<Rect>() {
            @Override
            public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
                int deltaTop = endValue.top - startValue.top;
                int deltaBottom = endValue.bottom - startValue.bottom;
                int deltaLeft = endValue.left - startValue.left;
                int deltaRight = endValue.right - startValue.right;

                return new Rect(
                        (int) (startValue.left + deltaLeft * fraction),
                        (int) (startValue.top + deltaTop * fraction),
                        (int) (startValue.right + deltaRight * fraction),
                        (int) (startValue.bottom + deltaBottom * fraction));

            }
        }, rect1, rect2);


        AnimatorSet moveAnimator = new AnimatorSet();
        ObjectAnimator translateX = ObjectAnimator.ofFloat(photoView, "translationX", offsetX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(photoView, "translationY", offsetY);
        moveAnimator.playTogether(translateX, translateY);

        // Scale, clip and translation all run together over 400 ms, so the photo shrinks, crops
        // and moves to the target in one motion.
        animatorSet.play(scaleX).with(scaleY).with(rectAnim).with(moveAnimator);
        animatorSet.setDuration(400);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (!fragment.isAdded()) {
                    return;
                }
                // Inside ImagePreActivity the manager is told the final position and file, and
                // finishWithoutAnimation runs because the view has already animated into place.
                // Any other host activity simply finishes.
                FragmentActivity activity = fragment.requireActivity();
                if (activity instanceof ImagePreActivity) {
                    ImageFileJumpManager.INSTANCE.notifyFileChanged(position, fileInfo);
                    ((ImagePreActivity) activity).finishWithoutAnimation();
                } else {
                    fragment.requireActivity().finish();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });

        animatorSet.start();
    }

    private void animateFadeOut(PhotoView photoView, int position, BaseFileInfo fileInfo, int containerHeight, boolean isForward) {
        // Slides a full container height down when the drag was downward (dY > 0) and up
        // otherwise, so with a height of 1920 an upward release moves to -1920. It also fades to
        // alpha 0 and halves the width over 200 ms.
        int offset = isForward ? containerHeight : -containerHeight;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(photoView, "translationY", offset);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(photoView, "alpha", 0F);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(photoView, "scaleX", 0.5F);
        animatorSet.setDuration(200);
        animatorSet.playTogether(translationY, alpha, scaleX);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // The animation can end after the fragment has been detached, so the end step is
                // skipped in that case, as in the transition-target exit.
                if (!fragment.isAdded()) {
                    return;
                }
                FragmentActivity activity = fragment.requireActivity();
                if (activity instanceof ImagePreActivity) {
                    ImageFileJumpManager.INSTANCE.notifyFileChanged(position, fileInfo);
                    ((ImagePreActivity) activity).finishWithoutAnimation();
                } else {
                    fragment.requireActivity().finish();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Binds one page's views to its file and switches the page between its placeholder, spinner
     * and content states. Loads run through Glide into the PhotoView.
     */
    public class ImagePreItemHolder {

        private final int position;
        private final PhotoView photoView;
        private final View contentContainer;
        private final View remoteBadge;
        private final LoadingView loadingView;
        private final View placeholderView;
        private final BaseFileInfo fileInfo;
        private final View openButton;
        /**
         * Set to true only by destroyItem when the page is removed, and read through isLoaded;
         * nothing here sets it back to false.
         */
        private volatile boolean loaded = false;
        /**
         * Taken when the holder is created, so the elapsed times in the tracking events count from
         * page creation, not from the start of the Glide request.
         */
        private long startTime = System.currentTimeMillis();
        public View itemView;

        public ImagePreItemHolder(int position, @Nullable BaseFileInfo fileInfo, View view) {
            this.itemView = view;
            this.position = position;
            this.fileInfo = fileInfo;
            photoView = view.findViewById(R.id.photo_view);
            contentContainer = view.findViewById(R.id.content_container);
            remoteBadge = contentContainer.findViewById(R.id.remote_badge);
            loadingView = view.findViewById(R.id.loading_view);
            placeholderView = view.findViewById(R.id.placeholder_view);
            // The placeholder and open button carry the holder as their tag; the open-button click
            // handlers check for this before acting.
            placeholderView.setTag(this);
            openButton = view.findViewById(R.id.open_button);
            openButton.setTag(this);
            photoView.setZoomEnabled(true);
            photoView.setMaxScale(6);
        }

        /**
         * Clears the failure key, then loads the ThumbnailKey through GlideUtils. On success it
         * logs a "remote" success event with the elapsed milliseconds and gives the bitmap to
         * PhotoView. A drawable that is not a BitmapDrawable makes the cast throw; that is caught,
         * and Glide's own into(photoView) still shows it.
         */
        private void loadThumbnail(ThumbnailKey key) {
            resetLoadState();
            GlideUtils.withContext(context).load(key)
                    .error(R.drawable.glide_cache_default_image).listener
                            (new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    TrackEvents.INSTANCE.logMainSeventeen("","remote","","","","","","T","picture_preview",
                                            "","","","","","",String.valueOf(System.currentTimeMillis()-startTime),fileInfo.getBaseId());
                                    resetLoadState();
                                    try {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        photoView.setImage(ImageSource.bitmap(bitmap));
                                    } catch (Exception e) {
                                        LogUtil.d("ImagePreAdapter", "resource is gif");
                                    }
                                    // Returning false lets Glide go on to deliver the resource to
                                    // the target as usual.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    StringBuilder sb = new StringBuilder();
                                    for (Throwable throwable : e.getRootCauses()) {
                                        LogUtil.w("ImagePreAdapter", "throwable is:" + throwable.getMessage());
                                        sb.append(throwable.getMessage());
                                    }
                                    TrackEvents.INSTANCE.logMainSeventeen("","remote","","","","",sb.toString(),"F","picture_preview",
                                            "","","","","",null,String.valueOf(System.currentTimeMillis()-startTime),fileInfo.getBaseId());

                                    finishLoad();
                                    return false;
                                }
                            }).
                            into(photoView);
        }

        private void onModelLoadFailed() {
            finishLoad();
        }

        /**
         * A null path goes straight to the failed state. If the activity is gone or finishing, the
         * method returns after resetLoadState, so the page keeps its placeholder and no request
         * starts.
         */
        private void loadLocalPath(String value) {
            resetLoadState();
            if (value == null) {
                finishLoad();
                return;
            }
            Uri uri = AndroidDataAccess.toUri(value);

            if (context == null || ((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return;
            }

            Log.d("ImagePreAdapter", "onImagePreGetStatus: start");
            // Reads only the image bounds from the URI path and logs them; this does not change
            // the request built below.
            getImageDimensions(uri.getPath());
            RequestBuilder<Drawable> requestBuilder;

            // Local files ending in lowercase ".gif" are loaded without a size override; ".GIF"
            // falls into the other branch. Other local files load at Integer.MIN_VALUE, Glide's
            // SIZE_ORIGINAL, with disk caching of both source and result. Every file that is not
            // local is treated as a possible GIF.
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                if (value.endsWith(".gif")) {
                    photoView.setNeedGif(true);
                    requestBuilder = Glide.with(context).load(uri)
                            .dontTransform().format(DecodeFormat.PREFER_RGB_565);
                } else {
                    photoView.setNeedGif(false);
                    requestBuilder = Glide.with(context).load(uri)
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .dontTransform().format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                }
            } else {
                photoView.setNeedGif(true);
                requestBuilder = Glide.with(context).load(uri)
                        .dontTransform().format(DecodeFormat.PREFER_RGB_565);
            }

            requestBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only local, remote and cloud loads are tracked; private-local and
                            // any other type log nothing.
                            switch (fileInfo.getDeviceType()) {
                                case LOCAL:
                                    TrackEvents.INSTANCE.logMainSeventeen("", "local", "", "", "", "", "", "T",
                                            "picture_preview", "", "", "", "", "", "",
                                            String.valueOf(System.currentTimeMillis() - startTime), fileInfo.getBaseId());
                                    break;
                                case REMOTE:
                                    TrackEvents.INSTANCE.logMainSeventeen("", "remote", "", "", "", "", "", "T",
                                            "picture_preview", "", "", "", "", "", "",
                                            String.valueOf(System.currentTimeMillis() - startTime), fileInfo.getBaseId());
                                    break;
                                case CLOUD:
                                    TrackEvents.INSTANCE.logMainSeventeen("", "cloud", "", "", "", "", "", "T",
                                            "picture_preview", "", "", "", "", "", "",
                                            String.valueOf(System.currentTimeMillis() - startTime), fileInfo.getBaseId());
                                    break;
                                default:
                                    break;
                            }
                            // Success clears the failure key again and hands the decoded bitmap to
                            // PhotoView. The cast fails for animated drawables, which Glide still
                            // shows through the target.
                            resetLoadState();
                            try {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                Log.d("ImagePreAdapter", "onImagePreGetStatus onResourceReady end: " + bitmap.getWidth() + "：" + bitmap.getHeight());
                                photoView.setImage(ImageSource.bitmap(bitmap));
                            } catch (Exception e) {
                                LogUtil.d("ImagePreAdapter", "resource is gif");
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            StringBuilder sb = new StringBuilder();
                            for (Throwable throwable : e.getRootCauses()) {
                                LogUtil.w("ImagePreAdapter", "throwable is:" + throwable.getMessage());
                                sb.append(throwable.getMessage());
                            }
                            // The failure event carries the joined root-cause text and uses the
                            // same device-type labels as the success case.
                            switch (fileInfo.getDeviceType()) {
                                case LOCAL:
                                    TrackEvents.INSTANCE.logMainSeventeen("", "local", "", "", "", "", sb.toString(), "F",
                                            "picture_preview", "", "", "", "", "", null,
                                            String.valueOf(System.currentTimeMillis() - startTime), fileInfo.getBaseId());
                                    break;
                                case REMOTE:
                                    TrackEvents.INSTANCE.logMainSeventeen("", "remote", "", "", "", "", sb.toString(), "F",
                                            "picture_preview", "", "", "", "", "", null,
                                            String.valueOf(System.currentTimeMillis() - startTime), fileInfo.getBaseId());
                                    break;
                                case CLOUD:
                                    TrackEvents.INSTANCE.logMainSeventeen("", "cloud", "", "", "", "", sb.toString(), "F",
                                            "picture_preview", "", "", "", "", "", null,
                                            String.valueOf(System.currentTimeMillis() - startTime), fileInfo.getBaseId());
                                    break;
                                default:
                                    break;
                            }
                            finishLoad();

                            return false;
                        }
                    }).
                    into(photoView);

        }

        private void onPathLoadFailed() {
            finishLoad();
        }

        /**
         * Every call with a file records that file's key in failedKeys, so a page that ends here,
         * even when a null path arrives, counts as failed in hasLoadFailed until resetLoadState
         * clears it. It also tells the fragment, hides the placeholder and spinner, and shows the
         * content container.
         */
        private void finishLoad() {
            fragment.updateBottomBar();
            if (fileInfo != null) {
                fragment.onImageLoaded(fileInfo);
            } else {
                fragment.showViewOriginView(false);
            }
            placeholderView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            boolean showContent = true;
            if (fileInfo != null) {
                // The remote badge is shown only for remote files and is hidden explicitly for
                // every other type, because the view is reused across states.
                if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                    remoteBadge.setVisibility(View.VISIBLE);
                } else {
                    remoteBadge.setVisibility(View.GONE);
                }
                if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                    if (!failedKeys.contains(((FileInfo) fileInfo.getFile()).filePath)) {
                        failedKeys.add(((FileInfo) fileInfo.getFile()).filePath);
                    }
                    // Local videos keep their content container invisible, so only the open button
                    // set up in instantiateItem stays usable.
                    if (fileInfo.getFile() instanceof FileInfo && FileUtils.isVideoFile(((FileInfo) fileInfo.getFile()).filePath)) {
                        showContent = false;
                    }
                } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                    if (!failedKeys.contains(((LcgFile) fileInfo.getFile()).getFileId())) {
                        failedKeys.add(((LcgFile) fileInfo.getFile()).getFileId());
                    }

                } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                    RemoteDeviceFileListModel remoteDeviceFileListModel = (RemoteDeviceFileListModel) fileInfo.getFile();
                    if (!failedKeys.contains(remoteDeviceFileListModel.getDeRegId() + "_" + remoteDeviceFileListModel.getLocalfileid())) {
                        failedKeys.add(remoteDeviceFileListModel.getDeRegId() + "_" + remoteDeviceFileListModel.getLocalfileid());
                    }
                }
            }
            if (showContent) {
                contentContainer.setVisibility(View.VISIBLE);
            } else {
                contentContainer.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Runs at the start of each Glide load and again on success. It shows the placeholder,
         * hides the spinner and content, and removes the item's failure key. It reads fileInfo
         * without a null check, so it is only reached for pages that have a file.
         */
        private void resetLoadState() {

            placeholderView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();

            contentContainer.setVisibility(View.GONE);
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                failedKeys.remove(((FileInfo) fileInfo.getFile()).filePath);
            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                failedKeys.remove(((LcgFile) fileInfo.getFile()).getFileId());
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel remoteDeviceFileListModel = (RemoteDeviceFileListModel) fileInfo.getFile();
                failedKeys.remove(remoteDeviceFileListModel.getDeRegId() + "_" + remoteDeviceFileListModel.getLocalfileid());
            }
        }

        /**
         * Leaves only the spinner visible while ImagePreLoader works.
         */
        private void showLoadingState() {
            contentContainer.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);

            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();

        }

        public BaseFileInfo getFileInfo() {
            return fileInfo;
        }

        public Boolean isLoaded() {
            return loaded;
        }

        /**
         * Results may arrive off the main thread, so both outcomes are posted to the main handler.
         * COMPLETE is dropped when the context is null or the activity is finishing, but ERROR is
         * always posted. Any other status is ignored.
         */
        public void onThumbnailStatus(ImageStatue statue, PictureType type, ThumbnailKey url) {
            switch (statue) {
                case COMPLETE:
                    if (context != null && !((Activity) context).isFinishing()) {
                        HandlerHelper.getMainHandler().post(() -> {
                            loadThumbnail(url);
                        });
                    }
                    break;
                case ERROR:
                    HandlerHelper.getMainHandler().post(() -> {
                        onModelLoadFailed();
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * Also called directly from instantiateItem. Posting there defers the load until after the
         * page has been added to the container.
         */
        public void onPathStatus(ImageStatue statue, PictureType pictureType, String path) {
            LogUtil.d("ImagePreAdapter", "position is:" + position + " name is:" + fileInfo.getName() + " url is:" + path);
            switch (statue) {
                case COMPLETE:
                    if (context != null && !((Activity) context).isFinishing()) {
                        HandlerHelper.getMainHandler().post(() -> {
                            loadLocalPath(path);
                        });
                    }
                    break;
                case ERROR:
                    LogUtil.w("ImagePreAdapter", "position is:" + position + " name is:" + fileInfo.getName() + " url is:" + path + "onImagePreGetStatus  ,error");
                    HandlerHelper.getMainHandler().post(() -> {
                        onPathLoadFailed();
                    });
                    break;
                default:
                    break;
            }
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        /**
         * With a file, this shows the spinner and passes the holder to the ImagePreLoader instance
         * built with the application context. Without one, the page goes straight to finishLoad.
         */
        public void startLoading() {
            if (fileInfo != null) {
                showLoadingState();
                ImagePreLoader.getInstance(ContextUtil.getContext()).loadImage(this);
            } else {
                LogUtil.d("ImagePreAdapter", "startLoading baseFileInfo is null");
                finishLoad();
            }
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * instantiateItem returns the page view itself, so identity is the match.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // Every page gets its holder tag in instantiateItem, so the cast holds for views this
        // adapter created; marking it loaded is how the holder learns its page is gone.
        ImagePreItemHolder holder = (ImagePreItemHolder) view.getTag();
        holder.setLoaded(true);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Remote pages always return POSITION_NONE, so each data-set change rebuilds them and
        // reads the preview cache again. Cloud files still ON_SERVER are rebuilt as well. Other
        // pages stay only while their file is still in items, compared with equals.
        if (object instanceof View && ((View) object).getTag() instanceof ImagePreItemHolder && ((View) object).getTag() != null && ((ImagePreItemHolder) ((View) object).getTag()).getFileInfo() != null) {
            View view = (View) object;
            BaseFileInfo fileInfo = ((ImagePreItemHolder) view.getTag()).getFileInfo();

            if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                return PagerAdapter.POSITION_NONE;
            } else {
                if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                    LcgFile file = (LcgFile) fileInfo.getFile();
                    if (file.getStatus() == LcgFile.FileStatus.ON_SERVER) {
                        return POSITION_NONE;
                    }
                }
                if (!isNewItem(((ImagePreItemHolder) view.getTag()).getFileInfo())) {
                    return POSITION_UNCHANGED;
                }
            }
        }
        return POSITION_NONE;
    }

    /**
     * A null item is never treated as new.
     */
    private Boolean isNewItem(BaseFileInfo newItem) {
        if (newItem != null) {
            return !items.contains(newItem);
        }
        return false;
    }


    /**
     * Builds the key the same way finishLoad does for each type; private-local and any other type
     * always return false.
     */
    public boolean hasLoadFailed(BaseFileInfo fileInfo) {
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            return failedKeys.contains(((FileInfo) fileInfo.getFile()).filePath);
        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            return failedKeys.contains(((LcgFile) fileInfo.getFile()).getFileId());
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteDeviceFileListModel = (RemoteDeviceFileListModel) fileInfo.getFile();
            return failedKeys.contains(remoteDeviceFileListModel.getDeRegId() + "_" + remoteDeviceFileListModel.getLocalfileid());
        }
        return false;
    }

    // 找到 PreviewEvent 对应的缩略图位置
    public int findPositionForEvent(PreviewEvent previewEvent) {
        // Scans the remote items for the first one whose "deRegId_localfileid" matches the event
        // key; for example, the key "abc_42" matches deRegId "abc" with localfileid 42. An empty
        // preview value records the key as failed once and logs a failure with the event's result
        // code. The index is returned either way, and -1 means no match or an empty uuid or key.
        if (TextUtils.isEmpty(previewEvent.getUuid()) || TextUtils.isEmpty(previewEvent.getKey())) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseFileInfo baseFileInfo = items.get(i);
            if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                String key = fileInfo.getDeRegId() + "_" + fileInfo.getLocalfileid();
                if (previewEvent.getKey().equals(key)) {
                    if (TextUtils.isEmpty(previewEvent.getPreviewValue()) && !failedKeys.contains(previewEvent.getKey())) {
                        failedKeys.add(previewEvent.getKey());
                        TrackEvents.INSTANCE.logMainSeventeen("", "remote", "", "", "", "", previewEvent.getResultMsg(),
                                "F", "picture_preview", "", "", "", "", "", previewEvent.getResultCode() == null ? "" : String.valueOf(previewEvent.getResultCode()), "", baseFileInfo.getBaseId());
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    @Keep
    private static class ViewWrapper {
        private View mTarget;
        private Rect mRect;

        public ViewWrapper(View target) {
            this.mTarget = target;
            mRect = new Rect(0, 0, 0, 0);
        }

        public Rect getOutlineRoundRect() {
            return mRect;
        }

        /**
         * Each frame installs a new outline provider that clips the view to the given rectangle
         * with corner radius 0, so the clipped corners stay square.
         */
        public void setOutlineRoundRect(Rect currentRect) {
            mTarget.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(currentRect, 0);
                }
            });
            mTarget.setClipToOutline(true);
            mRect = currentRect;
        }
    }

    /**
     * Only the image header is decoded, so no pixel memory is allocated. If the file cannot be
     * decoded, BitmapFactory reports a width of -1.
     */
    public static Point getImageDimensions(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只解码图片的边界

        BitmapFactory.decodeFile(imagePath, options);

        int width = options.outWidth;
        int height = options.outHeight;

        Log.d("ImagePreAdapter", "Image dimensions: Width = " + width + ", Height = " + height);
        return new Point(width, height);
    }
}
