package app.taskdb.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Objects;

/**
 * One remote transfer task (download, upload, preview, delete) of the mirror feature.
 */
@Entity(tableName = "task")
public class Task2 {

    /** Row id, given by the database on insert. */
    @PrimaryKey(autoGenerate = true)
    private long id;

    /** Id of the file on the remote device. */
    private String fileId = "";

    /** Task id shared with the remote device. */
    private String remoteTaskId = "";

    /** Ordinal of RemoteTaskUtil.TaskType. */
    private int taskType;

    private long userId;

    private String extra;

    /** -1 created, 0 prepared, 1 resumed, 2 finished. */
    private int status = -1;

    /** 0 success, 1 failure, -1 not finished. */
    private int result = -1;

    private String errMsg = "";

    private long createTime;

    private long updateTime;

    private long endTime;

    /** Sid of the message that started the transfer. */
    private String sid = "";

    /** Device id of the source. */
    private String did = "";

    /** Name of the source device. */
    private String didDes = "";

    private String filePath = "";

    private String fileName = "";

    /** Thumbnail url of the file, kept in the thumbnail column. */
    @ColumnInfo(name = "thumbnail")
    private String remark = "";

    private long totalSize;

    private int totalPartCount;

    /** Type of the device that downloads. */
    private String dlDevice = "";

    private long currentSize;

    private long writeSize;

    private float fraction;

    /** Average speed in KB/s. */
    private float averageSpeed;

    /** True for preview tasks that the task list does not show. */
    private boolean invisibleTask;

    private long fileModifiedTime;

    private String fileIndexId = "";

    /** Share path given by smart connect. */
    @ColumnInfo(name = "sharePathFromSC")
    private String sharePath = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getRemoteTaskId() {
        return remoteTaskId;
    }

    public void setRemoteTaskId(String remoteTaskId) {
        this.remoteTaskId = remoteTaskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDidDes() {
        return didDes;
    }

    public void setDidDes(String didDes) {
        this.didDes = didDes;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalPartCount() {
        return totalPartCount;
    }

    public void setTotalPartCount(int totalPartCount) {
        this.totalPartCount = totalPartCount;
    }

    public String getDlDevice() {
        return dlDevice;
    }

    public void setDlDevice(String dlDevice) {
        this.dlDevice = dlDevice;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getWriteSize() {
        return writeSize;
    }

    public void setWriteSize(long writeSize) {
        this.writeSize = writeSize;
    }

    public float getFraction() {
        return fraction;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public boolean isInvisibleTask() {
        return invisibleTask;
    }

    public void setInvisibleTask(boolean invisibleTask) {
        this.invisibleTask = invisibleTask;
    }

    public long getFileModifiedTime() {
        return fileModifiedTime;
    }

    public void setFileModifiedTime(long fileModifiedTime) {
        this.fileModifiedTime = fileModifiedTime;
    }

    public String getFileIndexId() {
        return fileIndexId;
    }

    public void setFileIndexId(String fileIndexId) {
        this.fileIndexId = fileIndexId;
    }

    public String getSharePath() {
        return sharePath;
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }

    /**
     * Two tasks are the same task when they share remoteTaskId; the other fields may differ
     * between a stale and a fresh copy.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Task2 && Objects.equals(remoteTaskId, ((Task2) other).remoteTaskId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(remoteTaskId);
    }

    /**
     * The task as JSON; null values leave their key out.
     */
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("fileId", fileId);
            jsonObj.put("remoteTaskId", remoteTaskId);
            jsonObj.put("taskType", taskType);
            jsonObj.put("userId", userId);
            jsonObj.put("extra", extra);
            jsonObj.put("status", status);
            jsonObj.put("result", result);
            jsonObj.put("errMsg", errMsg);
            jsonObj.put("createTime", createTime);
            jsonObj.put("updateTime", updateTime);
            jsonObj.put("endTime", endTime);
            jsonObj.put("sid", sid);
            jsonObj.put("did", did);
            jsonObj.put("didDes", didDes);
            jsonObj.put("filePath", filePath);
            jsonObj.put("fileName", fileName);
            jsonObj.put("totalSize", totalSize);
            jsonObj.put("totalPartCount", totalPartCount);
            jsonObj.put("dlDevice", dlDevice);
            jsonObj.put("currentSize", currentSize);
            jsonObj.put("writeSize", writeSize);
            jsonObj.put("fraction", fraction);
            jsonObj.put("averageSpeed", averageSpeed);
            jsonObj.put("invisibleTask", invisibleTask);
            jsonObj.put("fileModifiedTime", fileModifiedTime);
            jsonObj.put("fileIndexId", fileIndexId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
