/*
 * Sends each file operation to AndroidDataAccess when AndroidDataAccess.isAndroidDataPath accepts
 * the path, and to plain java.io.File otherwise. The operations are directory creation, deletion,
 * existence checks and picking a free file name. A free name is found by adding _1, _2 and so on
 * before the extension until the name is not taken. The object also maps numeric document subtypes
 * to lists of file extensions and tests an extension against them.
 */
package com.syteza.filemanager.mirror.utils

import android.content.Context
import android.provider.DocumentsContract
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.AppLogger
import java.io.File
import java.io.FileNotFoundException

object FileHelper {

    /**
     * Returns whether a directory was made. On the document path that means createDocument
     * returned a Uri; on the local path mkdirs returns false if the directory already exists.
     */
    @Throws(FileNotFoundException::class)
    fun createDirectory(
        context: Context = ContextUtil.getContext(),
        targetFilePath: String,
        directoryName: String,
    ): Boolean {
        return if(AndroidDataAccess.isAndroidDataPath(targetFilePath)) {
            val documentUri = AndroidDataAccess.toUri(targetFilePath)
            val documentFile = DocumentsContract.createDocument(context.contentResolver, documentUri, DocumentsContract.Document.MIME_TYPE_DIR, directoryName)
            documentFile != null
        } else {
            File("${targetFilePath}/${directoryName}").mkdirs()
        }
    }

    @JvmStatic
    fun deleteFile(context: Context, filePath: String) {
        // Blank paths are ignored, and any failure below is logged rather than thrown, so callers
        // get no signal that deletion failed.
        if (filePath.isBlank()) {
            return
        }
        try {
            if (!AndroidDataAccess.isAndroidDataPath(filePath)) {
                // deleteRecursively removes a directory together with its contents; its result is
                // not checked.
                File(filePath).deleteRecursively()
            } else {
                AndroidDataAccess.deleteFile(context, filePath)
            }
        } catch (e: Throwable) {
            AppLogger.error("FileHelper", "delete failed: $filePath, $e")
        }
    }

    @JvmStatic
    fun getExtensionsBySubType(subType: Int): List<String> {
        // Subtypes 0 and -1 give the full document list, and 40 to 44 each give one family. Any
        // other value gives the full list without pdf, doc, docx, xls, xlsx, ppt and pptx.
        return when (subType) {
            0, -1 -> listOf(
                "dot",
                "pdf",
                "csv",
                "xla",
                "xlc",
                "xlm",
                "xlt",
                "xlw",
                "doc",
                "ppt",
                "pot",
                "pps",
                "vdx",
                "vsd",
                "vss",
                "vst",
                "vsw",
                "vsx",
                "vtx",
                "xls",
                "epub",
                "html",
                "docx",
                "pptx",
                "xlsx",
                "rp"
            )
            40 -> listOf("doc","docx")
            41 -> listOf("xls","xlsx")
            42 -> listOf("ppt","pptx")
            43 -> listOf("pdf")
            44 -> listOf("vsd", "vss", "vst", "vdx", "vsx", "vtx")
            else -> listOf(
                "dot",
                "csv",
                "xla",
                "xlc",
                "xlm",
                "xlt",
                "xlw",
                "pot",
                "pps",
                "vdx",
                "vsd",
                "vss",
                "vst",
                "vsw",
                "vsx",
                "vtx",
                "epub",
                "html",
                "rp")
        }
    }

    @JvmStatic
    fun fileExists(
        context: Context = ContextUtil.getContext(),
        filePath: String
    ): Boolean {
        return if (AndroidDataAccess.isAndroidDataPath(filePath)) {
            // A path that AndroidDataAccess cannot resolve to a document is reported as not
            // existing.
            val file = AndroidDataAccess.getSingleDocumentFile(context, filePath) ?: return false
            file.exists()
        } else {
            val file = File(filePath)
            file.exists()
        }
    }

    @JvmStatic
    fun isFileOfSubType(subType: Int, fileExt: String): Boolean {
        // Matching is exact and case-sensitive against bare extensions, so for subtype 43 "pdf"
        // matches while "PDF" or ".pdf" does not.
        return getExtensionsBySubType(subType).contains(fileExt)
    }

    /**
     * Returns fileName unchanged when it is free, otherwise the first free numbered variant in the
     * same directory. For an existing report.pdf it tries report_1.pdf, then report_2.pdf, and so
     * on.
     */
    private fun getUniqueLocalFileName(targetFilePath: String, fileName: String): String {
        val outFile = File(targetFilePath, fileName)

        if (!outFile.exists()) {
            return fileName
        }
        val parent = outFile.parent
        var fileExt = outFile.extension
        var baseName = outFile.nameWithoutExtension
        // An extension longer than 7 characters that FileUtils.hasMimeType does not accept is
        // treated as part of the name, so data.abcdefgh becomes data.abcdefgh_1.
        if (!FileUtils.hasMimeType(fileExt) && fileExt.length > 7) {
            fileExt = ""
            baseName = fileName
        }

        LogUtil.d("FileHelper", "rename file:${outFile.absolutePath} parent: $parent nameWithoutExtension: $baseName")
        var num = 1
        while (true) {
            //文件名没有扩展名
            val renamedFile = if (fileExt.isEmpty()) {
                File(parent, "${fileName}_$num")
                //文件名有扩展名
            } else {
                File(parent, "${baseName}_$num.${fileExt}")
            }
            if (!renamedFile.exists()) {
                return renamedFile.name
            }
            num+=1
        }
    }

    /**
     * Uses the same numbering scheme as getUniqueLocalFileName, but checks existence through
     * document lookups. A name with no resolvable document counts as free on the first check.
     */
    private fun getUniqueDocumentFileName(targetFilePath: String, fileName: String): String {
        val context = ContextUtil.getContext()
        val documentFile = AndroidDataAccess.getSingleDocumentFile(context, "$targetFilePath/$fileName")
        if(documentFile == null || !documentFile.exists()) {
            return fileName
        }
        val outFile = File("${targetFilePath}/${fileName}")
        val parent = outFile.parent
        var fileExt = outFile.extension
        var baseName = outFile.nameWithoutExtension

        if (!FileUtils.hasMimeType(fileExt) && fileExt.length > 7) {
            fileExt = ""
            baseName = fileName
        }
        var num = 1
        while (true) {
            //文件名没有扩展名
            val renamedFile = if (fileExt.isEmpty()) {
                File(parent, "${baseName}_$num")
                //文件名有扩展名
            } else {
                File(parent, "${baseName}_$num.${fileExt}")
            }

            with(ContextUtil.getContext()) {
                val outFileDocumentFile =
                    AndroidDataAccess.getSingleDocumentFile(this, renamedFile.path)
                // A candidate is returned only when its document lookup succeeds and reports that
                // it does not exist; otherwise the counter moves on.
                if (outFileDocumentFile?.exists() == false) {
                    return renamedFile.name
                } else {
                    num+=1
                }
            }
        }
    }

    @JvmStatic
    fun getUniqueFileName(targetFilePath: String, fileName: String): String {
        return if(AndroidDataAccess.isAndroidDataPath(targetFilePath)) {
            getUniqueDocumentFileName(targetFilePath, fileName)
        } else {
            getUniqueLocalFileName(targetFilePath, fileName)
        }
    }
}
