/*
 * Sets the privacy-space password, with an optional reset code check first. When needGetCode is
 * true, init requests a code right away. sendResetPasswordCode starts a 60-second countdown and
 * reports whether the code can be checked. checkResetPasswordCode signals success through both
 * verifyResultFlow and checkCodeResult. setPassword sends the encoded password and stores it
 * locally only after the repository succeeds.
 */
package com.syteza.filemanager.privacySpace.viewModel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.R
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository
import com.syteza.filemanager.model.PrivacySpaceSetPasswordResultModel
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.search.config.PasswordEncoder
import com.syteza.filemanager.utils.AnalyticResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class SetPasswordViewModel(
    private val app: Application, private val repository: PrivacySpaceRepository,
    private val needGetCode: Boolean
) : BaseViewModel(app) {
    private val setPasswordResult = MutableLiveData<AnalyticResult<PrivacySpaceSetPasswordResultModel>>()
    private val codeVerifiable = MutableLiveData<Boolean>()
    /**
     * With no replay or buffer, emit suspends until current collectors take the value, and a value
     * emitted with no collector is dropped.
     */
    private val verifyResultFlow = MutableSharedFlow<Boolean>()
    /**
     * Carries failure messages from both sending and checking codes, so one observer sees both.
     */
    private val checkCodeResult = MutableLiveData<Result<Boolean>>()
    /**
     * Success holds the remaining seconds; a failure marks the end of the countdown.
     */
    private val countdownSeconds = MutableLiveData<Result<Int>>()
    /**
     * The view model never changes these two flags itself; only callers change them, through the
     * setters.
     */
    private var isVerified = false
    private var isCodeSent = false

    init {
        if (needGetCode) {
            sendResetPasswordCode()
        }
    }

    // Counts down 60 seconds, posting the remaining seconds each tick and a failure when done
    private fun startCountdown() {
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59999 ms left posts 59.
                countdownSeconds.postValue(Result.success((millisUntilFinished / 1000).toInt()))
            }

            override fun onFinish() {
                countdownSeconds.postValue(Result.failure(Throwable("done")))
            }
        }.start()
    }
    fun getCodeVerifiable(): LiveData<Boolean> = codeVerifiable

    fun sendResetPasswordCode() {
        viewModelScope.launch {
            val result = repository.getResetPasswordCode()
            // The countdown starts once the request returns, whether it succeeded or failed.
            startCountdown()
            var msg = app.getString(R.string.send_verify_code_failed)
            // Missing data counts as not verifiable.
            if (result.isSuccess() && result.getDataOrNull()?.canVerificate == true) {
                codeVerifiable.postValue(true)
            } else {
                if (result.getDataOrNull()?.verificationErrCode == "FAILTIMES_OUTOFRANGE") {
                    // Without a restriction time, the generic send-failure message is kept.
                    msg = result.getDataOrNull()?.restrictVerificateTime?.let {
                        // message for too many failed attempts, with the restriction time
                        app.getString(
                            R.string.verify_code_too_many_attempts,
                            it.toInt()
                        )
                    }
                        ?: app.getString(R.string.send_verify_code_failed)
                }
                codeVerifiable.postValue(false)
                checkCodeResult.postValue(Result.failure(Throwable(msg)))
            }


        }
    }

    fun getSetPasswordResult(): LiveData<AnalyticResult<PrivacySpaceSetPasswordResultModel>> = setPasswordResult

    fun isCodeSent() = isCodeSent

    fun isVerified() = isVerified

    fun setPassword(password: String) {
        viewModelScope.launch {
            // Each call encodes the password before sending it.
            val result = repository.setPassword(PasswordEncoder.encode(password))
            setPasswordResult.postValue(result)
            if (result.isSuccess()) {
                // The local copy changes only after the server accepts, so a failed request leaves
                // the stored password as it was.
                PrivacySpaceAccessHelper.setPassword(PasswordEncoder.encode(password))
            }
        }
    }

    fun setCodeSent(isSent: Boolean) {
        this.isCodeSent = isSent
    }

    fun setVerified(isVerified: Boolean) {
        this.isVerified = isVerified
    }

    override fun getRepository(): BaseRepository {
        return repository
    }

    fun checkResetPasswordCode(code: String) {
        viewModelScope.launch {
            val result = repository.checkResetPasswordCode(code)
            if (result.isSuccess()&& result.getDataOrNull()?.operateResult == true) {
                // This emit may suspend until the flow's collectors finish, which delays the
                // LiveData post below.
                verifyResultFlow.emit(true)
                checkCodeResult.postValue(Result.success(true))
            } else {
                var msg = app.getString(R.string.privacy_space_check_code_error)
                if (result.errorCodeOrNull() != null) {
                    // Any error code other than FAILTIMES_OUTOFRANGE keeps the generic
                    // check-failed message.
                    when (result.errorCodeOrNull()) {
                        "FAILTIMES_OUTOFRANGE" -> {
                            // message for too many failed attempts
                            msg = app.getString(R.string.password_too_many_attempts)
                        }
                    }
                }
                checkCodeResult.postValue(Result.failure(Throwable(msg)))
            }
        }
    }

    fun getApp() = app

    fun getVerifyResultFlow(): SharedFlow<Boolean> = verifyResultFlow

    fun getCheckCodeResult(): LiveData<Result<Boolean>> = checkCodeResult

    fun getCountdownSeconds(): LiveData<Result<Int>> = countdownSeconds
}
