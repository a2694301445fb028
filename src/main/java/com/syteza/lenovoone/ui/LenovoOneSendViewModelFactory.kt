/*
 * Builds the send view model from the extras, resources, sound player and animator it was given.
 * The requested class is not checked, so it must be the send view model.
 */
package com.syteza.lenovoone.ui

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.share.ShareExtras

class LenovoOneSendViewModelFactory(
    private val mExtras: ShareExtras,
    private val mResources: Resources,
    private val mLenovoOneSendSound: SendSoundPlayer,
    private val mLenovoOneSendAnim: SendAnimator,
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LenovoOneSendViewModel(mExtras, mResources, mLenovoOneSendSound, mLenovoOneSendAnim) as T
    }
}
