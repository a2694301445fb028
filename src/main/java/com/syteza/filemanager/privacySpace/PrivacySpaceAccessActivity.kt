/*
 * Decides how a caller may enter the privacy space, based on the login state, the account id and
 * the `Entrance` value passed in the intent. A logged-in user with a usable id goes straight to
 * the enable check. Otherwise a login dialog runs first, and account results arrive through
 * `loginStates` into `onCheckAccountResult`. The enable check's result is collected by
 * `StatusCollector`, which opens the space, returns `RESULT_OK` or starts `PrivacySpaceActivity`
 * to set a password. A loading dialog is scheduled before each check and cancelled when the result
 * arrives.
 */
package com.syteza.filemanager.privacySpace

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceActivity.EnterType
import com.syteza.filemanager.privacySpace.viewModel.ContinueViewModel
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.resetLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class PrivacySpaceAccessActivity : BaseActivity() {

    /**
     * Read from the "entrance" extra in `onCreate`; the non-null cast requires every launch to
     * supply it.
     */
    private lateinit var entrance: Entrance
    private val viewModel: ContinueViewModel by viewModel()
    /**
     * Set when the user taps login; together with `accountChecked` it lets
     * `finishIfLoginAbandoned` tell whether a started login ever produced a result.
     */
    private var loginStarted = false
    private var accountChecked = false
    /**
     * Delayed loading-dialog job; `cancelLoadingJob` clears it once a check result arrives.
     */
    private var loadingJob: Job? = null
    /**
     * Receives the outcome of the set-password `PrivacySpaceActivity`: `RESULT_OK` is passed on to
     * this activity's caller, and any other code finishes without a result.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                finishOk()
            } else {
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        entrance = intent.getSerializableExtra("entrance") as Entrance
        // The status collector is started before `setupEntrance`, which may trigger the first
        // check.
        addObserverForCheckPrivacySpaceStatus()
        setupEntrance()
    }

    private fun setupEntrance() {
        if (LsfWrapper.isLoggedIn()) {
            val userId = LsfWrapper.resolveUserId()
            // An empty id or the id "0" is treated as unusable, so the activity shows a failure
            // toast and closes.
            if (!TextUtils.isEmpty(userId) && userId != "0") {
                when (entrance) {
                    Entrance.DIRECT_ACCESS, Entrance.OPEN -> checkAndEnter()
                    Entrance.MIGRATION_FILE -> {
                        if (PrivacySpaceAccessHelper.shouldShowMoveInReminder()) {
                            showMoveInReminder()
                        } else {
                            checkAndEnter()
                        }
                    }
                    else -> {}
                }
            } else {
                ToastUtils.showToastMessage(baseContext, getString(R.string.privacy_space_access_failed_toast))
                finish()
            }
        } else {
            // The observer is registered before the login dialog, so the state that
            // `checkAccountLoginState` posts reaches `onCheckAccountResult`.
            observeAccountResult()
            showLoginDialog()
        }
    }

    private fun checkAndEnter() {
        scheduleLoadingDialog()
        viewModel.checkPrivacySpaceEnable()
    }

    /**
     * The dialog appears only if the check takes longer than 1000 ms. For example, a result at 300
     * ms cancels the job before anything shows; a result at 1500 ms dismisses the dialog that was
     * shown at 1000 ms.
     */
    private fun scheduleLoadingDialog() {
        loadingJob = lifecycleScope.launch {
            delay(1000)
            showLoadingDialog2()
        }
    }

    private fun showLoginDialog() {
        val fragment = PrivacySpaceLoginFragment().apply {
            setListeners(loginListener = { requestAccountPermission() }, dismissListener = { finish() })
        }
        fragment.show(supportFragmentManager, null)
    }

    private fun requestAccountPermission() {
        // This is set before either branch, so `onRestart` knows a login flow began even while the
        // permission prompt is pending.
        loginStarted = true
        if (PermissionHelper.isAccountSupported(this)) {
            requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), false)
        } else {
            viewModel.checkAccountLoginState()
        }
    }

    private fun showLoadingDialog2() {
        showLoadingDialog(getString(zui.platform.R.string.loading))
    }

    override fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        // A `null` state gives `null != 0`, so it finishes just like a non-zero result code.
        accountChecked = true
        try {
            super.onCheckAccountResult(state)
        } finally {
            // The observer is re-registered in `finally`, so it is restored even if the superclass
            // handler throws.
            observeAccountResult()
        }
        if (state?.resultCode != 0) {
            finish()
        }
    }

    override fun onLoginSuccess(uid: String?, name: String?) {
        super.onLoginSuccess(uid, name)
        ToastUtils.showToastMessage(this, getString(R.string.account_login_success_toast))
        // Uses the same entrance dispatch as `setupEntrance` for a user who was already logged in.
        when (entrance) {
            Entrance.DIRECT_ACCESS, Entrance.OPEN -> checkAndEnter()
            Entrance.MIGRATION_FILE -> {
                if (PrivacySpaceAccessHelper.shouldShowMoveInReminder()) {
                    showMoveInReminder()
                } else {
                    checkAndEnter()
                }
            }
            else -> {}
        }
    }

    override fun onLoginFailed(code: Int, msg: String?) {
        super.onLoginFailed(code, msg)
        ToastUtils.showToast(this, R.string.account_check_failed_toast)
    }

    override fun onPermissionResult(
        array: Array<String>,
        granted: Array<Boolean>
    ) {
        // When `GET_ACCOUNTS` is part of the request and any permission is denied, this returns
        // before calling super and starts no account check.
        val requestedGetAccounts = array.any { it == Manifest.permission.GET_ACCOUNTS }
        if (requestedGetAccounts) {
            if (granted.all { it }) {
                viewModel.checkAccountLoginState()
            } else {
                // permission denied
                return
            }
        }
        super.onPermissionResult(array, granted)
    }

    private fun addObserverForCheckPrivacySpaceStatus() {
        lifecycleScope.launch {
            viewModel.getResultFlow().collect(StatusCollector(this@PrivacySpaceAccessActivity))
        }
    }

    private fun observeAccountResult() {
        viewModel.loginStates.resetLiveData(this)
        // Each posted state is handled by `onCheckAccountResult`, which calls this method again
        // after handling it.
        viewModel.loginStates.observe(this) { state ->
            onCheckAccountResult(state)
        }
    }

    override fun onRestart() {
        super.onRestart()
        finishIfLoginAbandoned()
    }

    /** 登录流程开始后回到本页面时，若 500ms 内仍未收到账号检查结果则关闭页面。 */
    private fun finishIfLoginAbandoned() {
        // For example, if the user returns from the login screen and no account result has come
        // within 500 ms, the page closes.
        if (!loginStarted) return
        lifecycleScope.launch {
            delay(500)
            if (loginStarted && !accountChecked) {
                finish()
            }
        }
    }

    private fun showMoveInReminder() {
        val fragment = MoveInReminderDialogFragment().apply {
            setListeners(
                confirmListener = { checked ->
                    if (checked) PrivacySpaceAccessHelper.setMoveInReminderShown(false) // 保存“不再提醒”状态
                    checkAndEnter()
                },
                dismissListener = { finish() }
            )
        }
        fragment.show(supportFragmentManager, null)
    }

    /**
     * Maps the check result onto the entrance: `true` means the space is ready, `false` means a
     * password must be set first, and a failed `Result` (where `getOrNull()` gives `null`) shows a
     * toast and closes.
     */
    inner class StatusCollector(private val activity: PrivacySpaceAccessActivity) :
        FlowCollector<Result<Boolean>> {
        override suspend fun emit(value: Result<Boolean>) {
            // The loading job is cancelled first, so no dialog can appear after any outcome.
            activity.cancelLoadingJob()
            if (value.getOrNull() == true) {
                when (entrance) {
                    Entrance.DIRECT_ACCESS -> {
                        activity.trackPrivacySpaceUse(true)
                        activity.openPrivacySpace()
                        activity.finish()
                    }
                    Entrance.MIGRATION_FILE -> {
                        activity.trackPrivacySpaceUse(true)
                        activity.finishOk()
                    }
                    Entrance.OPEN -> {
                        activity.finishOk()
                    }
                    else -> {}
                }
            } else if (value.getOrNull() == false) {
                // `OPEN` records no tracking event, unlike the other two entrances.
                if (entrance == Entrance.DIRECT_ACCESS || entrance == Entrance.MIGRATION_FILE) {
                    activity.trackPrivacySpaceUse(false)
                }
                when (entrance) {
                    Entrance.DIRECT_ACCESS -> {
                        // Starts through `resultLauncher`, so the set-password outcome returns to
                        // this activity.
                        activity.enterPrivacySpace(EnterType.SET_PASSWORD_FOR_ENTER_PRIVACY_SPACE)
                    }
                    Entrance.MIGRATION_FILE, Entrance.OPEN -> {
                        activity.enterPrivacySpace(EnterType.SET_PASSWORD_FOR_CONFIRM)
                    }
                    else -> {}
                }
            } else {
                ToastUtils.showToastMessage(
                    activity,
                    activity.getString(R.string.privacy_space_check_failed_toast)
                )
                activity.finish()
            }
        }
    }

    private fun finishOk() {
        // The result is set before `finish`, so a caller that launched with a launcher sees
        // `RESULT_OK`.
        setResult(RESULT_OK)
        finish()
    }

    private fun openPrivacySpace() {
        PrivacySpaceActivity.start(this, EnterType.PRIVACY_SPACE)
    }

    private fun enterPrivacySpace(type: EnterType) {
        PrivacySpaceActivity.start(this, type, resultLauncher)
    }

    private fun cancelLoadingJob() {
        loadingJob?.cancel()
        loadingJob = null
        // Dismisses the dialog whether or not the delayed job had already shown it.
        dismissDialog()
    }

    private fun trackPrivacySpaceUse(validateSuccess: Boolean) {
        // Records the status as "T" when validation succeeded and "F" otherwise.
        Tracker.trackMapEvent(
            "A",
            "Use_Privacy_Space",
            hashMapOf("status" to if (validateSuccess) "T" else "F")
        )
    }

    override fun finish() {
        super.finish()
        // The zero arguments suppress the exit transition animation on every close path.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    enum class Entrance {
        /**
         * `VERIFY_PASSWORD` has no branch in this class's `when` blocks, so it triggers no check
         * or result here.
         */
        DIRECT_ACCESS, MIGRATION_FILE, VERIFY_PASSWORD, OPEN
    }

    companion object {
        fun launch(activity: FragmentActivity, entrance: Entrance, resultLauncher: ActivityResultLauncher<Intent>?) {
            val intent = Intent(activity, PrivacySpaceAccessActivity::class.java).apply {
                putExtra("entrance", entrance)
            }
            // With a launcher, the caller receives this activity's result; without one, the
            // activity is started with no result channel.
            if (resultLauncher != null) {
                resultLauncher.launch(intent)
            } else {
                activity.startActivity(intent)
            }
            activity.overridePendingTransition(2130771990, 2130771991)
        }
    }
}
