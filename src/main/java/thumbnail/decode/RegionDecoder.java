/*
 * Contract for decoders that report an image's dimensions from a Uri and render chosen rectangles
 * of it at a given sample size, with readiness and release hooks.
 */
package thumbnail.decode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/**
 * Decodes rectangular regions of an image into {@link Bitmap}s.
 */
public interface RegionDecoder {

    Point readSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
