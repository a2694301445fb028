package thumbnail.decode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Decodes the image behind a {@link Uri} into a {@link Bitmap}.
 */
public interface ThumbnailDecoder {
    /**
     * Decodes the whole image; callers must handle a missing package and I/O failure.
     */
    Bitmap decodeBitmap(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
