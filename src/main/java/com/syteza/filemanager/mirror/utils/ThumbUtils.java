/*
 * Produces, scales, rotates and caches thumbnails for image and video files. Files are classified
 * by lowercase extension against two static sets filled once in the static initializer, and
 * getThumbnail, getThumbnailSized and getThumbnailByItem dispatch to the image or video loader by
 * that type. The 200-pixel loaders first ask MediaStore for a stored mini thumbnail by matching
 * the file path, and fall back to decoding the file with a sample size computed from its bounds.
 * The sized loaders decode directly. Results are then shrunk with scaleBitmap so the longest or
 * shortest side meets the target. scaleBitmap, rotateBitmap and the save methods recycle the
 * bitmap they receive, so callers must continue only with the returned object.
 */
package com.syteza.filemanager.mirror.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import app.taskdb.model.FileIndex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ThumbUtils {

    /**
     * APK is only produced by getThumbType; the thumbnail dispatchers return null for it just as
     * for unknown types.
     */
    public enum ThumbType {
        IMAGE,
        VIDEO,
        APK
    }

    /**
     * Entries are all lowercase, so every lookup lowercases the extension with an English locale
     * first. In the shown code they are only filled by initExtensionSets.
     */
    private static Set<String> imageExtensions = new HashSet<String>();
    private static Set<String> videoExtensions = new HashSet<String>();

    static {
        initExtensionSets();
    }

    /**
     * Lowercasing makes "PHOTO.JPG" match "jpg". An empty extension returns false without touching
     * the set.
     */
    public static boolean isImageFile(String fileName){
        boolean result = false;
        String extension = FileUtils.getFileExtensionFromPath(fileName).toLowerCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(extension)) {
            result = false;
        } else {
            if (imageExtensions.contains(extension)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A rotation of 0 returns the same object unchanged. Any other value builds a new bitmap and
     * recycles the input, so the caller must use the return value.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if(rotation != 0) {
            Matrix mtx = new Matrix();
            mtx.setRotate((float)rotation, (float)(h / 2), (float)(w / 2));
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
            if(!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            return rotatedBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Doubles each single quote so the path can sit inside a SQL string literal in the MediaStore
     * where clauses; for example, it's.jpg becomes it''s.jpg. Blank input returns null.
     */
    public static String escapeQuotes(String input) {
        if(isBlank(input)) {
            return null;
        } else {
            return input.contains("\'")?input.replace("\'","\'\'"):input;
        }
    }
    /**
     * Only shrinks. For example, 800x600 gives ratio 0.25 and a 200x150 result, while 150x100 gets
     * -1 and is returned as is.
     */
    private static Bitmap scaleThumbnailTo200(Context context, String path, Bitmap bitmap) {
            if (bitmap != null) {
                float ratio = scaleRatioForMaxSide(bitmap.getWidth(), bitmap.getHeight(), 200);
                if (ratio > 0) {
                    bitmap = scaleBitmap(bitmap, ratio, ratio);
                }
            }
        return bitmap;
    }

    /**
     * Rotation is applied after scaling, so it works on the smaller bitmap. EXIF rotation still
     * runs when no scaling was needed.
     */
    private static Bitmap scaleAndRotateThumb(Bitmap bitmap, String filePath, int maxSide) {
        if (bitmap != null) {
            float ratio = ThumbUtils.scaleRatioForMaxSide(bitmap.getWidth(), bitmap.getHeight(), maxSide);
            if(ratio > 0) {
                bitmap = ThumbUtils.scaleBitmap(bitmap, ratio, ratio);
            }
            bitmap = rotateByExif(filePath, bitmap);
        }
        return bitmap;
    }

    /**
     * Scales the shorter side down to minSide. For example, 1000x500 with minSide 224 gives ratio
     * 0.448 and about 448x224. Bitmaps whose shorter side is already at most minSide are returned
     * unchanged.
     */
    private static Bitmap scaleToMinSide(Bitmap bitmap, String filePath, int minSide) {
        if (bitmap != null) {
            float rario = ThumbUtils.scaleRatioForMinSide(bitmap.getWidth(), bitmap.getHeight(),minSide);
            if(rario > 0) {
                bitmap = ThumbUtils.scaleBitmap(bitmap, rario, rario);
            }

        }
        return bitmap;
    }

    /**
     * The source is recycled after the copy is made, so scaling by 1.0 still consumes the caller's
     * bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap src, float scaleW, float scaleH) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if(!src.isRecycled()) {
            src.recycle();
        }
        return bmp;
    }

    /**
     * 缓存缩略图
     */
    public static File saveThumbToCache(Context ctx, Bitmap bitmap, FileIndex item, Long folderId) {
        // Thumbnails are grouped per folder id: <cache dir>/<folderId>/<item id>.png.
        String thumbdir = FileUtils.getThumbCacheDir(ctx) + "/" + folderId;
        File f = new File(thumbdir);
        if (!f.exists()) {
            f.mkdirs();
        }
        String thumbpath = thumbdir + "/" + item.getId() + ".png";
        LogUtil.d("ThumbHelper", "thumbfile path:" + thumbpath);

        File file = new File(thumbpath);

        // createNewFile returns false without throwing when the file already exists, so an
        // existing thumbnail is overwritten. Only an IOException returns null.
        try {
            file.createNewFile();
        } catch (IOException ignored) {
            return null;
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // WEBP_LOSSY exists only from API 30 (R). Older devices write PNG, where the quality
            // value is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /**
     * The caller chooses directory, file name and format, and quality is fixed at 80. Like the
     * other save methods, it recycles the bitmap.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String thumbdir,
            String filename, Bitmap.CompressFormat format) {

        File f = new File(thumbdir);
        if (!f.exists()) {
            f.mkdirs();
        }
        String thumbpath = thumbdir + "/" + filename;
        LogUtil.d("ThumbHelper", "thumbfile path:" + thumbpath);

        File file = new File(thumbpath);

        try {
            file.createNewFile();
        } catch (IOException ignored) {
            return null;
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /**
     * 缓存缩略矢图
     */
    public static File saveVectorThumb(Context ctx, Bitmap bitmap, String name) {
        // Vector thumbnails go to a separate vectoring subdirectory and are written at quality
        // 100, lossless on R and later.
        String thumbDir = FileUtils.getThumbCacheDir(ctx) + "/vectoring/";
        File f = new File(thumbDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        String thumbpath = thumbDir + name;
        LogUtil.d("ThumbUtils", "thumbfile path:" + thumbpath);

        File file = new File(thumbpath);

        try {
            file.createNewFile();
        } catch (IOException ignored) {
            return null;
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return file;
    }

    /**
     * Removes the whole cache tree, including every folder subdirectory and the vectoring
     * subdirectory.
     */
    public static void clearThumbCache(Context ctx) {
        String thumbdir = FileUtils.getThumbCacheDir(ctx);
        deleteRecursively(new File(thumbdir ));
    }

    /**
     * Returns true for null, the empty string, or a string made only of whitespace, such as " \t".
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A value of -1 means the matching constraint is off. lowerBound keeps the decoded pixel count
     * within maxNumOfPixels. For example, 4000x3000 with 40000 gives ceil(sqrt(300)) = 18.
     * upperBound keeps both sides at least minSideLength. For example, 4000x3000 with 224 gives
     * min(17, 13) = 13.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // An image smaller than minSideLength makes upperBound 0. For example, 100x100 with 224
        // gives 0, which is below lowerBound 1, so 1 is returned.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both constraints off, upperBound is 128 and lowerBound is 1, so no subsampling
        // happens.
        if ((maxNumOfPixels == -1)
                && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns -1 rather than 1 when the longest side is already at most maxSide. Callers scale
     * only on a positive ratio, so images are never enlarged. For example, 1000x400 with 200 gives
     * 0.2.
     */
    public static float scaleRatioForMaxSide(int width, int height, int maxSide) {
        int max = Math.max(width, height);
        return max > maxSide ? ((float)maxSide / (float)max) : -1;
    }

    public static float scaleRatioForMinSide(int width, int height, int minSide) {
        int min = Math.min(width, height);
        return min > minSide ? ((float)minSide / (float)min) : -1;
    }

    /**
     * Values up to 8 round up to a power of two, so 5 becomes 8. Larger values round up to a
     * multiple of 8, so 18 becomes (18+7)/8*8 = 24.
     */
    public static int computePowerOfTwoSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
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

    /**
     * Keeps the raw value without power-of-two rounding and only clamps it to at least 1.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength,
                maxNumOfPixels);

        return initialSize <= 1 ? 1 : initialSize;
    }

    /**
     * The return value tells whether root existed, not whether every delete succeeded. Children
     * are removed first so the directory is empty when it is deleted.
     */
    public static boolean deleteRecursively(File root) {
        boolean found = false;
        if (root.exists()) {
            found = true;
            if (root.isFile()) {
                root.delete();
            } else if (root.isDirectory()) {
                File[] files = root.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            root.delete();
        }
        return found;
    }

    /**
     * The path is mapped to a content URI, so two streams are opened: one for bounds and one for
     * pixels. The sample size is bounded by maxSide as a minimum side, and the result is then
     * scaled so its shorter side is maxSide.
     */
    public static Bitmap loadAndroidDataImage(Context context, String path, int maxSide) {
        Uri uri = AndroidDataAccess.toUri(path);
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            boundsOptions.inJustDecodeBounds = true;
            // The bounds are read from a second stream on the same content URI, so the sample
            // size also works for a path the process cannot read directly.
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            if (boundsStream != null) {
                try {
                    boundsStream.close();
                } catch (IOException ignored) {
                }
            }
            boundsOptions.inJustDecodeBounds = false;
            boundsOptions.inSampleSize = computeSampleSize(boundsOptions,maxSide,-1);
            // the stream is decoded with boundsOptions so the computed sample size applies
            bitmap = BitmapFactory.decodeStream(stream, null, boundsOptions);
            // A null path is passed because scaleToMinSide does not read it, so no EXIF rotation
            // happens here.
            bitmap = scaleToMinSide(
                    bitmap, null, maxSide);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("ThumbUtils", "getBitmapForAndroidDataImage exception:" + e.getMessage());
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Videos get a 200x200 target. APK files and unknown extensions return null.
     */
    public static Bitmap getThumbnailByItem(Context ctx, FileIndex item){
        if(getThumbType(item.getFilePath()) == ThumbType.IMAGE){
            return loadImageThumb(ctx,item.getFilePath());
        }else if(getThumbType(item.getFilePath()) == ThumbType.VIDEO){
            return loadVideoThumb(ctx,item.getFilePath(),200,200);
        }
        return null;
    }

    public static Bitmap getThumbnail(Context ctx, String path){
        if(getThumbType(path) == ThumbType.IMAGE){
            return loadImageThumb(ctx,path);
        }else if(getThumbType(path) == ThumbType.VIDEO){
            return loadVideoThumb(ctx,path,200,200);
        }
        return null;
    }
    /**
     * maxSide is used as the longest side for images and as both target width and height for
     * videos.
     */
    public static Bitmap getThumbnailSized(Context ctx, String path, int maxSide){
        if(getThumbType(path) == ThumbType.IMAGE){
            return loadImageThumbSized(ctx,path,maxSide);
        }else if(getThumbType(path) == ThumbType.VIDEO){
            return loadVideoThumb(ctx,path,maxSide,maxSide);
        }
        return null;
    }
    /**生成图像缓存的缩略图*/
    public static Bitmap loadImageThumb(Context ctx, String path) {
        Bitmap bitmap = null;

        // A null context or path, or a missing file, returns null before any query.
        if (ctx == null || path == null)
            return bitmap;

        File f = new File(path);
        if (!f.exists()) {
            return bitmap;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The path is embedded in the selection as a quoted literal and matched exactly against
        // the DATA column, so quotes are doubled first.
        String where = "(" + MediaStore.Images.Media.DATA + ") = '" +
                escapeQuotes(path) + "'";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Images.ImageColumns._ID
                    }, where, null, null);

            // Only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                int idcolum = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                long id = cursor.getLong(idcolum);
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                        ctx.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, options);
                bitmap = scaleThumbnailTo200(ctx,path,bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The first decode only fills outWidth and outHeight. The sample size then targets a
        // 200*200 pixel budget before the real decode. This path applies no EXIF rotation.
        if (bitmap == null) {
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);

            options.inJustDecodeBounds = false;

            options.inSampleSize = computePowerOfTwoSampleSize(
                    options, -1, 200 * 200);

            bitmap = BitmapFactory.decodeFile(path, options);

            bitmap = scaleThumbnailTo200(ctx,path,bitmap);
        }

        return bitmap;
    }


    /**生成图像缓存的缩略图*/
    public static Bitmap loadImageThumbSized(Context ctx, String path, int pixel) {
        Bitmap bitmap = null;

        if (ctx == null || path == null)
            return bitmap;

        File f = new File(path);
        if (!f.exists()) {
            return bitmap;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;

        // The pixel budget is pixel squared; for example, 400 gives 160000. Scaling then brings
        // the longest side to pixel and EXIF rotation is applied.
        options.inSampleSize = computePowerOfTwoSampleSize(
                options, -1, pixel * pixel);

        bitmap = BitmapFactory.decodeFile(path, options);

        bitmap = scaleAndRotateThumb(bitmap,path,pixel);

        return bitmap;
    }

    public static Bitmap loadImageThumbByMinSide(Context ctx, String path, int pixel) {
        Bitmap bitmap = null;

        if (ctx == null || path == null)
            return bitmap;

        File f = new File(path);
        if (!f.exists()) {
            return bitmap;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;

        // Sampling here uses pixel as a minimum side. The shorter side is then scaled to pixel,
        // and no EXIF rotation is applied.
        options.inSampleSize = computeSampleSize(
                options, pixel, -1);

        bitmap = BitmapFactory.decodeFile(path, options);

        bitmap = scaleToMinSide(bitmap,path,pixel);

        return bitmap;
    }
    /**
     * 生成图像预览图的缩略图
     */
    public static Bitmap loadImageIconThumb(Context ctx, String path) {
        if(getThumbType(path) == ThumbType.IMAGE){
            // Icons use 224 as the shorter side. Non-image files return null.
            return loadImageThumbByMinSide(ctx,path,224);
        }

        return null;
    }


    /**生成视频缓存的缩略图*/
    public static Bitmap loadVideoThumb(Context ctx, String path, int targetWidth, int targetHeight){
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String where = "(" + MediaStore.Video.Media.DATA + ") = '" +
                escapeQuotes(path) + "'";
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            MediaStore.Video.VideoColumns._ID
                    }, where, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int idcolum = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                long id = cursor.getLong(idcolum);
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                        ctx.getContentResolver(), id,
                        MediaStore.Video.Thumbnails.MINI_KIND, options);
                if (bitmap != null) {
                    // Only targetWidth bounds the longest side here; targetHeight is used only in
                    // the fallback below.
                    float ratio = scaleRatioForMaxSide(bitmap.getWidth(), bitmap.getHeight(), targetWidth);
                    if (ratio > 0) {
                        bitmap = scaleBitmap(bitmap, ratio, ratio);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if(bitmap == null){
            try {
                Bitmap vBmp = ThumbnailUtils.createVideoThumbnail(path, 1);
                // extractThumbnail produces a centered crop of exactly targetWidth by targetHeight
                // and recycles vBmp. A null result leaves bitmap null.
                Bitmap outBmp = ThumbnailUtils.extractThumbnail(vBmp, targetWidth, targetHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    if (outBmp != null) {
                        bitmap = outBmp;
                    }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**获取exif 方向*/
    public static int getExifOrientation(String filepath) {
        // Returns 0 when the file cannot be read, the tag is missing, or the orientation is a flip
        // or transpose. Only the three plain rotations map to degrees.
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e("ThumbUtils", "getExifOrientation :: Error: "
                    + ex.getMessage());
            exif = null;
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }

        return degree;
    }


    /**只保留图片或视频文件*/
    public static ArrayList<FileIndex> filterMediaItems(Context context, ArrayList<FileIndex> items){
        // Always returns a new list, empty for null or empty input. APK and unknown types are
        // dropped.
        ArrayList<FileIndex> files = new ArrayList<FileIndex>();
        if(items!=null && items.size()>0){
            for (FileIndex item: items) {
                ThumbType type = getThumbType(item.getFilePath());
                if((type==ThumbType.IMAGE) || (type==ThumbType.VIDEO)){
                    files.add(item);
                }
            }
        }
        return files;
    }

    public static Bitmap rotateByExif(String filePath,Bitmap bitmap) {
        int exifOrientation = ThumbUtils.getExifOrientation(filePath);
        // The input bitmap is recycled only when a non-zero rotation is applied.
        if (exifOrientation != 0) {
            bitmap = ThumbUtils.rotateBitmap(bitmap, exifOrientation);
        }
        return bitmap;
    }

    /**
     * Returns null for a missing extension or one in no set. Image is checked before video.
     */
    public static ThumbType getThumbType(String path){
        String extension = FileUtils.getFileExtensionFromPath(path).toLowerCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(extension)) {
            return null;
        } else {
            if(imageExtensions.contains(extension)){
                return ThumbType.IMAGE;
            }
            if(videoExtensions.contains(extension)){
                return ThumbType.VIDEO;
            }
            // Also accepts "apk" or "apk.1" after trimming.
            if(extension.trim().toLowerCase(Locale.ENGLISH).equals("apk") || extension.trim().toLowerCase(Locale.ENGLISH).equals("apk.1")){
                return ThumbType.APK;
            }
        }
        return null;
    }

    /**
     * Gives the same answer as checking getThumbType for IMAGE or VIDEO.
     */
    public static boolean isMediaFile(String fileName) {
        boolean isMediaFile = false;
        String extension = FileUtils.getFileExtensionFromPath(fileName).toLowerCase(Locale.ENGLISH);
        if (TextUtils.isEmpty(extension)) {
            isMediaFile = false;
        } else {
            if (imageExtensions.contains(extension)) {
                isMediaFile = true;
            }else if(videoExtensions.contains(extension)){
                isMediaFile = true;
            }
        }

        return isMediaFile;
    }

    /**
     * Called once from the static block. Adding an extension here changes isImageFile,
     * isMediaFile, getThumbType and filterMediaItems together.
     */
    private static void initExtensionSets() {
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
}
