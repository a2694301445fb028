package com.syteza.filemanager.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image into one bitmap. Implementations run off the main thread, so they must not
 * hold unsynchronised shared state.
 */
public interface ImageDecoder {

    /**
     * Decode an image. This method will be called on a background thread so must be thread safe.
     * @param context Application context.
     * @param uri URI of the image.
     * @return The decoded bitmap.
     * @throws Exception if decoding fails.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
