/*
 * Finds an image source that can be displayed for each preview item holder, working on a
 * background thread pool, and reports it through the holder's status callbacks. One process-wide
 * instance owns the pool and keeps the Context from its first creation. loadImage queues one
 * ImageLoadTask per holder, and cancelAll shuts the pool down, so the next loadImage builds a new
 * pool. Each task branches on the item's device type. Local paths are reported as they are, and
 * cloud files go through a cache, a download directory and then URLs. Remote-device files yield a
 * thumbnail key or a preview event, and private files go through an encrypted-file preview call.
 */
package com.syteza.filemanager.ImagePre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.ThumbnailKey;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mirror.event.PreviewEvent;
import remotedevice.RemoteShareManager;

public class ImagePreLoader {

    /**
     * Held statically with the Context captured at creation; once it is set, later getInstance
     * calls ignore their Context argument.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ImagePreLoader instance;
    /**
     * Not final, because loadImage swaps in a new pool after cancelAll has shut this one down.
     */
    private ThreadPoolExecutor executor;
    private Context context;

    /**
     * The pool has three core threads and at most ten in total. Extra threads start only once the
     * 100-slot queue is full. When all ten are busy and the queue is full, the oldest waiting task
     * is dropped to admit the new one, and the dropped holder never gets a callback.
     */
    private ImagePreLoader(Context context) {
        this.context = context;
        // 初始化线程池
        executor = new ThreadPoolExecutor(
                3, 10, 60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>(100),
                new ThreadPoolExecutor.DiscardOldestPolicy()
        );
    }

    /**
     * Joins the download directory and the cloud file's name, so a file named a.jpg maps to
     * <download dir>/a.jpg. The caller checks whether that file exists.
     */
    public static String getCloudFilePath(LcgFile lcgFile) {
        String fileName = lcgFile.getName();
        return getDownloadDir() + "/" + fileName;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads that both saw null from creating two
     * instances.
     */
    public static ImagePreLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImagePreLoader.class) {
                if (instance == null) {
                    instance = new ImagePreLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Absolute path of a fixed subfolder under the primary external storage root; this method does
     * not create the folder.
     */
    private static String getDownloadDir() {
        final File dir = new File(Environment.getExternalStorageDirectory(), "LeCloudDownload/LeDrive");
        return dir.getAbsolutePath();
    }

    /**
     * Maps the preview type to the picture kind: type 1 reports a THUMB path and type 2 an ORIGIN
     * path. A null event, an empty value or any other type produces no callback.
     */
    @SuppressLint("CheckResult")
    private void dispatchDownloaded(PreviewEvent data, ImagePreAdapter.ImagePreItemHolder imagePreCallback) {
        if (data != null && !TextUtils.isEmpty(data.getPreviewValue())) {
            if (data.getPreviewType() == 1) {
                imagePreCallback.onPathStatus(ImagePreStatusListener.ImageStatue.COMPLETE, ImagePreStatusListener.PictureType.THUMB, data.getPreviewValue());
            } else if (data.getPreviewType() == 2) {
                imagePreCallback.onPathStatus(ImagePreStatusListener.ImageStatue.COMPLETE, ImagePreStatusListener.PictureType.ORIGIN, data.getPreviewValue());
            }
        }
    }

    /**
     * Null holders are ignored. The replacement pool has an unbounded queue, so unlike the first
     * pool it never discards tasks, and its thread count stays at the three core threads.
     */
    public void loadImage(ImagePreAdapter.ImagePreItemHolder callback) {
        if (callback == null) {
            return;
        }
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(3, 20, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        }
        // The task runs on a pool thread, so every callback it makes arrives off the calling
        // thread.
        executor.execute(new ImageLoadTask(context, callback));
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones without notifying their holders;
     * a pool is only built again on the next loadImage.
     */
    public void cancelAll() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }


    /**
     * Resolves one holder's image. The order of the checks decides which source wins, and the
     * result goes out through onPathStatus or onThumbnailStatus.
     */
    public class ImageLoadTask implements Runnable {

        private ImagePreAdapter.ImagePreItemHolder listener;

        private Context context;

        public ImageLoadTask(Context context, ImagePreAdapter.ImagePreItemHolder callback) {
            this.context = context;
            listener = callback;
        }

        @Override
        @SuppressLint("CheckResult")
        public void run() {
            // A holder that is already loaded gets a CANCLE status with an empty path, and no
            // other work is done.
            if (listener.isLoaded()) {
                listener.onPathStatus(ImagePreStatusListener.ImageStatue.CANCLE, ImagePreStatusListener.PictureType.ORIGIN, "");
                return;
            }
            BaseFileInfo baseFileInfo = listener.getFileInfo();
            if (baseFileInfo == null) {
                listener.onPathStatus(ImagePreStatusListener.ImageStatue.ERROR, ImagePreStatusListener.PictureType.ORIGIN, "");
                return;
            }
            // Each branch casts getFile() to the model type of its device type, so the two must
            // match or a ClassCastException is thrown.
            if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo baseFile = (FileInfo) baseFileInfo.getFile();
                listener.onPathStatus(ImagePreStatusListener.ImageStatue.COMPLETE, ImagePreStatusListener.PictureType.ORIGIN, baseFile.filePath);
            } else if (baseFileInfo.getDeviceType() == DeviceType.CLOUD) {
                LcgFile baseFile = (LcgFile) baseFileInfo.getFile();
                // Cloud sources are tried in this order: a cached file that still exists on disk,
                // then the copy in the download directory, then the download URL if the file is
                // from a remote source or has such a URL, and last the thumbnail URL. Each one is
                // reported as ORIGIN.
                String cacheKey = LocalImageCache.INSTANCE.findCachedFile(baseFile);
                if (!TextUtils.isEmpty(cacheKey) && new File(cacheKey).exists()) {
                    listener.onPathStatus(ImagePreStatusListener.ImageStatue.COMPLETE, ImagePreStatusListener.PictureType.ORIGIN, cacheKey);
                } else {
                    String path;
                    String localPath = getCloudFilePath(baseFile);
                    if (new File(localPath).exists()) {
                        path = localPath;
                    } else if (baseFile.isFromRemote() || !TextUtils.isEmpty(baseFile.getDownloadUrl())) {
                        path = baseFile.getDownloadUrl();
                    } else {
                        path = baseFile.getThumbUrl();
                    }
                    listener.onPathStatus(ImagePreStatusListener.ImageStatue.COMPLETE, ImagePreStatusListener.PictureType.ORIGIN, path);
                }
            } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                // With the flag set, a thumbnail key is reported instead of a path. Otherwise a
                // preview event is looked up.
                if (AppGlobals.initialFlag) {
                    RemoteDeviceFileListModel baseFile = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                    // thumbnail type depends on whether the source device is a PC and on the media kind
                    int thumbType;
                    // Thumb type codes: a PC source gives 4 for video and 1 for anything else, and
                    // any other source gives 7 for video and 5 for anything else. For example, a
                    // photo from a non-PC device gets 5.
                    if (RemoteShareManager.getInstance(context).getCachedDevice(baseFile.getDeRegId()).isPc()) {
                        thumbType = baseFile.isVideo() ? 4 : 1;
                    } else {
                        thumbType = baseFile.isVideo() ? 7 : 5;
                    }
                    ThumbnailKey thumbnailKey = new ThumbnailKey(baseFile.getDeRegId(),
                            baseFile.getPath(), thumbType, baseFile.getSize());
                    listener.onThumbnailStatus(ImagePreStatusListener.ImageStatue.COMPLETE,ImagePreStatusListener.PictureType.ORIGIN,thumbnailKey);
                } else {
                    RemoteDeviceFileListModel baseFile = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                    RemoteTaskUtil remoteTaskUtil = RemoteTaskUtil.INSTANCE;
                    PreviewEvent data = remoteTaskUtil.getPreviewEvent(baseFile.getDeRegId(), baseFile.getLocalfileid(), baseFile.getName(), baseFile.getSize(), baseFile.getModifyTime());
                    // If no preview value is ready yet, a download retry is requested and this run
                    // reports nothing to the holder.
                    if (data != null && !TextUtils.isEmpty(data.getPreviewValue())) {
                        dispatchDownloaded(data, listener);
                    } else {
                        remoteTaskUtil.retryDownload(baseFile.getDeRegId(), baseFile.getLocalfileid(), baseFile.getName(), baseFile.getSize(), baseFile.getModifyTime(), baseFile.getId());
                    }
                }
            } else if (baseFileInfo.getDeviceType() == DeviceType.PRIVATE_LOCAL) {   //处理私密图片
                if (baseFileInfo.getFile() != null) {
                    SecretFileInfo privateFileInfo = (SecretFileInfo) baseFileInfo.getFile();
                    // If the encrypted path is null, neither COMPLETE nor ERROR is reported.
                    if(privateFileInfo.getSFilePath() != null){
                        // A null result, or a file that does not exist, is reported as ERROR with
                        // an empty path.
                        File preViewEncryptFile = SafeBoxOperate.Companion.getInstance().preViewEncryptFile(privateFileInfo.getSFilePath());
                        if (preViewEncryptFile != null && preViewEncryptFile.exists()){
                            listener.onPathStatus(ImagePreStatusListener.ImageStatue.COMPLETE, ImagePreStatusListener.PictureType.ORIGIN, preViewEncryptFile.getPath());
                        }else{
                            listener.onPathStatus(ImagePreStatusListener.ImageStatue.ERROR, ImagePreStatusListener.PictureType.ORIGIN, "");
                        }
                    }
                } else {
                    listener.onPathStatus(ImagePreStatusListener.ImageStatue.ERROR, ImagePreStatusListener.PictureType.ORIGIN, "");
                }

            }
        }
    }

}
