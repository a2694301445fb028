/*
 * Keeps one long-lived WebSocket to the first configured server address and drives it through
 * connect, heartbeat, failure handling and reconnect. connectWebSocket builds the URL from the
 * cached ConnConfigure and the user and device tokens, and webSocketListener reacts to handshake
 * codes and failure messages. It either retries through reconnectRunable, stops, or hands work to
 * mTaskScheduler to refresh the token, config or device status and connect again.
 * heartBeatRunnable and heartBeatWatcherRunnable run on the shared websocket Handler, and incoming
 * text resets their PING state. connConfigure must be assigned, which performBackgroundTask does,
 * before any reconnect or heartbeat runs.
 */
package com.syteza.filemanager.mirror.websocket

import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.HandlerHelper
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.lcpsdklsf4_2_x.Token
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import app.task.AsyncTaskScheduler
import com.syteza.filemanager.mirror.configure.ConnConfigHelper
import com.syteza.filemanager.mirror.configure.ConnConfigure
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.push.PushHelper
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil
import com.syteza.filemanager.mirror.utils.CommonUtil
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Websocket管理类
 *
 */
class WebSocketManager() {
    /** WebSocket connection */
    @Volatile
    var mWebSocket: WebSocket? = null
    /**
     * True only after onOpen saw HTTP 101; isConnected() also needs mWebSocket to be non-null, so
     * nulling the socket is enough to read as disconnected.
     */
    @Volatile
    private var isConnect: Boolean = false
    /**
     * Stops init() from starting a second handshake; cleared by every listener callback and by
     * each early abort in connectWebSocket.
     */
    @Volatile
    private var isInitializing: Boolean = false
    /**
     * Attempts since the last successful open; reset on a 101, compared with
     * backOffConfigure.maxAttempts and passed to getReconnectTimeGap to pick the next delay.
     */
    private var reconnectTimes = 0
    /**
     * Runs the blocking token, config and device-status work off the Handler; each task id goes to
     * performBackgroundTask through postReplacing.
     */
    private val mTaskScheduler = object : AsyncTaskScheduler("mirror WebSocketManager") {
        override fun handleTask(taskId: Int, arg: Any?) {
            performBackgroundTask(taskId, arg)
        }
    }
    /**
     * Counts unanswered PINGs that have already been resent; any incoming message sets it back to
     * 0.
     */
    private var rePingTimes = 0

    /** time in millis when the last PING was sent, 0 once the server has answered */
    private var lastPingTime = 0L

    /**
     * Time of the last accepted triggerHeartbeat call, 0 until the first one.
     */
    private var lastTriggerTime = 0L

    /**
     * Sends PING on the websocket Handler every getSafeHeartbeatMillis while connected, arming the
     * watcher each time; once the socket is down it stops rescheduling itself.
     */
    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            // Cleared first so a stale value from a previous round never makes the watcher think a
            // PING is pending when none was sent.
            lastPingTime = 0L
            if (isConnected()) {
                // Drops any queued copy of this runnable so a manual trigger and the timed loop
                // don't send two PINGs.
                HandlerHelper.getWebsocketHandler().removeCallbacks(this)
                mWebSocket?.send("PING")
                lastPingTime = System.currentTimeMillis()
                HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatWatcherRunnable)
                // The watcher checks 10 s after each PING; onMessage clears lastPingTime before
                // then if anything arrives.
                HandlerHelper.getWebsocketHandler().postDelayed(heartBeatWatcherRunnable, 10000L)
                LogUtil.i(TAG, "send PING")
                // Schedules the next regular PING independently of the watcher's 10 s check.
                HandlerHelper.getWebsocketHandler().postDelayed(
                    this,
                    connConfigure.getSafeHeartbeatMillis()
                )
            } else {
                LogUtil.i(
                    TAG,
                    "WebSocket is closed. Lost Connection while sending PING",
                    true
                )
            }
        }
    }

    /**
     * after sending PING, when the server didn't respond this runnable resends PING once
     * and reconnects if the server didn't respond again.
     */
    private val heartBeatWatcherRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isConnected()) {
                HandlerHelper.getWebsocketHandler().removeCallbacks(this)
                // A non-zero lastPingTime means nothing has arrived since the last PING.
                if (lastPingTime > 0) {
                    // Second miss in a row: for example, PING at t, resend at t+10 s, still silent
                    // at t+20 s, so the socket is dropped and a reconnect scheduled.
                    if (rePingTimes >= 1) {
                        LogUtil.i(
                            TAG,
                            "after 10 seconds no responding for 'PING' the 2nd time, reconnect in heartBeatWatcherRunnable",
                            true
                        )
                        rePingTimes = 0
                        // Cancelling and nulling first makes later callbacks from this socket fail
                        // the identity checks in onClosed and onFailure.
                        mWebSocket?.cancel()
                        mWebSocket = null
                        isConnect = false
                        isInitializing = false
                        reconnect()
                        return
                    }

                    // First miss: count it and resend PING at once instead of waiting a full
                    // heartbeat interval.
                    ++rePingTimes
                    HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                    HandlerHelper.getWebsocketHandler().post(heartBeatRunnable)
                    LogUtil.i(
                        TAG, "after 10 seconds no " +
                                "responding for 'PING', post heartbeat in heartBeatWatcherRunnable",
                        true
                    )
                }
            } else {
                // The socket dropped while the watcher waited, so release it and clear the pending
                // heartbeat and reconnect callbacks.
                rePingTimes = 0
                disConnectWebSocket()
                LogUtil.i(
                    TAG,
                    "websocket is closed, release connection resource in heartBeatWatcherRunnable",
                    true
                )
            }
        }
    }

    /**
     * Allows one reconnect after a failure whose message contains 1013; set back to true only by a
     * 101 in onOpen.
     */
    @Volatile
    private var needReconnectOnceWhen1013 = true

    /**
     * Callbacks for every socket this manager creates; onClosed and onFailure ignore sockets other
     * than the current mWebSocket.
     */
    private var webSocketListener: WebSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Any handshake outcome ends the initializing phase, so init() may start again later.
            isInitializing = false
            super.onOpen(webSocket, response)
            try {
                LogUtil.d(TAG, "||:: onOpen code:" + response.code() + " msg:" + response.message(), true)
                // Only 101 counts as connected; every other code below leads to a retry, a refresh
                // task or a stop.
                isConnect = response.code() == 101
                when (response.code()) {
                    // get new token and reconnect
                    400, 401          -> {
                        // Pending heartbeat and reconnect callbacks are removed so that only the
                        // background task decides when to connect again.
                        HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                        HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                        mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_TOKEN_AND_RECONNECT)
                        return
                    }
                    // get new config and reconnect
                    404               -> {
                        HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                        HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                        mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_CONFIG_AND_CONNECT)
                        return
                    }
                    // clear the device verify status and reconnect
                    403               -> {
                        HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                        HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                        mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_REGID_AND_CONNECT)
                        return
                    }
                    in 500..599       -> {
                        // 可以发起重连
                        reconnect()
                        return
                    }
                    else -> {
                        // Kept even when the code isn't 101, so later callbacks from this socket
                        // pass the identity checks.
                        mWebSocket = webSocket
                        if (!isConnect) {
                            val repMsg = response.message().toString()
                            // These two response messages lead to a forced config refresh instead
                            // of a plain timed retry.
                            if (!TextUtils.isEmpty(repMsg) && (repMsg == "connection reset"
                                        || repMsg == "refused" )) {
                                HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                                HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                                mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_CONFIG_AND_CONNECT)
                                return
                            }

                            LogUtil.w(
                                TAG,
                                "Expected HTTP 101 response but was '" + response.code().toString() + " " + response.message() + "'"
                            )
                            reconnect()
                        } else {
                            // A successful open resets the retry counter and the 1013 allowance
                            // and starts the heartbeat loop.
                            needReconnectOnceWhen1013 = true
                            reconnectTimes = 0
                            HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                            HandlerHelper.getWebsocketHandler().postDelayed(
                                heartBeatRunnable,
                                connConfigure.getSafeHeartbeatMillis()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                reconnect()
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            LogUtil.i(
                TAG, "||:: onMessage()---text is " + text, true)
            // Any text proves the link is alive, so the PING state is cleared and the next
            // heartbeat is pushed back a full interval.
            rePingTimes = 0
            lastPingTime = 0
            HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
            HandlerHelper.getWebsocketHandler().postDelayed(
                heartBeatRunnable,
                connConfigure.getSafeHeartbeatMillis()
            )
            // PONG carries no payload, so it is consumed here after the liveness reset.
            if ("PONG" == text) {
                return
            }
            // Parsing and dispatch run on the websocket Handler; text that parses to null is
            // dropped.
            HandlerHelper.getWebsocketHandler().post {
                val lp: DalsaDex? = parseDalsaDex(text)
                if (lp != null) {
                    DalsaDexAdapter.getInstance().handle(lp)
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            LogUtil.d(TAG, "||:: onClosing code:$code reason:$reason", true)
            isInitializing = false
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogUtil.d(TAG,"||:: onClosed code:" + code + " reason:" + reason, true)
            isInitializing = false
            // Ignores a close from a socket that was already replaced or released, so it can't
            // mark the current connection as down.
            if (webSocket !== mWebSocket) return
            isConnect = false
            // This method is called when both parties have indicated that no more messages
            // will be transmitted and the connection has been successfully released.
            // no more messages will be received
        }

        // Logs the failure with runtime data, then chooses by HTTP code first, then by the
        // throwable's message: retry, refresh, stop or release.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            LogUtil.d(TAG, "||:: onFailure response is: " + response?.code() + " " + response?.message() + " t.message:"
                    + t.message + " \n"
                    + "t.stackTrace:" + t.stackTraceToString(), true)
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            LogUtil.d(TAG, "||:: onFailure response is: " + response?.code() + " " + response?.message() + " t.message:"
                    + t.message + " \n"
                    + " t.stackTrace:" + t.stackTraceToString() + "\n"
                    + " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations
                    + " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                    + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                    + " push available:" + runtimeEnvData.pushAvailable, true)
            CommonUtil.logNetworkInterfaces()
            CommonUtil.init()
            // Cleared before the identity check so that even a stale socket's failure unblocks
            // init().
            isInitializing = false
            if (webSocket !== mWebSocket) return
            // Same code handling as onOpen, but isConnect is cleared explicitly because the socket
            // had been open or half-open.
            when (response?.code()) {
                400, 401 -> {
                    isConnect = false
                    HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                    HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                    mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_TOKEN_AND_RECONNECT)
                    return
                }
                404 -> {
                    isConnect = false
                    HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                    HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                    mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_CONFIG_AND_CONNECT)
                    return
                }
                403 -> {
                    isConnect = false
                    HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
                    HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
                    mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_REGID_AND_CONNECT)
                    return
                }
                in 500..599 -> {
                    isConnect = false
                    reconnect()
                    return
                }
            }
            val socketExceptionTip = t.message

            // Matches 1013 anywhere in the message, case-insensitively; the branch always returns,
            // and only the first hit after a successful open may reconnect.
            if (null != socketExceptionTip && socketExceptionTip.contains("1013", true) && needReconnectOnceWhen1013) {
                isConnect = false
                val ongoingTaskCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskCount
                LogUtil.d(TAG, "||:: get 1013 from throwable \n ongoingTaskCount =" + ongoingTaskCount
                        + " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations
                        + " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                        + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                        + " push available:" + runtimeEnvData.pushAvailable, true)
                // Reconnects only when push is unavailable or indexing tasks are pending;
                // otherwise the link is left down, since push is available.
                if (!runtimeEnvData.pushAvailable || ongoingTaskCount > 0) {
                    LogUtil.d(TAG, "||:: reconnect once when get 1013 from throwable \n ongoingTaskCount =" + ongoingTaskCount
                            + " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations
                            + " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                            + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                            + " push available:" + runtimeEnvData.pushAvailable, true)
                    needReconnectOnceWhen1013 = false
                    reconnect()
                }
                return
            }

            // A null message is handled like a reset or abort; the timed-out case returns, and
            // unknown messages release the socket.
            when (socketExceptionTip) {
                "Connection reset", "Software caused connection abort", "Broken pipe", null -> {
                    isConnect = false
                    val ongoingTaskCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskCount
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    LogUtil.d(TAG, "||:: Software caused connection abort or Connection reset or null \n ongoingTaskCount =" + ongoingTaskCount
                            + " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations
                            + " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                            + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                            + " push available:" + runtimeEnvData.pushAvailable, true)
                    if (!runtimeEnvData.pushAvailable || ongoingTaskCount > 0) {
                        LogUtil.d(TAG, "||:: recconnect when Software caused connection abort or Connection reset or null \n ongoingTaskCount =" + ongoingTaskCount
                                + " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations
                                + " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                                + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                                + " push available:" + runtimeEnvData.pushAvailable, true)
                        reconnect()
                    }
                }
                "Connection timed out" -> {
                    // Leaves isConnect and any scheduled callbacks as they are, so the heartbeat
                    // or reconnect already queued decides what happens next.
                    return
                }
                else -> {
                    // Releasing nulls mWebSocket, so isConnected() turns false and a later init()
                    // can build a new socket.
                    disConnectWebSocket()
                    return
                }
            }
        }
    }
    /**
     * Every 2 min, drops the connection and stops the keep-alive service once no tasks are
     * pending, push is available and the keyguard is locked; otherwise it checks again.
     */
    private val checkNeedCloseConnectionRunnable: Runnable = object : Runnable {
        override fun run() {
            val isScreenOff = DeviceStatusUtil.isKeyguardLocked()
            val ongoingTaskCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskCount
            val enablePush = PushHelper.isPushAvailable()
            LogUtil.d(TAG, "checkNeedCloseConnectionRunnable ongoingTaskCount:" +
                    ongoingTaskCount + " push is available:" + enablePush + " Screen is off:" + isScreenOff, true)
            // All three must hold; one pending task, for example, keeps the connection and reposts
            // the check.
            if (ongoingTaskCount < 1 && enablePush && isScreenOff) {
                BgKeepAliveUtil.stopKeepAliveService(ContextUtil.getContext())
                LogUtil.d(TAG, "checkNeedCloseConnectionRunnable stopAliveForegroundService", true)
                disConnectWebSocket()
                HandlerHelper.getWebsocketHandler().removeCallbacks(this)
            } else {
                HandlerHelper.getWebsocketHandler().removeCallbacks(this)
                HandlerHelper.getWebsocketHandler().postDelayed(this,
                    CHECK_NEED_CLOSE_CONNECTION_GAP
                )
            }
            // check again 2 mins later
        }
    }
    /**
     * this runnable is to start reconnect
     */
    private val reconnectRunable = object : Runnable {
        // Posted by reconnect() with a backoff delay; it checks network, login, retry limits and
        // device status before trying again.
        override fun run() {
            HandlerHelper.getWebsocketHandler().removeCallbacks(this)
            if (!Networks.isNetworkAvailable(ContextUtil.getContext())
                    || !LsfWrapper.isUserLogin(ContextUtil.getContext())) {
                LogUtil.d(
                    TAG,
                    "network unavailable or no account login. stop reconnect",
                    true
                )
                return
            }
            // With maxAttempts 5 and reconnectTimes 5, plain retries stop and a config refresh
            // takes over, which resets the counter only if the config is fresh.
            if (0 != connConfigure.backOffConfigure.maxAttempts &&
                    reconnectTimes >= connConfigure.backOffConfigure.maxAttempts) {
                mTaskScheduler.postReplacing(BACKGROUND_TASK_REFRESH_CONFIG_AND_CONNECT)
                return
            }
            // A maxAttempts of 0 turns off automatic reconnect: the counter is reset and nothing
            // is scheduled.
            if (0 == connConfigure.backOffConfigure.maxAttempts) {
                reconnectTimes = 0
                return
            }
            // Reconnect is skipped if no device verify status is stored for the user or if it says
            // the device needs verifying.
            val ds = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(LsfWrapper.getUserId())
            if (ds == null) {
                LogUtil.i(
                    TAG,
                    "DeviceVerifyStatus is null! stop reconnect"
                )
            } else if (ds.needVerify) {
                LogUtil.i(
                    TAG,
                    "Device need verify! stop reconnect"
                )
            } else if (!isConnected()) {
                try {
                    // Counted before connecting, so the next reconnect() delay is computed from
                    // the raised count.
                    reconnectTimes++
                    LogUtil.d(TAG, "reconnectRunable the " + reconnectTimes + "th time to reconnect", true)
                    connectWebSocket()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns at once if connected or a handshake is already starting; otherwise marks
     * initializing and loads the config off the Handler before connecting.
     */
    @Synchronized
    fun init() {
        LogUtil.i(TAG, "WebSocketManager isInitializing:$isInitializing", true)
        if (isConnected()) {
            return
        }
        if (isInitializing) {
            return
        }
        isInitializing = true
        LogUtil.i(TAG, "init--Thread id:" + Thread.currentThread().name)

        mTaskScheduler.postReplacing(BACKGROUND_TASK_GET_CONFIG_AND_CONNECT)
    }

    /**
     * Runs on mTaskScheduler; tasks 1 and 2 assign connConfigure, which connectWebSocket and
     * reconnect() read.
     */
    private fun performBackgroundTask(task: Int, arg: Any?) {
        when (task) {
            BACKGROUND_TASK_GET_CONFIG_AND_CONNECT         -> {
                connConfigure = ConnConfigHelper.getConfig(ContextUtil.getContext())
                connectWebSocket()
            }
            BACKGROUND_TASK_REFRESH_CONFIG_AND_CONNECT     -> {
                connConfigure = ConnConfigHelper.getConfig(ContextUtil.getContext(), true)
                // A config that still came from cache means no fresh one was fetched, so the
                // connection is abandoned instead of looping on old addresses.
                if (!connConfigure.cached) {
                    reconnectTimes = 0
                    connectWebSocket()
                } else {
                    AppLogger.e(TAG, "can't get newest config after handshake 404 or " +
                            "'connection reset' or 'refused' or exceeded maximum retry times. connection abort!")
                }
            }
            BACKGROUND_TASK_REFRESH_TOKEN_AND_RECONNECT    -> {
                // Fetches the token again, with true passed, before reconnect() waits the backoff
                // gap and connects with it.
                Token.getToken("contact.cloud.example", true)
                reconnect()
            }
            BACKGROUND_TASK_REFRESH_REGID_AND_CONNECT      -> {
                val userId = LsfWrapper.getUserId()
                // Clearing the stored verify status is the response to a 403 before connecting
                // again.
                DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(userId)
                connectWebSocket()
            }
            else -> {}
        }
    }

    fun release() {
        LogUtil.i(TAG, "release")
        disConnectWebSocket()
    }
    /**
     * Replaces any pending attempt, so repeated failures queue only one reconnect, delayed by the
     * gap for the current reconnectTimes.
     */
    fun reconnect() {
        HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
        HandlerHelper.getWebsocketHandler().postDelayed(reconnectRunable,connConfigure?.getReconnectTimeGap(reconnectTimes)!!)
    }
    /**
     * Returns false when there is no socket or send throws; otherwise returns OkHttp's send
     * result, and a false result is logged with the flag set.
     */
    fun send(text: String): Boolean {
        var bSent = false
        try {
            if (mWebSocket != null) {
                bSent = mWebSocket!!.send(text)
                LogUtil.d(TAG, "||:: WebSocket sentMsg(" + text + ") result:" + bSent, !bSent)
            } else {
                LogUtil.w(TAG, "||:: WebSocket sentMsg:($text) mWebSocket is null")
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "||:: WebSocket sentMsg exception:" + e.message)
        }
        return bSent
    }

    /**
     * Sends an extra PING at once, but at most one per 10 s REPING_GAP.
     */
    fun triggerHeartbeat() {
        if (checkHeartbeatTriggerCondition()) {
            HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
            HandlerHelper.getWebsocketHandler().post(heartBeatRunnable)
        }
    }

    /**
     * Builds the handshake from the first configured address with both tokens in the query; aborts
     * and clears isInitializing if the device token or address list is missing.
     */
    internal fun connectWebSocket() {
        // Locks on the TAG string, the same lock checkHeartbeatTriggerCondition uses, so these two
        // never run together.
        synchronized(TAG) {
            if (!isConnected()) {
                LogUtil.i(TAG, "connectWebSocket isInitializing:$isInitializing")
                val token = Token.getToken("contact.cloud.example")
                val currentDeRegIdToken = DeviceIdentify.checkIdentify(ContextUtil.getContext())
                LogUtil.i(TAG,"currentDeRegIdToken length:" + (currentDeRegIdToken?.length ?: 0))
                // The literal text "null" is rejected too, as well as an empty or null token.
                if (TextUtils.isEmpty(currentDeRegIdToken) || "null" == currentDeRegIdToken) {
                    AppLogger.e(TAG, "currentDeRegIdToken is null. connectWebSocket abort!!!")
                    isInitializing = false
                    return
                }
                val addrList = connConfigure.addrList
                if (addrList == null || addrList.isEmpty()) {
                    AppLogger.e(TAG, "No address. connectWebSocket abort!!!")
                    isInitializing = false
                    return
                }
                val url = (addrList[0] +
                        "?userToken=" + token + "&deviceToken=" + currentDeRegIdToken)
                LogUtil.i(TAG, "connect " + addrList[0])
                val request = Request.Builder()
                        .get()
                        .url(url)
                        .build()
                LogUtil.d(TAG, "connectWebSocket with deRegIdToken")

                // The result is stored at once so that a later connect can cancel a pending
                // handshake. isConnected() stays false until onOpen sees a 101.
                mWebSocket?.cancel()
                mWebSocket = mOkHttpWebSocketClient.newWebSocket(request, webSocketListener)
            } else {
                LogUtil.i(TAG, "WebSocket already connected!")
            }
        }
    }

    /**
     * Closes the socket if connected, removes all three Handler callbacks, and always nulls
     * mWebSocket, even when closing throws.
     */
    private fun disConnectWebSocket() {
        LogUtil.i(TAG, "disConnectWebSocket")
        try {
            // Only a connected socket is closed; a half-open one is only dropped by the finally
            // block.
            if (isConnected()) {
                mWebSocket?.cancel()
                mWebSocket?.close(1000, "WebSocket is closing by client")
                isConnect = false
                LogUtil.d(TAG, "disConnectWebSocket 1000 WebSocket is closing by client", true)
            }
            HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatRunnable)
            HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatWatcherRunnable)
            HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunable)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.e(TAG, "disConnectWebSocket : " + e.message)
        } finally {
            // Nulling here makes callbacks from the released socket fail the identity checks in
            // the listener.
            mWebSocket = null
        }
    }

    /**
     * Both parts are needed: a socket still in handshake is non-null but not yet connected.
     */
    fun isConnected(): Boolean =  mWebSocket != null && isConnect

    fun isInitializing(): Boolean {
        return isInitializing
    }

    /**
     * Empty or null text returns null without parsing; a parse exception is logged and also gives
     * null.
     */
    private fun parseDalsaDex(json: String?): DalsaDex? {
        val jsonLen = json?.length?:0
        if (jsonLen > 0) {
            try {
                return json?.let { DalsaDex.parseFromJson(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d(TAG, "parseDalsaDex $e")
            }
        } else {
            LogUtil.d(TAG, "parseDalsaDex json is null")
        }
        return null
    }

    /**
     * First call records the time and returns true; a call 4 s later returns false without moving
     * the mark; one at 12 s returns true and moves it.
     */
    private fun checkHeartbeatTriggerCondition(): Boolean {
        synchronized(TAG) {
            val curr = System.currentTimeMillis()
            if (lastTriggerTime != 0L) {
                return if ((curr - lastTriggerTime) < REPING_GAP) false else {
                    lastTriggerTime = curr
                    true
                }
            }
            lastTriggerTime = curr
            return true
        }
    }

    /**
     * Interval constants and task ids shared with performBackgroundTask, plus the config and
     * singleton.
     */
    companion object {
        const val TAG = "mirror WebSocketManager"
        private const val REPING_GAP = 10000L
        private const val CHECK_NEED_CLOSE_CONNECTION_GAP = 120000L
        private const val BACKGROUND_TASK_GET_CONFIG_AND_CONNECT = 1
        private const val BACKGROUND_TASK_REFRESH_CONFIG_AND_CONNECT = 2
        private const val BACKGROUND_TASK_REFRESH_TOKEN_AND_RECONNECT = 3
        private const val BACKGROUND_TASK_REFRESH_REGID_AND_CONNECT = 5

        /**
         * Must be assigned by performBackgroundTask before reconnect(), the heartbeat or
         * connectWebSocket reads it.
         */
        public lateinit var connConfigure: ConnConfigure
        @Volatile
        private var instance: WebSocketManager? = null

        /**
         * Double-checked lazy creation on the volatile field, so concurrent callers get the same
         * instance.
         */
        fun getInstance(): WebSocketManager {
            return instance ?: synchronized(this) {
                instance ?: WebSocketManager().also { instance = it }
            }
        }
    }

    /**
     * Every socket this manager creates comes from this client.
     */
    var mOkHttpWebSocketClient: okhttp3.OkHttpClient = OkHttpFacade.getInstance().okHttpWebSocketClient
}
