/*
 * Backs the main screen by turning storage, media-store and remote-connection events into LiveData
 * updates and by driving the self-upgrade check and download. Removable-storage events come from a
 * media broadcast receiver, and from a StorageVolumeCallback on API 30 and above or a volume-state
 * broadcast below it. They post a StorageAction and/or call updateDeviceEntries, which refreshes
 * the repository and both entry maps. Media-store changes are coalesced through a main-looper
 * Handler into messageLiveData. Every listener is registered in init or refreshDeviceLink and is
 * released in onCleared, and the last chosen StorageCard is kept as JSON under one settings key.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.config.DeviceLinkConfig
import app.upgrade.SelfUpgrader
import com.syteza.sdk.service.file.model.Remote
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.Resource
import com.syteza.filemanager.StorageType
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.entry.CategoryEntries
import com.syteza.filemanager.entry.CategoryEntry
import com.syteza.filemanager.entry.OtherEntries
import com.syteza.filemanager.entry.OtherEntry
import com.syteza.filemanager.latest.StorageCard
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.upgrade.SelfUpgradeInfo
import com.syteza.filemanager.upgrade.UpdateDialogFragment.ShowType
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.TrackEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import app.filetransfer.RemoteStatusConnector

class MainViewModel(app: Application, private val repository: MainRepository) : BaseViewModel(app) {

    private var volumeCallback: StorageManager.StorageVolumeCallback? = null

    /**
     * Shared by tfCardReceiver and the volume callback to throttle mount reporting: a mount is
     * reported only if none was reported in the previous 500 ms, and the time moves only when a
     * report is made.
     */
    private var lastMediaEventTime: Long = 0

    var deviceInfo: DeviceInfo? = null

    var loading = false

    // State of the Recent tab (LastFragment): set once its list has been shown; the account it
    // last loaded for; whether its last refresh covered local files only.
    val recentDisplayed = MutableLiveData<Boolean>()
    var lastAccount = ""
    var localOnly = false

    // The Recent tab is still on its first load until its list has been shown.
    fun isRefreshing(): Boolean = recentDisplayed.value != true

    fun onPageResume() {
        refreshDeviceLink()
    }

    /**
     * Listens for media broadcasts on the "file" scheme, so that each broadcast becomes a
     * StorageAction for the TF card flagged mounted or not.
     */
    private val tfCardReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            LogUtil.d("BaseViewModel", "onReceive :: action = $action")
            if (TextUtils.isEmpty(action)) return
            // The StorageAction is posted for every non-empty action, including MEDIA_REMOVED, but
            // only the three actions in the when below also refresh the entries.
            storageActions.postValue(
                StorageAction(
                    IStorage.Name.TFCARD,
                    action == Intent.ACTION_MEDIA_MOUNTED
                )
            )

            if (action == Intent.ACTION_MEDIA_MOUNTED) {
                val currentTime = System.currentTimeMillis()
                // For example, mounts at 1000 ms, 1300 ms and 1600 ms report at 1000 and 1600: 300
                // < 500 skips the second, and 600 is measured from 1000 because the skipped event
                // does not move the stored time.
                if (lastMediaEventTime == 0L || currentTime - lastMediaEventTime >= 500) {
                    lastMediaEventTime = currentTime
                    AppLogger.debug("MainViewModel", "reportExStorageEvent TFCard1")
                    TrackEvents.reportInfoQ("T")
                    TrackEvents.flushReports()
                }
            }

            when (action) {
                Intent.ACTION_MEDIA_UNMOUNTED,
                Intent.ACTION_MEDIA_EJECT,
                Intent.ACTION_MEDIA_BAD_REMOVAL -> updateDeviceEntries()
            }
        }
    }

    /**
     * Used only below API 30, where it is registered for volume-state and USB attach/detach
     * broadcasts; only the volume-state action matches a branch here.
     */
    private val otgReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            AppLogger.debug("BaseViewModel", "onReceive :: action = $action")
            if (TextUtils.isEmpty(action)) return
            when (action) {
                "android.os.storage.action.VOLUME_STATE_CHANGED" -> {
                    // Defaults to 0 when the extra is absent, which lands in the STATE_UNMOUNTED
                    // branch and only logs.
                    val state = intent.getIntExtra("android.os.storage.extra.VOLUME_STATE", 0)
                    val event: String
                    when (state) {
                        0 -> {
                            event = "STATE_UNMOUNTED"
                            LogUtil.d(TAG, "onReceive :: $event: $state")
                        }

                        1 -> {
                            event = "STATE_CHECKING"
                            LogUtil.d(TAG, "onReceive :: $event: $state")

                        }

                        // A mount passes the volume's FS_UUID with the StorageAction so observers
                        // can tell which OTG volume appeared; unlike the TF-card path, this report
                        // is not throttled by lastMediaEventTime.
                        2 -> {
                            event = "STATE_MOUNTED"
                            val fsuuid = intent.getStringExtra("android.os.storage.extra.FS_UUID")
                            LogUtil.d(TAG, "onReceive :: $event: $state fsuuid $fsuuid")
                            storageActions.postValue(
                                StorageAction(
                                    IStorage.Name.OTG,
                                    true,
                                    fsuuid
                                )
                            )
                            updateDeviceEntries()
                            AppLogger.debug("MainViewModel", "reportExStorageEvent OTG2")
                            TrackEvents.reportInfoQ("T")
                            TrackEvents.flushReports()
                        }

                        3 -> {
                            event = "STATE_MOUNTED_READ_ONLY"
                            LogUtil.d(TAG, "onReceive :: $event: $state")

                        }

                        4 -> {
                            event = "STATE_FORMATTING"
                            LogUtil.d(TAG, "onReceive :: $event: $state")

                        }

                        5 -> {
                            event = "STATE_EJECTING"
                            LogUtil.d(TAG, "onReceive :: $event: $state")

                        }

                        6 -> {
                            event = "STATE_UNMOUNTABLE"
                            LogUtil.d(TAG, "onReceive :: $event: $state")

                        }

                        7 -> {
                            event = "STATE_REMOVED"
                            LogUtil.d(TAG, "onReceive :: $event: $state")

                        }

                        // Only mounted and bad-removal states change anything; every other state
                        // just logs its label.
                        8 -> {
                            event = "STATE_BAD_REMOVAL"
                            val fsuuid = intent.getStringExtra("android.os.storage.extra.FS_UUID")
                            LogUtil.d(TAG, "onReceive :: $event: $state  fsuuid $fsuuid")
                            storageActions.postValue(
                                StorageAction(
                                    IStorage.Name.OTG,
                                    false,
                                    fsuuid
                                )
                            )
                            updateDeviceEntries()
                        }

                    }
                }
            }
        }
    }

    /**
     * Coalesces media-store changes: each change cancels any pending message and schedules a new
     * one 2000 ms later. Changes at 0 ms, 1000 ms and 1500 ms therefore yield one message at 3500
     * ms.
     */
    inner class MediaObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            LogUtil.d(TAG, "onChange $selfChange")

        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtil.d(TAG, "onChange $selfChange, $uri")
            messageHandler.removeMessages(2)
            messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 2, uri), 2000)
        }

    }

    /**
     * Receives true once per coalesced burst of media changes; the value carries no other
     * information.
     */
    val messageLiveData = MutableLiveData<Boolean>()

    /**
     * Runs on the main looper and ignores the message contents, so every delivered message posts
     * the same signal.
     */
    private val messageHandler = object :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            LogUtil.d(TAG, "${this@MainViewModel} handleMessage what ${msg.what} ${msg.obj}")
            messageLiveData.postValue(true)
        }
    }

    /**
     * Must be declared above init, since Kotlin runs property initializers and init blocks in
     * declaration order and init registers this observer.
     */
    private val mediaObserver: MediaObserver = MediaObserver(messageHandler)

    init {
        // Watches the primary volume's Files URI with descendants included; a registration failure
        // is swallowed, leaving messageLiveData silent.
        try {
            getApplication<Application>().contentResolver.registerContentObserver(
                MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName()),
                true, mediaObserver
            )
        } catch (ignore: Throwable) {
        }

        // Both registrations share one try, so if the TF-card receiver throws, the volume callback
        // or OTG receiver is never registered.
        try {
            registerTfCardReceiver()
            registerVolumeCallback()
        } catch (t: Throwable) {
            AppLogger.error(TAG, "register $t")
        }
    }

    // device link
    private val deviceLinkConfig = DeviceLinkConfig.getInstance(app)

    /**
     * Returns the stored dialog-confirmed flag; while it is set, deviceLinkListener always posts
     * false.
     */
    private fun isSupported(): Boolean {
        return deviceLinkConfig.isDialogConfirmed()
    }

    fun releaseDeviceLink() {
        deviceLinkConfig.setDialogConfirmed()
    }

    private val transferService = LenovoOneManager.instance().service(RemoteStatusConnector::class.java)

    /**
     * Re-reads the remote value on every callback instead of trusting isConnected. It is connected
     * only when a remote exists with connection == 1 and the confirmed flag is unset, so a remote
     * with connection 1 after releaseDeviceLink still posts false.
     */
    private val deviceLinkListener = object : RemoteStatusConnector.ConnectionListener {
        override fun onConnectionChanged(isConnected: Boolean) {
            val shareItem: Remote? = transferService?.fetchRemoteValue()
            val connected =
                shareItem != null && shareItem.connection == 1
            AppLogger.info(TAG, "LenovoOne connected: $connected")
            val connected2 =
                !isSupported() && connected
            connectedLiveData.postValue(connected2)
        }

    }

    val connectedLiveData = MutableLiveData<Boolean>()

    /**
     * Called on each page resume; the listener is removed only in onCleared, and whether repeated
     * adds register it more than once depends on the service.
     */
    fun refreshDeviceLink() {
        transferService?.addConnectionListener(deviceLinkListener)
    }

    val deviceEntriesLiveData = MutableLiveData<Map<IStorage.Name, OtherEntry>>()
    val otherEntriesLiveData = MutableLiveData<Map<IStorage.Name, OtherEntry>>()

    val categoryEntriesLiveData = MutableLiveData<Resource<List<CategoryEntry>>>()

    val deviceLinkConnectedLiveData = MutableLiveData<Boolean>()

    val upgradeInfoLiveData = XMutableLiveData<SelfUpgradeInfo>()

    val showTypeLiveData = XMutableLiveData<ShowType>()

    val progressLiveData = XMutableLiveData<Progress>()

    /**
     * Holds the in-memory copy of the last card; loadLastStorageCard and saveStorageCard keep it
     * matched with the stored JSON.
     */
    private var storageCard: StorageCard = StorageCard("", StorageType.EMMC, null, 0, 1)

    var defaultStorage = true

    var storagePath = ""
    var storageName = ""

    private fun runOnMainThread(action: Runnable) {
        action.run()
    }

    private fun registerTfCardReceiver() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            addAction(Intent.ACTION_MEDIA_EJECT)
            addAction(Intent.ACTION_MEDIA_REMOVED)
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addDataScheme("file")
        }
        getApplication<Application>().registerReceiver(tfCardReceiver, filter, Context.RECEIVER_EXPORTED)
    }

    private fun registerVolumeCallback() {
        // API 30 and above gets a typed StorageVolumeCallback; older releases fall back to
        // otgReceiver, and unregisterOtgReceiver must take the same branch.
        if (Build.VERSION.SDK_INT >= 30) {
            val mStorageManager =
                AppGlobals.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            volumeCallback = object : StorageManager.StorageVolumeCallback() {
                override fun onStateChanged(volume: StorageVolume) {
                    // volumeCallback is cleared on unregister, so a callback that arrives late
                    // after onCleared does nothing.
                    if (volumeCallback != null) {
                        AppLogger.debug(
                            TAG,
                            "onStateChanged " + volume.isRemovable + " " + volume.state + " " + volume.directory
                        )
                        // Only removable volumes in these four states trigger work; states such as
                        // checking or read-only mounted are ignored.
                        if (volume.isRemovable
                            && (volume.state == Environment.MEDIA_MOUNTED
                                    || volume.state == Environment.MEDIA_UNMOUNTED
                                    || volume.state == Environment.MEDIA_EJECTING
                                    || volume.state == Environment.MEDIA_BAD_REMOVAL)
                        ) {
                            if (volume.state == Environment.MEDIA_MOUNTED) {
                                val currentTime = System.currentTimeMillis()
                                if (lastMediaEventTime == 0L || currentTime - lastMediaEventTime >= 500) {
                                    lastMediaEventTime = currentTime
                                    AppLogger.debug("MainViewModel", "reportExStorageEvent OTG1")
                                    TrackEvents.reportInfoQ("T")
                                    TrackEvents.flushReports()
                                }
                            }

                            // Ejecting waits 1000 ms before refreshing entries, and every other
                            // accepted state refreshes at once.
                            val delay = (if (volume.state == Environment.MEDIA_EJECTING) 1000 else 0).toLong()
                            ThreadUtils.postDelayed2(delay) { updateDeviceEntries() }
                        }
                    }
                }
            }
            // The executor runs each command inline on whichever thread the storage manager
            // dispatches from.
            mStorageManager.registerStorageVolumeCallback(
                { command -> runOnMainThread(command) },
                volumeCallback!!
            )

            LogUtil.d(TAG, "registerStorageVolumeCallback")
        } else {
            val filter = IntentFilter().apply {
                addAction("android.os.storage.action.VOLUME_STATE_CHANGED")
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            getApplication<Application>().registerReceiver(otgReceiver, filter, Context.RECEIVER_EXPORTED)
        }
    }

    /**
     * On API 30 and above this throws if volumeCallback is already null, for example when a second
     * call is made or registration failed; onCleared catches and logs it.
     */
    private fun unregisterOtgReceiver() {
        if (Build.VERSION.SDK_INT >= 30) {
            LogUtil.d(TAG, "unregisterStorageVolumeCallback")
            val mStorageManager =
                AppGlobals.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            mStorageManager.unregisterStorageVolumeCallback(
                volumeCallback!!
            )
            volumeCallback = null
        } else getApplication<Application>().unregisterReceiver(otgReceiver)
    }

    private fun unregisterTfCardReceiver() {
        getApplication<Application>().unregisterReceiver(tfCardReceiver)
    }

    /**
     * When nothing has been saved, the default is the JSON of an empty-path EMMC card, so parsing
     * always has input. The parsed card also replaces the cached field.
     */
    fun loadLastStorageCard(): StorageCard {
        val storageCardValue = StorageCard("", StorageType.EMMC, null, 0, 1)
        val json = SettingTools.readString("LAST_STORAGE_CARD", storageCardValue.toJson())
        storageCard = StorageCard.fromJson2(json)
        return storageCard
    }

    fun saveStorageCard(value: StorageCard) {
        storageCard = value
        SettingTools.saveString("LAST_STORAGE_CARD", value.toJson())
    }

    /**
     * The DOWNLOADING state is posted before the coroutine starts, so the UI switches even before
     * the first callback arrives.
     */
    fun startDownloadApk(opSource: Int, selfUpgradeInfo: SelfUpgradeInfo) {
        postShowType(ShowType.DOWNLOADING)
        viewModelScope.launch(Dispatchers.IO) {
            SelfUpgrader.startDownload(
                opSource, selfUpgradeInfo
            ) { current, total, result ->
                Log.e(
                    "mirror RemoteViewModel",
                    "startDownloadApk: current:$current total:$total result:$result"
                )
                // Set on every callback, including the final one, and never reset here.
                loading = true
                // current and total both -1 marks the end of the download, and result then selects
                // DOWNLOADED or DOWNLOADFAILED; any other pair is posted as progress.
                if (current == -1L && total == -1L) {
                    postShowType(if (result) ShowType.DOWNLOADED else ShowType.DOWNLOADFAILED)
                } else {
                    progressLiveData.postValue(Progress(current, total))
                }
            }
        }
    }

    /**
     * Fills each category entry through the repository one at a time and posts Loading with the
     * whole list after each one, so observers see the list grow in place. Success follows the loop
     * and Failure wraps an exception from the repository.
     */
    fun updateCategoryEntries() {
        viewModelScope.launch {
            // This call sits outside the try, so an exception here cancels the coroutine without a
            // Failure being posted.
            val categoryEntries = CategoryEntries.getCategoryEntries(getApplication())
            try {
                categoryEntries.forEach { categoryEntry ->
                    if (isActive) {
                        repository.updateCategoryEntry(categoryEntry)
                        categoryEntriesLiveData.postValue(Resource.Loading(categoryEntries, 10))
                    }
                }
                categoryEntriesLiveData.postValue(Resource.Success(categoryEntries))
            } catch (e: Exception) {
                categoryEntriesLiveData.postValue(Resource.Failure(e))
            }
        }
    }

    /**
     * Entry point for every storage event path above; the repository is updated before either
     * LiveData sees the map.
     */
    fun updateDeviceEntries() {
        viewModelScope.launch {
            val map = OtherEntries.getOtherEntries(getApplication())
            repository.updateDeviceEntry(map)
            // The same map instance goes to both LiveData, so observers of either see identical
            // entries.
            deviceEntriesLiveData.postValue(map)
            otherEntriesLiveData.postValue(map)
        }
    }

    fun postShowType(showType: ShowType) {
        showTypeLiveData.postValue(showType)
    }

    override fun getRepository() = repository

    override fun onCleared() {
        // Dropping pending messages first stops a queued media signal from posting after the view
        // model is cleared.
        messageHandler.removeCallbacksAndMessages(null)
        transferService?.removeConnectionListener(deviceLinkListener)
        try {
            getApplication<Application>().contentResolver.unregisterContentObserver(mediaObserver)
        } catch (ignore: Throwable) {
        }
        // Each unregister has its own try, so a failure in one, such as the null volume callback,
        // still lets the others run.
        try {
            unregisterTfCardReceiver()
        } catch (t: Throwable) {
            AppLogger.error(TAG, "unregisterTFCardReceiver $t")
        }
        try {
            unregisterOtgReceiver()
        } catch (t: Throwable) {
            AppLogger.error(TAG, "unregisterOtgReceiver $t")
        }

    }

    /**
     * check update version
     */
    fun checkUpdateVersion(opSource: Int) {
        // Runs on the IO dispatcher. A null result posts nothing, so observers keep their previous
        // upgrade info.
        viewModelScope.launch(Dispatchers.IO) {
            val upgradeInfo = repository.getUpgradeInfo(opSource)
            if (upgradeInfo != null) {
                upgradeInfoLiveData.postValue(upgradeInfo)
            } else {
                LogUtil.e(TAG, "getUpgradeInfo null, maybe request error!")
            }

        }
    }

    /**
     * Carries the raw current and total values from the download callback; it is posted only for
     * non-terminal callbacks.
     */
    class Progress(val current: Long, val total: Long)

    companion object {
        const val TAG = "MainViewModel"
    }
}
