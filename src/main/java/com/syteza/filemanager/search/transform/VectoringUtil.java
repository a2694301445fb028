/*
 * Prepares image thumbnails of files for vectoring. loadVectorThumb finds or creates a PNG
 * thumbnail for each mapping record under the thumb directory and records each thumb name against
 * its record in the caller's map; compressThumbToZip packs thumbnail files into one zip, and
 * deleteThumbFiles removes a list of them. Thumbnail names are the SHA-256 of the source path plus
 * .png, so one path always maps to the same cached file.
 */
package com.syteza.filemanager.search.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.mirror.utils.ThumbUtils;
import com.syteza.filemanager.mirror.utils.ZipUtil;
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.net.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VectoringUtil {
    public static final String TAG = "search VectoringUtil";

    public static void deleteThumbFiles(List<File> list) {
        for (File file : list) {
            ThumbUtils.deleteRecursively(file);
        }
    }

    // 将缩略图文件压缩到zip包
    public static boolean compressThumbToZip(List<File> files, File zipFile) {
        // Returns false for an empty list or when zipping throws IOException; the failure log
        // lists every input file name to show which batch failed.
        long compressThumbStart = System.currentTimeMillis();
        boolean compressed = true;
        if (!files.isEmpty()) {
            try {
                ZipUtil.zipFiles(files, zipFile);
            } catch (IOException e) {
                StringBuilder fileNameStr = new StringBuilder();
                for (File file : files) {
                    fileNameStr.append(file.getName()).append(" ");
                }
                AppLogger.e(TAG, "Compress to " + zipFile.getName() + " failed." + fileNameStr + e.getMessage());
                compressed = false;
                e.printStackTrace();
            }
        } else {
            AppLogger.e(TAG, "Compress to " + zipFile.getName() + " failed. files is empty");
            compressed = false;
        }
        // An empty list returns here, so no timing line is logged for it.
        if (files.isEmpty()) {
            return compressed;
        }
        AppLogger.d(TAG, "Compress " + files.size() + " thumbs cost:" + (System.currentTimeMillis() - compressThumbStart));
        return compressed;
    }

    /**
     * Thin wrapper over loadVectorThumb that returns null for an empty list and logs the elapsed
     * time only when at least one thumbnail was produced.
     */
    public static ArrayList<File> loadThumbFile(List<VectorFileMappingStruct> dataList,
                                                  ConcurrentHashMap<String, VectorFileMappingStruct> vectorFileMap) {

        long loadThumbStart = System.currentTimeMillis();
        if (dataList.isEmpty()) {
            return null;
        }
        ArrayList<File> bitmapFileList = loadVectorThumb(dataList,vectorFileMap);

        if (bitmapFileList!= null && bitmapFileList.size()>0) {
            long costs = System.currentTimeMillis() - loadThumbStart;
            AppLogger.d(TAG, "Load thumbs of " + bitmapFileList.size() + " files cost:" + costs);
        }
        return bitmapFileList;
    }

    /**
     * Returns thumbnail files for the records that yield one, skipping the rest, and null for an
     * empty input. Each kept record is put in vectorFileMap under its thumb name, replacing any
     * earlier entry with that name.
     */
    public static ArrayList<File> loadVectorThumb(List<VectorFileMappingStruct> dataList,
                                                    ConcurrentHashMap<String, VectorFileMappingStruct> vectorFileMap) {
        long loadThumbStart = System.currentTimeMillis();
        Context context = ContextUtil.getContext();
        ArrayList<File> bitmapFileList = new ArrayList<>();
        if (!dataList.isEmpty()) {

            for (VectorFileMappingStruct data : dataList) {
                // The thumb name depends only on the path, so a record whose path is unchanged
                // hits the same cache file.
                String pathSha256 = IOUtils.calcStringSha256(data.getFilePath());
                String thumbName = pathSha256 + ".png";
                // One-element array holding the default cached path, which the branches below
                // replace with a freshly saved file when they make one.
                File[] file =  {new File(FileUtils.getThumbDir(context) + "/" + thumbName)};
                AppLogger.d(TAG, "loadVectorThumb file path is:" + data.getFilePath()+ " sha256:"+pathSha256);
                // Document files are reloaded at size 224 and saved again each time, falling back
                // to an existing cached thumb only when loading fails.
                if (data.isDocumentFile()) { // documentFile
                    // load bitmap
                    Bitmap bitmap = ThumbUtils.loadAndroidDataImage(context, data.getFilePath(), 224);
                    if (bitmap != null) {
                        // bitmap to file
                        file[0] = ThumbUtils.saveVectorThumb(context, bitmap, thumbName);
                        AppLogger.d(TAG, "loadVectorThumb load documentFile bitmap");
                    } else if (!file[0].exists()) {
                        continue;
                    }
                } else if (!file[0].exists()) { // file
                    Bitmap bitmap = ThumbUtils.loadImageIconThumb(context, data.getFilePath());
                    if (bitmap != null) {
                        file[0] = ThumbUtils.saveVectorThumb(context, bitmap, thumbName);
                    } else {
                        continue;
                    }
                }
                // A document file whose bitmap is null keeps its default path and is added here
                // only if that cached thumbnail exists.
                if (file[0] != null) {
                    AppLogger.d(TAG,
                            "vectoring thumbnail oriSize:" + data.getFileSize() + " compressed size:" + file[0].length()
                                    + "\n path:" + data.getFilePath());
                    // With two records of the same path, the later one replaces the earlier in the
                    // map while the same file is added to the list twice.
                    vectorFileMap.put(thumbName,data );
                    bitmapFileList.add(file[0]);
                }
            }

            long costs = System.currentTimeMillis() - loadThumbStart;
            AppLogger.d(TAG, "loadVectorThumb Load thumbs of " + bitmapFileList.size() + " files cost:" + costs);
        } else {
            AppLogger.d(TAG, "loadVectorThumb no thumb loaded from file");
            return null;
        }
        return bitmapFileList;
    }

}
