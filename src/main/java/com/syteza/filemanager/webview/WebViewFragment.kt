/*
 * Hosts a WebView that loads one cloud page (by default the space-caution URL), gives that page a
 * JavaScript bridge, and runs the native login, device-verification and QR-scan flows the page
 * asks for. Setters called before the view exists feed the URL, space figures, event type and page
 * name into the JsBridge built in onCreateView. Page start and finish callbacks keep
 * mLoadedPageUrl current, and every bridge method acts only when UrlWhitelist accepts that URL.
 * RemoteViewModel LiveData results come back through the handle* methods, which report to the page
 * through doCallback. The shared flag mShouldNotifyUserInfo decides whether a finished flow
 * notifies the page or opens the scanner.
 */
package com.syteza.filemanager.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.google.gson.Gson
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.lsf.lenovoid.LenovoIDApi
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.BindDeviceActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.ResourceFormatter
import com.syteza.filemanager.cloud.view.JsonResultCallback
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.PermissionDelegate
import com.syteza.filemanager.entry.H5InfoEntry
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.DeviceIdentify.DeviceVerifyStatus
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil
import com.syteza.filemanager.mirror.websocket.WebSocketClientService
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.RemoteViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.CountDownButtonTimer
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.IntentUtil
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ThemeUtil
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.UrlWhitelist
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.sync.utils.H5Config
import app.dialog.DialogBuilderProxy
import com.syteza.filemanager.DialogUtil.FileManagerMessageDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.core.context.KoinContextHandler
import org.koin.androidx.viewmodel.koin.getViewModel
import com.syteza.filemanager.utils.net.Networks
import org.json.JSONException
import org.json.JSONObject
import app.task.LanStatusReporter
import com.syteza.filemanager.webview.LeWebChromeClient
import com.syteza.filemanager.webview.LeWebViewClient
import webpage.BatteryOptimizationUtil
import zui.app.MessageDialog

class WebViewFragment : BaseFragment(), LeWebChromeClient.TitleChangeListener, View.OnClickListener {
    /**
     * Configures the WebView and syncs cookies before each load; the initial load and retryLoad
     * both run only inside its callback.
     */
    private lateinit var mLeWebViewHelper: WebViewHelper
    /**
     * Activity-scoped view model from Koin, assigned in onViewCreated, so it is null before then
     * and in any call made earlier.
     */
    private var mRemoteViewModel: RemoteViewModel? = null

    private var mRootView: ViewGroup? = null
    private var mWebContainer: FrameLayout? = null
    private var mLoadingContainer: View? = null
    private lateinit var mErrorRefresh: View
    private lateinit var mRefreshButton: View
    private lateinit var webView: WebView
    private lateinit var mWebViewClient: WebViewClient
    private lateinit var mWebInterface: JsBridge
    private lateinit var loadingBar: LoadingView
    private var jsInterfaceName: String? = null
    private lateinit var mWebChromeClient: WebChromeClient
    /**
     * Passed with every cookie sync; when navigation leaves mUrl its url field is blanked before
     * the sync for the new page.
     */
    private var mPageState: BatteryOptimizationUtil? = null
    /**
     * Extra request headers for the first load; when null the page loads with plain loadUrl.
     * LeWebViewClient also receives this value.
     */
    private var mHeaders: Map<String, String>? = null
    private var mEnableCache = false
    /**
     * Resolved in onAttach and copied into the JsBridge, where quitBackup uses it.
     */
    private var mWebCallBack: JsonResultCallback? = null
    /**
     * The four space figures are set through setSpaceInfo, survive recreation through the saved
     * state, and reach the page only as the JSON built by getUserSpaceInfo.
     */
    private var mNeedSpace: Long = 0
    private var mAvailableCloudSpace: Long = 0
    private var mTotalCloudSpace: Long = 0
    private var mUsedCloudSpace: Long = 0
    private var mEventType = 0
    private var mLoginDialog: Dialog? = null
    private var scanResult: String? = null
    private var mDeviceVerifyDialog: Dialog? = null
    private var mDeviceVerifyHolder: VerifyDialogHolder? = null
    /**
     * Sent to the bridge through getCurReferer; setUrl replaces it with the page URL.
     */
    private var referer = "filemanager://ptn/other.do?param=activity"
    /**
     * The page that initWebView loads. It also decides whether a page-start or page-finish URL
     * counts as a navigation away from it.
     */
    private var mUrl: String = H5Config.getSpaceCautionUrl()
    /**
     * Volatile because the page callbacks write it on the UI thread while the JavascriptInterface
     * methods read it on the WebView's JavaScript thread. Every bridge method checks it against
     * UrlWhitelist.
     */
    @Volatile
    private var mLoadedPageUrl: String = ""
    private var mPageFrom = ""

    /**
     * Constant page name that the bridge reports through getCurPageName and that the layout logs
     * use.
     */
    fun getPageName(): String {
        return "WebViewFragment"
    }

    fun getReferer(): String {
        return referer
    }

    fun getRemoteViewModel(): RemoteViewModel? {
        return mRemoteViewModel
    }

    fun getVerifyDialog(): Dialog? {
        return mDeviceVerifyDialog
    }

    /**
     * The fluent setters below only change fields. initWebView copies them into JsBridge once, so
     * they must be called before onCreateView; later changes do not reach the page.
     */
    fun setEventType(type: Int): WebViewFragment {
        mEventType = type
        return this
    }

    fun setPageName(pageName: String): WebViewFragment {
        mPageFrom = pageName
        return this
    }

    /**
     * Example: setSpaceInfo(1024, 512, 2048, 1536) makes getUserSpaceInfo send needSpace 1024,
     * availableCloudSpace 512, totalCloudSpace 2048 and usedCloudSpace 1536.
     */
    fun setSpaceInfo(needSpace: Long, availableCloudSpace: Long, totalSize: Long, usedSize: Long): WebViewFragment {
        mNeedSpace = needSpace
        mAvailableCloudSpace = availableCloudSpace
        mTotalCloudSpace = totalSize
        mUsedCloudSpace = usedSize
        return this
    }

    /**
     * Sets both the page to load and the referer, so getCurReferer returns the same URL unless
     * state restore puts in a different value.
     */
    fun setUrl(url: String): WebViewFragment {
        mUrl = url
        setReferer(url)
        return this
    }

    /**
     * A parent fragment that implements JsonResultCallback takes precedence over the host activity. If
     * neither implements it, quitBackup calls from the page are ignored.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView in the fragment lifecycle, so this value is already
        // set when initWebView hands it to the bridge.
        mWebCallBack = if (getParentFragment() is JsonResultCallback) {
            getParentFragment() as JsonResultCallback
        } else if (context is JsonResultCallback) {
            context
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key matches one written in onSaveInstanceState. A missing key falls back to zero,
        // an empty string, the default URL or the current referer.
        if (savedInstanceState != null) {
            mEventType = savedInstanceState.getInt("EventType", 0)
            mNeedSpace = savedInstanceState.getLong("NeedSpace", 0)
            mAvailableCloudSpace = savedInstanceState.getLong("AvailableSpace", 0)
            mTotalCloudSpace = savedInstanceState.getLong("TotalSpace", 0)
            mUsedCloudSpace = savedInstanceState.getLong("UsedSpace", 0)
            mPageFrom = savedInstanceState.getString("PageFrom", "")
            mUrl = savedInstanceState.getString("Url", H5Config.getSpaceCautionUrl())
            referer = savedInstanceState.getString("Referer", referer)
        }
    }

    /**
     * initViews must run first, because initWebView reads webView, mLoadingContainer and
     * mErrorRefresh. "lesync" is the global name under which the page sees the bridge.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_web_view, container, false)
        initViews(rootView)
        initWebView("lesync")
        return rootView
    }

    /**
     * Shows one generic server-failure toast whatever type and errMsg are.
     */
    override fun onCheckAccountFailed(type: Int, errMsg: String?) {
        ToastUtils.showToast(
            ContextUtil.getContext(),
            R.string.toast_server_fail
        )
    }

    override fun onAccountChecked(type: String?, result: String?) {
    }

    /**
     * Looks up the container, web view, error panel and loading views. The network-settings button
     * and the refresh button inside the error panel both route to onClick.
     */
    private fun initViews(view: View) {
        mWebContainer = view.findViewById(R.id.webview_container)
        webView = view.findViewById(R.id.webView_content)
        webView.visibility = View.VISIBLE

        view.findViewById<View>(R.id.webview_net_btn)
            .setOnClickListener(this)

        mErrorRefresh = view.findViewById(R.id.ll_network_error)

        mRefreshButton = mErrorRefresh.findViewById(R.id.network_refresh)
        mRefreshButton.setOnClickListener(this)

        mLoadingContainer = view.findViewById(R.id.webview_progress_layout)
        loadingBar = view.findViewById(R.id.app_loading_bar)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop at onDestroyView and are registered
     * again on the next onViewCreated. Because the model is activity-scoped, other fragments of
     * the same activity share its LiveData.
     */
    private fun initViewModel() {
        mRemoteViewModel = KoinContextHandler.get().getViewModel(
            requireActivity(),
            RemoteViewModel::class,
            null,
            null
        )
        // A null verify status is passed through on purpose, since handleDeviceVerifyStatus treats
        // null as its own case. Null code and verify results are dropped here.
        mRemoteViewModel!!.verifyStatusLive.observe(viewLifecycleOwner, { deviceVerifyStatus -> handleDeviceVerifyStatus(deviceVerifyStatus) })
        mRemoteViewModel!!.verifyCodeResult.observe(viewLifecycleOwner, { apiResult -> apiResult?.let { handleVerifyCodeResult(it) } })
        mRemoteViewModel!!.verifyResult.observe(viewLifecycleOwner, { apiResult -> apiResult?.let { handleVerifyResult(it) } })
        // cloudViewModel is inherited. Login-state results go through onCheckAccountResult, which
        // resets and re-observes this stream after each result.
        cloudViewModel.loginStates.observe(viewLifecycleOwner, {s-> onCheckAccountResult(s) })
    }

    /**
     * Started by the page's checkLoginState. It sets the flag to true so that every success path
     * ends by sending user info to the page. If logged out it shows the login prompt; if
     * verification is needed it shows the code dialog; otherwise it notifies at once.
     */
    private fun checkBindStatus() {
        mShouldNotifyUserInfo = true
        if (!LsfWrapper.isLoggedIn()) {
            showPermissionDialog()
        } else {
            if (isNeedDeviceVerify()) {
                promptDeviceVerify()
            } else notifyUserInfoChanged("")

        }
    }


    /**
     * Opens the capture screen with BUNDLE_SCAN_PC_CODE set to true; nothing happens when the
     * fragment has no activity.
     */
    private fun startScanCapture() {
        val activity = activity
        if (activity != null) {
            val intent = Intent(getActivity(), PTCaptureActivity::class.java)
            intent.putExtra(PTCaptureActivity.BUNDLE_SCAN_PC_CODE, true)
            activity.startActivity(intent)
        }
    }

    /**
     * Reads the cached status stored under the custom IMEI. With no cached status the answer is
     * false, so only a cached needVerify of true triggers verification.
     */
    private fun isNeedDeviceVerify(): Boolean {
        var needVerify = false
        val status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
        if (status != null ) needVerify = status.needVerify
        return needVerify
    }

    /**
     * On success only the view model is told, through postAuthResult. On failure the API message
     * is shown after a fixed prefix.
     */
    private fun loginByQrScan(result: String) {
        if (getActivity() != null) {
            LenovoIDApi.loginByQrScan(
                getActivity(), result
            ) { success, msg ->
                if (success) {
                    onScanLoginChanged(success)
                } else {
                    ToastUtils.showToastMessage(
                        ContextUtil.getContext(),
                        "LevovoId Error - " + msg
                    )
                }
            }
        }
    }

    /**
     * The data is the bind-result map that setScanResultInfo serializes to JSON.
     */
    private fun postDeviceAdded(data: String) {
        mWebInterface.doCallback("lefileJsForNative.notifyDeviceAddedCallBack", data)
    }

    /**
     * Example: true sends {"isDarkMode":true} to the page callback.
     */
    private fun notifyDarkModeChanged(isDarkMode: Boolean) {
        mWebInterface.doCallback(
            "lefileJsForNative.notifyDarkModeChangeCallBack",
            "{\"isDarkMode\":" + isDarkMode + "}"
        )
    }

    /**
     * Posts an EventBus tag with empty content that other listeners use to learn that a device
     * bind or verification finished.
     */
    private fun postBindDeviceResult() {
        EventBus.getDefault()
            .post(EventBusTag.create("bind_device_result_self", ""))
    }

    /**
     * Disables the refresh button and hides the error panel first, so the button cannot queue a
     * second reload while cookies sync. The reload runs only in the sync callback.
     */
    private fun retryLoad() {
        mRefreshButton.isEnabled = false
        mErrorRefresh.visibility = View.GONE
        mLeWebViewHelper.syncCookiesWithInfo(
            mUrl,
            mPageState,
            Runnable { webView.reload() })
    }

    /**
     * Builds the clients and the bridge and starts the first load. Order matters: the clients need
     * the loading and error views from initViews, and the bridge is added before the load so the
     * page can call it at once.
     */
    @SuppressLint("AddJavascriptInterface")
    private fun initWebView(jsInterfaceName: String) {
        mLeWebViewHelper = WebViewHelper(context)
        mLeWebViewHelper.configureWebView(webView, mEnableCache)
        mLeWebViewHelper.applyDefaultCacheMode(webView)

        // The client receives the loading and error views and mUrl, so it can switch between the
        // loading, error and content states.
        mWebViewClient = LeWebViewClient(
            context, mHeaders,
            mLoadingContainer,
            mErrorRefresh, mUrl
        )
        (mWebViewClient as LeWebViewClient).setOnPageStarted(ICallback { args ->
            mLoadingContainer?.post {
                setLoadingVisible(
                    true
                )
            }
            // Each page start shows the loading view (posted, since this callback may not be on
            // that view's thread) and records the URL. Navigating to any URL other than mUrl
            // blanks the page state's url and syncs cookies for the new URL with no follow-up
            // action.
            val url = args[0] as String
            if (!TextUtils.isEmpty(url)) {
                mLoadedPageUrl = url
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, mUrl)) {
                if (mPageState != null) {
                    mPageState!!.url = ""
                }
                mLeWebViewHelper.syncCookiesWithInfo(url, mPageState, null)
            }
        })
        webView.webViewClient = mWebViewClient

        mWebChromeClient = LeWebChromeClient(
            context,
            webView,
            this,
            mLoadingContainer
        )
        webView.webChromeClient = mWebChromeClient
        // Remote inspection of the page's JavaScript stays off for this WebView.
        WebView.setWebContentsDebuggingEnabled(false)
        // Runs on every layout pass: it forces a redraw and logs the current content height.
        webView.getViewTreeObserver().addOnGlobalLayoutListener {
            webView.postInvalidate()
            AppLogger.debug(
                "WebViewFragment",
                getPageName() + " webView.contentHeight : " + webView.getContentHeight()
            )
        }


        // Attaches the helper to the root view field and context before the bridge is created.
        mLeWebViewHelper.attachToView(context, mRootView)

        // The bridge takes copies of the callback and setter values as they are now; later changes
        // to the fragment fields do not reach it.
        mWebInterface = JsBridge(
            context, webView, mWebChromeClient, mUrl
        ).setWebCallBack(mWebCallBack)
            .setSpaceInfo(
                mNeedSpace,
                mAvailableCloudSpace,
                mTotalCloudSpace,
                mUsedCloudSpace
            )
            .setEventType(mEventType)
            .setPageName(mPageFrom)

        // Seeds the gate URL so bridge calls made before the first page callback are checked
        // against the configured page.
        mLoadedPageUrl = mUrl
        // Exposes JsBridge's @JavascriptInterface methods to the page under the given global name;
        // the name is kept in jsInterfaceName.
        webView.addJavascriptInterface(mWebInterface, jsInterfaceName)
        this.jsInterfaceName = jsInterfaceName
        (mWebViewClient as LeWebViewClient).setOnPageFinished(ICallback { args ->
            val url = args[0] as String
            // On page finish the URL is recorded for the whitelist gate. If it differs from mUrl
            // the bridge is told, so its own URL follows in-page navigation.
            if (!TextUtils.isEmpty(url)) {
                mLoadedPageUrl = url
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, mUrl)) {
                mWebInterface.setUrl(url)
            }
        })
        // The first load waits for the cookie sync callback. A URL the whitelist rejects is never
        // loaded; the user only sees a toast.
        mLeWebViewHelper.syncCookiesWithInfo(
            mUrl,
            mPageState
        ) {
            try {
                //本地验证白名单域名是否相符
                if (UrlWhitelist.isAllowedUrl(mUrl)) {
                    // Non-null headers go with the request; otherwise the plain overload is used.
                    if (mHeaders != null) {
                        webView.loadUrl(mUrl, mHeaders!!)
                    } else {
                        webView.loadUrl(mUrl)
                    }
                } else {
                    ToastUtils.showToastMessage(
                        ContextUtil.getContext(),
                        "Domain name verification failed"
                    )
                }
            } catch (e: Exception) {
                // Any exception from the whitelist check or the load is logged and swallowed,
                // which leaves the page blank with no error view shown here.
                AppLogger.error("WebViewFragment", e.message)
            }
        }
    }

    /**
     * Forwards the QR login outcome to the view model; before onViewCreated the call is dropped.
     */
    private fun onScanLoginChanged(isLogin: Boolean) {
        if (mRemoteViewModel != null) mRemoteViewModel!!.postAuthResult(isLogin);
    }

    /**
     * Asks the view model for a session before the scanned code is sent to the login API.
     */
    private fun resetScanState() {
        if (mRemoteViewModel != null) mRemoteViewModel!!.postSession();
    }

    /**
     * Page titles are ignored; the interface is implemented only so LeWebChromeClient has a
     * listener.
     */
    override fun onTitleChanged(title: CharSequence?) {
    }

    private fun setReferer(referer: String) {
        this.referer = referer
    }

    /**
     * Chooses how a successful status or verification ends: true (set by checkBindStatus) sends
     * user info to the page, false (set by jumpToScan) opens the scanner instead.
     */
    private var mShouldNotifyUserInfo = true

    /**
     * Three cases. A null status offline is ignored, and that early return also skips the
     * resubscribe at the end. A null status online clears the cached status and device list and
     * turns the feature off. A status with needVerify does the same clean-up and asks for a code.
     * A verified status turns the feature on and finishes the flow.
     */
    private fun handleDeviceVerifyStatus(status: DeviceVerifyStatus?) {
        if (status == null) {
            if (!Networks.isNetworkAvailable(activity)) {
                return
            }
            LogUtil.d(
                "WebViewFragment",
                "||:: onDeviceVerifyStatusGet DeviceVerifyStatus is null, disableSuperFileFunction",
                true
            )
            // Clears local state keyed by the custom IMEI so the next isNeedDeviceVerify check
            // finds no cached status and returns false.
            DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
            MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei())
            WebSocketClientService.disableSuperFileFunction()
        } else {
            LogUtil.d(
                "WebViewFragment",
                "onDeviceVerifyStatusGet: needVerify-" + status.needVerify + " deRegIdToken-" + status.deRegIdToken,
                true
            )
            if (status.needVerify) {
                LogUtil.d(
                    "WebViewFragment",
                    "||:: onDeviceVerifyStatusGet needVerify=true, disableSuperFileFunction",
                    true
                )
                // Turns the feature off and deletes the current user's index and device list
                // before the code prompt, so nothing stale is used while the device is unverified.
                WebSocketClientService.disableSuperFileFunction()
                MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei())
                FileIndexDBManager.getInstance(ContextUtil.getContext()).cleanCurrentUserData();
                promptDeviceVerify()
            } else {
                // Turns the service on only when canStartService reports that it may start.
                if (WebSocketClientService.canStartService()) {
                    LogUtil.d(
                        "WebViewFragment",
                        "superfilemanager service is unavailable, enable"
                    )
                    WebSocketClientService.enableSuperFileFunction()
                }

                // Asks only when permission is missing and the LAN service is down. The time is
                // saved before asking, so shouldRequestBatteryExemption limits how often the
                // request appears.
                if (!PermissionDelegate.isGranted() && !LanStatusReporter.isServiceAvailable()
                ) {
                    if (MirrorPrefUtil.shouldRequestBatteryExemption()) {
                        MirrorPrefUtil.saveLastBatteryRequestTime()
                        requestManageStorage()
                    }
                }
                if (mShouldNotifyUserInfo) notifyUserInfoChanged("")
                else startScanCapture()
            }
        }

        // Resets the stream and observes it again with this handler, so the next status is handled
        // as a fresh value.
        if (mRemoteViewModel != null) {
            mRemoteViewModel!!.verifyStatusLive.resetLiveData(viewLifecycleOwner)
            mRemoteViewModel!!.verifyStatusLive.observe(viewLifecycleOwner, { deviceVerifyStatus -> handleDeviceVerifyStatus(deviceVerifyStatus) })
        }
    }

    /**
     * Sends the page a JSON form of packageUserInfo, but only while the loaded page passes the
     * whitelist; otherwise a toast appears and the page gets nothing. The data argument is not
     * read.
     */
    private fun notifyUserInfoChanged(data: String) {
        //本地验证白名单域名是否相符
        if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
            val entry = packageUserInfo()
            val json = Gson().toJson(entry)
            mWebInterface.doCallback("lefileJsForNative.notifyUserInfoChangeCallBack", json)
        } else {
            ToastUtils.showToastMessage(ContextUtil.getContext(), "Domain name verification failed")
        }
    }

    /**
     * Dismisses only a showing dialog. When the dialog's base context is an Activity, that
     * Activity must not be finishing or destroyed. A context that is not a ContextWrapper makes
     * the cast throw; the exception is caught and logged, and the dialog stays.
     */
    private fun dismissDialogSafely(dialog: Dialog) {
        try {
            if (dialog.isShowing) {
                val ctx = dialog.context
                val base = (ctx as ContextWrapper).baseContext
                if (base is Activity) {
                    if (!base.isFinishing && !base.isDestroyed) {
                        dialog.dismiss()
                    }
                } else {
                    dialog.dismiss()
                }
            }
        } catch (exception: Exception) {
            AppLogger.error("WebViewFragment", exception.message)
        }
    }

    /**
     * Example when logged out: userId from cache, empty second field, the cached token, the
     * identify result, false, needVerify true and an empty account. When logged in, needVerify
     * comes from the cached status and the account is masked.
     */
    fun packageUserInfo(): H5InfoEntry {
        return H5InfoEntry(
            LsfWrapper.getCachedUserId(),
            "",
            TokenManager.getToken("contact.cloud.lps.lenovo.com"),
            DeviceIdentify.checkIdentify(ContextUtil.getContext()),
            LsfWrapper.isLoggedIn(),
            if (LsfWrapper.isLoggedIn()) isNeedDeviceVerify()
            else true,
            if (LsfWrapper.isLoggedIn()) DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername())
            else "",
        )
    }

    /**
     * Returns early when detached or when the dialog is already showing, so repeated calls never
     * stack dialogs or request extra codes. Otherwise it requests a code (type 1), shows the
     * dialog and logs the event.
     */
    private fun promptDeviceVerify() {
        if (isDetached) return
        if (mDeviceVerifyDialog != null && mDeviceVerifyDialog!!.isShowing) return
        if (mRemoteViewModel != null)
            mRemoteViewModel!!.getVerifyCode(1);
        showDeviceVerifyDialog()
        TrackEvents.logFive2(flag = "Second_Check")
    }

    private fun hideSoftInput(context: Context, view: View?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Hides the keyboard and shows the submitting state, then sends the typed code. The result
     * arrives in handleVerifyResult, which clears the loading state. The view model must already
     * exist.
     */
    private fun submitVerifyCode(dialog: Dialog?, holder: VerifyDialogHolder) {
        hideSoftInput(ContextUtil.getContext(), holder.codeInput);
        setLoadingState(true, R.string.activity_in_submit)
        mRemoteViewModel!!.verifyDevice(1, holder.codeInput!!.text.toString())
    }

    /**
     * Binds the verify layout. It fills in the masked account, starts the resend countdown,
     * focuses the code field when the dialog shows, and lets the resend text request a new code.
     */
    inner class VerifyDialogHolder(rootView: View, mDialog: Dialog?) {
        /**
         * Looks up the input in the fragment's current verify dialog, not in this holder's view,
         * and raises the keyboard. A missing dialog or activity throws and is only printed.
         */
        private val mRefreshRunnable: Runnable = Runnable {
            try {
                val dialog = getVerifyDialog()
                val editText = dialog?.findViewById<EditText?>(R.id.code_input)!!
                val imm = getActivity()
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private val mRegainView: TextView
        private val mSentToView: TextView

        private val mCodeInput: EditText?

        fun resetInput() {
            mCodeInput!!.setText("")
            mCodeInput.requestFocus()
            mCodeInput.postDelayed(mRefreshRunnable, 100)
        }

        val codeInput: EditText?
            get() = mCodeInput

        val sentToView: TextView
            get() = mSentToView

        init {
            mRegainView = rootView.findViewById(R.id.regain_verifycode_text)
            mSentToView = rootView.findViewById(R.id.verify_code_sent_to)
            mCodeInput = rootView.findViewById(R.id.code_input)
            // The masked account is computed off the UI thread and posted back before being
            // written into the view.
            ThreadUtils.runOnBackground(Runnable {
                val openUserAccount: String = DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername())
                AppGlobals.runOnUiThread(Runnable {
                    mSentToView.setText(
                        ResourceFormatter.format(
                            R.string.main_has_send_device,
                            openUserAccount
                        )
                    )
                })
            })
            // 60000 ms total with 1000 ms ticks gives 60 steps before resend is enabled again.
            val countDownTimerUtil: CountDownButtonTimer = CountDownButtonTimer(mRegainView, 60000L, 1000L)
            countDownTimerUtil.start()
            // The dialog must be non-null and not yet shown, because the show listener only takes
            // effect on the next show(); showDeviceVerifyDialog builds this holder before calling
            // show().
            mDialog!!.setOnShowListener(DialogInterface.OnShowListener { dialog: DialogInterface? ->
                if (mCodeInput != null) {
                    mCodeInput.setFocusable(true)
                    mCodeInput.setFocusableInTouchMode(true)
                    mCodeInput.requestFocus()
                    mCodeInput.postDelayed(mRefreshRunnable, 100)
                }
            })
            // Each tap requests a new code of type 1 and restarts the 60-second countdown.
            mRegainView.setOnClickListener(View.OnClickListener { v: View? ->
                getRemoteViewModel()?.getVerifyCode(1);
                countDownTimerUtil.start()
            })
        }
    }

    /**
     * Asks the user to log in. OK either requests GET_ACCOUNTS, finishing in onPermissionResult,
     * or checks the login state directly; both end in onCheckAccountResult. Gravity is set after
     * show(): centered on tablets, bottom otherwise.
     */
    private fun showPermissionDialog() {
        val builder = DialogBuilderProxy(getActivity())
        builder
            .setTitle(ResourceFormatter.getString(R.string.main_enter_login))
            .setNeutralButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    mLoginDialog?.let { dismissDialogSafely(it) }
                })
            .setPositiveButton(ResourceFormatter.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    val requestAccountPermission =
                        PermissionHelper.isAccountSupported(ContextUtil.getContext())
                    // Account support decides the path: with it, the permission result triggers
                    // the login check; without it, the check runs at once.
                    if (requestAccountPermission) requestPermissions(
                        arrayOf(Manifest.permission.GET_ACCOUNTS),
                        false
                    )
                    else cloudViewModel.checkAccountLoginState()

                    mLoginDialog?.let { dismissDialogSafely(it) }
                })
        mLoginDialog = builder.setDialogCenter(true).create()
        mLoginDialog!!.show()
        if (DeviceDisplayUtils.isPadDevice(ContextUtil.getContext())) {
            mLoginDialog!!.window!!.setGravity(Gravity.CENTER)
        } else {
            mLoginDialog!!.window!!.setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * The positive button is built with no listener and gets its own after show(). That listener
     * checks the input and submits, but never dismisses, so the dialog closes only through Cancel
     * or handleVerifyResult's success path.
     */
    fun showDeviceVerifyDialog() {
        val builder = DialogBuilderProxy(getActivity())
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val deviceVerifyView = inflater.inflate(R.layout.device_verify_view, null)
        builder
            .setView(deviceVerifyView)
            .setTitle(R.string.main_device_verify)
            .setNeutralButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    notifyUserInfoChanged("");
                    hideKeyboard();
                    mDeviceVerifyDialog?.let { dismissDialogSafely(it) }
                    AppLogger.error(
                        "WebViewFragment",
                        "OPERATION_DEVICE_VERIFY CANCELED verify procedure abort!"
                    )
                })
            .setPositiveButton(ResourceFormatter.getString(R.string.ok),
                null)
        mDeviceVerifyDialog = builder.setDialogCenter(true).create()

        // The holder must exist before show() so its show listener and countdown are attached to
        // this dialog.
        mDeviceVerifyHolder = VerifyDialogHolder(deviceVerifyView, mDeviceVerifyDialog)
        mDeviceVerifyDialog!!.show()
        mDeviceVerifyDialog?.window!!.setGravity(Gravity.CENTER)
        // The builder may return either dialog type; both branches attach the same submit logic to
        // BUTTON_POSITIVE.
        if (mDeviceVerifyDialog is MessageDialog) {
            val btn = (mDeviceVerifyDialog as MessageDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            btn.setOnClickListener(View.OnClickListener { v: View? ->
                if (mDeviceVerifyHolder?.codeInput?.text!!.length == 0) {
                    mDeviceVerifyHolder?.sentToView?.setText(ResourceFormatter.getString(R.string.main_not_code))
                    return@OnClickListener
                }
                TrackEvents.logFourteenFields(s7 = "Second_Check")
                submitVerifyCode(mDeviceVerifyDialog, mDeviceVerifyHolder!!)
            })
        } else {
            val btn = (mDeviceVerifyDialog as FileManagerMessageDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            btn.setOnClickListener(View.OnClickListener { v: View? ->
                if (mDeviceVerifyHolder?.codeInput?.text!!.length == 0) {
                    mDeviceVerifyHolder?.sentToView?.setText(ResourceFormatter.getString(R.string.main_not_code))
                    return@OnClickListener
                }
                TrackEvents.logFourteenFields(s7 = "Second_Check")
                submitVerifyCode(mDeviceVerifyDialog, mDeviceVerifyHolder!!)
            })
        }
    }

    /**
     * Starts the spinner when shown and stops it when hidden, so it never runs while its container
     * is gone.
     */
    fun setLoadingVisible(isVisible: Boolean) {
        mLoadingContainer?.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            loadingBar.startLoading()
        } else {
            loadingBar.stopLoading()
        }
    }

    /**
     * resultCode 1 means the request reached the server. canVerificate then picks the success
     * toast; otherwise FAILTIMES_OUTOFRANGE shows the lock time, IDENTIFYID_INVALID its own text,
     * and any other code the generic failure. Any other resultCode shows resultMsg when present.
     */
    private fun handleVerifyCodeResult(result: RemoteModel.ApiResult) {
        LogUtil.d("WebViewFragment", "onVerifyCodeResultGet")
        if (result.resultCode == 1) {
            val verificationResult = result.result
            if (verificationResult is RemoteModel.VerifyCodeResult) {
                val canVerification = verificationResult.canVerificate
                val errorCode = verificationResult.verificationErrCode
                val lockTime = verificationResult.restrictVerificateTime
                if (canVerification) {
                    ToastUtils.showToast(getActivity(), R.string.send_verify_code_sucess)
                } else {
                    var errTip: String = ResourceFormatter.getString(R.string.send_verify_code_failed)
                    if ("FAILTIMES_OUTOFRANGE" == errorCode) {
                        errTip =
                            ResourceFormatter.format(R.string.verification_failtimes_outofrange, lockTime)
                    } else if ("IDENTIFYID_INVALID" == errorCode) {
                        errTip = ResourceFormatter.getString(R.string.identifyid_invalid)
                    }
                    ToastUtils.showToastMessage(getActivity(), errTip)
                }
            }
        } else {
            if (TextUtils.isEmpty(result.resultMsg)) {
                ToastUtils.showToast(ContextUtil.getContext(), R.string.send_verify_code_failed)
            } else ToastUtils.showToastMessage(
                ContextUtil.getContext(),
                ResourceFormatter.format(R.string.send_verify_code_tip, result.resultMsg)
            )
        }

        // Same reset and re-observe as the other handlers, so the next code request's result is
        // delivered again.
        if (mRemoteViewModel != null) {
            mRemoteViewModel!!.verifyCodeResult.resetLiveData(viewLifecycleOwner)
            mRemoteViewModel!!.verifyCodeResult.observe(viewLifecycleOwner, { apiResult -> handleVerifyCodeResult(apiResult) })
        }
    }

    /**
     * The submitting state is cleared first on every path. Success closes the dialog, restarts
     * indexing and finishes the flow. A rejected code shows a mapped message and clears the input.
     * A wrong payload type or non-1 resultCode is reported as a server error.
     */
    private fun handleVerifyResult(result: RemoteModel.ApiResult) {
        LogUtil.d("WebViewFragment", "onVerifyResultGet")
        setLoadingState(false)
        if (result.resultCode == 1) {
            val verifyResult = result.result
            if (verifyResult is RemoteModel.VerifyResult) {
                val success = verifyResult.operateResult
                val errCode = verifyResult.errorCode
                val lockTime = verifyResult.restrictVerificateTime
                if (success) {
                    // Clears the current user's index before starting background tasks, so
                    // indexing begins from an empty state after verification.
                    mDeviceVerifyDialog?.let { dismissDialogSafely(it) }
                    FileIndexDBManager.getInstance(requireActivity()).cleanCurrentUserData();
                    FileIndexDBManager.getInstance(requireActivity()).startBackgroundTasks();
                    if (WebSocketClientService.canStartService()) {
                        LogUtil.d(
                            "WebViewFragment",
                            "superfilemanager service is unavailable, enable"
                        )
                        WebSocketClientService.enableSuperFileFunction()
                    }

                    if (!PermissionDelegate.isGranted() && !LanStatusReporter.isServiceAvailable()
                    ) {
                        if (MirrorPrefUtil.shouldRequestBatteryExemption()) {
                            MirrorPrefUtil.saveLastBatteryRequestTime()
                            requestManageStorage()
                        }
                    }

                    // "T" marks success; failures below log "F|errorCode|tip".
                    TrackEvents.logMainTwenty(
                        p8 = "T",
                        p9 = "Second_Check"
                    )

                    TrackEvents.logFourteenFields(s7 = "bind_connect")
                    // Other listeners hear of the bind first; then the flag picks either notifying
                    // the page or opening the scanner.
                    postBindDeviceResult()
                    if (mShouldNotifyUserInfo) notifyUserInfoChanged("")
                    else startScanCapture()
                } else {
                    // A null or unknown error code keeps the generic failure text.
                    var errTip: String = ResourceFormatter.getString(R.string.verfy_failed)
                    if (errCode != null) {
                        when (errCode) {
                            "VERIFICATION_CODE_INVALID" -> {
                                errTip =
                                    ResourceFormatter.getString(R.string.verfy_failed_minuts)
                            }

                            "FAILTIMES_OUTOFRANGE" -> {
                                errTip =
                                    ResourceFormatter.format(
                                        R.string.verfy_failed_lock,
                                        lockTime
                                    )
                            }

                            "IDENTIFYID_INVALID" -> {
                                errTip = ResourceFormatter.getString(R.string.main_code_invalid)
                            }
                        }
                    }
                    ToastUtils.showToastMessage(getActivity(), errTip)

                    // Example: errCode null with the generic tip logs "F|null|" followed by the
                    // tip, because Kotlin string concatenation writes null as "null".
                    TrackEvents.logMainTwenty(
                        p8 = "F|" + errCode + "|" + errTip,
                        p9 = "Second_Check"
                    )

                    // Clears the field and refocuses it so the user can type a new code in the
                    // same dialog.
                    mDeviceVerifyHolder?.resetInput();
                }
            } else {
                // resultCode 1 with a payload that is not a VerifyResult is treated like a server
                // error.
                mDeviceVerifyHolder?.resetInput();
                ToastUtils.showToast(
                    ContextUtil.getContext(),
                    R.string.verfy_failed
                )

                TrackEvents.logMainTwenty(
                    p8 = "F|server_error|server_error",
                    p9 = "Second_Check"
                )
            }
        } else {
            mDeviceVerifyHolder?.resetInput();
            ToastUtils.showToast(
                ContextUtil.getContext(),
                R.string.verfy_failed
            )

            TrackEvents.logMainTwenty(
                p8 = "F|server_error|server_error",
                p9 = "Second_Check"
            )
        }
        // Runs only while attached; requireActivity would throw otherwise.
        if (activity != null) requireActivity().invalidateOptionsMenu()

        if (mRemoteViewModel != null) {
            mRemoteViewModel!!.verifyResult.resetLiveData(viewLifecycleOwner)
            mRemoteViewModel!!.verifyResult.observe(viewLifecycleOwner, { apiResult -> handleVerifyResult(apiResult) })
        }
    }

    /**
     * Not a Fragment override, so it runs only when some caller forwards focus changes. Gaining
     * focus sends the current dark-mode state to the page, posted through the web view.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        LogUtil.d("WebViewFragment", "hasfocus:$hasFocus")
        if (hasFocus) {
            webView.post {
                notifyDarkModeChanged(
                    ThemeUtil.isDarkMode(
                        ContextUtil.getContext()
                    )
                )
            }
        }
    }

    /**
     * Network button opens system network settings; refresh reloads after a cookie sync.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.webview_net_btn -> Networks.opentNetworkSettingActivity(ContextUtil.getContext())
            R.id.network_refresh -> retryLoad()
        }
    }

    /**
     * Bridge object the page sees as "lesync". It holds its own copies of the fragment's values.
     * Every exposed method first checks the fragment's mLoadedPageUrl and shows a toast instead
     * when the check fails. Methods that touch dialogs or views post to the UI thread, because the
     * WebView runs them on its JavaScript thread.
     */
    private inner class JsBridge(
        context: Context?,
        webView: WebView,
        webChromeClient: WebChromeClient,
        uriString: String
    ) : AppStoreJsInterface(
        context,
        webView,
        webChromeClient,
        uriString
    ) {
        /**
         * These fields shadow the fragment's fields of the same names; only the setters below
         * change them.
         */
        private var mWebCallBack: JsonResultCallback? = null
        private var mNeedSpace: Long = 0

        private var mAvailableCloudSpace: Long = 0
        private var mTotalCloudSpace: Long = 0
        private var mUsedCloudSpace: Long = 0
        private var mPageName = ""
        private var mEventType = 0

        fun setWebCallBack(webCallBack: JsonResultCallback?): JsBridge {
            this.mWebCallBack = webCallBack
            return this
        }

        fun setPageName(pageName: String): JsBridge {
            this.mPageName = pageName
            return this
        }

        fun setSpaceInfo(
            needSpace: Long,
            availableCloudSpace: Long,
            totalSpace: Long,
            usedSpace: Long
        ): JsBridge {
            mNeedSpace = needSpace
            mAvailableCloudSpace = availableCloudSpace
            mTotalCloudSpace = totalSpace
            mUsedCloudSpace = usedSpace
            return this
        }

        fun setEventType(eventType: Int): JsBridge {
            this.mEventType = eventType
            return this
        }

        /**
         * Returns the fragment's fixed page name, not mPageName.
         */
        override fun getCurPageName(): String {
            return this@WebViewFragment.getPageName()
        }

        /**
         * Returns the fragment's live referer, so a setUrl or restore is reflected here.
         */
        override fun getCurReferer(): String {
            return this@WebViewFragment.getReferer()
        }

        /**
         * Example: pageName "home", needSpace 1024, available 512, total 2048, used 1536 and
         * eventType 2 give
         * {"needSpace":1024,"availableCloudSpace":512,"totalCloudSpace":2048,"usedCloudSpace":1536,"pageName":"home","eventType":2}.
         * If put throws, an empty string is returned.
         */
        private fun buildUserSpaceJson(
            pageName: String,
            needSpace: Long,
            availableCloudSpace: Long,
            totalCloudSpace: Long,
            usedCloudSpace: Long,
            eventType: Int
        ): String {
            var data = ""
            try {
                val jsonObject = JSONObject()
                jsonObject.put("needSpace", needSpace)
                jsonObject.put("availableCloudSpace", availableCloudSpace)
                jsonObject.put("totalCloudSpace", totalCloudSpace)
                jsonObject.put("usedCloudSpace", usedCloudSpace)
                jsonObject.put("pageName", pageName)
                jsonObject.put("eventType", eventType)
                data = jsonObject.toString()
            } catch (e: JSONException) {
                LogUtil.w(e)
            }

            LogUtil.d("WebViewFragment", "buildUserSpaceInfo:$data")
            return data
        }

        /**
         * Builds the JSON on a new thread and passes it to doCallback with the page-supplied
         * function name as the target.
         */
        @JavascriptInterface
        fun getUserSpaceInfo(callback: String) {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                LogUtil.d(
                    "WebViewFragment", " spaceBuy getUserSpaceInfo----------->"
                            + "pageName : " + mPageName + ", needSpace : " + mNeedSpace + ", availableCloudSpace : " + mAvailableCloudSpace + ", type : " + mEventType + ", callback : " + callback
                )
                Thread(Runnable {
                    val data = buildUserSpaceJson(
                        mPageName,
                        mNeedSpace,
                        mAvailableCloudSpace,
                        mTotalCloudSpace,
                        mUsedCloudSpace,
                        mEventType
                    )

                    doCallback(
                        callback, data
                    )
                }).start()
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun quitBackup(callback: String?) {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                LogUtil.d("WebViewFragment", " spaceBuy quitBackup----------->$callback")
                if (mWebCallBack != null) {
                    mWebCallBack!!.onJsonResponse(callback)
                }
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun quitBackup() {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                quitBackup("")
            } else {
                ToastUtils.showToastMessage(
                    this@WebViewFragment.context,
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        fun pay() {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                if (getActivity() != null) {
                    IntentUtil.openTarget(
                        getActivity(),
                        H5Config.getDirectBuyUrl() + "?from=5"
                    )
                }
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        override fun onBackPress() {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                if (getActivity() is BindDeviceActivity) {
                    (getActivity() as BindDeviceActivity).finish()
                }
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        override fun showToast(message: String?) {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                ToastUtils.showToastMessage(ContextUtil.getContext(), message)
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        fun getNativeUserInfo(): String {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                LogUtil.d("WebViewFragment", "getNativeUserInfo")
                return Gson().toJson(packageUserInfo())
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
                return ""
            }
        }

        @JavascriptInterface
        fun checkLoginState() {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                AppGlobals.runOnUiThread(Runnable { this@WebViewFragment.checkBindStatus() })
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        fun jump2Scan() {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                AppGlobals.runOnUiThread(Runnable { this@WebViewFragment.jumpToScan() })
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        fun isDarkMode(): Boolean? {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                return ThemeUtil.isDarkMode(ContextUtil.getContext())
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
                return  false
            }
        }

        @JavascriptInterface
        fun notifyDeviceInfo() {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                this@WebViewFragment.postBindDeviceResult()
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
            }
        }

        @JavascriptInterface
        fun getPilingInfo(): String {
            //本地验证白名单域名是否相符
            if (UrlWhitelist.isAllowedUrl(mLoadedPageUrl)) {
                LogUtil.d("WebViewFragment", Gson().toJson(Tracker.getCommonParams()))
                return Gson().toJson(Tracker.getCommonParams())
            } else {
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    "Domain name verification failed"
                )
                return ""
            }
        }

    }

    /**
     * Clears the flag so every success path ends in startScanCapture. Logged-out users see the
     * login prompt; unverified users see the code dialog.
     */
    private fun jumpToScan() {
        mShouldNotifyUserInfo = false
        if (!LsfWrapper.isLoggedIn()) showPermissionDialog()
        else if (isNeedDeviceVerify()) promptDeviceVerify()
        else startScanCapture()
    }

    /**
     * No network-dependent work is done here.
     */
    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    /**
     * Writes the keys that onCreate reads back, so a recreated fragment reloads the same URL with
     * the same space figures.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("EventType", mEventType)
        outState.putLong("NeedSpace", mNeedSpace)
        outState.putLong("AvailableSpace", mAvailableCloudSpace)
        outState.putLong("TotalSpace", mTotalCloudSpace)
        outState.putLong("UsedSpace", mUsedCloudSpace)
        outState.putString("PageFrom", mPageFrom)
        outState.putString("Url", mUrl)
        outState.putString("Referer", referer)
    }

    /**
     * The finally block resets and re-observes login states even if the base handler throws, so
     * later results keep arriving.
     */
    override fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        try {
            super.onCheckAccountResult(state)
        } finally {
            cloudViewModel.loginStates.resetLiveData(viewLifecycleOwner)
            cloudViewModel.loginStates.observe(viewLifecycleOwner, {s-> onCheckAccountResult(s) })
        }
    }


    /**
     * Dismisses both dialogs when the view goes away, so they do not outlive the view they report
     * to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mLoginDialog?.let { dismissDialogSafely(it) }
        mDeviceVerifyDialog?.let { dismissDialogSafely(it) }
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("WebViewFragment", " onResume----------->");
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("WebViewFragment", "onPause----------->");
    }

    /**
     * Handles GET_ACCOUNTS only. If any result is denied it returns without calling super; if all
     * are granted it checks the login state, then calls super. Requests without GET_ACCOUNTS go
     * straight to super.
     */
    override fun onPermissionResult(array: Array<String>, granted: Array<Boolean>) {
        val isAccountPermission =
            array.any { Manifest.permission.GET_ACCOUNTS == it }
        if (isAccountPermission) {
            val ifAllGranted = granted.all { true == it }
            if (!ifAllGranted) {
                return
            }
            AppLogger.debug("WebViewFragment", " GET_ACCOUNTS permission granted")
            cloudViewModel.checkAccountLoginState()
        }
        super.onPermissionResult(array, granted)
    }

    @Subscribe
    fun setScanResultInfo(event: EventBusTag) {
        if (event.tag!!.contains("pc_scan_result_web")) {
            //处理扫描结果，根据需要处理内容
            scanResult = event.content as String?
            resetScanState()
            loginByQrScan(scanResult!!)
        } else if (event.tag!!.contains("bind_device_result")) {
            val map = event.content as HashMap<*, *>
            LogUtil.d("WebViewFragment", "setScanResultInfo: " + Gson().toJson(map))
            val data = Gson().toJson(map)
            postDeviceAdded(data)
            TrackEvents.logMainTwenty(p9 = "Add_Bind_Success")
        }
    }

    companion object {
        /**
         * Builds a fragment with no arguments; URL and space values come from the setters.
         */
        fun create(): WebViewFragment {
            return WebViewFragment()
        }

        /**
         * Attaches the bundle as fragment arguments; the code shown here does not read those
         * arguments.
         */
        fun createWithBundle(bundle: Bundle): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
