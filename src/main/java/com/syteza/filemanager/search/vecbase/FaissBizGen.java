/*
 * Wraps one Faiss index file tied to a vector-mapping key. loadVectorDB must run first, since it
 * sets the context, dimension and file path that the other methods use; it reads the index when
 * the file has content. addVector creates a flat inner-product index on first use and appends
 * vectors, searchVectors and search run k-nearest queries, and saveVectorDB writes the index back.
 * Each search stores its labels and distances in fields so getVectorValue can later rebuild a hit
 * by its result position.
 */
package com.syteza.filemanager.search.vecbase;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.example.android.CosineSimilarity;
import com.example.android.faiss.IDSelectorRange;
import com.example.android.faiss.Index;
import com.example.android.faiss.IndexIo;
import com.example.android.faiss.MetricType;
import com.example.android.faiss.floatArray;
import com.example.android.faiss.longArray;
import com.example.android.simplejni.utils.JniFaissInitializer;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.search.data.VectorMappingDataHelper;
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;
import com.syteza.filemanager.search.model.SynchronizedVector;
import com.syteza.filemanager.utils.AppLogger;
import faissutil.VectorDebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaissBizGen {
    private static final String TAG = "search FaissBizGen";
    /**
     * Null until a file is read or the first addVector; unLoadVectorDB frees the native object and
     * sets this back to null.
     */
    private Index faissIndex;
    private int dimension;
    private String databaseFullPath;
    /**
     * Output of the latest searchVectors or search call, nq*k entries each, replaced by every new
     * search and read by position in getVectorValue.
     */
    private floatArray distances;
    private longArray labels;
    private Context mAppContext;
    /**
     * Mapping records for the index, cleared and saved under vectorMappingKey when the index file
     * cannot be read.
     */
    protected SynchronizedVector<VectorFileMappingStruct> vectorMapping = new SynchronizedVector<>();
    protected String vectorMappingKey;

    public FaissBizGen(String key) {
        vectorMappingKey = key;
    }

    /**
     * Context, dimension and path are stored before any check, so they stay set even when the
     * native library is not initialized; Preconditions then throws IllegalArgumentException, which
     * the general catch logs.
     */
    public void loadVectorDB(Context context, String filePath, int dimension) {
        try {
            mAppContext = context;
            this.dimension = dimension;
            databaseFullPath = filePath;
            Preconditions.checkArgument(JniFaissInitializer.initialized());
            LogUtil.d(TAG, "FaissBiz loadVectorDB filePath:" + filePath, true);
            // 从本地文件读取向量索引
            if (isDbFileReadable(mAppContext, filePath)) {
                faissIndex = IndexIo.readIndex(filePath);
                LogUtil.d(TAG, "FaissBiz swigfaiss.read_index filePath:" + filePath, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.errorFlagged(TAG, "FaissBiz swigfaiss.read_index error" + e.getMessage() + "filePath:" + filePath, true);
            synchronized (this) {
                synchronized (vectorMapping) {
                    FileUtils.deleteFiles(filePath);
                    AppLogger.errorFlagged(TAG, "FaissBiz loadVectorDB failed, delete dbFile filePath:" + filePath, true);
                    isDbFileReadable(mAppContext, filePath);
                    vectorMapping.clear();
                    VectorMappingDataHelper.INSTANCE.saveVectorMapping(vectorMappingKey, vectorMapping);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "FaissBiz loadVectorDB exception:" + e.getMessage());
        }
    }

    /**
     * Takes a flat list of one or more vectors; e.g. with dimension 512, 1024 floats add two
     * vectors. Any failure, a size mismatch included, is caught and printed here rather than
     * thrown.
     */
    public void addVector(List<Float> data) {
        try {
            if (data.size() % dimension != 0) {
                throw new IllegalArgumentException("The data size is not an integer multiple of dimension");
            }
            AppLogger.d(TAG, "search addVector dimension:" + dimension + " dataSize:" + data.size());
            floatArray dataForFloatArray = convertToFloatArray(data);
            AppLogger.i(TAG, VectorDebugUtil.dumpVector(dataForFloatArray, 1, dimension));
            if (faissIndex == null) {
                // With vectors scaled to unit length by normalization, inner product equals cosine
                // similarity.
                faissIndex = IndexIo.indexFactory(dimension, "Flat", MetricType.METRIC_INNER_PRODUCT);
            }
            if (faissIndex == null) {
                throw new RuntimeException("loaded faissIndex is null");
            }
            // A flat index numbers new vectors after its current total, so row IDs follow
            // insertion order.
            int size = data.size() / dimension;
            faissIndex.add(size, dataForFloatArray.cast());
            int curSize = getVectorCount();
            AppLogger.i(TAG, "faissIndex count::" + curSize);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each dimension-sized vector to unit L2 length in native memory and copies the result
     * back; e.g. [3, 4] becomes [0.6, 0.8]. Unlike addVector, a size mismatch is thrown, and the
     * index is not touched.
     */
    public List<Float> normalization(List<Float> data) {
        if (data.size() % dimension != 0) {
            throw new IllegalArgumentException("The data size is not an integer multiple of dimension");
        }
        floatArray array = convertToFloatArray(data);
        IndexIo.fvecRenormL2((long) dimension, data.size() / dimension, array.cast());
        // 归一化结果在native数组中，需要转换回Java列表
        return convertToJavaList(array, data.size());
    }

    // 本地保存向量库
    public void saveVectorDB() {
        // Writes only when an index exists and loadVectorDB has set a context; isDbFileWritable
        // creates a missing file and refuses a null or empty path.
        if (faissIndex != null && mAppContext != null && isDbFileWritable(mAppContext, databaseFullPath)) {
            IndexIo.writeIndex(faissIndex, databaseFullPath);
        }
    }

    /**
     * Returns 0 when no index is loaded.
     */
    public int getVectorCount() {
        int vecCount = 0;
        if (faissIndex != null) {
            vecCount = faissIndex.getTotal();
        }
        return vecCount;
    }

    /**
     * Rebuilds the stored vector behind result slot indexNum of the last search and passes it with
     * that slot's distance; returns without a callback when no search has stored results or the
     * slot holds -1.
     */
    public void getVectorValue(int indexNum, GetValueCallBack callBack) {
        if (labels == null && distances != null) {
            return;
        }
        floatArray data = new floatArray(dimension);
        if (labels == null || labels.getItem(indexNum) == -1) {
            return;
        }
        if (distances == null || distances.getItem(indexNum) == -1) {
            return;
        }
        faissIndex.reconstruct(labels.getItem(indexNum), data.cast());
        List<Float> vectorList = convertToJavaList(data, dimension);
        callBack.onResultVector(vectorList, distances.getItem(indexNum));
    }

    /**
     * Rebuilds a vector by its row ID directly, independent of any search; returns null when no
     * index is loaded.
     */
    public List<Float> getVectorValue(int rowID) {
        if (faissIndex != null) {
            floatArray data = new floatArray(dimension);
            faissIndex.reconstruct(rowID, data.cast());
            return convertToJavaList(data, dimension);
        }
        return null;
    }

    /**
     * Runs nq = size / dimension queries with k results each, row by row; e.g. two 512-float
     * queries with k = 5 fill 10 slots, query q owning slots q*k to q*k+k-1. Returns without a
     * callback when no index is loaded.
     */
    public void searchVectors(List<Float> data, int k, SearchCallBack callBack) {
        if (faissIndex == null) {
            return;
        }
        if (data.size() % dimension != 0) {
            throw new IllegalArgumentException("The data size is not an integer multiple of dimension");
        }
        floatArray array = convertToFloatArray(data);

        int nq = data.size() / dimension;
        int total = nq * k;
        AppLogger.i(TAG, "总共查询多少 total = " + total);
        // Replacing the fields here is what lets getVectorValue read this search's results later.
        distances = new floatArray((nq * k));
        labels = new longArray((nq * k));

        //search labels with query vector
        //向量索引的查询操作
        faissIndex.search(nq, array.cast(), k, distances.cast(), labels.cast());
        callBack.onResultIndex(labels, distances);
    }

    /**
     * IDSelectorRange covers the half-open range [index, index + numIds), so index 3 with numIds 2
     * removes IDs 3 and 4. For a flat index, removal compacts storage, so later row IDs shift down
     * by the count removed.
     */
    public void removeVector(int index, int numIds) {
        if (faissIndex != null) {
            //定义移除id范围
            IDSelectorRange  selectorRange = new IDSelectorRange(index, index + numIds);
            //移除指定范围向量数据
            faissIndex.removeIds(selectorRange);
            int curSize = getVectorCount();
            AppLogger.i(TAG, "faiss curSize ::" + curSize);
        }

    }

    /**
     * Frees the native index; a later loadVectorDB or addVector is needed before searching again.
     * The stored search result arrays are kept.
     */
    public void unLoadVectorDB() {
        if (faissIndex != null) {
            faissIndex.delete();
            faissIndex = null;
        }
    }

    public boolean isVectorDBLoaded(){
        return (faissIndex != null);
    }

    /**
     * Single-query search that, for each hit, rebuilds the vector, reports it with its distance,
     * then logs its cosine similarity to the query. One native buffer is reused for every rebuild,
     * but each callback gets a newly built list.
     */
    public void search(List<Float> data, int num, GetValueCallBack callBack) {
        if (faissIndex == null) {
            return;
        }
        floatArray array = convertToFloatArray(data);

        int nq = 1;
        int k = num;
        int total = nq * k;
        AppLogger.i(TAG, "总共查询多少 total = " + total);
        distances = new floatArray((nq * k));
        labels = new longArray((nq * k));
        //search labels with query vector
        faissIndex.search(nq, array.cast(), k, distances.cast(), labels.cast());
        floatArray floatArray = new floatArray(dimension);
        for (int i = 0; i < total; i++) {
            // A label of -1 marks a missing result, which happens when num exceeds the vector
            // count; such slots are skipped.
            if (labels.getItem(i) == -1) {
                continue;
            }
            faissIndex.reconstruct(labels.getItem(i), floatArray.cast());
            List<Float> vectorList = convertToJavaList(floatArray, dimension);
            callBack.onResultVector(vectorList, distances.getItem(i));
            AppLogger.i(TAG, VectorDebugUtil.dumpVector(floatArray, 1, dimension));
            double score = CosineSimilarity.computeFloat(data, vectorList);
            AppLogger.i(TAG, "similarity" + "：" + score);
        }
    }

    /**
     * Copies into a newly allocated native array of the same length; a null element throws
     * NullPointerException on unboxing.
     */
    private static floatArray convertToFloatArray(List<Float> javaList) {
        floatArray array = new floatArray(javaList.size());
        //使用for循环将List<Float>属性中的每个元素进行拆箱并赋给floatArray属性中的每个元素
        for (int i = 0; i < javaList.size(); i++) {
            float value = javaList.get(i);
            array.setItem(i, value);
        }
        return array;
    }

    /**
     * Copies only the first dimention items, so callers pass the length they need; normalization
     * passes the whole data size, vector rebuilds pass the dimension.
     */
    private static List<Float> convertToJavaList(floatArray array, int dimention) {
        List<Float> javaList = new ArrayList<>();
        for (int i = 0; i < dimention; i++) {
            javaList.add(i, array.getItem(i));
        }
        return javaList;
    }

    /**
     * True when the file exists or could be created; an empty name, failed creation or IOException
     * gives false. The cache directory is created, but the path is used as given.
     */
    public boolean isDbFileWritable(Context context, String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                AppLogger.e(TAG, "input fileName is null or empty");
                return false;
            }
            File dir = context.getCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File outFile = new File(fileName);
            if (!outFile.exists()) {
                outFile.createNewFile();
                if (outFile.exists()) {
                    return true;
                } else {
                    AppLogger.e(TAG, fileName + " is not exist and cannot be created");
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Like isDbFileWritable, except an existing file counts only when longer than one byte; a
     * newly created empty file still returns true.
     */
    public boolean isDbFileReadable(Context context, String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                AppLogger.e(TAG, "input fileName is null or empty");
                return false;
            }
            File dir = context.getCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File outFile = new File(fileName);
            if (!outFile.exists()) {
                outFile.createNewFile();
                if (outFile.exists()) {
                    return true;
                } else {
                    AppLogger.e(TAG, fileName + " is not exist and cannot be created");
                    return false;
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
     * Returns the path of fileName inside the app files directory, creating an empty file when
     * absent; returns an empty string when creation fails and on IOException.
     */
    public static String getDbFilePath(Context context, String fileName) {
        String outFileName = "";
        try {
            File filesDir = context.getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            File outFile = new File(filesDir, fileName);
            if (!outFile.exists()) {
                boolean res = outFile.createNewFile();
                if (!res) {
                    AppLogger.e(TAG, "cannot create local DB file by outFile.createNewFile()!!!");
                    return "";
                }
            }
            outFileName = outFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outFileName;
    }

    /**
     * Copies the asset of the same name into the cache directory once and returns its path; a
     * cached copy longer than 10 bytes counts as already written and is returned without opening
     * the asset. Returns null when the file cannot be created or copying fails.
     */
    public static String copyAssetGetFilePath(Context context, String fileName) {
        try {
            File dir = context.getCacheDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File outFile = new File(dir, fileName);
            if (!outFile.exists()) {
                boolean res = outFile.createNewFile();
                if (!res) {
                    return null;
                }
            } else {
                if (outFile.length() > 10) {//表示已经写入一次
                    return outFile.getPath();
                }
            }
            InputStream is = context.getAssets().open(fileName);
            // FileOutputStream truncates, so a short or just-created file is rewritten from the
            // start.
            FileOutputStream fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
            return outFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Receives the raw arrays of searchVectors: nq*k entries, with a label of -1 where no hit
     * exists.
     */
    public interface SearchCallBack {

        void onResultIndex(longArray labels, floatArray distances);
    }

    /**
     * Called once for each reported hit, with the rebuilt vector and its distance.
     */
    public interface GetValueCallBack {

        void onResultVector(List<Float> value, float distence);
    }
}
