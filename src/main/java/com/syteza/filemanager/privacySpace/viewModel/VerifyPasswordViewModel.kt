package com.syteza.filemanager.privacySpace.viewModel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.R
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.search.config.PasswordEncoder
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Checks the password typed on the verify screen. The typed password is encoded and compared with
 * the encoded one stored on the device; when the device holds none (for example after the app data
 * was cleared), the server checks it. Anything else is refused: there is no way past this check but
 * the right password or, when the user turned it on, a biometric match.
 */
class VerifyPasswordViewModel(
    private val app: Application,
    private val repository: PrivacySpaceRepository
) : BaseViewModel(app) {

    private val _verifyResult = MutableLiveData<Result<Boolean>>()

    /** success(true) when the password was right, a failure with the message to show otherwise. */
    val verifyResult: LiveData<Result<Boolean>> = _verifyResult

    private val _show = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Every emission asks the screen to show the biometric prompt. */
    val show: SharedFlow<Unit> = _show

    private val _resetSuccess = MutableSharedFlow<Unit>(replay = 1)

    /** Emits after a new password was set, replayed to the screen's next view, so it clears what was typed. */
    val resetSuccess: SharedFlow<Unit> = _resetSuccess

    /** Offers the biometric prompt, only when the user turned biometric access on. */
    fun forceCheckBiometric() {
        if (PrivacySpaceAccessHelper.isBiometricAccessEnabled()) {
            _show.tryEmit(Unit)
        }
    }

    fun onEnterClicked(password: String) {
        viewModelScope.launch {
            val encoded = PasswordEncoder.encode(password)
            val stored = PrivacySpaceAccessHelper.getPassword()
            val passed = if (!stored.isNullOrEmpty()) {
                stored == encoded
            } else {
                repository.verifyPassword(encoded).isSuccess()
            }
            if (passed) {
                _verifyResult.postValue(Result.success(true))
            } else {
                _verifyResult.postValue(Result.failure(Throwable(app.getString(R.string.toast_password_inconsistently))))
            }
        }
    }

    /** Called when a new password was set. */
    fun reset() {
        _verifyResult.value = Result.success(false)
        _resetSuccess.tryEmit(Unit)
    }

    override fun getRepository(): BaseRepository {
        return repository
    }
}
