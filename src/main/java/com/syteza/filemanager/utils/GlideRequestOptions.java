/*
 * Subclass of Glide's RequestOptions whose overrides only call the superclass and cast the result
 * to GlideRequestOptions, so option chains keep this type. GlideRequestManager.setRequestOptions
 * stores instances of it and converts other options through apply. The class is final and has no
 * fields, so every setting lives in the superclass.
 */
package com.syteza.filemanager.utils;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions {
    @Override
    @CheckResult
    @NonNull
    public <T> GlideRequestOptions o0(@NonNull j.c_2<T> con, @NonNull T par) {
        // The generic T ties the value's type to the key's type, and both are forwarded unchanged.
        return (GlideRequestOptions) super.o0(con, par);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> bas) {
        // GlideRequestManager uses this to copy a plain RequestOptions onto a fresh instance of
        // this class; the argument may be any BaseRequestOptions.
        return (GlideRequestOptions) super.apply(bas);
    }

    @Override
    @NonNull
    public GlideRequestOptions b() {
        // Like b0, this carries no @CheckResult, so dropping its result raises no lint warning.
        return (GlideRequestOptions) super.b();
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // The cast relies on the superclass clone keeping the runtime class, as Object.clone does.
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions l(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.l(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions frame(@IntRange(from = 0L) long frameTime) {
        // @IntRange marks negative frame times for lint only; the long goes to the superclass
        // unchecked.
        return (GlideRequestOptions) super.frame(frameTime);
    }

    @NonNull
    @Override
    public GlideRequestOptions b0() {
        return (GlideRequestOptions) super.b0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions c0() {
        return (GlideRequestOptions) super.c0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions d0() {
        return (GlideRequestOptions) super.d0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions e0() {
        return (GlideRequestOptions) super.e0();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions override(int width, int height) {
        // Width and height are forwarded as given, with no check here.
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions j0(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.j0(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions p0(@NonNull j.b_2 key) {
        return (GlideRequestOptions) super.p0(key);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The 0 to 1 bound is an annotation for lint; no check is made before the superclass call.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions r0(boolean flag) {
        return (GlideRequestOptions) super.r0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions s0(@IntRange(from = 0L) int value) {
        // Lint flags negative literals through @IntRange, but at run time the value is passed
        // through as is.
        return (GlideRequestOptions) super.s0(value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions u0(@NonNull j.g_2<Bitmap> transformation) {
        // Parameterised on Bitmap, matching the builder's u0 overload.
        return (GlideRequestOptions) super.u0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions x0(boolean flag) {
        // Forwards the flag to the superclass x0, as the builder's x0 does.
        return (GlideRequestOptions) super.x0(flag);
    }
}
