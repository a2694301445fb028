/*
 * Builds thumbnail Drawables for images, videos and APK files, and album art for audio, choosing
 * the kind by file extension. getThumbnail dispatches on getThumbType. The image and video paths
 * try the media store first and fall back to decoding the file or loading it through Glide.
 * computeScale and scaleBitmap then shrink results so the longer side is at most 480 pixels. Large
 * decodes use a bounds-only pass plus calculateSampleSize to limit memory, and exceptions in the
 * media store and Glide steps lead to the next fallback.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lenovo.leos.cloud.lcp.R;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ThumbUtils {

    public enum ThumbType {
        IMAGE,
        VIDEO,
        APK
    }

    /**
     * Filled once by initExtensions from the static block and only read afterwards. Entries are
     * lowercase, so lookups need lowercase extensions.
     */
    private static Set<String> imageExtensions = new HashSet<>();
    private static Set<String> videoExtensions = new HashSet<>();

    static {
        initExtensions();
    }

    /**
     * Returns a raw downsampling factor from the bounds in options, where -1 disables either
     * limit. lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
     * upperBound is the largest factor that keeps both sides at least minSideLength. For example,
     * 4000x3000 with no side limit and 480*480 pixels gives ceil(sqrt(12000000 / 230400)) =
     * ceil(7.22) = 8.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        } else {
            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }
        }
    }

    /**
     * Returns the factor that brings the longer side down to maxThumbnailSize, or -1 when the
     * image already fits; callers scale only on a positive result. For example, 960x640 with 480
     * gives 480 / 960 = 0.5.
     */
    public static float computeScale(int width, int height, int maxThumbnailSize) {
        int maxSize = (width > height) ? width : height;
        float scale = -1;

        if (maxSize > maxThumbnailSize) {
            scale = (float) maxThumbnailSize / maxSize;
        }
        return scale;
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Small factors round up to a power of two (5 becomes 8), and larger ones round up to a
        // multiple of 8 (10 becomes 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Drawable loadImageDrawable(Context context, String path) {
        try {
            // The path becomes a Uri for Glide, and both caches are skipped. get() blocks this
            // thread until a drawable for a 480x480 target arrives or the load throws.
            Uri uri = AndroidDataAccess.toUri(path);
            return Glide.with(context)
                    .load(uri)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .submit(480, 480).get();
        } catch (Exception e) {
            // fall back to the media store thumbnail or a decoded file
        }
        return getImageThumbnail(context, path);
    }

    public static Drawable getApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source directories at the archive lets the package manager load the
            // icon resource from the uninstalled APK file.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            return pm.getDrawable(packageInfo.packageName, appInfo.icon, appInfo);
        } else {
            // Used when the file cannot be parsed as a package.
            return context.getDrawable(R.drawable.ic_apk);
        }
    }

    /**
     * 获取音乐专辑图标
     */
    public static Drawable getMusicAlbumArt(Context context, String path) {
        Drawable drawable = null;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            byte[] data = mmr.getEmbeddedPicture();
            // Files without embedded artwork leave drawable null.
            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The first decode only reads the picture's dimensions into options. The second
                // decode uses the sample size computed from them, which keeps roughly 480*480
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options, -1, 480 * 480);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (null != bitmap) {
                    // Sampling only shrinks by whole factors, so a result still larger than 480 on
                    // its longer side is scaled once more.
                    float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), 480);
                    if (scale > 0) {
                        float scaleWidth = scale;
                        float scaleHeight = scale;
                        bitmap = scaleBitmap(bitmap, scaleWidth, scaleHeight);
                    }
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
            mmr.release();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static Drawable getThumbnail(Context context, String path) {
        // Empty paths and extensions outside the three known kinds return null. Videos pass 96x96,
        // which only the file-decoding fallback uses.
        if (TextUtils.isEmpty(path)) return null;
        Drawable thumb = null;
        File file = new File(path);
        if (ThumbUtils.getThumbType(file) == ThumbUtils.ThumbType.IMAGE) {
            thumb = loadImageDrawable(context, path);
        } else if (ThumbUtils.getThumbType(file) == ThumbUtils.ThumbType.VIDEO) {
            thumb = getVideoThumbnail(context, path, 96, 96);
        } else if (ThumbUtils.getThumbType(file) == ThumbUtils.ThumbType.APK) {
            thumb = getApkIcon(context, path);
        }
        return thumb;
    }

    public static Drawable getImageThumbnail(Context context, String filePath) {
        if (context == null || filePath == null) {
            return null;
        }

        // A missing file returns null before any media store query.
        if (!new File(filePath).exists()) {
            return null;
        }

        Cursor cursor = null;
        Drawable drawable = null;
        long imageId;

        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The path is matched by equality against the DATA column. It passes through
        // SqlLikeEscaper.escapeQuote before being placed inside the single-quoted literal.
        String whereClause = "(" + MediaStore.Images.Media.DATA + ") = '" + SqlLikeEscaper.escapeQuote(filePath) + "'";
        try{
            // 从media provider 获取缩略图
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, whereClause, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    imageId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    // Media store thumbnails skip EXIF rotation (false), while the file-decoding
                    // fallback below applies it (true).
                    drawable = toDrawable(context, filePath, MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, bfOptions), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }finally{
            // Closing in finally releases the cursor even when the query or the thumbnail lookup
            // throws.
            if(null != cursor){
                cursor.close();
                cursor = null;
            }
        }

        if (drawable == null) {
            bfOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bfOptions);
            bfOptions.inJustDecodeBounds = false;
            // Same two-pass decode as getMusicAlbumArt, bounds first and then a sample size
            // keeping roughly 480*480 pixels. For example, a 4000x3000 photo decodes at 1/8, which
            // is 500x375.
            bfOptions.inSampleSize = calculateSampleSize(bfOptions, -1, 480 * 480);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, bfOptions);
            drawable = toDrawable(context, filePath, bitmap, true);
        }

        return drawable;
    }

    public static Drawable getVideoThumbnail(Context context, String videoPath, int width, int height) {
        Cursor cursor = null;
        Drawable drawable = null;
        long videoId;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        String whereClause = "(" + MediaStore.Video.Media.DATA + ") = '" + SqlLikeEscaper.escapeQuote(videoPath) + "'";
        try {
            // 从media provider 获取缩略图
            try {
                // The video is looked up in the media store by its exact DATA path, and its
                // MINI_KIND thumbnail is scaled down to 480 on the longer side.
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, whereClause, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    videoId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
                    if (null != bitmap) {
                        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), 480);
                        if (scale > 0) {
                            float scaleWidth = scale;
                            float scaleHeight = scale;
                            bitmap = scaleBitmap(bitmap, scaleWidth, scaleHeight);
                        }
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        if (drawable == null) {
            try {
                // Paths AndroidDataAccess recognises are loaded through Glide from a Uri. Other
                // paths are decoded with ThumbnailUtils at MICRO_KIND and cropped to width x
                // height.
                if (AndroidDataAccess.isAndroidDataPath(videoPath)) {
                    Uri uri = AndroidDataAccess.toUri(videoPath);
                    drawable = Glide.with(context)
                            .load(uri)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .submit(480, 480).get();
                } else {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    // OPTIONS_RECYCLE_INPUT recycles the MICRO_KIND bitmap once the cropped copy
                    // exists, so only the returned bitmap may be used.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    if (null != bitmap) {
                        drawable = new BitmapDrawable(context.getResources(), bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF rotation tags. It returns 0 for a missing tag,
     * an unreadable file or any other orientation value, such as a mirrored one.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            AppLogger.error("ThumbUtils", "getExifOrientation :: Error: " + ex.getMessage());
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Rotates only for a non-zero EXIF angle, so an unrotated image keeps the same bitmap
     * instance.
     */
    public static Bitmap applyExifRotation(String filePath, Bitmap bitmap) {
        int exifOrientation = getExifOrientation(filePath);
        if (exifOrientation != 0) {
            bitmap = rotateBitmap(bitmap, exifOrientation);
        }
        return bitmap;
    }

    /**
     * 比较文件的后缀名, 获取缩略图类型
     */
    public static ThumbType getThumbType(File file) {
        // The extension is lowercased with the English locale before the set lookups. Both "apk"
        // and "apk.1" count as APK.
        String extension = FileUtils.getFileExtension(file).toLowerCase(Locale.ENGLISH);
        if (extension == null) {
            return null;
        } else if (imageExtensions.contains(extension)) {
            return ThumbType.IMAGE;
        } else if (videoExtensions.contains(extension)) {
            return ThumbType.VIDEO;
        } else if (extension.trim().toLowerCase(Locale.ENGLISH).equals("apk") || extension.trim().toLowerCase(Locale.ENGLISH).equals("apk.1")) {
            return ThumbType.APK;
        }
        return null;
    }

    // 从文件名的后缀得到缩略图类型
    public static ThumbType getThumbTypeByName(String fileName) {
        String extension = FileUtils.getExtensionFromName(fileName).toLowerCase(Locale.ENGLISH);
        if (extension == null) {
            return null;
        } else if (imageExtensions.contains(extension)) {
            return ThumbType.IMAGE;
        } else if (videoExtensions.contains(extension)) {
            return ThumbType.VIDEO;
        } else if (extension.trim().toLowerCase(Locale.ENGLISH).equals("apk") || extension.trim().toLowerCase(Locale.ENGLISH).equals("apk.1")) {
            return ThumbType.APK;
        }
        return null;
    }

    // 从后缀得到图标类型
    public static ThumbType getThumbTypeByExtension(String extension) {
        // Unlike getThumbType and getThumbTypeByName, the set lookups here use the extension as
        // given, so "JPG" does not match, while the APK test trims and lowercases.
        if (extension == null) {
            return null;
        } else if (imageExtensions.contains(extension)) {
            return ThumbType.IMAGE;
        } else if (videoExtensions.contains(extension)) {
            return ThumbType.VIDEO;
        } else if (extension.trim().toLowerCase(Locale.ENGLISH).equals("apk") || extension.trim().toLowerCase(Locale.ENGLISH).equals("apk.1")) {
            return ThumbType.APK;
        }
        return null;
    }

    private static void initExtensions() {
        imageExtensions.add("bmp");
        imageExtensions.add("gif");
        imageExtensions.add("jpg");
        imageExtensions.add("png");
        imageExtensions.add("dng");
        imageExtensions.add("webp");
        imageExtensions.add("jpeg");
        imageExtensions.add("wbmp");

        videoExtensions.add("3g2");
        videoExtensions.add("3gp");
        videoExtensions.add("avi");
        videoExtensions.add("f4v");
        videoExtensions.add("mkv");
        videoExtensions.add("mov");
        videoExtensions.add("mp4");
        videoExtensions.add("mpg");
        videoExtensions.add("rmvb");
        videoExtensions.add("webm");
        videoExtensions.add("3gpp");
        videoExtensions.add("ts");
    }

    /**
     * Rotates by orientationDegree about the point (height/2, width/2) and returns a new filtered
     * bitmap. With 0, the input is returned unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientationDegree) {
        Matrix matrix = new Matrix();

        int xx = bitmap.getWidth();
        int yy = bitmap.getHeight();
        if (orientationDegree != 0) {
            matrix.setRotate(orientationDegree, yy / 2, xx / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            return rotatedBitmap;
        }

        return bitmap;
    }

    /**
     * Scales first and then applies EXIF rotation, so the rotation runs on the smaller bitmap. A
     * null bitmap yields a null drawable.
     */
    private static Drawable toDrawable(Context context, String filePath, Bitmap bitmap, boolean applyExif) {
        Drawable drawable = null;
        if (bitmap != null) {
            float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), 480);
            if (scale > 0) {
                bitmap = scaleBitmap(bitmap, scale, scale);
            }
            if (applyExif) {
                bitmap = applyExifRotation(filePath, bitmap);
            }
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * Scale the bitmap to a new scaled bitmap.
     *
     * @param bitmap The source bitmap
     * @param scaleWidth The scale of the width
     * @param scaleHeight The scale of the height
     * @return The scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaledBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        // The source bitmap is recycled after the copy is made, so callers must use only the
        // returned bitmap.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return scaledBmp;
    }
}
