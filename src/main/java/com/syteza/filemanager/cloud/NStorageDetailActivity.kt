/*
 * Shows a cloud folder tree of LcgFile items, one folder at a time, inside an
 * NStorageDetailFragment placed in the container view. Setup happens in onCtaConfirm: it resolves
 * the outside-launch flag, builds the views and view model, takes in shared URIs, wires the path
 * bar and then picks a starting folder. Every folder change goes through scanLcgFile, which
 * records the folder in fileHistory, sets currentFile, updates the breadcrumb and swaps in a new
 * fragment. A start given only as a path takes a longer route: the view model loads it and
 * loadedFileLiveData hands the result to applyFetchResult, which then calls scanLcgFile. Back
 * presses and breadcrumb clicks look for a matching folder in fileHistory first and otherwise
 * reload by path; fromOutside sits in the companion object, so all instances share it.
 */
package com.syteza.filemanager.cloud

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import app.viewmodel.ext.getViewModel
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.resetLiveDataVersion
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.utils.net.Networks
import java.util.LinkedList

/**
 * Activity hosting one folder fragment at a time; currentFile and fileHistory together drive all
 * navigation.
 */
class NStorageDetailActivity : BaseActivity() {

    /**
     * 当前显示的文件夹
     * 作为界面加载的关键标志
     */
    private var currentFile: LcgFile? = null
    /**
     * Comes from the intent extra but is forced to true by share intents in onCtaConfirm; it is
     * passed to each fragment, disables the breadcrumb at root, and stops the clipboard being
     * cleared on exit.
     */
    private var selectMode = false
    private var uploadImmediately = true

    private var safeboxMoveOut = false // 从隐私文件夹移动出来
    /**
     * Assigned only in initView, so anything running before onCtaConfirm must check isInitialized,
     * as onLowMemory does.
     */
    private lateinit var viewModel: CloudViewModel
    /**
     * These three views are looked up in initView; setLoadingVisible dereferences contentView and
     * loadingView with !!, so it must not run before initView.
     */
    private var netErrorView: View? = null
    private var contentView: View? = null
    private var loadingView: View? = null

    /**
     * Filled from ACTION_SEND or ACTION_SEND_MULTIPLE in onCtaConfirm after initView has cleared
     * it, and handed to every new fragment.
     */
    private val shareUris = ArrayList<Uri>()
    /**
     * Most recently created fragment; it gets the first chance at back presses and receives
     * forwarded activity results.
     */
    private var detailFragment: NStorageDetailFragment? = null
    private var scanBackEnable = true // 返回时是否继续查找父文件夹

    /**
     * Only resets the stored start value to 0 here; views, view model and loading are set up later
     * in onCtaConfirm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SettingTools.saveLong("application_start", 0L)
    }

    private fun initView(savedInstanceState: Bundle?) {
        // Observers are registered before the layout is set, so login states and load results are
        // handled from the start.
        viewModel = getViewModel(CloudViewModel::class, null, null)
        viewModel.loginStates.observe(this) { onCheckAccountResult(it) }
        viewModel.loadedFileLiveData.observe(this) { applyFetchResult(it) }

        setContentView(R.layout.activity_ncs_file_list)
        netErrorView = findViewById(R.id.net_error_layout)
        contentView = findViewById(R.id.installed_app_container)
        loadingView = findViewById(R.id.activity_loading)

        val refreshBtn = findViewById<View>(R.id.more_retry_btn)
        refreshBtn.setOnClickListener {
            refreshFragments()
        }
        val openSettingsBtn = findViewById<AppCompatButton>(R.id.go_to_settings)
        openSettingsBtn.setOnClickListener {
            Networks.opentNetworkSettingActivity(applicationContext)
        }

        if (netErrorView != null) {
            netErrorView!!.setBackgroundColor(resources.getColor(zui.platform.R.color.background_zui))
        }

        // These intent values can later be overwritten: share actions force selectMode on, and
        // onRestoreInstanceState reloads all four.
        selectMode = intent.getBooleanExtra("com.syteza.filemanager.select_mode", false)
        uploadImmediately = intent.getBooleanExtra("com.syteza.filemanager.upload_immediately", true)
        scanBackEnable = intent.getBooleanExtra("SCAN_BACK_ENABLE", true)
        safeboxMoveOut = intent.getBooleanExtra("com.syteza.filemanager.safebox_move_out", false)
        shareUris.clear()

        setActionBar()
        mActionBar.setDisplayHomeAsUpEnabled(false)

        // A folder saved by onSaveInstanceState under the begin_path key comes back here, and
        // loadFileOrLogin prefers it over anything in the intent.
        currentFile = if (savedInstanceState != null) {
            savedInstanceState.getParcelable("com.syteza.filemanager.begin_path")
        } else {
            null
        }

        val backButton = findViewById<ImageView>(R.id.backBtn)
        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * With account support the GET_ACCOUNTS request is answered in onPermissionResult, which then
     * checks login; otherwise the login check runs at once, and its result arrives through
     * loginStates.
     */
    private fun requestAccounts() {
        if (PermissionHelper.isAccountSupported(this)) {
            requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), false)
        } else {
            viewModel.checkAccountLoginState()
        }
    }

    /**
     * 通过文件路径获取[LcgFile]以进入页面
     * @see getBeginPathExtra
     * @see applyFetchResult
     */
    private fun fetchFileByPath(path: String) {
        LogUtil.d("NStorageDetailActivity", "fetchFileByPath $path")
        // The dialog shown here is dismissed by applyFetchResult in its finally block, whether the
        // load succeeds or fails.
        toggleLoading(true)
        viewModel.loadLcgFileByPath(path)
    }

    /**
     * The begin_path extra may hold a parcelable LcgFile, read here, or a plain string path, read
     * by getBeginPathExtra; callers try the parcelable form first. A fileId of "-1" is only logged
     * and the file is still returned.
     */
    private fun getBeginPathFile(): LcgFile? {
        val lcgFile =
            intent.getParcelableExtra<LcgFile>("com.syteza.filemanager.begin_path") ?: return null
        if (lcgFile.fileId == "-1") {
            LogUtil.w("NStorageDetailActivity", "begin is rootView")
        }
        return lcgFile
    }

    private fun getExtraKey(): String? {
        return intent.getStringExtra("KEY_EXTRA")
    }

    private fun getBeginPathExtra(): String? {
        val path = intent.getStringExtra("com.syteza.filemanager.begin_path") ?: return null
        return path
    }

    override fun setEditMode(isEdit: Boolean) {
        // Ignored while finishing; while editing, the path bar is disabled so a breadcrumb tap
        // cannot change folders mid-edit.
        if (isFinishing) {
            return
        }
        super.setEditMode(isEdit)
        findViewById<PathNaviBar>(R.id.path_navi_bar).isEnabled = !isEdit

    }


    /**
     * Controls the modal loading dialog, while setLoadingVisible swaps the inline content and
     * loading views; the two are separate.
     */
    private fun toggleLoading(show: Boolean) {
        if (show) {
            super.showLoadingDialog(getString(zui.platform.R.string.loading))
        } else {
            dismissDialog()
        }
    }

    override fun setSearchMode(mode: Boolean) {
        super.setSearchMode(mode)
        // The search container is attached to the search view only while search mode is on, and
        // detached by passing null when it ends.
        val searchBar = findViewById<View?>(R.id.search_container)
        searchView?.setExtraView( if (mode) searchBar else null)
    }

    private fun setLoadingVisible(loading: Boolean) {
        if (loading) {
            contentView!!.visibility = View.GONE
            loadingView!!.visibility = View.VISIBLE
        } else {
            contentView!!.visibility = View.VISIBLE
            loadingView!!.visibility = View.GONE
        }
    }

    /**
     * When offline, the loading view replaces the content and the login button handles what
     * follows. When online, the start folder is chosen in this order: currentFile (restored
     * state), the parcelable begin file, the string begin path (loaded asynchronously), then the
     * disk root. replace is forwarded to scanLcgFile, which still skips an unchanged folder unless
     * its path is "/".
     */
    private fun loadFileOrLogin(replace: Boolean = false) {
        if (!LsfWrapper.isOnline(this)) {
            setLoadingVisible(true)
        } else {
            val lcgFile: LcgFile? = currentFile ?: getBeginPathFile().also {
                if (it != null) {
                    currentFile = it
                }
            }
            if (lcgFile != null) {
                scanLcgFile(lcgFile, replace)
            } else {
                val path = getBeginPathExtra()
                if (path != null) {
                    fetchFileByPath(path)
                } else {
                    scanLcgFile(SyncHolder.lcgDisk!!.fetchRoot())
                }
            }
        }
        // The listener is set again on every call, replacing the earlier one.
        val btnLogin = findViewById<AppCompatButton>(R.id.btn_login)
        btnLogin.setOnClickListener {
            requestAccounts()
        }

    }

    override fun onPermissionResult(permissions: Array<String>, granteds: Array<Boolean>) {
        // Any single denial shows the toast and stops, so the login check runs only when every
        // permission is granted.
        for (granted in granteds) if (!granted) {
            ToastUtils.showToast(this, R.string.check_network)
            return
        }
        LogUtil.d("NStorageDetailActivity", " checkLoginStatus act_checkGranted_OrRequest8_0 onGranted isLogin------------------>${LsfWrapper.isOnline(this)}")
        viewModel.checkAccountLoginState()
    }

    /**
     * While still offline this asks for accounts again. Otherwise it picks the start folder the
     * way loadFileOrLogin does, but ignores currentFile and always starts from the intent, then
     * shows the content and reports success.
     */
    override fun onLoginSuccess(accountId: String?, token: String?) {
        if (!LsfWrapper.isOnline(this)){
            requestAccounts()
        }else{
            val lcgFile: LcgFile? = getBeginPathFile()
            if (lcgFile != null) {
                currentFile = lcgFile
                scanLcgFile(lcgFile)
            } else {
                val path = getBeginPathExtra()
                if (path != null) {
                    fetchFileByPath(path)
                } else {
                    scanLcgFile(SyncHolder.lcgDisk!!.fetchRoot())
                }
            }
            setLoadingVisible(false)
            saveLoginFlag(true)
        }

    }

    override fun onServerUnReachable() {
        ToastUtils.showToast(this, R.string.check_network)
        saveLoginFlag(false)
    }

    override fun onLoginFailed(code: Int, msg: String?) {
        // Any failure code except 2 shows the network toast; every failure reports F.
        if (code != 2) {
            ToastUtils.showToast(this, R.string.check_network)
        }
        saveLoginFlag(false)
    }

    /**
     * Only reports T or F through TrackEvents; nothing is stored here.
     */
    private fun saveLoginFlag(isLogin: Boolean) {
        TrackEvents.reportInfoU(if (isLogin) "T" else "F")
    }

    /**
     * @return 是否作为外部访问
     */
    private fun resolveFromOutside(): Boolean {
        // The BROWSE action counts as outside on its own; for any other action the outer extra
        // must be true. The result is written to the shared companion flag.
        val isBrowseToCloud =
            intent?.action == "com.syteza.filemanager.cloud.BROWSE"
        fromOutside = if (isBrowseToCloud) {
            true
        } else intent?.getBooleanExtra("com.syteza.filemanager.outer", false) == true
        return fromOutside
    }

    private fun applyFetchResult(result: Resource<LcgFile>) {
        // A success scans the loaded folder; any other Resource shows the network error view. The
        // finally block always dismisses the dialog, then resets the LiveData through
        // resetLiveData and observes it again with this same handler.
        try {
            when (result) {
                is Resource.Success -> {
                    val lcgFile = result.data
                    scanLcgFile(lcgFile)
                    updateBreadCrumb()
                }

                else -> {
                    LogUtil.e("NStorageDetailActivity", "fetchFileByPath error $result")
                    showNetError(true)
                }
            }
        } finally {
            toggleLoading(false)
            viewModel.loadedFileLiveData.resetLiveData(this)
            viewModel.loadedFileLiveData.observe(this) { applyFetchResult(it) }
        }
    }


    override fun onCheckAccountResult(stat: BaseViewModel.LoginState?) {
        // As in applyFetchResult, the login-state LiveData is reset and observed again even if the
        // base handler throws.
        try {
            super.onCheckAccountResult(stat)
        } finally {
            viewModel.loginStates.resetLiveDataVersion()
            viewModel.loginStates.observe(this) { onCheckAccountResult(it) }
        }
    }

    /**
     * 通过判断当前文件与缓存的文件关系以确定是否需要添加缓存
     * @see fileHistory
     *
     * 前进时，会给出[LcgFile]参数，且没有缓存，那么是已知的root-> 文件的链接关系
     * 当后退时，从缓存中找到最近的父文件夹
     */
    private fun cacheFileLink(lcgFile: LcgFile?) {
        // Null is ignored, and a folder already in history (by equals) is not added again.
        lcgFile ?: return
        if (fileHistory.contains(lcgFile)) {
            LogUtil.d("NStorageDetailActivity", "cacheFileLink cached")
            return
        }
        // Each directory entry is compared by string prefix. If the new path starts with the
        // entry, the insert point moves after it; if the entry starts with the new path, the first
        // such match puts the insert point just before it. An entry unrelated in either direction
        // ends the method with nothing cached. For history [/A, /A/B] and new /A/B/C the index
        // becomes 2, so it is appended. For history [/A/B] and new /A the index becomes -1, so it
        // is clamped to 0.
        var index = -1
        fileHistory.forEachIndexed { i, fo ->
            if (fo.isDirectory) {
                if (lcgFile.path.startsWith(fo.path)) {
                    index = i + 1
                } else if (fo.path.startsWith(lcgFile.path)) {
                    if (index == -1) {
                        index = i - 1
                    }
                } else if (fo.path == lcgFile.path) {
                    LogUtil.d("NStorageDetailActivity", "cacheFileLink same path ")
                    return
                } else {
                    LogUtil.d("NStorageDetailActivity", "cacheFileLink do not find index ")
                    return
                }
            }
        }
        // Keeps the insert point within 0..size, so LinkedList.add cannot throw.
        if (index < 0) {
            index = 0
        } else if (index > fileHistory.size) {
            index = fileHistory.size
        }
        fileHistory.add(index, lcgFile)
    }

    private fun updateBreadCrumb() {
        // Does nothing while the path bar is hidden; onCtaConfirm makes it visible before the
        // first load.
        if (findViewById<PathNaviBar>(R.id.path_navi_bar).visibility != View.VISIBLE) {
            LogUtil.e("NStorageDetailActivity", "updateBreadCrumb cancel")
            return
        }
        val currentFile = currentFile ?: return
        findViewById<PathNaviBar>(R.id.path_navi_bar).setCurrentPath(currentFile.path)
        // In select mode the breadcrumb is usable only below root.
        if (selectMode) {
            findViewById<PathNaviBar>(R.id.path_navi_bar).isEnabled = !currentFile.isRoot
        }
    }

    override fun onBackPressed() {
        // The fragment handles back first, for example to leave a mode or go up inside its own
        // view; only if it declines does the activity's back handling run.
        if (detailFragment?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Returning true means back was handled by showing another folder (or by finishing outside
     * tasks); false lets the default back action run. Folder navigation happens only when the
     * current folder is not root, the network error view is hidden, and scanBackEnable is set.
     */
    override fun onInterceptBackPressed(): Boolean {
        currentFile?.let { currentFile ->
            if (!currentFile.isRoot) {
                val nameErrorIsVisible =
                    netErrorView != null && netErrorView!!.visibility == View.VISIBLE
                if (!nameErrorIsVisible) {
                    if (scanBackEnable) {
                        val index = fileHistory.indexOf(currentFile)
                        // currentRootPath is the text before the first "/", or the whole path if
                        // there is none. For "/A/B" it is empty, so this goes to the disk root;
                        // for "A/B" it is "A", and the previous history entry is shown only if its
                        // path is exactly "A".
                        if (index > 0){
                            LogUtil.d("NStorageDetailActivity", " onInterceptBackPressed parent maybe exit ")
                            var rootFile = fileHistory[index - 1]
                            var indexCurrentNextRight=currentFile.path.indexOf("/")
                            if (indexCurrentNextRight< 0) {
                                indexCurrentNextRight=currentFile.path.length
                            }
                            var currentRootPath=currentFile.path.substring(0,indexCurrentNextRight)
                            if (rootFile.path.equals(currentRootPath)) {
                                LogUtil.d("NStorageDetailActivity", "onInterceptBackPressed parent maybe exit ")
                                scanLcgFile(fileHistory[index - 1])
                                return true
                            }else if (currentRootPath.isEmpty()) {
                                LogUtil.d("NStorageDetailActivity", "onInterceptBackPressed rootfile1 ")
                                scanLcgFile(SyncHolder.lcgDisk!!.fetchRoot())
                                return true
                            }
                        }

                        // Fallback when history gives no match: an empty top segment goes to the
                        // root, unless the fragment's flag two is set, in which case default back
                        // runs. Otherwise the top segment is loaded by path.
                        var indexCurrent=currentFile.path.indexOf("/")
                        if (indexCurrent< 0) {
                            indexCurrent=currentFile.path.length
                        }
                        var currentRootPath=currentFile.path.substring(0,indexCurrent)
                            if (currentRootPath.isEmpty()) {
                                LogUtil.d("NStorageDetailActivity", "onInterceptBackPressed rootfile ")
                                if (NStorageDetailFragment.isFlagTwo()) {
                                    return false
                                }
                                scanLcgFile(SyncHolder.lcgDisk!!.fetchRoot())
                                return true
                            } else {
                                fetchFileByPath(currentRootPath)
                                return true
                            }
                    }
                }
            }
        }
        LogUtil.d("NStorageDetailActivity", "onInterceptBackPressed currentFile is rootFile ${currentFile?.isRoot}")
        // Reached at root, while the error view is showing, or with scanBackEnable off. The paste
        // clipboard is cleared unless picking in select mode.
        if (!selectMode) {
            LcgFilesClipboard.getIfNotEmpty()?.clear()//清空粘贴板。
        }
        // For an outside launch, every app task whose top activity is this class is finished and
        // removed. Any Throwable here returns false, so the default back still runs.
        if (fromOutside) {
            try {
                val activityManager =
                    getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val list = activityManager.appTasks
                list.forEach {
                    val name =
                        it.taskInfo.topActivity?.className
                    if (name == NStorageDetailActivity::class.java.name) {
                        //直接结束掉
                        it.finishAndRemoveTask()
                    }
                }
                return true
            } catch (e: Throwable) {
                return false
            }
        }
        return false
    }

    private fun scanLcgFile(lcgFile: LcgFile?, replaceFragment: Boolean = false) {
        // A null or non-directory target finishes the activity, since only folders can be shown.
        if (lcgFile == null) {
            LogUtil.e("NStorageDetailActivity", "BEGIN_PATH is null")
            finish()
            return
        }
        if (!lcgFile.isDirectory) {
            LogUtil.e("NStorageDetailActivity", "scanLcgFile ${lcgFile.name} is file")
            finish()
            return
        }
        // History, currentFile and the breadcrumb are updated before the duplicate check, so they
        // change even when the fragment is kept.
        cacheFileLink(lcgFile)
        currentFile = lcgFile
        //更新路径导航提示
        updateBreadCrumb()

        LogUtil.d("NStorageDetailActivity", "scanLcgFile ${lcgFile.path}")

        val fragment = supportFragmentManager.findFragmentById(R.id.installed_app_container)
        // Without replace, a fragment already showing the same folder is kept. With replace, the
        // same folder is rebuilt only when its path is "/".
        if (!replaceFragment){
            if ((fragment as? NStorageDetailFragment)?.getCurrentFile2() == lcgFile) {
                LogUtil.d("NStorageDetailActivity", "scanLcgFile ${lcgFile.path} ignored")
                return
            }
        }else{
            if ((fragment as? NStorageDetailFragment)?.getCurrentFile2() == lcgFile) {
                if (lcgFile.path!="/"){
                    LogUtil.d("NStorageDetailActivity", "scanLcgFile ${lcgFile.path}  (lcgFile.path != \"/\"ignored")
                    return
                }
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        // The new fragment also gets the paste_mode value from the intent and the current outside
        // flag in its arguments.
        detailFragment = NStorageDetailFragment.newInstance(
            lcgFile, null,
            selectMode,
            uploadImmediately, shareUris, getExtraKey(),
            safeboxMoveOut
        ).also {
            it.arguments?.putBoolean(
                "com.syteza.filemanager.paste_mode",
                intent?.getBooleanExtra("com.syteza.filemanager.paste_mode", false) == true
            )
        }
        detailFragment?.arguments?.putBoolean("com.syteza.filemanager.outer", fromOutside)
        transaction.replace(R.id.installed_app_container, detailFragment!!)
        // commit schedules the replace asynchronously; because the transaction is not added to the
        // back stack, the logged id is negative.
        val transactionId = transaction.commit()
        LogUtil.d("NStorageDetailActivity", "fragment id $transactionId")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.d("NStorageDetailActivity", "onSaveInstanceState")
        outState.putBoolean("com.syteza.filemanager.select_mode", selectMode)
        outState.putBoolean("com.syteza.filemanager.upload_immediately", uploadImmediately)
        outState.putBoolean("SCAN_BACK_ENABLE", scanBackEnable)
        outState.putBoolean("REVOKE_FROM_OUTSIDE", fromOutside)
        outState.putBoolean("com.syteza.filemanager.safebox_move_out", safeboxMoveOut)
        // currentFile is saved under the same key as the begin_path extra, and initView reads it
        // back from there.
        outState.putParcelable("com.syteza.filemanager.begin_path", currentFile)
    }

    /**
     * Restores the flags, including the shared fromOutside, but not currentFile, which initView
     * restores.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtil.d("NStorageDetailActivity", "onRestoreInstanceState")
        selectMode = savedInstanceState.getBoolean("com.syteza.filemanager.select_mode", false)
        uploadImmediately = savedInstanceState.getBoolean("com.syteza.filemanager.upload_immediately", true)
        scanBackEnable = savedInstanceState.getBoolean("SCAN_BACK_ENABLE", true)
        fromOutside = savedInstanceState.getBoolean("REVOKE_FROM_OUTSIDE", false)
        safeboxMoveOut = savedInstanceState.getBoolean("com.syteza.filemanager.safebox_move_out", false)
    }

    override fun onNewIntent(intent: Intent?) {
        // A new intent is dropped while the privacy dialog is showing. Otherwise it becomes the
        // activity's intent, and the start folder is chosen the way onLoginSuccess does it;
        // fileHistory is kept and the new folder is merged in through cacheFileLink.
        if (isPrivacyDlgShowing()) return
        LogUtil.d("NStorageDetailActivity", "onNewIntent")
        super.onNewIntent(intent)
        setIntent(intent)
        resolveFromOutside()
        val lcgFile: LcgFile? = getBeginPathFile()
        if (lcgFile != null) {
            currentFile = lcgFile
            scanLcgFile(lcgFile)
        } else {
            val path = getBeginPathExtra()
            if (path != null) {
                fetchFileByPath(path)
            } else {
                scanLcgFile(SyncHolder.lcgDisk!!.fetchRoot())
            }
        }
    }

    override fun onDestroy() {
        // Clears the outside markers on the intent and the shared flag, so isFromOutside reads
        // false once any instance is destroyed.
        intent?.action = ""
        intent?.removeExtra("com.syteza.filemanager.outer")
        fromOutside = false
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // The view model exists only after initView, so this check avoids touching an
        // uninitialized lateinit.
        if (::viewModel.isInitialized) {
            viewModel.clearThumbnailCache()
        }
    }

    override fun getCustomActionBarWidth(): Int {
        // Returns 0 if the toolbar is missing; measuredWidth is also 0 before the first layout
        // pass.
        val toolbar = findViewById<View>(androidx.media3.cast.R.id.toolbar)
        return toolbar?.measuredWidth ?: 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.i("NStorageDetailActivity", "onActivityResult :: requestCode = $requestCode, resultCode = $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Results also go to the current fragment, since the fragment may have started the
        // request.
        detailFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Order matters here. resolveFromOutside sets the flag that scanLcgFile passes on. initView
     * clears shareUris and reads selectMode from the intent, so the share branches below must come
     * after it to add URIs and force selectMode on. A share without a stream URI shows a toast and
     * finishes before anything loads.
     */
    override fun onCtaConfirm(savedInstanceState: Bundle?) {
        super.onCtaConfirm(savedInstanceState)
        //设置 outside 变量
        resolveFromOutside()
        //初始化view 空间 ，比如 退出，返回，下载等
        initView(savedInstanceState)
        when (intent.action) {
            Intent.ACTION_SEND -> {
                // 单文件分享
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                if (uri == null) {
                    ToastUtils.showToast(this, R.string.old_lenovo_id)
                    finish()
                    return
                }
                selectMode = true
                shareUris.add(uri)
                LogUtil.d("NStorageDetailActivity", "current share one file")
            }

            Intent.ACTION_SEND_MULTIPLE -> {
                // 多文件分享
                val uris: ArrayList<Uri>? = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                if (uris == null) {
                    ToastUtils.showToast(this, R.string.old_lenovo_id)
                    finish()
                    return
                }
                selectMode = true
                shareUris.addAll(uris)
                LogUtil.d("NStorageDetailActivity", "current share ${shareUris.size} files")
            }

            "com.syteza.filemanager.cloud.BROWSE" -> {
                // A BROWSE launch clears the fragment's flag two, which onInterceptBackPressed
                // checks before going back to the root.
                NStorageDetailFragment.setFlagTwo(false)
            }
        }
        findViewById<PathNaviBar>(R.id.path_navi_bar).setHome(getString(R.string.home))
        // A breadcrumb tap and the home button both go through popBackStack; home always targets
        // "/" in either mode.
        findViewById<PathNaviBar>(R.id.path_navi_bar).setNavPathChangeListener { path, _ ->
            popBackStack(path)
        }
        findViewById<PathNaviBar>(R.id.path_navi_bar).setHomeClickCallBack {
            if (selectMode) popBackStack("/") else popBackStack("/")
        }
        val findViewById = findViewById<PathNaviBar>(R.id.path_navi_bar)
        findViewById.setPinRoot(false)
        findViewById<PathNaviBar>(R.id.path_navi_bar).visibility=View.VISIBLE
        //加载文件或者登录
        loadFileOrLogin()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's home item acts as a back press, so the fragment still gets the first
        // chance.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Visited folders, with ancestors placed before descendants by cacheFileLink; back handling
     * and popBackStack look up parents here.
     */
    private val fileHistory: LinkedList<LcgFile> = LinkedList()

    /**
     * 刷新当前层级的数据
     */
    private fun refreshFragments() {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment is BaseFragment) {
                fragment.onDeleteFinished()
            }
        }
    }

    /**
     * 点击导航结点时回退到对应的文件夹，缓存中没有时按路径重新获取
     */
    private fun popBackStack(path: String): Boolean {
        // The path is given a leading slash first, so breadcrumb paths and LcgFile paths compare
        // alike.
        var path = path
        if (!path.startsWith("/")) path = "/" + path
        LogUtil.d("NStorageDetailActivity", "popBackStack path $path")
        val currentFile: LcgFile? = this.currentFile
        if (currentFile == null) {
            LogUtil.e("NStorageDetailActivity", "popBackStack currentFile null")
            return false
        }
        // Tapping the current folder returns true and does nothing.
        if (path == currentFile.path) {
            LogUtil.d("NStorageDetailActivity", "popBackStack current")
            return true
        }
        val index = fileHistory.indexOf(this.currentFile)
        // delta is the number of "/" in the current path when the target is a prefix of it, else
        // -1. For current "/A/B" at history index 2 and target "/A", delta is 2 and fileHistory[0]
        // is checked; it is shown only if its path is "/A". Otherwise the target is loaded by
        // path, and false is returned.
        val delta: Int = parseIndex(path)
        LogUtil.d("NStorageDetailActivity", "popBackStack index = $index, delta = $delta")
        if (delta >= 0 && index - delta >= 0) {
            LogUtil.d("NStorageDetailActivity", "popBackStack parent maybe exit $path")
            val lcgFile = fileHistory[index - delta]
            if (lcgFile.path == path) {
                LogUtil.d("NStorageDetailActivity", "popBackStack parent exit")
                scanLcgFile(lcgFile)
                return true
            } else if (lcgFile == currentFile) {
                LogUtil.d("NStorageDetailActivity", "popBackStack do not need pop back")
                return false
            }
        }
        fetchFileByPath(if (!path.startsWith("/")) "/$path" else path)
        return false
    }

    /**
     * [path]在[currentFile]路径之外时返回-1,否则返回当前路径中"/"的个数
     */
    private fun parseIndex(path: String): Int {
        // Needs a non-null currentFile because of the !!; popBackStack checks this before calling.
        val str = currentFile!!.path
        var path = path
        var index = -1
        if (!path.startsWith("/")) {
            path = "/$path"
        }
        // The count covers every slash in the current path, not the steps between the two paths;
        // for "/A/B" the result is 2.
        if (str.startsWith(path)) {
            index = 0
            for (fbkc in 0 until str.length) {
                val bkc = str[fbkc]
                if (bkc == '/') {
                    ++index
                }
            }
            LogUtil.d("NStorageDetailActivity", "parseIndex $index")
        }
        return index
    }

    /**
     * Does nothing before initView has found the error view. When shown, retry calls
     * loadFileOrLogin(true) so the fragment can be rebuilt, and the settings button opens network
     * settings using the error view's context.
     */
    override fun showNetError(show: Boolean) {
        if (netErrorView != null) {
            netErrorView!!.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                val MoreRetryBtn =
                    netErrorView!!.findViewById<AppCompatButton>(R.id.more_retry_btn)
                MoreRetryBtn.setOnClickListener {
                    //重新加载
                    loadFileOrLogin(true)
                }
                val goToSettings = netErrorView!!.findViewById<AppCompatButton>(R.id.go_to_settings)
                goToSettings.setOnClickListener {
                    Networks.opentNetworkSettingActivity(netErrorView!!.context)
                }
            }
        }
    }

    companion object {
        /**
         * Shared by all instances: set by resolveFromOutside and onRestoreInstanceState, cleared
         * in onDestroy, and read by other classes through isFromOutside.
         */
        private var fromOutside = false

        /**
         * 是否从外部直接跳转
         */
        fun isFromOutside(): Boolean {
            return fromOutside
        }
    }
}
