package com.syteza.filemanager.mirror.lan.httpserver

import android.util.Log

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.lan.utils.HttpUtils
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.utils.AppLogger

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import org.cybergarage.http.HTTP
import org.cybergarage.http.HTTPRequest
import org.cybergarage.http.HTTPRequestListener
import org.cybergarage.http.HTTPResponse
import org.cybergarage.http.HTTPServer
import org.cybergarage.http.HTTPServerList
import org.cybergarage.util.UUIDUtils

class FileServer (iServiceInterface: IServiceInterface): Runnable, HTTPRequestListener {

    companion object {
        private const val TAG = "FileServer"
    }
    var port = 53628
    var serverIp: String? = null
    var httpServer: HTTPServer? = null
    var intervalDisposable: Disposable? = null
    var timerDisposable: Disposable? = null
    val maxRequstSize = 15
    private var iServiceInterface: IServiceInterface? = iServiceInterface

    var aesKey: String? = null  //启动服务时生成的aesKey
    val httpServerState: Unit
        get() {
            httpServer!!.isOpened
        }

    override fun run() {
        if (httpServer == null) {
            var retryCnt = 0
            var newport = port
            val hsl = HTTPServerList() //tcpserver集合

            // Tries successive ports upward from port; after 100 failed retries run() returns
            // without starting, and httpServer stays null.
            while (hsl.open(newport) == false) //开启一个TCPServer监听
            {
                if (100 < ++retryCnt) {
                    return
                }
                newport++
                port = newport
            }
            val httpSvrCnt = hsl.size //获取http服务的数量
            for (n in 0 until httpSvrCnt) {
                if (HttpUtils.checkIP(
                        hsl.getHTTPServer(n).bindAddress.replace("/", "")
                    )
                    && !hsl.getHTTPServer(n).bindAddress.equals("127.0.0.1")
                ) {
                    httpServer = hsl.getHTTPServer(n)
                    serverIp = hsl.getHTTPServer(n).bindAddress.replace("/", "")
                    port = hsl.getHTTPServer(n).bindPort
                    break
                }
            }
        }
        if (httpServer == null) {
            iServiceInterface!!.lauchSus(false)
            return
        }
        AppLogger.e(TAG, "run: "+ serverIp+":"+port)
        httpServer!!.addRequestListener(this)
        // A new aesKey is generated on every run(), so tokens issued against an earlier key no
        // longer match.
        aesKey = UUIDUtils.generateKey256()
        httpServer!!.setTimeout(1000)
        HTTP.setChunkSize(1024*1024)
        val isSus = httpServer!!.start() //启动http服务
        iServiceInterface!!.lauchSus(isSus)
        RequestQueue.getInstance()!!.clearRequests()
        checkStreamStates()
    }

    override fun httpRequestRecieved(httpReq: HTTPRequest) {
        dealHttpRequest(httpReq)
    }
    fun dealHttpRequest(httpReq: HTTPRequest){
        // Requests beyond maxRequstSize (15) active entries get 429 before any decoding or file
        // lookup.
        if (RequestQueue.getInstance()!!.getRequests().size >= maxRequstSize){
            httpReq.returnResponse(429)
            return
        }
        val timeStamp = System.currentTimeMillis()//时间戳，用于区分请求id
        // The URI is decoded before the prefix check, so percent-encoded forms of
        // "/getFileStream/" are accepted too.
        val uri = try {
            URLDecoder.decode(httpReq.getURI(), "UTF-8")
        } catch (e: IllegalArgumentException) {
            httpReq.returnBadRequest()
            return
        }
        Log.e(TAG, "httpRequestReceived: uri = $uri")

        if (!uri.startsWith("/getFileStream/")){
            httpReq.returnResponse(403)
            return
        } else {
            //调整socket传输参数
            httpReq.socket.socket.tcpNoDelay = true
            httpReq.socket.socket.setPerformancePreferences(1,1,0)
            httpReq.socket.socket.trafficClass = 8

            try {
                val clientIP = httpReq.socket.getLocalAddress()
                val token = httpReq.getHeader("token")?.value
                if (token == null) {
                    httpReq.returnResponse(401)
                    return
                }
                // The token must decrypt, with the aesKey made in run(), to the socket's local
                // address string; any other value is answered with 401.
                val decryptToken = UUIDUtils.decrypt(token, aesKey)
                if (!decryptToken.equals(clientIP)){
                    httpReq.returnResponse(401)
                    return
                }

                // The path after "/getFileStream/" must parse as a positive Long; a non-numeric id
                // is read as 0 and answered with 403.
                val fileId = uri.replace("/getFileStream/", "").toLongOrNull() ?: 0L
                if (fileId <= 0){
                    httpReq.returnResponse(403)
                    return
                }
                val fileIndexBean =
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(fileId)
                var filepath = fileIndexBean?.filePath
                if (filepath == null) {
                    httpReq.returnResponse(404)
                    return
                }
                val file = File(filepath)
                if (!file.exists()) {
                    httpReq.returnResponse(404)
                } else {
                    //============start======================= 处理正常取流请求 =====
                    val contentIn: InputStream = FileInputStream(file)
                    var contentLen = file.length()
                    var requestRangeStart: Long = 0
                    // With no Range header the end is the last byte, contentLen - 1, so
                    // responseLength equals contentLen and the whole file is sent with 200.
                    var requestRangeEnd: Long=contentLen - 1

                    if (httpReq.getHeader(HTTP.RANGE) != null) {
                        Log.e(TAG, "httpRequestRecieved range: "+ httpReq.getHeader(HTTP.RANGE).value)
                        val requestRange = HttpUtils.getRange(httpReq.getHeaderValue(HTTP.RANGE))
                        requestRangeStart = requestRange[0]
                        // A missing or non-positive range end is read as the last byte, contentLen
                        // - 1. For a 1000-byte file and "bytes=0-", the end is 999 and the length
                        // is 1000, so the response is 200.
                        if (requestRange[1] <= 0){
                            requestRangeEnd = contentLen - 1
                        }else{
                            // An end past the last byte is read as the last byte.
                            requestRangeEnd= minOf(requestRange[1], contentLen - 1)
                        }
                    }
                    Log.e(TAG, "httpRequestRecieved: "+requestRangeStart +"："+requestRangeEnd)
                    Log.e(TAG, "httpRequestRecieved: "+ contentLen)

                    val contentType: String? = FileUtils.getMIMEType(file)
                    // 检测是否满足查询条件
                    if (contentLen <= 0 || contentType == null) {
                        Log.e(TAG, "httpRequestRecieved: -----handle failed : file error -----")
                        httpReq.returnResponse(404)
                        contentIn.close()
                        return
                    } else if (requestRangeStart < 0 || requestRangeStart > contentLen
                        || requestRangeEnd > contentLen || requestRangeEnd < requestRangeStart) {
                        Log.e(TAG, "httpRequestRecieved: -----handle failed : request range error -----")
                        httpReq.returnResponse(416)
                        contentIn.close()
                        return
                    } else {
                        val httpRes = HTTPResponse()
                        httpRes.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(
                            file.name, "UTF-8"
                        ))
                        httpRes.setHeader("Accept-Ranges", "bytes")
                        httpRes.setContentType(contentType)
                        // The length is end minus start plus one, as the end is inclusive. For start
                        // 100 and end 199 this gives 100.
                        val responseLength = requestRangeEnd - requestRangeStart + 1
                        httpRes.setHeader("Range-Length", responseLength)
                        Log.e(TAG, "httpRequestRecieved: $requestRangeStart:$requestRangeEnd:$responseLength")
                        if (contentLen == responseLength) {
                            //==============>>   200: request with whole file
                            Log.e(TAG, "httpRequestRecieved: chunksize:" + HTTP.getChunkSize())
                            // The id is uri plus timestamp, so removeRequest below must build the
                            // same string for the count to go down.
                            RequestQueue.getInstance()!!.addRequest("$uri"+"$timeStamp")//将请求id添加到请求管理中
                            httpRes.setStatusCode(200)
                            httpRes.setContentLength(contentLen)
                            httpRes.setContentInputStream(contentIn)
                        } else {
                            //===============>>   206: request with range
                            RequestQueue.getInstance()!!.addRequest(uri + timeStamp)//将请求id添加到请求管理中
                            httpRes.setStatusCode(206)
                            httpRes.setContentLength(responseLength)
                            // A range response replaces the body with the bytes read from
                            // filepath for the requested start through end; the read's end is
                            // exclusive, hence end + 1.
                            val resStream = HttpUtils.byteArraytoStream(HttpUtils.interceptStreamAsByteArray(requestRangeStart,requestRangeEnd + 1,
                                filepath))
                            httpRes.setContentInputStream(resStream)
                        }
                        try {
                            httpReq.post(httpRes,aesKey)
                        } finally {
                            // This runs after post returns or throws, so the stream is closed and
                            // the request id is removed either way.
                            contentIn.close()
                            RequestQueue.getInstance()!!.removeRequest(uri + timeStamp)//将发送请求数量数量减1
                        }

                    }
                }
            } catch (e: MalformedURLException) {
                httpReq.returnResponse(403)
                Log.e(TAG, "MalformedURLException: " + e.message)
            } catch (e: IOException) {
                httpReq.returnBadRequest()
                Log.e(TAG, "IOException: " + e.message)
            }
        }

    }

    private fun checkStreamStates(){
        // Every 5 seconds a busy server cancels the pending timer and an idle one starts it when
        // none is pending, so shutdown needs 120 idle seconds.
        intervalDisposable = Flowable.interval(0, 5, TimeUnit.SECONDS)
            .subscribe {
                autoCloseSeviceTimer(RequestQueue.getInstance()!!.isEmpty())
            }
    }

    private fun autoCloseSeviceTimer(startTimer: Boolean){
        // A pending timer keeps running while the server stays idle.
        if (startTimer && timerDisposable?.isDisposed == false){
            return
        }
        // Disposing here cancels only the pending timer; the interval is held in
        // intervalDisposable.
        if (timerDisposable != null){
            timerDisposable!!.dispose()
        }
        if (!startTimer ){
            return
        }
        timerDisposable = Flowable.timer(60*2, TimeUnit.SECONDS)
            .subscribe {
                // The service is stopped only if 120 seconds pass with no later tick disposing
                // this timer; the interval ends with it.
                intervalDisposable?.dispose()
                iServiceInterface?.stopService()
            }
    }

}
