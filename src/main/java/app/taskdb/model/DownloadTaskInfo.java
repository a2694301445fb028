package app.taskdb.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.syteza.filemanager.mirror.sync.FileIndexUploadTaskInfo;
import com.syteza.net.server.upload.block.FilePiece;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.File;
import java.util.Objects;

/**
 * One piece of a remote transfer task.
 */
@Entity(tableName = "task_info")
public class DownloadTaskInfo {

    @PrimaryKey(autoGenerate = true)
    private long id;

    private long localFileId;

    private String remoteLocalFileId = "";

    private String remoteTaskId = "";

    private int taskType;

    private long userId;

    private String extra;

    private int status;

    private int result;

    private String params;

    private long timestamp;

    private long modifyTime;

    private String sid = "";

    private String did = "";

    private String filePath = "";

    private String fileName = "";

    private long totalSize = -1L;

    private String dlDevice = "";

    private long fileModifiedTime;

    /** Request tag of the piece: file name, remote file id and task id, then the piece index. */
    private String tag = "";

    private String url;

    private String lastUpdateUrlTime;

    private int totalPieceCount;

    /** 1-based index of the piece. */
    private int index;

    private long start;

    private long end;

    private String downloadFolder;

    private float fraction;

    private long pieceSize;

    private long currentSize;

    private long writeSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalFileId() {
        return localFileId;
    }

    public void setLocalFileId(long localFileId) {
        this.localFileId = localFileId;
    }

    public String getRemoteLocalFileId() {
        return remoteLocalFileId;
    }

    public void setRemoteLocalFileId(String remoteLocalFileId) {
        this.remoteLocalFileId = remoteLocalFileId;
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

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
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

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getDlDevice() {
        return dlDevice;
    }

    public void setDlDevice(String dlDevice) {
        this.dlDevice = dlDevice;
    }

    public long getFileModifiedTime() {
        return fileModifiedTime;
    }

    public void setFileModifiedTime(long fileModifiedTime) {
        this.fileModifiedTime = fileModifiedTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLastUpdateUrlTime() {
        return lastUpdateUrlTime;
    }

    public void setLastUpdateUrlTime(String lastUpdateUrlTime) {
        this.lastUpdateUrlTime = lastUpdateUrlTime;
    }

    public int getTotalPieceCount() {
        return totalPieceCount;
    }

    public void setTotalPieceCount(int totalPieceCount) {
        this.totalPieceCount = totalPieceCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getDownloadFolder() {
        return downloadFolder;
    }

    public void setDownloadFolder(String downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    public float getFraction() {
        return fraction;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public long getPieceSize() {
        return pieceSize;
    }

    public void setPieceSize(long pieceSize) {
        this.pieceSize = pieceSize;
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

    /**
     * Builds the record of one upload piece. The size is that of the file on disk now.
     */
    public static DownloadTaskInfo fromPiece(FileIndexUploadTaskInfo info, FilePiece filePiece) {
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        taskInfo.setRemoteTaskId(info.getRemoteTaskId());
        taskInfo.setLocalFileId(info.getLocalFileId());
        taskInfo.setTaskType(info.getTaskType().ordinal());
        taskInfo.setUserId(info.getUserId());
        taskInfo.setSid(info.getSid());
        taskInfo.setDid(info.getDid());
        taskInfo.setUrl(info.getUrl());
        taskInfo.setFilePath(info.getFilePath());
        taskInfo.setFileName(info.getFileName());
        taskInfo.setTotalSize(filePiece.getFile().length());
        taskInfo.setDlDevice(info.getDlDevice());
        taskInfo.setFileModifiedTime(info.getModifyTime());
        taskInfo.setIndex(filePiece.getIndex());
        taskInfo.setStart(filePiece.getStart());
        taskInfo.setEnd(filePiece.getEnd());
        taskInfo.setTotalPieceCount(filePiece.getTotalPieceCount());
        return taskInfo;
    }

    /**
     * The download record of a task: the task's file id is the remote file id here, and
     * modifyTime takes the task's updateTime.
     */
    public static DownloadTaskInfo fillAndGetDownloadTaskInfo(Task2 task) {
        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
        taskInfo.setRemoteLocalFileId(task.getFileId());
        taskInfo.setFileName(task.getFileName());
        taskInfo.setFilePath(String.valueOf(task.getFilePath()));
        taskInfo.setModifyTime(task.getUpdateTime());
        taskInfo.setRemoteTaskId(task.getRemoteTaskId());
        taskInfo.setTotalPieceCount(task.getTotalPartCount());
        taskInfo.setTotalSize(task.getTotalSize());
        taskInfo.setTaskType(task.getTaskType());
        taskInfo.setSid(task.getSid());
        taskInfo.setDid(task.getDid());
        taskInfo.setUserId(task.getUserId());
        taskInfo.setDlDevice(task.getDlDevice());
        taskInfo.setFileModifiedTime(task.getFileModifiedTime());
        return taskInfo;
    }

    /**
     * The piece of the file that this record uploads, from the stored path and byte range.
     */
    public FilePiece genFilePiece() {
        return new FilePiece(new File(filePath), start, end, index, totalPieceCount);
    }

    /**
     * Pieces are the same when both the task and the tag agree.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DownloadTaskInfo
                && Objects.equals(remoteTaskId, ((DownloadTaskInfo) other).remoteTaskId)
                && Objects.equals(tag, ((DownloadTaskInfo) other).tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(remoteTaskId, tag);
    }

    /**
     * The record as JSON; pieceSize goes under "totalPieceSize", and null values leave their key
     * out.
     */
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("localFileId", localFileId);
            jsonObj.put("remoteLocalFileId", remoteLocalFileId);
            jsonObj.put("remoteTaskId", remoteTaskId);
            jsonObj.put("taskType", taskType);
            jsonObj.put("userId", userId);
            jsonObj.put("extra", extra);
            jsonObj.put("status", status);
            jsonObj.put("result", result);
            jsonObj.put("params", params);
            jsonObj.put("timestamp", timestamp);
            jsonObj.put("modifyTime", modifyTime);
            jsonObj.put("sid", sid);
            jsonObj.put("did", did);
            jsonObj.put("filePath", filePath);
            jsonObj.put("fileName", fileName);
            jsonObj.put("totalSize", totalSize);
            jsonObj.put("tag", tag);
            jsonObj.put("url", url);
            jsonObj.put("lastUpdateUrlTime", lastUpdateUrlTime);
            jsonObj.put("totalPieceCount", totalPieceCount);
            jsonObj.put("index", index);
            jsonObj.put("start", start);
            jsonObj.put("end", end);
            jsonObj.put("downloadFolder", downloadFolder);
            jsonObj.put("fraction", fraction);
            jsonObj.put("totalPieceSize", pieceSize);
            jsonObj.put("currentSize", currentSize);
            jsonObj.put("writeSize", writeSize);
            jsonObj.put("fileModifiedTime", fileModifiedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

}
