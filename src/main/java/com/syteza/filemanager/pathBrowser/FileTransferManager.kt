/*
 * Decides how a selected set of files leaves the browser: as a single-file drag while screen
 * sharing runs, as a cloud haul, as a send through a bound helper, or as a system-wide multi-file
 * drag in multi-window or external-display mode. The browser passes in the latest touch through
 * setTouchEvent, and isDragAllowed and startTransfer both read it to choose a route. Both methods
 * test the same conditions in the same order, so a route allowed by one is the route taken by the
 * other. A lifecycle observer adds the gesture listener on resume and removes it on pause.
 * PathBrowserView supplies the selection, the item image views and the StorageViewModel.
 */
package com.syteza.filemanager.pathBrowser

import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.gesture.GestureServiceClient
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import com.motorola.mobiledesktop.dragdrop.ReadyForHelper
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.ShareProvider
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.BadgeDragShadowBuilder
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.widget.TouchDragHelper
import java.io.File

/**
 * 文件一键传输
 */
class FileTransferManager(
    private val activity: FragmentActivity,
    private val lifecycleOwner: LifecycleOwner,
    private val fileTransferDelete: PathBrowserView
) {
    companion object {
        private const val TAG = "FileTransferManager"
    }

    /**
     * Created in initHelper during init, before the lifecycle observer is added, so onResume
     * always finds it set.
     */
    private lateinit var readyForHelper: ReadyForHelper
    /**
     * Stays null if the service lookup yields no client; every use is a safe call, so the gesture
     * route is then simply skipped.
     */
    private var transferService: GestureServiceClient? = null
    /**
     * Null until setTouchEvent is called, which makes both touch checks return false.
     */
    private var lastTouchEvent: MotionEvent? = null

    // 手势监听
    private val dragCallback = object : GestureServiceClient.GestureListener {
        // Runs only while the owner is resumed, and shares whatever the browser has selected at
        // the moment the gesture fires.
        override fun onGestureDetected() {
            val currentSelection = fileTransferDelete.getFileInfos()
            val vm = resolveViewModel()
            vm.shareFiles(activity, currentSelection)
        }
    }

    // 传输状态监听
    private val helperCallback: ReadyForHelper.FileOperationListener = TransferStatusListener()

    /**
     * Helper and service are set up first because the observer's onResume reads both.
     */
    init {
        initHelper()
        initService()
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                transferService?.addListener(dragCallback)
                // Connects only when drag is supported and no binding exists yet, so repeated
                // resumes do not connect again.
                if (readyForHelper.readyForSupportDrag() && !readyForHelper.isBindReadyForRemoteFiles) {
                    readyForHelper.connectReadyForRemoteFiles()
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
                // Removing the listener on pause stops gestures from sharing files while the
                // screen is not in front.
                transferService?.removeListener(dragCallback)
            }
        })
    }

    /**
     * Looked up from the browser on each call rather than cached here.
     */
    private fun resolveViewModel(): StorageViewModel = fileTransferDelete.provideStorageViewModel()

    private fun initHelper() {
        readyForHelper = ReadyForHelper(activity)
        readyForHelper.addListener(helperCallback)
    }

    private fun initService() {
        transferService = LenovoOneManager.instance()
            .service(GestureServiceClient::class.java)
    }


    /**
     * 最近触摸事件的设备编号不大于0时视为单点触控
     */
    private fun isVendorOneTouch(): Boolean {
        // With no recorded event this stays false; an event with deviceId 0 or -1 gives true,
        // deviceId 3 gives false.
        var result = false
        lastTouchEvent?.let {
            val deviceId = it.deviceId
            AppLogger.info(TAG, "isVendorOneTouch: deviceId=$deviceId")
            result = deviceId <= 0
        }
        return result
    }

    /**
     * helper触控事件
     */
    private fun isHelperTouch(): Boolean {
        val event = lastTouchEvent ?: return false
        return readyForHelper.isReadyForTouch(event)
    }

    /**
     * The first true condition wins; true here means one of the branches of startTransfer will act
     * on the selection.
     */
    fun isDragAllowed(): Boolean {
        return TextFormatUtils.isRtcRunning(activity) ||
                (isVendorOneTouch() && resolveViewModel().isCloudLoggedIn()) ||
                (isHelperTouch() && readyForHelper.isBindReadyForRemoteFiles) ||
                activity.isInMultiWindowMode ||
                DeviceDisplayUtils.hasExternalDisplay(activity)
    }

    /**
     * 发起迁移
     */
    fun startTransfer(position: Int): Boolean {
        // Only the first selected item is dragged, as one content URI; returning true marks the
        // touch as handled even when nothing is dragged.
        if (TextFormatUtils.isRtcRunning(activity)) {
            val fileInfo = fileTransferDelete.getFileInfos()
            if (fileInfo.isEmpty()) return true
            val firstItem = fileInfo.first()
            if(firstItem.isDir){
                //暂不支持文件夹拖拽
                ToastUtils.showToast(activity, R.string.rpc_mirror_not_support_transfer_dir)
                return true
            }
            // Any exception while building the content URI becomes null, and a null URI ends the
            // call as handled.
            val shareUri =
                AndroidDataAccess.resolveUri(activity, firstItem.filePath) { context, filePath ->
                    try {
                        ShareProvider.getUriForFile2(context, context.packageName, File(filePath))
                    } catch (e: Exception) {
                        null
                    }
                } ?: return true
            val pair = fileTransferDelete.getItemImageViews(position) ?: return true
            val item = ClipData.Item(shareUri)
            // The clip has an empty label and takes its MIME type from the first item's file name.
            val data = ClipData("", arrayOf(FileUtils.getMimeTypeByName(firstItem.fileName)), item)
            val dragShadowBuilder = View.DragShadowBuilder(pair.first)
            // 开始拖拽
            pair.first.startDragAndDrop(
                data,
                dragShadowBuilder,
                null,
                View.DRAG_FLAG_GLOBAL
            )
            pair.first.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 2)
        }else if (isVendorOneTouch() && resolveViewModel().isCloudLoggedIn()) {
            val currentSelection = fileTransferDelete.getFileInfos()
            val vm = resolveViewModel()
            // The callback receives the unsynced and checked counts; for example unCount 1 and
            // checkCount 2 shows the toast and still starts the haul.
            vm.requestHaulConfirm(currentSelection) { unCount, checkCount ->
                if (unCount > 0) {
                    Toast.makeText(activity,R.string.not_all_sync_to_cloud, Toast.LENGTH_SHORT).show()
                }
                if (checkCount > 0) {
                    resolveViewModel().haul(currentSelection)
                }
            }
        } else if (isHelperTouch() && readyForHelper.isBindReadyForRemoteFiles) {
            try {
                // Plain file URIs are sent; a RemoteException is only logged, and the method still
                // returns true.
                val uris = ArrayList(fileTransferDelete.getFileInfos().map { Uri.fromFile(File(it.filePath)) })
                readyForHelper.sendFiles(uris)
            } catch (e: RemoteException) {
                LogUtil.e(TAG, "sendFiles", e)
            }
        } else if (activity.isInMultiWindowMode || DeviceDisplayUtils.hasExternalDisplay(activity)) {
            //被拖拽的源文件
            val currentSelection = fileTransferDelete.getFileInfos()

            // One directory anywhere in the selection cancels the whole drag.
            if(currentSelection.firstOrNull { it.isDir } != null) {
                //暂不支持文件夹拖拽
                ToastUtils.showToastMessage(activity, activity.getString(R.string.not_support_drag_dir_tips))
                return true
            }

            //拖拽展示data内容
            val data: List<Pair<ClipData.Item, FileInfo>> = currentSelection.map { selectInfo ->
                if (AndroidDataAccess.exists(activity, selectInfo.filePath)) {
                    val shareUri = AndroidDataAccess.resolveUri(activity, selectInfo.filePath) { context, filePath ->
                        try {
                            ShareProvider.getUriForFile2(context, context.packageName, File(filePath))
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val item = ClipData.Item(shareUri)
                    Pair(item, selectInfo)
                } else {
                    null
                }
            }.filterNotNull()
            if (data.isEmpty()) return true

            // The 1000 limit is checked after filtering, so only existing files count toward it.
            if(data.size > 1000){
                ToastUtils.showToastMessage(activity, "拖拽本地文件不能超过1000")
                return true
            }

            //准备拖拽内容
            val clipData = ClipData(ClipDescription("File Description",
                arrayOf(FileUtils.getMimeTypeByName(data.first().second.fileName))), data.first().first).apply {
                // The first pair seeds the clip and fixes its single MIME type; the rest are
                // appended through the content resolver.
                data.drop(1).forEach { item ->
                    this.addItem(activity.contentResolver, item.first)
                }
            }
            TrackEvents.reportFileOperateClick("drag_file", "", data.size.toString(), "", "")
            //拖拽时，角标展示
            val pair = fileTransferDelete.getItemImageViews(position) ?: return true
            // The cover view is hidden at once and made visible again only after a drag actually
            // starts.
            val imageView = pair.first
            val coverImageView = pair.second
            // 立即隐藏
            coverImageView.visibility = View.GONE
            // Without a drawable there is nothing to draw the badge shadow from, so the drag is
            // dropped.
            val realDrawable = imageView.drawable ?: return true
            // 创建长按后拖动过程UI
            val dragShadowBuilder = BadgeDragShadowBuilder(
                activity.resources,
                realDrawable, data.size)
            // 创建一个TouchCallback
            val touchCallback = TouchDragHelper.TouchCallback { view, _ ->
                // 当触摸事件处理时的回调
                return@TouchCallback startDragWithCover(clipData, dragShadowBuilder, coverImageView, view)
            }
            // 创建并设置TouchDragHelper
            val touchHelper = TouchDragHelper(pair.second, touchCallback)
            // No drag starts here: the attached helper calls startDragWithCover on a later touch
            // of the cover view, passing the touched view.
            touchHelper.attach()
        } else {
            // False tells the caller that no transfer route applied to this touch.
            return false
        }
        return true
    }

    /**
     * 设置最后一个触摸事件
     */
    fun setTouchEvent(event: MotionEvent) {
        // Must be called before isDragAllowed or startTransfer, since both read this event.
        lastTouchEvent = event
    }

    /**
     * 执行拖拽
     */
    private fun startDragWithCover(
        finalClipData: ClipData,
        dragShadowBuilder: View.DragShadowBuilder,
        coverImageView: ImageView,
        view: View
    ): Boolean {
        // The global flag lets other windows receive the drop, and the URI read flag lets them
        // open the shared content URIs.
        val result = view.startDragAndDrop(
            finalClipData,
            dragShadowBuilder,
            null,
            View.DRAG_FLAG_GLOBAL or View.DRAG_FLAG_GLOBAL_URI_READ
        )
        // On failure the cover stays hidden.
        if (result) {
            coverImageView.visibility = View.VISIBLE
            coverImageView.background = null
        }
        return result
    }

    /**
     * Only logs: each status is logged once as a number, and the listed codes get a second line
     * with their label.
     */
    class TransferStatusListener: ReadyForHelper.FileOperationListener {
        override fun onSendFileStatus(status: Int, bundle: Bundle) {
            Log.d(TAG, "onSendFileStatus:$status")
            when (status) {
                1 -> LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_STARTED")
                2 -> LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_COMPLETED")
                4 -> LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_CANCEL")
                3 -> LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_FAILED")
            }
        }

        /**
         * Codes other than 1 and 2 are logged only by the first line.
         */
        override fun onConnectionStateChange(status: Int) {
            LogUtil.d(TAG, "onConnectionStateChange:$status")
            when (status) {
                1 -> LogUtil.d(TAG, "onConnectionStateChange READY_FOR_CONNECTED")
                2 -> LogUtil.d(TAG, "onConnectionStateChange READY_FOR_DISCONNECTED")
            }
        }
    }
}
