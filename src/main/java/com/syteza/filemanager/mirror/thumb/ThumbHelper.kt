/*
 * Runs thumbnail generation and upload for the logged-in user's pending files on a shared thread
 * pool, and also loads single preview thumbnails. startUpLoadUserThumbs starts a thread whose
 * UpLoadThumbRunnable queries pending indices, filters them and checks free space. It then fans
 * batches out to LoadThumbCallable and fans the resulting files out, in groups, to
 * ThumbUpLoadTask. Both stages share thumbFileMap, which maps thumbnail paths to index ids: it is
 * cleared at the start of each run and filled by the load stage before the upload stage gets it.
 * ctl marks a run as IDLE or RUNNING, and number counts started runs that have not finished.
 */
package com.syteza.filemanager.mirror.thumb

import android.content.Context
import android.os.Build
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.FileIndex
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.AppLogger
import java.io.File
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThumbHelper {
    companion object{
        // 线程池核心线程数
        private val TAG  = ThumbHelper::class.java.simpleName
        private const val NUMBER_OF_CORES = 2

        // 线程池维护线程所允许的空闲时间
        private val KEEP_ALIVE_TIME:Long = 5

        // 线程池维护线程所允许的空闲时间的单位  秒
        private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS

        /**
         * Batch-size thresholds for splitFileIndexList: up to six indices stay in one batch, and
         * no batch holds more than MAX_GENERAL_THUMB_NUMBER.
         */
        private val  MIN_GENERAL_THUMB_NUMBER = 6;

        private val  MAX_GENERAL_THUMB_NUMBER = 300;
        /**
         * Per-file factors for the free-space check in UpLoadThumbRunnable: IMAGE_SIZE from
         * Android R on, IMAGE_SEIZ_PNG below it.
         */
        private const val IMAGE_SIZE = 30 * 200
        private const val IMAGE_SEIZ_PNG = 15 * 1024
        @Volatile
        private var instance: ThumbHelper? = null

        /**
         * Double-checked locking on the volatile instance. The first caller's context is stored
         * and later contexts are ignored, and context stays unset until this assignment runs,
         * after init has built the pool.
         */
        fun getInstance(context: Context): ThumbHelper {
            return instance ?: synchronized(this) {
                instance ?: ThumbHelper().also {
                    it.context = context
                    instance = it;
                }
            }
        }
        /**
         * The only two values ever stored in ctl.
         */
        private const val IDLE = 0
        private const val RUNNING = 2



    }
    private var executorService: ExecutorService? = null
    /**
     * Run state, switched by compare-and-set inside the locked section of UpLoadThumbRunnable and
     * read by isTaskIdel.
     */
    private val ctl = AtomicInteger(0)
    /**
     * Incremented by startUpLoadUserThumbs and decremented once on each return path of
     * UpLoadThumbRunnable.run and in its catch block.
     */
    private val number = AtomicInteger(0)
    /**
     * Maps thumbnail absolute path to FileIndex id and is shared by every LoadThumbCallable and
     * ThumbUpLoadTask of a run.
     */
    private val thumbFileMap = ConcurrentHashMap<String, Long>()
    private val sThreadFactory: ThreadFactory = object : ThreadFactory {
        private val mCount = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            // Threads are named ThreadThumbHelper#1, #2 and so on, in creation order.
            return Thread(r, "ThreadThumbHelper#" + mCount.getAndIncrement())
        }
    }

    /**
     * Extra batches wait here when all pool threads are busy.
     */
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    /**
     * Serializes the body of UpLoadThumbRunnable, so only one run at a time queries, loads and
     * uploads.
     */
    private val lock = Any()
    private lateinit var context: Context
   init {
       initExecutorService()
   }

    private fun initExecutorService() {
        // Core size 2, maximum 5, and a 5-second keep-alive for threads above the core.
        // ThreadPoolExecutor adds threads past the core only when its queue refuses a task, so
        // with the unbounded taskQueue the pool stays at 2 threads. Each call builds a new pool
        // and replaces the reference.
        executorService = ThreadPoolExecutor(
            NUMBER_OF_CORES,
            NUMBER_OF_CORES * 2 + 1,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            taskQueue,
            sThreadFactory
        )
    }

    /**
     * Returns early only when ctl is not IDLE and more than one run is counted; otherwise it
     * starts another run, which waits on lock. Example: with ctl RUNNING and number 1, a call goes
     * ahead and number becomes 2; the next call then returns.
     */
    fun startUpLoadUserThumbs(){
        if (ctl.get() != IDLE&&number.get()>1){
            LogUtil.d(TAG,"TASK is RUNNING  and number is ${number.get()}")
            return;
        }
        number.getAndIncrement()
        val runnable = UpLoadThumbRunnable()
        // The run uses its own thread, not the pool, and blocks in invokeAll while pool threads
        // process its batches.
        Thread(runnable).start()
    }

    /**
     * A run that has started but is still checking login or waiting for lock leaves ctl IDLE, so
     * this can be true while runs are pending.
     */
    fun isTaskIdel():Boolean{
        return ctl.get() == IDLE
    }

    inner class UpLoadThumbRunnable : Runnable {
        override fun run() {
            // Free space is read before lock is taken, so a run that waited on lock compares
            // against the value from when it started.
            val availlable = Devices.getDataAvailable()
            val start = System.currentTimeMillis()
            LogUtil.d(TAG,"startUpLoadUserThumbs start Thread id is：${Thread.currentThread().id}")
            if (!LsfWrapper.isUserLogin(context)) {
                LogUtil.d(TAG,"user is not login")
                number.getAndDecrement()
                return
            }
            val id = LsfWrapper.getUserId()
            if (id.isEmpty()) {
                LogUtil.d(TAG,"user id is emppty")
                number.getAndDecrement()
                return
            }
            val userId = id.toLong()
            synchronized(lock){
                // The lock keeps a single thread between this switch and the reset back to IDLE.
                ctl.compareAndSet(IDLE, RUNNING)
                // Clearing before the query drops paths from the previous run, so the upload stage
                // gets only this run's thumbnails.
                thumbFileMap.clear()
                val fileIndexs = queryUserUploadFileIndexs(userId)
                // Null means the query threw or the DAO result was not an ArrayList; both cases
                // are treated as nothing to do.
                if (fileIndexs == null||fileIndexs.size == 0) {
                    LogUtil.d(
                        TAG,
                        " Thread.currentThread().id is " + Thread.currentThread().id + " fileIndexs is empty"
                    )
                    ctl.compareAndSet(RUNNING, IDLE)
                    number.getAndDecrement()
                    return
                }
                try {
                val fileIndicesHasThumb = ThumbUtils.filterMediaItems(ContextUtil.getContext(),fileIndexs)
                 // Example for 10 pending indices: from Android R the check needs 10 * 6000 * 2 =
                 // 120000 available, and below R it needs 10 * 15360 * 2 = 307200, in whatever
                 // units Devices.getDataAvailable returns.
                 val oneImageSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) IMAGE_SIZE else IMAGE_SEIZ_PNG
                if (availlable >= fileIndexs.size*oneImageSize*2){
                    // loadThumb may return null or a partial list; compressAndUpLoad returns
                    // without work for null or empty input.
                    val files = loadThumb(fileIndicesHasThumb,userId)
                    compressAndUpLoad(files,userId)
                    LogUtil.d(
                        TAG,"startUpLoadUserThumbs end id is:"+Thread.currentThread().id+" cost:"+(System.currentTimeMillis() -start))
                    ctl.compareAndSet(RUNNING, IDLE)
                    number.getAndDecrement()
                }else{
                    LogUtil.w(
                        TAG,"当前可用空间不足生成缩略图和压缩文件,所需要上传${fileIndexs.size}个文件")
                    ctl.compareAndSet(RUNNING, IDLE)
                    number.getAndDecrement()
                    return
                }
                } catch (e: Exception) {
                    AppLogger.e(TAG, "startUpLoadUserThumbs error is ${e.message}")
                    ctl.compareAndSet(RUNNING, IDLE)
                    number.getAndDecrement()
                }
            }
        }
    }


    /**
     * The as? cast yields null when the DAO returns a List that is not an ArrayList, and any
     * Throwable from the database layer also yields null.
     */
    private fun queryUserUploadFileIndexs(userId: Long): ArrayList<FileIndex>? {
        try {
            return FileIndexDBManager.getInstance(ContextUtil.getContext())
                .fileIndexDao.findPendingThumbs(userId) as? ArrayList<FileIndex>
        } catch (e: Throwable) {
            AppLogger.e(TAG, "queryUserUploadFileIndexs error is ${e.message}")
        }
        return null
    }

    /**
     * Splits the indices into batches, runs one LoadThumbCallable per batch on the pool and
     * concatenates the returned files in batch order. It returns null when the pool is shut down
     * or there are no indices, and otherwise a list that may be empty. thumbFileMap is filled as a
     * side effect.
     */
    private fun loadThumb(fileIndices: ArrayList<FileIndex>,userId: Long): ArrayList<File>? {
        if (executorService != null && !executorService!!.isShutdown){
            val bitmapFileList = ArrayList<File>()
            val loadThumbStart = System.currentTimeMillis()
            val fileLists = splitFileIndexList(fileIndices)
            if (fileLists.isEmpty()){
                return null
            }
            val callables = ArrayList<LoadThumbCallable>(fileLists.size)
            for (fileList in fileLists) {
                val callable = LoadThumbCallable(ContextUtil.getContext(),userId,fileList,thumbFileMap)
                callables.add(callable)
            }
            try {
                // invokeAll blocks until every batch is done. A batch that threw surfaces as an
                // exception from get, which is logged per future, so files from the other batches
                // are still kept.
                val resultList = executorService?.invokeAll(callables)
                resultList?.let {
                    for (future in it) {
                        try {
                            val fileList = future.get() as ArrayList<File>?
                            if (fileList != null) {
                                bitmapFileList.addAll(fileList)
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "execute loadthumb concurrent thread error$e")
                        }
                    }
                }

            } catch (e: InterruptedException) {
                // invokeAll throws before any result is collected, so an interrupt here leads to
                // an empty list being returned.
                Log.e(TAG, "execute load thumb concurrent thread error$e")
            }
            if (bitmapFileList.size > 0) {
                Log.d(
                    TAG,
                    "Load thumbs of " + bitmapFileList.size + " files cost:" +
                            (System.currentTimeMillis() - loadThumbStart) + " with " +
                            callables.size + " thread(s)"
                )
            }
            return bitmapFileList
        }
        return null

    }

    /**
     * Splits the files into groups of the configured phoneThumbNum and runs one ThumbUpLoadTask
     * per group on the pool, waiting for all of them; results are only checked for exceptions.
     */
    private fun compressAndUpLoad(files: ArrayList<File>?,userId: Long): Unit{
        if (executorService != null && !executorService!!.isShutdown){

            val compressAndUpLoadStart = System.currentTimeMillis()
            val fileLists = files?.let {
                splitFileList(it,SuffixConfigHelper.getConfig(ContextUtil.getContext()).phoneThumbNum)
            }
            if(fileLists ==null||fileLists.isEmpty()){
                return
            }
            val callables = ArrayList<ThumbUpLoadTask>(fileLists.size)
            for (i in fileLists) {
                val callable = ThumbUpLoadTask(ContextUtil.getContext(),i,userId,thumbFileMap)
                callables.add(callable)
            }
            try {
                val resultList = executorService?.invokeAll(callables)
                resultList?.let {
                    for (future in it) {
                        try {
                            future.get()
                        } catch (e: Exception) {
                            Log.e(TAG, "execute compressAndupload concurrent thread error$e")
                        }
                    }
                }

            } catch (e: InterruptedException) {
                Log.e(TAG, "execute compressAndupload concurrent thread error$e")
            } finally {
                // Logged whether or not invokeAll was interrupted.
                Log.d(
                    TAG,
                        "compressAnd upload thumbs of  cost:" +
                            (System.currentTimeMillis() - compressAndUpLoadStart) + " with " +
                            callables.size + " thread(s)"
                )
            }
        }
    }

    /**
     * 将一个list尽量平均分割成n个list
     *
     * @param list
     * @return
     */
    private fun splitFileIndexList(list: ArrayList<FileIndex>): List<List<FileIndex>> {
        val length = list.size
        if (length == 0) {
            return ArrayList()
        }
        // num is the batch size, not the batch count: up to 6 indices form one batch, up to 12 use
        // batches of 6, up to 600 are halved and larger lists use batches of 300. Examples: 10
        // gives [0,6) and [6,10); 101 gives 50, 50 and 1; 1000 gives 300, 300, 300 and 100.
        val num = if (length <= MIN_GENERAL_THUMB_NUMBER)
            length
        else
            if (length <= MIN_GENERAL_THUMB_NUMBER * 2) {
            // 数量较少时，每组处理MIN_GENERAL_THUMB_NUMBER个
                MIN_GENERAL_THUMB_NUMBER
            } else {
                if (length <= MAX_GENERAL_THUMB_NUMBER * 2) {
                    // 数量较多时，平均分成两组
                    length / 2
                } else {
                    // 单组最多处理MAX_GENERAL_THUMB_NUMBER个
                    MAX_GENERAL_THUMB_NUMBER
                }
            }
        // Ceiling division gives the batch count, and the last batch takes the remainder. Batches
        // are subList views of list, so list must not be structurally changed while they are in
        // use.
        val gSize = (length + num - 1) / num
        val newList: MutableList<List<FileIndex>> = ArrayList(gSize)
        for (idx in 0 until gSize) {
            val start: Int = idx * num
            val end = if ((idx + 1) * num < length) (idx + 1) * num else length
            val subList: List<FileIndex> = list.subList(start, end)
            newList.add(subList)
        }
        return newList
    }

    /**
     * 将一个list均分成n个list,主要通过偏移量来实现的
     *
     * @param list
     * @param groupSize
     * @return
     */
    private fun splitFileList(list: ArrayList<File>, groupSize: Int):List<List<File>> {
        // groupSize is a divisor here and must be positive. Example: 7 files with groupSize 3 give
        // (7 + 2) / 3 = 3 groups of 3, 3 and 1. An empty list gives no groups.
        val length = list.size

        // 计算可以分成多少组
        val num = (length + groupSize - 1) / groupSize
        val newList: MutableList<List<File>> = ArrayList(num)
        for (i in 0 until num) {
            // 开始位置
            val fromIndex = i * groupSize
            // 结束位置
            val toIndex = if ((i + 1) * groupSize < length) (i + 1) * groupSize else length
            newList.add(list.subList(fromIndex, toIndex))
        }
        return newList
    }

    /**
     * 主动关闭释放线程池
     */
    private fun relaseResouces(){
        if (executorService!= null && !executorService!!.isShutdown){
            // shutdownNow interrupts running batches and drops queued ones. Afterwards loadThumb
            // and compressAndUpLoad do no work, while loadPreviewThumb rebuilds the pool.
            executorService!!.shutdownNow()
        }
    }

    fun loadPreviewThumb(did:String,fileIndex:FileIndex,userId:String):File? {
        // Rebuilds the pool if it is missing or shut down, then submits one
        // LoadPreviewThumbCallable and blocks the caller until it finishes.
        if (executorService != null) {
            if ( executorService!!.isShutdown) {
                initExecutorService()
            }
        } // 线程池为空时进行初始化
        else {
            initExecutorService()
        }

        var imageFile:File? = null
        val loadThumbStart = System.currentTimeMillis()
        try {
            val future = executorService?.submit(LoadPreviewThumbCallable(ContextUtil.getContext(),userId,did,fileIndex))
            future?.let {
                try {
                    imageFile = it.get()
                } catch (e: Exception) {
                    AppLogger.e(TAG, "execute loadPreviewThumb concurrent thread error$e")
                }
            }

        } catch (e: InterruptedException) {
            AppLogger.e(TAG, "execute loadPreviewThumb concurrent thread error$e")
        }
        imageFile?.takeIf { it.exists() }?.let {
            val cost = System.currentTimeMillis() - loadThumbStart
            LogUtil.d(
                TAG,
                    "Load loadPreviewThumb of " + fileIndex.filePath + " files cost:" + cost
            )
        }
        // Null if the task failed. A file is returned even when it does not exist, because the
        // existence check above only controls the log.
        return imageFile
    }
}
