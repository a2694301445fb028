package app.taskdb.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A file downloaded from a remote device.
 */
@Entity(tableName = "local_record")
public class LocalRecord {

    private long id;

    /** Id of the file on the remote device. */
    @ColumnInfo(name = "fileId")
    private String localPath = "";

    /** Task id of the download. */
    @ColumnInfo(name = "remoteTaskId")
    private String remotePath = "";

    private int taskType;

    /** Time the record was made; the retention queries use it. */
    @ColumnInfo(name = "createTime")
    private long startTime;

    /** Device id of the source. */
    @ColumnInfo(name = "deviceId")
    private String fileName = "";

    /** Name of the source device. */
    @ColumnInfo(name = "didDes")
    private String thumbPath = "";

    /** Path of the file on the remote device. */
    @ColumnInfo(name = "remotefilePath")
    private String md5 = "";

    /** Name of the downloaded file; the key of the table. */
    @PrimaryKey(autoGenerate = false)
    @NonNull
    @ColumnInfo(name = "localFileName")
    private String uniqueKey = "";

    /** Name of the file on the remote device. */
    @ColumnInfo(name = "remoteFileName")
    private String extra = "";

    /** Size of the downloaded file. */
    @ColumnInfo(name = "totalSize")
    private long endTime;

    /** Modification time of the file on the remote device. */
    @ColumnInfo(name = "remoteModifiedTime")
    private long updateTime;

    /** Modification time of the downloaded file. */
    @ColumnInfo(name = "localModifiedTime")
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
