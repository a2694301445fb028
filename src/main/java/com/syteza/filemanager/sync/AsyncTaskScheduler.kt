/*
 * Runs subclass work on a lazily started HandlerThread: schedule and sendDelayed post a message
 * whose what code reaches onTaskMessage on that thread. The first call after a stop starts a fresh
 * numbered thread under lock. Every call restarts an idle timer that quits the thread once
 * shutdownTimeoutSeconds pass without new scheduling. thread and handler are set and cleared
 * together under the same lock.
 */
package com.syteza.filemanager.sync

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.util.concurrent.atomic.AtomicInteger

/**
 * Abstract scheduler for background thread management
 */
abstract class AsyncTaskScheduler(
    private val name: String,
    private val shutdownTimeoutSeconds: Int = 60
) {
    /**
     * Non-null exactly while a scheduler thread is running; isRunning tests only this field.
     */
    private var thread: HandlerThread? = null
    private var handler: SchedulerHandler? = null
    private val lock = Any()

    companion object {
        // Numbers the scheduler threads across all instances
        private val threadCount = AtomicInteger()
    }

    /**
     * Schedules a task with optional delay
     */
    private fun scheduleTask(what: Int, payload: Any?, delayed: Boolean) {
        // The JVM monitor is reentrant, so the nested synchronized blocks in isRunning and
        // stopThread do not deadlock here.
        synchronized(lock) {
            if (!isRunning()) {
                val threadName = "AsyncTaskScheduler-${threadCount.incrementAndGet()}"
                val newThread = HandlerThread(threadName)
                thread = newThread
                newThread.start()
                val newHandler = SchedulerHandler(newThread.looper)
                handler = newHandler
                LogUtil.d("AsyncTaskScheduler", "scheduleTask [$name] $thread start")
            }

            if (payload == null) {
                if (delayed) {
                    // Removing pending messages with the same what coalesces bursts: three
                    // sendDelayed(1) calls within 500 ms give a single dispatch 500 ms after the
                    // last call.
                    handler?.removeMessages(what)
                    handler?.sendEmptyMessageDelayed(what, 500)
                } else {
                    handler?.sendEmptyMessage(what)
                }
            } else {
                handler?.let { checkedHandler ->
                    if (delayed) {
                        checkedHandler.removeMessages(what)
                        val msg = checkedHandler.obtainMessage(what, payload)
                        checkedHandler.sendMessageDelayed(msg, 500)
                    } else {
                        val msg = checkedHandler.obtainMessage(what, payload)
                        checkedHandler.sendMessage(msg)
                    }
                }
            }

            handler?.let { checkedHandler ->
                checkedHandler.removeCallbacks(shutdownTask)
                // The timer counts from the latest scheduling, not from task completion; with the
                // default of 60 the thread quits 60000 ms after the last call.
                checkedHandler.postDelayed(shutdownTask, shutdownTimeoutSeconds * 1000L)
            }
        }
    }

    // Stops the thread once no task was scheduled within the timeout
    private val shutdownTask = Runnable {
        shutdownOnTimeout()
    }

    private fun shutdownOnTimeout() {
        synchronized(lock) {
            // Quitting the looper drops messages still queued, and the next schedule call starts a
            // new thread.
            stopThread()
        }
    }

    abstract fun onTaskMessage(what: Int, data: Any?)

    private fun isRunning() : Boolean {
        return synchronized(lock) {
            (thread != null)
        }
    }

    private fun stopThread() {
        synchronized(lock) {
            LogUtil.d("AsyncTaskScheduler","[$name] $thread stopping")
            thread?.quit()
            thread = null
            handler = null
        }
    }

    fun sendDelayed(what: Int) {
        scheduleTask(what, null, true)
    }

    fun schedule(what: Int) {
        scheduleTask(what, null, false)
    }

    private inner class SchedulerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            LogUtil.d("AsyncTaskScheduler","[$name] $thread dispatching ${msg.what}")
            onTaskMessage(msg.what, msg.obj)
        }
    }
}
