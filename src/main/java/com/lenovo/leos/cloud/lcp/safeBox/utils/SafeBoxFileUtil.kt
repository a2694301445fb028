/*
 * Hides files inside a safe box. Names become a header string plus URL-safe Base64 text, and
 * contents are copied with every byte XORed with 10 and framed by the same content string at the
 * head and tail. encodeName and decodeName undo each other unless the encoded name would exceed
 * 255 UTF-8 bytes, in which case the stem is shortened first. encodeFileAddHeadAndTail and
 * decodeFileRemoveHeadAndTail must be given the same content string. packSecretInfo recovers the
 * original size by subtracting twice the Base64 user id length, and the rename helpers search for
 * a free "_n" suffix.
 */
package com.lenovo.leos.cloud.lcp.safeBox.utils

import android.util.Log
import com.lenovo.leos.cloud.lcp.R
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDataBase
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.resources.LsfWrapper
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import app.network2.CloseUtils

class SafeBoxFileUtil {
    companion object {
        const val TAG = "SafeBoxFileUtil"
        /**
         * Chunk size for reading and XOR-ing in both copy directions.
         */
        private const val BUFFER = 32 * 1024
        /**
         * Since x xor 10 xor 10 equals x, the same key both encodes and decodes content bytes.
         */
        private const val salt = 10

        fun getSecretFileHeader(): String {
            return  ContextUtil.getContext().getString(R.string.secret_file_header_text)
        }

        fun encodeName(name: String): String {
            // The header is prepended unencoded, so decodeName must strip it before Base64
            // decoding.
            var eName: String = getSecretFileHeader() + Base64Util.encodeWithUrlEncoder(name.toByteArray())
            LogUtil.d(TAG, "encodeName eName size:" + eName.toByteArray(Charsets.UTF_8).size,true)
            // Worked example: a 300-byte eName gives size 45, so the stem is cut to its byte
            // length minus 55 and re-encoded with the extension kept; the extra 10 bytes allow for
            // Base64 growth.
            if (eName.toByteArray(Charsets.UTF_8).size > 255) {
              val size =  eName.toByteArray(Charsets.UTF_8).size - 255
                val suffix = name.substringAfterLast(".")
                var subName = name.substringBeforeLast(".")
              // subString keeps whole chars while the running byte count stays within the limit,
              // so a multibyte char is never split.
              subName = subString(subName,0,subName.toByteArray(Charsets.UTF_8).size - (size + 10),"UTF-8")
                LogUtil.d(TAG, "encodeName eName than size:" + size,true)
               val  newName = subName + "."+ suffix
                eName =  getSecretFileHeader() + Base64Util.encodeWithUrlEncoder(newName.toByteArray())
            }
            LogUtil.d(TAG, "encodeName eName final size:" + eName.toByteArray(Charsets.UTF_8).size,true)

            return eName
        }

        fun decodeName(name: String): String {
            // Every occurrence of the header is removed, not only a leading one, before the
            // remainder is Base64-decoded.
            return String(Base64Util.decodeWithUrlDecoder(name.replace(getSecretFileHeader(), "")))
        }

        fun createPlaceHolderFile(targetPath: String) {
            // The marker file is named by a string resource and placed directly inside targetPath;
            // missing parent directories are created first, and an existing marker is left as is.
            val placeHolderFile = File(targetPath + File.separator + ContextUtil.getContext().getString(R.string.tips_local_file_important))
            val parent = placeHolderFile.parentFile
            if (!parent.exists()) {
                parent.mkdirs()
            }
            if (!placeHolderFile.exists()) {
                placeHolderFile.createNewFile()
            }
        }

        fun createPlaceHolderInDir() {
            createPlaceHolderFile(SafeBoxOperate.rootPath)
            createPlaceHolderFile(SafeBoxOperate.dbPath)
            // The cover directory only gets a marker while a user is logged in.
            if (LsfWrapper.isLoggedIn()) {
                createPlaceHolderFile(SafeBoxOperate.getInstance().coverPath)
            }
        }

        /**
         * 文件内容处理逻辑：
         * 1、头部写入content
         * 2、数据的每个字节与salt异或
         * 3、尾部写入content
         */
        @Throws(FileNotFoundException::class)
        fun encodeFileAddHeadAndTail(file: File, content: String, targetFile: File): Boolean {
            val data = ByteArray(BUFFER)
            val writeData = ByteArray(BUFFER)
            val inputStream = BufferedInputStream(FileInputStream(file), BUFFER)
            var outputFile: RandomAccessFile? = null
            try {
                outputFile = RandomAccessFile(targetFile, "rw")

                //写入文件头
                outputFile.seek(0)
                // writeBytes keeps only the low eight bits of each char, so the head is
                // content.length bytes long only for single-byte text such as Base64.
                outputFile.writeBytes(content)

                var readLength = inputStream.read(data, 0, BUFFER)

                while (readLength != -1) {
                    // The whole buffer is XOR-ed but only readLength bytes are written, so
                    // leftovers from an earlier read never reach the output.
                    for (index in 0 until BUFFER) {
                        writeData[index] = (data[index].toInt() xor salt).toByte()
                    }
                    outputFile.write(writeData, 0, readLength)
                    readLength = inputStream.read(data, 0, BUFFER)
                }

                //写入文件尾部
                outputFile.seek(outputFile.length())
                outputFile.writeBytes(content)
                return true
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtil.w(TAG, "encodeFileAddHeadAndTail:" + e.message)
            } finally {
                CloseUtils.closeQuietly(inputStream)
                CloseUtils.closeQuietly(outputFile)
            }
            return false
        }

        @Throws(IOException::class)
        fun decodeFileRemoveHeadAndTail(
            file: File,
            oriSize: Long?,
            content: String,
            targetFile: File
        ): Boolean {
            var cont = content
            //加密文件比原文件多8字节时，头尾内容按"0"的base64计算
            if (oriSize != null && file.length() - oriSize == 8L) {
                cont = Base64Util.encodeWithUrlEncoder("0".toByteArray())
            }

            LogUtil.d(TAG, "decodeFileRemoveHeadAndTail header " + file.length()
                        + " - " + oriSize + " content: " + cont)
            val data = ByteArray(BUFFER)
            val writeData = ByteArray(BUFFER)
            val inputStream = FileInputStream(file)
            //跳过文件头
            var byLength = file.length() - 2 * cont.toByteArray().size
            // If nothing can be skipped, as with an empty file, no output is produced and false is
            // returned.
            if (inputStream.skip(cont.toByteArray().size.toLong()) > 0) {
                var bufferInputStream: BufferedInputStream? = null
                var outFile: RandomAccessFile? = null
                try {
                    val buf = BufferedInputStream(inputStream, BUFFER)
                    bufferInputStream = buf
                    outFile = RandomAccessFile(targetFile, "rw")
                    var realLength = buf.read(data, 0, BUFFER)
                    while (realLength != -1) {
                        var decodetLen = realLength
                        // Clamping to the remaining payload keeps tail bytes out of the output;
                        // once byLength reaches 0, later reads write nothing.
                        if (realLength > byLength) {
                            decodetLen = byLength.toInt()
                        }
                        for (index in 0 until decodetLen) {
                            writeData[index] = (data[index].toInt() xor salt).toByte()
                        }
                        outFile.write(writeData, 0, decodetLen)
                        byLength -= decodetLen
                        realLength = bufferInputStream.read(data, 0, BUFFER)
                    }
                    return true
                } catch (e: IOException) {
                    e.printStackTrace()
                    LogUtil.w(TAG, "decodeFileRemoveHeadAndTail:" + e.message)
                } finally {
                    CloseUtils.closeQuietly(bufferInputStream)
                    CloseUtils.closeQuietly(outFile)
                }
            }
            return false
        }

        /**
         * Returns the file unchanged when it does not exist. Otherwise it tries name_1, name_2 and
         * so on in the same folder, with the header removed from the stem, until a free name is
         * found.
         */
        fun renameIfNeed(file: File): File {
            var newFile = file
            if (newFile.exists()) {
                Log.d(TAG, "rename file:" + newFile.absolutePath)
                val path = newFile.parent
                val ext = newFile.extension
                val name = newFile.nameWithoutExtension.replace(
                    getSecretFileHeader(),
                    ""
                )
                val isDir = newFile.isDirectory
                var i = 1
                do {
                    // Directories and names without a dot get no extension appended.
                    newFile = if (isDir || !file.name.contains(".")) {
                        File(path, name + "_" + i)
                    } else {
                        File(path, name + "_" + i + "." + ext)
                    }
                    i++
                } while (newFile.exists())
            }
            return newFile
        }

        /**
         * For files the stored name is decoded, the suffix goes before the extension, and the
         * result is re-encoded so it stays a secret name; directories use their raw name.
         */
        fun renameIfNeedEncode(file: File): File {
            val path = file.parent
            val isDir = file.isDirectory
            var newFile = file
            if (newFile.exists()) {
                Log.d(TAG, "rename file:" + newFile.absolutePath)
                var name = newFile.name
                if (!isDir) {
                    name = decodeName(newFile.name)
                }
                var i = 1
                do {
                    newFile = if (isDir) {
                        File(path, name + "_" + i)
                    } else if (!name.contains(".")) {
                        File(path, encodeName(name + "_" + i))
                    } else {
                        File(path, encodeName(name.substringBeforeLast(".") + "_" + i + "." + name.substringAfterLast(".")))
                    }
                    i++
                } while (newFile.exists())
            }
            return newFile
        }

        /**
         * 文件夹深度
         */
        fun getFolderLevel(path: String): Int {
            // Counts "/"-separated segments plus one, so "a/b" gives 3 and "/a/b" gives 4 because
            // the leading slash adds an empty segment.
            return path.split("/").size + 1
        }

        /**
         * 用于判断保险箱是否存活，数据库文件存在即为存活。
         */
        fun isSafeBoxAlive(): Boolean {
            return File(SafeBoxDataBase.dbPath).exists()
        }

        /**
         * 打包保险箱文件
         */
        fun packSecretInfo(file: File, isErrorAccount: Boolean): SecretFileInfo {
            val userId = LsfWrapper.resolveUserId()
            // Error-account items use "0" both for the size calculation and for sBelong, matching
            // the "0" fallback in decodeFileRemoveHeadAndTail.
            val itemUid: String = if (isErrorAccount) "0" else userId
            val base64Uid = Base64Util.encodeWithUrlEncoder(itemUid.toByteArray())
            // Doubled because the encoded id is written once as the head and once as the tail; an
            // 8-char id removes 16 bytes.
            val base64Offset = base64Uid.length * 2
            // Files no longer than the framing, and directories, get fileSize 0 below.
            val realFileLength = file.length() - base64Offset.toLong()

            val fileSecretInfo = file.let {
                SecretFileInfo(
                    isDir = it.isDirectory,
                    fileName = if (it.isDirectory) it.name else decodeName(it.name),
                    filePath = if (it.isDirectory) it.name else decodeName(it.name),
                    fileSize = if (it.isDirectory || realFileLength <= 0) 0 else realFileLength,
                    modifiedTimeMillis = it.lastModified(),
                    sFileName = it.name,
                    sFilePath = it.absolutePath,
                    sFileSize = it.length(),
                    sCoverPath = null,
                    sModifyTime = it.lastModified(),
                    sPreviewPath = null,
                    sBelong = if (isErrorAccount) "0" else userId,
                    sFileCount = 0,
                    sPathLevel = it.absolutePath.split("/").size,
                    sStatus = true
                )
            }

            return fileSecretInfo
        }

        /**
         * Describes a plain, not yet hidden file by constructor position; for directories the
         * child count falls back to 0 when listFiles returns null.
         */
        fun packSecretInfobefore(file: File): SecretFileInfo {
            return SecretFileInfo(
                file.isDirectory,
                file.isHidden,
                false,
                file.name,
                file.path,
                file.length(),
                file.lastModified(),
                if (file.isDirectory) file.listFiles()?.size ?: 0 else 0
            )
        }


        /**
         * A char is kept when the running byte count after adding it lies within [start, end]. For
         * example, "ab中" in UTF-8 with end 4 gives counts 1, 2 and 5, so "ab" is returned. encode
         * must not be null.
         */
        fun subString(text: String, start: Int, end: Int, encode: String?): String {
            val sb = StringBuffer()
            var byteCount = 0 // 记录字节数
            for (tempStr in text.toCharArray()) {
                byteCount += tempStr.toString().toByteArray(Charset.forName(encode!!)).size
                if (byteCount >= start && byteCount <= end) {
                    sb.append(tempStr)
                }
            }
            return sb.toString()
        }

        /**
         * 获取相对根路径
         */
        fun getRelativePath(root: File, child: File): String {
            // Kotlin's toRelativeString throws IllegalArgumentException when child and root have
            // different roots.
            return child.toRelativeString(root)
        }
    }
}
