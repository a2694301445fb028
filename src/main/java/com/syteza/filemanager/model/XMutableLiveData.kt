package com.syteza.filemanager.model

import androidx.lifecycle.MutableLiveData

/**
 * The MutableLiveData the view models expose for values set from any thread (postValue) and
 * observed by the screens.
 */
class XMutableLiveData<T> : MutableLiveData<T>()
