/*
 * Models one entry in a cloud file store, a file or a directory, as a parcelable value holding
 * server metadata, local paths, URLs and transfer state. Subclasses supply the server calls:
 * refreshing, querying download URLs, pushing and pulling content, and copying under a new name.
 * Identity rests on the file id: equals matches entries with the same non-null id, hashCode
 * follows it, and the id "-1" marks the root. copyFrom merges newer metadata into an existing
 * entry while keeping its transfer state, toJson writes a JSON snapshot, and getFullPath joins the
 * directory path with the name.
 */
package com.syteza.filemanager.sync;

import android.os.Parcelable;
import android.text.TextUtils;

import com.syteza.filemanager.sync.inter.LcgFarBool;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.sync.inter.LcpIProgressEvent;
import com.syteza.filemanager.sync.utils.ConflictStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import v6.OperationResult;

public abstract class LcgFile extends LcgFarBool implements Parcelable {
    /**
     * Conflict handling for this entry when a transfer meets a same-named file; SKIP until set
     * otherwise.
     */
    private ConflictStrategy strategy = ConflictStrategy.SKIP;
    protected int containsFiles;
    protected int containDir;
    /**
     * A value of 1 marks the entry as deleted; isDeleted tests for exactly 1.
     */
    protected int deleteFlag;
    protected int keepAliveRemainDays;
    protected long deletedTime;
    /**
     * May be null, in which case isDirectory is false and toJson writes the type as the string
     * "-1" instead of an ordinal.
     */
    protected LcgFileType fileType;
    protected String previewType;
    protected String fileId;
    protected String parentFileId;
    protected String fileName;
    protected String fileChecksum;
    /**
     * Exposed through getTimeModified and setLastUpdateTime.
     */
    protected long lastUpdateTime;
    protected long createTime;
    protected long timeAccess;
    protected long fileSize;
    protected String thumbUrl;
    protected double progress;
    /**
     * Transfer state starts IDLE; copyFrom never touches status or progress, so they survive a
     * metadata merge.
     */
    protected FileStatus status = FileStatus.IDLE;
    private boolean fromRemote = false;
    private boolean deviceRoot = false;
    protected int itemCount;
    protected int searchSource;
    protected double similarity;
    /**
     * Starts empty rather than null, so string output shows '' until a value is set.
     */
    protected String relativePathFromSelect = "";
    protected String downloadUrl;
    protected String playUrl;
    /**
     * Directory holding the entry; for the root it is the whole path, and for other entries the
     * name is appended to it.
     */
    protected String absoluteDirectoryPath;
    protected String relativeDirectoryPath;
    protected int syncVersion;
    /**
     * Root folder id of a private backup; set before the entry is handed to the backup pre-task.
     */
    protected String baseId;

    public LcgFile() {
    }

    public abstract void queryDownloadUrl();

    public abstract void queryDownloadUrl(boolean forPrivateUrl);

    public abstract void refresh(boolean force);

    public abstract v6.OperationResult syncPush(String localFile, boolean isPrivate, Map ex, LcpIProgressEvent callback) throws JSONException;

    public abstract v6.OperationResult syncPush(String localFileName, boolean isPrivate, InputStream inputStream, Map ex, LcpIProgressEvent callback) throws IOException, JSONException;

    public int getKeepAliveRemainDays() {
        return this.keepAliveRemainDays;
    }

    public int getSearchSource() {
        return this.searchSource;
    }

    public double getSimilarity() {
        return this.similarity;
    }

    public long getSize() {
        return this.fileSize;
    }

    public FileStatus getStatus() {
        return this.status;
    }

    public ConflictStrategy getStrategy() {
        return this.strategy;
    }

    public int getSyncVersion() {
        return this.syncVersion;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public long getTimeModified() {
        return this.lastUpdateTime;
    }

    public long getCreatedTime() {
        return this.createTime;
    }

    public boolean isDeleted() {
        return this.deleteFlag == 1;
    }

    public boolean isDeviceRoot() {
        return this.deviceRoot;
    }

    public boolean isDirectory() {
        return this.fileType == LcgFileType.DIRECTORY;
    }

    /**
     * The name, directory test and full path under the short names the screens read them by.
     */
    public String getName() {
        return this.fileName;
    }

    public boolean isDir() {
        return this.isDirectory();
    }

    public String getPath() {
        return this.getFullPath();
    }

    public boolean isFromRemote() {
        return this.fromRemote;
    }

    // the root entry carries the file id "-1"
    public boolean isRoot() {
        return "-1".equals(this.fileId);
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public String getAbsoluteDirectoryPath() {
        return absoluteDirectoryPath;
    }

    public void setAbsoluteDirectoryPath(String absoluteDirectoryPath) {
        this.absoluteDirectoryPath = absoluteDirectoryPath;
    }

    public void setDeviceRoot(boolean deviceRoot) {
        this.deviceRoot = deviceRoot;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileType(LcgFileType fileType) {
        this.fileType = fileType;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPreviewType(String previewType) {
        this.previewType = previewType;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setRelativeDirectoryPath(String relativeDirectoryPath) {
        this.relativeDirectoryPath = relativeDirectoryPath;
    }

    public void setRelativePathFromSelect(String relativePathFromSelect) {
        this.relativePathFromSelect = relativePathFromSelect;
    }

    public void setSize(long size) {
        this.fileSize = size;
    }

    @Override
    public boolean equals(Object other) {
        // Two entries match when the superclass already calls them equal, or when the other is an
        // LcgFile whose non-null id equals this id; ids "42" and "42" match even if the names
        // differ, while a null id on the other side never matches here.
        if (!super.equals(other)) {
            if (other instanceof LcgFile) {
                String otherFileId = ((LcgFile) other).fileId;
                if (otherFileId != null) {
                    boolean sameId = otherFileId.equals(this.fileId);
                    return sameId;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Entries with a non-null fileId hash by it, matching equals.
        return this.fileId != null ? this.fileId.hashCode() : super.hashCode();
    }

    public abstract LcgFile copyWithName(String name);

    public void setStatus(FileStatus status) {
        this.status = status;
    }

    public void setStrategy(ConflictStrategy strategy) {
        this.strategy = strategy;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    // neither a directory nor an image or video preview
    public boolean isGeneralFile() {
        // A null previewType fails both equalsIgnoreCase tests, so a non-directory with no preview
        // type counts as general; previewType "IMAGE" does not count, since the test ignores case.
        return !this.isDirectory() && !"image".equalsIgnoreCase(this.previewType) && !"video".equalsIgnoreCase(this.previewType);
    }

    public void copyFrom(LcgFile file) {
        // A null source leaves this entry unchanged.
        if (file == null) {
        } else {
            // Copies identity, type, times, size, paths, counts and the remote flag; previewType,
            // status, progress, playUrl, syncVersion, keepAliveRemainDays and baseId keep their
            // current values.
            this.strategy = file.strategy;
            this.deleteFlag = file.deleteFlag;
            this.deletedTime = file.deletedTime;
            this.fileType = file.fileType;
            this.fileId = file.fileId;
            this.parentFileId = file.parentFileId;
            this.fileName = file.fileName;
            this.fileChecksum = file.fileChecksum;
            this.lastUpdateTime = file.lastUpdateTime;
            this.createTime = file.createTime;
            this.timeAccess = file.timeAccess;
            this.fileSize = file.fileSize;
            // The thumbnail and download URLs are replaced only when the source has a non-empty
            // value, so a source lacking them does not wipe URLs this entry already holds.
            if (!TextUtils.isEmpty(file.thumbUrl)) {
                this.thumbUrl = file.thumbUrl;
            }
            this.relativeDirectoryPath = file.relativeDirectoryPath;
            this.absoluteDirectoryPath = file.absoluteDirectoryPath;
            this.containsFiles = file.containsFiles;
            this.containDir = file.containDir;
            this.fromRemote = file.fromRemote;
            if (!TextUtils.isEmpty(file.downloadUrl)) {
                this.downloadUrl = file.downloadUrl;
            }

        }
    }

    public String getFullPath() {
        String fullPath;
        // The root entry's path is its directory path alone, with no name appended.
        if (this.isRoot()) {
            fullPath = this.absoluteDirectoryPath;
        } else {
            StringBuilder builder = (new StringBuilder()).append(this.absoluteDirectoryPath);
            String separator;
            // Avoids a double slash: directory "/a/b" or "/a/b/" with name "c.txt" both give
            // "/a/b/c.txt".
            if (this.absoluteDirectoryPath != null && this.absoluteDirectoryPath.endsWith("/")) {
                separator = "";
            } else {
                separator = "/";
            }

            fullPath = builder.append(separator).append(this.fileName).toString();
        }

        return fullPath;
    }

    public int getContainDir() {
        return this.containDir;
    }

    public int getContainsFiles() {
        return this.containsFiles;
    }

    public long getDeletedTime() {
        return this.deletedTime;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getPlayUrl() {
        return this.playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String toJson() {
        JSONObject json = new JSONObject();

        String result;
        try {
            LcgFileType type = this.fileType;
            Object typeValue;
            // A null type is written as the string "-1"; otherwise the enum ordinal is written,
            // which LcgFileType.valueOf(int) maps back, such as 0 for DIRECTORY.
            if (null == type) {
                typeValue = "-1";
            } else {
                typeValue = type.ordinal();
            }

            json.put("fileType", typeValue);
            json.put("fileId", this.fileId);
            json.put("parentFileId", this.parentFileId);
            json.put("fileName", this.fileName);
            json.put("fileChecksum", this.fileChecksum);
            json.put("lastUpdateTime", this.lastUpdateTime);
            json.put("createTime", this.createTime);
            json.put("timeAccess", this.timeAccess);
            json.put("fileSize", this.fileSize);
            json.put("thumbUrl", this.thumbUrl);
            json.put("absoluteDirectoryPath", this.absoluteDirectoryPath);
            json.put("syncVersion", this.syncVersion);
            json.put("relativeDirectoryPath", this.relativeDirectoryPath);
            json.put("downloadUrl", this.downloadUrl);
            json.put("playUrl", this.playUrl);
            // Some keys differ from the field names: containsFiles is written as "fileNumber" and
            // fromRemote as "isRemote".
            json.put("fileNumber", this.containsFiles);
            json.put("strategy", this.strategy.name());
            json.put("keepAliveRemainDays", this.keepAliveRemainDays);
            json.put("previewType", this.previewType);
            json.put("isRemote", this.fromRemote);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = json.toString();
        return result;
    }

    public String getBaseId() {
        return this.baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public String getFileId() {
        return this.fileId;
    }

    public LcgFileType getFileType() {
        return this.fileType;
    }

    @Override
    public String toString() {
        // The debug string labels some fields by other names: fileChecksum as md5, lastUpdateTime
        // as timeModified and fromRemote as isFromRemoteRevsert.
        return "LcgFile{strategy=" + this.strategy + ", contains=" + this.containsFiles + ", containDir=" + this.containDir + ", delete=" + this.deleteFlag + ", remainDays=" + this.keepAliveRemainDays + ", deletedTime=" + this.deletedTime + ", fileType=" + this.fileType + ", previewType=" + "'" + this.previewType + '\'' + ", fileId=" + "'" + this.fileId + '\'' + ", parentFileId=" + "'" + this.parentFileId + '\'' + ", name=" + "'" + this.fileName + '\'' + ", md5=" + "'" + this.fileChecksum + '\'' + ", timeModified=" + this.lastUpdateTime + ", timeCreated=" + this.createTime + ", timeAccess=" + this.timeAccess + ", size=" + this.fileSize + ", thumbUrl=" + "'" + this.thumbUrl + '\'' + ", progress=" + this.progress + ", status=" + this.status + ", isFromRemoteRevsert=" + this.fromRemote + ", deviceRoot=" + this.deviceRoot + ", itemCount=" + this.itemCount + ", searchSource=" + this.searchSource + ", similarity=" + this.similarity + ", relativePathFromSelect=" + "'" + this.relativePathFromSelect + '\'' + ", downloadUrl=" + "'" + this.downloadUrl + '\'' + ", playUrl=" + "'" + this.playUrl + '\'' + ", absoluteDirectoryPath=" + "'" + this.absoluteDirectoryPath + '\'' + ", relativeDirectoryPath=" + "'" + this.relativeDirectoryPath + '\'' + ", syncVersion=" + this.syncVersion + '}';
    }

    public String getFileChecksum() {
        return this.fileChecksum;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getParentFileId() {
        return this.parentFileId;
    }

    public String getPreviewType() {
        return this.previewType;
    }

    public double getProgress() {
        return this.progress;
    }

    public String getRelativePathFromSelect() {
        return this.relativePathFromSelect;
    }

    public abstract v6.OperationResult syncPull(String localFile, boolean isPrivate, Map ex, LcpIProgressEvent event);

    /**
     * Transfer stage of an entry, held in status; every new entry starts IDLE.
     */
    public static enum FileStatus {
        IDLE,
        WAIT_UP,
        WAIT_DOWN,
        UPLOADING,
        DOWNLOADING,
        ON_SERVER;

    }
}
