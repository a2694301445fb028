/*
 * Runs face clustering in the background and batches media-change notifications. start launches
 * one coroutine on a shared scope. It scans images, clusters the pending images and then the
 * not-scanned ones, and merges persons only when nothing remains pending and some image was
 * clustered. The volatile flags are shared between that coroutine and callers: stop clears
 * running, which the loops check before each image, and clustering makes a second start return
 * early. handleFileChange emits into a shared flow whose collector, launched from init, buffers
 * distinct changes and hands them to ImageManager after five quiet seconds.
 */
package com.syteza.filemanager.faceCluster

import android.content.Context
import android.net.Uri
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.database.ImageItem
import com.syteza.filemanager.faceCluster.task.FaceCluster
import com.syteza.filemanager.faceCluster.task.ImageManager
import com.syteza.filemanager.faceCluster.utils.FaceClusterSharedPref
import com.syteza.filemanager.utils.DelegateHolder
import com.syteza.filemanager.utils.Tracker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

object FaceClusterTaskManager {

    private const val TAG = "FaceClusterTaskManager"
    /**
     * Cleared by stop or by a model copy failure; since the loops test it only between images, a
     * stop takes effect once the current image is done.
     */
    @Volatile
    private var running = false

    /**
     * Set in start before the coroutine launches, so a second call made before the run begins
     * still returns early; cleared at the end of the run or by the exception handler.
     */
    @Volatile
    private var clustering = false

    /** Set when a run stopped because the face models could not be copied; such a run still ends as finished. */
    @Volatile
    private var modelMissing = false

    /**
     * Only ever goes from false to true, so once set, later emits skip the 100 ms delay.
     */
    private var fileChangeWaiting = false

    /**
     * An uncaught failure in a launched coroutine ends here and clears clustering so start can run
     * again; running keeps its value.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
        LogUtil.e(TAG, throwable.toString())
        clustering = false
    }
    /**
     * SupervisorJob keeps a failed child, such as a run or the file-change collector, from
     * cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + exceptionHandler)

    @JvmStatic
    fun start(context: Context, completion: () -> Unit) {
        LogUtil.d(TAG, "call me start", true)

        if (!FaceClusterSharedPref.isFaceClusterSupported) {
            LogUtil.d(TAG, "can not cluster")
            return
        }
        // A run in progress turns this call into a no-op, and this call's completion is never
        // invoked.
        if (clustering) {
            return
        }
        LogUtil.d(TAG, "start cluster", true)
        clustering = true

        scope.launch {
            running = true
            clustering = true
            modelMissing = false
            DelegateHolder.delegate?.start()
            reportClusteringStart()

            val startTime = System.currentTimeMillis()

            scanImage(context)

            val clusterResult = cluster(context)
            var isHavePendingImageTodo = false
            // After a stop, the pending check and merge are skipped; if no images remain pending,
            // the first full cluster is recorded as done.
            if (running) {
                isHavePendingImageTodo = FaceClusterTaskManager.isHavePendingImageTodo(context)
                if (!isHavePendingImageTodo) {
                    FaceClusterSharedPref.isCompleteFirstCluster = true
                }
                // The merge also needs clusterResult, so a run that found both lists empty does no
                // merge.
                if (!isHavePendingImageTodo && clusterResult) {
                    clusterPersonsForNotShowOrNotMergedPerson(context)
                }
            }

            // The completion callback is skipped for a run the user stopped; a run stopped by
            // missing face models calls it, so the work that follows (OCR) goes on.
            if (running || modelMissing) {
                completion()
            }
            clustering = false

            DelegateHolder.delegate?.stop()
            if (!running) {
                LogUtil.d(TAG, "cluster is stopped", true)
            }
            val endTime = System.currentTimeMillis()
            // Integer division drops the fraction, e.g. 2500 ms is logged as 2s.
            val cost = (endTime - startTime) / 1000
            LogUtil.d(TAG, "cluster complete cost: ${cost}s", true)
        }

    }

    @JvmStatic
    fun stop(context: Context) {
        LogUtil.d(TAG, "stop cluster", true)
        running = false
    }

    private fun reportClusteringStart() {
        Tracker.trackMapEvent("R", "Face_Clustering", null)
    }

    private suspend fun scanImage(context: Context) {
        withContext(Dispatchers.IO) {
            ImageManager.scanImage(context)
        }
    }

    /**
     * Created with no replay and no extra buffer, so emit suspends until the collector takes the
     * value.
     */
    private val fileChangeFlowLazy = lazy { MutableSharedFlow<Pair<Uri, Int>>() }

    private val fileChangeFlow: MutableSharedFlow<Pair<Uri, Int>>
        get() = fileChangeFlowLazy.value


    init {
        addObserverForFileChangeFlow()
    }


    @OptIn(FlowPreview::class)
    private fun addObserverForFileChangeFlow() {
        scope.launch {
            // Consecutive changes with the same path and flags, compared as one concatenated
            // string, are dropped.
            fileChangeFlow.distinctUntilChanged { old, new ->
                old.first.path + old.second == new.first.path + new.second
            }.onEach {
                // Every distinct change is stored before debounce because debounce passes on only
                // the last value of a burst.
                synchronized(pendingFileChanges) { pendingFileChanges.add(it) }
            }.debounce(5 * 1000)
                .collect {
                    val changes = synchronized(pendingFileChanges) {
                        ArrayList(pendingFileChanges).also { pendingFileChanges.clear() }
                    }
                    withContext(Dispatchers.IO) {
                        ImageManager.onMediaChanged(ContextUtil.getContext(), changes)
                    }
                }
        }
    }

    /**
     * 对待处理的图片进行聚类
     */
    private suspend fun cluster(
        context: Context
    ): Boolean {
        return withContext(Dispatchers.IO) {
            FaceCluster.instance.loadPersons(context)
            LogUtil.d(TAG, "allImageCount: ${ImageManager.countImages(context)}", true)

            val clusterFromDCIMResult = clusterFromDCIM(context)
            val clusterFromOtherResult = clusterFromOther(context)
            // Both calls run before the || is evaluated, so a true DCIM result does not skip the
            // other list.
            clusterFromDCIMResult || clusterFromOtherResult
        }
    }

    private suspend fun clusterFromDCIM(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val pendingImageList = ImageManager.getPendingImages(context)
            LogUtil.d(
                TAG,
                "clusterFromDCIM: pendingImageList.size: ${pendingImageList.size}",
                true
            )
            for (i in pendingImageList) {
                // Returning false here means a stopped run never reaches the merge.
                if (!running) {
                    return@withContext false
                }
                clusterImageItem(context, i)
            }
            // An empty list yields false.
            return@withContext pendingImageList.isNotEmpty()
        }
    }

    private suspend fun clusterFromOther(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val pendingImageList = ImageManager.getNotScannedImages(context)
            LogUtil.d(
                TAG,
                "clusterFromOther: pendingImageList.size: ${pendingImageList.size}",
                true
            )
            for (i in pendingImageList) {
                if (!running) {
                    return@withContext false
                }
                clusterImageItem(context, i)
            }

            return@withContext pendingImageList.isNotEmpty()
        }
    }

    /**
     * A model copy failure ends the run like stop but sets modelMissing so completion is still
     * called; any other failure is logged and the loop goes on to the next image.
     */
    private fun clusterImageItem(context: Context, imageItem: ImageItem) {
        try {
            FaceCluster.instance.clusterImage(context, imageItem)
        } catch (e: FaceCluster.Exception.CopyModelException) {
            running = false
            modelMissing = true
            LogUtil.e(TAG, "copy model failed: $e")
        } catch (e: Throwable) {
            LogUtil.e(TAG, "clusterImageItem failed: $e")
        }
    }

    /**
     * 对未显示或未合并的人物再次聚类
     */
    private suspend fun clusterPersonsForNotShowOrNotMergedPerson(context: Context) {
        withContext(Dispatchers.IO) {
            FaceCluster.instance.mergePersons(context)
        }
    }

    private suspend fun isHavePendingImageTodo(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            ImageManager.hasScanned(context)
        }
    }

    @JvmStatic
    fun handleFileChange(context: Context, uri: Uri?, flags: Int) {
        LogUtil.d("jdoe", "handleFileChange ${uri?.path}  ${flags}")
        // A null uri or a uri with no path is ignored.
        if (uri?.path == null) return
        scope.launch {
            if (!fileChangeWaiting) {
                delay(100)
                fileChangeWaiting = true
            }
            fileChangeFlow.emit(Pair(uri, flags))
        }
    }

    private val pendingFileChanges = ArrayList<Pair<Uri, Int>>()

    @JvmStatic
    fun isHaveTask(context: Context): Boolean {
        // The result comes straight from ImageManager.needsScan and is only logged here.
        val hasImageNotScanned = ImageManager.needsScan(context)
        LogUtil.d(TAG, "isHaveTask: $hasImageNotScanned", true)
        return hasImageNotScanned
    }

    @JvmStatic
    fun isClustering(context: Context):Boolean{
        // True from the moment start passes its checks until the run ends or fails.
        return clustering
    }
}
