package com.syteza.filemanager.mirror.sync

import com.syteza.filemanager.mirror.AsyncTaskScheduler
import java.util.concurrent.ExecutorService

class TaskSyncAdapter{

    fun shutdown() {
        // Skips shutdownNow when already shut down, so repeated calls do nothing.
        if (!executorService.isShutdown) {
            executorService.shutdownNow();
        }
    }

    /**
     * 30秒未收到回应算作超时
     */
    fun checkGetDownloadBriefMsgTimeout(sid:String) {
        // Arms a 30000 ms (30 s) timeout for this sid; 1002 identifies which request timed out
        // when the scheduler fires.
        mTaskScheduler.scheduleTask(1002, sid, 30000)
    }

    /**
     * 发送同一局域网信息请求
     *
     * 10秒未收到回复，认为超时
     */
    fun checkSameLanMsgTimeout(sid:String){
        mTaskScheduler.scheduleTask(1007, sid, 10000)
    }

    /**
     * 请求启动http文件服务
     * 10秒未收到回复，认为超时
     */
    fun checkStartHttpFileServiceMsgTimeout(sid:String){
        mTaskScheduler.scheduleTask(1008, sid, 10000)
    }

    /**
     * 返回结果
     */
    data class Result(var resultCode: Int, var resultMsg: String? , val data:Any? = null ,val extra:Any? = null)

    /**
     * Both fields are shared by every instance and must be assigned before any method runs,
     * otherwise lateinit access throws.
     */
    companion object {
        @Volatile
        private lateinit var executorService: ExecutorService
        private lateinit var mTaskScheduler: AsyncTaskScheduler
    }
}
