package app.taskdb.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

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

    public static final int THUMB_UNUPLOAD = 0;
    public static final int THUMB_UPLOADED = 1;
    public static final int SYNC_UNUPLOAD = 0;
    public static final int SYNC_UPLOADED = 1;
    public static final int FILE_STATUS_DEL = 0;
    public static final int FILE_STATUS_ADD = 1;
    public static final int FILE_STATUS_UPDATE = 2;

}
