package com.syteza.filemanager.archive.zip

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.PathSelectionsActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.archive.unzip.ProgressDialogFragment
import com.syteza.filemanager.archive.unzip.ResultDialogFragment
import com.syteza.filemanager.fileCategory.FileActionView
import com.syteza.filemanager.utils.AppLog
import com.syteza.filemanager.utils.EventMessages
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.requiredArgument
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ZipDialogFragment : BaseOperationHostingDialogFragment() {

    companion object {
        /**
         * This is one EventBus shared by every instance and separate from the default bus, so only
         * "select_zip_path" messages posted to it reach this fragment.
         */
        private val zipSelectPathEventBus: EventBus by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EventBus()
        }

        fun getEventBus() = zipSelectPathEventBus

        @JvmStatic
        fun newInstance(
            fileList: List<String>,
            treeDocumentFiles: List<DocumentFile>
        ): ZipDialogFragment {
            // The document files are stored on the ViewModel class before the fragment exists;
            // they are not kept in the fragment's arguments like the file list.
            ZipViewModel.setTreeDocumentFiles(treeDocumentFiles)
            val fragment = ZipDialogFragment()
            fragment.zipFileList = fileList
            return fragment
        }

    }

    /**选择的需要压缩的文件列表*/
    var zipFileList by requiredArgument<List<String>>()

    private val zipViewModel: ZipViewModel by lazy {
        getViewModel<ZipViewModel>()
    }

    private var progressDialog: ProgressDialogFragment? = null

    private fun addObserverForSelectZipPath() {
        val state = Lifecycle.State.STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
                zipViewModel.pathSelectingFlow.collect(SelectedBooleanCollector(this@ZipDialogFragment))
            }
        }

    }

    private fun addObserverForSelectedZipPathFlow() {
        // Unlike the other collectors, this one uses launchWhenStarted, which suspends collection
        // while stopped rather than cancelling it, so a selected path is not collected twice.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            zipViewModel.selectedPathFlow.collect(SelectedZipPathCollector(this@ZipDialogFragment))
        }
    }

    private fun addObserverForUnzipProgress() {
        val state = Lifecycle.State.STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
                zipViewModel.unzipProgressFlow.collect(UnzipProgressCollector(this@ZipDialogFragment))
            }
        }
    }

    private fun addObserverForUnzipResultSharedFlow() {
        val state = Lifecycle.State.STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
                zipViewModel.unzipResultSharedFlow.collect(UnzipResultCollector(this@ZipDialogFragment))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //显示设置对话框（只作一次）
        if (savedInstanceState == null) {
            showConfigDialog()
        }
        // Restored child dialogs lose their lambdas on recreation, so their listeners are set
        // again here; each cast yields null and is skipped when the current child is of another
        // type.
        resetConfigDialogFragmentCancelListenerIfNeed()

        resetProgressDialogFragmentCancelListenerIfNeed()

        resetResultDialogFragmentCancelListenerIfNeed()

        addObserverForUnzipProgress()

        addObserverForUnzipResultSharedFlow()

        addObserverForSelectZipPath()

        addObserverForSelectedZipPathFlow()
    }

    private fun scheduleDismissCheck() {
        val h = Handler(Looper.getMainLooper())
        // The 100 ms delay gives a child dialog time to be attached after resuming from path
        // selection; if none appears by then, this host closes instead of staying empty.
        h.postDelayed({
            if (childFragment == null) {
                dismiss()
            }
        }, 100)
    }

    private fun openPathSelectionActivity() {
        registerEventBus()
        startActivity(
            Intent(requireContext(), PathSelectionsActivity::class.java).apply {
                /*指定区分选择压缩还是将文件复制到……*/
                putExtra("zip_select_path", true)
            })
    }

    private fun notifyPathSelected(filePath: String) {
        //通知父对话框压缩文件结束
        val p = parentFragment
        if (p is ZipTaskCallback) {
            p.onCancel()
        }
        //通知父对话框刷新文件列表（不切换页面）
        val p2 = parentFragment
        if (p2 is FileActionView) {
            p2.onRefresh()
        }
        zipViewModel.createZip(filePath)
    }

    @Subscribe
    fun subscribeEventBusFotSelectPath(
        eventBusTag: EventMessages,
    ) {
        if (eventBusTag.tag == "select_zip_path") {
            // A missing or null value ends handling here, so no path is passed to the ViewModel.
            val path = eventBusTag.value as String? ?: return
            LogUtil.d("ZipDialogFragment", "out selectPath: $path")
            zipViewModel.selectZipPath(path)
        }
    }

    private fun registerEventBus() {
        try {
            // Registering an already registered subscriber throws, so the check lets this run on
            // every path selection.
            if (!getEventBus().isRegistered(this)) {
                getEventBus().register(this)
            }
        } catch (e: Exception) {
            AppLog.error("ZipDialogFragment", "registerSelectZipPathEventBus failed: $e")
        }
    }

    /**重置配置界面取消按钮的回调*/
    private fun resetConfigDialogFragmentCancelListenerIfNeed() {
        val configFragment = childFragment as? ZipFileConfigDialogFragment
        configFragment?.setDismissListener {
            dismiss()
        }
    }

    private fun resetProgressDialogFragmentCancelListenerIfNeed() {
        val progressDialog = childFragment as? ProgressDialogFragment
        progressDialog?.setConfirmListener {
            zipViewModel.cancelZipping()
            ToastUtil.showToastMessage(context, getString(R.string.zip_canceled_msg))
        }
    }

    private fun resetResultDialogFragmentCancelListenerIfNeed() {
        val resultDialog = childFragment as? ResultDialogFragment
        resultDialog?.setConfirmListener {
            dismiss()
        }
    }

    /**显示配置界面*/
    private fun showConfigDialog() {
        val configDialog = ZipFileConfigDialogFragment.newInstance(zipFileList)
        configDialog.setDismissListener { dismiss() }
        showChildFragment(configDialog)
    }

    private fun showProgressDialogFragment() {
        val name = getString(R.string.zip_title)
        val progressDialog = ProgressDialogFragment.newInstance(
            name,
            getString(R.string.zip_progress_condition_msg)
        )
        // Cancelling only asks the ViewModel to stop; this dialog stays until the host is
        // dismissed or replaced.
        progressDialog.setConfirmListener {
            zipViewModel.cancelZipping()
            ToastUtil.showToastMessage(context, getString(R.string.zip_canceled_msg))
        }
        showChildFragment(progressDialog)
        this.progressDialog = progressDialog
    }

    private fun showUnzipSuccessDialog(zippedPath: String) {
        val state = getString(R.string.zip_success)
        val msg = getString(R.string.zip_save_in, zippedPath)
        val resultFragment = ResultDialogFragment.newInstance(state, msg, zippedPath)
        resultFragment.setConfirmListener {
            dismiss()
        }
        showChildFragment(resultFragment)
    }

    private fun reportCompressResult(result: Result<*>) {
        val resultInfo = if (result.isSuccess) "T" else "F"
        // A successful result has no exception, so "msg" is reported as an empty string.
        val msg = result.exceptionOrNull()?.message ?: ""
        Tracker.trackMapEvent(
            "R", "compress_file", hashMapOf(
                "result" to resultInfo,
                "msg" to msg
            )
        )
    }

    private fun unregisterEventBus() {
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("ZipDialogFragment", "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("ZipDialogFragment", "onResume")
        // Unregistering here ensures a path chosen in the selection activity is accepted only
        // while this fragment is off screen; once it resumes, later "select_zip_path" events are
        // ignored until openPathSelectionActivity registers again.
        unregisterEventBus()
        //正在挑选压缩路径时，延迟检查是否已无子对话框，无则关闭
        if (zipViewModel.isSelectingZipPath()) {
            scheduleDismissCheck()
        }
    }

}
