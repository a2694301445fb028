/*
 * Bridges the app's remote file features and the SmartConnect device SDK through one process-wide
 * instance. Outgoing requests are sent with sendMsg or sendDataPackage, and a listener is stored
 * under the request sid. Replies come back through receiveMsg. Service 302 packages go on to
 * SCDalsaDexAdapter, whose handling leads to notifyDataReady, where the matching listener is taken
 * out and given the parsed files. Service 168 packages resolve share URIs or mark tasks failed.
 * SDK device and channel events refresh deviceCache, which is also saved through MirrorPrefUtil
 * and pushed to RemoteModel. start must run for any of these callbacks to arrive.
 */
package remotedevice;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.utils.Base64Util;
import com.alvonor.smartconnect.iot.SmartConnectIotManager;
import com.alvonor.smartconnect.plugin.bean.ChannelInfo;
import com.alvonor.smartconnect.plugin.bean.LocalDeviceInfo;
import com.alvonor.smartconnect.plugin.bean.PluginRemoteClient;
import com.syteza.filemanager.R;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.smartconnect.biz.DalsaDex;
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter;
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter;
import com.syteza.filemanager.smartconnect.biz.ShareHupPackage;
import com.syteza.filemanager.utils.AppLogger;

import app.taskdb.model.Task2;
import progress.RemoteTaskProgressManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import remote.files.AppFileListCallback;
import remote.files.DeviceRecentFileListener;
import remote.files.RemoteFileListCallbackB;
import remote.files.RemoteFileListCallbackA;
import remote.files.RemoteFileListCallbackD;
import remote.files.RemoteFileListCallbackC;
import remote.files.ScUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteShareManager implements SmartConnectIotManager.RecvMsgListener, SmartConnectIotManager.DeviceListener, SmartConnectIotManager.ChannelInfoListener {
    public static final String TAG = "a";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile RemoteShareManager instance;
    private final SmartConnectIotManager deviceManager;
    /**
     * Each listener map is keyed by request sid. Because these are WeakHashMaps, an entry can
     * disappear once its sid string has no strong reference left elsewhere, so a lookup may find
     * nothing; the null checks in notifyDataReady and receiveMsg cover that case.
     */
    private final WeakHashMap<String, RemoteFileListCallbackA> recentFileListeners = new WeakHashMap<>();
    private final WeakHashMap<String, RemoteFileListCallbackB> categoryListeners = new WeakHashMap<>();
    private final WeakHashMap<String, RemoteFileListCallbackC> sourceFileListeners = new WeakHashMap<>();
    private final WeakHashMap<String, AppFileListCallback> appFileListeners = new WeakHashMap<>();
    private final WeakHashMap<String, RemoteFileListCallbackD> searchFileListeners = new WeakHashMap<>();
    private final WeakHashMap<String, DeviceRecentFileListener> deviceRecentListeners = new WeakHashMap<>();
    /**
     * Keyed by device registration id. It is also handed out directly by getDeviceMap and given to
     * RemoteModel, so those holders see every later change to it.
     */
    private Map<String, DeviceInfo> deviceCache = new HashMap<>();

    private RemoteShareManager(Context context) {
        this.deviceManager = SmartConnectIotManager.getInstance(context);
    }


    /**
     * Only the first call's context is used to build the instance; later calls ignore their
     * argument and return the same object.
     */
    public static RemoteShareManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteShareManager.class) {
                if (instance == null) {
                    instance = new RemoteShareManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A state value of 1 maps to online and any other value to offline. Name and manufacturer are
     * copied only when non-null, so a null leaves DeviceInfo's own default in place.
     */
    private DeviceInfo toDeviceInfo(PluginRemoteClient deviceModel) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeRegId(deviceModel.getId());
        deviceInfo.setDeviceType(deviceModel.getType());
        if (deviceModel.getName()!=null){
            deviceInfo.setDeviceName(deviceModel.getName());
        }
        if (deviceModel.getSku()!=null){
            deviceInfo.setDeviceManufacturer(deviceModel.getSku());
        }
        deviceInfo.setOnlineStatus(deviceModel.getState() == 1);
        deviceInfo.setScDevice(true);
        return deviceInfo;
    }

    public ChannelInfo getChannelInfo(String deviceId) {
        return deviceManager.getChannelInfo(deviceId);
    }

    /**
     * Besides building the result, this saves the device as the current device in preferences. It
     * returns null when the SDK reports no local device info.
     */
    public DeviceInfo getLocalDeviceInfo() {
        LocalDeviceInfo localDeviceInfo = deviceManager.getDeviceInfo();
        if (deviceManager.getDeviceInfo() != null) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeRegId(localDeviceInfo.getId());
            deviceInfo.setDeviceType(localDeviceInfo.getType());
            deviceInfo.setDeviceName(localDeviceInfo.getName());
            deviceInfo.setDeviceManufacturer(localDeviceInfo.getSku());
            deviceInfo.setScDevice(true);
            MirrorPrefUtil.saveCurrentDevice(deviceInfo);
            return deviceInfo;
        }
        return null;
    }

    /**
     * When the cache is empty it is filled lazily from the paired list. If the SDK reports no
     * paired devices, the cache stays empty and every call queries again before returning null.
     */
    public DeviceInfo getCachedDevice(String deviceId) {
        if (deviceCache.isEmpty()) {
            queryDeviceList();
        }
        return deviceCache.get(deviceId);
    }

    /**
     * Returns the live cache, not a copy.
     */
    public Map<String, DeviceInfo> getDeviceMap() {
        return deviceCache;
    }

    /**
     * The listener is stored under the package sid. The sid passed to sendMsg, however, is the
     * current epoch-millisecond count as text, so the msgId pairing in SCDalsaDexAdapter records
     * that string rather than the package sid.
     */
    public void sendShareHupPackage(String sendDeviceId, ShareHupPackage shp, DeviceRecentFileListener listener) {
        deviceRecentListeners.put(shp.getSid(), listener);
        sendMsg(168, sendDeviceId, new Gson().toJson(shp), String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Each register method stores the listener before sending, so a reply that arrives at once can
     * still find it. If the package cmd is 10, sendDataPackage records no msgId pairing, so a
     * failed send of that package triggers no empty notification.
     */
    public void registerCategoryListener(String sendDeviceId, DalsaDex dataPackage, RemoteFileListCallbackB listener) {
        categoryListeners.put(dataPackage.getSid(), listener);
        sendDataPackage(sendDeviceId, dataPackage);
    }

    public void registerRecentListener(String sendDeviceId, DalsaDex dataPackage, RemoteFileListCallbackA listener) {
        recentFileListeners.put(dataPackage.getSid(), listener);
        sendDataPackage(sendDeviceId, dataPackage);
    }

    public void registerAppListener(String sendDeviceId, DalsaDex dataPackage, AppFileListCallback listener) {
        appFileListeners.put(dataPackage.getSid(), listener);
        sendDataPackage(sendDeviceId, dataPackage);
    }

    public void registerSearchListener(String sendDeviceId, DalsaDex dataPackage, RemoteFileListCallbackD listener) {
        searchFileListeners.put(dataPackage.getSid(), listener);
        sendDataPackage(sendDeviceId, dataPackage);
    }

    public void registerSourceListener(String sendDeviceId, DalsaDex dataPackage, RemoteFileListCallbackC listener) {
        sourceFileListeners.put(dataPackage.getSid(), listener);
        sendDataPackage(sendDeviceId, dataPackage);
    }

    /**
     * 当自己设备处理返回的列表数据，将数据通知之前发送列表请求的远程设备页面
     *
     * @param sendDeviceId 发该消息的远程设备deviceId
     * @param sid          透传消息id
     * @param fileList     远程文件列表信息
     */
    public void notifyDataReady(String sendDeviceId, String sid, JSONArray fileList) {
        // The maps are checked in this order: recent, category, source, app, search. A sid present
        // in more than one map reaches only the first match.
        LogUtil.d(TAG, "notifyDataReady sendDeviceId:" + sendDeviceId + " sid:" + sid);
        // remove makes these deliveries one-shot: a second reply with the same sid finds no
        // listener.
        if (recentFileListeners.containsKey(sid)) {
            RemoteFileListCallbackA listener = recentFileListeners.remove(sid);
            if (listener != null) {
                LogUtil.d(TAG, "listener is GetRemoteDeviceRecentFileListener != null");
                listener.onRemoteFilesLoaded(sendDeviceId, ScUtils.parseRemoteFiles(sendDeviceId, fileList));
            }
        } else if (categoryListeners.containsKey(sid)) {
            RemoteFileListCallbackB listener = categoryListeners.remove(sid);
            if (listener != null) {
                LogUtil.d(TAG, "listener is GetRemoteCategortyFilesListener != null");
                listener.onRemoteFilesLoaded(sendDeviceId, ScUtils.parseRemoteFiles(sendDeviceId, fileList));
            }
        } else if (sourceFileListeners.containsKey(sid)) {
            RemoteFileListCallbackC listener = sourceFileListeners.remove(sid);
            if (listener != null) {
                LogUtil.d(TAG, "listener is GetRemoteSourceFileListener: != null");
                listener.onRemoteFilesLoaded(sendDeviceId, ScUtils.parseRemoteFiles(sendDeviceId, fileList));
            }
        } else if (appFileListeners.containsKey(sid)) {
            AppFileListCallback listener = appFileListeners.remove(sid);
            if (listener != null) {
                LogUtil.d(TAG, "listener is GetRemoteAppFileListener: != null");
                listener.onFileListReady(sendDeviceId, ScUtils.parseAppFiles(fileList));
            }
        } else if (searchFileListeners.containsKey(sid)) {
            // Search uses get, not remove, so the listener stays registered and each later reply
            // with this sid reaches it again.
            RemoteFileListCallbackD listener = searchFileListeners.get(sid);
            if (listener != null) {
                LogUtil.d(TAG, "listener is GetRemoteSearchFilesListener: != null");
                listener.onRemoteFilesLoaded(sendDeviceId, ScUtils.parseRemoteFiles(sendDeviceId, fileList));
            }
        }
    }

    /**
     * 获取已配对设备列表
     */
    public List<DeviceInfo> queryDeviceList() {
        // The list holds only this query's devices, while deviceCache keeps entries from earlier
        // queries too.
        List<DeviceInfo> infos = new ArrayList<>();
        List<PluginRemoteClient> deviceList = deviceManager.getPairedDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            for (PluginRemoteClient deviceModel : deviceList) {
                DeviceInfo deviceInfo = toDeviceInfo(deviceModel);
                infos.add(deviceInfo);
                // Entries are added or overwritten by registration id and never removed here. Only
                // onDeviceListChanged clears the cache.
                deviceCache.put(deviceInfo.getDeRegId(), deviceInfo);
            }
            // Preferences are written only when the SDK returned at least one device, so a null or
            // empty result leaves the saved list untouched.
            MirrorPrefUtil.saveScDeviceList(new ArrayList<>(deviceCache.values()));
        }
        LogUtil.d(TAG, "queryDeviceList size is:" + infos.size() + " deviceInfo:" + infos.toString());
        return infos;
    }

    /**
     * The SDK call always goes out through 302, and serviceId picks the target service. The
     * returned msgId is what the service-0 callback in receiveMsg reports back.
     */
    public long sendMsg(int serviceId, String deviceId, String msg, String sid) {
        long msgId = deviceManager.sendMsg(302, serviceId, deviceId, msg);
        AppLogger.debugFlagged(TAG, "sendMsg toDeviceId:" + deviceId + " msgId:" + msgId + " jsonStr:" + msg, true);
        // A pairing is recorded only for a non-empty sid and a positive msgId, and sid must not be
        // null. For example, msgId 57 with sid "abc" stores (57, "abc"), so a later failure result
        // for message 57 notifies the listener under "abc".
        if (!sid.isEmpty() && msgId > 0) {
            SCDalsaDexAdapter.Companion.getInstance().addSentMsgIdSidPair(msgId, sid);
        }
        return msgId;
    }


    /**
     * Opening and closing a channel both re-query the paired devices and notify RemoteModel,
     * because device state may have changed.
     */
    @Override
    public void onChannelAvailable(ChannelInfo channelInfo) {
        Log.d(TAG, "onChannelAvailable:" + channelInfo);
        queryDeviceList();
        RemoteModel.INSTANCE.notifyCleanFinished();
    }

    @Override
    public void onChannelClose(ChannelInfo channelInfo) {
        Log.d(TAG, "onChannelClose:" + channelInfo);
        queryDeviceList();
        RemoteModel.INSTANCE.notifyCleanFinished();
    }
    @Override
    public void onChannelInfoChanged(List<ChannelInfo> list) {
        Log.d(TAG, "onDeviceListChanged:" + list);
    }

    @Override
    public void onDeviceListChanged(List<PluginRemoteClient> deviceList) {
        Log.d(TAG, "onDeviceListChanged:" + deviceList);
        // A null or empty list keeps the previous cache and saved list. RemoteModel is still
        // notified below.
        if (deviceList != null && deviceList.size() > 0) {
            deviceCache.clear();
            MirrorPrefUtil.clearScDeviceList();
            for (PluginRemoteClient deviceModel : deviceList) {
                DeviceInfo deviceInfo = toDeviceInfo(deviceModel);
                deviceCache.put(deviceInfo.getDeRegId(), deviceInfo);
            }
            MirrorPrefUtil.saveScDeviceList(new ArrayList<>(deviceCache.values()));
            // The cast holds because deviceCache is created as a HashMap and is never reassigned.
            RemoteModel.INSTANCE.setDeviceMap((HashMap<String, DeviceInfo>) deviceCache);
        }
        RemoteModel.INSTANCE.notifyCleanFinished();
    }

    @Override
    public void onPaired(PluginRemoteClient pluginRemoteClient) {
        Log.d(TAG, "onPaired:" + pluginRemoteClient);
        RemoteModel.INSTANCE.notifyCleanFinished();
    }

    @Override
    public void onUnPair(PluginRemoteClient pluginRemoteClient) {
        Log.d(TAG, "onUnPair:" + pluginRemoteClient);
        RemoteModel.INSTANCE.notifyCleanFinished();
    }

    /**
     * 向远程设备发送透传数据包
     *
     * @param sendDeviceId 远程设备deviceId
     * @param dataPackage  透传消息
     */
    public long sendDataPackage(String sendDeviceId, DalsaDex dataPackage) {
        // With cmd 10 the sid stays empty, so sendMsg skips the msgId pairing. Any other cmd pairs
        // the returned msgId with the package sid.
        String sid = "";
        // cmd 为 10 的包不登记 sid
        if (dataPackage.getCmd() != 10) {
            sid = dataPackage.getSid();
        }
        return sendMsg(302, sendDeviceId, dataPackage.toJson(), sid);
    }

    /**
     * The SDK is started before the listeners are added. receiveMsg only receives messages
     * addressed to service 302.
     */
    public void start() {
        deviceManager.start();
        deviceManager.addRecvMsgListener(302, this);
        deviceManager.addDeviceListener(this);
        deviceManager.addChannelInfoListener(this);
    }

    /**
     * Mirrors start: the SDK is stopped, then the same three listeners are removed.
     */
    public void stop() {
        deviceManager.stop();
        deviceManager.removeRecvMsgListener(302, this);
        deviceManager.removeDeviceListener(this);
        deviceManager.removeChannelInfoListener(this);
    }

    /**
     * Dispatches on the sending service: 0 for send results, 168 for share packages, and 302 for
     * data packages. Any other service id is ignored.
     */
    @Override
    public void receiveMsg(int fromServiceId, int serverId, String sendDeviceId, String jsonStr) {
        AppLogger.debugFlagged(TAG, "receiveMsg fromServiceId:" + fromServiceId + " toServiceId:" + serverId + " fromDeviceId:" + sendDeviceId + " jsonStr:" + jsonStr, true);
        switch (fromServiceId) {
            case 0:
                // sdk 对 sendMsg 的发送结果回调，失败时以空数据通知对应 sid 的监听
                try {
                    if (jsonStr != null && !jsonStr.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // A missing msgId reads as -1 and a missing result reads as false, so a
                        // JSON object without msgId is ignored by the check below.
                        long msgId = jsonObject.optLong("msgId", -1L);
                        boolean result = jsonObject.optBoolean("result", false);
                        // For example, {"msgId":57,"result":false} removes the pairing for 57 and
                        // notifies its sid with a null list, while {"msgId":57,"result":true} only
                        // removes the pairing.
                        if (msgId > 0){
                            AppLogger.debug(TAG, "receiveMsg sendMsg sdk callback msgId:" + msgId + " result:" + result);
                            String sid = SCDalsaDexAdapter.Companion.getInstance().removeSentMsgIdSid(msgId);
                            if (!result) {
                                AppLogger.error(TAG, "receiveMsg sendMsg sdk callback failed. msgId:" + msgId + " result:" + result + " sid:" + sid);
                                // The static lookup returns this same singleton.
                                RemoteShareManager.getInstance(ContextUtil.getContext()).notifyDataReady(sendDeviceId, sid, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Text that is not a JSON object throws here and is only logged, so the
                    // message counts as something other than a send result.
                    AppLogger.debug(TAG, "it's not sendMsg sdk callback" + e.getMessage());
                }
                break;
            case 168:
                ShareHupPackage shp = null;
                try {
                    // Invalid JSON leaves shp null and the message is dropped. Note that only
                    // JsonSyntaxException is caught here.
                    shp = new Gson().fromJson(jsonStr, ShareHupPackage.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Log.d(TAG, "parseShareHupPackage: " + e.getMessage());
                }
                if (shp == null) {
                    return;
                }
                switch (shp.getCmd()) {
                    case "5001":
                        // Nothing happens for this command unless the error code is 0 and a first
                        // share path exists. In that case the pending listener, task and package
                        // records for the sid stay as they were.
                        if (shp.getDownloadErrorCode() == 0 && hasSharePath(shp)) {
                            DeviceInfo enableDevice = RemoteModel.INSTANCE.getDeviceInfo(sendDeviceId);
                            // The first share path arrives Base64-encoded and is turned into text
                            // with the platform default charset before building the URI.
                            byte[] decode = Base64.decode(shp.getSharePaths().get(0), Base64.DEFAULT);
                            Uri enableDeviceUri = ScUtils.pathToShareHupUri(enableDevice, new String(decode));
                            if (deviceRecentListeners.containsKey(shp.getSid())) {
                                DeviceRecentFileListener listener = deviceRecentListeners.remove(shp.getSid());
                                if (listener != null) {
                                    LogUtil.d(TAG, "listener is GetRemoteDeviceRecentFileListener != null");
                                    listener.onUriReady(enableDeviceUri);
                                }
                            }
                            // The sent task and package records are cleared even when no listener
                            // was found.
                            SCDalsaDexAdapter.Companion.getInstance().removeSentTask(shp.getSid());
                            SCDalsaDexAdapter.Companion.getInstance().removeSentShareHupPackage(shp.getSid());
                        }
                        break;
                    case "5002":
                        if (shp.getDownloadErrorCode() == 0) {
                            DeviceInfo enableDevice = RemoteModel.INSTANCE.getDeviceInfo(sendDeviceId);
                            LogUtil.d(TAG, "shareHupPackage receiveMsg sharepPath: " + String.valueOf(shp.getSharePaths()), true);
                            // With no usable share path the URI is null, and the else branch below
                            // turns that into error code 1011.
                            Uri shareHupUri = hasSharePath(shp)
                                    ? ScUtils.pathToShareHupUri(enableDevice, new String(Base64Util.decode(shp.getSharePaths().get(0))))
                                    : null;
                            if (shareHupUri != null) {
                                LogUtil.d(TAG, "shareHupPackage receiveMsg uri:" + shareHupUri, true);
                                Task2 remoteSyncTask = SCDalsaDexAdapter.Companion.getInstance().getSentTask(shp.getSid());
                                SCDalsaDexAdapter.Companion.getInstance().removeSentShareHupPackage(shp.getSid());
                                SCDalsaDexAdapter.Companion.getInstance().removeSentTask(shp.getSid());
                                // Both records are removed before this check, so without a stored
                                // task the reply is consumed and no download starts.
                                if (remoteSyncTask == null) {
                                    break;
                                }

                                // The stored task type is used as an ordinal into TaskType. For
                                // example, 0 selects the first constant, while a value outside the
                                // enum's range throws ArrayIndexOutOfBoundsException.
                                RemoteTaskProgressManager.INSTANCE.registerListener(RemoteTaskUtil.TaskType.values()[(remoteSyncTask.getTaskType())]);
                                ScTaskSyncAdapter.INSTANCE.startDownload(remoteSyncTask.getRemoteTaskId(), shareHupUri);
                            } else {
                                // Setting the code before the call lets handleShareHupError choose
                                // its message from it.
                                shp.setDownloadErrorCode(1011);
                                handleShareHupError(shp);
                            }
                        } else {
                            handleShareHupError(shp);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 302:
                try {
                    if (jsonStr != null && !jsonStr.isEmpty()) {
                        // Packages that fail to parse return null and are dropped. Parsing errors
                        // and errors thrown while handling are caught below and only logged.
                        DalsaDex dataPackage = DalsaDex.Companion.parseFromJson(jsonStr);
                        if (dataPackage == null) {
                            return;
                        }
                        //分发消息
                        SCDalsaDexAdapter.Companion.getInstance().handleReceivedPackage(dataPackage);
                    } else {
                        AppLogger.debug(TAG, "parseDataPackage json is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.debug(TAG, "parseDataPackage " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when the list exists, is non-empty and its first element is non-null. Later
     * entries are never checked.
     */
    private static boolean hasSharePath(ShareHupPackage shp) {
        return shp.getSharePaths() != null && !shp.getSharePaths().isEmpty() && shp.getSharePaths().get(0) != null;
    }

    /**
     * 处理下载出错：更新任务状态为失败并通知结束
     */
    private void handleShareHupError(ShareHupPackage sharePackage) {
        // Codes 1001 to 1004 append their text to the "error," prefix. Codes 1005 and 1011 replace
        // the whole message, and any other code leaves just "error,".
        String errMsg = "error,";
        switch (sharePackage.getDownloadErrorCode()) {
            case 1001:
                errMsg += "Create root share path failed";
                break;
            case 1002:
                errMsg += "Parameter(strShareMountPath) is invalid";
                break;
            case 1003:
                errMsg += "Create share path failed";
                break;
            case 1004:
                errMsg += "Create share file failed";
                break;
            case 1005:
                errMsg = "Parameter(strShareRealPath) is invalid";
                break;
            case 1011:
                // 本地解析 uri 失败时设置
                errMsg = ContextUtil.getContext().getString(R.string.tips_open_message);
                break;
            default:
                break;
        }
        // The sent package record is cleared before the task lookup, so it is removed even when no
        // task matches the sid.
        SCDalsaDexAdapter.Companion.getInstance().removeSentShareHupPackage(sharePackage.getSid());
        LogUtil.d(TAG, "dealRecShareHupMsgException - errorCode :" + sharePackage.getDownloadErrorCode() + ",errMsg:" + errMsg, true);
        FileIndexDBManager.Companion dbCompanion = FileIndexDBManager.Companion;
        Task2 taskBySid = dbCompanion.getInstance(ContextUtil.getContext()).getTaskBySid(sharePackage.getSid());
        // Without a stored task for this sid, nothing is marked failed and the download-fail
        // counter is not increased.
        if (taskBySid == null) {
            return;
        }
        // The task is updated in memory and then saved, after which the fail count rises by one
        // and progress listeners get the finished task.
        taskBySid.setStatus(2);
        taskBySid.setResult(1);
        taskBySid.setErrMsg(errMsg);
        taskBySid.setEndTime(System.currentTimeMillis());
        dbCompanion.getInstance(ContextUtil.getContext()).getTaskDao().updateEntity(taskBySid);
        MirrorTaskCount.incrementDownloadFail();
        RemoteTaskProgressManager.INSTANCE.sendFinish(taskBySid);
    }

}
