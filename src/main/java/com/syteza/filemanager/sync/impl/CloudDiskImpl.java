/*
 * Implements a cloud disk backend over a JSON HTTP API. Each operation builds a JSON body or
 * query, sends it through OkHttpFacade, and turns the reply's result, errcode and data fields into
 * an OperationResult, an LcgFile or a list. The isPrivacy flag sends many calls to the privacy
 * space by adding x-app-from=clouddisk-privacy. Transfers share one progress scheme:
 * reportProgress fills a per-transfer SyncProgress and notifies the listener, using 0–10 for
 * preparation (conflict check, or hashing plus the URL request) and 10–100 for bytes moved.
 * Uploads first ask backupInit for an upload URL, then finish at once on a fast backup, resume a
 * stored UploadTask, or stream the bytes.
 */
package com.syteza.filemanager.sync.impl;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.sync.CloudFileLister;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.sync.utils.ConflictStrategy;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.request.base.ProgressRequestBody;
import com.syteza.net.request.base.Request;
import com.syteza.net.request.base.StreamRequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import com.syteza.net.OkHttpFacade;
import com.syteza.net.db.UploadDaoImpl;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import manager.DownloadManager;
import download.DownloadListener2;
import com.syteza.net.server.upload.UploadListener;
import upload.UploadTask;
import v6.OperationResult;
import syncapi.SyncListener;
import app.files.FileUtils;
import app.network2.CloseUtils;
import syncprogress.SyncProgress;

/**
 * Most methods catch every exception, log it and return a fresh OperationResult, null or an empty
 * collection, so callers must check the result. The argument checks that throw RuntimeException
 * outside a try block, and the rethrows in the transfer methods, are what reach callers as
 * exceptions.
 */
public class CloudDiskImpl extends CloudFileLister {

    /**
     * 建立子目录
     */
    private OperationResult makeSubFolder(String subDirectoryName, LcgFile baseDirectory, final boolean isPrivacy) {
        OperationResult rs = new OperationResult();
        // Every check runs before any request: the base must be a non-null DIRECTORY and the name
        // a single non-empty segment without '/'. These throws sit outside the try, so the
        // RuntimeException reaches the caller.
        if (baseDirectory == null) {
            throw new RuntimeException("makeSubFolder rootFile cannot be null");
        }
        if (baseDirectory.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("makeSubFolder fileName " + subDirectoryName +
                    " path " + baseDirectory.getAbsolutePath() + " is not directory");
        }
        if (subDirectoryName == null || subDirectoryName.length() <= 0 ||
                subDirectoryName.contains("/")) {
            throw new RuntimeException("makeSubFolder param " + subDirectoryName + " cannot be null or contains /");
        }
        try {
            JSONObject object = new JSONObject();
            // The body carries only the parent's id and the new name; the privacy space is chosen
            // by a query parameter on the same endpoint.
            object.put("parentDirectoryId", baseDirectory.getId());
            object.put("directoryName", subDirectoryName);
            String strResponse = OkHttpFacade.post(isPrivacy ? ("https://disk-api.example/clouddiskapi/v1/directory"
                    + "?x-app-from=clouddisk-privacy") : "https://disk-api.example/clouddiskapi/v1/directory").
                    upJson(object).executeWithStrResponse();
            JSONObject jsonObject = new JSONObject(strResponse);
            String errorCode = jsonObject.optString("errcode");
            // A false or missing result field yields a failed result carrying the server errcode,
            // which is read before this check so it is available here.
            if (!jsonObject.optBoolean("result", false)) {
                rs.setSuccess(false);
                rs.setErrorCode(errorCode);
                return rs;
            }
            String dataString = jsonObject.getString("data");
            // On success the parsed LcgFile is itself returned as the OperationResult;
            // resolveOrCreatePath recognises it with instanceof and descends into it.
            return LcgFileImpl.Companion.parseFile(dataString);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "makeSubFolder " + e);
        }
        // Reached only after an exception (network, JSON or parse), so this failure carries no
        // error code.
        rs.setSuccess(false);
        return rs;
    }

    /**
     * 查询子文件
     *
     * @param baseDirectory null 的时候  , lcg默认指向 根目录的/ 路径
     */
    @Override
    public List<LcgFile> listChildren(LcgFile baseDirectory, Boolean isPrivacy) {
        // A null base is replaced by a fresh LcgFileImpl, and that object's id is what gets sent
        // as the directory id.
        if (baseDirectory == null) {
            baseDirectory = createFile();
        }
        if (baseDirectory.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("listChildren fileName $name path $absolutePath is not directory");
        }
        String response = null;
        try {
            // The privacy variant differs only by the extra x-app-from parameter; both query by
            // the directory's id.
            if(isPrivacy){
                response = OkHttpFacade.get("https://disk-api.example/clouddiskapi/v1/directory")
                        .params("id", baseDirectory.getId())
                        .params("x-app-from", "clouddisk-privacy")
                        .executeWithStrResponse();
            }
            else {
                response = OkHttpFacade.get("https://disk-api.example/clouddiskapi/v1/directory")
                        .params("id", baseDirectory.getId())
                        .executeWithStrResponse();
            }
            LogUtil.d("jdoe", "fetchSubFiles: id:" + baseDirectory.getId() + "response:" + response);
            // The raw response and the parent id go to parseChildren. Only IOException is caught
            // here, so any other exception reaches the caller, and an IOException yields null
            // rather than an empty list.
            return LcgFileImpl.Companion.parseChildren(response,baseDirectory.getId());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("LcgDiskImpl", "fetchSubFiles " + e);
        }
        return null;
    }

    /**
     * 根据给定的路径，获取 LcgFile  文件信息，如果不存在，则创建
     */
    @Override
    public OperationResult resolveOrCreatePath(String path, LcgFile baseDirectory, final boolean isPrivacy) {
        // An empty path sends no request and returns a fresh default OperationResult.
        if (TextUtils.isEmpty(path)) {
            return new OperationResult();
        }
        // Splitting "/a/b//c" gives "", "a", "b", "", "c". Empty segments are skipped, so
        // makeSubFolder is called for a under the base, then b under a, then c under b, and c is
        // returned. Leading, trailing and doubled slashes therefore do nothing.
        String[] subs = path.split("/");
        // file tracks the deepest directory reached and is what gets returned. It starts as the
        // base, so a path such as "/" that yields no segments returns the base itself.
        LcgFile file = baseDirectory;
        if (baseDirectory == null) {
            baseDirectory = createFile();
            file = baseDirectory;
        }
        for (String name : subs) {
            if (!TextUtils.isEmpty(name)) {
                // Each segment goes under the directory reached by the previous one, so segment
                // order is request order.
                OperationResult subFile = makeSubFolder(name, baseDirectory,isPrivacy);
                // A successful result that is not an LcgFile leaves the current directory
                // unchanged, and the next segment goes under the same parent. Any failure stops
                // the walk and is returned as is; requests already made for earlier segments are
                // not undone.
                if (subFile.isSuccess() && subFile instanceof LcgFile) {
                    baseDirectory = (LcgFile) subFile;
                    file = baseDirectory;
                } else if (!subFile.isSuccess()) {
                    return subFile;
                }
            }
        }
        // Even when every segment succeeded, an invalid final directory is reported as a failure
        // without an error code.
        if (baseDirectory.isInvalid()) {
            OperationResult rs = new OperationResult();
            rs.setSuccess(false);
            return rs;
        }
        return file;
    }


    /**
     * 更新空间信息
     */
    @Override
    public void refreshStorageInfo() {
        try {
            // Expects a top-level integer code, with 0 as success. Any other code becomes an
            // exception carrying the server message and ends in the catch below.
            String strResponse = OkHttpFacade.get("https://disk-api.example/userspaceapi/storage/info").executeWithStrResponse();
            LogUtil.e("LcgDiskImpl", "response is:" + strResponse);
            JSONObject json = new JSONObject(strResponse);
            int code = json.getInt("code");
            if (code == 0) {
                if (json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    JSONObject profile = data.optJSONObject("profile");
                    if (profile != null) {
                        // Both sizes are parsed before any field is assigned. A missing or
                        // non-numeric value throws NumberFormatException and leaves totalSize,
                        // usedSize, vipLevel and expiredDate all at their previous values.
                        long parsedTotalSize = Long.parseLong(profile.optString("totalSize"));
                        long parsedUsedSize = Long.parseLong(profile.optString("usedSize"));
                        // These are inherited fields of CloudFileLister. A reply without data or
                        // profile leaves them untouched.
                        totalSize = parsedTotalSize;
                        usedSize = parsedUsedSize;
                        vipLevel = profile.optInt("viplevel");
                        expiredDate = profile.optString("expired");
                    }
                }
            } else {
                throw new Exception(json.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "refresh " + e);
        }
    }

    /**
     * 执行重命名
     */
    @Override
    public OperationResult renameFile(String newName, LcgFile file, Boolean isPrivacy) {

        // An empty name, or one containing '/', is rejected without a request. The returned
        // OperationResult is a fresh default with no error code set.
        if (newName == null || newName.length() <= 0 || newName.contains("/")) {
            AppLogger.error("LcgDiskImpl", "rename " + file.getName() + " to " + newName + " ignored");
            return new OperationResult();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("fileId", file.getId());
            object.put("newFileName", newName);
            String strResponse = OkHttpFacade.post(isPrivacy ? ("https://disk-api.example/clouddiskapi/v1/fileRename"
                    + "?x-app-from=clouddisk-privacy"): "https://disk-api.example/clouddiskapi/v1/fileRename").
                    upJson(object).executeWithStrResponse();
            // Only the file id and the new name are sent; OperationResult.parse turns the reply
            // into the result.
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "rename " + e);
        }
        return new OperationResult();
    }


    /**
     * 执行删除
     */
    @Override
    public OperationResult batchDelete(LcgFile... files) {
        // Null or empty input sends nothing and returns a default result.
        if (files == null || files.length == 0) {
            return new OperationResult();
        }

        JSONArray array = new JSONArray();
        // The first file's recycled flag picks the endpoint: recycled files go to
        // fileDeleteFromRecycle, others to fileDelete. Mixing both kinds throws a RuntimeException
        // to the caller, because this loop runs before the try.
        boolean recycle = files[0].isRecycled();

        for (LcgFile file : files) {
            if (recycle != file.isRecycled()) {
                throw new RuntimeException("cannot batchDelete files both recycle and normal at same time");
            }
            // The request body is a bare JSON array of ids, not an object.
            array.put((file).getId());
        }

        try {
            String strResponse = OkHttpFacade.
                    post("https://disk-api.example" + (
                            recycle ? "/clouddiskapi/v1/fileDeleteFromRecycle" : "/clouddiskapi/v1/fileDelete")
                    ).upJson(array)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "batchDelete strResponse " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "batchDelete " + e);
        }
        return new OperationResult();
    }


    /**
     * Shared body of batchCopy and batchMove; the deleteOriginal flag is the only difference
     * between them.
     */
    private OperationResult batchPaste(boolean delFromSource, String targetDirectoryId, final boolean isPrivacy, LcgFile... files) {
        // Missing files or an empty target id return a default result without a request.
        if (files == null || files.length == 0 || TextUtils.isEmpty(targetDirectoryId)) {
            return new OperationResult();
        }
        try {
            JSONObject object = new JSONObject();

            object.put("targetDirectoryId", targetDirectoryId);
            object.put("deleteOriginal", delFromSource);

            JSONArray array = new JSONArray();
            object.put("pasteFiles", array);

            for (LcgFile file : files) {
                JSONObject child = new JSONObject();
                child.put("fileId", file.getId());
                // Each file's conflict strategy is sent as its enum ordinal, so reordering the
                // ConflictStrategy constants changes what the server receives. A null strategy
                // throws inside the try and ends as the default result.
                child.put("conflictStrategy", file.getConflictStrategy().ordinal());
                array.put(child);
            }

            String strResponse = OkHttpFacade.post(isPrivacy ? ("https://disk-api.example/clouddiskapi/v1/filePaste" + "?x-app-from=clouddisk-privacy"): "https://disk-api.example/clouddiskapi/v1/filePaste").upJson(object).executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "batchCopy   response " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            // A failure here is only printed, not passed to AppLogger, before the default result
            // is returned.
            e.printStackTrace();
        }
        return new OperationResult();
    }

    /**
     * 批量复制，保留源文件
     */
    @Override
    public OperationResult batchCopy(String targetDirectoryId, boolean isPrivacy, LcgFile... files) {
        return batchPaste(false, targetDirectoryId, isPrivacy, files);
    }

    /**
     * 批量移动，删除源文件
     */
    @Override
    public OperationResult batchMove(String targetDirectoryId, boolean isPrivacy, LcgFile... files) {
        return batchPaste(true, targetDirectoryId, isPrivacy, files);
    }


    /**
     * 检查粘贴
     */
    @Override
    public OperationResult pasteCheck(LcgFile targetDirectory, Collection<LcgFile> conflictFiles, final boolean isPrivacy, LcgFile... files) {
        // Sends the target directory id and the file ids in one request; conflictFiles is an
        // output parameter filled from the reply.
        if (files == null || files.length == 0) {
            return new OperationResult();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("targetDirectoryId", targetDirectory.getId());
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("fileIds", jsonArray);
            for (LcgFile f : files) {
                jsonArray.put(f.getId());
            }
            String strResponse = OkHttpFacade.post(isPrivacy ? ("https://disk-api.example/clouddiskapi/v1/filePasteCheck" + "?x-app-from=clouddisk-privacy"):"https://disk-api.example/clouddiskapi/v1/filePasteCheck").upJson(jsonObject).executeWithStrResponse();
            JSONObject result = new JSONObject(strResponse);
            Log.d("LcgDiskImpl", "pasteCheck: " + result);
            OperationResult rs = new OperationResult();
            boolean success = result.optBoolean("result");
            String errcode = result.optString("errcode");
            rs.setSuccess(success);
            rs.setErrorCode(errcode);
            // conflictFiles belongs to the caller and receives the parsed data entries only when
            // the check succeeded. It is appended to, not cleared, so entries from an earlier call
            // remain. A null collection skips this step.
            if (success && conflictFiles != null) {
                JSONArray dataArray = result.optJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0, len = dataArray.length(); i < len; i++) {
                        // Unlike searchFiles, parsed entries are added without a null check.
                        LcgFile f = LcgFileImpl.Companion.parseFile(dataArray.getString(i));
                        conflictFiles.add(f);
                    }
                }
            }
            return rs;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "pasteCheck " + e);
        }
        return new OperationResult();
    }


    /**
     * 获取LcgFile  详细属性
     */
    @Override
    public String queryFileDetail(LcgFile file) {
        try {
            // The id is concatenated into the URL instead of passed through params. The raw
            // response body is returned unparsed, or null after any failure.
            return OkHttpFacade.get("https://disk-api.example/clouddiskapi/v1/fileDetail?id=" + file.getId()).executeWithStrResponse();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "queryDir " + e);
        }
        return null;
    }

    /**
     * 批量恢复 ，传入本次要恢复的文件列表
     */
    @Override
    public OperationResult batchRecover(LcgFile... files) {
        // Recovery sends ids only, as a bare JSON array, and does no recycled-state check on the
        // files.
        if (files == null || files.length == 0) {
            return new OperationResult();
        }

        JSONArray array = new JSONArray();
        for (LcgFile f : files) {
            array.put(f.getId());
        }
        try {
            String strResponse = OkHttpFacade.
                    post("https://disk-api.example/clouddiskapi/v1/fileRecovery")
                    .upJson(array)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "batchRecovery strResponse " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "batchRecovery " + e);
        }
        return new OperationResult();
    }

    /**
     * 获取给定目录 子文件，目录 数据量
     */
    @Override
    public Map<String, Integer> queryChildCounts(Set<String> folderId) {
        // The map is returned even on failure, so an empty map may mean no directories, an error
        // reply or an exception.
        Map<String, Integer> result = new HashMap<>();
        try {
            JSONArray array = new JSONArray();
            for (String id : folderId) {
                // Ids are sent as numbers. A non-numeric id throws NumberFormatException, which is
                // caught below, so the method returns an empty map and sends no request.
                array.put(Long.valueOf(id));
            }
            JSONObject object = new JSONObject();
            object.put("directoryIds", array);
            String strResponse = OkHttpFacade.post("https://disk-api.example/clouddiskapi/v1/childrenStatQuery").upJson(object).executeWithStrResponse();
            JSONObject jsonObject = new JSONObject(strResponse);
            boolean success = jsonObject.optBoolean("result");
            boolean errcode = jsonObject.optBoolean("errcode");
            if (success) {
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null) {
                    for (int i = 0, len = data.length(); i < len; i++) {
                        JSONObject o = (JSONObject) data.get(i);
                        String id = o.optString("directoryId");
                        if (!TextUtils.isEmpty(id)) {
                            // The count is files plus subdirectories: subFileNumber 3 and
                            // subDirectoryNumber 2 store 5, and a missing field counts as 0.
                            // Entries without a directoryId are dropped, and the keys come from
                            // the reply, not from the input set.
                            int counts = o.optInt("subFileNumber", 0) + o.optInt("subDirectoryNumber", 0);
                            result.put(id, counts);
                        }
                    }
                }
            } else {
                AppLogger.debug("LcgDiskImpl", "childrenStatQuery response error " + errcode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("LcgDiskImpl", "childrenStatQuery " + e);
        }
        return result;
    }

    /**
     * @param progress 上报进度
     * @param total    已完成的字节数
     */
    private void reportProgress(int progress, long total, SyncProgress p, SyncListener progressListener) {
        // Updates the shared SyncProgress in place and passes the same instance to the listener
        // each time, so a listener that keeps it sees later values. percent runs 0–100;
        // currentBytes is the bytes done.
        p.currentBytes = total;
        p.percent = progress;
        if (progressListener != null) {
            progressListener.onProgress(p);
        }
    }

    /**
     * 模拟动画
     */
    private void animateProgress(int everyStep, final long finalTotal, final SyncProgress p, SyncListener progressListener) {

        new Runnable() {
            @Override
            public void run() {
                // The Runnable is invoked directly, so this runs on the caller's thread and blocks
                // until 100. Starting from everyStep 10 it reports 21, 32, 43, 54, 65, 76, 87, 98
                // and then 100: nine reports about 500 ms apart, roughly 4.5 seconds in all.
                int increment = everyStep;
                while (increment < 100) {
                    try {
                        Thread.sleep(500);
                        // The last step is clamped to 100 so the loop ends exactly at completion.
                        if (increment + 11 > 100) {
                            increment = 100;
                        } else {
                            increment = increment + 11;
                        }
                        reportProgress(increment, finalTotal, p, progressListener);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();

    }

    /**
     * 下载
     */
    @Override
    public OperationResult downloadFile(LcgFile file, final boolean isPrivacy, String targetDirectory,
                                        Map downloadOptions, SyncListener progressListener) {
        // totalBytes comes from the remote file's size, not from the bytes received.
        SyncProgress p = new SyncProgress();
        p.totalBytes = file.getSize();
        reportProgress(0, 0L, p, progressListener);
        // targetDirectory is used as the full destination file path: its parent becomes the
        // download folder and its last segment the file name.
        File saveFile = new File(targetDirectory);
        OperationResult rs = new OperationResult();

        // The conflict check runs before any network call. A null result means the existing local
        // file is kept, and the download is reported as FILE_SKIP.
        File conflictFile = resolveConflict(saveFile, file.getConflictStrategy());
        reportProgress(10, 0L, p, progressListener);
        if (conflictFile == null) {
            rs.setSuccess(false);
            rs.setErrorCode("FILE_SKIP");
            return rs;
        }
        try {
            String downloadUrl = file.getDownloadUrl();
            Request request = OkHttpFacade.get(downloadUrl);
            // In the privacy space, x-app-from is added as a parameter to the download URL the
            // file already carries.
            if (isPrivacy) {
                request.params("x-app-from", "clouddisk-privacy");
            }
            // Folder and name come from the conflict-resolved file, so with the RENAME strategy
            // the download goes to the unique name instead of the original.
            HttpProgress downloadProgress = DownloadManager.request(downloadUrl, request)
                    .setFolder(conflictFile.getParent()).setFileName(conflictFile.getName())
                    .buildFilePath()
                    .addListener(new DownloadListener2(downloadUrl) {
                        @Override
                        public void onProgress(HttpProgress progress) {
                            // Maps the download fraction onto 10–100, so a fraction of 0.5 reports
                            // 55; the first 10 points belong to the conflict check.
                            reportProgress((int)(progress.fraction* 90) + 10, progress.currentSize, p, progressListener);
                        }
                    }).start2();

            // 最终状态，5 为完成
            if (downloadProgress.status == 5) {
                rs.setSuccess(true);
            } else {
                // Any final status other than completion is reported as FILE_DOWNLOAD_FAILED.
                rs.setSuccess(false);
                rs.setErrorCode("FILE_DOWNLOAD_FAILED");
            }

        } catch (Exception e) {
            // rs is filled in, but the exception is rethrown, so the caller receives the exception
            // rather than rs.
            e.printStackTrace();
            rs.setSuccess(false);
            rs.setErrorCode("FILE_DOWNLOAD_IO");
            throw e;
        }
        return rs;
    }

    /**
     * 本地已存在同名文件时按冲突策略处理，返回 null 表示跳过
     */
    private File resolveConflict(File file, ConflictStrategy strategy) {
        // A missing local file is used as is, whatever the strategy.
        if (!file.exists()) {
            return file;
        }
        // SKIP returns null, RENAME asks FileUtils.getUniqueFile for a free name, and every other
        // strategy returns the same path.
        switch (strategy) {
            case SKIP:
                return null;
            case RENAME:
                return FileUtils.getUniqueFile(file);
            default:
                return file;
        }
    }

    /**
     * 计算文件 hash 后申请 uploadUrl，大文件分块计算并上报进度
     */
    private String prepareUpload(File sourceFile, LcgFile baseDirectory, Map uploadOptions, SyncProgress p,
                                 SyncListener progressListener, boolean isPrivacy) throws JSONException {
        String fileHash;
        // Files over 10485760 bytes are hashed here with SHA-256 in 81920-byte reads so that
        // hashing can report progress. Smaller files go through CloseUtils.hashFile in one call,
        // with a fixed progress of 5.
        if (sourceFile.length() > 10485760L) {
            long startTime = System.currentTimeMillis();
            long length = sourceFile.length();
            try {
                byte[] buffer = new byte[81920];
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                FileInputStream stream = new FileInputStream(sourceFile);
                long readBytes = 0L;
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                    readBytes += read;
                    if (length > 0L) {
                        // Hashing fills the 0–10 band: after 15 MB of a 30 MB file it reports 5.
                        // Only increases over p.percent are sent, so repeated values are not
                        // reported.
                        int percent = (int) (readBytes * 10.0F / length);
                        if (percent > p.percent) {
                            reportProgress(percent, 0L, p, progressListener);
                        }
                    }
                }
                stream.close();
                // The digest is hex-encoded through CloseUtils.toHex and sent as fileHash.
                fileHash = new String(CloseUtils.toHex(digest.digest()));
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
                Logger.getLogger("LcgDiskImpl").warning("fetchUploadUrl e :" + e.getMessage());
                // A hashing failure does not stop the upload; the hash falls back to an empty
                // string and the backupInit request still goes out.
                fileHash = "";
            }
            AppLogger.debug("LcgDiskImpl", "calcFileMD5 " + sourceFile + " cost " + (System.currentTimeMillis() - startTime));
        } else {
            reportProgress(5, 0L, p, progressListener);
            fileHash = CloseUtils.hashFile(sourceFile);
        }
        // Preparation always ends at 10 before the URL request, whichever hashing path ran.
        reportProgress(10, 0L, p, progressListener);
        // The file's lastModified value, in milliseconds, is sent as a decimal string.
        return requestBackupInit(sourceFile.getName(), sourceFile.length(), fileHash,
                String.valueOf(sourceFile.lastModified()), baseDirectory, uploadOptions, isPrivacy);
    }

    /**
     * 申请 uploadUrl；返回 "true" 表示已秒传，返回非 http 开头的字符串为错误码
     */
    private String requestBackupInit(String fileName, long fileSize, String fileHash, String lastModifyTime,
                                     LcgFile baseDirectory, Map uploadOptions, boolean isPrivacy) throws JSONException {
        // uploadOptions must contain subDirectoryPath. Without it a RuntimeException is thrown
        // before any request, outside the try.
        if (uploadOptions == null || !uploadOptions.containsKey("subDirectoryPath")) {
            throw new RuntimeException("params ex must and subDirectoryPath");
        }
        try {
            LcgFileType type = FileUtils.getFileType(fileName);
            JSONObject object = new JSONObject();
            object.put("baseDirectoryId", baseDirectory.getId());
            object.put("fileName", fileName);
            // Types whose ordinal is at or after FILE are all sent as 99, and earlier types as
            // their own ordinal, so the constant order of LcgFileType is part of the request
            // format.
            object.put("fileType", type.ordinal() >= LcgFileType.FILE.ordinal() ? 99 : type.ordinal());
            object.put("subDirectoryPath", uploadOptions.get("subDirectoryPath"));
            object.put("fileLastModifyTime", lastModifyTime);
            object.put("fileHash", fileHash);
            object.put("fileSize", fileSize);
            // The conflict strategy sent is the target directory's, not the source file's, and
            // again goes as an enum ordinal.
            object.put("conflictStrategy", baseDirectory.getConflictStrategy().ordinal());
            String strResponse = OkHttpFacade.post(isPrivacy ? ("https://disk-api.example/clouddiskapi/v3/backupInit"
                    + "?x-app-from=clouddisk-privacy") : "https://disk-api.example/clouddiskapi/v3/backupInit")
                    .upJson(object).executeWithStrResponse();
            LogUtil.d("LcgDiskImpl", "fetchUploadUrl:" + strResponse);
            JSONObject jsonObject = new JSONObject(strResponse);
            String errorCode = jsonObject.optString("errcode", "");
            // There are three outcomes. fastBackuped returns the string "true"; a data object
            // returns its uploadUrl, or FILE_NOT_UPLOADING_URL when that is absent; anything else
            // returns the errcode. Callers tell them apart by comparing with "true" and checking
            // for the http prefix.
            if (jsonObject.optBoolean("result", false)) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null && data.optBoolean("fastBackuped", false)) {
                    return "true";
                }
                if (data != null) {
                    return data.optString("uploadUrl", "FILE_NOT_UPLOADING_URL");
                }
            }
            return errorCode;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("LcgDiskImpl", "fetchUploadUrl backupInit e : " + e.getMessage());
            // Exceptions are logged and rethrown, unlike most methods here, so upload callers see
            // network and JSON failures.
            throw e;
        }
    }


    /**
     * 上传本地文件到 ext 所指目录；有未完成且 uploadUrl 未过期的任务时续传
     */
    @Override
    public OperationResult syncUploadFile(String sourcePath, boolean isPrivacy, LcgFile ext,
                                          Map uploadOptions, SyncListener progressListener) throws JSONException {
        // Work runs in this order: validate the source, try to reuse a stored task, otherwise hash
        // and request a URL. Then it either finishes on a fast backup, fails on an error code, or
        // runs the UploadTask and reads its server reply.
        AppLogger.debug("LcgDiskImpl", " syncUploadFile, start sourceFile : " + sourcePath);
        File sourceFile = new File(sourcePath);
        OperationResult rs = new OperationResult();
        // Missing paths and directories fail with FILE_NOT_EXIST_OR_IS_DIRECTORY before any
        // progress is reported.
        if (!sourceFile.exists() || sourceFile.isDirectory()) {
            rs.setSuccess(false);
            rs.setErrorCode("FILE_NOT_EXIST_OR_IS_DIRECTORY");
            return rs;
        }
        SyncProgress p = new SyncProgress();
        p.totalBytes = sourceFile.length();
        reportProgress(0, 0L, p, progressListener);

        // The stored task is looked up by the source path.
        HttpProgress task = UploadDaoImpl.getInstance().get(sourcePath);
        String uploadUrl = null;
        boolean isResumable = false;
        long fetchUploadUrlTime = 0L;
        // status 5 为已完成
        if (task != null && !TextUtils.isEmpty(task.url) && task.status != 5 && !isPrivacy) {
            // Reuse is tried only outside the privacy space, and only for a task that has a URL
            // and has not completed; extra2 holds the time that URL was obtained.
            uploadUrl = task.url;
            fetchUploadUrlTime = (Long) task.extra2;
            AppLogger.debug("LcgDiskImpl", " syncUploadFile, uploadUrl-is-effective, uploadUrl : " + uploadUrl
                    + ", fetchUploadUrlTime : " + fetchUploadUrlTime);
            //判断 uploadUrl 是否还生效
            isResumable = System.currentTimeMillis() - fetchUploadUrlTime < 1296000L * 1000L;
            // The stored URL is reused while it is younger than 1296000 seconds. One obtained
            // 1296001 seconds ago is replaced by a fresh hash and backupInit request, and
            // isResumable stays false, so the transfer starts from scratch.
            if (!isResumable) {
                //申请 uploadUrl
                uploadUrl = prepareUpload(sourceFile, ext, uploadOptions, p, progressListener, isPrivacy);
                fetchUploadUrlTime = System.currentTimeMillis();
                AppLogger.debug("LcgDiskImpl", " syncUploadFile, uploadUrl-lose-efficacy, uploadUrl : " + uploadUrl
                        + ", fetchUploadUrlTime : " + fetchUploadUrlTime);
            }
        } else {
            //申请 uploadUrl
            uploadUrl = prepareUpload(sourceFile, ext, uploadOptions, p, progressListener, isPrivacy);
            fetchUploadUrlTime = System.currentTimeMillis();
            AppLogger.debug("LcgDiskImpl", " syncUploadFile, uploadUrl-regain, uploadUrl : " + uploadUrl
                    + ", fetchUploadUrlTime : " + fetchUploadUrlTime);
        }
        // Both branches meet at 10 here, including the reuse path that skipped hashing.
        reportProgress(10, 0L, p, progressListener);

        // "true" means the server already has the content. The 10–100 band is animated on this
        // thread, taking about 4.5 seconds, and success is returned without sending any bytes.
        if (uploadUrl.equals("true")) {
            animateProgress(10, p.totalBytes, p, progressListener);
            rs.setSuccess(true);
            AppLogger.debug("LcgDiskImpl", " syncUploadFile, uploadUrl-is-true, this file has been backed.");
            return rs;
        } else if (!uploadUrl.startsWith("http")) {
            // Any other value without the http prefix is an error code from requestBackupInit and
            // becomes the failure's code.
            rs.setSuccess(false);
            rs.setErrorCode(uploadUrl);
            AppLogger.debug("LcgDiskImpl", " syncUploadFile, uploadUrl-not-start-with-http, break.");
            return rs;
        }
        boolean finalIsResumable = isResumable;
        long finalFetchUploadUrlTime = fetchUploadUrlTime;
        String finalUploadUrl = uploadUrl;

        try {
            // The task is built with the URL and its fetch time and is saved before it starts;
            // setResumable passes on whether the stored URL was reused.
            UploadTask uploadTask = new UploadTask(sourcePath,
                    finalUploadUrl, finalFetchUploadUrlTime, sourceFile);
            HttpProgress progress = uploadTask
                    .save()
                    .setResumable(finalIsResumable)
                    .addListener(new UploadListener<File>(sourceFile.getPath()) {
                        @Override
                        public void onProgress(HttpProgress progress) {
                            // Uses the same 10–100 mapping as downloads: a fraction of 0.25
                            // reports 32.
                            reportProgress((int)(progress.fraction* 90) + 10, progress.currentSize, p, progressListener);
                        }
                    })
                    .start();

            boolean isSuccess;
            String strResp = null;
            // Status 5 alone is not success. The server's JSON reply in extra1 must also carry
            // result true, and a missing reply counts as failure.
            if (progress.status == 5) {
                rs.setSuccess(true);
                if (progress.extra1 != null) {
                    strResp = progress.extra1.toString();
                }
                if (strResp != null) {
                    try {
                        JSONObject result = new JSONObject(strResp);
                        String errorCode = result.optString("errcode");
                        rs.setErrorCode(errorCode);
                        boolean isSuc = result.optBoolean("result", false);
                        if (isSuc) {
                            reportProgress(100, p.totalBytes, p, progressListener);
                            isSuccess = true;
                            rs.setSuccess(isSuccess);
                        } else {
                            isSuccess = false;
                            rs.setSuccess(isSuccess);
                            // FILE_CHECKSUM_ERROR and URL_EXPIRED remove the task so its URL is
                            // not reused; every other error keeps the task.
                            if (errorCode.equals("FILE_CHECKSUM_ERROR")
                                    || errorCode.equals("URL_EXPIRED")) {
                                uploadTask.remove();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rs.setSuccess(false);
                        rs.setErrorCode("FILE_RESPONSE_JSON_EX");
                    }
                } else {
                    isSuccess = false;
                    rs.setSuccess(isSuccess);
                }
            } else {
                if (progress.extra1 != null) {
                    strResp = progress.extra1.toString();
                }
                isSuccess = false;
                rs.setSuccess(isSuccess);
                // A non-completed status stores the task's exception text as the error code. The
                // reply in extra1, if any, is still checked for the same two codes that remove the
                // task.
                rs.setErrorCode(String.valueOf(progress.exception));
                if (strResp != null) {
                    try {
                        JSONObject result = new JSONObject(strResp);
                        String errorCode = result.optString("errcode");
                        if (errorCode.equals("FILE_CHECKSUM_ERROR")
                                || errorCode.equals("URL_EXPIRED")) {
                            uploadTask.remove();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // rs is set, but the exception is rethrown to the caller.
            e.printStackTrace();
            rs.setSuccess(false);
            rs.setErrorCode("FILE_UPLOADING_IO");
            throw e;
        }
        return rs;
    }

    /**
     * 将文件上传到指定的位置
     */
    @Override
    public OperationResult uploadFromStream(String sourcePath, boolean isPrivacy, InputStream inputStream,
                                            LcgFile ext, Map uploadOptions, SyncListener progressListener) throws IOException, JSONException {
        OperationResult rs = new OperationResult();
        SyncProgress p = new SyncProgress();
        // available() is only the stream's estimate of readable bytes, yet it serves as both the
        // progress total and the declared content length of the upload.
        p.totalBytes = inputStream.available();
        AppLogger.warnAgain("LcgDiskImpl", "syncUploadFile with inputStream totalSize " + p.totalBytes);
        reportProgress(0, 0L, p, progressListener);
        Object md5 = uploadOptions.get("fileChecksum");
        // The checksum, hash and CRC options are checked in that order. A missing one returns its
        // own error code with no request sent, without setting success explicitly.
        if (md5 == null) {
            rs.setErrorCode("FILE_MD5_NEED");
            return rs;
        }
        Object fileHash = uploadOptions.get("fileHash");
        if (fileHash == null) {
            rs.setErrorCode("FILE_HASH_NEED");
            return rs;
        }
        Object crc = uploadOptions.get("fileCrc");
        if (crc == null) {
            rs.setErrorCode("FILE_CRC_NEED");
            return rs;
        }
        Object lastUpdateTime = uploadOptions.get("lastUpdateTime");
        // A missing lastUpdateTime defaults to the current time in milliseconds, sent as a string.
        if (lastUpdateTime == null) {
            lastUpdateTime = System.currentTimeMillis();
        }

        String uploadUrl = null;
        //申请 uploadUrl
        uploadUrl = requestBackupInit(sourcePath, p.totalBytes, fileHash.toString(), lastUpdateTime.toString(), ext, uploadOptions, isPrivacy);
        reportProgress(10, 0L, p, progressListener);
        // A fast backup jumps straight to 100 with no animation, unlike syncUploadFile. Streams
        // have no resume path.
        if (uploadUrl.equals("true")) {
            reportProgress(100, p.totalBytes, p, progressListener);
            rs.setSuccess(true);
            AppLogger.warnAgain("LcgDiskImpl", "syncUploadFile with inputStream, this file has been backed. ");
            return rs;
        } else if (!uploadUrl.startsWith("http")) {
            rs.setSuccess(false);
            rs.setErrorCode(uploadUrl);
            AppLogger.warnAgain("LcgDiskImpl", "syncUploadFile with inputStream," +
                    " uploadUrl is not start with 'http', uploadUrl == " + uploadUrl);
            return rs;
        }

        Response response = null;
        try {
            // The bytes are posted straight to uploadUrl, with the CRC and checksum as headers.
            // The body streams from inputStream with the length fixed above.
            response = OkHttpFacade.post(uploadUrl)
                    .headers("X-Lenovows-File-CRC", crc.toString())
                    .headers("X-Lenovows-File-Checksum", md5.toString())
                    .upRequestBody(new StreamRequestBody(null, inputStream).setContentLength(p.totalBytes))
                    .progressInterceptor(new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(HttpProgress progress) {
                            AppLogger.debug("LcgDiskImpl", " syncUploadFile inputStream progress : "
                                    + progress.toString());
                            reportProgress((int) (progress.fraction * 90) + 10, progress.currentSize, p, progressListener);
                        }
                    })
                    .execute();

            // A 2xx status still needs result true in the JSON reply. A non-2xx status becomes its
            // numeric code as the error code.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    String strResp = response.body().string();
                    if (strResp != null) {
                        try {
                            JSONObject result = new JSONObject(strResp);
                            String errorCode = result.optString("errcode");
                            rs.setErrorCode(errorCode);
                            boolean isSuc = result.optBoolean("result", false);
                            if (isSuc) {
                                reportProgress(100, p.totalBytes, p, progressListener);
                                rs.setSuccess(true);
                            } else {
                                rs.setSuccess(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rs.setSuccess(false);
                            rs.setErrorCode("FILE_RESPONSE_JSON_EX");
                        }
                    } else {
                        rs.setSuccess(false);
                    }
                } else {
                    rs.setSuccess(false);
                }
            } else {
                rs.setSuccess(false);
                rs.setErrorCode(String.valueOf(response.code()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            rs.setSuccess(false);
            rs.setErrorCode("FILE_UPLOADING_IO");
            throw e;
        } finally {
            // The response is closed on every path, including the rethrow.
            CloseUtils.close(response);
        }
        return rs;
    }

    /**
     * Deletes empty directories: each entry carries id and version, and all entries must share one
     * recycled state. The mixed-state RuntimeException is thrown inside the try, so it is caught
     * and logged and a default result is returned, unlike in batchDelete.
     */
    @Override
    public OperationResult cloudBatchEmptyDirDelete(LcgFile... fileAry) {
        if (fileAry == null || fileAry.length == 0) {
            return new OperationResult();
        }

        try {
            JSONArray array = new JSONArray();
            boolean recycle = fileAry[0].isRecycled();
            for (LcgFile file : fileAry) {
                if (recycle != file.isRecycled()) {
                    throw new RuntimeException("cannot cloudBatchEmptyDirDelete files " +
                            "both recycle and normal at same time");
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", file.getId());
                jsonObject.put("version", file.getVersion());
                array.put(jsonObject);
            }

            String strResponse = OkHttpFacade.
                    post("https://disk-api.example/clouddiskapi/privacy/v1/cloudBatchEmptyDirDelete")
                    .upJson(array)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "cloudBatchEmptyDirDelete strResponse " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "cloudBatchEmptyDirDelete " + e);
        }
        return new OperationResult();
    }

    /**
     * Same as cloudBatchEmptyDirDelete but against the privacy empty-directory endpoint; the
     * mixed-state exception is swallowed here too.
     */
    @Override
    public OperationResult privacyBatchEmptyDirDelete(LcgFile... fileAry) {
        if (fileAry == null || fileAry.length == 0) {
            return new OperationResult();
        }

        try {
            JSONArray array = new JSONArray();
            boolean recycle = fileAry[0].isRecycled();
            for (LcgFile file : fileAry) {
                if (recycle != file.isRecycled()) {
                    throw new RuntimeException("cannot privacyBatchEmptyDirDelete files " +
                            "both recycle and normal at same time");
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", file.getId());
                jsonObject.put("version", file.getVersion());
                array.put(jsonObject);
            }

            String strResponse = OkHttpFacade.
                    post("https://disk-api.example/clouddiskapi/privacy/v1/privacyBatchEmptyDirDelete")
                    .upJson(array)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "privacyBatchEmptyDirDelete strResponse " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "privacyBatchEmptyDirDelete " + e);
        }
        return new OperationResult();
    }

    /**
     * Builds id and version entries like the empty-directory deletes, but posts to the privacy
     * fileDelete with x-app-from in the URL. Any exception, including the mixed-state one, makes
     * it return null instead of a default result.
     */
    @Override
    public OperationResult privacyFileDelete(LcgFile... fileAry) {
        if (fileAry == null || fileAry.length == 0) {
            return new OperationResult();
        }

        try {
            JSONArray array = new JSONArray();
            boolean recycle = fileAry[0].isRecycled();
            for (LcgFile file : fileAry) {
                if (recycle != file.isRecycled()) {
                    throw new RuntimeException("cannot privacyFileDelete files " +
                            "both del and normal at same time");
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", file.getId());
                jsonObject.put("version", file.getVersion());
                array.put(jsonObject);
            }

            String strResponse = OkHttpFacade.
                    post("https://disk-api.example/clouddiskapi/privacy/v1/fileDelete" +"?x-app-from=clouddisk-privacy")
                    .upJson(array)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "privacyBatchEmptyDirDelete strResponse " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * 一键保险箱 移动到保险箱
     */
    @Override
    public OperationResult moveToPrivacy(String targetDirId, LcgFile... files) {
        // An empty target id becomes "-1", so the empty check below can only fail on the files.
        if (TextUtils.isEmpty(targetDirId)) {
            targetDirId = "-1";
        }

        if (files == null || files.length == 0 || TextUtils.isEmpty(targetDirId)) {
            return new OperationResult();
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("targetDirId", -1);

            JSONArray array = new JSONArray();
            obj.put("files", array);

            // Each entry carries the file's id, dirPath and version.
            for (LcgFile file : files) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", file.getId());
                jsonObject.put("dirPath", file.getDirPath());
                jsonObject.put("version", file.getVersion());
                array.put(jsonObject);
            }

            String strResponse = OkHttpFacade.
                    post("https://disk-api.example/clouddiskapi/privacy/v1/move/cloudFileToPrivacy" + "?x-app-from=clouddisk-privacy")
                    .upJson(obj)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "moveCloudFileToPrivacy   response " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OperationResult();
    }

    /**
     * 一键保险箱 移动到网盘
     */
    @Override
    public OperationResult movePrivacyToCloud(String targetDirId, LcgFile... files) {

        // Unlike moveToPrivacy, an empty target id is not given a default; it returns a default
        // result without a request.
        if (files == null || files.length == 0 || TextUtils.isEmpty(targetDirId)) {
            return new OperationResult();
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("targetDirId", targetDirId);

            JSONArray array = new JSONArray();
            obj.put("files", array);

            for (LcgFile file : files) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", file.getId());
                jsonObject.put("dirPath", file.getDirPath());
                jsonObject.put("version", file.getVersion());
                array.put(jsonObject);
            }

            // x-app-from is added through params here, not written into the URL string.
            String strResponse = OkHttpFacade.
                    post("https://disk-api.example/clouddiskapi/privacy/v1/move/privacyFileToCloud")
                    .params("x-app-from", "clouddisk-privacy")
                    .upJson(obj)
                    .executeWithStrResponse();
            AppLogger.debug("LcgDiskImpl", "movePrivacyToCloud   response " + strResponse);
            return OperationResult.parse(strResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OperationResult();
    }

    /**
     * 创建 转发
     */
    @Override
    public String createShareLink(List<LcgFile> files, String title, String des, long expiredTime, boolean isPublic) {
        // Returns the raw response text, not a parsed link, and null after any failure.
        // expiredTime is sent as validDays, a null description as an empty memo, and with null
        // files no fileIds key is sent.
        String shareUrl = null;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("validDays", expiredTime);
            jObject.put("needPassword", isPublic);
            jObject.put("memo", des == null ? "" : des);
            jObject.put("userName", title);
            if (files != null) {
                JSONArray array = new JSONArray();
                for (LcgFile file : files) {
                    array.put(file.getId());
                }
                jObject.put("fileIds", array);
            }

            String string = OkHttpFacade
                    .post("https://disk-api.example/clouddiskapi/v1/fileShare")
                    .upJson(jObject)
                    .executeWithStrResponse();
            shareUrl = string;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "createShareLink " + e);
        }
        return shareUrl;
    }

    /**
     * Looks up a single file by id through fileDetail, adding x-app-from in the privacy space. It
     * returns the parsed file only when result is true; otherwise it logs and returns null.
     */
    @Override
    public LcgFile fetchFile(String id, final boolean isPrivacy) {
        try {
            String response = isPrivacy?OkHttpFacade
                    .get("https://disk-api.example/clouddiskapi/v1/fileDetail")
                    .params("id", id)
                    .params("x-app-from", "clouddisk-privacy")
                    .executeWithStrResponse()
                    :OkHttpFacade
                    .get("https://disk-api.example/clouddiskapi/v1/fileDetail")
                    .params("id", id)
                    .executeWithStrResponse();

            JSONObject jsonObject = new JSONObject(response);
            boolean result = jsonObject.optBoolean("result");
            String errorCode = jsonObject.optString("errcode");

            if (!result) {
                AppLogger.error("LcgDiskImpl", "fetchFile errorCode " + errorCode);
            } else {
                String data = jsonObject.optString("data");
                return LcgFileImpl.Companion.parseFile(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "fetchFile " + e);
        }
        return null;
    }

    /**
     * 通过绝对路径 获取 LcgFile
     */
    @Override
    public LcgFile fetchFileByPath(String absolutePath) {
        // Resolves a server path by posting it to fileQuery; an error reply or any exception gives
        // null.
        try {
            AppLogger.debug("LcgDiskImpl", "fetchPath start");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("absolutePath", absolutePath);

            String response = OkHttpFacade
                    .post("https://disk-api.example/clouddiskapi/v1/fileQuery")
                    .upJson(jsonObject)
                    .executeWithStrResponse();

            JSONObject jsonObject1 = new JSONObject(response);
            boolean result = jsonObject1.optBoolean("result");
            boolean errorCode = jsonObject1.optBoolean("errcode");
            if (!result) {
                AppLogger.error("LcgDiskImpl", "fetchPath error " + errorCode);
                return null;
            } else {
                String data = jsonObject1.optString("data");
                return LcgFileImpl.Companion.parseFile(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "fetchPath " + e);
        }
        return null;
    }

    /**
     * A non-directory base throws a RuntimeException before the try, while network or parse errors
     * return null. Entries that parseFile cannot turn into a file are dropped. A success without a
     * data array also returns null, so null does not always mean failure.
     */
    @Override
    public List<LcgFile> searchFiles(String filter, LcgFile baseDirectory) {
        if (baseDirectory.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("find filter " + filter + " cannot  in file");
        }
        try {
            JSONObject object = new JSONObject();
            object.put("fileName", filter);
            object.put("baseDirectoryId", baseDirectory.getId());
            String strResponse = OkHttpFacade.post("https://disk-api.example/clouddiskapi/v1/fileSearch").upJson(object).executeWithStrResponse();

            JSONObject responseObject = new JSONObject(strResponse);
            boolean success = responseObject.optBoolean("result");
            boolean errcode = responseObject.optBoolean("errcode");
            if (success) {
                JSONArray data = responseObject.optJSONArray("data");
                if(data == null){
                    return null;
                }
                List<LcgFile> result = new ArrayList<>();
                for (int i = 0, len = data.length(); i < len; i++) {
                    LcgFile file = LcgFileImpl.Companion.parseFile(data.getString(i));
                    if(file != null){
                        result.add(file);
                    }
                }
                return result;

            } else {
                AppLogger.debug("LcgDiskImpl", "find response error " + errcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.debug("LcgDiskImpl", "search " + e);
        }
        return null;
    }

    /**
     * Each call returns a new LcgFileImpl. listChildren and resolveOrCreatePath use it as the
     * starting directory when they are given null.
     */
    @Override
    public LcgFile createFile() {
        return new LcgFileImpl();
    }

    /**
     * Every failure path returns an empty list rather than null, so an empty result cannot tell an
     * empty recycle bin from an error. Only result is checked before the whole response goes to
     * parseHttpList.
     */
    @Override
    public List<LcgFile> listRecycleFiles() {
        try {
            String strRsp = OkHttpFacade.get("https://disk-api.example/clouddiskapi/v1/queryRecycleInfo").executeWithStrResponse();
            JSONObject jsonObject1 = new JSONObject(strRsp);
            boolean result = jsonObject1.optBoolean("result", false);
            if (!result) {
                AppLogger.error("LcgDiskImpl", "errorCode " + jsonObject1.optString("errcode"));
                return Collections.emptyList();
            }
            return LcgFileImpl.Companion.parseHttpList(strRsp);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LcgDiskImpl", "fetchRecycleFiles " + e);
        }
        return Collections.emptyList();
    }
}
