/*
 * Runs the account login screen and reports RESULT_OK to the caller's result launcher once a login
 * succeeds or is already active. If the user is already logged in, onCreate finishes at once with
 * RESULT_OK. Otherwise it starts observing the view model's login states, then either asks for the
 * accounts permission or checks the account state directly. A granted permission triggers that
 * same check. Each state reaches onCheckAccountResult, which marks a login as started, hands the
 * state to the base class and closes the screen on a null or nonzero result code. onRestart
 * schedules a delayed check that closes the screen if no state has arrived.
 */
package com.syteza.filemanager.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.resetLiveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginActivity : BaseActivity() {

    /**
     * Set to true by the first login state and never reset; scheduleFinishCheck reads it to decide
     * whether the screen should close when the user returns to it.
     */
    private var loginInProgress: Boolean = false

    /**
     * Resolved through Koin on first use, which is observeAccountState in onCreate unless the user
     * is already logged in.
     */
    private val viewModel by lazy {
        getViewModel<CloudViewModel>()
    }

    companion object {
        /**
         * The caller gets the result through its own launcher; the enter and exit animations are
         * applied to the calling activity, not to this one.
         */
        fun launch(activity: FragmentActivity, resultLauncher: ActivityResultLauncher<Intent>) {
            resultLauncher.launch(Intent(activity, LoginActivity::class.java))
            activity.overridePendingTransition(
                R.anim.enter_scale_anim,
                R.anim.exit_alpha_anim
            )
        }
    }

    // Closes the screen when the user came back without a login having started
    private fun scheduleFinishCheck() {
        lifecycleScope.launch {
            // Waits 500 ms before checking, so a login state delivered soon after the restart sets
            // loginInProgress first and keeps the screen open; the coroutine is cancelled with the
            // lifecycle.
            delay(500L)
            if (!loginInProgress) {
                finish()
            }
        }
    }

    private fun finishWithResult() {
        // RESULT_OK is set only here; every other finish path leaves Android's default canceled
        // result.
        setResult(RESULT_OK)
        finish()
    }

    override fun finish() {
        super.finish()
        // Clearing the transition applies to every close, including error, back and delayed-check
        // exits.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    private fun requestAccountPermission() {
        // When supported, the account check waits for onPermissionResult; otherwise it runs at
        // once.
        if (PermissionHelper.isAccountSupported(this)) {
            requestPermissions(arrayOf("android.permission.GET_ACCOUNTS"), false)
        } else {
            viewModel.checkAccountLoginState()
        }
    }

    private fun observeAccountState() {
        // Runs each time an observer is attached, both from onCreate and when onCheckAccountResult
        // finds no observer left.
        viewModel.loginStates.resetLiveData(this)
        viewModel.loginStates.observe(this, ::onAccountStateChanged)
    }

    private fun onAccountStateChanged(state: BaseViewModel.LoginState?) {
        onCheckAccountResult(state)
    }

    override fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        // Set before the base handling so that a later restart check does not close the screen
        // while the login continues.
        loginInProgress = true
        try {
            super.onCheckAccountResult(state)
        } finally {
            // Observation is restored even when the base handling throws, if no observer remains,
            // so later state changes still arrive.
            if (!viewModel.loginStates.hasObservers()) {
                observeAccountState()
            }
        }

        // For example, resultCode 0 keeps the screen open for the login callbacks, while any other
        // code or a null state closes it without RESULT_OK.
        if (state == null || state.resultCode != 0) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Already logged in: no observer is attached and no permission is requested.
        if (LsfWrapper.isLoggedIn()) {
            finishWithResult()
        } else {
            // The observer is attached before the request, so the state produced by
            // checkAccountLoginState is received.
            observeAccountState()
            requestAccountPermission()
        }
    }

    override fun onLoginSuccess(userId: String?, token: String?) {
        super.onLoginSuccess(userId, token)
        ToastUtils.showToastMessage(this, getString(R.string.login_success_toast))
        LogUtil.d("LoginActivity", "onLoginSuccess")
        finishWithResult()
    }

    override fun onLoginFailed(resultCode: Int, errorMsg: String?) {
        super.onLoginFailed(resultCode, errorMsg)
        // A failure only shows a toast; the screen stays open unless the state handling has
        // already closed it.
        ToastUtils.showToast(this, R.string.login_failed_toast)
        LogUtil.d("LoginActivity", "onLoginFailed")
    }

    override fun onPermissionResult(
        permissions: Array<String>,
        permissionResults: Array<Boolean>
    ) {
        // Every result is checked, not only the one for GET_ACCOUNTS; one denial, e.g. [true,
        // false], returns early and skips both the account check and the base handling.
        if ("android.permission.GET_ACCOUNTS" in permissions) {
            for (result in permissionResults) {
                if (!result) {
                    return
                }
            }
            viewModel.checkAccountLoginState()
        }

        super.onPermissionResult(permissions, permissionResults)
    }

    override fun onRestart() {
        super.onRestart()
        // Runs each time the stopped activity comes back to the foreground.
        scheduleFinishCheck()
    }
}
