/*
 * Builds PNG thumbnails for files that are to be vectorized, caches them in the thumbnail cache
 * directory, and can zip or delete a list of those thumbnail files. Each cache file is named after
 * CloseUtils.sha256 of the source path plus ".png". loadThumbs times a call to generateThumbs.
 * generateThumbs fills the caller's map from cache name to source struct, so a thumbnail can be
 * traced back to the file it came from. The returned file list is what compressThumbs packs into a
 * zip and what deleteThumbs removes.
 */
package app.search.vectorize;

import android.content.Context;
import android.graphics.Bitmap;

import app.network2.CloseUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.mirror.utils.ThumbUtils;
import com.syteza.filemanager.mirror.utils.ZipUtil;
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;
import com.syteza.filemanager.utils.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VectorThumbUtil {

    private final static String TAG = "VectoringUtil";
    private final static String SEARCH_TAG = "search " + TAG;

    /**
     * Returns true only when ZipUtil.zipFiles finishes without an IOException. An empty list is
     * logged as an error and returns false without calling the zip step. On an IOException the
     * failure is logged with every input file name. Any other exception propagates to the caller.
     */
    public static boolean compressThumbs(List<File> filesToZip, File dest) {
        long tempSt = System.currentTimeMillis();
        boolean result = false;
        if (filesToZip.isEmpty()) {
            AppLogger.error(SEARCH_TAG, "Compress to " + dest.getName() + " failed. files is empty");
        } else {
            try {
                ZipUtil.zipFiles(filesToZip, dest);
                result = true;
            } catch (IOException e) {
                StringBuilder msg = new StringBuilder();
                for (File f : filesToZip) {
                    msg.append(f.getName()).append(" ");
                }
                AppLogger.error(SEARCH_TAG, "Compress to " + dest.getName() + " failed." + msg + e.getMessage());
                e.printStackTrace();
            }
        }
        // Timing is logged only for a non-empty list, whether the zip succeeded or failed.
        if (!filesToZip.isEmpty()) {
            long tempNow = System.currentTimeMillis();
            long tempCost = tempNow - tempSt;
            AppLogger.debug(SEARCH_TAG, "Compress " + filesToZip.size() + " thumbs cost:" + tempCost);
        }
        return result;
    }

    /**
     * Each entry goes to ThumbUtils.deleteRecursively, so a directory in the list is removed
     * together with its contents.
     */
    public static void deleteThumbs(List<File> files) {
        for (File file : files) {
            ThumbUtils.deleteRecursively(file);
        }
    }

    /**
     * Returns null, not an empty list, when fileStructs is empty, so callers must check for null.
     * The cost is logged only when at least one thumbnail was produced.
     */
    public static ArrayList<File> loadThumbs(List<VectorFileMappingStruct> fileStructs
            , ConcurrentHashMap<String, VectorFileMappingStruct> mappingThumbFileLongPathMap) {
        long tempSt = System.currentTimeMillis();
        if (fileStructs.isEmpty()) {
            return null;
        }
        ArrayList<File> files = VectorThumbUtil.generateThumbs(fileStructs, mappingThumbFileLongPathMap);
        if (files != null && files.size() > 0) {
            long tempNow = System.currentTimeMillis();
            long tempCost = tempNow - tempSt;
            AppLogger.debug(SEARCH_TAG, "Load thumbs of " + files.size() + " files cost:" + tempCost);
        }
        return files;
    }

    /**
     * Also returns null for empty input. Otherwise it returns only the entries that ended up with
     * a thumbnail file, so the result can be shorter than fileStructs.
     */
    public static ArrayList<File> generateThumbs(List<VectorFileMappingStruct> fileStructs
            , ConcurrentHashMap<String, VectorFileMappingStruct> mappingThumbFileLongPathMap) {
        long tempSt = System.currentTimeMillis();

        Context context = ContextUtil.getContext();
        ArrayList<File> files = new ArrayList<>();
        if (fileStructs.isEmpty()) {
            AppLogger.debug(SEARCH_TAG, "loadVectorThumb no thumb loaded from file");
            return null;
        }
        for (VectorFileMappingStruct vector : fileStructs) {
            // A path always yields the same cache name, so the same source file reuses its cached
            // PNG on a later call.
            String str = CloseUtils.sha256(vector.getFilePath());
            String cacheName = str + ".png";
            File validCacheFile = new File(FileUtils.getThumbCacheDir(context) + "/" + cacheName);
            AppLogger.debug(SEARCH_TAG, "loadVectorThumb file path is:" + vector.getFilePath() + " sha256:" + str);
            // Document files are reloaded at size 224 and rewritten every time, whatever is
            // cached. If loading fails, an existing cached file is still added; without one the
            // entry is skipped.
            if (vector.isDocumentFile()) {
                Bitmap bitmap = ThumbUtils.loadAndroidDataImage(context, vector.getFilePath(), 224);
                if (bitmap != null) {
                    File cacheFile = ThumbUtils.saveVectorThumb(context, bitmap, cacheName);
                    validCacheFile = cacheFile;
                    AppLogger.debug(SEARCH_TAG, "loadVectorThumb load documentFile bitmap");
                } else if (!validCacheFile.exists()) {
                    continue;
                }
            } else {
                // For ordinary files an existing cache file is reused as is. A thumbnail is built
                // only when none exists, and the entry is skipped if no bitmap can be loaded.
                if (!validCacheFile.exists()) {
                    Bitmap bitmap = ThumbUtils.loadImageIconThumb(context, vector.getFilePath());

                    if (bitmap == null) {
                        continue;
                    }
                    File cacheFile = ThumbUtils.saveVectorThumb(context, bitmap, cacheName);
                    validCacheFile = cacheFile;
                }
            }
            // saveVectorThumb's result is checked because an entry without a file is neither
            // mapped nor listed.
            if (validCacheFile != null) {
                AppLogger.debug(SEARCH_TAG, "vectoring thumbnail oriSize:" + vector.getFileSize() + " compressed size:" + validCacheFile.length()
                        + "\n path:" + vector.getFilePath());
                // Entries are keyed by cache name, so two structs with the same path share one
                // key: the later struct replaces the earlier one in the map, while the file is
                // added to the list twice.
                mappingThumbFileLongPathMap.put(cacheName, vector);
                files.add(validCacheFile);
            }
        }

        long tempNow = System.currentTimeMillis();
        long tempCost = tempNow - tempSt;
        AppLogger.debug(SEARCH_TAG, "loadVectorThumb Load thumbs of " + files.size() + " files cost:" + tempCost);

        return files;
    }

}
