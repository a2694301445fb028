/*
 * Wraps one FAISS index held in memory and persisted to a file. load reads the index from dbPath;
 * if the read throws IOException, it deletes the file, recreates it empty and clears the saved
 * vector-to-file mapping under cacheKey. addVector builds a Flat index on first use and appends
 * vectors, search runs a k-nearest query and keeps its ids and distances for
 * fetchVectorWithDistance, and save writes the index back. load must run first, since dimension
 * stays 0 and context null until then. Every method that touches the index locks the instance, and
 * release frees the native index.
 */
package com.syteza.filemanager.search.vecbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.example.android.faiss.IDSelectorRange;
import com.example.android.faiss.Index;
import com.example.android.faiss.IndexIo;
import com.example.android.faiss.floatArray;
import com.example.android.faiss.longArray;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;
import com.syteza.filemanager.search.model.SynchronizedVector;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.mirror.utils.FileUtils;
import faissconfig.MetricConfig;
import com.example.android.simplejni.utils.JniFaissInitializer;
import faissutil.VectorDebugUtil;
import app.media.geo.VectorMappingHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaissIndexManager {
    /**
     * Cleared and saved again under cacheKey when the index file cannot be read; load locks it
     * inside the instance lock, so the file and mapping are reset together.
     */
    protected SynchronizedVector<VectorFileMappingStruct> vectorFileMappings = new SynchronizedVector<>();
    /**
     * Key under which VectorMappingHelper saves vectorFileMappings.
     */
    protected String cacheKey;
    private Index index;//faiss索引对象
    private Context context;
    private String dbPath; //FaissBizGen 对应的 faiss 索引文件
    private int dimension;
    /**
     * ids and distances hold the most recent search result; fetchVectorWithDistance reads them by
     * flat position, and each new search replaces them.
     */
    private longArray ids;
    private floatArray distances;

    public FaissIndexManager(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Copies element by element into a floatArray of the same length, whose cast() is what the
     * index calls take.
     */
    private static floatArray toFloatArray(List<Float> data) {
        floatArray floatArrays = new floatArray(data.size());
        for (int i = 0; i < data.size(); i++) {
            floatArrays.setItem(i, data.get(i));
        }
        return floatArrays;
    }

    /**
     * Reads the first dimension items in order, so arr must hold at least that many.
     */
    private static List<Float> toFloatList(floatArray arr, int dimension) {
        List<Float> list = new ArrayList<>();
        for (int i = 0; i < dimension; i++) {
            list.add(i, arr.getItem(i));
        }
        return list;
    }

    /**
     * @return DB路径
     */
    public static String getDbFilePath(Context context, String dbFileName) {
        // Creates the app files directory, then an empty file named dbFileName in it if missing.
        // Returns its path, or an empty string when creation fails or throws IOException.
        try {
            File filesDir = context.getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            File outFile = new File(filesDir, dbFileName);
            if (!outFile.exists() && !outFile.createNewFile()) {
                AppLogger.error("search FaissBizGen", "cannot create local DB file by outFile.createNewFile()!!!");
                return "";
            }
            return outFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * FAISS 存入向量
     *
     * @param vector 向量数据，长度需为维度的整数倍
     */
    public synchronized void addVector(List<Float> vector) {
        // Every failure here, including a size mismatch or dimension 0 before load, is caught and
        // only printed, so callers never see an exception.
        try {
            // The list is a flattened batch: with dimension 4, 12 floats add 3 vectors and 10
            // floats are rejected.
            if (vector.size() % dimension != 0) {
                throw new IllegalArgumentException("The data size is not an integer multiple of dimension");
            }
            AppLogger.debug("search FaissBizGen", "search addVector dimension:" + dimension + " dataSize:" + vector.size());
            floatArray floatArray = toFloatArray(vector);
            AppLogger.info("search FaissBizGen", VectorDebugUtil.dumpVector(floatArray, 1, dimension));
            // Creates an empty Flat index with the default metric when none was loaded, so vectors
            // can be added before any index file holds data.
            if (this.index == null) {
                Index index = IndexIo.indexFactory(dimension
                        , "Flat"
                        , MetricConfig.DEFAULT_METRIC);
                this.index = index;
            }
            if (this.index != null) {
                this.index.add(vector.size() / dimension, floatArray.cast());
            } else {
                throw new RuntimeException("loaded faissIndex is null");
            }
            AppLogger.info("search FaissBizGen", "faissIndex count::" + getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前向量个数
     */
    public int getCount() {
        synchronized (this) {
            if (index == null) {
                return 0;
            }
            return index.getTotal();
        }
    }

    /**
     * 从DB中获取向量
     */
    public List<Float> getVector(int position) {
        // Returns null with no index; otherwise the vector stored under that id is rebuilt into a
        // new array of dimension floats.
        synchronized (this) {
            if (index == null) {
                return null;
            }
            floatArray array = new floatArray(dimension);
            index.reconstruct(position, array.cast());
            return toFloatList(array, dimension);
        }
    }

    /**
     * id is a position in the last search's arrays: with k 5, the third hit of the second query is
     * 1*5+2 = 7. An entry of -1 means FAISS found no hit there, and then the callback is not
     * called.
     */
    public synchronized void fetchVectorWithDistance(int id, VectorDistanceCallback callback) {
        if (ids == null && distances != null) {
            return;
        }
        floatArray array = new floatArray(dimension);
        if (ids != null && ids.getItem(id) != -1) {
            if (distances != null && distances.getItem(id) != -1) {
                index.reconstruct(ids.getItem(id), array.cast());
                callback.onVectorDistance(toFloatList(array, dimension), distances.getItem(id));
            }
        }
    }

    /**
     * True when the file did not exist and was created empty, or when it exists with more than one
     * byte. An existing file of 0 or 1 byte gives false. The cache directory is created, but the
     * file goes at path wherever that points.
     */
    public synchronized boolean ensureFileExists(Context context, String path) {
        try {
            String filePath = path;
            if (TextUtils.isEmpty(filePath)) {
                AppLogger.error("search FaissBizGen", "input fileName is null or empty");
                return false;
            }
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File outFile = new File(filePath);
            if (!outFile.exists()) {
                outFile.createNewFile();
                if (outFile.exists()) {
                    return true;
                } else {
                    AppLogger.error("search FaissBizGen", filePath + " is not exist and cannot be created");
                }
            } else if (outFile.length() > 1) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as ensureFileExists, except that an existing file of any length counts, so save can
     * also write over an empty file.
     */
    public synchronized boolean createFileIfAbsent(Context context, String path) {
        try {
            String filePath = path;
            if (TextUtils.isEmpty(filePath)) {
                AppLogger.error("search FaissBizGen", "input fileName is null or empty");
                return false;
            }
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File outFile = new File(filePath);
            if (!outFile.exists()) {
                outFile.createNewFile();
                if (outFile.exists()) {
                    return true;
                } else {
                    AppLogger.error("search FaissBizGen", filePath + " is not exist and cannot be created");
                }
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return 是否成功加载向量库
     */
    public synchronized boolean isLoaded() {
        // True once load has read an index or addVector has created one; release makes it false
        // again.
        return this.index != null;
    }

    /**
     * 加载向量数据库
     *
     * @param dbPath    DB路径
     * @param dimension 向量维度
     */
    @SuppressLint("RestrictedApi")
    public void load(Context context, String dbPath, int dimension) {
        synchronized (this) {
            try {
                // These fields are set before anything can fail, so save and addVector use this
                // path and dimension even when reading the file fails.
                this.context = context;
                this.dimension = dimension;
                this.dbPath = dbPath;
                // Throws IllegalArgumentException when the FAISS JNI layer is not initialized; the
                // generic catch below logs it and leaves index unchanged.
                Preconditions.checkArgument(JniFaissInitializer.initialized());
                LogUtil.d("search FaissBizGen", "FaissBiz loadVectorDB filePath:" + dbPath);
                // readIndex runs only when ensureFileExists returns true; an existing file of 0 or
                // 1 byte leaves index as it was.
                if (ensureFileExists(this.context, dbPath)) {
                    index = IndexIo.readIndex(dbPath);
                    LogUtil.d("search FaissBizGen", "FaissBiz swigfaiss.read_index filePath:" + dbPath, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.error("search FaissBizGen", "FaissBiz swigfaiss.read_index error" + e.getMessage()
                        + "filePath:" + dbPath);
                // On a read error the index file is deleted and recreated empty, and the mapping
                // is cleared and saved under cacheKey, so the file and the mapping both start over
                // empty.
                synchronized (this) {
                    synchronized (this.vectorFileMappings) {
                        FileUtils.deletePath(dbPath); // 将该path删除
                        AppLogger.errorFlagged("search FaissBizGen", "FaissBiz loadVectorDB failed, delete dbFile"
                                + " filePath:" + dbPath, true);
                        ensureFileExists(this.context, dbPath); // 重新创建出
                        this.vectorFileMappings.clear();
                        VectorMappingHelper.INSTANCE.saveVectorMapping(this.cacheKey, this.vectorFileMappings); // 将map文件也删除且更新

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error("search FaissBizGen", "FaissBiz loadVectorDB exception:" + e.getMessage());
            }
        }
    }

    public synchronized void removeRange(int start, int end) {
        if (index == null) {
            return;
        }
        // Removes ids in the half-open range [start, start + end), so end acts as a count: start
        // 10 and end 5 remove ids 10 to 14.
        IDSelectorRange range = new IDSelectorRange(start, start + end);
        index.removeIds(range);
        AppLogger.info("search FaissBizGen", "faiss curSize ::" + this.getCount());
    }

    /**
     * FAISS 保存
     */
    public synchronized void save() {
        // Writes only after load has set context and the file at dbPath exists or could be
        // created; with no index, nothing is written.
        if (this.index != null && this.context != null
                && createFileIfAbsent(this.context, dbPath)) {
            IndexIo.writeIndex(index, dbPath);
        }
    }


    /**
     * 搜索当前向量库的数据
     *
     * @param data     查询向量
     * @param k        每个查询返回的结果数
     * @param callback 结果回调
     */
    public synchronized void search(List<Float> data, int k, SearchResultCallback callback) {
        // The size check comes before the null-index check, so a bad size throws even with no
        // index. With no index the callback is never called.
        if (data.size() % dimension != 0) {
            throw new IllegalArgumentException("The data size is not an integer multiple of dimension");
        }
        if (index == null) {
            return;
        }
        floatArray floatArray = toFloatArray(data);
        // n queries each get k slots in row-major arrays: 8 floats at dimension 4 with k 3 give n
        // 2 and 6 slots.
        int n = data.size() / dimension;
        int total = n * k;
        AppLogger.info("search FaissBizGen", "总共查询多少 total = " + total);
        // The results go into the fields so that fetchVectorWithDistance can read them later; the
        // callback receives these same arrays.
        distances = new floatArray(total);
        ids = new longArray(total);
        index.search(n, floatArray.cast(), k, distances.cast(), ids.cast());
        callback.onSearchResult(ids, distances);

    }

    /**
     * After this, a later addVector builds a new empty index, while search, getVector and getCount
     * see no index until then.
     */
    public synchronized void release() {
        if (this.index != null) {
            this.index.delete();
            this.index = null;
        }
    }

    public interface SearchResultCallback {
        void onSearchResult(longArray longArray, floatArray distances);
    }

    public interface VectorDistanceCallback {
        void onVectorDistance(List<Float> vector, float distance);
    }
}
