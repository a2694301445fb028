/*
 * Binds the shared view-model base to a privacy-space repository built from the held Application,
 * with private LiveData slots for a file-list resource and a loading flag.
 */
package com.syteza.filemanager.video

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository

class VideoViewModel(private val application: Application) : BaseViewModel(application) {
    private val fileListLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val isLoading = MutableLiveData<Boolean>()

    /**
     * Each call builds a new repository instance.
     */
    override fun getRepository() : BaseRepository{
        return PrivacySpaceRepository(application)
    }
}
