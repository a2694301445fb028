/*
 * Runs a LAN HTTP server from a lazily created singleton and streams indexed files, with
 * whole-file and byte-range support, to clients that send a token header. startService opens a
 * server socket on a background coroutine, makes a fresh AES key and hands address, port and key
 * to the caller through IHttpCallBack. Each request goes through httpRequestRecieved, which checks
 * the decrypted token against the caller's IP and looks up the file path by numeric id in
 * FileIndexDBManager. RequestQueue tracks transfers in progress, and its count listener arms a
 * 120-second auto-stop timer whenever the queue empties. stopService tears the server down and
 * resets address, key, counters and timers.
 */
package com.syteza.filemanager.mirror.lan.httpserver

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.utils.EventMessages
import com.syteza.filemanager.utils.Tracker
import org.cybergarage.util.UUIDUtils
import org.greenrobot.eventbus.EventBus
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.IpAddressUtils
import org.cybergarage.http.HTTP
import org.cybergarage.http.HTTPRequest
import org.cybergarage.http.HTTPRequestListener
import org.cybergarage.http.HTTPResponse
import org.cybergarage.http.HTTPServer
import org.cybergarage.http.HTTPServerList
import io.reactivex.Observable
import app.task.LanStatusReporter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

private const val TAG = "HttpFileService"

class HttpFileService private constructor() : HTTPRequestListener {

    /**
     * Holds the one pending idle-stop timer; scheduleAutoClose disposes it before replacing it, so
     * at most one is active.
     */
    private var autoCloseTimer: Disposable? = null
    private var pendingStart: Disposable? = null

    /**
     * Set by startHttpPort to the first bound server on a non-loopback IP, and reset to null by
     * stopService.
     */
    var httpServer: HTTPServer? = null
    var address: String? = null

    /**
     * Key generated after each successful start and used both to decrypt the client token and in
     * httpReq.post; stopService clears it, which forces the next startService down the full start
     * path.
     */
    var aesKey : String? = null

    var running = false

    /**
     * Compared against the RequestQueue size, so with 15 transfers already queued the next request
     * gets 429.
     */
    private val maxConnections = 15 // 设置最大连接数
    /**
     * Starting port; startHttpPort overwrites it with the port actually bound.
     */
    var port = 53628

    /**
     * Last count seen by the RequestQueue listener; -1 means none seen yet, so the first
     * notification always counts as a change.
     */
    var requestCount = -1


    companion object {

        @Volatile
        private var sInstance: HttpFileService? = null

        private var serviceReady = false

        /**
         * Double-checked locking on the class object, with sInstance marked volatile, so
         * concurrent first callers share a single instance.
         */
        fun getInstance(): HttpFileService? {
            if (sInstance == null) {
                synchronized(HttpFileService::class.java) {
                    if (sInstance == null) {
                        sInstance = HttpFileService()
                    }
                }
            }
            return sInstance
        }

        fun setServiceReady(ready: Boolean) {
            serviceReady = ready
        }
    }


    /**
     * Answers 403 for paths outside /getFileStream/ or with non-positive ids, 401 for a missing or
     * mismatched token, 404 for an unknown record, a missing or empty file or an unknown MIME
     * type, and 416 for a bad range.
     */
    override fun httpRequestRecieved(httpReq: HTTPRequest) {


        // Runs before any check, so rejected requests also trigger the wake-lock and status
        // checks.
        WakeLockManager.startWakeLockCheck()
        LanStatusReporter.postCheck()

        // 超过最大并发连接数时拒绝请求
        if (RequestQueue.getInstance()!!.getRequests().size >= maxConnections) {
            httpReq.returnResponse(429)
            return
        }


        val start = System.currentTimeMillis()
        // A malformed percent escape throws IllegalArgumentException, and the request is answered
        // with 400 before any socket settings change.
        val uRL = try { URLDecoder.decode(httpReq.uri, "UTF-8") } catch (e: IllegalArgumentException) { httpReq.returnResponse(400); return }
        LogUtil.d(TAG, "httpRequestReceived: uri = $uRL", true)
        if(!uRL.startsWith("/getFileStream/")){
            httpReq.returnResponse(403)
            return
        }
        httpReq.socket.socket.tcpNoDelay = true
        // 设置性能偏好
        httpReq.socket.socket.setPerformancePreferences(1, 1, 0)
        // 设置服务类别
        httpReq.socket.socket.trafficClass = 8

        var openedStream: InputStream? = null
        try {

            // remoteSocketAddress prints as "/host:port", so splitting on ':' and dropping '/'
            // leaves only the host to compare with the decrypted token.
            val clientIP = httpReq.socket.socket.remoteSocketAddress.toString().takeIf { it.isNotEmpty() }?.split(":")?.get(0)?.replace("/", "") ?: ""

            LogUtil.d(TAG, "httpRequestRecieved: clientIP $clientIP", true)
            val token = httpReq.getHeader("token")
            if (token != null) {
                LogUtil.d(TAG, "httpRequestRecieved: token received", true)
                // token 解密后须与客户端 IP 一致
                var clientip = UUIDUtils.decrypt(token.value,aesKey)
                LogUtil.d(TAG, "httpRequestRecieved: token decrypt$clientip",true)
                if(clientip!=clientIP){
                    httpReq.returnResponse(401)
                    return
                }
                // Everything after the prefix must be a number; a non-numeric id is treated as
                // zero and refused with 403.
                val fileId = uRL.replace("/getFileStream/", "").toLongOrNull() ?: 0L
                if (fileId > 0) {
                    val fileMetaData =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(fileId)
                    val filePath = fileMetaData?.filePath
                    if (filePath != null) {
                        val f = File(filePath)
                        if (f.exists()) {

                            val fileStream: InputStream = FileInputStream(f)
                            openedStream = fileStream
                            val contentLength = f.length()

                            // With no Range header the span is 0..contentLength, so rangeLength
                            // equals contentLength and the reply is a plain 200.
                            var range1: Long = 0
                            var range2 = contentLength
                            if (httpReq.getHeader("Range") != null) {

                                LogUtil.d(TAG, "httpRequestRecieved range: ${httpReq.getHeader("Range").value}",true)
                                val rangeValue = httpReq.getHeaderValue("Range")
                                val range = IpAddressUtils.parseRange(rangeValue)
                                range1 = range[0]
                                range2 = range[1]
                                // An open-ended range yields an end of zero or below, which is
                                // replaced by the last byte index. For a 1000-byte file starting
                                // at 100, the end is 999 and rangeLength is 899, so the reply is a
                                // 206.
                                if (range2 <= 0) {
                                    range2 = contentLength - 1
                                }
                            }

                            LogUtil.d(TAG, "httpRequestRecieved: range = $range1：$range2", true)

                            LogUtil.d(TAG, "httpRequestRecieved: content-Length = $contentLength")

                            val mimeType = FileUtils.getMimeType(f)
                            if (contentLength <= 0 || mimeType == null) {

                                LogUtil.d(TAG, "httpRequestRecieved: -----handle failed : file error -----", true)
                                httpReq.returnResponse(404)
                                return
                            }

                            // The start and end are each checked only against the file length.
                            if (range1 > contentLength || range2 > contentLength) {

                                LogUtil.d(TAG, "httpRequestRecieved: -----handle failed : request range error -----", true)
                                httpReq.returnResponse(416)
                                return
                            }

                            val res = HTTPResponse()
                            res.setContentType(mimeType)
                            res.setHeader("Transfer-Encoding", "Chunked")
                            val rangeLength = range2 - range1
                            res.setHeader("Range-Length", rangeLength)
                            LogUtil.d(TAG, "httpRequestRecieved: $range1:$range2:$rangeLength", true)

                            // The key is the decoded URL plus the start time in milliseconds, and
                            // the finally block removes the same string. Adding it fires the count
                            // listener, which cancels the idle timer.
                            RequestQueue.getInstance()!!.addRequest(uRL+start)

                            if (contentLength == rangeLength) {
                                res.statusCode = 200
                                res.setContentInputStream(fileStream)
                            } else {
                                res.statusCode = 206
                                if (range1 > 0) {
                                    // The stream is advanced to the range start before it is
                                    // handed to the response; a skip that moves no bytes ends the
                                    // request with 416.
                                    if(fileStream.skip(range1)<=0){
                                        httpReq.returnResponse(416)
                                        return
                                    }
                                }
                                res.setContentInputStream(fileStream)
                            }
                            // Blocks while the body is written, so the request stays counted in
                            // RequestQueue for the whole transfer.
                            val isSuccess = httpReq.post(res,aesKey)
                            LogUtil.d(TAG, "httpRequestRecieved: request $uRL$start sus = $isSuccess", true)
                            fileStream.close()
                        } else {
                            httpReq.returnResponse(404)
                        }
                    } else {
                        httpReq.returnResponse(404)
                    }
                } else {
                    httpReq.returnResponse(403)
                }

            }else {
                httpReq.returnResponse(401)
            }
        } catch (e: MalformedURLException) {
            httpReq.returnResponse(403)
            LogUtil.d(TAG, "MalformedURLException: " + e.message, true)

        } catch (e: IOException) {
            // On an I/O failure the socket is closed and no status is sent, because the connection
            // may already be broken mid-stream.
            httpReq.socket.socket.close()
            LogUtil.d(TAG, "IOException: " + e.message, true)
        } finally {
            // Closing in finally also covers the early returns taken after the stream was opened.
            try { openedStream?.close() } catch (e: IOException) { }
            RequestQueue.getInstance()!!.removeRequest(uRL+start)
        }

    }

    /**
     * Passing true arms a 120-second timer that calls stopService, and passing false only cancels
     * any pending timer. The RequestQueue listener calls it with the queue's emptiness, so
     * activity keeps postponing the stop.
     */
    fun scheduleAutoClose(autoCloseService: Boolean) {
        autoCloseTimer?.dispose()
        LogUtil.d(TAG, "autoCloseSeviceTimer:$autoCloseService", true)
        if (!autoCloseService) {
            return
        }
        // 空闲 120 秒后自动停止服务
        autoCloseTimer = Observable.timer(120, TimeUnit.SECONDS)
            .subscribe {
                LogUtil.d(TAG, "stopFileServer:", true)
                stopService()
            }
    }

    /**
     * Returns the result of httpServer.start(). If no non-loopback server is found, httpServer
     * stays null and the !! throws; the catch turns that into false.
     */
    private suspend fun startHttpPort(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                if (httpServer == null) {
                    val servers = HTTPServerList()
                    // Find available port
                    var retry = 0
                    // Starting at 53628, up to 100 increments are made, so ports 53628 through
                    // 53728 are tried before giving up.
                    while (!servers.open(port) && ++retry <= 100) {
                        port++
                    }

                    for (i in 0 until servers.size) {
                        if (IpAddressUtils.isValidIp(servers.getHTTPServer(i).bindAddress.replace("/", "")) && servers.getHTTPServer(i).bindAddress != "127.0.0.1") {
                            httpServer = servers.getHTTPServer(i)
                            address = servers.getHTTPServer(i).bindAddress.replace("/", "")
                            port = servers.getHTTPServer(i).bindPort
                            break
                        }
                    }
                }
                LogUtil.d(TAG, "run: $address:$port")

                httpServer!!.addRequestListener(this@HttpFileService)
                httpServer!!.setTimeout(1000)
                // Stream buffers are set to 512 KiB for every server using HTTP.setChunkSize.
                HTTP.setChunkSize(512 * 1024)

                httpServer!!.start()
            } catch (e: Throwable) {
                LogUtil.d(TAG, "lauchService: e " + e.message, true)
                false
            }
        }

    }

    /**
     * Reuses a running server only when the server is open and both address and key are set.
     * Otherwise it starts one asynchronously and invokes the callback from the coroutine after the
     * attempt.
     */
    fun startService(iHttpCallBack: IHttpCallBack,deviceId: String, taskId: String) {
            if(httpServer?.isOpened == true && address!=null && aesKey!=null){
            LogUtil.d(TAG, "httpserver 已存在启动", true)
                iHttpCallBack.callBack(true,"$address:$port",aesKey)

            running = true
        }else {
            LogUtil.d(TAG, "httpserver 启动", true)
            // 协程异步切换线程执行
            CoroutineScope(Dispatchers.Default).launch {
                val isSuccess = startHttpPort()
                val mIsSuccess = if (isSuccess) "T" else "F"

                // 上报埋点
                Tracker.trackError(
                    "Start_LAN_Srevice",
                    mIsSuccess,
                    deviceId,
                    taskId
                )


                if(isSuccess){
                    setServiceReady(false)



                    LogUtil.d(TAG, "httpserver 启动成功", true)
                    // A new key is generated on every fresh start, so tokens made with a key from
                    // an earlier start no longer decrypt to the right IP.
                    aesKey = UUIDUtils.generateKey256()
                    LogUtil.d(TAG, "aeskey generated")

                    RequestQueue.getInstance()!!.setListener(object :
                        RequestQueue.RequestCountListener {
                        override fun onCountChanged(count: Int) {
                            LogUtil.d(TAG, "RequestChangeListener:$count", true)

                            // Timer rescheduling and the event post happen only when the count
                            // actually changes, because repeated notifications of the same count
                            // must not restart the idle timer.
                            if (requestCount != count) {
                                scheduleAutoClose(RequestQueue.getInstance()!!.isEmpty())
                                EventBus.getDefault().post(EventMessages.of("lan_stream_trans_num", count))
                            }
                            requestCount = count
                        }
                    })

                    // The listener is installed before clearing, so the clear can report the empty
                    // queue through it and arm the idle timer.
                    RequestQueue.getInstance()!!.clearRequests()

                    running = true

                    WakeLockManager.startWakeLockCheck()
                    LanStatusReporter.postCheck()
                    // 回调启动结果
                    iHttpCallBack.callBack(true,address + ":" + port,aesKey)
                }else {
                    LogUtil.d(TAG, "httpserver 启动失败", true)
                    iHttpCallBack.callBack(false,null,null)
                    // Resets any partly set fields so the next startService attempts a full start
                    // again.
                    stopService()
                }

            }
        }
    }

    /**
     * Can be called from the idle timer, a failed start or callers. Every step is null-safe or
     * idempotent, so repeated calls are harmless.
     */
    fun stopService() {
        httpServer?.stop()
        httpServer?.close()
        httpServer=null
        running = false
        address = null
        aesKey = null
        RequestQueue.getInstance()!!.clearRequests()
        // Posts the queue size after clearing so observers of the trans-num event see the reset.
        EventBus.getDefault().post(EventMessages.of("lan_stream_trans_num", RequestQueue.getInstance()!!.getRequests().size))
        // Resetting to -1 makes the listener treat the next count after a restart as a change.
        requestCount = -1
        pendingStart?.dispose()

        autoCloseTimer?.dispose()

    }


}
