/*
 * Base class for view models that check account login state, query the user's storage space and
 * fetch the user id, publishing each result through LiveData. Subclasses supply a BaseRepository
 * through getRepository, which is called again on every request. checkAccountLoginState branches
 * on LsfWrapper.isOnline. When that returns false it starts an asynchronous token fetch, and its
 * callback turns the outcome into a LoginState code. Otherwise it reads a token on the IO
 * dispatcher, retrying once with a forced refresh. Results are sent with postValue, and spaceData
 * lives in the companion, so every instance shares it.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.lsf.lenovoid.LenovoIDApi
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.resources.LsfClient
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.ThreadUtils
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseViewModel(app: Application) : AndroidViewModel(app) {

    protected abstract fun getRepository(): BaseRepository
    protected val exceptionHandler: CoroutineExceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)

    val storageActions = MutableLiveData<StorageAction>()
    val loginStates = MutableLiveData<LoginState>()

    private var thirdPlatformListener = LsfClient.ThirdLoginCallback { action -> onThirdLogin(action) }

    val userIdData = MutableLiveData<Resource<String>>()

    companion object {
        // Because this sits in the companion object, a querySpace call from any view model updates
        // every observer of this one LiveData.
        val spaceData = MutableLiveData<Array<Long>>()

        private fun onThirdLogin(action: String?) {
            LogUtil.d("BaseViewModel", "onThirdLoginListener $action")
            throw IllegalArgumentException("第三方登录了")
        }
    }

    fun checkAccountLoginDefault(){
        checkAccountLoginState()
    }

    /**
     * Results arrive only through loginStates, never as a return value, and each posted state
     * carries back the given rid and playLoad.
     */
    fun checkAccountLoginState(context: Context = getApplication<Application>(), rid: String = "contact.cloud.lps.lenovo.com" , playLoad: Any? = null) {
        viewModelScope.launch {
            if (!LsfWrapper.isOnline(getApplication())) {
                LsfWrapper.fetchStAsync(context, rid, { success, lpsust ->
                    LogUtil.d("checkAccountLoginState", "getStData onFinished, getStData ok = $success")
                    // The callback can fire after the ViewModel is cleared, and launching into a
                    // cancelled viewModelScope would do nothing, so that case is only logged.
                    if (viewModelScope.isActive) {
                        // These two values are checked before success, so they map to code 2 even
                        // when success is true.
                        if (lpsust == "cancel" || lpsust == "USS-0x0001") {
                            loginStates.postValue(LoginState(2, rid , playLoad = playLoad))
                        } else if (success) {
                            loginStates.postValue(
                                LoginState(
                                    0,
                                    rid,
                                    lpsust = lpsust,
                                    playLoad = playLoad
                                )
                            )
                        } else {
                            // The callback is not a coroutine, so a new launch is needed to call
                            // the repository's reachability check.
                            viewModelScope.launch {
                                if (getRepository().isServerReachable()) {
                                    loginStates.postValue(
                                        LoginState(
                                            3,
                                            rid,
                                            errMsg = LenovoIDApi.getLastErrorString(getApplication()),
                                            playLoad = playLoad
                                        )
                                    )
                                } else {
                                    loginStates.postValue(LoginState(1, rid,  playLoad = playLoad))
                                }
                            }
                        }
                    } else {
                        LogUtil.w("checkAccountLoginState", "login callback when scope exit ")
                    }
                }, false, {
                    // The lambda passed here receives the chosen third-party platform and hands it
                    // to thirdPlatformListener on the main thread.
                    LogUtil.d("checkAccountLoginState", "on third click $it")
                    // 在这里帮文管点击
                    ThreadUtils.runOnMainThread { thirdPlatformListener.chooseThridPlatform(it) }
                })
            } else {
                val stStr = withContext(Dispatchers.IO) {
                    LsfWrapper.getSt(
                        getApplication(),
                        rid
                    )
                }
                // A token shorter than 10 characters counts as missing. For example, a 9-character
                // string triggers the forced refresh below.
                if (stStr != null && stStr.length >= 10) {
                    loginStates.postValue(LoginState(0, rid, playLoad = playLoad))
                } else {
                    //再去强制拿一次
                    val forceRefreshLpsust = withContext(Dispatchers.IO) { LsfWrapper.getStForceRefresh(getApplication(), rid) }
                    if (forceRefreshLpsust != null && forceRefreshLpsust.length >= 10) {
                        loginStates.postValue(LoginState(0, rid, playLoad = playLoad))
                    } else {
                        // Code 4 is posted only when both the normal read and the forced refresh
                        // return null or fewer than 10 characters.
                        loginStates.postValue(LoginState(4, rid, playLoad = playLoad))
                    }

                }
            }
        }
    }

    data class LoginState(
        val resultCode: Int,
        val realmId: String,
        val errMsg: String? = null,
        val lpsust: String? = null,
        val platform: String? = null,
        val playLoad: Any? = null
    )

    fun querySpace() {
        viewModelScope.launch {
            spaceData.postValue(getRepository().queryUserSpace())
        }
    }

    /**
     * Once a Success is cached, posting the same value again re-notifies observers without another
     * repository call. Any other state, including an earlier failure, triggers a new request.
     */
    fun queryUserId() {
        // 之前成功就不再请求了
        if (userIdData.value is Resource.Success) {
            userIdData.postValue(userIdData.value)
            return
        }
        viewModelScope.launch {
            userIdData.postValue(getRepository().getUserId())
        }
    }

    data class StorageAction(private val name: IStorage.Name, private val add: Boolean, private val fsuuid: String? = null)

    /**
     * Catches uncaught coroutine exceptions and only logs their message, without rethrowing.
     */
    class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.d("BaseViewModel", "CoroutineExceptionHandler exception : ${exception.message}")
        }
    }
}
