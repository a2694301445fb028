/*
 * Runs subclass tasks on a background HandlerThread that is started only when needed; each task is
 * identified by an int code and an optional payload. Every post goes through scheduleTask under
 * one lock. It starts the thread if none exists, queues the message, and pushes back an idle
 * cleanup that quits the thread once shutdownTimeoutSeconds pass without a new post. The replacing
 * variants first drop queued messages with the same code, so only the newest stays pending. A post
 * after shutdown starts a fresh thread with a new counter-based name.
 */
package app.task

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.util.concurrent.atomic.AtomicInteger

/**
 * 异步任务调度器
 */
abstract class AsyncTaskScheduler(private val name: String, private val shutdownTimeoutSeconds: Int) {
    /**
     * Defaults the idle shutdown to 60 seconds.
     */
    constructor(name: String) : this(name, 60)

    companion object {
        // Shared by all instances, so each started thread gets a distinct numeric suffix.
        private val threadCounter = AtomicInteger()
    }

    private val lock = Any()
    private var thread: HandlerThread? = null
    private var handler: SchedulerHandler? = null

    // Stops the worker thread once no task has been scheduled for the shutdown timeout
    private val cleanupTask = Runnable { synchronized(lock) { stopThread() } }

    private fun hasThread(): Boolean {
        synchronized(lock) { return thread != null }
    }

    private fun scheduleTask(what: Int, any: Any?, addOnlyIfNotAlready: Boolean, delay: Long) {
        synchronized(lock) {
            if (!hasThread()) {
                thread = HandlerThread("AsyncTaskScheduler-" + threadCounter.incrementAndGet())
                thread!!.start()
                handler = SchedulerHandler(thread!!.looper)
                LogUtil.d("AsyncTaskScheduler", "scheduleTask [" + name + "] " + thread + " start")
            }

            if (any == null) {
                if (addOnlyIfNotAlready) {
                    // removeMessages(what) drops every pending message with that code, whether or
                    // not it carries a payload.
                    handler?.removeMessages(what)
                    handler?.sendEmptyMessageDelayed(what, delay)
                } else handler?.sendEmptyMessageDelayed(what, delay)
            } else {
                handler?.run {
                    if (addOnlyIfNotAlready) {
                        removeMessages(what)
                        sendMessageDelayed(obtainMessage(what, any), delay)
                    } else {
                        sendMessageDelayed(obtainMessage(what, any), delay)
                    }
                }
            }

            handler?.apply {
                removeCallbacks(cleanupTask)
                // With the default 60, cleanup runs 60000 ms after the latest post; the Long
                // literal makes the product a Long.
                postDelayed(cleanupTask, shutdownTimeoutSeconds * 1000L)
            }
        }
    }

    private fun stopThread() {
        synchronized(lock) {
            LogUtil.d("AsyncTaskScheduler", "[" + name + "] " + thread + " stopping")
            // quit discards messages still in the queue, including delayed tasks that are not yet
            // due.
            thread?.quit()
            thread = null
            handler = null
        }
    }

    fun postReplacing(what: Int) {
        scheduleTask(what, null, true, 0)
    }

    fun postReplacingWithData(what: Int, any: Any?) {
        scheduleTask(what, any, true, 0)
    }

    fun postWithData(what: Int, any: Any?) {
        scheduleTask(what, any, false, 0)
    }

    fun postDelayedWithData(what: Int, any: Any?, delay: Long) {
        scheduleTask(what, any, false, delay)
    }

    abstract fun handleTask(what: Int, any: Any?)

    private inner class SchedulerHandler internal constructor(looper: Looper) : Handler(looper) {
        override fun handleMessage(message: Message) {
            LogUtil.d(
                "AsyncTaskScheduler",
                "[" + name + "] " + thread + " dispatching " + message.what
            )
            handleTask(message.what, message.obj)
        }
    }
}
