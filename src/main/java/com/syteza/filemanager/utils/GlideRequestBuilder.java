/*
 * Narrows the return type of Glide's RequestBuilder so that chained calls keep the
 * GlideRequestBuilder type. Each override calls the same method on the superclass and casts the
 * result back, adding no state of its own. Instances come from GlideRequestManager.as, which the
 * package-private constructor allows. The casts hold only while the superclass hands back an
 * object of this class.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<T> extends RequestBuilder<T> {
    /**
     * Package-private, so only code in this package, such as GlideRequestManager.as, can create a
     * builder; all four arguments go unchanged to RequestBuilder.
     */
    GlideRequestBuilder(@NonNull Glide gli, @NonNull
    RequestManager requestManager, @NonNull
    Class<T> transcodeClass, @NonNull
    Context context) {
        super(gli, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<T> M0(@Nullable RequestListener<T> requestListener) {
        // Delegates to the superclass M0 with the listener; a plain RequestBuilder coming back
        // would make this cast throw ClassCastException.
        return (GlideRequestBuilder) super.M0(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Bitmap bitmap) {
        // The load overloads differ only in the model type they forward: Bitmap, Drawable, Uri,
        // resource Integer, String or any Object each ends in the superclass load of the same
        // type.
        return (GlideRequestBuilder) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Drawable dra) {
        return (GlideRequestBuilder) super.load(dra);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@DrawableRes @Nullable @RawRes Integer integ) {
        return (GlideRequestBuilder) super.load(integ);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Object mod) {
        // Java picks this overload whenever the static type matches no narrower one, so a String
        // held in an Object variable lands here rather than in load(String).
        return (GlideRequestBuilder) super.load(mod);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable String str) {
        return (GlideRequestBuilder) super.load(str);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestBuilder<T> o0(@NonNull j.c_2<Y> con, @NonNull Y par) {
        // The key and its value are passed together, and the generic Y ties the value's type to
        // the key's type.
        return (GlideRequestBuilder) super.o0(con, par);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> apply(@NonNull BaseRequestOptions<?> bas) {
        // Merges the given options into this builder through the superclass; the argument may be
        // any BaseRequestOptions, not only GlideRequestOptions.
        return (GlideRequestBuilder) super.apply(bas);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<T> clone() {
        // The copy returned by the superclass clone is cast back to this class, and later changes
        // should go to that copy, hence @CheckResult.
        return (GlideRequestBuilder) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> i() {
        return (GlideRequestBuilder) super.i();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestBuilder) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> l(@DrawableRes int resourceId) {
        // Takes a drawable resource id and forwards it unchanged to the superclass l.
        return (GlideRequestBuilder) super.l(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> format(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder) super.format(format);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> b0() {
        // Unlike its neighbours, b0 carries no @CheckResult, so its result may be dropped without
        // a lint warning.
        return (GlideRequestBuilder) super.b0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> c0() {
        return (GlideRequestBuilder) super.c0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> d0() {
        return (GlideRequestBuilder) super.d0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> e0() {
        return (GlideRequestBuilder) super.e0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> h0(int timeoutMs) {
        // The int is passed straight through; no range is enforced here.
        return (GlideRequestBuilder) super.h0(timeoutMs);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> override(int width, int height) {
        // Width and height go to the superclass as given, with no check here on zero or negative
        // values.
        return (GlideRequestBuilder) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> j0(@DrawableRes int resourceId) {
        return (GlideRequestBuilder) super.j0(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> p0(@NonNull j.b_2 messageDigest) {
        return (GlideRequestBuilder) super.p0(messageDigest);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // @FloatRange only documents the 0 to 1 range for lint; the value itself is passed through
        // unchecked.
        return (GlideRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> r0(boolean flag) {
        return (GlideRequestBuilder) super.r0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> u0(@NonNull j.g_2<Bitmap> transformation) {
        // The argument is parameterised on Bitmap, not on T, so its type does not vary with the
        // builder's transcode type.
        return (GlideRequestBuilder) super.u0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<T> x0(boolean retain) {
        return (GlideRequestBuilder) super.x0(retain);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<T> y0(@Nullable RequestListener<T> requestListener) {
        // Delegates to the superclass y0 with a listener of the same type that M0 takes.
        return (GlideRequestBuilder) super.y0(requestListener);
    }
}
