package com.syteza.filemanager.globalSearch

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dialog.DialogBuilderProxy
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AboutActivity
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.StatusBarUtils
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker

class GlobalSearchActivity : BaseActivity() {

    /**
     * Lazy, so the view model is only obtained when the AI path or the consent dialog needs it.
     */
    private val cloudViewModel: CloudViewModel by lazy {
        getViewModel(CloudViewModel::class, null, null)
    }
    /**
     * On RESULT_OK, finishes with a result if AI search is now on and otherwise prompts for
     * consent; any other result code just closes the activity.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                if (isRemoteEnabled()) {
                    finishWithResult()
                } else {
                    showPrivacyDialog()
                }
            } else {
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?)  {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this, true)
        SystemUiUtils.setDefaultNavbarColor(this)
    }

    override fun onCtaConfirm(savedInstanceState: Bundle?) {
        super.onCtaConfirm(savedInstanceState)
        // A missing data URI ends the activity, and the run block returns from this method.
        val uri = intent.data ?: run { finish(); return }
        LogUtil.d(TAG, "uri: ${uri}")
        if (!(uri.scheme == "filemanager" && uri.path == "/search.do" && uri.host == "ptn")){
            finish()
            return
        }
        // A missing pageType becomes an empty string, which matches no branch and reaches the
        // throwing else.
        val pageType = uri.getQueryParameter(EXTRA_PAGE_TYPE) ?: ""
        when (pageType) {
            PAGE_TYPE_GLOBAL -> handleGlobalSearch(uri)
            PAGE_TYPE_INTELLIGENCE -> handleIntelligenceSearch(uri)
            PAGE_TYPE_FILE_DETAIL -> handleFileDetail(uri)
            else -> throw IllegalArgumentException("not support pageType ${pageType}")
        }
    }

    private fun handleGlobalSearch(uri: Uri) {
        // Defaults are an empty keyword with category and type "0"; type "0" falls into "other" in
        // the mapping below.
        val keyword = uri.getQueryParameter("keyword") ?: ""
        val category = uri.getQueryParameter("category") ?: "0"
        val type = uri.getQueryParameter("type") ?: "0"
        // Maps the search type to the category name used for tracking
        val extraType = when (type) {
            "1" -> "picture"
            "2" -> "video"
            "3" -> "audio"
            "4" -> "doc"
            "5" -> "apk"
            "6" -> "zip"
            "7" -> "folder"
            else -> "other"
        }
        // The event carries only the type label; the keyword is sent as null.
        TrackEvents.logSearchEvent(
            keyword = null,
            extra_type = extraType,
            option = "Global_Search_More"
        )
        NSimpleActivity.startGlobalSearch(
            this,
            keyword,
            category,
            type,
            "1",
            from = "global"
        )
        // Finishing right after the hand-off keeps this routing screen off the back stack.
        finish()
    }

    private fun handleIntelligenceSearch(uri: Uri) {
        TrackEvents.logSearchEvent(
            option = "Open_Intelligence_Search_Global",
            is_signed = if (LsfWrapper.isLoggedIn()) "T" else "F"
        )
        // Registered before the branch, so a privacy result posted after the dialog's confirm
        // reaches handleAuthResult while this activity is alive.
        observeCloudState()
        if (isRemoteEnabled()) {
            TrackEvents.logSearchStatus(
                status = "T",
                option = "Open_Intelligence_Search_Global"
            )
            finishWithResult()
        } else {
            showPrivacyDialog()
        }
    }

    private fun handleFileDetail(uri: Uri) {
        // The file description comes as a JSON intent extra rather than from the URI; a missing
        // extra or an empty path throws.
        val stringExtra = intent.getStringExtra("fileInfo")
            ?: throw IllegalArgumentException("fileInfo can\'t be null when pageType is ${PAGE_TYPE_FILE_DETAIL}")
        val fileInfo = FileInfo.fromJson(stringExtra)
        val filePath = fileInfo.filePath
        if (filePath.isNullOrEmpty()) {
            throw IllegalArgumentException("filePath can\'t be null or empty when pageType is ${PAGE_TYPE_FILE_DETAIL}")
        }
        // Checks run in order and the first match wins, so a directory is always "folder" whatever
        // its name; for example /sdcard/a.mp4 fails the directory and image tests and becomes
        // "video".
        val type = if (fileInfo.isDir) {
            "folder"
        } else if (FileUtils.isImageFile(filePath)) {
            "picture"
        } else if (FileUtils.isVideoFile(filePath)) {
            "video"
        } else if (FileUtils.isAudioFile(filePath)) {
            "audio"
        } else if (FileUtils.isDocumentFile(filePath)) {
            "doc"
        } else if (FileUtils.isApkFile(filePath)) {
            "apk"
        } else if (FileUtils.isArchiveFile(filePath)) {
            "zip"
        } else "other"
        TrackEvents.logSearchEvent(
            extra_type = type,
            option = "Option_Global_Search_Result",
            model_sm = if (RemoteModel.isSearchAiEnabled()) "T" else "F",
            is_signed = if (LsfWrapper.isLoggedIn()) "T" else "F"
        )
        // Directories open in the main browser, and everything else opens in a viewer.
        if (fileInfo.isDir) {
            openInBrowser(fileInfo)
        } else {
            openFile(fileInfo)
        }
    }

    private fun finishWithResult() {
        // RESULT_OK tells the caller that AI search ended up enabled.
        setResult(RESULT_OK)
        finish()
    }

    private fun observeCloudState() {
        cloudViewModel.privacyResultLiveData.observe(this) { resource ->
            handleAuthResult(resource)
        }
    }

    /**
     * Success shows a confirmation toast and returns RESULT_OK; every other state is handled as a
     * failure, showing its throwable message and finishing without setting a result.
     */
    private fun handleAuthResult(resource: Resource<Boolean>) {
        when (resource) {
            is Resource.Success -> {
                ToastUtils.showToastMessage(this,  getString(R.string.cloud_auth_success))
                finishWithResult()
            }
            else -> {
                ToastUtils.showToastMessage(this, (resource as Resource.Failure<Boolean>).throwable!!.message)
                finish()
            }
        }
    }

    /**
     * Single check used by both the launcher callback and the AI path to decide between finishing
     * and prompting.
     */
    private fun isRemoteEnabled(): Boolean = RemoteModel.isSearchAiEnabled()

    private fun openInBrowser(file: FileInfo) {
        // Explicit browse intent that starts at the folder's path on EMMC storage; CLEAR_TOP
        // reuses an existing MainActivity by clearing the activities above it.
        startActivity(Intent(this, MainActivity::class.java).apply {
            action = "com.syteza.filemanager.BROWSE"
            addCategory(Intent.CATEGORY_DEFAULT)
            putExtra("com.syteza.filemanager.begin_path", file.filePath)
            putExtra("com.syteza.filemanager.storage_name", IStorage.Name.EMMC.name)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
        finish()
    }

    private fun openFile(file: FileInfo) {
        // Images and videos open in a list holding just this file; all other types go through
        // FileOpener with an empty callback, and both paths then finish.
        if (FileUtils.isImageFile(file.filePath) || FileUtils.isVideoFile(file.filePath)) {
            ImageFileJumpManager.openLocalFileList(
                this,
                mutableListOf<FileInfo?>(file),
                file
            )
        } else
            FileOpener.getInstance().openFileSimple(this, file.filePath) {}
        finish()
    }

    private fun showPrivacyDialog() {
        trackAuthorizeView()
        val builder = DialogBuilderProxy(this)
        val contentView = layoutInflater.inflate(R.layout.common_tv, null)
        val privacy = resources.getString(R.string.agreement_private_rule)
        val content = resources.getString(R.string.search_ai_auth_des, privacy)
        val stringContent = SpannableString(content)
        // Offset of the policy name inside the formatted text; the span covers start to start plus
        // length, so text "Read Privacy Policy now" with "Privacy Policy" gives 5 to 19.
        val start = content.indexOf(privacy)
        stringContent.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                // Tapping the link opens the bundled privacy HTML page in AboutActivity through
                // its "url" extra.
                val intent = Intent(this@GlobalSearchActivity, AboutActivity::class.java)
                intent.putExtra("url", "file:///android_asset/lefile-android-privacy.html")
                startActivity(intent)
            }
            // Draws the link in the link colour without an underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_link)
            }
        }, start, privacy.length + start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        val trDialog = contentView.findViewById<TextView>(R.id.text)
        trDialog.text = stringContent
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        trDialog.movementMethod = LinkMovementMethod.getInstance()
        builder.setTitle(getString(R.string.global_search_ai_dialog_title))
            .setView(contentView)
        // Cancel logs status "F" and closes the activity without a result.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            dialog.dismiss()
            TrackEvents.logSearchStatus(
                status = "F",
                option = "Open_Intelligence_Search_Global"
            )
            finish()
        }
        // Confirm does not finish the activity: it requests the status change, syncs it, logs "T",
        // and leaves closing to the observed privacy result.
        builder.setPositiveButton(getString(R.string.btn_confirm)) { dialog, which ->
            trackAuthorizeConfirm()
            cloudViewModel.changeSearchAiStatus(true)
            syncAiSearchStateToAiFileService(true)
            TrackEvents.logSearchStatus(
                status = "T",
                option = "Open_Intelligence_Search_Global"
            )
            dialog.dismiss()
        }.setDialogCenter(true)
        // create may return null, so showing the dialog and setting its gravity are both
        // null-safe.
        val dialog = builder.create()
        dialog?.show()
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    /**
     * Same event name as the view event below, sent with "C" when the user confirms.
     */
    private fun trackAuthorizeConfirm() {
        Tracker.trackMapEvent(
            "C",
            "Intelligence_Search_Authorize_Global",
            null
        )
    }

    /**
     * Sent with "P" each time the consent dialog is built.
     */
    private fun trackAuthorizeView() {
        Tracker.trackMapEvent(
            "P",
            "Intelligence_Search_Authorize_Global",
            null
        )
    }

    companion object {
        /**
         * Page types are compared as query-string text, not as numbers.
         */
        private const val EXTRA_PAGE_TYPE = "pageType"
        private const val PAGE_TYPE_GLOBAL = "0"
        private const val PAGE_TYPE_INTELLIGENCE = "1"
        private const val PAGE_TYPE_FILE_DETAIL = "2"
        private const val TAG = "GlobalSearchActivity"
    }
}
