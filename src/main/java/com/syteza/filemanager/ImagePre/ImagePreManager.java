/*
 * Finds a path or URL to show for each image preview item on a background thread pool and reports
 * it through the item holder's onPathStatus. A shared singleton owns the pool. addTask wraps a
 * holder in an ImagePreLoadTask, whose run method first checks whether the holder is already
 * loaded and then branches on the item's device type. Local files give their own path, and cloud
 * files use a cached copy before a download or thumbnail URL. Remote-device files use a stored
 * preview event or ask for one, and private files are decrypted into a preview file. destory shuts
 * the pool down, and a later addTask builds a new one.
 */
package com.syteza.filemanager.ImagePre;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.ImagePre.ImagePreStatusListener.ImageStatue;
import com.syteza.filemanager.ImagePre.ImagePreStatusListener.PictureType;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import mirror.event.PreviewEvent;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImagePreManager {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully built
     * manager.
     */
    private static volatile ImagePreManager instance;
    /**
     * Context from the first getInstance call, passed on to every load task.
     */
    private Context context;
    //处理预览加载的线程池
    private ThreadPoolExecutor imageGetThreadPool;
    private static final String TAG = "ImagePreManager";
    /**
     * The pool keeps 3 core threads and grows to at most 10, and extra threads end after 60
     * seconds idle. The queue holds 100 tasks; when it and all 10 threads are full, the oldest
     * queued task is dropped for the new one, so that dropped holder never gets a status.
     */
    private ImagePreManager(Context context){
        this.context=context;
        // 初始化的时候 使用线程池来控制并发的预览任务
        imageGetThreadPool = new ThreadPoolExecutor(3, 10, 60,
                TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(100),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    /**
     * Only the context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static ImagePreManager getInstance(Context context){
        if (instance == null ){
            synchronized (ImagePreManager.class){
                if (instance ==null){
                    instance = new ImagePreManager(context);
                }
            }
        }
        return instance;
    }
    //添加一个预览任务获取预览文件
    public void addTask(final ImagePreAdapter.ImagePreItemHolder imagePreItemView){
        // A null holder is ignored and gets no status callback.
        if (imagePreItemView==null){
            return;
        }
        // After destory the pool is shut down, so a new one is built here with 3 core threads, up
        // to 20, and an unbounded queue with no discard policy, so tasks wait instead of being
        // dropped.
        if (imageGetThreadPool == null || imageGetThreadPool.isShutdown()) {
            imageGetThreadPool = new ThreadPoolExecutor(3, 20, 60,
                    TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        }
        imageGetThreadPool.execute(new ImagePreLoadTask(context,imagePreItemView));
    }
    //处理一次预览加载任务的线程
    public class ImagePreLoadTask implements Runnable{
        private Context context;
        private ImagePreAdapter.ImagePreItemHolder imagePreItemView;
        public ImagePreLoadTask(Context context,ImagePreAdapter.ImagePreItemHolder imagePreItemView){
            this.context=context;
            this.imagePreItemView=imagePreItemView;
        }
        @Override
        public void run() {
            // A holder already marked loaded gets CANCLE with an empty path, and no lookup is
            // done.
            if (imagePreItemView.isLoaded()){
                //告知任务被取消
                imagePreItemView.onPathStatus(ImageStatue.CANCLE,PictureType.ORIGIN,"");
                return;
            }
            BaseFileInfo baseFileInfo=imagePreItemView.getFileInfo();
            // A holder with no file info gets ERROR with an empty path.
            if (baseFileInfo==null){
                //预览数据不存在的情况
                imagePreItemView.onPathStatus(ImageStatue.ERROR,PictureType.ORIGIN,"");
            }else {
                if (baseFileInfo.getDeviceType()== DeviceType.LOCAL){//本地文件进行直接预览
                    // The cast needs getFile to return a FileInfo, as FileInfoAdapter does; the
                    // path is reported without checking that the file exists.
                    FileInfo fileInfo = (FileInfo) baseFileInfo.getFile();
                    //直接返回本地文件路径
                    imagePreItemView.onPathStatus(ImageStatue.COMPLETE,PictureType.ORIGIN,fileInfo.filePath);
                }else if (baseFileInfo.getDeviceType()==DeviceType.CLOUD){//云盘文件夹
                    //本地已存在则使用本地文件，否则使用URL
                    LcgFile lcgFile = (LcgFile) baseFileInfo.getFile();
                    // A cached copy is used only if the returned path is non-empty and the file
                    // exists on disk; otherwise a URL is reported.
                    String filePath = LocalImageCache.INSTANCE.findCachedFile(lcgFile);
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        imagePreItemView.onPathStatus(ImageStatue.COMPLETE,PictureType.ORIGIN,filePath);
                        //本地已存在
                    } else {
                        // Files from a remote source, or any file that has a download URL, use the
                        // download URL; the rest use the thumbnail URL. Either URL is reported as
                        // COMPLETE with type ORIGIN.
                        String url;
                        //本地不存在的情况下
                        if (lcgFile.isFromRemote()
                                || (!TextUtils.isEmpty(lcgFile.getDownloadUrl()))) {
                            url = lcgFile.getDownloadUrl();
                        } else {
                            url = lcgFile.getThumbUrl();
                        }
                        imagePreItemView.onPathStatus(ImageStatue.COMPLETE,PictureType.ORIGIN,url);
                    }
                }else if (baseFileInfo.getDeviceType()==DeviceType.REMOTE){
                    //处理远程文件夹的情况
                    RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                    //首先去找预览的缩略图
                    PreviewEvent previewResultEvent = RemoteTaskUtil.INSTANCE.getPreviewEvent(fileInfo.getDeRegId(), fileInfo
                            .getLocalfileid(), fileInfo.getName(), fileInfo.getSize(),
                            fileInfo.getModifyTime());
                    // A stored preview with a non-empty value goes through notifyPreView.
                    // Otherwise retryDownload is asked to fetch one, and this run sends the holder
                    // no status.
                    if(previewResultEvent!=null&&!TextUtils.isEmpty(previewResultEvent.getPreviewValue())){
                        //处理
                        notifyPreView(previewResultEvent,imagePreItemView);
                    }else {
                        //当不存在的时候，向远端请求预览
                        RemoteTaskUtil.INSTANCE.retryDownload(fileInfo.getDeRegId(), fileInfo
                                .getLocalfileid(), fileInfo.getName(), fileInfo.getSize(),
                                fileInfo.getModifyTime(),fileInfo.getId());
                    }
                } else if (baseFileInfo.getDeviceType()==DeviceType.PRIVATE_LOCAL) {
                    // A null file object falls through to the ERROR report below.
                    if (baseFileInfo.getFile() != null) {
                        SecretFileInfo info = (SecretFileInfo) baseFileInfo.getFile();
                        // When the secret file has no path, the method returns without reporting
                        // any status.
                        if (info.getSFilePath() != null) {
                            /************************私房文件解密后预览****************************************/
                            SafeBoxOperate instance = SafeBoxOperate.Companion.getInstance();
                            // SafeBoxOperate decrypts the stored file for preview; a null result
                            // or a missing file leads to ERROR.
                            File file = instance.preViewEncryptFile(info.getSFilePath());
                            if(file != null && file.exists() ){
                                /**传递预览文件到显示界面**/
                                imagePreItemView.onPathStatus(ImageStatue.COMPLETE,PictureType.ORIGIN,file.getPath());
                                return;
                            }
                            /**文件加载错误时候**/
                            imagePreItemView.onPathStatus(ImageStatue.ERROR,PictureType.ORIGIN,"");
                        }
                        return;
                    }
                    imagePreItemView.onPathStatus(ImageStatue.ERROR,PictureType.ORIGIN,"");
                    return;
                }
            }
        }
    }
    //通知上层调用者预览文件返回结果
    private void notifyPreView(PreviewEvent previewResultEvent,ImagePreAdapter.ImagePreItemHolder imagePreItemView){
        // Null events and empty preview values report nothing. Preview type 1 is sent as THUMB and
        // type 2 as ORIGIN, and any other type reports nothing.
        if(previewResultEvent==null){
            return;
        }
        if (TextUtils.isEmpty(previewResultEvent.getPreviewValue())){
            return;
        }
        //远端返回
        if(previewResultEvent.getPreviewType()==1){
            //预览图
            imagePreItemView.onPathStatus(ImageStatue.COMPLETE,PictureType.THUMB,previewResultEvent.getPreviewValue());
        }else if(previewResultEvent.getPreviewType()==2){
            //原图
            imagePreItemView.onPathStatus(ImageStatue.COMPLETE,PictureType.ORIGIN,previewResultEvent.getPreviewValue());
        }

    }
    //销毁线程池
    public void destory(){
        // shutdownNow interrupts running tasks and drops queued ones, so their holders get no
        // status; the shutdown state lets addTask rebuild the pool later.
        if (imageGetThreadPool != null&&!imageGetThreadPool.isShutdown()) {
            imageGetThreadPool.shutdownNow();
        }
    }
    /**
     * Joins the download root and the cloud file's full path. For example, full path
     * "photos/a.jpg" gives "<external storage>/LeCloudDownload/LeDrive/photos/a.jpg".
     */
    public static String findDestAbsolutePath(LcgFile file) {
        String path = file.getFullPath();
        return getRootDirectory() + "/" +  path;
    }

    /**
     * Absolute path of LeCloudDownload/LeDrive under the primary external storage directory.
     */
    private static String getRootDirectory() {
        File f = new File(Environment.getExternalStorageDirectory(), "LeCloudDownload/LeDrive");
        return f.getAbsolutePath();
    }
}
