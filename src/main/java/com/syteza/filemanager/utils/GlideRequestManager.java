/*
 * Makes Glide hand out GlideRequestBuilder and GlideRequestOptions instead of the base types. as()
 * creates the builders, and asBitmap, asDrawable and the load overloads cast what the superclass
 * returns, relying on it going through as(). setRequestOptions wraps plain options so that the
 * stored options keep the subclass type.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    /**
     * All four arguments go straight to RequestManager; nothing else is set up here.
     */
    public GlideRequestManager(@NonNull Glide gli, @NonNull
    Lifecycle lifecycle, @NonNull
    RequestManagerTreeNode tre, @NonNull
    Context con) {
        super(gli, lifecycle, tre, con);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions reqOpt) {
        // Options that are already of the subclass are stored as given. Any other RequestOptions
        // is copied onto a fresh GlideRequestOptions through apply, so later casts of the stored
        // options hold.
        if (reqOpt instanceof GlideRequestOptions) {
            super.setRequestOptions(reqOpt);
        } else {
            super.setRequestOptions((new GlideRequestOptions()).apply(reqOpt));
        }

    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds a GlideRequestBuilder directly instead of calling super, sharing this manager's
        // glide and context; this is what makes the casts below valid.
        return new GlideRequestBuilder(this.glide, this, resourceClass, this.context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bit) {
        // Each load overload casts to GlideRequestBuilder<Drawable>, because loading through the
        // manager without asBitmap or as() yields a drawable request.
        return (GlideRequestBuilder<Drawable>) super.load(bit);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable dra) {
        return (GlideRequestBuilder<Drawable>) super.load(dra);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer integ) {
        return (GlideRequestBuilder<Drawable>) super.load(integ);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Object mod) {
        return (GlideRequestBuilder<Drawable>) super.load(mod);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String str) {
        return (GlideRequestBuilder<Drawable>) super.load(str);
    }

    @Override
    @NonNull
    public synchronized GlideRequestManager C(@NonNull RequestOptions reqOpt) {
        // The cast assumes the superclass returns this manager itself.
        return (GlideRequestManager) super.C(reqOpt);
    }
}
