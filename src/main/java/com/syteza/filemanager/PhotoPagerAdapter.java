/*
 * Adapter for a ViewPager that shows one zoomable photo page for each list entry. The constructor
 * picks LOCAL or CLOUD from the type of the first element. LOCAL entries load from their string
 * path, while CLOUD entries are LcgFile objects loaded from a locally cached copy if
 * LocalImageCache finds one, otherwise from their download URL. loadImage runs Glide with the
 * memory cache skipped: GIFs loop in the thumb view, other images become a bitmap set into the
 * PhotoView with a scale-in animation, and failures show the error view. Each page's view is also
 * its key object.
 */
package com.syteza.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syteza.filemanager.ImagePre.LocalImageCache;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppLogger;
import android.view.animation.PathInterpolator;
import com.syteza.filemanager.utils.ToastUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.syteza.filemanager.widget.subscaleview.PhotoView;

import java.util.ArrayList;
import java.util.List;

class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Holds path strings or LcgFile objects; only the first element is inspected to decide which.
     */
    private List files;
    private List<ViewHolder> viewHolderList = new ArrayList<ViewHolder>();
    private PhotoViewActivity activity;
    /**
     * Stays null for an empty list, in which case getCount returns 0 and no page is built.
     */
    Type type;

    enum Type {
        LOCAL,
        CLOUD,
    }

    public PhotoPagerAdapter(PhotoViewActivity context, List list) {
        activity = context;
        files = list;
        if (files.size() > 0) {
            if (files.get(0) instanceof String) {
                type = Type.LOCAL;
            } else {
                type = Type.CLOUD;
            }
        }
    }


    /**
     * Draws the drawable into a new bitmap at its intrinsic size. It uses ARGB_8888 unless the
     * drawable is opaque, in which case it uses RGB_565; for example, an opaque 1000x800 image
     * takes 1,600,000 bytes instead of 3,200,000. The intrinsic width and height must be positive,
     * because Bitmap.createBitmap rejects zero or negative sizes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    public void loadImage(PhotoView photoView, String url, ProgressBar progressBar, ImageView thumbView, ImageView errorView) {
        // Glide refuses to start loads for a destroyed activity, so pages built while the host is
        // finishing or destroyed stay unloaded.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Keeps decoded images out of the memory cache and caches only the fetched source data on
        // disk.
        RequestBuilder<Drawable> builder = Glide.with(activity).load(url).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AppLogger.info("PhotoPagerAdapter", "onException " + e);

                // Only cloud failures raise a toast; a local failure just shows the error icon and
                // hides the progress bar.
                if (type == Type.CLOUD) {
                    ToastUtils.showToast(activity, R.string.unable_to_load_file);
                }
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its normal failure handling of the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) resource;
                    // Starts the GIF only if it is not already running, with an endless loop, and
                    // shows it in the thumb view.
                    if (!gifDrawable.isRunning()) {
                        gifDrawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                        gifDrawable.start();
                        thumbView.setImageDrawable(resource);
                    }
                    AppLogger.info("PhotoPagerAdapter", "onResourceReady " + gifDrawable.isRunning());
                } else {
                    Animation showAnim = AnimationUtils.loadAnimation(activity, com.syteza.common.R.anim.tool_anim_show_with_scale);
                    showAnim.setInterpolator(new PathInterpolator(0.215f, 0.61f, 0.355f, 1f));
                    // Static images are copied into a bitmap because PhotoView takes an
                    // ImageSource rather than a drawable.
                    Bitmap bitmap = drawableToBitmap(resource);
                    ImageSource imageSource = ImageSource.bitmap(bitmap);
                    photoView.setImage(imageSource);
                    photoView.startAnimation(showAnim);
                }
                progressBar.setVisibility(View.GONE);
                // Returning false still lets Glide deliver the resource to the photoView target
                // given to into().
                return false;
            }
        }).into(photoView);
    }

    public void reset() {
    }

    public void recycle() {
    }

    @Override
    public int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a page matches its key only by
        // identity.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        AppLogger.info("PhotoPagerAdapter", "instantiateItem :: position = " + position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.photoview_layout, container, false);
        ViewHolder holder = new ViewHolder(view);
        // Each page's PhotoView gets its pager position as its view id, and its zoom is capped at
        // six times.
        holder.photoView.setId(position);
        holder.photoView.setMaxScale(6.f);

        if (type == Type.LOCAL) {
            String filePath = files.get(position).toString();
            loadImage(holder.photoView, filePath, holder.progressBar, holder.thumbView, holder.errorView);
        } else {
            LcgFile lcgFile = (LcgFile) files.get(position);
            // An empty string means LocalImageCache has no cached copy, so the download URL is
            // used instead.
            String localPath = LocalImageCache.INSTANCE.findCachedFile(lcgFile);
            if (!localPath.isEmpty()) {
                loadImage(holder.photoView, localPath, holder.progressBar, holder.thumbView, holder.errorView);
            } else {
                loadImage(holder.photoView, lcgFile.getDownloadUrl(), holder.progressBar, holder.thumbView, holder.errorView);
            }
        }
        // Pages are added to the pager filling its full width and height.
        container.addView(view, ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.MATCH_PARENT);

        return view;
    }

    public void prepare() {
    }

    class ViewHolder {
        public PhotoView photoView;
        public ProgressBar progressBar;
        public TextView captionView;
        public ImageView thumbView;
        public ImageView errorView;

        public ViewHolder(View view) {
            photoView = view.findViewById(R.id.image);
            progressBar = view.findViewById(R.id.progress);
            captionView = view.findViewById(R.id.caption);
            thumbView = view.findViewById(R.id.gif_thumb);
            errorView = view.findViewById(R.id.error_play);
        }
    }
}
