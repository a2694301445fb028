/*
 * Converts file data to and from the JSON exchanged with remote devices, and builds share uris for
 * files on those devices. The three JSON writers each produce an object holding a "files" array.
 * parseAppFiles and parseRemoteFiles turn such an array back into AppFile or
 * RemoteDeviceFileListModel lists, using default values for missing keys. The share helpers turn a
 * device path into a content uri under the device's first local IP, encode a path back out of such
 * a uri, and send an unmount message through RemoteShareManager. The remaining helpers check
 * whether a device is reachable, send a feature launch message and pick quick entry apps from the
 * latest storage. All methods are static and keep no state of their own.
 */
package remote.files;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.utils.Base64Util;
import com.alvonor.smartconnect.plugin.bean.BaseMsg;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.smartconnect.biz.ShareHupPackage;
import com.syteza.filemanager.storageimpl.LatestStorage;

import app.taskdb.model.FileIndex;
import remotedevice.RemoteShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScUtils {
    /**
     * Builds {"files": [...]} from indexed local files. For a null or empty list the array stays
     * empty and the local device is never looked up. Each id joins the local device registration
     * id and the path, so device "dev1" and path "/docs/a.txt" give "dev1_/docs/a.txt", which
     * parseRemoteFiles later reads back as the model id.
     */
    public static JSONObject toMirrorFilesJson(List<FileIndex> fileIndexList) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray fileArray = new JSONArray();
        if (fileIndexList != null && !fileIndexList.isEmpty()) {
            String localDeRegId = RemoteShareManager.getInstance(ContextUtil.getContext()).getLocalDeviceInfo().getDeRegId();
            for (FileIndex fileIndex : fileIndexList) {
                JSONObject item = new JSONObject();
                item.put("id", localDeRegId + "_" + fileIndex.getFilePath());
                item.put("name", fileIndex.getFileName());
                item.put("path", fileIndex.getFilePath());
                item.put("size", fileIndex.getFileSize());
                item.put("modifyTime", fileIndex.getModifiedTimeMillis());
                String nameExt = FileUtils.getFileExtensionByFileName(fileIndex.getFileName());
                // A name with no extension gets neither a "type" nor a "subType" key, and
                // parseRemoteFiles then reads both as 0.
                if (!TextUtils.isEmpty(nameExt)) {
                    int fileType = SuffixConfigHelper.INSTANCE.getConfig(ContextUtil.getContext(), false).getFileType(nameExt);
                    item.put("type", fileType);
                    // Only type 4 gets a subType, taken from the first matching check in the order
                    // Word 40, Excel 41, PowerPoint 42, PDF 43, Visio 44. A type 4 file matching
                    // none of these has no subType key.
                    if (fileType == 4) {
                        if (FileUtils.isWord(nameExt)) {
                            item.put("subType", 40);
                        } else if (FileUtils.isExcel(nameExt)) {
                            item.put("subType", 41);
                        } else if (FileUtils.isPowerPoint(nameExt)) {
                            item.put("subType", 42);
                        } else if (FileUtils.isPdf(nameExt)) {
                            item.put("subType", 43);
                        } else if (FileUtils.isVisio(nameExt)) {
                            item.put("subType", 44);
                        }
                    }
                }
                // not used on RemoteDeviceFileListModel
                item.put("sourceType", fileIndex.getSourceType());
                item.put("sourceTag", AppFile.getSourceName(fileIndex.getSourceType()));
                item.put("localFileId", "");
                item.put("isDirectory", fileIndex.isDir());
                item.put("suffix", fileIndex.getFileSuffix());
                // The thumbnail is the cache path derived from the file path when the index
                // records a thumbnail; otherwise it is an empty string, so the key is always
                // present.
                if (fileIndex.isHasThumb()) {
                    String thumbPath = FileUtils.getScThumbCachePath(fileIndex.getFilePath());
                    item.put("thumbnail", thumbPath);
                } else {
                    item.put("thumbnail", "");
                }
                fileArray.put(item);
            }
        }
        jsonObject.put("files", fileArray);
        return jsonObject;
    }

    /**
     * Uses the same item layout as toMirrorFilesJson for search hits, adds similarity and
     * searchSource, and leaves out sourceType and sourceTag. Each entry's getFile() must be a
     * FileInfo or the cast fails. That failure and any JSONException leave through rethrow
     * unchanged, so no checked exception is declared.
     */
    public static JSONObject toSearchResultsJson(List<BaseFileInfo> fileIndexList) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray fileArray = new JSONArray();
            if (fileIndexList == null || fileIndexList.isEmpty()) {
                jsonObject.put("files", fileArray);
                return jsonObject;
            }
            String localDeRegId = RemoteShareManager.getInstance(ContextUtil.getContext()).getLocalDeviceInfo().getDeRegId();
            for (BaseFileInfo baseFileInfo : fileIndexList) {
                JSONObject item = new JSONObject();
                FileInfo fileInfo = (FileInfo) baseFileInfo.getFile();
                item.put("id", localDeRegId + "_" + fileInfo.filePath);
                item.put("name", fileInfo.fileName);
                item.put("path", fileInfo.filePath);
                item.put("size", fileInfo.fileSize);
                item.put("similarity", fileInfo.similarity);
                item.put("searchSource", fileInfo.searchSource);
                item.put("modifyTime", fileInfo.modifiedTimeMillis);
                String nameExt = FileUtils.getFileExtensionByFileName(fileInfo.fileName);
                if (!TextUtils.isEmpty(nameExt)) {
                    int fileType = SuffixConfigHelper.INSTANCE.getConfig(ContextUtil.getContext(), false).getFileType(nameExt);
                    item.put("type", fileType);
                    if (fileType == 4) {
                        if (FileUtils.isWord(nameExt)) {
                            item.put("subType", 40);
                        } else if (FileUtils.isExcel(nameExt)) {
                            item.put("subType", 41);
                        } else if (FileUtils.isPowerPoint(nameExt)) {
                            item.put("subType", 42);
                        } else if (FileUtils.isPdf(nameExt)) {
                            item.put("subType", 43);
                        } else if (FileUtils.isVisio(nameExt)) {
                            item.put("subType", 44);
                        }
                    }
                }
                // not used on RemoteDeviceFileListModel
                item.put("localFileId", "");
                item.put("isDirectory", fileInfo.isDir);
                // The suffix here is the extension parsed from the name, which may be empty,
                // rather than a stored field.
                item.put("suffix", nameExt);
                // The flagged field decides whether a thumbnail cache path or an empty string is
                // sent.
                if (fileInfo.flagged) {
                    String thumbPath = FileUtils.getScThumbCachePath(fileInfo.filePath);
                    item.put("thumbnail", thumbPath);
                } else {
                    item.put("thumbnail", "");
                }
                fileArray.put(item);
            }
            jsonObject.put("files", fileArray);
            return jsonObject;
        } catch (Throwable throwable) {
            // rethrow never returns normally; writing throw here only tells the compiler that this
            // path ends.
            throw rethrow(throwable);
        }
    }


    /**
     * Key, order and type are written under sourceTag, sourceType and total; parseAppFiles reads
     * these same names back into the same fields.
     */
    public static JSONObject toAppFilesJson(List<AppFile> appFileList) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray fileArray = new JSONArray();
        if (appFileList != null && appFileList.size() > 0) {
            for (AppFile appFile : appFileList) {
                JSONObject item = new JSONObject();
                item.put("sourceTag", appFile.getKey());
                item.put("sourceType", appFile.getOrder());
                item.put("total", appFile.getType());
                fileArray.put(item);
            }
        }
        jsonObject.put("files", fileArray);
        return jsonObject;
    }

    /**
     * Reads an array in the toAppFilesJson layout back into AppFile objects, with the same
     * key-to-field mapping; missing keys give 0 or an empty string. An element that is not an
     * object stops parsing through the logged exception, and the entries read before it are still
     * returned. A null array yields an empty list.
     */
    public static List<AppFile> parseAppFiles(JSONArray files) {
        List<AppFile> appFileList = new ArrayList<>();
        if (files != null) {
            try {
                if (files.length() > 0) {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject jsonObject = (JSONObject) files.get(i);
                        int sourceType = jsonObject.optInt("sourceType");
                        String sourceTag = jsonObject.optString("sourceTag");
                        int total = jsonObject.optInt("total");
                        AppFile appFile = new AppFile();
                        appFile.setType(total);
                        appFile.setOrder(sourceType);
                        appFile.setKey(sourceTag);
                        appFileList.add(appFile);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("ScUtils", "generalAppFilesByJson exception is:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return appFileList;
    }

    /**
     * Turns a "files" array into models tagged with the given remote registration id. Missing
     * numbers become 0, similarity defaults to 0.0 and strings default to empty. As in
     * parseAppFiles, a bad element stops the loop and the models built so far are returned.
     */
    public static List<RemoteDeviceFileListModel> parseRemoteFiles(String remoteDeRegId, JSONArray files) {
        List<RemoteDeviceFileListModel> remoteDeviceFileList = new ArrayList<>();
        if (files != null) {
            try {
                if (files.length() > 0) {
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject jsonObject = (JSONObject) files.get(i);
                        String id = jsonObject.optString("id");
                        String fileName = jsonObject.optString("name");
                        String fileDesc = jsonObject.optString("path");
                        long fileSize = jsonObject.optLong("size");
                        double similarity = jsonObject.optDouble("similarity", 0.0);
                        int searchSource = jsonObject.optInt("searchSource");
                        long timeStamp = jsonObject.optLong("modifyTime");
                        int type = jsonObject.optInt("type");
                        int subType = jsonObject.optInt("subType");
                        int sourceType = jsonObject.optInt("sourceType");
                        String sourceTag = jsonObject.optString("sourceTag");
                        boolean isDirectory = jsonObject.optBoolean("isDirectory");
                        String suffix = jsonObject.optString("suffix");
                        String thumbPath = jsonObject.optString("thumbnail");
                        RemoteDeviceFileListModel model = new RemoteDeviceFileListModel(
                                id,
                                remoteDeRegId,
                                fileName,
                                fileSize,
                                timeStamp,
                                type,
                                subType,
                                fileDesc,
                                thumbPath,
                                "",
                                similarity,
                                "",
                                searchSource);
                        model.setPath(fileDesc);
                        remoteDeviceFileList.add(model);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("ScUtils", "generalRemoteFileByJson exception is:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return remoteDeviceFileList;
    }

    /**
     * Wraps the given string as a File and asks FileProvider for its content uri under a fixed
     * authority. getUriForFile throws IllegalArgumentException when the path is not under a root
     * configured for that authority.
     */
    private static Uri getShareFileUri(String documentId) {
        LogUtil.d("ScUtils", "getFileUri from documentId=" + documentId);
        File file = new File(documentId);
        Uri fileUri = FileProvider.getUriForFile(ContextUtil.getContext(), "com.lenovo.hec.vault.nfsfileprovider", file);
        Log.e("ScUtils", "getFileUri fileUri" + fileUri);
        return fileUri;
    }

    /**
     * True only when the device reports online and its channel has a non-null local IP list.
     * Short-circuit evaluation means the channel is looked up only for online devices.
     */
    public static boolean isDeviceReachable(DeviceInfo deviceInfo) {
        return deviceInfo.getOnlineStatus()
                && RemoteShareManager.getInstance(ContextUtil.getContext()).getChannelInfo(deviceInfo.getDeRegId()).getLocalIp() != null;
    }

    /**
     * Serializes a BaseMsg for the feature with Gson and sends it as message type 1001 with a null
     * target id. A return value above 0 counts as success, which is only logged and not returned.
     */
    public static void launchFeature(int feature) {
        BaseMsg<Void> msg = new BaseMsg(feature);
        String data = new Gson().toJson(msg);
        boolean sendSuc = RemoteShareManager.getInstance(ContextUtil.getContext())
                .sendMsg(1001, null, data, "") > 0;
        Log.d("ScUtils", "launchFeature:" + sendSuc);
    }

    /**
     * Returns null when the device is not reachable. Otherwise the path is prefixed with the first
     * local IP and a colon. A PC path is kept as given; for other devices every occurrence of the
     * local external storage root is removed and /sdcard is put in front. With root R, the path
     * R/DCIM/a.jpg becomes ip:/sdcard/DCIM/a.jpg, and a path outside R such as /x becomes
     * ip:/sdcard/x.
     */
    public static Uri pathToShareHupUri(DeviceInfo deviceInfo, String filepath) {
        String deviceIp = null;
        String shareFilePath;
        if (isDeviceReachable(deviceInfo)) {
            deviceIp = RemoteShareManager.getInstance(ContextUtil.getContext()).getChannelInfo(deviceInfo.getDeRegId()).getLocalIp().get(0);
        }
        if (deviceIp == null) return null;
        if (deviceInfo.isPc()) {
            shareFilePath = deviceIp + ":" + filepath;
        } else {
            Log.d("ScUtils", "pathConvertShareHupUri: filepath " + filepath + "--" + Environment.getExternalStorageDirectory().getAbsolutePath());
            shareFilePath = deviceIp + ":/sdcard" + filepath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        }

        return getShareFileUri(shareFilePath);
    }

    /**
     * Asks the latest storage for quick entry apps with argument 1 and keeps only those whose key
     * is one of twelve fixed keys. Each kept app gets a fixed order from 1 to 12 and an index from
     * 0 to 11. The objects are updated after being added, which works because the list holds the
     * same instances.
     */
    public static List<AppFile> getQuickEntryApps() {
        List<AppFile> quickTargetApps = new ArrayList<>();
        LatestStorage latestStorage = (LatestStorage) StorageFactory.createStorage(ContextUtil.getContext(), IStorage.Name.LATEST);
        List<AppFile> allQuickApps = latestStorage.getQuickEntry(ContextUtil.getContext(), 1);
        for (AppFile appFile : allQuickApps) {
            switch (appFile.getKey()) {
                case "wechat":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(1);
                    appFile.setIndex(0);
                    break;
                case "qq_file":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(2);
                    appFile.setIndex(1);
                    break;
                case "ding_ding":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(3);
                    appFile.setIndex(2);
                    break;
                case "teams":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(4);
                    appFile.setIndex(3);
                    break;
                case "baidu_netdisk":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(5);
                    appFile.setIndex(4);
                    break;
                case "lenovo browser":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(6);
                    appFile.setIndex(5);
                    break;
                case "baidu":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(7);
                    appFile.setIndex(6);
                    break;
                case "uc_browser":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(8);
                    appFile.setIndex(7);
                    break;
                case "quark browser":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(9);
                    appFile.setIndex(8);
                    break;
                case "qq browser":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(10);
                    appFile.setIndex(9);
                    break;
                case "download":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(11);
                    appFile.setIndex(10);
                    break;
                case "desktop":
                    quickTargetApps.add(appFile);
                    appFile.setOrder(12);
                    appFile.setIndex(11);
                    break;
            }
        }
        // The sort key is getCount rather than the order just assigned. List.sort is stable, so
        // apps with equal counts keep the order in which the storage returned them.
        quickTargetApps.sort(Comparator.comparingInt(AppFile::getCount));
        return quickTargetApps;
    }

    /**
     * Only PC devices are handled; all others give null. The fixed provider prefix, followed by
     * the device's first local IP and a colon, is removed from the uri text, and the rest is
     * Base64-encoded from its platform-default bytes. A uri that does not contain that prefix is
     * encoded whole.
     */
    public static String uriToSharePath(DeviceInfo deviceInfo, Uri sharedUri) {
        if (deviceInfo.isPc()) {
            String deviceIp = RemoteShareManager.getInstance(ContextUtil.getContext()).getChannelInfo(deviceInfo.getDeRegId()).getLocalIp().get(0);
            String pathEnc = sharedUri.toString().replace("content://com.lenovo.hec.vault.nfsfileprovider/root/" + deviceIp + ":", "");
            LogUtil.d("ScUtils", "shareHupUriConvertSharePath is:" + pathEnc);
            return Base64Util.encode(pathEnc.getBytes());
        }
        return null;
    }

    /**
     * Does nothing when neither a uri nor a non-empty share path is given, or when the device is
     * not an online PC. A non-empty sharePath is used as given; otherwise the path comes from
     * uriToSharePath.
     */
    public static void unmountShareHupFile(DeviceInfo deviceInfo, Uri sharedUri, String sharePath) {
        if (sharedUri == null && (sharePath == null || sharePath.isEmpty()))
            return;
        if (deviceInfo.isPc() && deviceInfo.getOnlineStatus()) {
            ArrayList<String> fileUrls = new ArrayList<>();
            String path = (sharePath == null || sharePath.isEmpty()) ? uriToSharePath(deviceInfo, sharedUri) : sharePath;
            fileUrls.add(path);
            if (path == null) return;
            // The single path is packed with the current time in milliseconds as text and sent as
            // message type 168 to the device's registration id.
            ShareHupPackage shareHupPackage = new ShareHupPackage("1.0.1", "5004", String.valueOf(System.currentTimeMillis()), null, fileUrls, null, null);
            Log.e("ScUtils", "unMountShareHupFile: " + shareHupPackage.toString());
            RemoteShareManager.getInstance(ContextUtil.getContext()).sendMsg(168, deviceInfo.getDeRegId(), new Gson().toJson(shareHupPackage), "");
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it checks nothing at run time and the original
        // throwable is thrown as it is.
        throw (T) thrown;
    }

}
