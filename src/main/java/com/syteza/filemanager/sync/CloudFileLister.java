/*
 * Defines the contract for a remote file store that lists, searches, transfers and manages LcgFile
 * entries, with each mutating call returning an OperationResult. The lister itself extends
 * OperationResult, so it carries its own success flag, code and message. It also holds a paging
 * cursor, a page size and a used-versus-total size pair, from which isFinished and
 * getRemainingSize are derived. The entry-based upload and download calls are thin wrappers that
 * pass the target entry's id to the abstract by-id variants that subclasses implement.
 */
package com.syteza.filemanager.sync;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import v6.OperationResult;

public abstract class CloudFileLister extends OperationResult {
    /**
     * The cursor, sizes and page size are never assigned in this class; their values come from
     * subclasses and are only read here.
     */
    protected String cursor;
    protected long totalSize;
    protected long userSize;
    protected int pageSize;
    private String rootId;
    public long timeoutMillis;

    protected CloudFileLister() {
        // A fresh lister reports success with code 200 and an empty message until a subclass
        // records otherwise; the root id starts as "-1", the same id LcgFile.isRoot treats as
        // root.
        this.setSuccess(true);
        this.setCode(200);
        this.setMessage("");
        this.rootId = "-1";
    }

    public String getCursor() {
        return this.cursor;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public long getUserSize() {
        return this.userSize;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public boolean isFinished() {
        long total = this.totalSize;
        // A total of zero or less counts as finished, so an unknown total never reads as in
        // progress; userSize 1000 with totalSize 1000 is finished, while 999 is not.
        return total <= 0L || this.userSize >= total;
    }

    // -1 when the total is unknown or already exceeded
    public long getRemainingSize() {
        // For userSize 300 and totalSize 1000 the result is 700; equal sizes give 0.
        boolean withinTotal = this.userSize <= this.totalSize;
        long remaining;
        if (withinTotal) {
            long total = this.totalSize;
            if (total > 0L) {
                remaining = total - this.userSize;
                return remaining;
            }
        }

        remaining = -1L;
        return remaining;
    }

    public OperationResult uploadFiles(LcgFile target, boolean overwrite, LcgFile... files) {
        // The target must not be null, as its id is read directly and the whole transfer is keyed
        // by that id.
        return this.uploadFilesById(target.getFileId(), overwrite, files);
    }

    public OperationResult downloadFiles(LcgFile target, boolean overwrite, LcgFile... files) {
        return this.downloadFilesById(target.getFileId(), overwrite, files);
    }

    public abstract List<LcgFile> listFiles(LcgFile directory, Boolean refresh);

    public abstract OperationResult renameFile(String newName, LcgFile file, boolean overwrite);

    public abstract OperationResult moveFiles(LcgFile target, Collection<LcgFile> sources, boolean overwrite, LcgFile... files);

    public abstract OperationResult deleteFiles(LcgFile... files);

    public abstract OperationResult recoverFiles(LcgFile... files);

    public abstract OperationResult copyFilesTo(String target, LcgFile... files);

    public abstract String getFileUrl(LcgFile file);

    public abstract void cancel();

    public abstract OperationResult createDirectory(String name, LcgFile parent, Boolean overwrite);

    public abstract LcgFile getRootFile();

    public abstract List<LcgFile> searchFiles(String keyword, LcgFile directory);

    public abstract OperationResult uploadFile(LcgFile file, boolean overwrite, String target, Map params, com.syteza.net.server.ProgressListener listener);

    public abstract OperationResult downloadFile(String target, boolean overwrite, LcgFile file, Map params, com.syteza.net.server.ProgressListener listener) throws JSONException;

    public abstract OperationResult uploadStream(String target, boolean overwrite, InputStream input, LcgFile file, Map params, com.syteza.net.server.ProgressListener listener) throws IOException, JSONException;

    public abstract OperationResult uploadFilesById(String targetId, boolean overwrite, LcgFile... files);

    public abstract OperationResult pauseFiles(LcgFile... files);

    public abstract OperationResult downloadFilesById(String targetId, boolean overwrite, LcgFile... files);

    public abstract OperationResult resumeFiles(LcgFile... files);

    public abstract Map<String, Integer> getFileCounts(Set<String> ids);

    public abstract OperationResult cancelFiles(LcgFile... files);

    public abstract OperationResult copyFilesToId(String targetId, LcgFile... files);

    public abstract String buildManifest(List<LcgFile> files, String first, String second, long value, boolean flag);

    public abstract LcgFile findFileByPath(String path, boolean refresh);

    public abstract LcgFile findFileById(String id);

    public abstract List<LcgFile> getAllFiles();

    public String describeProgress() {
        // Yields for example "userSize = 300, totalSize = 1000".
        return "userSize = " + this.userSize + ", totalSize = " + this.totalSize;
    }
}
