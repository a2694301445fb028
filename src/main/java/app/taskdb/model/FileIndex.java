package app.taskdb.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Objects;

/**
 * A local file indexed for the remote devices.
 */
@Entity(tableName = "file_index")
public class FileIndex {

    @PrimaryKey(autoGenerate = true)
    private long id;

    /** MediaStore id of the file. */
    private long fileId;

    private String fileName;

    private String filePath = "";

    private int fileType;

    private String fileSuffix = "";

    private long fileSize;

    private long modifiedTimeMillis;

    private String thumbPath;

    private boolean hasThumb;

    private long mediaTime;

    private int height;

    private int width;

    private String mimeType;

    private String sourceName;

    private int sourceType;

    /** SYNC_UNUPLOAD or SYNC_UPLOADED. */
    private int sync;

    /** THUMB_UNUPLOAD or THUMB_UPLOADED. */
    private int thumbUploaded;

    /** FILE_STATUS_DEL, FILE_STATUS_ADD or FILE_STATUS_UPDATE. */
    private int fileStatus = FILE_STATUS_ADD;

    private long userId;

    /** True for a folder; not stored, the index holds files only. */
    @Ignore
    private boolean isDir;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getModifiedTimeMillis() {
        return modifiedTimeMillis;
    }

    public void setModifiedTimeMillis(long modifiedTimeMillis) {
        this.modifiedTimeMillis = modifiedTimeMillis;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isHasThumb() {
        return hasThumb;
    }

    public void setHasThumb(boolean hasThumb) {
        this.hasThumb = hasThumb;
    }

    public long getMediaTime() {
        return mediaTime;
    }

    public void setMediaTime(long mediaTime) {
        this.mediaTime = mediaTime;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getThumbUploaded() {
        return thumbUploaded;
    }

    public void setThumbUploaded(int thumbUploaded) {
        this.thumbUploaded = thumbUploaded;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setIsDir(boolean isDir) {
        this.isDir = isDir;
    }

    public static final int THUMB_UNUPLOAD = 0;
    public static final int THUMB_UPLOADED = 1;
    public static final int SYNC_UNUPLOAD = 0;
    public static final int SYNC_UPLOADED = 1;
    public static final int FILE_STATUS_DEL = 0;
    public static final int FILE_STATUS_ADD = 1;
    public static final int FILE_STATUS_UPDATE = 2;

    /**
     * Same file as another record: media id, name, size, path, MIME type and modification time
     * agree. The row id and the sync and thumbnail state are not compared, so a stored row can be
     * matched with a freshly scanned one.
     */
    public boolean isSameFile(FileIndex other) {
        return fileId == other.fileId && Objects.equals(fileName, other.fileName)
                && fileSize == other.fileSize && Objects.equals(filePath, other.filePath)
                && Objects.equals(mimeType, other.mimeType)
                && modifiedTimeMillis == other.modifiedTimeMillis;
    }

    /**
     * The record as JSON; hasThumb is left out, and null values leave their key out.
     */
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", id);
            jsonObj.put("fileId", fileId);
            jsonObj.put("fileName", fileName);
            jsonObj.put("filePath", filePath);
            jsonObj.put("fileType", fileType);
            jsonObj.put("fileSuffix", fileSuffix);
            jsonObj.put("fileSize", fileSize);
            jsonObj.put("modifiedTimeMillis", modifiedTimeMillis);
            jsonObj.put("thumbPath", thumbPath);
            jsonObj.put("mediaTime", mediaTime);
            jsonObj.put("height", height);
            jsonObj.put("width", width);
            jsonObj.put("mimeType", mimeType);
            jsonObj.put("sourceName", sourceName);
            jsonObj.put("sourceType", sourceType);
            jsonObj.put("sync", sync);
            jsonObj.put("thumbUploaded", thumbUploaded);
            jsonObj.put("fileStatus", fileStatus);
            jsonObj.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public String toString() {
        return "_id " + id + " fileId " + fileId + " fileName " + fileName + " filePath " + filePath
                + " fileSize " + fileSize + " modifiedTimeMillis " + modifiedTimeMillis
                + " hasThumb " + hasThumb + " mediaTime " + mediaTime + " height " + height
                + " width " + width + " mimeType " + mimeType + " sourceName " + sourceName
                + " sourceType " + sourceType + " sync " + sync + " thumbUploaded " + thumbUploaded
                + " fileStatus " + fileStatus + " userId " + userId;
    }

    /**
     * Equal when every field is, the row id included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileIndex)) return false;
        FileIndex other = (FileIndex) o;
        return id == other.id && fileId == other.fileId && Objects.equals(fileName, other.fileName)
                && Objects.equals(filePath, other.filePath) && fileType == other.fileType
                && Objects.equals(fileSuffix, other.fileSuffix) && fileSize == other.fileSize
                && modifiedTimeMillis == other.modifiedTimeMillis
                && Objects.equals(thumbPath, other.thumbPath) && hasThumb == other.hasThumb
                && mediaTime == other.mediaTime && height == other.height && width == other.width
                && Objects.equals(mimeType, other.mimeType)
                && Objects.equals(sourceName, other.sourceName) && sourceType == other.sourceType
                && sync == other.sync && thumbUploaded == other.thumbUploaded
                && fileStatus == other.fileStatus && userId == other.userId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, fileId, fileName, filePath, fileType, fileSuffix, fileSize,
                modifiedTimeMillis, thumbPath, hasThumb, mediaTime, height, width, mimeType,
                sourceName, sourceType, sync, thumbUploaded, fileStatus, userId);
    }

}
