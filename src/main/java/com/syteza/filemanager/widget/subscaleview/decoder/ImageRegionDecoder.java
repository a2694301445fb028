package com.syteza.filemanager.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes parts of a large image on demand. The lifecycle is init() once, then any number of
 * decodeRegion() calls while isReady() is true, then recycle().
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder. When possible, use a single instance across threads. If multiple instances
     * are used, methods must be thread safe.
     * @param context Application context.
     * @param uri URI of the image.
     * @return Dimensions of the decoded bitmap.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size. This method is called on background threads
     * so must be thread safe.
     * @param sRect Image coordinates of region to decode.
     * @param sampleSize Sample size.
     * @return Decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Report whether the decoder has been initialised and not yet recycled, so can be used.
     * @return true if ready.
     */
    boolean isReady();

    /**
     * Clean up after use. No other methods will be called after this method. Do not return until
     * all use of the source is finished. isReady() must return false after this method is called.
     */
    void recycle();

}
