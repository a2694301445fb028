/*
 * Hosts one archive extraction inside a dialog fragment and, based on ArchiveViewModel flows,
 * shows child dialogs for password entry, progress and the final result. The archive Uri and
 * target path arrive as fragment arguments, and onViewCreated builds the view model from them. It
 * then re-attaches listeners on any restored child dialog and starts three collectors, each active
 * only while the view lifecycle is at least STARTED. Progress events are sampled and routed to a
 * cached or restored progress dialog. A failed result shows a toast unless it was a cancel, then
 * closes the host.
 */
package com.syteza.filemanager.archive.unzip

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.archive.ViewModelType
import com.syteza.filemanager.archive.ArchiveViewModel
import com.syteza.filemanager.archive.UnzipCanceledException
import com.syteza.filemanager.archive.UnzipInvalidFileException
import com.syteza.filemanager.archive.zip.BaseOperationHostingDialogFragment
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.requiredArgument
import java.io.File
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

class UnzipDialogFragment : BaseOperationHostingDialogFragment() {

    //压缩文件的uri
    var zipFileUri by requiredArgument<Uri>()

    // 解压缩目标路径
    var unzipTargetPath by requiredArgument<String>()

    /**
     * Assigned in onViewCreated. The progress listener and all collectors read it, so none of them
     * may run before that assignment.
     */
    private lateinit var archiveViewModel: ArchiveViewModel

    /**
     * Only logs. No cleanup happens here.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inside apply, unzipTargetPath resolves to the UNZIP type's own property, so the
        // fragment's value has to be named through this@UnzipDialogFragment.
        val type = ViewModelType.UNZIP().apply {
            unzipTargetPath = this@UnzipDialogFragment.unzipTargetPath
        }
        // The Uri and the type are passed as Koin parameters in that order, so the view model
        // definition must expect them in the same order.
        archiveViewModel = getViewModel<ArchiveViewModel> {
            parametersOf(zipFileUri, type)
        }

        // Listener lambdas are not restored with a recreated child fragment, so each kind of child
        // dialog gets its listener set again here.
        resetPasswordDialogFragmentCancelListenerIfNeed()
        resetProgressDialogFragmentCancelListenerIfNeed()
        resetResultDialogFragmentCancelListenerIfNeed()

        // Collectors start only after the view model and the restored listeners are in place.
        addObserverForShowPasswordDialogFlow()
        addObserverForUnzipResultSharedFlow()
        addObserverForUnzipProgress()
    }

    /**
     * Confirming the password dialog closes the whole host, not just the child.
     */
    private fun resetPasswordDialogFragmentCancelListenerIfNeed() {
        // 强杀进程后重新进入该界面时，恢复输入密码弹窗点击事件
        val fragment = childFragment
        if (fragment is InputPasswordDialogFragment) {
            fragment.setConfirmListener {
                dismiss()
            }
        }

    }

    /**
     * Confirming here only asks the view model to cancel. The host closes later, if the result
     * flow then delivers a failure.
     */
    private fun resetProgressDialogFragmentCancelListenerIfNeed() {
        // 强杀进程后重新进入该界面时，恢复进度弹窗点击事件
        val fragment = childFragment
        if (fragment is ProgressDialogFragment) {
            fragment.setConfirmListener {
                archiveViewModel.cancelUnzip()
            }
        }
    }

    private fun resetResultDialogFragmentCancelListenerIfNeed() {
        // 强杀进程后重新进入该界面时，恢复结果弹窗点击事件
        val fragment = childFragment
        if (fragment is ResultDialogFragment) {
            fragment.setConfirmListener {
                dismiss()
            }
        }
    }


    companion object {

        private const val TAG = "UnzipDialogFragment"

        fun newInstance(
            zipFilePath: String,
            unzipTargetPath: String
        ): UnzipDialogFragment {
            val fragment = UnzipDialogFragment()
            fragment.zipFileUri = Uri.fromFile(File(zipFilePath))
            fragment.unzipTargetPath = unzipTargetPath
            return fragment
        }
    }

    private fun showProgressDialogFragment() {
        val title = getString(R.string.unzip_title)
        val progressDialogFragment = ProgressDialogFragment.newInstance(title, getString(R.string.press_back_unziping))
        // Same cancel behaviour as the restored case, so fresh and recreated progress dialogs act
        // alike.
        progressDialogFragment.setConfirmListener {
            archiveViewModel.cancelUnzip()
        }
        showChildFragment(progressDialogFragment)

        // Cached so that later progress updates reach this dialog without looking up childFragment
        // again.
        progressDialog = progressDialogFragment
    }


    /**
     * Stays null until a progress dialog is first shown or adopted. Nothing in this class resets
     * it.
     */
    private var progressDialog: ProgressDialogFragment? = null

    private fun showUnzipSuccessDialog(unzippedPath: String) {
        LogUtil.d(TAG, "unzippedPath: $unzippedPath")
        val title = getString(R.string.extract_success)
        val description =
            getString(R.string.save_in, unzippedPath)
        val resultDialogFragment =
            ResultDialogFragment.newInstance(title, description, unzippedPath)
        // Confirming the success dialog closes the host as well.
        resultDialogFragment.setConfirmListener {
            dismiss()
        }
        showChildFragment(resultDialogFragment)
    }

    private fun addObserverForShowPasswordDialogFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission is destructured: the first component is the wrong-password type
                // and the third is the file items, while the second is ignored. Every emission
                // creates a new password dialog.
                archiveViewModel.passwordDialogFlow()
                    .collect { (wrongPasswordType, _, fileItems) ->
                        val inputPasswordDialogFragment =
                            InputPasswordDialogFragment.newInstance(wrongPasswordType, fileItems)
                        inputPasswordDialogFragment.setConfirmListener {
                            dismiss()
                        }
                        showChildFragment(inputPasswordDialogFragment)
                    }
            }
        }
    }

    private fun addObserverForUnzipProgress() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                //该sharedFlow用来更新进度对话框的更新
                archiveViewModel.unzipProgressFlow()
                    .sample(300L)
                    .collect { progressInfo ->
                        if (!archiveViewModel.shouldShowProgress()) return@collect
                        // 恢复时尝试复用已存在的进度弹窗
                        if (progressDialog == null) {
                            // After recreation the cache is null, but a restored
                            // ProgressDialogFragment may already be showing. Reusing it avoids
                            // stacking a second progress dialog.
                            val existing = childFragment
                            if (existing is ProgressDialogFragment) {
                                progressDialog = existing
                            } else {
                                showProgressDialogFragment()
                            }
                        }
                        // Each update passes the file position and the byte counts, so the dialog
                        // can show either kind of progress.
                        progressDialog?.updateProgress(
                            progressInfo.currentIndex,
                            progressInfo.totalFiles,
                            progressInfo.bytesDone,
                            progressInfo.totalBytes
                        )
                    }
            }
        }

    }


    private fun addObserverForUnzipResultSharedFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                //获取解压压结果
                archiveViewModel.unzipResultFlow()
                    .collect { result ->
                        if (result.isSuccess) {
                            // If a success carries a null path, the success dialog is shown with
                            // an empty path.
                            val unzippedPath = result.getOrNull()
                            LogUtil.d(TAG, "解压成功：$unzippedPath")
                            showUnzipSuccessDialog(unzippedPath ?: "")
                        } else {
                            //仅当解压不是用户主动取消时才显示解压失败
                            val exception = result.exceptionOrNull()
                            // A user cancel ends silently. An invalid archive gets its own
                            // message, and every other failure gets the generic one.
                            if (exception !is UnzipCanceledException) {
                                if (exception is UnzipInvalidFileException) {
                                    ToastUtil.showToastMessage(
                                        context,
                                        getString(R.string.invalid_zip_file)
                                    )
                                } else {
                                    ToastUtil.showToastMessage(
                                        context,
                                        getString(R.string.unzip_failed)
                                    )
                                }
                            }
                            // Runs for every failure, including a cancel, so the host never stays
                            // open after a failed result.
                            dismiss()
                        }
                    }
            }

        }
    }
}
