/*
 * Keeps one WebSocket connection for the whole process and holds it open with a heartbeat,
 * reconnecting as needed. init posts event 1 to the scheduler, which loads connConfigure and calls
 * connectWebSocket; the outcome arrives in webSocketListener. By HTTP code or failure message, the
 * listener starts the heartbeat, schedules a delayed reconnectRunnable, or posts an event that
 * fetches fresh config, refreshes the token or clears the stored verify status. pingRunnable and
 * heartBeatWatcherRunnable run on the websocket handler; each incoming message resets the
 * heartbeat, and non-PONG text is parsed and passed to the adapter. The connection counts as up
 * only while webSocket is non-null and handshakeDone is true, and connConfigure must be loaded
 * before any connect, ping or reconnect reads it.
 */
package dalsadex

import android.annotation.SuppressLint
import android.text.TextUtils
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.HandlerHelper
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.configure.ConnConfigHelper
import com.syteza.filemanager.mirror.configure.ConnConfigure
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.CommonUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import errors.ErrorMessageUtil
import com.syteza.net.OkHttpFacade
import com.syteza.filemanager.utils.net.Networks
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import app.task.AsyncTaskScheduler
import com.syteza.filemanager.mirror.websocket.DalsaDex as PeerDalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter as PeerDalsaDexAdapter

private const val TAG = "mirror WebSocketManager"

/**
 * Every consumer is meant to share the single instance from getInstance, because all runnables and
 * flags describe one connection.
 */
class WebSocketManager {

    /**
     * Every connection attempt uses the facade's dedicated WebSocket client.
     */
    private var okHttpClient: OkHttpClient = OkHttpFacade.getInstance().okHttpWebSocketClient

    /**
     * Only setWebSocket writes a socket here, and onOpen calls it only in its fallback branch;
     * disConnectWebSocket always resets it to null in its finally block.
     */
    @Volatile
    private var webSocket: WebSocket? = null

    /**
     * Cleared after a 1013 failure schedules a reconnect, so a second 1013 gets no reconnect until
     * a successful handshake sets it back to true.
     */
    @Volatile
    private var reconnectable = true

    /**
     * Set by init and cleared by every listener callback and by the heartbeat watcher, so init
     * ignores repeat calls while an attempt is in flight.
     */
    @Volatile
    private var initializing = false

    /**
     * True only after onOpen sees code 101; together with a non-null webSocket it makes
     * isConnected true.
     */
    @Volatile
    private var handshakeDone = false

    /**
     * Counts reconnectRunnable attempts under a limit; it is reset by a successful handshake, by
     * an unlimited maxAttempts, and by event 2 after a fresh config is loaded.
     */
    private var reconnectAttempts = 0
    /**
     * Zero means no PING is waiting for an answer; pingRunnable stamps the send time and onMessage
     * clears it.
     */
    private var lastPingTime = 0L
    /**
     * Number of watcher timeouts since the last message: at 0 the watcher resends a PING, at 1 it
     * drops the connection.
     */
    private var missedPingCount = 0

    companion object {
        /**
         * Set by events 1 and 2 in handleEvent; connect, ping and reconnect read it, so they must
         * not run before event 1 has been handled.
         */
        lateinit var connConfigure: ConnConfigure

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: WebSocketManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock keeps two racing threads from each creating one.
         */
        fun getInstance(): WebSocketManager =
            INSTANCE
                ?: synchronized(this) {
                    INSTANCE
                        ?: WebSocketManager().also {
                            INSTANCE = it
                        }
                }
    }

    /**
     * Posted 10 seconds after each PING. If a message arrived in the meantime, lastPingTime is 0
     * and the run does nothing. Otherwise the first timeout resends a PING at once and the second
     * tears down and reconnects, so a dead link is detected about 20 seconds after the first
     * unanswered PING.
     */
    private val heartBeatWatcherRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isConnected()) {
                HandlerHelper.getWebsocketHandler().removeCallbacks(this)
                // onMessage resets lastPingTime to 0, so a late watcher run after any reply skips
                // both branches.
                if (lastPingTime > 0) {
                    if (missedPingCount < 1) {
                        missedPingCount++
                        HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                        HandlerHelper.getWebsocketHandler().post(pingRunnable)
                        LogUtil.i(
                            TAG,
                            "after 10 seconds no responding for 'PING', post heartbeat in heartBeatWatcherRunnable",
                            true
                        )
                    } else {
                        LogUtil.i(
                            TAG,
                            "after 10 seconds no responding for 'PING' the 2nd time, reconnect in heartBeatWatcherRunnable",
                            true
                        )
                        // All state that describes the old socket is reset before
                        // scheduleReconnect, so the next connectWebSocket sees isConnected false
                        // and init is not blocked by a stale initializing flag.
                        missedPingCount = 0
                        disConnectWebSocket()
                        handshakeDone = false
                        initializing = false
                        scheduleReconnect()
                    }
                }
            } else {
                // With no live connection there is nothing to probe; the watcher only releases
                // resources and does not schedule a reconnect.
                missedPingCount = 0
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
     * Sends one PING, arms the 10 second watcher for it and reposts itself after the configured
     * heartbeat interval, so it loops for as long as isConnected holds. onMessage also reposts it,
     * so any incoming text delays the next PING.
     */
    private val pingRunnable: Runnable = object : Runnable {
        override fun run() {
            // Cleared first so that a run which finds the socket down leaves no pending timestamp
            // for the watcher.
            lastPingTime = 0
            if (isConnected()) {
                HandlerHelper.getWebsocketHandler().removeCallbacks(this)
                getWebSocket()?.send("PING")
                lastPingTime = System.currentTimeMillis()
                HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatWatcherRunnable)
                // Any earlier watcher is removed first, so the timeout always counts from the
                // newest PING.
                HandlerHelper.getWebsocketHandler().postDelayed(
                    heartBeatWatcherRunnable,
                    10000
                )
                LogUtil.i(TAG, "send PING")
                // The loop's next run; disConnectWebSocket removes it from the handler to end the
                // loop.
                HandlerHelper.getWebsocketHandler().postDelayed(
                    this,
                    connConfigure!!.getSafeHeartbeatMillis()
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
     * Runs after the delay set by scheduleReconnect. It gives up with no network or no logged-in
     * account. When a non-zero maxAttempts has been reached it hands over to event 2 to fetch
     * fresh config. Otherwise it connects, counting the attempt when there is a limit. Example
     * with maxAttempts 3: runs one to three raise the count to 1, 2 and 3, and the fourth run sees
     * 3 >= 3 and posts event 2.
     */
    private val reconnectRunnable: Runnable = object : Runnable {
        override fun run() {

            HandlerHelper.getWebsocketHandler().removeCallbacks(this)

            // Returning here ends the retry chain, because nothing reposts this runnable; a later
            // init or scheduleReconnect has to start it again.
            if (!Networks.isNetworkAvailable(ContextUtil.getContext())
                || !LsfWrapper.isOnline(ContextUtil.getContext())
            ) {
                LogUtil.d(
                    TAG,
                    "network unavailable or no account login. stop reconnect",
                    true
                )
                return
            }

            // Zero is read as no limit; the branch below handles that case.
            if (connConfigure!!.backOffConfigure.maxAttempts != 0
                && reconnectAttempts >= connConfigure!!.backOffConfigure.maxAttempts
            ) {
                handler.postReplacing(
                    2
                )
                return
            }

            // With no limit the counter stays at 0, so getReconnectTimeGap always gets 0.
            if (connConfigure!!.backOffConfigure.maxAttempts == 0) {
                reconnectAttempts = 0
                connectWebSocket()
            } else {
                // Under a limit, retries stop until the device has a stored verify status that
                // does not ask for verification.
                val lastDeviceVerifyStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(LsfWrapper.getCachedUserId())

                if (lastDeviceVerifyStatus == null) {
                    LogUtil.i(
                        TAG,
                        "DeviceVerifyStatus is null! stop reconnect"
                    )
                    return
                } else if (lastDeviceVerifyStatus.needVerify) {
                    LogUtil.i(
                        TAG,
                        "Device need verify! stop reconnect"
                    )
                    return
                }

                // The count rises only when a connect is actually attempted, so runs that find the
                // link already up use up no retries.
                if (!isConnected()) {
                    try {
                        reconnectAttempts++
                        LogUtil.d(
                            TAG,
                            "reconnectRunable the ${reconnectAttempts}th time to reconnect",
                            true
                        )
                        connectWebSocket()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }

        }
    }

    /**
     * Turns the integer events posted by init and by the listener into handleEvent calls; events
     * 1, 2, 3 and 5 are handled and any other value is ignored.
     */
    private val handler: AsyncTaskScheduler =
        object : AsyncTaskScheduler(TAG) {
            override fun handleTask(what: Int, `object`: Any?) {
                handleEvent(what, `object`)
            }
        }

    /**
     * All handshake and socket outcomes end up here. The callbacks change initializing and
     * handshakeDone and decide between the heartbeat, a delayed reconnect and the config, token or
     * verify events.
     */
    private var webSocketListener = object : WebSocketListener() {

        // Clears initializing first, so a new init can run whatever this handshake turns out to
        // be. Codes 404, 403 and 400/401 stop the heartbeat and pending retries and post events 2,
        // 5 and 3. A 5xx code schedules a reconnect. Any other code keeps the socket and, only for
        // 101, starts the heartbeat.
        override fun onOpen(webSocket: WebSocket, response: Response) {
            initializing = false
            super.onOpen(webSocket, response)
            try {
                LogUtil.d(
                    TAG,
                    "||:: onOpen code:" + response.code() + " msg:" + response.message(),
                    true
                )
                // HTTP 101 Switching Protocols is the only code accepted as a completed upgrade;
                // every other code leaves isConnected false.
                handshakeDone = response.code() == 101
                when (response.code()) {
                    // Event 2 fetches fresh config and reconnects only if that config was not
                    // served from cache.
                    404 -> {
                        //Not Found
                        HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                        HandlerHelper.getWebsocketHandler().removeCallbacks(
                            reconnectRunnable
                        );
                        handler.postReplacing(
                            2
                        )
                    }
                    // Event 5 deletes the stored device verify status for the cached user, then
                    // schedules a reconnect.
                    403 -> {
                        //Forbidden
                        HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                        HandlerHelper.getWebsocketHandler().removeCallbacks(
                            reconnectRunnable
                        );
                        handler.postReplacing(5)
                    }
                    // Event 3 forces a token refresh, then schedules a reconnect.
                    400, 401 -> {
                        // 无效的authorization
                        HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                        HandlerHelper.getWebsocketHandler().removeCallbacks(
                            reconnectRunnable
                        )
                        handler.postReplacing(3)
                    }
                    in 500..599 -> {
                        // Server errors keep the current config and retry after the back-off gap.
                        scheduleReconnect()
                    }
                    else -> {


                        // The socket is stored even when the handshake failed, but isConnected
                        // stays false because handshakeDone is false.
                        setWebSocket(webSocket)
                        //未握手，再次连接 一般握手错误时走到这里
                        if (!handshakeDone) {
                            val resMsg = response.message().toString()
                            // Only these two exact messages are treated like a 404 and force a
                            // config refresh; any other message gets a plain delayed retry.
                            if (!TextUtils.isEmpty(resMsg) && (resMsg == "connection reset" || resMsg == "refused")) {
                                HandlerHelper.getWebsocketHandler().removeCallbacks(
                                    pingRunnable
                                )
                                HandlerHelper.getWebsocketHandler().removeCallbacks(
                                    reconnectRunnable
                                )
                                handler.postReplacing(2)
                            } else {
                                LogUtil.w(
                                    TAG,
                                    "Expected HTTP 101 response but was '" + response.code() + " " + response.message() + "'"
                                )
                                scheduleReconnect()
                            }
                        } else {
                            // Success: reconnects are allowed again, the retry count starts over,
                            // and the first PING waits one heartbeat interval.
                            reconnectable = true
                            reconnectAttempts = 0
                            HandlerHelper.getWebsocketHandler().removeCallbacks(
                                pingRunnable
                            )
                            HandlerHelper.getWebsocketHandler().postDelayed(
                                pingRunnable,
                                connConfigure!!.getSafeHeartbeatMillis()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while handling the open falls back to a delayed reconnect with the
                // current attempt count.
                e.printStackTrace()
                //--重新连接的时候
                scheduleReconnect()
            }
        }

        // Only resets flags; it does not schedule a reconnect or release the socket, so recovery
        // comes from the heartbeat watcher or from a later init.
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogUtil.d(TAG, "||:: onClosed code:$code reason:$reason", true)
            initializing = false
            handshakeDone = false
        }

        // Clears initializing only; handshakeDone stays set until onClosed.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            LogUtil.d(TAG, "||:: onClosing code:$code reason:$reason", true)
            initializing = false
        }

        // Logs the runtime environment, then picks a reaction. Codes 404, 403, 400/401 and 5xx are
        // handled as in onOpen. Without one of these codes, the throwable message decides: a
        // message containing 1013, a timeout, other messages that lead to a release, and the
        // reset, abort, broken pipe or null cases that may reconnect.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            // Collected once for the log lines; the reset and abort branch collects it again.
            val runtimeEnv = RuntimeEnvHelper.collectRuntimeEnv()
            LogUtil.d(
                TAG,
                "||:: onFailure response is: " + response?.code() + " " + response?.message()
                        + " t.message:" + t.message
                        + " \n t.stackTrace:" + ErrorMessageUtil.getErrorMessage(t)

                        + "\n battery no limit:" + runtimeEnv.isIgnoringBatteryOptimizations
                        + " tempWhiteList available:" + runtimeEnv.isAddTempIdleWhiteListServiceAvailable
                        + " NetworkAvailable:" + runtimeEnv.networkAvailable
                        + " push available:" + runtimeEnv.pushAvailable,
                true
            )

            CommonUtil.logNetworkInterfaces()
            CommonUtil.init()

            // Cleared before branching, so every failure path lets a later init start again.
            initializing = false
            // A failure without a response gives a null code and falls through to the else branch,
            // where the message is checked.
            when (response?.code()) {
                404 -> {
                    //Not Found
                    handshakeDone = false
                    HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                    HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunnable);
                    handler.postReplacing(
                        2
                    )
                }
                403 -> {
                    //Forbidden
                    handshakeDone = false
                    HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                    HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunnable);
                    handler.postReplacing(5)
                }
                400, 401 -> {
                    // 无效的authorization
                    handshakeDone = false
                    HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
                    HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunnable);
                    handler.postReplacing(3)
                }
                in 500..599 -> {
                    handshakeDone = false
                    scheduleReconnect()
                }
                else -> {
                    // The 1013 match ignores case and matches the text anywhere in the message. It
                    // is honoured only while reconnectable is true, and leads to a reconnect only
                    // when push is unavailable or file tasks are still running.
                    val resMsg = t.message
                    if (resMsg != null && ((resMsg.contains("1013", true))
                                && reconnectable)
                    ) {
                        handshakeDone = false
                        val ongoingTaskCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskCount
                        LogUtil.d(
                            TAG,
                            "||:: get 1013 from throwable \n ongoingTaskCount =$ongoingTaskCount"
                                    + " battery no limit:" + runtimeEnv.isIgnoringBatteryOptimizations + " tempWhiteList available:" + runtimeEnv.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" + runtimeEnv.networkAvailable + " push available:" + runtimeEnv.pushAvailable,
                            true
                        )
                        // With push available and no running tasks the connection is left down;
                        // the reconnect is skipped on the assumption that something else restarts
                        // it.
                        if (!runtimeEnv.pushAvailable || ongoingTaskCount > 0) {
                            LogUtil.d(
                                TAG,
                                "||:: reconnect once when get 1013 from throwable \n ongoingTaskCount =$ongoingTaskCount"
                                        + " battery no limit:" + runtimeEnv.isIgnoringBatteryOptimizations + " tempWhiteList available:" + runtimeEnv.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" + runtimeEnv.networkAvailable + " push available:" + runtimeEnv.pushAvailable,
                                true
                            )
                            // Allows just one 1013 reconnect until a successful handshake sets
                            // reconnectable back to true.
                            reconnectable = false
                            scheduleReconnect()
                        }
                    } else if (resMsg == "Connection timed out") {
                        // a timed-out connection is neither released nor reconnected here
                    } else if (
                        resMsg != null
                        && resMsg != "Connection reset"
                        && resMsg != "Software caused connection abort"
                        && resMsg != "Broken pipe"
                    ) {
                        // Any other non-null message releases the socket and stops the heartbeat
                        // and retries, without scheduling a reconnect.
                        disConnectWebSocket()
                    } else {
                        // Reached for a null message or one of the three listed messages; the same
                        // push and task rule as the 1013 case decides whether to reconnect.
                        handshakeDone = false
                        val ongoingTaskCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskCount
                        val runtimeEnv = RuntimeEnvHelper.collectRuntimeEnv()
                        LogUtil.d(
                            TAG,
                            "||:: Software caused connection abort or Connection reset or null \n ongoingTaskCount ="
                                    + "" + ongoingTaskCount
                                    + " battery no limit:" + runtimeEnv.isIgnoringBatteryOptimizations + " tempWhiteList available:" + runtimeEnv.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" + runtimeEnv.networkAvailable + " push available:" + runtimeEnv.pushAvailable,
                            true
                        )


                        // A reconnect is worth it only if push cannot wake the app or if indexed
                        // file tasks are still pending.
                        if (!runtimeEnv.pushAvailable || ongoingTaskCount > 0) {
                            LogUtil.d(
                                TAG,

                                "||:: recconnect when Software caused connection abort or Connection reset or null \n ongoingTaskCount ="
                                        + "" + ongoingTaskCount
                                        + " battery no limit:" + runtimeEnv.isIgnoringBatteryOptimizations + " tempWhiteList available:" + runtimeEnv.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" + runtimeEnv.networkAvailable + " push available:" + runtimeEnv.pushAvailable,
                                true
                            )
                            scheduleReconnect()
                        }
                    }
                }
            }

        }


        // Any text, PONG included, shows the link is alive, so the heartbeat state is reset before
        // the content is looked at.
        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)

            LogUtil.i(TAG, "||:: onMessage()---text is $text", true)

            // Clearing both counters disarms the pending watcher, which returns early when
            // lastPingTime is 0, and the PING loop restarts a full interval from now.
            missedPingCount = 0
            lastPingTime = 0
            HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
            HandlerHelper.getWebsocketHandler().postDelayed(
                pingRunnable,
                connConfigure!!.getSafeHeartbeatMillis()
            )

            // Heartbeat replies carry no payload and are not parsed.
            if ("PONG" == text)
                return

            // Parsing and dispatch run as a later task on the websocket handler, not inside the
            // listener callback.
            HandlerHelper.getWebsocketHandler().post(Runnable {
                val lp = parseDalsaDex(text)
                if (lp != null) {
                    PeerDalsaDexAdapter.getInstance().handle(lp)

                }
            })

        }


    }


    /**
     * Returns null for null or empty input and when parseFromJson throws; the exception is only
     * logged, so a bad message is dropped without touching the connection.
     */
    private fun parseDalsaDex(json: String?): PeerDalsaDex? {
        var lp: PeerDalsaDex? = null
        try {
            // A null json gives length 0 here, so null and empty strings take the same branch.
            if ((json?.length ?: 0) > 0) {
                lp = json?.let { PeerDalsaDex.parseFromJson(it) }
            } else {
                LogUtil.d(TAG, "parseDalsaDex json is null")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(TAG, "parseDalsaDex $e")
        }
        return lp
    }


    /**
     * Runs the events that the scheduler delivers, so config loading, token refresh and
     * verify-status cleanup happen there and not inside the socket callbacks.
     */
    private fun handleEvent(what: Int, `object`: Any?) {

        when (what) {
            // load the server config, then connect
            1 -> {
                connConfigure = ConnConfigHelper.getConfig(ContextUtil.getContext())
                connectWebSocket()
            }

            // handshake 404, 'connection reset'/'refused' or too many retries: fetch the newest config
            2 -> {
                // The true argument asks for the newest config; a result flagged as cached means
                // nothing new was fetched, and then the connection is abandoned and not retried
                // with the same settings.
                connConfigure = ConnConfigHelper.getConfig(ContextUtil.getContext(), true)
                if (!connConfigure!!.cached) {
                    reconnectAttempts = 0
                    connectWebSocket()
                } else {
                    AppLogger.error(
                        TAG,
                        "can't get newest config after handshake 404 or 'connection reset' or 'refused' or exceeded maximum retry times. connection abort!"
                    )
                }

            }

            // handshake 400/401: refresh the user token, then reconnect
            3 -> {
                // The true argument forces a new token, so the reconnect uses a fresh userToken.
                TokenManager.getToken("contact.cloud.lps.lenovo.com", true)
                scheduleReconnect()
            }
            // handshake 403
            5 -> {
                //将这个lastDeviceVerifyStatus of user remove
                DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(LsfWrapper.getCachedUserId())
                // The stored verify status is removed before retrying, so the next
                // reconnectRunnable run checks it again.
                scheduleReconnect()
            }
            else -> {
            }
        }

    }

    /**
     * Zero means no ping has been let through yet; tryAcquireThrottle updates it only when it
     * grants a ping.
     */
    private var lastThrottleTime = 0L

    // lets at most one ping through every 10 seconds
    private fun tryAcquireThrottle(): Boolean {
        // Locks on the TAG string, the same monitor connectWebSocket uses, so throttling and
        // connecting never run at the same time.
        synchronized(TAG) {
            val now = System.currentTimeMillis()
            // The first call always passes and starts the 10 second window.
            if (lastThrottleTime == 0L) {
                lastThrottleTime = now
                return true
            }
            // Example: granted at t=0, a call at 4000 ms returns false and leaves the stamp
            // unchanged, and a call at 10000 ms returns true and moves the stamp to 10000.
            return if (now - lastThrottleTime < 10_000L) {
                false
            } else {
                lastThrottleTime = now
                true
            }
        }
    }

    /**
     * Ends the connection and all scheduled work for it: the socket is closed only if connected,
     * but the ping, watcher and reconnect runnables are always removed and the field is always
     * cleared, even if close throws.
     */
    private fun disConnectWebSocket() {
        LogUtil.i(TAG, "disConnectWebSocket")
        try {
            // A socket stored after a failed handshake skips this block, but the finally clause
            // still drops the reference.
            if (isConnected()) {
                webSocket?.cancel()
                webSocket?.close(1000, "WebSocket is closing by client")
                handshakeDone = false
                LogUtil.d(
                    TAG,
                    "disConnectWebSocket 1000 WebSocket is closing by client",
                    true
                )
            }
            // Removing the reconnect too means a release is final until init or scheduleReconnect
            // runs again.
            HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
            HandlerHelper.getWebsocketHandler().removeCallbacks(heartBeatWatcherRunnable)
            HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.error(TAG, "disConnectWebSocket : " + e.message)
        } finally {
            // Leaves isConnected false from here on, whatever happened above.
            webSocket = null
        }

    }

    /**
     * Lets callers see that an init is still waiting for a listener callback.
     */
    fun isInitializing(): Boolean {
        return initializing
    }

    /**
     * Removes any pending reconnectRunnable before posting it, so at most one is queued at a time.
     * The delay comes from getReconnectTimeGap for the current attempt count.
     */
    fun scheduleReconnect() {
        HandlerHelper.getWebsocketHandler().removeCallbacks(reconnectRunnable)
        // connConfigure must already be loaded, because the gap is read from it.
        HandlerHelper.getWebsocketHandler().postDelayed(
            reconnectRunnable,
            connConfigure?.getReconnectTimeGap(
                reconnectAttempts
            )!!
        )
    }


    /**
     * Synchronized so that two callers cannot both pass the initializing check and post event 1
     * twice.
     */
    @Synchronized
    fun init() {
        LogUtil.i(TAG, "WebSocketManager isInitializing:$initializing", true)

        // An already live connection makes init a no-op.
        if (isConnected()) {
            return
        }

        // A second call while an attempt is pending is dropped; the flag is cleared by the
        // listener callbacks.
        if (initializing) {
            return
        }
        // Set before posting, so any call that arrives while event 1 is still queued sees it.
        initializing = true

        LogUtil.i(TAG, "init--Thread id:" + Thread.currentThread().name)
        // Event 1 loads config and connects on the scheduler, not on the calling thread.
        handler.postReplacing(
            1
        )
    }


    /**
     * Public teardown; after it only init or scheduleReconnect starts a connection again.
     */
    fun release() {
        LogUtil.i(TAG, "release")
        disConnectWebSocket()
    }

    /**
     * Returns the result of OkHttp's send, which is false when the socket is closing or its
     * outgoing queue is full; a null socket or an exception also gives false. It does not check
     * handshakeDone.
     */
    fun sendMessage(text: String): Boolean {
        return try {
            var result = false
            // webSocket is volatile, so it is read twice here; the !! relies on no disconnect
            // happening between the check and the send.
            if (webSocket != null) {
                result = webSocket!!.send(text)
                LogUtil.d(TAG, "||:: WebSocket sentMsg($text) result:$result", !result)
            } else {
                LogUtil.w(TAG, "||:: WebSocket sentMsg:($text) mWebSocket is null")
            }
            result
        } catch (e: Exception) {
            AppLogger.error(TAG, "||:: WebSocket sentMsg exception:" + e.message)
            false
        }
    }

    /**
     * Replaces the stored socket without closing the previous one; onOpen calls it in its fallback
     * branch.
     */
    fun setWebSocket(webSocket: WebSocket?) {
        this.webSocket = webSocket
    }


    /**
     * Gives callers a way to force an immediate PING without flooding the server: at most one ping
     * every 10 seconds gets through, and it replaces the pending scheduled run.
     */
    fun sendPingThrottled() {
        if (tryAcquireThrottle()) {
            HandlerHelper.getWebsocketHandler().removeCallbacks(pingRunnable)
            HandlerHelper.getWebsocketHandler().post(pingRunnable)
        }
    }


    /**
     * Both conditions are needed: onOpen can store a socket whose handshake failed, and
     * handshakeDone alone does not prove a socket is held.
     */
    fun isConnected(): Boolean {
        return webSocket != null && handshakeDone
    }

    /**
     * Opens a new socket unless one is live. It gives up when the device token is empty or the
     * literal text null, or when the config has no addresses. Only the first address is used, and
     * the result arrives asynchronously in webSocketListener.
     */
    fun connectWebSocket() {
        // Same TAG monitor as tryAcquireThrottle, so concurrent callers cannot both pass the
        // isConnected check and open two sockets.
        synchronized(TAG) {
            if (!isConnected()) {
                LogUtil.i(TAG, "connectWebSocket isInitializing:$initializing")
                val userToken: String? = TokenManager.getToken("contact.cloud.lps.lenovo.com")
                val currentDeRegIdToken = DeviceIdentify.checkIdentify(ContextUtil.getContext())
                LogUtil.i(TAG, "currentDeRegIdToken is empty:" + TextUtils.isEmpty(currentDeRegIdToken))
                // An abort here does not clear initializing and does not schedule a retry.
                if (TextUtils.isEmpty(currentDeRegIdToken) || "null" == currentDeRegIdToken) {
                    AppLogger.error(
                        TAG,
                        "currentDeRegIdToken is null. connectWebSocket abort!!!"
                    )
                    return@synchronized
                }
                // An empty address list also aborts without a retry; only a later config load can
                // supply addresses.
                if (connConfigure!!.addrList == null || connConfigure!!.addrList.size == 0) {
                    AppLogger.error(TAG, "No address. connectWebSocket abort!!!")
                    return@synchronized
                }

                // Both tokens travel as query parameters on the first configured address.
                val url =
                    connConfigure!!.addrList[0] + "?userToken=" + userToken + "&deviceToken=" + currentDeRegIdToken
                // Only the base address is logged, so the tokens in the full URL stay out of the
                // log.
                LogUtil.i(TAG, "connect " + connConfigure!!.addrList[0])
                val request = Request.Builder().get().url(url).build()
                //新建一个 WebSocket连接具体结果在 WebSocketListener 这个回调里面
                LogUtil.d(TAG, "connectWebSocket with deRegIdToken")
                // Returns at once; onOpen or onFailure later reports whether the handshake worked.
                okHttpClient.newWebSocket(request, webSocketListener)
            } else {
                LogUtil.i(TAG, "WebSocket already connected!")
            }
        }
    }

    /**
     * May return a socket whose handshake has not completed; isConnected tells whether it is
     * usable.
     */
    fun getWebSocket(): WebSocket? {
        return webSocket
    }

    
}
