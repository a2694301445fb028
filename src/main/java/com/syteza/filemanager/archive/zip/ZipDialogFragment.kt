package com.syteza.filemanager.archive.zip

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.archive.unzip.ProgressDialogFragment
import com.syteza.filemanager.fileCategory.FileActionView
import com.syteza.filemanager.utils.ToastUtil
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.sample

internal class ZipDialogFragment {
    /**
     * 收集压缩进度更新事件
     *
     * 功能说明：
     * 1. 仅在压缩中时更新进度UI
     * 2. 处理实例复用场景（避免重复创建）
     *
     * @param minActiveState 生命周期状态
     */
    private suspend fun Fragment.addObserverForUnzipProgress(minActiveState: Lifecycle.State,) {
        // repeatOnLifecycle cancels the collection when the view lifecycle drops below
        // minActiveState and restarts it on return, so no update reaches a destroyed view.
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            // sample(300L) passes at most the latest progress value per 300 ms window, limiting
            // dialog redraws; intermediate values are dropped.
            getZipViewModel().progressFlow
                .sample(300L)
                .collect(UnzipProgressCollector(this@ZipDialogFragment))
        }
    }
    private class UnzipProgressCollector(private val fragment: ZipDialogFragment) : FlowCollector<ZipViewModel.ZipProgress> {
        override suspend fun emit(value: ZipViewModel.ZipProgress) {
            val zipProgress = value
            // Progress values that arrive after zipping has ended are ignored, so a late emission
            // cannot reopen a dismissed progress dialog.
            if (!fragment.getZipViewModel().isZipping()) return

            // 查找或复用已存在的进度弹窗
            if (fragment.getProgressDialog() == null) {
                // After recreation the child dialog fragment survives while the stored reference
                // is null; rebinding it prevents a second progress dialog from being shown.
                if (fragment.getChildFragment() != null && fragment.getChildFragment() is ProgressDialogFragment) {
                    // 实例重建时重新绑定现有弹窗
                    fragment.setProgressDialog(fragment.getChildFragment() as ProgressDialogFragment)
                } else {
                    // 新建进度弹窗
                    fragment.showProgressDialog()
                }
            }

            // 更新进度显示
            fragment.getProgressDialog()?.updatePercentProgress(zipProgress.zippedBytes, zipProgress.totalBytes, zipProgress.progress)
        }
    }

    /**
     * 收集压缩结果
     *
     * 事件处理流程：
     * 1. 通知父Fragment压缩结果
     * 2. 成功：显示结果弹窗
     * 3. 失败：显示Toast提示并关闭弹窗
     * 4. 取消：仅关闭弹窗
     *
     * @param minActiveState 生命周期状态
     */
    private suspend fun Fragment.addObserverForUnzipResultSharedFlow(minActiveState: Lifecycle.State,) {
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            getZipViewModel().resultFlow
                .collect(UnzipResultCollector(this@ZipDialogFragment))
        }
    }
    private class UnzipResultCollector(private val fragment: ZipDialogFragment) : FlowCollector<Result<String>> {
        override suspend fun emit(value: Result<String>) {
            val result = value

            (fragment.getParentFragment() as? ZipTaskCallback)?.onResult(result)
            (fragment.getParentFragment() as? FileActionView)?.onResult(result)
            if (result.isSuccess) {
                // 压缩成功：显示结果弹窗
                val path: String? = result.getOrNull()
                LogUtil.d("ZipDialogFragment", "压缩成功：$path")
                // A null path still opens the success dialog, with an empty string.
                fragment.showUnzipSuccessDialog(path ?: "")
            } else {
                // 压缩失败/取消：关闭当前弹窗
                if (result.exceptionOrNull() !is ZipCanceledException) {
                    ToastUtil.showToastMessage(fragment.getContext(), fragment.getString(R.string.zui_m_zip_failure_tips))
                }
                fragment.dismiss()
            }
            // Tracking runs for success, failure and cancel alike.
            fragment.trackCompressResult(result)
        }
    }
    /**
     * 收集选择压缩路径的信号，收到后打开路径选择
     *
     * @param minActiveState 生命周期状态
     */
    private suspend fun Fragment.collectSelectZipPathSignal(minActiveState: Lifecycle.State,) {
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            getZipViewModel().selectedZipPathSignal.collect(SelectedBooleanCollector(this@ZipDialogFragment))
        }
    }
    private class SelectedBooleanCollector(private val fragment: ZipDialogFragment) : FlowCollector<Boolean> {
        /**
         * The Boolean value is not read; every emission opens path selection, whether true or
         * false.
         */
        override suspend fun emit(value: Boolean) {
            fragment.openPathSelection()
        }
    }
    /**
     * 收集用户选择的压缩路径并交给弹窗处理
     *
     * @param minActiveState 生命周期状态
     */
    private suspend fun Fragment.addObserverForSelectedZipPathFlow(minActiveState: Lifecycle.State,) {
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
            getZipViewModel().selectedZipPath.collect(SelectedZipPathCollector(this@ZipDialogFragment))
        }
    }
    private class SelectedZipPathCollector(private val fragment: ZipDialogFragment) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            val selectedPath = value
            LogUtil.d("ZipDialogFragment", "handleSelectZipPath")

            fragment.onPathSelected(selectedPath)
        }
    }
}
