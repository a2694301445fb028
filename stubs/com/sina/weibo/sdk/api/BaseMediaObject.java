/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes): the part of a share message that every kind of
 * media has.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * Keeps the bitmap as JPEG bytes in thumbData.
     */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
