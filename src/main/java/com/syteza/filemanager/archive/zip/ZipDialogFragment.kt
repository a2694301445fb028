/*
 * Drives a file-compression flow by hosting one child dialog at a time: a config dialog, then a
 * progress dialog, then a result dialog. Choosing where to save goes through
 * PathSelectionsActivity. Its answer comes back on a private EventBus, enters ZipViewModel through
 * selectZipPath, and returns as a selectedPathFlow emission that starts createZip. Progress and
 * result flows from the view model are collected while the view is at least STARTED and drive the
 * dialog swaps. The fragment registers on the bus just before the activity opens and unregisters
 * on every onResume.
 */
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
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.requiredArgument
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel
import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.sample

class ZipDialogFragment : BaseOperationHostingDialogFragment() {

    companion object {
        /**
         * One bus instance, created on first use and shared by every ZipDialogFragment, so path
         * events stay separate from any other EventBus instance.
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
            // The documents go into a static field on ZipViewModel rather than into this fragment,
            // so the last call to newInstance wins for all instances.
            ZipViewModel.selectedDocuments = treeDocumentFiles
            val fragment = ZipDialogFragment()
            fragment.zipFileList = fileList
            return fragment
        }

    }

    /**选择的需要压缩的文件列表*/
    var zipFileList by requiredArgument<List<String>>()

    /**
     * Resolved through Koin on first access, which must happen after the fragment is attached.
     */
    private val zipViewModel: ZipViewModel by lazy {
        getViewModel<ZipViewModel>()
    }

    /**
     * Caches the shown progress dialog. A recreated fragment starts with null and rebinds in
     * UnzipProgressCollector.
     */
    private var progressDialog: ProgressDialogFragment? = null

    /**
     * Each emission opens the path picker. repeatOnLifecycle cancels collection below STARTED and
     * restarts it when STARTED is reached again.
     */
    private fun addObserverForSelectZipPath() {
        val state = Lifecycle.State.STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
                zipViewModel.pathSelectingFlow.collect(SelectedBooleanCollector(this@ZipDialogFragment))
            }
        }

    }

    private fun addObserverForSelectedZipPathFlow() {
        // Unlike the other observers, launchWhenStarted suspends rather than cancels the collector
        // while below STARTED, so a pending path is handled on return.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            zipViewModel.selectedPathFlow.collect(SelectedZipPathCollector(this@ZipDialogFragment))
        }
    }

    private fun addObserverForUnzipProgress() {
        val state = Lifecycle.State.STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
                // Only the latest value in each 300 ms window is passed on; progress emitted every
                // 50 ms yields about one dialog update per six emissions.
                zipViewModel.progressFlow
                    .sample(300L)
                    .collect(UnzipProgressCollector(this@ZipDialogFragment))
            }
        }
    }

    private fun addObserverForUnzipResultSharedFlow() {
        val state = Lifecycle.State.STARTED
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(state) {
                zipViewModel.resultFlow.collect(UnzipResultCollector(this@ZipDialogFragment))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //显示设置对话框（只作一次）
        if (savedInstanceState == null) {
            showConfigDialog()
        }
        // Listeners set through setters are not restored with a recreated child dialog, so each
        // possible child type gets its listener again.
        resetConfigDialogFragmentCancelListenerIfNeed()

        resetProgressDialogFragmentCancelListenerIfNeed()

        resetResultDialogFragmentCancelListenerIfNeed()

        // All four collectors are bound to the view lifecycle, so they stop with the view and
        // never outlive it.
        addObserverForUnzipProgress()

        addObserverForUnzipResultSharedFlow()

        addObserverForSelectZipPath()

        addObserverForSelectedZipPathFlow()
    }

    private fun scheduleDismissCheck() {
        // The 100 ms delay gives child dialogs time to be restored or shown before childFragment
        // is checked; with none present the host closes.
        val h = Handler(Looper.getMainLooper())
        h.postDelayed({
            if (childFragment == null) {
                dismiss()
            }
        }, 100)
    }

    private fun openPathSelectionActivity() {
        // Registration must precede startActivity so the activity's path event has a subscriber.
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
        // Parent callbacks run before createZip starts, and each runs only if the parent
        // implements that interface.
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
        eventBusTag: EventBusTag,
    ) {
        // Other tags on the shared bus are ignored.
        if (eventBusTag.tag == "select_zip_path") {
            // A null content ends handling, so no path is forwarded.
            val path = eventBusTag.content as String? ?: return
            LogUtil.d("ZipDialogFragment", "out selectPath: $path")
            zipViewModel.selectZipPath(path)
        }
    }

    private fun registerEventBus() {
        // Failures are only logged, leaving path selection without a subscriber.
        try {
            if (!getEventBus().isRegistered(this)) {
                getEventBus().register(this)
            }
        } catch (e: Exception) {
            AppLogger.error("ZipDialogFragment", "registerSelectZipPathEventBus failed: $e")
        }
    }

    /**重置配置界面取消按钮的回调*/
    private fun resetConfigDialogFragmentCancelListenerIfNeed() {
        // The safe cast makes this a no-op when the current child is another type or absent.
        val configFragment = childFragment as? ZipFileConfigDialogFragment
        configFragment?.setDismissListener {
            dismiss()
        }
    }

    private fun resetProgressDialogFragmentCancelListenerIfNeed() {
        // Same cancel behaviour as showProgressDialogFragment, reapplied to a restored progress
        // dialog.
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
        // Dismissing the config dialog closes this host as well.
        val configDialog = ZipFileConfigDialogFragment.createInstance(zipFileList)
        configDialog.setDismissListener { dismiss() }
        showChildFragment(configDialog)
    }

    private fun showProgressDialogFragment() {
        val name = getString(R.string.zip_title)
        val progressDialog = ProgressDialogFragment.newInstance(
            name,
            getString(R.string.zip_progress_condition_msg)
        )
        // Confirm on the progress dialog cancels compression. The resulting failure reaches
        // UnzipResultCollector, which skips the failure toast for ZipCanceledException.
        progressDialog.setConfirmListener {
            zipViewModel.cancelZipping()
            ToastUtil.showToastMessage(context, getString(R.string.zip_canceled_msg))
        }
        showChildFragment(progressDialog)
        // Stored so later progress emissions update this dialog instead of creating another.
        this.progressDialog = progressDialog
    }

    private fun showUnzipSuccessDialog(zippedPath: String) {
        val state = getString(R.string.zip_success)
        val msg = getString(R.string.zip_save_in, zippedPath)
        // The saved path is passed both in the message and as its own argument.
        val resultFragment = ResultDialogFragment.newInstance(state, msg, zippedPath)
        resultFragment.setConfirmListener {
            dismiss()
        }
        showChildFragment(resultFragment)
    }

    private fun reportCompressResult(result: Result<*>) {
        // Success maps to "T", failure to "F". msg is empty on success or when the exception has
        // no message.
        val resultInfo = if (result.isSuccess) "T" else "F"
        val msg = result.exceptionOrNull()?.message ?: ""
        Tracker.trackMapEvent(
            "R", "compress_file", hashMapOf(
                "result" to resultInfo,
                "msg" to msg
            )
        )
    }

    private fun unregisterEventBus() {
        // Checked first so a repeated unregister does not act on an unregistered subscriber.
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
        // Returning from the picker resumes this fragment, so the bus subscription lasts only
        // while the activity is in front.
        unregisterEventBus()
        //正在挑选压缩路径时，延迟检查是否已无子对话框，无则关闭
        if (zipViewModel.isSelectingZipPath()) {
            scheduleDismissCheck()
        }
    }

    private class UnzipProgressCollector(private val fragment: ZipDialogFragment) : FlowCollector<ZipViewModel.ZipProgress> {
        override suspend fun emit(value: ZipViewModel.ZipProgress) {
            val zipProgress = value
            // Emissions arriving while no compression is running are dropped, so no progress
            // dialog appears then.
            if (!fragment.zipViewModel.isZipping()) return

            // 查找或复用已存在的进度弹窗
            if (fragment.progressDialog == null) {
                // After recreation the field is null but a restored progress dialog may exist;
                // reusing it avoids stacking a second one.
                if (fragment.childFragment != null && fragment.childFragment is ProgressDialogFragment) {
                    // 实例重建时重新绑定现有弹窗
                    fragment.progressDialog = fragment.childFragment as ProgressDialogFragment
                } else {
                    // 新建进度弹窗
                    fragment.showProgressDialogFragment()
                }
            }

            // 更新进度显示
            fragment.progressDialog?.updatePercentProgress(zipProgress.zippedBytes, zipProgress.totalBytes, zipProgress.progress)
        }
    }

    private class UnzipResultCollector(private val fragment: ZipDialogFragment) : FlowCollector<Result<String>> {
        override suspend fun emit(value: Result<String>) {
            val result = value

            (fragment.getParentFragment() as? ZipTaskCallback)?.onResult(result)
            (fragment.getParentFragment() as? FileActionView)?.onResult(result)
            // A parent implementing both interfaces receives the result twice, once through each
            // callback.
            if (result.isSuccess) {
                // 压缩成功：显示结果弹窗
                val path: String? = result.getOrNull()
                LogUtil.d("ZipDialogFragment", "压缩成功：$path")
                // A null success value is shown as an empty path.
                fragment.showUnzipSuccessDialog(path ?: "")
            } else {
                // 压缩失败/取消：关闭当前弹窗
                if (result.exceptionOrNull() !is ZipCanceledException) {
                    // The toast appears only for real failures; user cancellation closes silently.
                    ToastUtil.showToastMessage(fragment.getContext(), fragment.getString(R.string.zui_m_zip_failure_tips))
                }
                fragment.dismiss()
            }
            // Tracking runs for both success and failure, after the dialogs are updated.
            fragment.reportCompressResult(result)
        }
    }

    private class SelectedBooleanCollector(private val fragment: ZipDialogFragment) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The Boolean value is ignored; any emission, true or false, opens the picker.
            fragment.openPathSelectionActivity()
        }
    }

    private class SelectedZipPathCollector(private val fragment: ZipDialogFragment) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            val selectedPath = value
            LogUtil.d("ZipDialogFragment", "handleSelectZipPath")

            // Runs the parent callbacks and starts compression to the chosen path.
            fragment.notifyPathSelected(selectedPath)
        }
    }
}
