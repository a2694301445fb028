/*
 * On creation, publishes the target name and a file-count description, starts a one-second
 * animation whose fractions become progress, and loads the send sound. onCleared stops the
 * animation and frees the sound pool.
 */
package com.syteza.lenovoone.ui

import android.content.res.Resources
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syteza.lenovoone.ui.R
import app.share.ShareExtras

class LenovoOneSendViewModel(
    private val mExtras: ShareExtras,
    private val mResources: Resources,
    private val mLenovoOneSendSound: SendSoundPlayer,
    private val mLenovoOneSendAnim: SendAnimator
) : ViewModel() {

    private val mProgress = MutableLiveData<Float>()

    private val mPcName = MutableLiveData<String>()

    private val mDescription = MutableLiveData<String>()

    val progress: LiveData<Float>
        get() = mProgress

    val description: LiveData<String>
        get() = mDescription

    val pcName: LiveData<String>
        get() = mPcName

    init {
        Log.d("devuser", "${mExtras.uris?.size}")
        mPcName.postValue(mExtras.name)
        // Null uris count as 0, so the description is formatted with 0 files rather than failing.
        mDescription.postValue(mResources.getString(R.string.files_description, mExtras.uris?.count() ?: 0))

        // postValue keeps only the latest pending value, so the final 1.0 still reaches observers
        // even if intermediate frames are merged.
        mLenovoOneSendAnim.startAnimation {
            mProgress.postValue(it)
        }
        mLenovoOneSendSound.loadSound()
    }

    /**
     * Both calls need init to have run first, since the animator and sound pool fields are
     * lateinit.
     */
    override fun onCleared() {
        super.onCleared()
        mLenovoOneSendAnim.cancelAnimation()
        mLenovoOneSendSound.releaseSoundPool()
    }
}
