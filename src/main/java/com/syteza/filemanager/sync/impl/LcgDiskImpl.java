/*
 * Implements the cloud-disk operations of LcgDisk against a remote HTTP JSON service. Each method
 * builds a JSON body or query parameters, sends it through OkHttpFacade and turns the reply into
 * an LcgFarBool, an LcgFile, a list or the raw text, mostly by reading the reply fields result,
 * errcode and data. Most failures are caught, logged and returned as a default or failed result
 * rather than thrown; uploads and downloads set an error code and rethrow. Private-space calls add
 * x-app-from=clouddisk-privacy. Uploads hash the file, ask backup-init for an upload URL and then
 * send the bytes, while downloads first settle local name conflicts; both report through one
 * shared ProgressEvent, using 0 to 10 for preparation and 10 to 100 for the transfer.
 */
package com.syteza.filemanager.sync.impl;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.sync.BuildConfig;
import com.syteza.filemanager.sync.LcgDisk;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFarBool;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.sync.inter.LcpIProgressEvent;
import com.syteza.filemanager.sync.utils.ConflictStrategy;
import com.syteza.filemanager.sync.utils.FileUtils;
import com.syteza.filemanager.sync.vo.ProgressEvent;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.net.OkHttpFacade;
import com.syteza.net.db.UploadDaoImpl;
import com.syteza.net.model.HttpProgress;
import com.syteza.net.model.HttpResponse;
import com.syteza.net.request.GetRequest;
import com.syteza.net.request.PostRequest;
import com.syteza.net.request.base.ProgressRequestBody;
import com.syteza.net.request.base.StreamRequestBody;
import com.syteza.net.request.callback.AbsCallback;
import com.syteza.net.server.OkHttpBlockDownload;
import com.syteza.net.server.OkHttpUpload;
import com.syteza.net.server.download.DownloadListener;
import com.syteza.net.server.upload.UploadListener;
import com.syteza.net.server.upload.UploadTaskDispatcher;
import com.syteza.net.utils.IOUtils;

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
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own apart from the storage figures that refresh writes into fields
 * inherited from LcgDisk. Apart from the callback-based search overload, every network call here
 * finishes before the method returns, so callers should keep these methods off the Android main
 * thread.
 */
public class LcgDiskImpl extends LcgDisk {


    public static final String TAG = "LcgDiskImpl";


    /**
     * Mounting a local directory is not offered, and the method always throws RuntimeException.
     */
    @Override
    public LcgDisk mount(String localDir) {
        throw new RuntimeException("not support");
    }

    @Override
    public void refresh() {
        // On code 0 with a data.profile object, totalSize, usedSize, vipLevel, fileCount and
        // expired are overwritten together. When data or profile is missing, all five keep their
        // previous values.
        try {
            String url = "https://disk-api.example/userspaceapi/storage/info";
            String response = OkHttpFacade.get(url).executeWithStrResponse();
            LogUtil.e(TAG, "response is:" + response);

            JSONObject jsonObject1 = new JSONObject(response);
            int code = jsonObject1.getInt("code");
            // A nonzero code is turned into an exception that carries the server message, so it
            // joins the catch path below, which only logs. The fields then keep their old values.
            if (code != 0) {
                String message = jsonObject1.getString("message");
                Exception exception = new Exception(message);
                throw exception;
            } else if (jsonObject1.has("data")) {
                JSONObject jsonObject = jsonObject1.getJSONObject("data");
                JSONObject profileObject = jsonObject.optJSONObject("profile");
                if (profileObject != null) {

                    // Sizes are read as byte counts or unit-suffixed strings and parsed by
                    // parseBytes, which gives 0 for values it cannot parse.
                    long totalSize = parseBytes(profileObject.optString("totalSize"));
                    long usedSize = parseBytes(profileObject.optString("usedSize"));

                    this.totalSize = totalSize;
                    this.usedSize = usedSize;
                    // optInt and optString give 0 or an empty string for a missing key, so an
                    // absent key resets its field instead of keeping the old value. A numeric
                    // expired such as -1 is read back as the text "-1".
                    this.vipLevel = profileObject.optInt("viplevel");
                    this.fileCount = profileObject.optInt("fileCount");
                    this.expired = profileObject.optString("expired");
                }

            }

        } catch (Exception e) {
            // Network, parse and server errors all end here and nothing is rethrown. A caller can
            // only tell a failed refresh from a successful one because the fields stay unchanged.
            e.printStackTrace();
            AppLogger.e(TAG, "refresh " + e);
        }
    }

    /**
     * "usedSize": "219.12M",
     * "expired": -1,
     * "viplevel": 0,
     * "totalSize": "5120.00M"
     */
    private long parseBytes(String str) {
        // Null and empty input both give 0, the same value any unparsable number gives in the
        // catch below.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int lastIndex = str.length() - 1;
        // The last character selects the unit: M multiplies by 1024², G by 1024³, a digit ends a
        // plain byte count, and anything else is dropped and the rest is read as bytes. For
        // example, "219.12M" gives about 229765939.
        char lastChar = str.substring(lastIndex).toUpperCase(Locale.ROOT).charAt(0);
        try {
            switch (lastChar) {
                case 'M':
                    return (long) (Float.parseFloat(str.substring(0, lastIndex)) * 1024 * 1024);
                case 'G':
                    return (long) (Float.parseFloat(str.substring(0, lastIndex)) * 1024 * 1024 * 1024);
                default:
                    // A trailing digit makes the whole string go through Long.parseLong. A decimal
                    // without a unit, such as "12.5", therefore throws and the catch returns 0.
                    return Character.isDigit(lastChar) ? Long.parseLong(str) : (long) Float.parseFloat(str.substring(0, lastIndex));
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unmounting is not offered either, and the method always throws RuntimeException.
     */
    @Override
    public void unMount() {
        throw new RuntimeException("not support");
    }


    /**
     * Makes no request and returns a freshly built LcgFileImpl. makeFolder and fetchSubFiles use
     * it as their starting directory when none is given.
     */
    @Override
    public LcgFile fetchRoot() {
        return new LcgFileImpl();
    }

    /**
     * Looks up one file's details by id. The private flag adds x-app-from as a second query
     * parameter. Returns the parsed data when result is true, and null on a false result or on any
     * exception, in both cases after logging.
     */
    @Override
    public LcgFile fetchFile(String paramsId, boolean isPrivate) {
        try {
            String url = "https://disk-api.example/clouddiskapi/v1/fileDetail";
            GetRequest<String> request;
            if (isPrivate) {
                request = OkHttpFacade.<String>get(url)
                        .params("id", paramsId)
                        .params("x-app-from", "clouddisk-privacy");
            } else {
                request = OkHttpFacade.<String>get(url)
                        .params("id", paramsId);
            }
            String response = request.executeWithStrResponse();

            JSONObject jsonObject = new JSONObject(response);
            // optBoolean defaults to false, so a reply with no result field takes the failure path
            // and returns null.
            boolean result = jsonObject.optBoolean("result");
            String errcode = jsonObject.optString("errcode");
            if (result) {
                String data = jsonObject.optString("data");
                return LcgFileImpl.Companion.parseFromJson(data);
            }
            AppLogger.e(TAG, "fetchFile errorCode " + errcode);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "fetchFile " + e);
        }


        return null;
    }

    @Override
    public LcgFarBool batchDelete(LcgFile... rFiles) {
        // Null or empty input returns a default LcgFarBool without sending anything. A successful
        // exchange replaces the default with LcgFarBool.parse of the raw reply, and any exception
        // leaves the default in place.
        LcgFarBool farBool = new LcgFarBool();
        if (rFiles == null || rFiles.length == 0) {
            return farBool;
        }
        JSONArray jsonArray = new JSONArray();

        // The first file's isDeleted state picks the endpoint: recycle-bin deletion when true,
        // ordinary deletion when false. Every other file must match it. This check runs before the
        // try, so a mixed batch throws RuntimeException straight to the caller instead of
        // returning a result.
        boolean state = rFiles[0].isDeleted();
        for (LcgFile file : rFiles) {
            if (state != file.isDeleted()) {
                throw new RuntimeException("cannot batchDelete files both recycle and normal at same time");
            }
            // The body is a bare JSON array of file ids with no version or path information.
            jsonArray.put(file.getFileId());
        }
        try {
            String url = "https://disk-api.example" + (state ? "/clouddiskapi/v1/fileDeleteFromRecycle" : "/clouddiskapi/v1/fileDelete");
            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .upJson(jsonArray);
            String response = request.executeWithStrResponse();
            AppLogger.d(TAG, "batchDelete strResponse " + response);
            farBool = LcgFarBool.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "batchDelete " + e);
        }


        return farBool;
    }

    @Override
    public LcgFarBool batchRecovery(LcgFile... recoverFile) {
        // Null or empty input returns a default result with no request. Unlike batchDelete, the
        // files' isDeleted states are not compared; only their ids are sent, as a bare JSON array.
        LcgFarBool farBool = new LcgFarBool();
        if (recoverFile == null || recoverFile.length == 0) {
            return farBool;
        }
        JSONArray jsonArray = new JSONArray();
        for (LcgFile file : recoverFile) {
            jsonArray.put(file.getFileId());
        }
        try {
            PostRequest<String> request = OkHttpFacade.<String>post("https://disk-api.example/clouddiskapi/v1/fileRecovery")
                    .upJson(jsonArray);
            String response = request.executeWithStrResponse();
            AppLogger.d(TAG, "batchRecovery strResponse " + response);
            farBool = LcgFarBool.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "batchRecovery " + e);
        }


        return farBool;
    }

    @Override
    public LcgFarBool batchCopy(String toDirId, boolean isPrivate, LcgFile... sourceFiles) {
        // Delegates with move set to false, which sends deleteOriginal=false to the shared paste
        // endpoint.
        return batchMoveOrCopy(false, toDirId, isPrivate, sourceFiles);
    }

    @Override
    public LcgFarBool batchMove(String toDirId, boolean isPrivate, LcgFile... sourceFiles) {
        // Delegates with move set to true, so the paste endpoint receives deleteOriginal=true.
        return batchMoveOrCopy(true, toDirId, isPrivate, sourceFiles);
    }

    @Override
    public LcgFarBool privacyFileDelete(LcgFile... rFiles) {
        if (rFiles == null || rFiles.length == 0) {
            return new LcgFarBool();
        }
        LcgFarBool farBool = null;
        try {
            JSONArray jsonArray = new JSONArray();
            // Each entry carries id and the file's sync version. Here the mixed-state check sits
            // inside the try, so a mixed batch is printed by the catch and never reaches the
            // caller, unlike in batchDelete.
            boolean state = rFiles[0].isDeleted();
            for (LcgFile file : rFiles) {
                if (state != file.isDeleted()) {
                    throw new RuntimeException("cannot privacyFileDelete files both del and normal at same time");
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", file.getFileId());
                jsonObject.put("version", file.getSyncVersion());
                jsonArray.put(jsonObject);
            }
            String url = "https://disk-api.example/clouddiskapi/privacy/v1/fileDelete?x-app-from=clouddisk-privacy";
            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .upJson(jsonArray);

            String response = request.executeWithStrResponse();

            AppLogger.d(TAG, "privacyBatchEmptyDirDelete strResponse " + response);

            farBool = LcgFarBool.parse(response);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return farBool;
    }

    @Override
    public LcgFarBool cloudFileToPrivacy(String toDirId, LcgFile... sourceFiles) {
        // An empty target is replaced by "-1", so the emptiness check below can no longer trigger.
        // The body sends the resulting id as targetDirId.
        toDirId = TextUtils.isEmpty(toDirId) ? "-1" : toDirId;
        if (sourceFiles == null || sourceFiles.length == 0 || TextUtils.isEmpty(toDirId)) {
            return new LcgFarBool();
        }
        LcgFarBool farBool;

        try {
            // The body has the shape {targetDirId, files:[{id, dirPath, version}]}. The array is
            // attached before it is filled, which works because JSONObject keeps the same
            // JSONArray instance and does not copy it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("targetDirId", toDirId);
            JSONArray jsonArray = new JSONArray();

            jsonObject.put("files", jsonArray);
            for (LcgFile fileEntity : sourceFiles) {
                JSONObject obj = new JSONObject();
                obj.put("id", fileEntity.getFileId());
                // dirPath comes from getRelativePathFromSelect on each source file, and version
                // from getSyncVersion.
                obj.put("dirPath", fileEntity.getRelativePathFromSelect());
                obj.put("version", fileEntity.getSyncVersion());
                jsonArray.put(obj);
            }
            String url = "https://disk-api.example/clouddiskapi/privacy/v1/move/cloudFileToPrivacy?x-app-from=clouddisk-privacy";
            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .upJson(jsonObject);
            String response = request.executeWithStrResponse();

            AppLogger.d(TAG, "moveCloudFileToPrivacy   response " + response);

            farBool = LcgFarBool.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a JSON error while building the body, yields a fresh
            // default LcgFarBool.
            farBool = new LcgFarBool();
        }


        return farBool;
    }

    @Override
    public LcgFarBool privacyFileToCloud(String lcgFileId, LcgFile... sourceFiles) {
        // Uses the same body layout as cloudFileToPrivacy, but an empty target id returns a
        // default result without a request here. x-app-from is added through the request's params
        // call instead of being written into the URL.
        if (sourceFiles == null || sourceFiles.length == 0 || TextUtils.isEmpty(lcgFileId)) {
            return new LcgFarBool();
        }
        LcgFarBool farBool;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("targetDirId", lcgFileId);
            JSONArray jsonArray = new JSONArray();

            jsonObject.put("files", jsonArray);

            for (LcgFile fileEntity : sourceFiles) {
                JSONObject obj = new JSONObject();
                obj.put("id", fileEntity.getFileId());
                obj.put("dirPath", fileEntity.getRelativePathFromSelect());
                obj.put("version", fileEntity.getSyncVersion());
                jsonArray.put(obj);
            }
            String url = "https://disk-api.example/clouddiskapi/privacy/v1/move/privacyFileToCloud";
            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .params("x-app-from", "clouddisk-privacy")
                    .upJson(jsonObject);
            String response = request.executeWithStrResponse();

            AppLogger.d(TAG, "movePrivacyToCloud   response " + response);

            farBool = LcgFarBool.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            farBool = new LcgFarBool();
        }
        return farBool;
    }

    @Override
    public LcgFarBool cloudBatchEmptyDirDelete(LcgFile... rFiles) {
        if (rFiles == null || rFiles.length == 0) {
            return new LcgFarBool();
        }
        LcgFarBool farBool = null;
        try {
            JSONArray jsonArray = new JSONArray();
            // Builds the same id and version array as privacyFileDelete. A batch with mixed
            // isDeleted states throws inside the try and ends as a fresh default LcgFarBool.
            boolean state = rFiles[0].isDeleted();
            for (LcgFile file : rFiles) {
                if (state != file.isDeleted()) {
                    throw new RuntimeException("cannot cloudBatchEmptyDirDelete files both recycle and normal at same time");
                }
                JSONObject obj = new JSONObject();
                obj.put("id", file.getFileId());
                obj.put("version", file.getSyncVersion());
                jsonArray.put(obj);
            }

            String url = "https://disk-api.example/clouddiskapi/privacy/v1/cloudBatchEmptyDirDelete";
            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .upJson(jsonArray);
            String response = request.executeWithStrResponse();

            AppLogger.d(TAG, "cloudBatchEmptyDirDelete strResponse " + response);
            farBool = LcgFarBool.parse(response);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "cloudBatchEmptyDirDelete " + e);
            farBool = new LcgFarBool();
        }


        return farBool;
    }


    @Override
    public LcgFarBool privacyBatchEmptyDirDelete(LcgFile... pFiles) {
        if (pFiles == null || pFiles.length == 0) {
            return new LcgFarBool();
        }
        LcgFarBool farBool = null;
        try {
            JSONArray jsonArray = new JSONArray();

            // Uses the same per-file id and version entries and the same in-try mixed-state rule
            // as cloudBatchEmptyDirDelete, but posts to the private-space endpoint; any failure
            // gives a fresh default result.
            boolean state = pFiles[0].isDeleted();
            for (LcgFile file : pFiles) {
                if (state != file.isDeleted()) {
                    throw new RuntimeException("cannot privacyBatchEmptyDirDelete files both recycle and normal at same time");
                }
                JSONObject obj = new JSONObject();
                obj.put("id", file.getFileId());
                obj.put("version", file.getSyncVersion());
                jsonArray.put(obj);
            }

            String url = "https://disk-api.example/clouddiskapi/privacy/v1/privacyBatchEmptyDirDelete";
            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .upJson(jsonArray);
            String response = request.executeWithStrResponse();

            AppLogger.d(TAG, "privacyBatchEmptyDirDelete strResponse " + response);
            farBool = LcgFarBool.parse(response);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "privacyBatchEmptyDirDelete " + e);
            farBool = new LcgFarBool();
        }


        return farBool;
    }

    @Override
    public LcgFarBool pasteCheck(LcgFile targetDir, Collection<LcgFile> conflictFiles, boolean isPrivate, LcgFile... sourceFiles) {
        // Asks the server which sources would collide inside targetDir. success and errcode come
        // from the reply. Conflicts are handed back only by appending them to the caller's
        // conflictFiles collection, which is left untouched when it is null or the result is
        // false.
        LcgFarBool farBool = new LcgFarBool();
        if (sourceFiles == null || sourceFiles.length == 0) {
            return farBool;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // targetDir is used without a null check, so a null target throws inside the try and
            // ends as a default result.
            jsonObject.put("targetDirectoryId", targetDir.getFileId());

            JSONArray jsonArray = new JSONArray();
            jsonObject.put("fileIds", jsonArray);
            for (LcgFile file : sourceFiles) {
                jsonArray.put(file.getFileId());
            }
            String url = "https://disk-api.example/clouddiskapi/v1/filePasteCheck";
            if (isPrivate) {
                url += "?x-app-from=clouddisk-privacy";
            }
            PostRequest<String> postRequest = OkHttpFacade.<String>post(url)
                    .upJson(jsonObject);
            String response = postRequest.executeWithStrResponse();

            JSONObject responseObj = new JSONObject(response);
            Log.d(TAG, "pasteCheck: " + responseObj);

            boolean result = responseObj.optBoolean("result");
            String errorCode = responseObj.optString("errcode");
            farBool.setSuccess(result);
            farBool.setErrCode(errorCode);
            // Entries are appended one by one, so an exception partway through the array leaves
            // conflictFiles partly filled while the returned LcgFarBool is replaced by a fresh
            // default.
            if (result && conflictFiles != null) {
                JSONArray fileArray = responseObj.optJSONArray("data");
                if (fileArray != null) {
                    for (int i = 0, len = fileArray.length(); i < len; i++) {
                        // getString returns each element as text, re-serialising object elements,
                        // so parseFromJson always receives a JSON string.
                        LcgFile lcgFile = LcgFileImpl.Companion.parseFromJson(fileArray.getString(i));
                        conflictFiles.add(lcgFile);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "pasteCheck " + e);
            farBool = new LcgFarBool();
        }


        return farBool;
    }

    private LcgFarBool batchMoveOrCopy(boolean move, String toDirId, boolean isPrivate, LcgFile... sourceFiles) {
        // Null or empty sources, or an empty target id, return a default result without a request.
        if (sourceFiles == null || sourceFiles.length == 0 || TextUtils.isEmpty(toDirId)) {
            return new LcgFarBool();
        }
        LcgFarBool farBool;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("targetDirectoryId", toDirId);
            jsonObject.put("deleteOriginal", move);
            JSONArray jsonArray = new JSONArray();

            jsonObject.put("pasteFiles", jsonArray);

            for (LcgFile fileEntity : sourceFiles) {
                JSONObject obj = new JSONObject();
                obj.put("fileId", fileEntity.getFileId());
                // conflictStrategy is sent as the ordinal of each file's ConflictStrategy, so
                // reordering that enum's constants changes what the server receives.
                obj.put("conflictStrategy", fileEntity.getStrategy().ordinal());
                jsonArray.put(obj);
            }

            String url = "https://disk-api.example/clouddiskapi/v1/filePaste";
            if (isPrivate) {
                // A private paste adds x-app-from to the same endpoint, and a private-space target
                // still needs its id in targetDirectoryId.
                url += "?x-app-from=clouddisk-privacy";
            }

            PostRequest<String> request = OkHttpFacade.<String>post(url)
                    .upJson(jsonObject);
            String response = request.executeWithStrResponse();

            AppLogger.d(TAG, "batchCopy   response " + response);

            farBool = LcgFarBool.parse(response);
        } catch (Exception e) {
            e.printStackTrace();
            farBool = new LcgFarBool();
        }


        return farBool;
    }


    @Override
    public LcgFile fetchPath(String rPath) {
        LcgFile file;
        // Resolves an absolute remote path through fileQuery to a single LcgFile. Returns null on
        // a false result and on any exception.
        try {
            AppLogger.d(TAG, "fetchPath start");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("absolutePath", rPath);

            PostRequest<String> request = OkHttpFacade.<String>post("https://disk-api.example/clouddiskapi/v1/fileQuery")
                    .upJson(jsonObject);
            String response = request.executeWithStrResponse();

            JSONObject responseObject = new JSONObject(response);
            boolean result = responseObject.optBoolean("result");
            boolean errorCode = responseObject.optBoolean("errcode");
            if (result) {
                String data = responseObject.optString("data");
                file = LcgFileImpl.Companion.parseFromJson(data);
            } else {
                file = null;
                AppLogger.e(TAG, "fetchPath error " + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "fetchPath " + e);
            file = null;
        }


        return file;
    }

    @Override
    public LcgFarBool makeFolder(String rPath, LcgFile startIdNode, boolean isPrivate) {
        LcgFarBool farBool = null;
        if (TextUtils.isEmpty(rPath)) {
            return new LcgFarBool();
        }
        // Creates each piece of rPath in turn, chaining parent ids. For "a//b/c" the empty pieces
        // are skipped, a is created under the start node, b under a, and c under b. The first
        // failure is returned at once, and folders already created stay in place.
        String[] fileNames = rPath.split("/");
        // 开始构建
        LcgFile parent = startIdNode == null ? fetchRoot() : startIdNode;
        for (String child : fileNames) {
            if (!TextUtils.isEmpty(child) && !child.contains("/")) {
                //  将文件夹创建在上一个 dir 里面, 保持 id 互链
                farBool = makeSubFolder(child, parent, isPrivate);
                // LcgFile is itself an LcgFarBool, which is how makeSubFolder hands back either
                // the new directory or a failure. A successful result that is not an LcgFile
                // leaves parent unchanged.
                if (farBool.isSuccess() && farBool instanceof LcgFile) {
                    parent = (LcgFile) farBool;
                } else if (!farBool.isSuccess()) {
                    //  失败停止
                    return farBool;
                }
            }
        }
        //  如果最后是根目录, 返回新的 LcgDiskImpl
        return parent.isRoot() ? new LcgDiskImpl() : parent;
    }

    private LcgFarBool makeSubFolder(String fileName, LcgFile rootFile, boolean isPrivate) {
        // The three argument checks throw RuntimeException outside the try, so a non-directory
        // parent or a bad name escapes through makeFolder to its caller.
        if (rootFile == null) {
            throw new RuntimeException("makeSubFolder rootFile cannot be null");
        }
        if (rootFile.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("makeSubFolder fileName " + fileName + " path "
                    + rootFile.getFullPath() + " is not directory");
        }
        if (fileName == null || fileName.length() <= 0 || fileName.contains("/")) {
            throw new RuntimeException("makeSubFolder param " + fileName + " cannot be null or contains /");
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The new folder is addressed only by its parent's id and its name. This is what lets
            // makeFolder chain ids without building full paths.
            jsonObject.put("parentDirectoryId", rootFile.getFileId());
            jsonObject.put("directoryName", fileName);

            String url = "https://disk-api.example/clouddiskapi/v1/directory";
            if (isPrivate) {
                url += "?x-app-from=clouddisk-privacy";
            }

            PostRequest<String> postRequest = OkHttpFacade.<String>post(url)
                    .upJson(jsonObject);
            String response = postRequest.executeWithStrResponse();
            JSONObject responseObject = new JSONObject(response);
            String errorCode = responseObject.optString("errcode");
            boolean result = responseObject.optBoolean("result", false);
            // A true result returns the parsed directory. A false one returns a failed LcgFarBool
            // with the server errcode. An exception falls through to the failed result below,
            // which has no error code.
            if (result) {
                LcgFile file = LcgFileImpl.Companion.parseFromJson(responseObject.getString("data"));
                return file;
            } else {
                LcgFarBool farBool = new LcgFarBool();
                farBool.setSuccess(false);
                farBool.setErrCode(errorCode);
                return farBool;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "makeSubFolder " + e);


        }
        LcgFarBool farBool = new LcgFarBool();
        farBool.setSuccess(false);
        return farBool;
    }

    /**
     * @param rootFile 查询文件
     * @return 文件列表
     */
    @Override
    public List<LcgFile> fetchSubFiles(LcgFile rootFile, Boolean isPrivate) {
        // A null directory means the root from fetchRoot. isPrivate is a Boolean that is unboxed
        // in the if below, so passing null throws NullPointerException.
        if (rootFile == null) {
            rootFile = fetchRoot();
        }
        if (rootFile.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("listChildren fileName $name path $absolutePath is not directory");
        }
        String response;
        try {
            String url = "https://disk-api.example/clouddiskapi/v1/directory";
            if (isPrivate) {
                GetRequest<String> request = OkHttpFacade.<String>get(url)
                        .params("id",rootFile.getFileId())
                        .params("x-app-from", "clouddisk-privacy");
                 response = request.executeWithStrResponse();
            } else {
                GetRequest<String> request = OkHttpFacade.<String>get(url)
                        .params("id",rootFile.getFileId());
                response = request.executeWithStrResponse();
            }

            String str =  rootFile.getFileId();
            LogUtil.d("devuser","fetchSubFiles: id:" + str + "response:" + response);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "fetchSubFiles " + e);

            return null;
        }
        // parseHttpList runs outside the try, so anything it throws is not caught here. It
        // receives the directory id together with the raw reply.
        return LcgFileImpl.Companion.parseHttpList(response, rootFile.getFileId());
    }

    @Override
    public List<LcgFile> fetchRecycleFiles() {
        try {
            // Lists the recycle bin. The parsed list is returned only when result is true.
            GetRequest<String> request = OkHttpFacade.get("https://disk-api.example/clouddiskapi/v1/queryRecycleInfo");
            String response = request.executeWithStrResponse();
            JSONObject responseJSon = new JSONObject(response);
            boolean result = responseJSon.optBoolean("result", false);
            if (result) {
                // The whole raw reply, not just its data field, is passed to the single-argument
                // parseHttpList.
                return LcgFileImpl.Companion.parseHttpList(response);
            }
            AppLogger.e(TAG, "errorCode " + responseJSon.optString("errcode"));
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "fetchRecycleFiles " + e);
        }
        // A false result or any exception returns Collections.emptyList(), which is immutable, so
        // callers must copy it before adding entries.
        return Collections.emptyList();
    }

    @Override
    public LcgFarBool rename(String newName, LcgFile lcgFile, Boolean isPrivate) {
        LcgFarBool farBool;
        // A null, empty or slash-containing name is rejected locally with a default result. The
        // log line reads lcgFile's name, so lcgFile must be non-null even then. isPrivate is
        // unboxed below and must also be non-null.
        if (newName == null || newName.length() <= 0 || newName.contains("/")) {
            AppLogger.e(TAG, "rename " + lcgFile.getFileName() + " to " + newName + " ignored");
            return new LcgFarBool();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", lcgFile.getFileId());
            jsonObject.put("newFileName", newName);

            String url = "https://disk-api.example/clouddiskapi/v1/fileRename";
            if (isPrivate) {
                url += "?x-app-from=clouddisk-privacy";
            }

            PostRequest<String> postRequest = OkHttpFacade.<String>post(url)
                    .upJson(jsonObject);
            String response = postRequest.executeWithStrResponse();
            farBool = LcgFarBool.parse(response);
        } catch (Exception e) {
            farBool = new LcgFarBool();
            e.printStackTrace();
            AppLogger.e(TAG, "rename " + e);
        }
        return farBool;
    }

    @Override
    public LcgFarBool syncUploadFile(String rFilePath, boolean isPrivate, LcgFile dirFile,
                                     Map params, LcpIProgressEvent progressEvent) throws Throwable {
        AppLogger.d(TAG, " syncUploadFile, start sourceFile : " + rFilePath);
        // Uploads a local file in three phases. Hashing and backup-init cover progress 0 to 10,
        // the transfer maps its fraction onto 10 to 100, and the server's JSON reply then decides
        // success. A record saved for the same path can let an earlier upload URL be reused.
        File file = new File(rFilePath);
        LcgFarBool farBool = new LcgFarBool();
        // A missing path or a directory fails with FILE_NOT_EXIST_OR_IS_DIRECTORY before any
        // hashing or request.
        if (!file.exists() || file.isDirectory()) {
            farBool.setSuccess(false);
            farBool.setErrCode("FILE_NOT_EXIST_OR_IS_DIRECTORY");
            return farBool;
        }

        // One ProgressEvent is created per call and changed by every notifyProgress, including
        // from the upload listener, so a listener that keeps the object sees later values.
        ProgressEvent event = new ProgressEvent();
        event.totalSize = file.length();
        notifyProgress(0, 0, event, progressEvent);

        String uploadUrl = null;
        long fetchUploadUrlTime = 0;
        boolean covering = false;
        // UploadDaoImpl is looked up by the local path. A stored record is considered only for
        // non-private uploads with a non-empty url and a status other than 5.
        HttpProgress httpProgress = UploadDaoImpl.getInstance().get(rFilePath);
        if (httpProgress != null
                && !TextUtils.isEmpty(httpProgress.url)
                && httpProgress.status != 5
                && !isPrivate) {
            uploadUrl = httpProgress.url;
            fetchUploadUrlTime = (long) httpProgress.extra2;
            AppLogger.d(TAG, " syncUploadFile, uploadUrl-is-effective"
                    + ", uploadUrl : " + uploadUrl
                    + ", fetchUploadUrlTime : " + fetchUploadUrlTime);
            // The stored URL is reused, and covering set, when it was fetched less than 1,296,000
            // ms (21.6 minutes) ago; covering is later passed to isUrlEffective. An older URL is
            // replaced by calling fetchUploadUrl again, which re-hashes the file.
            covering = System.currentTimeMillis() - fetchUploadUrlTime < 1296000L;
            if (!covering) {
                uploadUrl = fetchUploadUrl(file, dirFile, params, event, progressEvent, isPrivate);
                fetchUploadUrlTime = System.currentTimeMillis();
                AppLogger.d(TAG, " syncUploadFile, uploadUrl-lose-efficacy"
                        + ", uploadUrl : " + uploadUrl
                        + ", fetchUploadUrlTime : " + fetchUploadUrlTime);
            }
        } else {
            uploadUrl = fetchUploadUrl(file, dirFile, params, event, progressEvent, isPrivate);
            fetchUploadUrlTime = System.currentTimeMillis();
            AppLogger.d(TAG, " syncUploadFile, uploadUrl-regain"
                    + ", uploadUrl : " + uploadUrl
                    + ", fetchUploadUrlTime : " + fetchUploadUrlTime);
        }

        notifyProgress(10, 0, event, progressEvent);

        // fetchUploadUrl returns "true" when the server already holds the content, so no bytes are
        // sent. notifyProgressSmoothly then blocks this thread while stepping from 10 by 11 every
        // 500 ms: 21, 32, up to 98, then 100, about 4.5 seconds.
        if (uploadUrl.equals("true")) {
            notifyProgressSmoothly(10, event.totalSize, event, progressEvent);
            farBool.setSuccess(true);
            AppLogger.d(TAG, " syncUploadFile, uploadUrl-is-true, this file has been backed.");
            return farBool;
        } else if (!uploadUrl.startsWith("http")) {
            farBool.setSuccess(false);
            farBool.setErrCode(uploadUrl);
            AppLogger.d(TAG, " syncUploadFile, uploadUrl-not-start-with-http, break.");
            return farBool;
        }
        try {
            // The task is keyed by the local path and carries the URL and its fetch time. start
            // returns the HttpProgress whose status and extra1 decide the result below.
            UploadTaskDispatcher<File> dispatcher = OkHttpUpload.request(rFilePath, uploadUrl, fetchUploadUrlTime, file);
            HttpProgress progress = dispatcher
                    .save()
                    .isUrlEffective(covering)
                    .register(new UploadListener<File>(file.getPath()) {

                        @Override
                        public void onProgress(HttpProgress progress) {
                            // The upload fraction from 0 to 1 is scaled onto 10 to 100; for
                            // example, 0.5 gives 55. currentSize is the transfer's own byte count.
                            notifyProgress((int) (progress.fraction * 90) + 10, progress.currentSize, event, progressEvent);
                        }
                    }).start();
            // In the status 5 branch, success is set early but then overwritten from the reply
            // read out of extra1. Its result flag decides success, a missing reply counts as
            // failure, and unreadable JSON gives FILE_RESPONSE_JSON_EX.
            if (progress.status == 5) {
                farBool.setSuccess(true);
                String response = null;
                if (progress.extra1 != null) {
                    response = progress.extra1.toString();
                }
                if (BuildConfig.DEBUG) {
                    AppLogger.d(TAG, "syncUploadFile finish response " + response);
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String errorCode = jsonObject.optString("errcode");
                        farBool.setErrCode(errorCode);
                        if (jsonObject.optBoolean("result", false)) {
                            notifyProgress(100, event.totalSize, event, progressEvent);
                            farBool.setSuccess(true);
                        } else {
                            farBool.setSuccess(false);
                            // Only FILE_CHECKSUM_ERROR and URL_EXPIRED call dispatcher.remove().
                            // Other failure codes leave the task as it is.
                            if (errorCode.equals("FILE_CHECKSUM_ERROR")
                                    || errorCode.equals("URL_EXPIRED")) {
                                dispatcher.remove();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        farBool.setSuccess(false);
                        farBool.setErrCode("FILE_RESPONSE_JSON_EX");
                    }
                } else {
                    farBool.setSuccess(false);
                }

            } else {
                String response = null;
                if (progress.extra1 != null) {
                    response = progress.extra1.toString();
                }
                if (BuildConfig.DEBUG) {
                    AppLogger.d(TAG, "syncUploadFile error response " + response);
                }
                farBool.setSuccess(false);
                // For any other status, errcode is the text of progress.exception, or "null" when
                // there is none. The reply is parsed only to decide on remove, and its errcode is
                // not copied into the result.
                farBool.setErrCode(String.valueOf(progress.exception));
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String errorCode = jsonObject.optString("errcode");
                        if (errorCode.equals("FILE_CHECKSUM_ERROR")
                                || errorCode.equals("URL_EXPIRED")) {
                            dispatcher.remove();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

            // Exceptions set FILE_UPLOADING_IO and are then rethrown, so the caller gets the
            // exception and never receives this farBool.
            e.printStackTrace();
            farBool.setSuccess(false);
            farBool.setErrCode("FILE_UPLOADING_IO");
            throw e;
        }
        return farBool;
    }


    @Override
    public LcgFarBool syncUploadFile(String fileName,
                                     boolean isPrivate,
                                     InputStream inputStream,
                                     LcgFile dirFile,
                                     Map params,
                                     LcpIProgressEvent progressEvent) throws Throwable {
        // Uploads from a stream using caller-supplied hashes instead of hashing locally. params
        // must be non-null and hold fileChecksum, fileHash and fileCrc; lastUpdateTime defaults to
        // the current time in milliseconds. fileHash goes to backup-init as the file hash, and the
        // CRC and checksum go as request headers. Nothing is saved through UploadDaoImpl.
        LcgFarBool farBool = new LcgFarBool();
        Response response = null;
        try {

            ProgressEvent event = new ProgressEvent();
            // available() is taken as the total size and later sent as the content length, so the
            // stream must report its full remaining length up front.
            event.totalSize = inputStream.available();
            AppLogger.w(TAG, "syncUploadFile with inputStream totalSize " + event.totalSize);
            notifyProgress(0, 0, event, progressEvent);

            Object fileMd5Obj = params.get("fileChecksum");
            if (fileMd5Obj == null) {
                // A missing value returns with only errcode set. success keeps LcgFarBool's
                // default, and no request is made.
                farBool.setErrCode("FILE_MD5_NEED");
                return farBool;
            }

            Object fileHashObj = params.get("fileHash");
            if (fileHashObj == null) {
                farBool.setErrCode("FILE_HASH_NEED");
                return farBool;
            }

            Object fileCrcObj = params.get("fileCrc");
            if (fileCrcObj == null) {
                farBool.setErrCode("FILE_CRC_NEED");
                return farBool;
            }

            Object lastUpdateTime = params.get("lastUpdateTime");
            if (lastUpdateTime == null) {
                lastUpdateTime = System.currentTimeMillis();
            }

            String uploadUrl = fetchUploadUrl(fileName,
                    event.totalSize,
                    fileHashObj.toString(),
                    lastUpdateTime.toString(),
                    dirFile,
                    params,
                    isPrivate);

            notifyProgress(10, 0, event, progressEvent);

            if (uploadUrl.equals("true")) {
                // For a stream the already-backed case jumps straight to 100, without the stepped
                // updates used by the file overload.
                notifyProgress(100, event.totalSize, event, progressEvent);
                farBool.setSuccess(true);
                AppLogger.w(TAG, "syncUploadFile with inputStream, this file has been backed. ");
                return farBool;
            } else if (!uploadUrl.startsWith("http")) {
                farBool.setSuccess(false);
                farBool.setErrCode(uploadUrl);
                AppLogger.w(TAG, "syncUploadFile with inputStream, uploadUrl is not start with 'http', uploadUrl == " + uploadUrl);
                return farBool;
            }
            PostRequest<String> postRequest = OkHttpFacade.<String>post(uploadUrl)
                    .headers("X-Lenovows-File-CRC", fileCrcObj.toString())
                    .headers("X-Lenovows-File-Checksum", fileMd5Obj.toString());

            // The content length is fixed at event.totalSize. Progress again maps the transfer
            // fraction onto 10 to 100.
            response = postRequest.upRequestBody( new StreamRequestBody(null, inputStream)
                    .setContentLength(event.totalSize))
                    .progressInterceptor(new ProgressRequestBody.ProgressListener() {
                        @Override
                        public void onProgress(HttpProgress progress) {
                            AppLogger.d(TAG, " syncUploadFile inputStream progress : " + progress.toString());
                            notifyProgress((int) (progress.fraction * 90) + 10, progress.currentSize, event, progressEvent);
                        }

                    }).execute();

            // An HTTP 2xx still depends on the JSON result flag. Any other status records the
            // numeric code as text, for example "500", as the errcode.
            if (response.isSuccessful()) {
                String lcgResponse = null;
                if (response.body() != null) {
                    lcgResponse = response.body().string();
                }
                if (BuildConfig.DEBUG) {
                    AppLogger.d(TAG, "syncUploadFile response " + lcgResponse);
                }
                if (lcgResponse != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(lcgResponse);
                        String errorCode = jsonObject.optString("errcode");
                        farBool.setErrCode(errorCode);
                        if (jsonObject.optBoolean("result", false)) {
                            notifyProgress(100, event.totalSize, event, progressEvent);
                            farBool.setSuccess(true);
                        } else {
                            farBool.setSuccess(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        farBool.setSuccess(false);
                        farBool.setErrCode("FILE_RESPONSE_JSON_EX");
                    }
                } else {
                    farBool.setSuccess(false);
                }

            } else {
                farBool.setSuccess(false);
                farBool.setErrCode(String.valueOf(response.code()));
            }

            return farBool;
        } catch (IOException e) {
            e.printStackTrace();
            farBool.setSuccess(false);
            farBool.setErrCode("FILE_UPLOADING_IO");
            throw e;
        } finally {
            IOUtils.closeQuietly(response);
        }

    }

    /**
     * Writes progress and currentSize into the shared event before calling the listener. The event
     * is updated even when there is no listener, so the hash loop's comparison with event.progress
     * keeps working.
     */
    private void notifyProgress(int i, long currentSize, ProgressEvent event, LcpIProgressEvent progressEvent) {
        event.currentSize = currentSize;
        event.progress = i;
        if (progressEvent != null) {
            progressEvent.onEvent(event);
        }
    }

    private void notifyProgressSmoothly(int i, long currentSize, ProgressEvent event, LcpIProgressEvent progressEvent) {
        // run() is called directly on the Runnable, so the loop runs on the calling thread and
        // waits about 500 ms per step. An interrupt is printed, that pass adds nothing to
        // progress, and the loop carries on.
        new Runnable() {
            int progress = i;

            @Override
            public void run() {
                while (progress < 100) {
                    try {
                        Thread.sleep(500);
                        progress += 11;
                        if (progress > 100) {
                            progress = 100;
                        }
                        notifyProgress(progress, currentSize, event, progressEvent);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }


    /**
     * params中需要有 subDirectoryPath 字段
     *
     * @param params   文件的其他属性
     * @return uploadUrl, 秒传成功时为 "true", 失败时为错误码
     * @throws IOException
     * @throws JSONException
     */
    private String fetchUploadUrl(String fileName, long fileSize,
                                  String sha256,
                                  String lastUpdateTime,
                                  LcgFile dirFile,
                                  Map params,
                                  boolean isPrivacy) throws IOException, JSONException {
        // subDirectoryPath must be present as a key. Without it, RuntimeException is thrown before
        // any JSON is built or any request is sent.
        if (params == null
                || !params.containsKey("subDirectoryPath")) {
            throw new RuntimeException("params ex must and subDirectoryPath");
        }
        try {
            LcgFileType fileType = FileUtils.getTypeFromPath(fileName);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("baseDirectoryId", dirFile.getFileId());
            jsonObject.put("fileName", fileName);
            // fileType is sent as its ordinal for types ordered before FILE, and as 99 for FILE
            // and every later type, so the enum order matters here too.
            jsonObject.put("fileType", fileType.ordinal() >= LcgFileType.FILE.ordinal() ? 99 : fileType.ordinal());
            jsonObject.put("subDirectoryPath", params.get("subDirectoryPath"));
            jsonObject.put("fileLastModifyTime", lastUpdateTime);
            jsonObject.put("fileHash", sha256);
            jsonObject.put("fileSize", fileSize);
            // The conflict strategy is taken from the target directory, not from the file being
            // uploaded.
            jsonObject.put("conflictStrategy", dirFile.getStrategy().ordinal());
            if (BuildConfig.DEBUG) {
                AppLogger.d(TAG, "fetchUploadUrl params " + jsonObject);
            }
            String host = "https://disk-api.example";
            String api = "/clouddiskapi/v3/backupInit";
            String url = host + api;
            if (isPrivacy) {
                url += "?x-app-from=clouddisk-privacy";
            }
            PostRequest postRequest = OkHttpFacade.post(url).upJson(jsonObject);
            String lcgResponse = postRequest.executeWithStrResponse();
            LogUtil.d(TAG, "fetchUploadUrl:" + lcgResponse);
            JSONObject responseObject = new JSONObject(lcgResponse);
            // errcode defaults to an empty string. A false result without errcode therefore makes
            // the upload fail with an empty error code, because "" does not start with http.
            String errorCode = responseObject.optString("errcode", "");
            boolean result = responseObject.optBoolean("result", false);
            if (result) {
                JSONObject dataObject = responseObject.optJSONObject("data");
                if (dataObject != null) {
                    // fastBackuped true returns the sentinel "true". Otherwise uploadUrl is
                    // returned, or FILE_NOT_UPLOADING_URL when it is absent. A true result with no
                    // data object falls through to errorCode.
                    boolean quick = dataObject.optBoolean("fastBackuped", false);
                    if (quick) {
                        // this file has been backed.
                        return "true";
                    } else if (dataObject != null) {
                        return dataObject.optString("uploadUrl", "FILE_NOT_UPLOADING_URL");
                    }
                }
            }
            return errorCode;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "fetchUploadUrl backupInit e : " + e.getMessage());
            throw e;
        }

    }

    /**
     * Computes the file's SHA-256, then calls the text-based overload with the file's name, length
     * and lastModified time. Hashing reports progress from 0 to 10, and 10 is always reported
     * before backup-init is called.
     */
    private String fetchUploadUrl(File file,
                                  LcgFile dirFile,
                                  Map params, ProgressEvent event, LcpIProgressEvent progressEvent, boolean isPrivate) throws IOException, JSONException {
        // 大于 10M 的文件分块计算 sha256 并回调进度
        String sha256;
        // The limit is 10,485,760 bytes. A file of exactly that size takes the smaller-file path,
        // which reports a single jump to 5 and hashes through IOUtils.calcFileSha256.
        if (file.length() > 10 * 1024 * 1024) {
            long start = System.currentTimeMillis();
            byte[] extBytes = new byte[81920];
            long currentSize = 0;
            long totalSize = file.length();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                FileInputStream fileInputStream = new FileInputStream(file);
                int len;
                while ((len = fileInputStream.read(extBytes)) != -1) {
                    messageDigest.update(extBytes, 0, len);

                    currentSize += len;
                    if (totalSize > 0) {
                        // For example, after 6,000,000 of 20,000,000 bytes the value is (int) 3.0
                        // = 3. A notification fires only when the value exceeds event.progress, so
                        // at most ten fire here.
                        int progress = (int) ((currentSize * 10F) / totalSize);
                        if (progress > event.progress) {
                            // 计算 sha256 占比10%
                            notifyProgress(progress, 0, event, progressEvent);
                        }
                    }
                }
                fileInputStream.close();
                byte[] bytes = messageDigest.digest();
                sha256 = new String(IOUtils.encodeHex(bytes));
            } catch (NoSuchAlgorithmException | IOException e) {
                // ignore errors
                e.printStackTrace();
                // A hashing failure is swallowed, and the empty value is sent to backup-init as
                // the hash.
                sha256 = "";
                java.util.logging.Logger.getLogger(TAG).warning("fetchUploadUrl e :" + e.getMessage());
            }
            AppLogger.d(TAG, "calcFileMD5 " + file + " cost " + (System.currentTimeMillis() - start));
        } else {
            notifyProgress(5, 0, event, progressEvent);
            sha256 = IOUtils.calcFileSha256(file);
        }

        notifyProgress(10, 0, event, progressEvent);

        return fetchUploadUrl(file.getName(), file.length(),
                sha256,
                String.valueOf(file.lastModified()),
                dirFile,
                params, isPrivate);
    }


    @Override
    public LcgFarBool syncDownFile(LcgFile sourceFile, boolean isPrivate, String targetDir,
                                   Map params, LcpIProgressEvent progressEvent) throws Throwable {
        if (BuildConfig.DEBUG) {
            AppLogger.d(TAG, "syncDownFile from " + sourceFile.getFullPath()
                    + " to " + targetDir + " with dirs " + sourceFile.getFullPath());
        }
        ProgressEvent event = new ProgressEvent();
        // Downloads to targetDir, which is treated as the full path of the target file: its parent
        // becomes the folder and its name the file name. Progress reads 0 at the start, 10 after
        // the local conflict check, then 10 to 100 during the transfer.
        event.totalSize = sourceFile.getSize();
        notifyProgress(0, 0, event, progressEvent);

        File target = new File(targetDir);
        File newTarget;
        LcgFarBool farBool = new LcgFarBool();
        // check files
        newTarget = fixTargetFileWithConflictStrategy(target, sourceFile.getStrategy());

        notifyProgress(10, 0, event, progressEvent);

        // Only a SKIP strategy with an existing target returns null, which ends as FILE_SKIP with
        // no request.
        if (newTarget == null) {
            farBool.setSuccess(false);
            farBool.setErrCode(
                    "FILE_SKIP");
            return farBool;
        }
        try {

            String url = sourceFile.getDownloadUrl();
            GetRequest<File> request = OkHttpFacade.get(url);

            if (isPrivate) {
                // A private download adds x-app-from as a query parameter on the same GetRequest
                // object.
                request.params("x-app-from", "clouddisk-privacy");
            }

            HttpProgress progress = OkHttpBlockDownload.request(url, request)
                    .folder(newTarget.getParent())
                    .fileName(newTarget.getName())
                    .save()
                    .register(new DownloadListener(url) {

                        @Override
                        public void onProgress(HttpProgress progress) {
                            notifyProgress((int) (progress.fraction * 90) + 10, progress.currentSize, event, progressEvent);
                        }
                    })
                    .start();
            // Status 5 is the only status treated as success; every other status gives
            // FILE_DOWNLOAD_FAILED. Exceptions set FILE_DOWNLOAD_IO and are rethrown.
            if (progress.status == 5) {
                farBool.setSuccess(true);
            } else {
                farBool.setSuccess(false);
                farBool.setErrCode("FILE_DOWNLOAD_FAILED");
            }
        } catch (Exception e) {
            e.printStackTrace();
            farBool.setSuccess(false);
            farBool.setErrCode("FILE_DOWNLOAD_IO");
            throw e;
        }
        return farBool;
    }

    @Override
    public List<LcgFile> search(String filter, LcgFile rFile) {
        // Searches by name under a directory and returns the parsed matches, skipping entries that
        // parseFromJson returns null for. The result is null, not empty, when the reply fails, has
        // no data array, or an exception occurs.
        if (rFile.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("find filter " + filter + " cannot  in file");
        }
        List<LcgFile> result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileName", filter);
            jsonObject.put("baseDirectoryId", rFile.getFileId());
            PostRequest<String> postRequest = OkHttpFacade.<String>post("https://disk-api.example/clouddiskapi/v1/fileSearch")
                    .upJson(jsonObject);
            String response = postRequest.executeWithStrResponse();

            JSONObject responseObject = new JSONObject(response);

            boolean success = responseObject.optBoolean("result");
            boolean errorCode = responseObject.optBoolean("errcode");
            if (success) {
                JSONArray jsonArray = responseObject.optJSONArray("data");
                if (jsonArray != null) {
                    result = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String str = jsonArray.getString(i);
                        LcgFile lcgFile = LcgFileImpl.Companion.parseFromJson(str);
                        if (lcgFile != null) {
                            result.add(lcgFile);
                        }
                    }
                }

            } else {
                AppLogger.d(TAG, "find response error " + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "search " + e);
        }


        return result;
    }

    @Override
    public void search(String filter, LcgFile rFile, final LcpIProgressEvent cbk) {
        // This overload reports results through cbk instead of returning them. convertResponse
        // calls cbk after each parsed file with the growing list and once more after parsing;
        // onSuccess calls it again with the same list, and onFinish once more. Listeners must
        // therefore accept repeated events carrying the same ProgressEvent. Failures before
        // sending are only printed.
        if (rFile.getFileType() != LcgFileType.DIRECTORY) {
            throw new RuntimeException("find filter " + filter + " cannot  in file");
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("fileName", filter);
            jsonObject.put("baseDirectoryId", rFile.getFileId());
            PostRequest<ArrayList<LcgFile>> postRequest = OkHttpFacade.<ArrayList<LcgFile>>post("https://disk-api.example/clouddiskapi/v1/fileSearch")
                    .upJson(jsonObject);

            postRequest.execute(new AbsCallback<ArrayList<LcgFile>>() {
                // One event instance is created per search and shared by all four callback points.
                ProgressEvent event = new ProgressEvent();

                @Override
                public void onFinish() {
                    if (cbk != null) {
                        cbk.onEvent(event);
                    }
                }

                @Override
                public void onSuccess(HttpResponse<ArrayList<LcgFile>> response) {
                    if (response != null) {
                        if (response.body() != null) {
                            event.lcgFiles = response.body();
                            if (cbk != null) {
                                cbk.onEvent(event);
                            }
                        }
                    }
                }

                @Override
                public ArrayList<LcgFile> convertResponse(Response response) {
                    ArrayList<LcgFile> result = new ArrayList<>();
                    if (response != null) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    JSONObject responseObject = new JSONObject(response.body().string());
                                    boolean success = responseObject.optBoolean("result");
                                    if (success) {
                                        JSONArray jsonArray = responseObject.optJSONArray("data");
                                        if (jsonArray != null) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                String str = jsonArray.getString(i);
                                                LcgFile lcgFile = LcgFileImpl.Companion.parseFromJson(str);
                                                if (lcgFile != null) {
                                                    result.add(lcgFile);
                                                    // event.lcgFiles points at the live result list, so
                                                    // a listener holding an earlier event sees later
                                                    // additions.
                                                    event.lcgFiles = result;
                                                    if (cbk != null) {
                                                        cbk.onEvent(event);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        AppLogger.d(TAG, "find response");
                                    }
                                    if (cbk != null) {
                                        cbk.onEvent(event);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }

                    }
                    return result;
                }


            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private File fixTargetFileWithConflictStrategy(File target, ConflictStrategy strategy) {
        // Returns the file to write: the target itself when it does not exist or the strategy is
        // COVER, null for SKIP, and FileUtils.rename's result for RENAME. Any other strategy falls
        // back to the target. When the target exists, strategy must be non-null, because switching
        // on a null enum throws NullPointerException.
        if (!target.exists()) {
            return target;
        }
        switch (strategy) {
            case SKIP:
                return null;
            case COVER:
                return target;
            case RENAME:
                return FileUtils.rename(target);
        }
        return target;
    }


    @Override
    public void getVideoPlayPath(LcgFile lcgFile) {
        // Fills the file's playUrl as a side effect instead of returning it, and only VIDEO files
        // are queried. setPlayUrl runs in finally, so a failed or unsuccessful query sets an empty
        // string over any previous playUrl.
        if (lcgFile == null) {
            return;
        }
        if (lcgFile.getFileType() != LcgFileType.VIDEO) {
            return;
        }
        String result = "";
        try {
            String url = "https://disk-api.example/clouddiskapi/v1/queryVideoPlayInfo";
            GetRequest<String> getRequest = OkHttpFacade.<String>get(url)
                    .params("id", lcgFile.getFileId());
            String response = getRequest.executeWithStrResponse();
            if (null != response) {
                JSONObject resultJSONObject = new JSONObject(response);
                boolean isSuccess = resultJSONObject.optBoolean("result", false);
                String errorMsg = resultJSONObject.optString("errmsg");
                String errorCode = resultJSONObject.optString("errcode");
                if (!TextUtils.isEmpty(errorMsg)) {
                    AppLogger.e(TAG, "errorMsg is:" + errorMsg + "errorCode is " + errorCode);
                }
                if (isSuccess) {
                    JSONObject playObject = resultJSONObject.optJSONObject("data");
                    if (playObject != null) {
                        result = playObject.optString("playUrl");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "getVideoPlayPath " + e);

        } finally {

            lcgFile.setPlayUrl(result);
        }
    }

    @Override
    public String createShareLink(List<LcgFile> rFiles, String userName, String msg,
                                  long days, boolean password) {

        try {
            // Returns the raw reply text without checking result, leaving parsing to the caller,
            // or null on an exception. A null msg becomes an empty memo, and a null file list
            // leaves out fileIds entirely.
            JSONObject object = new JSONObject();
            object.put("validDays", days);
            object.put("needPassword", password);
            object.put("memo", msg == null ? "" : msg);
            object.put("userName", userName);


            if (rFiles != null) {
                JSONArray ids = new JSONArray();
                for (LcgFile file : rFiles) {
                    ids.put(file.getFileId());
                }
                object.put("fileIds", ids);
            }

            PostRequest<String> post = OkHttpFacade.<String>post("https://disk-api.example/clouddiskapi/v1/fileShare")
                    .upJson(object);
            return post.executeWithStrResponse();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "createShareLink " + e);
        }
        return null;
    }


    @Override
    public String queryDir(LcgFile rFile) {

        try {

            // Uses the same fileDetail endpoint as fetchFile, but the id is part of the URL text,
            // there is no private flag, and the raw reply is returned, or null on an exception.
            GetRequest<String> post = OkHttpFacade.get("https://disk-api.example/clouddiskapi/v1/fileDetail?id=" + rFile.getFileId());
            return post.executeWithStrResponse();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "queryDir " + e);
        }
        return null;
    }

    @Override
    public Map<String, Integer> childrenStatQuery(Set<String> dirs) {
        // Maps each directory id to its direct child count, files plus subdirectories: an item
        // with subFileNumber 3 and subDirectoryNumber 2 maps to 5. Items without a directoryId are
        // skipped, and ids the server leaves out are simply absent from the map.
        Map<String, Integer> map = new HashMap<>();
        try {
            JSONArray array = new JSONArray();
            for (String str : dirs) {
                // Ids are sent as numbers, so a non-numeric id throws NumberFormatException before
                // any request; the catch then returns an empty map.
                array.put(Long.valueOf(str));
            }
            JSONObject object = new JSONObject();
            object.put("directoryIds", array);
            PostRequest<String> post = OkHttpFacade.<String>post("https://disk-api.example/clouddiskapi/v1/childrenStatQuery")
                    .upJson(object);
            String response = post.executeWithStrResponse();

            JSONObject responseObject = new JSONObject(response);
            boolean result = responseObject.optBoolean("result");
            boolean errorCode = responseObject.optBoolean("errcode");
            if (result) {
                JSONArray jsonArray = responseObject.optJSONArray("data");

                if (jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // Each element is cast to JSONObject. A non-object element throws inside
                        // the try, and the map keeps the entries added before it.
                        JSONObject itemObject = (JSONObject) jsonArray.get(index);
                        String id = itemObject.optString("directoryId");
                        if (!TextUtils.isEmpty(id)) {
                            int num = itemObject.optInt("subFileNumber", 0);
                            int dirNum = itemObject.optInt("subDirectoryNumber", 0);
                            map.put(id, num + dirNum);
                        }
                    }
                }
            } else {
                AppLogger.d(TAG, "childrenStatQuery response error " + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "childrenStatQuery " + e);
        }
        return map;
    }

}
