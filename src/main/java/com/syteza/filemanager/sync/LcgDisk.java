/*
 * Abstract cloud disk that is itself an LcgFarBool result and also holds the capacity and usage
 * figures read by available() and overflow(). Subclasses supply the actual operations: mounting,
 * listing, fetching, renaming, deleting, copying, moving, recycling, uploading, downloading,
 * sharing and searching. Several concrete overloads hand off to an abstract overload, so a
 * subclass only writes the fuller form. They do this either by using fetchRoot() as the default
 * parent or target, or by turning a target LcgFile into its file id.
 */
package com.syteza.filemanager.sync;

import com.syteza.filemanager.sync.inter.LcgFarBool;
import com.syteza.filemanager.sync.inter.LcpIProgressEvent;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 云盘
 */
public abstract class LcgDisk extends LcgFarBool {
    String desc;
    String diskId;
    int status;
    long timeCreated;
    long timeModification;
    long timeAccess;
    private String mountedDir;// 挂载点
    /**
     * Public and read by no method here; callers set and read it directly.
     */
    public long needSize;// 表示需要扩容的大小
    private String rootFileId;//和当前用户相关的云盘根目录ID

    /**
     * Protected so subclasses can fill them. available() and overflow() treat a totalSize of zero
     * or less as having no usable space.
     */
    protected long totalSize;
    protected long usedSize;
    protected String expired;
    protected int vipLevel;
    protected int fileCount;

    /**
     * 网盘容量
     *
     * @return
     */
    public long getTotalSize() {
        return totalSize;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * 网盘文件数
     */
    public int getFileCount() {
        return fileCount;
    }

    /**
     * 网盘用户已用空间
     *
     * @return
     */
    public long getUsedSize() {
        return usedSize;
    }

    /**
     * 网盘可用空间
     *
     * @return
     */
    public long available() {
        // Returns free space only when the figures are consistent. Total 100 and used 30 gives 70,
        // and used equal to total gives 0. Used 120, or a total of 0, gives -1, so callers must
        // check for -1 before treating the result as a size.
        if (usedSize <= totalSize && totalSize > 0)
            return totalSize - usedSize;
        return -1l;
    }

    /**
     * 网盘空间是否已经用完
     *
     * @return
     */
    public boolean overflow() {
        // A disk that is exactly full counts as overflowing: total 100 and used 100 gives true
        // while available() returns 0. A zero or negative total also reports true.
        if (totalSize <= 0 || usedSize >= totalSize) return true;
        return false;
    }

    /**
     * LcgDisk描述信息
     *
     * @return
     */
    public String detail() {
        return "userSize = " + usedSize + ", totalSize = " + totalSize;
    }

    /**
     * 该云盘是否合法可用
     *
     * @return
     */
    public boolean isValid() {
        // The base class accepts every disk; subclasses may override this with real checks.
        return true;
    }

    /**
     * A new disk starts as a successful result with code 200 and an empty message, and its root
     * file id starts as "-1".
     */
    protected LcgDisk() {
        setSuccess(true);
        setCode(200);
        setMessage("");
        rootFileId = "-1";
    }

    public abstract void refresh();


    /**
     * 挂载该LcgDisk
     *
     * @return
     */

    protected abstract LcgDisk mount(String mountedDir);

    /**
     * 卸载该LcgDisk
     */
    public abstract void unMount();

    /**
     * 查询云根目录
     *
     * @return
     */
    public abstract LcgFile fetchRoot();




    /**
     * 根据文件ID 来快速搜索单个文件或者文件夹,注意:快速搜索,未必获取到所有信息
     *
     * @param fileId
     * @param isDirectory
     * @return
     */
    public abstract LcgFile fetchFile(String fileId, boolean isDirectory);

    /**
     * 根据路径查找文件目录, 是相对路径还是绝对路径这个和具体需求相关.
     *
     * @param path
     * @return
     */
    public abstract LcgFile fetchPath(String path);

    /**
     * 返回该目录信息
     *
     * @param dirFile
     * @return
     */
    public abstract String queryDir(LcgFile dirFile);

    /**
     * 获取某个目录下的所有文件,包含目录
     * 默认不包含回收文件
     *
     * @param parentFile
     * @return
     */
    public List<LcgFile> fetchSubFiles(LcgFile parentFile) {
        // The default excludes recycled files by passing false to the abstract overload.
        return fetchSubFiles(parentFile, false);
    }

    /**
     * 获取某个目录下的所有文件,包含目录
     *
     * @param parentFile
     * @param isRecyclePackage 是否包含回收文件
     * @return
     */
    public abstract List<LcgFile> fetchSubFiles(LcgFile parentFile, Boolean isRecyclePackage);

    /**
     * 获取回收站文件列表
     *
     * @return
     */
    public abstract List<LcgFile> fetchRecycleFiles();

    /**
     * 重命名
     * 注意:文件和文件夹disk和根目录调用逻辑不一样.
     *
     * @param newName
     * @return
     */
    public LcgFarBool rename(String newName) {
        // Calls fetchRoot() on every use and renames that root through the abstract overload,
        // passing false for isDirectory.
        return rename(newName, fetchRoot(), false);
    }

    /**
     * 文件重命名
     *
     * @param newName
     * @param copyFile
     * @param isDirectory 是否为目录
     * @return
     */
    public abstract LcgFarBool rename(String newName, LcgFile copyFile, Boolean isDirectory);

    /**
     * 该网盘创建目录
     *
     * @param path 可以是路径,也可以只是文件夹名
     * @return
     */

    public LcgFarBool makeFolder(String path, boolean isPrivacy) {
        // Resolves the parent with fetchRoot() on each call, so the folder is made under whatever
        // the root lookup returns.
        return makeFolder(path, fetchRoot(), isPrivacy);
    }

    /**
     * 该网盘创建目录
     *
     * @param path 可以是路径,也可以只是文件夹名
     * @return
     */
    public abstract LcgFarBool makeFolder(String path, LcgFile parent, boolean isPrivacy);

    /**
     * 批量删除
     *
     * @param files
     * @return
     */
    public abstract LcgFarBool batchDelete(LcgFile... files);

    /**
     * 通过 云  计算  批量清空 目录
     */
    public abstract LcgFarBool cloudBatchEmptyDirDelete(LcgFile... files);

    /**
     * 通过 云  计算  批量清空 目录
     */
    public abstract LcgFarBool privacyBatchEmptyDirDelete(LcgFile... files);

    /**
     * 从私密空间删除文件【物理删除.彻底删除】
     *
     * @param lcgFiles
     * @return
     */
    public abstract LcgFarBool privacyFileDelete(LcgFile... lcgFiles);

    /**
     * 复制到某个文件
     *
     * @param copyFile
     * @param pasteToFile
     * @return
     */
    public abstract LcgFarBool pasteCheck(LcgFile copyFile, Collection<LcgFile> pasteToFile, boolean isOutClipBoard, LcgFile... checkFiles);

    /**
     * 复制到某个位置
     *
     * @param uploadTo 网盘中的目标文件
     * @return
     */
    public abstract LcgFarBool syncUploadFile(String uploadFor, boolean isOutClipBoard, LcgFile uploadTo, Map headers, LcpIProgressEvent progressEvent) throws Throwable;

    public abstract LcgFarBool syncUploadFile(String uploadFor, boolean isOutClipBoard, InputStream inputStream, LcgFile uploadTo, Map headers, LcpIProgressEvent progressEvent) throws Throwable;

    public abstract LcgFarBool syncDownFile(LcgFile lcgFile, boolean isOutClipBoard, String localPath, Map params, LcpIProgressEvent progressEvent) throws Throwable;

    public LcgFarBool batchCopy(LcgFile copyTo, boolean isOutClipBoard, LcgFile... copyFile) {
        // Copies into the target by its file id. A null copyTo throws NullPointerException before
        // the subclass is reached.
        return batchCopy(copyTo.getFileId(), isOutClipBoard, copyFile);
    }

    public abstract LcgFarBool batchCopy(String copyToFileID, boolean isOutClipBoard, LcgFile... copyFile);

    public LcgFarBool batchMove(LcgFile moveTo, boolean isOutClipBoard, LcgFile... moveFile) {
        // Same as batchCopy: moves by the target's file id, and a null moveTo throws before the
        // subclass runs.
        return batchMove(moveTo.getFileId(), isOutClipBoard, moveFile);
    }

    public abstract LcgFarBool batchMove(String moveToFileID, boolean isOutClipBoard, LcgFile... moveFile);

    public abstract LcgFarBool batchRecovery(LcgFile... recoveryFile);

    public abstract LcgFarBool privacyFileToCloud(String rPath, LcgFile... privacyFiles);

    public abstract LcgFarBool cloudFileToPrivacy(String rPath, LcgFile... cloudFiles);

    /**
     * 批量查看子文件的文件状态。
     *
     * @param batchFiles 需要搜索的文件列表
     * @return <String:LcgDiskFile InnerId,Integer:status>
     */
    public abstract Map<String, Integer> childrenStatQuery(Set<String> batchFiles);

    /**
     * 查询媒体文件的播放路径
     *
     * @param mediaFile
     */
    public abstract void getVideoPlayPath(LcgFile mediaFile);

    /**
     * 分享文件
     *
     * @param shareFiles
     * @param shareTitle
     * @param sharePassword
     * @param expireTime
     * @param sharePasswordEnable
     * @return
     */
    public abstract String createShareLink(List<LcgFile> shareFiles, String shareTitle, String sharePassword, long expireTime, boolean sharePasswordEnable);


    /**
     * 在根目录下搜索
     *
     * @param keyword
     * @param progressEvent
     */
    public void search(String keyword, LcpIProgressEvent progressEvent) {
        // Fetches the root first and searches from it; this form returns nothing, unlike the
        // two-argument search that returns a list.
        search(keyword, fetchRoot(), progressEvent);
    }

    public abstract void search(String keyword, LcgFile lcgFile, LcpIProgressEvent progressEvent);

    /**
     * 搜索
     *
     * @param keyword
     * @param lcgFile
     * @return
     */
    public abstract List<LcgFile> search(String keyword, LcgFile lcgFile);
}
