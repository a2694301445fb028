/*
 * Shows the auto backup status panel at the top of the privacy space and offers to turn auto
 * backup on. The view model's autoBackupState chooses which of five panels is visible, while
 * enableWifiOnlyLiveData and onResume can each open a tips dialog whose result arrives in
 * onDialogConfirmed. Accepting sets the private data flag, starts a backup and queries the state
 * again a second later, and the set flag then stops further prompts from both sources. The failure
 * panel's button opens a member center deep link when an activity can handle it and otherwise
 * falls back to a storage web view dialog. View references are set once in onCreateView and read
 * by the click and state handlers afterwards.
 */
package com.syteza.filemanager.privacySpace

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.lenovo.leos.cloud.lcp.common.util.DailyCheck
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.SpaceWebViewDialogFragment
import com.syteza.filemanager.cloud.controller.AutoBackupManager
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.GlobalViewModel
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.syteza.filemanager.utils.net.Networks
import org.koin.androidx.viewmodel.ext.android.getViewModel

class TopFragment : BaseFragment() {
    private var enabledView: View? = null
    private var progressView: View? = null
    private var successView: View? = null
    private var failureView: View? = null
    private var loginPromptView: View? = null
    /**
     * Emptied through clearViewCache when the view is destroyed.
     */
    val viewCache44 = mutableMapOf<Int, View>()
    /**
     * The getter is renamed because its default JVM name would clash with the
     * getPrivacyViewModel() function below.
     */
    @get:JvmName("privacyViewModelLazy")
    private val privacyViewModel: PrivacySpaceViewModel by lazy {
        requireActivity().getViewModel<PrivacySpaceViewModel>()
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {}

    override fun getOpLiveDataResult(opEntry: GlobalViewModel.OpEntry) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Views are bound before observers are attached, so the first state emission finds the
        // panels ready.
        return inflater.inflate(R.layout.privacy_top_fragment, container, false).also { view ->
            bindViews(view)
            observeViewModel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache44.clear()
    }

    private fun bindViews(view: View) {
        enabledView = view.findViewById(R.id.ll_enabled)
        progressView = view.findViewById(R.id.root_progress)
        successView = view.findViewById(R.id.rl_success)
        failureView = view.findViewById(R.id.rl_fail)
        loginPromptView = view.findViewById(R.id.rl_un_login)
        // The enable button starts the network and login checks in onBackupClick.
        enabledView?.findViewById<View>(R.id.btn_enable)?.setOnClickListener { 
            onBackupClick(this, it)
        }
        failureView?.findViewById<View>(R.id.tv_btn_zhuce)?.setOnClickListener { 
            onMemberCenterClick(this, it)
        }
    }

    private fun observeViewModel() {
        // Every state change is sent to updateViewVisibility through the companion helper.
        getPrivacyViewModel().autoBackupState.observe(viewLifecycleOwner) { state ->
            onStateChanged(this, state)
        }
        // An emission reopens the auto backup dialog only while the user has not accepted it yet.
        getPrivacyViewModel().enableWifiOnlyLiveData.observe(viewLifecycleOwner) { enabled ->
            if (getPrivacyViewModel().getPrivateDataFlag() != true) {
                onAutoBackupChanged(this, enabled)
            }
        }
    }

    private fun getPrivacyViewModel(): PrivacySpaceViewModel = privacyViewModel

    /**
     * States map to panels: 0 enable prompt, 1 progress, 3 success, 2 failure, -1 login prompt,
     * each showing exactly one; any other value leaves visibility as it was.
     */
    private fun updateViewVisibility(state: Int) = when (state) {
        0 -> {
            enabledView?.visibility = View.VISIBLE
            progressView?.visibility = View.GONE
            successView?.visibility = View.GONE
            failureView?.visibility = View.GONE
            loginPromptView?.visibility = View.GONE
        }
        1 -> {
            enabledView?.visibility = View.GONE
            progressView?.visibility = View.VISIBLE
            successView?.visibility = View.GONE
            failureView?.visibility = View.GONE
            loginPromptView?.visibility = View.GONE
        }
        2 -> {
            enabledView?.visibility = View.GONE
            progressView?.visibility = View.GONE
            successView?.visibility = View.GONE
            failureView?.visibility = View.VISIBLE
            loginPromptView?.visibility = View.GONE
        }
        3 -> {
            enabledView?.visibility = View.GONE
            progressView?.visibility = View.GONE
            successView?.visibility = View.VISIBLE
            failureView?.visibility = View.GONE
            loginPromptView?.visibility = View.GONE
        }
        -1 -> {
            enabledView?.visibility = View.GONE
            progressView?.visibility = View.GONE
            successView?.visibility = View.GONE
            failureView?.visibility = View.GONE
            loginPromptView?.visibility = View.VISIBLE
        }
        else -> {}
    }

    private fun showAutoBackupDialog() {
        // Closes any loading indicator first so it does not sit over the dialog.
        dismissLoading()
        // The "openAutoBackup" tag must match the @DialogEvent on onDialogConfirmed, which routes
        // the dialog result there.
        showTipsDialog(
            resources.getString(R.string.privacy_auto_backup_title),
            resources.getString(R.string.privacy_auto_backup_message),
            resources.getString(R.string.privacy_auto_backup_turn_on),
            resources.getString(R.string.privacy_auto_backup_not_now),
            "openAutoBackup", 17
        )
    }

    @DialogEvent(anchor = "openAutoBackup")
    private fun onDialogConfirmed(dialog: DialogFragment, whichButton: Int) {
        // The dialog is closed in both branches before the choice is handled.
        dialog.dismiss()
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // The flag is set before enableWifiOnly so that any emission this causes is ignored by
            // the observer instead of reopening the dialog.
            getPrivacyViewModel().setPrivateDataFlag(true)
            TrackEvents.trackEvent(opType = "Privacy_Space_AutoBackup")
            AutoBackupManager.executeRightNow(requireContext())
            getPrivacyViewModel().enableWifiOnly()
            ToastUtil.showToastMessage(requireContext(), resources.getString(R.string.privacy_auto_backup_enabled_toast))
            // Runs in the fragment's lifecycleScope, so the delayed state refresh is dropped if
            // the fragment is destroyed within the 1000 ms.
            lifecycleScope.launch {
                delay(1000)
                getPrivacyViewModel().queryAutoBackupState()
            }
        } else {
            ToastUtil.showToastMessage(requireContext(), resources.getString(R.string.privacy_auto_backup_declined_toast))
        }
    }

    private fun showWebViewDialog() {
        // When lcgDisk is null, 0 is passed as the needed size and -1 as the available space.
        SpaceWebViewDialogFragment().setSpaceInfo(SyncHolder.lcgDisk?.needSize ?: 0L, SyncHolder.lcgDisk?.available() ?: -1L, SyncHolder.getTotalSize(), SyncHolder.getUsedSize()).setEventType(1).setPageFrom(getAutoBackupTag()).show(childFragmentManager, SpaceWebViewDialogFragment::class.java.simpleName)
    }

    private fun getAutoBackupTag(): String {
        return "privacy_auto_backup"
    }

    private fun onBackupClick(self: TopFragment, v: View?) {
        // Without a network the user gets a toast; when offline in the login sense, only an error
        // is logged and no UI changes.
        if (!Networks.isNetworkAvailable(self.requireContext())) {
            ToastUtil.showToast(self.requireContext(), R.string.privacy_backup_no_network_toast)
            return
        }
        if (LsfWrapper.isOnline(self.requireContext())) {
            showAutoBackupDialog()
        } else {
            LogUtil.e(TAG, "open toBackupView is no login")
        }
    }

    private fun onMemberCenterClick(self: TopFragment, v: View?) {
        openMemberCenter()
    }

    private fun openMemberCenter() {
        // The deep link is checked with canHandleUrl before any activity is started.
        val webUrl = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Fcloud.example%2Fh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.example&get_privacy=true"
        if (canHandleUrl(webUrl)) {
            requireActivity().startActivity(Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                data = Uri.parse(webUrl)
            })
        } else if (canHandleUrl(webUrl)) {
            requireContext().startActivity(Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                data = Uri.parse(webUrl)
            })
        } else {
            // Used when no installed activity can take the deep link.
            showWebViewDialog()
            AppLogger.debug(TAG, "CLOUD_SERVICE_STORAGE_DETAILS_URL is invalid")
        }
    }

    private fun canHandleUrl(urlString: String): Boolean {
        val packageManager = context?.packageManager
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        // Lists activities able to handle an ACTION_VIEW intent for this URI, with no query flags;
        // an empty list means the link cannot be opened.
        val activities = packageManager?.queryIntentActivities(intent, 0)
        return !activities!!.isEmpty()
    }

    override fun onResume() {
        super.onResume()
        // State is queried again on every resume so the panel reflects backups that changed while
        // the fragment was paused.
        getPrivacyViewModel().queryAutoBackupState()
        // The prompt needs all four conditions: DailyCheck reports the first time today, a network
        // is available, the user is logged in and the private data flag is not true.
        if (DailyCheck.isFirstTimeToday(context) && Networks.isNetworkAvailable(requireContext()) && LsfWrapper.isLoggedIn() && getPrivacyViewModel().getPrivateDataFlag() != true) {
            showAutoBackupDialog()
        }
    }

    companion object {
        private const val TAG = "TopFragment"

        private fun onStateChanged(self: TopFragment, state: Int) {
            self.updateViewVisibility(state)
        }

        /**
         * The enabled value is not read, so any emission that passes the observer's flag check
         * opens the dialog.
         */
        private fun onAutoBackupChanged(self: TopFragment, enabled: Boolean?) {
            self.showAutoBackupDialog()
        }
    }
}
