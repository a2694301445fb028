/*
 * Handles deep links of scheme filemanager, host ptn and path /xiaotianSearch.do, choosing one of
 * five actions by the pageType query parameter once the base class calls onCtaConfirm. The actions
 * read their input from intent extras: "keywords" for pageType 0, and for pageTypes 2 to 4 a JSON
 * "fileInfo" decoded into SearchResponseFileModel. Opening a file branches first on the model's
 * file type (cloud, remote or local), then on its preview type or file name, and ends in a doc
 * preview, an image viewer, a media player or a generic opener. pageType 1 runs login, then the
 * AI-search status check, then a confirm dialog, and then waits for CloudViewModel's
 * privacyResultLiveData, finishing with RESULT_OK once the feature is on. onStart makes the window
 * fully transparent, so only the dialogs, toasts and activities it launches are seen.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.DocPreviewActivity
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.ImagePre.LocalImageCache
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.StatusBarUtils
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.login.LoginActivity
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.pathBrowser.PathBrowserActivity
import com.syteza.filemanager.sync.impl.LcgFileImpl
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtil
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import com.syteza.net.OkHttpFacade.post

class SearchActivity : BaseActivity() {
    /**
     * Lazy, so the view model is resolved only on the pageType 1 path, through
     * observeCloudViewModel and the dialog's confirm listener.
     */
    private val cloudViewModel: CloudViewModel by lazy { getViewModel(CloudViewModel::class, null, null) }
    private fun observeCloudViewModel() {
        // The observer is bound to this activity's lifecycle. Every emission, which follows
        // changeSearchAiStatus from the dialog, ends the activity through handleResult.
        cloudViewModel.privacyResultLiveData.observe(this) {
            handleResult(it)
        }
    }

    /**
     * 搜索页
     */
    private fun openKeywordSearch(uri: Uri) {
        // If the extra is missing, this throws instead of finishing quietly.
        val keywords = intent.getStringExtra("keywords")
            ?: throw IllegalArgumentException("keywords can\'t be null when pageType is 0")
        LogUtil.d("SearchActivity", "keywords: $keywords")
        // Starts the semantic search screen and finishes at once, so this activity does not stay
        // in the back stack.
        NSimpleActivity.startSemanticSearch(this, keywords, "1", entrance = "xiaotian")
        finish()
    }

//    filemanager://ptn/xiaotianSearch.do?pageType=1&source=xiaotian
    /**
     * ai搜索提示页
     * 未登录先登录；未开启则打开AI搜索提示弹窗，已开启则直接返回结果
     */
    private fun handleLoginThenOpen(uri: Uri) {
        // The observer is registered before any dialog can be confirmed, so the status change it
        // waits for cannot be missed.
        observeCloudViewModel()
        // Login is checked first, then the AI-search flag. If the user is logged in and the flag
        // is already on, RESULT_OK is returned without showing the dialog.
        if (LsfWrapper.isLoggedIn()) {
            if (isRemoteConnected()) {
                finishWithResult()
            } else {
                showAiSearchDialog()
            }
        } else {
            // The login result comes back through loginLauncher to onLoginResult, which repeats
            // the flag check.
            LoginActivity.launch(this, loginLauncher)
        }
    }

//    filemanager://ptn/xiaotianSearch.do?pageType=2&source=xiaotian&fileInfo=
    /**
     * 文件打开页
     * 打开 App 内文件
     */
    private fun handleOpenFilePage(uri: Uri) {
        openFile(parseFileInfo())
    }

//    filemanager://ptn/xiaotianSearch.do?pageType=3&fileInfo=&source=xiaotian
    /**
     * 本地文件夹打开页
     * 打开文件夹页面
     */
    private fun handleShowPathPage(uri: Uri) {
        openLocalPath(parseFileInfo())
    }

//    filemanager://ptn/xiaotianSearch.do?pageType=4&source=xiaotian&fileInfo=
    /**
     * 文件详情页
     * 打开文件详情页
     */
    private fun handleShowDetailPage(uri: Uri) {
        showFileDetail(parseFileInfo())
    }

    /**
     * Shared by pageTypes 2, 3 and 4. Callers never receive null: a missing extra, a Gson
     * exception or a null decode result all end in IllegalArgumentException.
     */
    private fun parseFileInfo(): SearchResponseFileModel {
        val json = intent.getStringExtra("fileInfo")
            ?: throw IllegalArgumentException("fileInfo can\'t be null when pageType is 2")
        LogUtil.d("SearchActivity", "fileInfo: $json")
        // Any Throwable from Gson is logged and turned into null, so the failure surfaces as the
        // single exception below.
        val decode = try {
            Gson().fromJson<SearchResponseFileModel>(json, object :
                TypeToken<SearchResponseFileModel>() {}.type)
        } catch (e: Throwable) {
            LogUtil.d("SearchActivity", "decode error: $e")
            null
        }
        return decode ?: throw IllegalArgumentException("decode fileInfo failed")
    }

    override fun onCtaConfirm(savedInstanceState: Bundle?) {
        super.onCtaConfirm(savedInstanceState)
        // A launch without data finishes immediately.
        val uri = intent.data
        if (uri == null) {
            finish()
            return
        }
        LogUtil.d("SearchActivity", "uri: $uri")
        val scheme = uri.scheme
        val path = uri.path
        val host = uri.host
        if ("filemanager" == scheme && "/xiaotianSearch.do" == path && "ptn" == host) {
            // A missing pageType becomes "" and reaches the else branch, which throws.
            val pageType = uri.getQueryParameter("pageType") ?: ""
            when (pageType) {
                "0" -> openKeywordSearch(uri)
                "1" -> handleLoginThenOpen(uri)
                "2" -> handleOpenFilePage(uri)
                "3" -> handleShowPathPage(uri)
                "4" -> handleShowDetailPage(uri)
                else -> throw IllegalArgumentException("not support pageType $pageType")
            }
            // finish is skipped here because each branch finishes by itself or keeps the activity
            // alive while login or a dialog is pending.
            return
        }
        finish()
    }



    private fun finishWithResult() {
        // RESULT_OK is set only on this path. Every other finish leaves the Activity default,
        // RESULT_CANCELED.
        setResult(RESULT_OK)
        finish()
    }

    private fun openDocPreview(searchResponseFileModel: SearchResponseFileModel) {
        val intent = Intent(this, DocPreviewActivity::class.java)
        val bundle = Bundle()
        bundle.putString("SOURCE", "xiaotian")
        // The doc preview receives the converted cloud model under "DOC" and the source tag under
        // "SOURCE".
        bundle.putParcelable("DOC", searchResponseFileModel.convertToCloudModel())
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Any result that is not Success is cast to Failure, and its throwable is dereferenced with
     * !!, so a message toast is always attempted before finishing.
     */
    private fun handleResult(result: Resource<Boolean>) {
        if (result is Resource.Success) {
            ToastUtil.showToastMessage(this, getString(R.string.ai_file_remote_search_opened))
            finishWithResult()
        } else {
            val throwable = (result as Resource.Failure).throwable
            ToastUtil.showToastMessage(this, throwable!!.message)
            finish()
        }
    }

    private fun isRemoteConnected(): Boolean {
        return RemoteModel.isSearchAiEnabled()
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity is started, as the Activity Result API requires.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onLoginResult(it)
        }

    private fun onLoginResult(it: ActivityResult) {
        // Any result other than RESULT_OK, including a back press, finishes without a result.
        if (it.resultCode == RESULT_OK) {
            if (isRemoteConnected()) {
                finishWithResult()
            } else {
                showAiSearchDialog()
            }
        } else {
            finish()
        }
    }

    private fun openCloudFile(fileModel: SearchResponseFileModel) {
        // For video, needContinue starts false, so the check below returns right after the
        // coroutine is launched. The doc, image and other branches serve only non-video files
        // unless the flag is later set.
        var needContinue = "video" != fileModel.previewType
        if ("video" == fileModel.previewType) {
            lifecycleScope.launchWhenCreated {
                try {
                    // A cached copy is looked up by name, id, modification time and size. It is
                    // used only when the path is non-empty and the file still exists.
                    val cachePath =
                        LocalImageCache.findCachedFileByName(fileModel.fileName,
                            fileModel.fileId,
                            fileModel.modifiedTimeMillis,
                            false,
                            fileModel.fileSize)
                    if (!cachePath.isNullOrEmpty() && File(cachePath).exists()) {
                        LogUtil.d("SearchActivity","openFile file is video lcgFile on Local:$cachePath fileModel:$fileModel")
                        val isOpen =
                            FileOpener.getInstance().openMediaOrUrl(this@SearchActivity, cachePath,
                                fileModel.fileName)
                        if (!isOpen) {
                            needContinue = true
                        }
                        return@launchWhenCreated
                    }
                    // A null or empty downloadPath triggers a network lookup. queryDownloadUrl
                    // blocks, so it runs on Dispatchers.IO, and on failure it returns "".
                    var downloadUrl = fileModel.downloadPath?: ""
                    if (downloadUrl.isEmpty()) {
                        downloadUrl = withContext(Dispatchers.IO) {
                            queryDownloadUrl(fileModel.fileId)
                        }
                    }
                    LogUtil.d("SearchActivity","openFile file is video downloadUrl:$downloadUrl")
                    val isOpen =
                        FileOpener.getInstance().openMediaOrUrl(this@SearchActivity, downloadUrl,
                            fileModel.fileName)
                    if (!isOpen) {
                        needContinue = true
                    }
                }catch (e : Exception){
                    LogUtil.d("SearchActivity","open cloud video onError $e")
                }
            }
        }
        if (!needContinue) return
        // A "doc" preview type goes to DocPreviewActivity. Otherwise the file name decides between
        // the image viewer and the generic opener, and the generic opener needs a downloaded copy
        // at downloadPath.
        if ("doc" == fileModel.previewType) {

            openDocPreview(fileModel)
        } else {
            if (FileUtils.isImageFile(fileModel.fileName)) {
                openImageFile(fileModel)
            } else {
                openOtherFile(fileModel)
            }
        }
    }

    private fun openLocalPath(searchResponseFileModel: SearchResponseFileModel) {
        // Local files use filePath, and every other type uses downloadPath. A null path becomes
        // "", which never exists, so the toast branch runs.
        var filePath = searchResponseFileModel.filePath
        if (searchResponseFileModel.getFileType() != FileType.LOCAL){
            filePath = searchResponseFileModel.downloadPath?:""
        }
        LogUtil.d("jdoe", "path: ${filePath}")
        val file = File(filePath)
        if(file.exists()){
            PathBrowserActivity.start(this, filePath)
        }else{
            if(searchResponseFileModel.getFileType() == FileType.LOCAL){
                ToastUtil.showToastMessage(this, getString(R.string.file_deleted))
            }else {
                ToastUtil.showToastMessage(this, getString(R.string.ai_file_remote_min))
            }
        }
        // The activity finishes whether or not the folder was opened.
        finish()
    }

    private fun openFile(fileModel: SearchResponseFileModel) {
        LogUtil.d("SearchActivity","openFile: $fileModel")
        // The raw Int fileType is compared with enum ordinals, and any value that is neither CLOUD
        // nor REMOTE is treated as local.
        if (fileModel.fileType == FileType.CLOUD.ordinal) {
            openCloudFile(fileModel)
        } else {
            if (fileModel.fileType ==  FileType.REMOTE.ordinal) {
                openRemoteFile(fileModel)
            } else {
                // Local images and videos both open in the image viewer. Remote files use it only
                // for images.
                if (FileUtils.isImageFile(fileModel.fileName) || FileUtils.isVideoFile(fileModel.fileName)) {
                    openImageFile(fileModel)
                } else  {
                    openOtherFile(fileModel)
                }
            }
        }
        // finish runs right after dispatch in every branch.
        finish()
    }

    private fun openImageFile(fileModel: SearchResponseFileModel) {
        // Each file type is converted to the model its viewer expects. A single-element list is
        // passed, with that same item as the one to show.
        when (fileModel.getFileType()) {
            FileType.LOCAL -> {
                val localModel = fileModel.convertToLocalModel()
                ImageFileJumpManager.openLocalFileList(
                    this,
                    listOf(localModel),
                    localModel
                )
            }
            FileType.CLOUD -> {
                val cloudModel = fileModel.convertToCloudModel()
                // The type is forced to IMAGE so the viewer treats the converted cloud model as an
                // image.
                cloudModel.fileType = LcgFileType.IMAGE
                LogUtil.d("SearchActivity", "cloudModel: $cloudModel")
                ImageFileJumpManager.openCloudFiles(
                    this,
                    listOf(cloudModel),
                    cloudModel
                )
            }
            FileType.REMOTE -> {
                val remoteModel = fileModel.convertToRemoteModel()
                ImageFileJumpManager.openRemoteFiles(this, listOf(remoteModel), remoteModel)
            }
            else -> {
                // do nothing
            }
        }
    }

    private fun openOtherFile(fileModel: SearchResponseFileModel) {
        // The elvis applies to the whole if expression, so a null path from either branch becomes
        // "" and fails the exists check.
        val filePath = if (fileModel.getFileType() == FileType.LOCAL) {
            fileModel.filePath
        } else {
            fileModel.downloadPath
        } ?: ""
        val file = File(filePath)
        // A file that is missing produces a distinct toast for local files (deleted) and for other
        // types (not downloaded).
        if (file.exists()) {
            FileOpener.getInstance().openFileSimple(this,filePath) {

            }
        } else {
            if (fileModel.getFileType() == FileType.LOCAL) {
                ToastUtil.showToastMessage(this, getString(R.string.file_deleted))
            } else {
                ToastUtil.showToastMessage(this, getString(R.string.file_not_downloads))
            }
        }
    }

    private fun openRemoteFile(fileModel: SearchResponseFileModel) {
        if (FileUtils.isImageFile(fileModel.fileName)) {
            openImageFile(fileModel)
            return
        }
        openOtherFile(fileModel)
    }

    private fun queryDownloadUrl(fileId: String): String {
        // Starts as "", so an empty list or a caught exception returns an empty string.
        var downloadUrl: String? = ""
        val startTime = System.currentTimeMillis()
        // The request body is a JSON array holding only this fileId.
        val array = JSONArray().apply { put(fileId) }
        try {
            val request = post<Any>("https://cloud-api.example/clouddiskapi/v1/queryDownloadUrls").upJson(array)
            val psn = request.executeWithStrResponse()
            val files = LcgFileImpl.parseHttpList(psn)
            AppLogger.d("LcgFile", "files size ${files.size}")
            // Only the first parsed entry's downloadUrl is used.
            for (sysFile in files) {
                downloadUrl = sysFile.downloadUrl
                break
            }
            AppLogger.d("SearchActivity", "queryDownloadUrl cost ${System.currentTimeMillis() - startTime}")
        } catch (e: IOException) {
            e.printStackTrace()
            AppLogger.e("SearchActivity", "queryDownloadUrl $e")
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.e("SearchActivity", "queryDownloadUrl $e")
        }
        return downloadUrl!!
    }

    /**
     * if launch dialog fragment, it will auto restore at onCreate of SearchActivity
     * so don't need restore them for now
     */
    private fun restoreAiSearchDialog(savedInstanceState: Bundle?) {
        // On a fresh start there is nothing to restore. After recreation the fragment manager
        // rebuilds the dialog but not its lambdas, so the listeners are set again.
        if (savedInstanceState == null) {
            return
        }
        (findDialog() as? OpenAISearchDialogFragment)?.let {
            setDialogListeners(it)
        }
    }

    private fun setDialogListeners(aiSearchDialogFragment: OpenAISearchDialogFragment) {
        // Closing finishes without a result.
        aiSearchDialogFragment.setCloseListener {
            aiSearchDialogFragment.dismiss()
            finish()
        }
        // Confirming does not finish the activity directly. The finish comes through
        // privacyResultLiveData in handleResult.
        aiSearchDialogFragment.setConfirmListener {
            aiSearchDialogFragment.dismiss()
            cloudViewModel.changeSearchAiStatus(true)
            syncAiSearchStateToAiFileService(true)
        }
    }

    private fun showFileDetail(fileModel: SearchResponseFileModel) {
        showDialog(FileDetailDialogFragment.newInstance(fileModel))
    }

    private fun showAiSearchDialog() {
        val dialogFragment = OpenAISearchDialogFragment()
        showDialog(dialogFragment)
        // Listeners are attached after showing; they only run on a later click.
        setDialogListeners(dialogFragment)
    }

    companion object {
        /**
         * Set to true only in onCreate and never reset here, so isCreated stays true for the rest
         * of the process after the first instance.
         */
        private var created = false
        val isCreated: Boolean
            get() = created
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        created = true;
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this, true)
        SystemUiUtils.setDefaultNavbarColor(this)
        // Runs after super.onCreate so a restored dialog fragment can be found.
        restoreAiSearchDialog(savedInstanceState)
    }



    override fun onStart() {
        super.onStart()
        val layoutParams = window.attributes
        // Alpha 0 hides this window only. Dialog fragments use their own windows and stay visible.
        layoutParams.alpha = 0f
        window.attributes = layoutParams
    }
}
