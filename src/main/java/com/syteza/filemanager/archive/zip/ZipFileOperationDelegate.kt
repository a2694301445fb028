/*
 * Interface whose implementers supply startZip; zip and zipComplete have default bodies. zip
 * splits the selection into file paths and DocumentFiles and opens a ZipDialogFragment in the
 * fragment's child manager under tag "zip". zipComplete does nothing unless overridden.
 */
package com.syteza.filemanager.archive.zip

import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment

import com.syteza.filemanager.absstorage.FileInfo

/**
 * 压缩文件操作
 */
interface ZipFileOperationDelegate {

    /**
     * 开始压缩
     */
    fun startZip()

    /**
     * 弹出压缩配置对话框，创建一个新的压缩文件
     */
    fun zip(fragment: Fragment, fileList: List<FileInfo>) {
        val fileListPaths = arrayListOf<String>()
        val treeDocumentFileList = arrayListOf<DocumentFile>()
        fileList.forEach {
            val filePath = it.filePath
            fileListPaths.add(filePath)
            // Entries without a documentFile add only their path, so the two lists can differ in
            // length and need not line up by index.
            if (it.documentFile != null) treeDocumentFileList.add(it.documentFile!!)
        }
        val zipDialogFragment = ZipDialogFragment.newInstance(fileListPaths, treeDocumentFileList)
        zipDialogFragment.show(fragment.childFragmentManager, "zip")
    }

    /**
     * 压缩完成
     */
    fun zipComplete(result: Any?) {
    }

}
