/*
 * Runs the self-update check and decides what to do with its result. startCheck posts a
 * CheckUpgradeRunnable to the upgrade handler. On that thread the runnable makes a blocking POST
 * (queryUpdate) with the device id, package, version, channel and source code, and turns a
 * successful reply into a SelfUpgradeInfo. For the start, end and manual sources the result goes
 * to a weakly held listener. For background checks with a new version, the code either reports a
 * finished download, starts a download on Wi-Fi, or notifies the user. A download counts as
 * finished only when the saved download record and the file on disk both match the announced
 * version and size.
 */
package com.syteza.filemanager.upgrade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.PsDeviceInfo;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.miit.AnonyDeviceInfoHelper;
import com.syteza.filemanager.utils.net.Networks;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;
import com.syteza.net.OkHttpFacade;
import com.syteza.net.request.PostRequest;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SelfUpdateMaster {
    private static final String TAG = SelfUpdateMaster.class.getSimpleName();


    /**
     * 启动任意事件类型下的软件更新检测流程
     * @param source see in {@link SelfUpdateConstants.Source}
     * @param listener in the MainStart, MainEnd and CustomerRequest modes, listener will receive a response
     * */

    public static void startCheck(final int source, CheckUpdateListener listener){


        // The network request runs in the posted runnable, not on the caller's thread.
        HandlerHelper.getUpgradeHandler().post(new CheckUpgradeRunnable(source, listener));


    }


    /**
     * Prefers the cached id/type pair; otherwise it asks DeviceDataImpl and falls back to
     * PsDeviceInfo, and caches the pair as "id#type" unless the id is "unknown". Index 0 is
     * returned as the uuid.
     */
    private static String getUUid(Context context) {
        String[] arrayDeviceKV = AnonyDeviceInfoHelper.getInitializedDeviceKV();

        if (arrayDeviceKV != null && arrayDeviceKV.length == 2) {
            //cache value
            LogUtil.i(TAG, "Tracker InitializedDeviceKV from cache value=" + arrayDeviceKV[0] + ",key=" + arrayDeviceKV[1]);
            return arrayDeviceKV[0];
        }

        arrayDeviceKV = DeviceDataImpl.getDeviceIdAndType(context);

        if (arrayDeviceKV == null) {
            arrayDeviceKV = PsDeviceInfo.getExtraIdAndType(context);
        }

        if (!arrayDeviceKV[0].equals("unknown")) {
            AnonyDeviceInfoHelper.cacheInitializedDeviceKV(arrayDeviceKV[0] + '#' + arrayDeviceKV[1]);
            AnonyDeviceInfoHelper.saveInitializedDeviceKV(arrayDeviceKV[0], arrayDeviceKV[1]);
        }


        return arrayDeviceKV[0];
    }

    /**
    * return null if the query fails
    * 调用同步请求去探测新版本
    * **/
    public static SelfUpgradeInfo queryUpdate(int opSource) {
        SelfUpgradeInfo selfUpgradeInfo = null;
        long begin = System.currentTimeMillis();
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("uuid", getUUid(ContextUtil.getContext()));
            requestJson.put("pkg", ContextUtil.getContext().getPackageName());
            requestJson.put("versionName", Devices.getVersionName());
            requestJson.put("versionCode", Devices.getVersionCode());
            requestJson.put("chid", PsDeviceInfo.getChannelId());
            requestJson.put("osname", Devices.getDeviceName());
            requestJson.put("evt", opSource);

            PostRequest request =  (PostRequest)OkHttpFacade.post("https://api.example/omsapi/v1/lefile/android/upgradecheck").upJson(requestJson);

            String response = request.executeWithStrResponse();

            LogUtil.d("SelfUpdateMaster", "/omsapi/v1/lefile/android/upgradecheck:" + response);

            // Unparseable text throws IllegalStateException from the constructor, which the catch
            // below also handles.
            SelfUpgradeResponse resp = new SelfUpgradeResponse(response);
            if (resp.getResult()) {
                selfUpgradeInfo = new SelfUpgradeInfo(resp.getData());
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
        LogUtil.d(TAG, "parse time:" + (System.currentTimeMillis() - begin));
        return selfUpgradeInfo;
    }

    public static void startDownload(final int evt, SelfUpgradeInfo upgradeInfo, SelfUpdateDownloader.ProgressListener l){

        /**
          * 尝试下载安装包
        */
        SelfUpdateDownloader.download(evt, upgradeInfo, l);
    }




    /**
     * Called only for background checks that found a new version; it downloads without a progress
     * listener, and only on Wi-Fi.
     */
    public static void handleBackground(final SelfUpgradeInfo selfUpgradeInfo, final int opSource){

        if (isNewApkDownloaded(selfUpgradeInfo)) {
            //缓存目录存在新安装包，提示用户。
            SelfUpdateNotifier.notifyNewVerDownloadedOnBg(selfUpgradeInfo);
        } else {
            //缓存目录不存在新安装包，尽量让其在合适的地方联网下载。
            if (Networks.isWIFI(ContextUtil.getContext())) {
                /**
                 * 尝试下载安装包
                 */
                startDownload(opSource, selfUpgradeInfo, null);
            } else {
                //通知栏提示用户有新版本
                SelfUpdateNotifier.notifyNewVersionComing(selfUpgradeInfo);
            }
        }

    }


    public interface CheckUpdateListener{
        void onResult(boolean result, SelfUpgradeInfo info);
    }


    /**
     * False for null info; otherwise the saved download must match its version code and size.
     */
    public static boolean isNewApkDownloaded(SelfUpgradeInfo selfUpgradeInfo) {

        if (selfUpgradeInfo != null) {
            return SelfUpdateMaster.isGhostDownloadComplete(selfUpgradeInfo.getVersionCode(),
                    selfUpgradeInfo.getSize());
        }
        return false;
    }

    public static void handleUpgradeResult(final Activity anchor, final SelfUpgradeInfo selfUpgradeInfo){
        if (isNewApkDownloaded(selfUpgradeInfo)) {
            //缓存目录存在新安装包，提示用户。
            SelfUpdateNotifier.promptNewVerDownloaded(anchor, selfUpgradeInfo);
        } else {
            //缓存目录不存在新安装包，提示用户有新版本
            SelfUpdateNotifier.promptNewVersionComing(anchor, selfUpgradeInfo);
        }



    }

    /**
     * Null-safe wrapper, so a failed query (null info) counts as no new version.
     */
    public static boolean hasNewVersion(SelfUpgradeInfo upgradeInfo) {

        if(upgradeInfo != null) {
            return upgradeInfo.isUpgrade();
        }

        return false;
    }


    /**
     * check if ghost is downloaded complete
     */
    private static boolean isGhostDownloadComplete(int versionCode, long apkSize) {
        final SelfUpdateDownloader.DownloadInfo downloadInfo = SelfUpdateDownloader.loadDownloadInfo();

        if (downloadInfo.versionCode == versionCode && (!TextUtils.isEmpty(downloadInfo.filePath))) {

            String filePath = FileUtils.getNormalizePath(downloadInfo.filePath);
            File realDownload = new File(filePath);

            if (realDownload.exists()) {
                String sha256 = "null";
                try {
                    // Only logged; a hashing failure leaves the text "null" and does not change
                    // the result.
                    sha256 = com.syteza.filemanager.sync.utils.FileUtils.calcFileSha256(filePath);

                }catch(Exception e){
                    LogUtil.w(e);
                }
                long fileSize = realDownload.length();
                LogUtil.d(TAG, "real fileSize is" + fileSize + " for " + filePath +",check sha256:"+sha256);
                return downloadInfo.totalSize > 1024 && downloadInfo.totalSize == apkSize
                        && fileSize == apkSize;
            }
        }
        return false;
    }

    /**
     * Compares the server's channel with the local one, ignoring case.
     */
    public static boolean canShowUpgradeCondition(SelfUpgradeInfo selfUpgradeInfo) {
        return selfUpgradeInfo != null && selfUpgradeInfo.getChannelId().equalsIgnoreCase(PsDeviceInfo.getChannelId());
    }



    private static class CheckUpgradeRunnable implements Runnable{

        private int opSource;

        /**
         * Weak, so a pending check does not keep the listener, and what it holds, alive; if it is
         * collected first, no callback is made.
         */
        private WeakReference<CheckUpdateListener> checkUpdateListenerRef;

        CheckUpgradeRunnable(int op, CheckUpdateListener listener) {
            opSource = op;
            checkUpdateListenerRef = new WeakReference<>(listener);
        }
        @Override
        public void run() {


            SelfUpgradeInfo selfUpgradeInfo = queryUpdate(opSource);

            if(selfUpgradeInfo != null) {
                // Tags the info with the source that asked, before the result is sent on.
                selfUpgradeInfo.setSource(opSource);
            }

            checkResult(selfUpgradeInfo);


        }

        private void checkResult(SelfUpgradeInfo selfUpgradeInfo){

            // A source not listed here is ignored after the query.
            switch (opSource){
                case SelfUpdateConstants.Source.MainStart:
                case SelfUpdateConstants.Source.MainEnd:
                case SelfUpdateConstants.Source.CustomerRequest:
                    notifyCheckResult(selfUpgradeInfo);
                    break;

                case SelfUpdateConstants.Source.Background:
                    if (hasNewVersion(selfUpgradeInfo)) {

                        handleBackground(selfUpgradeInfo, opSource);

                    }
                    break;
            }


        }

        /**
         * Does nothing when the listener is gone, not even the "already latest" toast; otherwise
         * it reports true only for a non-null info marked as an upgrade.
         */
        private void notifyCheckResult(SelfUpgradeInfo selfUpgradeInfo){

            if(checkUpdateListenerRef != null && (checkUpdateListenerRef.get() != null)) {
                if (hasNewVersion(selfUpgradeInfo)) {

                    CheckUpdateListener checkUpdateListener = checkUpdateListenerRef.get();

                    if(checkUpdateListener != null) {
                        checkUpdateListener.onResult(hasNewVersion(selfUpgradeInfo), selfUpgradeInfo);
                    }
                } else {
                    CheckUpdateListener checkUpdateListener = checkUpdateListenerRef.get();

                    if(checkUpdateListener != null) {
                        checkUpdateListener.onResult(false, selfUpgradeInfo);
                    }
                    // Only the start-up check shows the "already latest" toast; the end and manual
                    // checks leave that to the listener.
                    if(SelfUpdateConstants.Source.MainStart == opSource) {
                    ToastUtil.show(ContextUtil.getContext(), ContextUtil.getContext().getString(R.string.app_already_latest));
                    }
                }
        }
        }

    }



}
