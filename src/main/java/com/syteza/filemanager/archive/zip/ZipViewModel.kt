/*
 * Builds a ZIP archive with zip4j from user-chosen files and reports progress, the final result
 * and path-selection events to the UI through flows. Callers first store settings with prepareZip,
 * may pick a destination via goToSelectZipPath and selectZipPath, then call createZip, which on
 * the IO dispatcher sizes the input, adds every file as a stream and, for Android/data
 * destinations, builds the archive in a cache folder and copies it out afterwards. A separate
 * polling coroutine watches the archive's length on disk while the worker also updates the shared
 * byte counters. Sources under Android/data are read from the companion's selectedDocuments
 * instead of the path list. cancelZipping stops both coroutines, closes the archive and deletes
 * the partial output.
 */
package com.syteza.filemanager.archive.zip

import android.app.Application
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.archive.ArchiveRepository
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileHelper
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.storageimpl.MediaScannerHelper
import java.io.File
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.name
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod

class ZipViewModel(val app: Application, private val archiveRepository: ArchiveRepository) :
    BaseViewModel(app) {

    /**
     * Set by prepareZip; createZip returns without doing anything while this is null.
     */
    private var zipConfig: ZipConfiguration? = null
    /**
     * Kept so cancelZipping can close the archive that the worker coroutine opened.
     */
    private var zipFile: ZipFile? = null
    private var observerJob: Job? = null
    private var zipJob: Job? = null

    /**
     * Denominator for the percentage, computed once per createZip before any entry is added.
     */
    private var totalBytes = 0L
    private var zippedBytes = 0L

    /**
     * Written both by the add methods (set to zippedBytes after each entry) and by the polling
     * observer (increased by file growth), so the emitted progress follows whichever wrote last.
     */
    private var reportedBytes = 0L

    /**
     * Last archive length seen by the observer, so that each poll adds only the growth since the
     * previous poll.
     */
    private var lastFileLength = 0L

    /**
     * Together with zipPathSelected, makes isSelectingZipPath true only after goToSelectZipPath
     * and before selectZipPath.
     */
    private var selectingZipPath = false

    private var zipPathSelected = false

    private var zipping = false

    var zipLevel = ZipLevel.DEFAULT

    /**
     * Created with default arguments, so there is no replay: a result emitted while nothing
     * collects is dropped.
     */
    private val _resultFlow = MutableSharedFlow<Result<String>>()

    val resultFlow: SharedFlow<Result<String>>
        get() = _resultFlow

    private val _progressFlow = MutableSharedFlow<ZipProgress>()

    val progressFlow: SharedFlow<ZipProgress>
        get() = _progressFlow

    private val _pathSelectingFlow = MutableSharedFlow<Boolean>()

    val pathSelectingFlow: SharedFlow<Boolean>
        get() = _pathSelectingFlow

    /**
     * A rendezvous channel, so send in selectZipPath suspends until a collector of
     * selectedPathFlow takes the path, and each path reaches exactly one collector.
     */
    private val selectedPathChannel = Channel<String>()

    val selectedPathFlow: Flow<String>
        get() = selectedPathChannel.receiveAsFlow()

    private var zipFilePath = ""

    private val zipTempDir =
        (app.externalCacheDir?.absolutePath ?: "") + File.separator + "zip_tmp"

    /**
     * Archives destined for Android/data are first written here as ordinary files and copied to
     * the target afterwards.
     */
    private val androidDataTempDir = zipTempDir + File.separator + "zip_androidData_tmp"

    // 保存 Android/data 下选中的待压缩文件
    companion object {
        /**
         * Shared across instances; used in place of ZipConfiguration.fileList whenever the first
         * listed path lies under Android/data, and emptied in onCleared.
         */
        var selectedDocuments = listOf<DocumentFile>()
    }

    /**
     * 计算待压缩的文件的总的大小
     */
    private fun calculateTotalSize(
        configuration: ZipConfiguration,
        zipParameters: ZipParameters
    ): Long {
        // Only the first path decides which source is sized; first() throws on an empty list.
        if (AndroidDataAccess.isAndroidDataPath(configuration.fileList.first())) {
            return selectedDocuments.map { file ->
                if (file.isFile) {
                    listOf(file)
                } else {
                    AndroidDataAccess.listTreeFiles(file)
                }
            }.flatten().sizeOfDocuments(zipParameters)
        } else {
            return configuration.fileList.map { path ->
                val file = File(path)
                if (file.isFile) {
                    listOf(file)
                } else {
                    // The walk yields the root folder and every subfolder as well as the files,
                    // and all of them are passed to sizeOfFiles.
                    file.walkTopDown().toList()
                }
            }.flatten().sizeOfFiles(zipParameters)
        }
    }

    private fun List<DocumentFile>.sizeOfDocuments(zipParameters: ZipParameters): Long {
        var size = 0L
        forEach { file ->
            if (!file.exists()) return@forEach

            // ZIP_STANDARD encryption counts each file twice, e.g. a 300-byte file adds 600 to the
            // total; missing files add nothing.
            size += if (zipParameters.isEncryptFiles && zipParameters.encryptionMethod == EncryptionMethod.ZIP_STANDARD) {
                file.length() * 2
            } else {
                file.length()
            }
        }
        return size
    }

    private fun List<File>.sizeOfFiles(zipParameters: ZipParameters): Long {
        var size = 0L
        forEach { file ->
            if (!file.exists()) return@forEach

            size += if (zipParameters.isEncryptFiles && zipParameters.encryptionMethod == EncryptionMethod.ZIP_STANDARD) {
                file.length() * 2
            } else {
                file.length()
            }
        }
        return size
    }

    /**
     * Launched as its own coroutine, not inside zipJob, so the deletion still runs after
     * cancelZipping has cancelled zipJob.
     */
    private fun deleteTargetZip() {
        viewModelScope.launch(Dispatchers.IO) {
            LogUtil.d("ZipViewModel", "delete")
            FileHelper.deleteFile(app, zipFilePath)
        }
    }

    data class ZipProgress(val zippedBytes: Long, val totalBytes: Long, val progress: Int)

    /**
     * Polls the archive length every 100 ms until observerJob is cancelled, since delay throws on
     * cancellation; read or emit errors are only logged, and the loop carries on.
     */
    private fun startObservingZip(path: String) {
        observerJob = viewModelScope.launch(Dispatchers.Default) {
            var i = 0
            while (i < Int.MAX_VALUE) {
                delay(100)
                try {
                    val currentSize = File(path).length()
                    val lengthIncreased = currentSize - lastFileLength
                    if (lengthIncreased > 0) {
                        lastFileLength = currentSize
                        reportedBytes += lengthIncreased
                        // 正在压缩
                        if (reportedBytes > totalBytes) {
                            reportedBytes = totalBytes
                        }
                        // E.g. reportedBytes 250 of totalBytes 1000 gives 25; the cap above keeps
                        // the value at 100 or below.
                        val progress = (reportedBytes / totalBytes.toDouble() * 100).toInt()
                        _progressFlow.emit(ZipProgress(reportedBytes, totalBytes, progress))
                    }
                } catch (e: Throwable) {
                    LogUtil.d("ZipViewModel", "observerZip failed: $e")
                }
                i++
            }
        }
    }

    /**
     * Each entry is preceded by an isActive check, so cancelZipping stops the work at the next
     * entry by throwing, which the runCatching in createZip turns into a failure result.
     */
    private fun addDocumentsToZip(zipFile: ZipFile, parameters: ZipParameters) {
        selectedDocuments.forEach { file ->
            if (zipJob?.isActive != true) throw ZipCanceledException()
            if (file.isFile) {
                // When no path is found, the empty string is passed on; if no stream opens, the
                // entry is skipped silently.
                val filePath = AndroidDataAccess.getFilePathFromDocument(file) ?: ""
                val inputStream =
                    AndroidDataAccess.openInputStreamByPath(filePath = filePath) ?: return@forEach
                val fileName = file.name
                // The same ZipParameters object is reused, so the entry name must be reset before
                // every addStream.
                parameters.setFileNameInZip(fileName)
                zipFile.addStream(inputStream, parameters)
                inputStream.close()
                val zippedFile =
                    zipFile.getFileHeader(fileName)
                // The header is looked up under the name just written to add that entry's
                // uncompressed size to the running total.
                zippedBytes += zippedFile.uncompressedSize
                reportedBytes = zippedBytes
            } else {
                AndroidDataAccess.listTreeFiles(file).forEach { child ->
                    if (zipJob?.isActive != true) throw ZipCanceledException()
                    val isRecycle = FileUtils.isRecycleFile(child.name)
                    if (isRecycle) {
                        return@forEach
                    }
                    val filePath = AndroidDataAccess.getFilePathFromDocument(child) ?: ""
                    val inputStream =
                        AndroidDataAccess.openInputStreamByPath(filePath = filePath) ?: return@forEach

                    // Names are made relative to the selected folder's parent so the folder itself
                    // appears in the archive, e.g. folder /x/Pics and child /x/Pics/a.jpg give
                    // "Pics/a.jpg".
                    val zipDirPath = File(AndroidDataAccess.getFilePathFromDocument(file) ?: "").parent ?: ""
                    val childPath = AndroidDataAccess.getFilePathFromDocument(child) ?: ""
                    val fileNameInZip = childPath.removePrefix(zipDirPath).removePrefix("/")

                    parameters.setFileNameInZip(fileNameInZip)
                    zipFile.addStream(inputStream, parameters)
                    inputStream.close()
                    val zippedFile = zipFile.getFileHeader(fileNameInZip)
                    zippedBytes += zippedFile.uncompressedSize
                    reportedBytes = zippedBytes
                }
            }
        }
    }

    private fun addFilesToZip(
        configuration: ZipConfiguration,
        zipFile: ZipFile,
        parameters: ZipParameters
    ) {
        configuration.fileList.forEach { path ->
            if (zipJob?.isActive != true) throw ZipCanceledException()
            val file = File(path)
            if (file.isFile) {
                val inputStream = AndroidDataAccess.openInputStreamByPath(filePath = path) ?: return@forEach
                val fileName = file.name
                parameters.setFileNameInZip(fileName)
                zipFile.addStream(inputStream, parameters)
                inputStream.close()
                val zippedFile = zipFile.getFileHeader(fileName)
                zippedBytes += zippedFile.uncompressedSize
                reportedBytes = zippedBytes
            } else {
                val source = Paths.get(path)
                Files.walkFileTree(source, object : SimpleFileVisitor<Path>() {

                    // Recycle-bin folders are skipped together with everything below them.
                    override fun preVisitDirectory(
                        dir: Path,
                        attrs: BasicFileAttributes
                    ): FileVisitResult {
                        val isRecycle = FileUtils.isRecycleFile(dir.name)
                        if (isRecycle) {
                            return FileVisitResult.SKIP_SUBTREE
                        }
                        return FileVisitResult.CONTINUE
                    }

                    override fun visitFile(
                        file: Path,
                        attrs: BasicFileAttributes
                    ): FileVisitResult {
                        if (zipJob?.isActive != true) throw ZipCanceledException()
                        if (Files.isDirectory(file)) return FileVisitResult.CONTINUE
                        val isRecycleFile =
                            FileUtils.isRecycleFile(file.toFile().path)
                        if (isRecycleFile) return FileVisitResult.CONTINUE
                        val filePathInDevice = file.toFile().path
                        val inputStream =
                            AndroidDataAccess.openInputStreamByPath(filePath = filePathInDevice)
                                ?: return FileVisitResult.CONTINUE
                        // E.g. source /sdcard/Docs and file /sdcard/Docs/sub/b.txt give the entry
                        // name "Docs/sub/b.txt".
                        val fileNameInZip =
                            file.toFile().path.removePrefix(source.toFile().parent ?: "")
                                .removePrefix("/")
                        parameters.setFileNameInZip(fileNameInZip)
                        zipFile.addStream(inputStream, parameters)
                        inputStream.close()
                        val zippedFile = zipFile.getFileHeader(fileNameInZip)
                        zippedBytes += zippedFile.uncompressedSize
                        reportedBytes = zippedBytes
                        return FileVisitResult.CONTINUE
                    }
                })
            }
        }
    }

    /**
     * The jobs are cancelled first so the worker throws at its next isActive check, then the
     * archive is closed and the partial file removed.
     */
    fun cancelZipping() {
        zipJob?.cancel()
        observerJob?.cancel()
        zipFile?.close()
        deleteTargetZip()
    }

    /**
     * Requires a prior prepareZip; a name without ".zip" gets it appended, e.g. "photos" becomes
     * "photos.zip".
     */
    fun createZip(targetPath: String) {
        zipJob = viewModelScope.launch(Dispatchers.IO) {
            val configuration = zipConfig ?: return@launch
            val zipFileName =
                if (configuration.name.endsWith(".zip")) configuration.name else "${configuration.name}.zip"
            val finalFileName = FileHelper.getUniqueFileName(targetPath, zipFileName)
            // For Android/data targets the archive is built in androidDataTempDir, and a leftover
            // file with the same name there is deleted first.
            val zipFile = if (AndroidDataAccess.isAndroidDataPath(targetPath)) {
                if (!File(androidDataTempDir).exists()) {
                    File(androidDataTempDir).mkdirs()
                }
                File(androidDataTempDir, finalFileName).apply {
                    if (exists()) {
                        delete()
                    }
                }
            } else {
                File(targetPath, finalFileName)
            }
            zipFilePath = zipFile.path
            // A null password opens the archive without one; encryption is switched on below only
            // for a non-empty password.
            val archive = ZipFile(zipFile, configuration.password?.toCharArray())
            this@ZipViewModel.zipFile = archive
            zipping = true
            // Resets any progress display to zero before the observer starts reporting.
            _progressFlow.emit(ZipProgress(0L, 0L, 0))
            startObservingZip(zipFile.path)

            val zipParameters = ZipParameters()
            if (!configuration.password.isNullOrEmpty()) {
                zipParameters.isEncryptFiles = true
                zipParameters.encryptionMethod = EncryptionMethod.ZIP_STANDARD
            }

            // STORE changes the compression method and leaves the level alone, while the other
            // levels keep the default method and set only the level.
            when (configuration.zipLevel) {
                ZipLevel.STORE -> zipParameters.compressionMethod = CompressionMethod.STORE
                ZipLevel.FAST -> zipParameters.compressionLevel = CompressionLevel.FASTEST
                ZipLevel.DEFAULT -> zipParameters.compressionLevel = CompressionLevel.NORMAL
                ZipLevel.BEST -> zipParameters.compressionLevel = CompressionLevel.ULTRA
                else -> {}
            }
            // Computed after the parameters are set, because the encryption setting doubles the
            // counted sizes.
            totalBytes = calculateTotalSize(configuration, zipParameters)
            runCatching {
                if (AndroidDataAccess.isAndroidDataPath(configuration.fileList.first())) {
                    addDocumentsToZip(
                        archive,
                        zipParameters
                    )
                } else {
                    addFilesToZip(
                        configuration,
                        archive,
                        zipParameters
                    )
                }
                // Checked again after adding so a cancel during the last entry still ends as a
                // failure rather than a success.
                if (zipJob?.isActive != true) throw ZipCanceledException()
                if (AndroidDataAccess.isAndroidDataPath(targetPath)) {
                    AndroidDataAccess.copyFileToDocumentFile(
                        app,
                        zipFilePath,
                        targetPath
                    )
                    // The temporary copy is removed once it has been copied to the Android/data
                    // target.
                    File(zipFilePath).delete()
                    if (zipJob?.isActive != true) throw ZipCanceledException()
                }
            }.onFailure { error ->
                LogUtil.e("ZipViewModel", "createZip failed: $error")
                zipping = false
                observerJob?.cancel()
                // Runs without cancellation so the partial file is deleted and the failure emitted
                // even when the failure came from cancelling zipJob.
                withContext(NonCancellable) {
                    FileHelper.deleteFile(app, zipFilePath)
                    _resultFlow.emit(Result.failure(error))
                }
            }.onSuccess {
                LogUtil.d("ZipViewModel", "zip done, ${Thread.currentThread()}")
                zipping = false
                observerJob?.cancel()
                if (AndroidDataAccess.isAndroidDataPath(targetPath)) {
                    // The reported path is the target folder plus the archive name, not the
                    // temporary file that was built.
                    _resultFlow.emit(Result.success(File(targetPath, zipFile.name).path))
                } else {
                    _resultFlow.emit(Result.success(zipFile.path))
                    // Only archives written directly to a normal path are passed to the media
                    // scanner.
                    MediaScannerHelper.scanPath(app, zipFile.path)
                }
            }
        }
    }

    /**
     * Marks path selection as started and signals the UI through pathSelectingFlow.
     */
    fun goToSelectZipPath() {
        viewModelScope.launch {
            selectingZipPath = true
            _pathSelectingFlow.emit(true)
        }
    }

    fun isSelectingZipPath(): Boolean {
        return selectingZipPath && !zipPathSelected
    }

    fun isZipping(): Boolean {
        return zipping
    }

    fun prepareZip(
        name: String,
        zipLevel: ZipLevel,
        password: String?,
        fileList: List<String>
    ) {
        zipConfig = ZipConfiguration(name, zipLevel, password, fileList)
    }

    /**
     * Sets zipPathSelected before sending, so isSelectingZipPath turns false even while send is
     * still waiting for a collector.
     */
    fun selectZipPath(path: String) {
        viewModelScope.launch {
            zipPathSelected = true
            selectedPathChannel.send(path)
        }
    }

    override fun getRepository(): BaseRepository
            = archiveRepository

    /**
     * Clears the shared document list so a later archive does not reuse this screen's selection.
     */
    override fun onCleared() {
        super.onCleared()
        selectedDocuments = emptyList()
        LogUtil.d("ZipViewModel", "onCleared")
    }
}
