package com.syteza.filemanager.archive

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.Resource
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import net.lingala.zip4j.exception.ZipException

/**
 * One archive, opened for viewing (ViewModelType.VIEW: its entries are listed) or for extraction
 * (ViewModelType.UNZIP: extraction to unzipTargetPath starts at once, asking for a password when
 * the archive needs one).
 */
class ArchiveViewModel(
    app: Application,
    private val archiveRepository: ArchiveRepository,
    val archiveUri: Uri,
    val type: ViewModelType = ViewModelType.VIEW()
) : BaseViewModel(app) {

    companion object {
        /** The archive is encrypted and no password was given yet. */
        const val PASSWORD_NEEDED = 0

        /** The password given was wrong. */
        const val PASSWORD_WRONG = 1
    }

    val entriesLiveData = MutableLiveData<Resource<List<FileItem>>>()

    /** The paths that the last extraction wrote, as the caller chose to keep them. */
    val resultListLiveData = MutableLiveData<List<String>>()

    private val passwordFlow = MutableSharedFlow<Triple<Int, Uri, List<FileItem>>>(replay = 1)
    private val progressFlow = MutableSharedFlow<UnzipProgress>(replay = 1, extraBufferCapacity = 64)
    private val resultFlow = MutableSharedFlow<Result<String>>(replay = 1)

    @Volatile
    private var canceled = false

    @Volatile
    private var running = false

    private var unzipJob: Job? = null

    init {
        if (type is ViewModelType.UNZIP) {
            startUnzip(null)
        }
    }

    override fun getRepository(): BaseRepository = archiveRepository

    fun passwordDialogFlow(): SharedFlow<Triple<Int, Uri, List<FileItem>>> = passwordFlow

    fun unzipProgressFlow(): SharedFlow<UnzipProgress> = progressFlow

    fun unzipResultFlow(): SharedFlow<Result<String>> = resultFlow

    /** True while an extraction runs and has not been stopped. */
    fun shouldShowProgress(): Boolean = running && !canceled

    fun loadEntries() {
        viewModelScope.launch {
            entriesLiveData.value = Resource.Loading(null)
            entriesLiveData.value = try {
                Resource.Success(archiveRepository.listEntries(archiveUri))
            } catch (e: Exception) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Extracts to the UNZIP target path, with the password the user typed (null at first).
     */
    fun startUnzip(password: CharArray?) {
        val targetPath = type.unzipTargetPath
        if (targetPath.isNullOrEmpty()) {
            resultFlow.tryEmit(Result.failure(UnzipInvalidFileException("no target path")))
            return
        }
        canceled = false
        unzipJob = viewModelScope.launch {
            running = true
            try {
                archiveRepository.extract(archiveUri, targetPath, password,
                    { progressFlow.tryEmit(it) }, { canceled })
                resultFlow.emit(Result.success(targetPath))
            } catch (e: ZipException) {
                if (e.type == ZipException.Type.WRONG_PASSWORD) {
                    val kind = if (password == null) PASSWORD_NEEDED else PASSWORD_WRONG
                    val items = try {
                        archiveRepository.listEntries(archiveUri)
                    } catch (ignored: Exception) {
                        emptyList()
                    }
                    passwordFlow.emit(Triple(kind, archiveUri, items))
                } else {
                    resultFlow.emit(Result.failure(e))
                }
            } catch (e: Exception) {
                resultFlow.emit(Result.failure(e))
            } finally {
                running = false
            }
        }
    }

    fun cancelUnzip() {
        canceled = true
    }

    /** Stops a running extraction; the work ends at the next entry. */
    fun onExtractFinish() {
        cancelUnzip()
    }

    /**
     * Extracts the whole archive into targetPath, outside of the UNZIP flow.
     */
    fun extract(targetPath: String, onSuccess: (List<String>) -> Unit, onFailure: (Exception) -> Unit) {
        canceled = false
        unzipJob = viewModelScope.launch {
            running = true
            try {
                val paths = archiveRepository.extract(archiveUri, targetPath, null,
                    { progressFlow.tryEmit(it) }, { canceled })
                onSuccess(paths)
            } catch (e: Exception) {
                onFailure(e)
            } finally {
                running = false
            }
        }
    }

    fun setResultList(paths: List<String>) {
        resultListLiveData.postValue(paths)
    }

    override fun onCleared() {
        canceled = true
        super.onCleared()
    }
}
