/*
 * Builds the settings screen and handles its actions: the mobile-data limit, search, face display,
 * feedback, backup summary, and authorizing or removing this device for remote connection.
 * initViews reads stored values into the switches and labels and attaches click handlers.
 * onViewCreated then subscribes to several view-model LiveData streams. Connecting or
 * disconnecting follows one path: onConnectAction calls startDeviceVerify or cancelDeviceVerify,
 * which request an SMS code and open the verify dialog. onVerifyCodeResult reports whether the
 * code was sent, submitVerifyCode checks the typed code, and onRemoteModelChanged applies the
 * result. The dialog, viewHolder and countDownTimer fields exist only while the verify dialog is
 * up, and resetVerifyDialog clears them. Each LiveData handler ends by calling its observe method
 * again, which resets the stream for the view lifecycle and subscribes anew.
 */
package com.syteza.filemanager.latest

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.AboutActivity
import feature.FeatureFlags
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.ResourceFormatter
import com.syteza.filemanager.Resource
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.ItemDialogFragment
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.websocket.WebSocketClientService
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.RemoteViewModel
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.remoteDevice.RemoteDeviceViewModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.CountDownButtonTimer
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.EventMessages
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import org.cybergarage.util.UUIDUtils
import app.dialog.DialogBuilderProxy
import app.dialog.CompatDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.syteza.filemanager.utils.net.Networks
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import zui.app.MessageDialog
import zui.widget.Switch
import kotlin.system.exitProcess

/**
 * Click handlers and observers all touch the lateinit views, so they are valid only after
 * initViews has run from onCreateView.
 */
class SettingFragment : BaseFragment() {

    /**
     * Views of the verify dialog that is open now, or null when none is shown. Result handlers
     * reach them through ?.run, so a result that arrives after the dialog is reset changes no
     * views.
     */
    private var viewHolder: ViewHolder? = null
    /**
     * Created for each verify dialog with a 60000 ms total and a 1000 ms tick. It starts only
     * after a code has been sent, in onVerifyCodeResult, and resetVerifyDialog cancels it.
     */
    private var countDownTimer: CountDownButtonTimer? = null
    /**
     * The verify dialog now showing. showInputMethod finds the code field through it, and
     * resetVerifyDialog drops the reference without dismissing the dialog.
     */
    private var dialog: Dialog? = null
    private var waitingOpenService = false
    /**
     * Gates onVerifyStatusChanged: a status update is acted on only while this is true, and the
     * flag is cleared on the first update so one answer is handled once. onAccountChecked also
     * refreshes the device list only while it is set.
     */
    private var waitingVerifyStatus = false
    private lateinit var encryptSwitch: Switch
    private lateinit var searchAiSwitch: Switch
    private lateinit var faceShowSwitch: Switch
    private lateinit var mobileNetworkValueTextView: TextView
    private lateinit var backupView: View
    private lateinit var backupValueTextView: TextView
    private lateinit var deviceConnectSwitch: Switch
    private lateinit var connectDetailTextView: TextView
    private lateinit var preferenceView: ConstraintLayout

    /**
     * Scoped to the activity and built with the LATEST storage parameter. It stays null in CTA
     * mode, so the backup summary observer and the quick-entry queries do nothing there.
     */
    private var storageViewModel: StorageViewModel? = null

    /**
     * Label for the stored mobile-data limit, resolved through getLimitText.
     */
    private fun getMobileNetLimitText(): String {
        return getLimitText(SettingUtils.getMobileLimitSize(context))
    }

    /**
     * Maps the stored byte limit to its row in the limit dialog. The order 0..3 must match the
     * items in showMobileNetLimitDialog and the which cases in onNetworkSizeChoose. Any other
     * stored value preselects row 0, the same row whose label getLimitText gives for unknown
     * values.
     */
    private fun getNetworkLimitIndex(): Int {
        when (SettingUtils.getMobileLimitSize(context)) {
            209715200L -> {
                return 0
            }
            524288000L -> {
                return 1
            }
            1073741824L -> {
                return 2
            }
            -1L -> {
                return 3
            }
            else -> {
                return 0
            }
        }
    }

    /**
     * Uses the same four byte values as getNetworkLimitIndex; -1 is the no-limit choice. Any value
     * outside these four shows the 200MB label, so the label and the preselected row agree.
     */
    private fun getLimitText(limitSize: Long): String {
        when (limitSize) {
            209715200L -> {
                return getString(R.string.setting_mobile_network_200MB)
            }
            524288000L -> {
                return getString(R.string.setting_mobile_network_500MB)
            }
            1073741824L -> {
                return getString(R.string.setting_mobile_network_1GB)
            }
            -1L -> {
                return getString(R.string.setting_mobile_network_no_limit)
            }
            else -> {
                return getString(R.string.setting_mobile_network_200MB)
            }
        }
    }

    /**
     * Obtained through Koin on first access, which happens when onViewCreated registers its
     * observers.
     */
    private val remoteDeviceViewModel: RemoteDeviceViewModel by lazy {
        getViewModel<RemoteDeviceViewModel>()
    }
    private val remoteViewModel: RemoteViewModel by lazy {
        getViewModel<RemoteViewModel>()
    }

    private val storageViewModelLazy: StorageViewModel by lazy {
        getViewModel<StorageViewModel>()
    }

    /**
     * The page title is set before the base class attaches.
     */
    override fun onAttach(context: Context) {
        activity?.setTitle(resources!!.getString(R.string.settings_page_title))
        super.onAttach(context)
    }

    /**
     * true requests a code for authorizing this device, false a code for removing it. The answer
     * arrives through getVerificationResult and is handled in onVerifyCodeResult. Opening the
     * dialog and tapping resend both call this.
     */
    private fun updateDeviceConnection(isConnect: Boolean) {
        if (isConnect) {
            remoteDeviceViewModel.getAuthVerificationCode()
        } else {
            remoteDeviceViewModel.getRemoveVerificationCode(isCurrentDevice = true)
        }
    }

    /**
     * Kept as one field so the same instance is posted to delay showing the keyboard.
     */
    private val showKeyboardRunnable: Runnable = Runnable {
        showInputMethod()
    }

    /**
     * Results of a search on/off change arrive here and are shown with a toast.
     */
    private fun observeStorageState() {
        cloudViewModel.privacyResultLiveData.observe(viewLifecycleOwner, {
            onStorageStateChanged(it)
        })
    }

    private fun onStorageStateChanged(res: Resource<Boolean>) {
        handleSearchAiResult(res, true)
    }

    /**
     * The base handling runs first; this page then adds a generic failure toast.
     */
    override fun onCheckAccountFailed(type: Int, errMsg: String?) {
        super.onCheckAccountFailed(type, errMsg)
        // 设置页面的错误提示统一使用 toast 提示
        ToastUtil.showToast(context, R.string.opt_failed)
    }

    /**
     * pair.first is the server answer and pair.second tells whether the user was opening (true) or
     * removing (false) the connection. resultCode 1 means the call returned a VerifyResult, whose
     * isOperateResult decides success. A success updates the switch and detail text, closes the
     * dialog and starts or stops file indexing. A failure shows a message in the dialog in place
     * of the phone tip.
     */
    private fun onRemoteModelChanged(pair: Pair<RemoteModel.ApiResult, Boolean>) {
        val result = pair.first
        val isOpenService = pair.second
        if (result.resultCode == 1) {
            val verifyResult = result.result as RemoteModel.VerifyResult
            if (verifyResult.isOperateResult()) {
                ToastUtil.showToastMessage(
                    context,
                    if (isOpenService) getString(R.string.verify_success) else getString(R.string.setting_remove_success)
                )
                TrackEvents.reportSettingEvent(secondAuthState = "T", eventName = "Second_Check")
                deviceConnectSwitch.isChecked = isOpenService
                connectDetailTextView.text = getString(
                    if (isOpenService) R.string.setting_remote_device_text_on else R.string.setting_remote_device_text_off
                )

                // The dialog is dismissed before resetVerifyDialog because the reset drops the
                // only reference to it.
                dialog?.dismiss()
                resetVerifyDialog()

                // Opening schedules index initialization in the background; removing disables the
                // remote file function and deletes this user's index data.
                if (isOpenService) {
                    afterOpenConnectService()
                } else {
                    stopFileIndexing()
                }
                refreshDeviceStatus()
                updateConnectState(isOpenService)
            } else {
                val code = verifyResult.getErrorCodeValue()
                var desc = if (isOpenService) {
                    getString(R.string.verify_fail)
                } else {
                    getString(R.string.setting_remove_failed)
                }
                // Codes not listed keep the generic message. For example, FAILTIMES_OUTOFRANGE
                // shows the restrict-time text filled with verifyResult.getRestrictTime().
                when (code) {
                    "VERIFICATION_CODE_INVALID" -> {
                        desc = getString(R.string.device_verify_failed_invalid_code)
                    }
                    "FAILTIMES_OUTOFRANGE" -> {
                        desc = getString(
                            R.string.setting_verify_failed_restrict_time,
                            verifyResult.getRestrictTime()
                        )
                    }
                    "IDENTIFYID_INVALID" -> {
                        desc = getString(R.string.setting_verify_failed_invalid_identifyId)
                    }
                }
                // The tracking value joins "F", the error code and the shown message with '|'.
                TrackEvents.reportSettingEvent(secondAuthState = "F|$code|${desc}", eventName = "Second_Check")
                viewHolder?.run {
                    phoneTipTextView.visibility = View.INVISIBLE
                    errorTextView.visibility = View.VISIBLE
                    errorTextView.text = desc
                }
            }
        } else {
            // A result code other than 1 shows only the generic message. The tracking event sits
            // inside run, so it is sent only while a dialog holder exists.
            viewHolder?.run {
                phoneTipTextView.visibility = View.INVISIBLE
                errorTextView.visibility = View.VISIBLE
                val desc =
                    if (isOpenService) getString(R.string.verify_fail) else getString(R.string.setting_remove_failed)
                errorTextView.text = desc
                TrackEvents.reportSettingEvent(
                    secondAuthState = "F|server_error|server_error",
                    eventName = "Second_Check"
                )
            }
        }

        // Resubscribes so the next check result is delivered.
        observeRemoteDevice()
    }

    /**
     * Clears the loading state first in every case. A Success sets the switch to its non-null
     * data. Any other Resource is cast to Failure, and its throwable message is shown when isToast
     * is set.
     */
    private fun handleSearchAiResult(res: Resource<Boolean>, isToast: Boolean) {
        setLoadingState(false)
        if (res is Resource.Success) {
            searchAiSwitch.isChecked = res.data!!
            if (isToast) {
                ToastUtil.showToastMessage(
                    requireContext(), getString(
                        if (res.data!!) R.string.search_open else R.string.search_close
                    )
                )
            }
        } else {
            if (isToast) {
                ToastUtil.showToastMessage(context, (res as Resource.Failure).throwable!!.message)
            }
        }
    }

    /**
     * finally re-registers the login-state observer even if the base handling throws, so later
     * results still arrive.
     */
    override fun onCheckAccountResult(result: BaseViewModel.LoginState?) {
        try {
            super.onCheckAccountResult(result)
        } finally {
            observeBaseViewModel()
        }
    }

    /**
     * Requires an AppCompatActivity with a support action bar, because both are non-null asserted
     * below.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Skipped in CTA mode, which leaves storageViewModel null.
        if (!FeatureFlags.isCtaMode()) {
            storageViewModel = activity?.getViewModel<StorageViewModel> { parametersOf(com.syteza.filemanager.absstorage.IStorage.Name.LATEST) }
        }
        val actionBar: ActionBar = (activity as AppCompatActivity?)!!.supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(false)
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_setting_latest, container, false)
        initViews(view)

        return view
    }

    /**
     * When the fragment becomes visible again, the title is restored from the "title" argument,
     * with the settings title as fallback. The quick entries are queried again so the backup
     * summary refreshes. requireArguments throws if the fragment has no arguments.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && context != null) {
            val title = requireArguments().getString("title", resources.getString(R.string.settings_page_title))
            activity?.title = title
            if (!FeatureFlags.isCtaMode()) {
                storageViewModel?.queryQuickEntry(true)
            }
        }
    }

    /**
     * Fills every row from stored state and attaches handlers. In CTA mode the backup and
     * device-connect rows get no click listener.
     */
    private fun initViews(view: View) {

        preferenceView = view.findViewById(R.id.preferenceView)
        preferenceView.setOnClickListener {
            if (requireActivity() is MainActivity) {
                (requireActivity() as MainActivity).gotoSettings()
            }
        }
        mobileNetworkValueTextView = view.findViewById(R.id.mobileNetworkValueTextView)
        mobileNetworkValueTextView.text = getMobileNetLimitText()
        val mobileNetworkView: View = view.findViewById(R.id.mobile_network_constraintlayout)

        backupView = view.findViewById(R.id.backupView)
        backupValueTextView = view.findViewById(R.id.backupValueTextView)

        val connectDevicesConstraintLayout = view.findViewById<View>(R.id.connect_devices_constraintlayout)
        deviceConnectSwitch = view.findViewById(R.id.deviceConnectSwitch)
        // The connect row is hidden while AppGlobals.initialFlag is set, the same flag the
        // smart-connect switch writes.
        connectDevicesConstraintLayout.visibility = if (AppGlobals.initialFlag) View.GONE else View.VISIBLE
        // The switch and the detail text both come from isDeviceConnected, so they start in
        // agreement.
        deviceConnectSwitch.isChecked = isDeviceConnected()
        connectDetailTextView = view.findViewById(R.id.connectDetailTextView)
        connectDetailTextView.text = getString(
            if (isDeviceConnected()) R.string.setting_remote_device_text_on else R.string.setting_remote_device_text_off
        )

        val faceShowView: View = view.findViewById(R.id.batchcheck_constraintlayout)
        faceShowSwitch = view.findViewById(R.id.faceSwitch)
        faceShowSwitch.isChecked = isFaceShowEnabled()

        val searchAiView: View = view.findViewById(R.id.searchai_constraintlayout)
        searchAiSwitch = view.findViewById(R.id.searchAiSwitch)
        searchAiSwitch.isChecked = isSearchAiEnabled()

        val faceEncryptView: View = view.findViewById(R.id.faceencrypt_constraintlayout)
        faceEncryptView.visibility = View.GONE
        encryptSwitch = view.findViewById(R.id.enctyptSwitch)
        // The encrypt row is hidden above, but its switch still mirrors UUIDUtils.isNeedEnctypt
        // and its click listener below flips it.
        encryptSwitch.isChecked = UUIDUtils.isNeedEnctypt

        val multiSelectView: View = view.findViewById(R.id.multiselect_constraintlayout)
        multiSelectView.visibility = View.GONE

        // Stops the singleton HTTP file service; the non-null assert requires an instance to
        // exist.
        view.findViewById<View>(R.id.http_service_cl).setOnClickListener {
            HttpFileService.getInstance()!!.stopService()
            ToastUtil.showToastMessage(context, "HttpService Stoped")
        }

        // The row is hidden but stays wired. A tap flips and saves the flag, then schedules
        // MainActivity through AlarmManager 100 ms later and kills the process, so the alarm
        // relaunches the app.
        val smartConnectView = view.findViewById<View>(R.id.smart_connect_cl)
        smartConnectView.visibility = View.GONE
        val smartConnectSwitch = view.findViewById<Switch>(R.id.smart_connect_switch)
        smartConnectSwitch.isChecked = AppGlobals.initialFlag
        smartConnectView.setOnClickListener {
            smartConnectSwitch.isChecked = !smartConnectSwitch.isChecked
            AppGlobals.initialFlag = smartConnectSwitch.isChecked
            SettingTools.saveBoolean("sp_key_smartconnect_based", smartConnectSwitch.isChecked)
            ToastUtil.showToastMessage(context, "应用重启中……")
            val intent = Intent(context, MainActivity::class.java)
            val restartIntent = PendingIntent.getActivity(
                context,
                111888,
                intent,
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            val mgr: AlarmManager =
                ContextUtil.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent) // 0.1秒后重启应用
            exitProcess(0)
        }

        // The feedback row appears only when the feature flag allows it; it stays hidden
        // otherwise.
        if (FeatureFlags.isFeedbackEnabled()) {
            initFeedbackView(view)
        }


        mobileNetworkView.setOnClickListener {
            AppLogger.info(TAG, "setting_value::show setting dialog")
            showMobileNetLimitDialog()
        }

        faceEncryptView.setOnClickListener {
            UUIDUtils.isNeedEnctypt = !UUIDUtils.isNeedEnctypt
            encryptSwitch.isChecked = UUIDUtils.isNeedEnctypt
        }

        faceShowView.setOnClickListener {
            toggleFaceShow()
        }

        searchAiView.setOnClickListener {
            toggleSearchAi()
        }

        if (!FeatureFlags.isCtaMode()) {
            backupView.setOnClickListener {
                openBackupPage()
            }

            connectDevicesConstraintLayout.setOnClickListener {
                onConnectAction()
            }
        }
    }

    /**
     * The toolbar home button takes the same path as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedIntercepted()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).setToolbarMode(false)
        }
    }

    /**
     * Observers are registered here because they bind to viewLifecycleOwner, which exists only
     * once the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeBackupList()
        observeBaseViewModel()
        observeVerifyCodeResult()
        observeRemoteDevice()
        observeDeviceVerifyStatus()
        observeStorageState()
        if (!FeatureFlags.isCtaMode()) {
            storageViewModel?.queryQuickEntry(true)
        }
    }

    /**
     * The switch still shows the old value here, so its negation is the requested state. The
     * request goes to the view model and to whichever host activity applies. The switch itself
     * changes later, in handleSearchAiResult.
     */
    private fun onAiAuthAgreed(dialog: DialogInterface, which: Int) {
        TrackEvents.reportOperation(operation = "Intelligence_Agree_Authorize")
        cloudViewModel.changeSearchAiStatus(!searchAiSwitch.isChecked)
        if (activity is NSimpleActivity) {
            (activity as NSimpleActivity).syncAiSearchStateToAiFileService(!searchAiSwitch.isChecked)
        }
        if (activity is MainActivity) {
            (activity as MainActivity).syncAiSearchStateToAiFileService(!searchAiSwitch.isChecked)
        }
        dialog.dismiss()
    }

    /**
     * Resets and then observes the login states. onCheckAccountResult calls this again, so each
     * result re-arms the observer.
     */
    private fun observeBaseViewModel() {
        cloudViewModel.loginStates.resetLiveData(viewLifecycleOwner)
        cloudViewModel.loginStates.observe(viewLifecycleOwner, { onBaseViewModelChanged(it) })
    }

    private fun onBaseViewModelChanged(result: BaseViewModel.LoginState?) {
        onCheckAccountResult(result)
    }

    /**
     * The backup row is always shown. The count adds 1 when privateDataFlag is true to the number
     * of selected entries: a true flag with 2 selected entries gives 3 and the "selected" text. A
     * count of 0 gives the "unselected" text. An empty list or a failure leaves the text as it
     * was.
     */
    private fun updateBackupView(res: Resource<List<AppFile>>) {
        if (res is Resource.Success) {
            val data = res.data
            if (data == null || data.isEmpty()) {
                backupView.visibility = View.VISIBLE
            } else {
                val privateDataCount =
                    if (storageViewModel?.privateDataFlag == true) 1 else 0
                val checkedPathCount = data.count { it.isSelected }
                val count = privateDataCount + checkedPathCount
                backupView.visibility = View.VISIBLE
                backupValueTextView.text = if (count > 0) getString(
                    R.string.setting_backup_detail_selected, count
                ) else getString(R.string.setting_backup_detail_unselected)
            }
        } else {
            backupView.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when storageViewModel is null.
     */
    private fun observeBackupList() {
        FeatureFlags.isCtaMode()
        storageViewModel?.getQuickEntryLiveData()
            ?.observe(viewLifecycleOwner, Observer<Resource<List<AppFile>>> { res ->
                updateBackupView(res)
            })
    }

    /**
     * Flips the switch, saves the new value at once and shows the on or off word.
     */
    private fun toggleFaceShow() {
        faceShowSwitch.isChecked = !faceShowSwitch.isChecked
        RemoteModel.setFaceShowStatus(faceShowSwitch.isChecked)
        val faceShowTrackText = if (faceShowSwitch.isChecked) {
            R.string.on
        } else {
            R.string.off
        }
        ToastUtil.showToastMessage(context, ResourceFormatter.getString(faceShowTrackText))
    }

    /**
     * Turning search off needs no consent and sends the change at once. Turning it on first shows
     * the consent dialog, and only agreeing there sends the change. The switch is not flipped in
     * either branch.
     */
    private fun toggleSearchAi() {
        if (searchAiSwitch.isChecked) {
            TrackEvents.reportOperation(operation = "Close_Intelligence_Search")
            cloudViewModel.changeSearchAiStatus(!searchAiSwitch.isChecked)
            if (activity is NSimpleActivity) {
                (activity as NSimpleActivity).syncAiSearchStateToAiFileService(!searchAiSwitch.isChecked)
            }
            if (activity is MainActivity) {
                (activity as MainActivity).syncAiSearchStateToAiFileService(!searchAiSwitch.isChecked)
            }
        } else {
            TrackEvents.reportOperation(operation = "Open_Intelligence_Search")
            showAiAuthDialog()
        }
    }

    /**
     * Requests the code first, then shows the dialog that the result will fill in.
     */
    private fun startDeviceVerify() {
        waitingOpenService = true
        updateDeviceConnection(true)
        // 显示弹窗
        showVerifyDialog(true)
    }

    /**
     * Removing the device also requires a verification code, so it uses the same dialog in remove
     * mode.
     */
    private fun cancelDeviceVerify() {
        waitingOpenService = false
        updateDeviceConnection(false)
        showVerifyDialog(false)
    }

    private fun logConnectButtonClick() {
        TrackEvents.reportOperation(operation = "connect_button")
    }

    private fun updateConnectState(isEnabled: Boolean) {
        TrackEvents.reportConnectState(isEnabled)
    }

    private fun openBackupPage() {
        // 开启备份设置页面
        findNavController().navigate(R.id.action_settingsFragment_to_backupSettingsFragment)
    }

    private fun requestCloudLogin() {
        cloudViewModel.checkAccountLoginState(requireContext())
    }

    private fun refreshDeviceStatus() {
        remoteViewModel.queryDeviceList()
    }

    private fun isFaceShowEnabled(): Boolean {
        return RemoteModel.getFaceShowStatus()
    }

    private fun isSearchAiEnabled(): Boolean {
        return RemoteModel.isSearchAiEnabled()
    }

    /**
     * True only when the user is logged in and a cached verify status exists for this device id
     * with needVerify false. A missing status gives null == false, which is false, so the device
     * counts as not connected.
     */
    private fun isDeviceConnected(): Boolean {
        return if (LsfWrapper.isLoggedIn()) {
            DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())?.needVerify == false
        } else {
            false
        }
    }

    /**
     * A status that needs verification starts the SMS flow. Otherwise the device is marked
     * connected: the switch is set true and the text follows it, so it always reads "on".
     */
    private fun onVerifyStatusChanged(status: DeviceIdentify.DeviceVerifyStatus?) {
        if (waitingVerifyStatus) {
            waitingVerifyStatus = false
            if (status != null && status.needVerify) {
                startDeviceVerify()
            } else {
                deviceConnectSwitch.isChecked = true
                connectDetailTextView.text = getString(
                    if (deviceConnectSwitch.isChecked) {
                        R.string.setting_remote_device_text_on
                    } else {
                        R.string.setting_remote_device_text_off
                    }
                )
                refreshDeviceStatus()
                updateConnectState(true)
            }
        }
        // Resubscribes for the next status update.
        observeDeviceVerifyStatus()
    }

    override fun onAccountChecked(category: String?, path: String?) {
        super.onAccountChecked(category, path)
        if (waitingVerifyStatus) {
            refreshRemoteDeviceList()
        }
    }

    /**
     * Each call inflates a new view and replaces viewHolder, countDownTimer and dialog. The hint
     * text and the later code check both depend on isOpenService.
     */
    private fun showVerifyDialog(isOpenService: Boolean) {

        // 获取控件
        val verifyView = layoutInflater.inflate(R.layout.verify_setting_item, null)
        val holder = ViewHolder(verifyView)
        viewHolder = holder
        // 设置当前提示语
        val resId = if (isOpenService) {
            R.string.access_phone_to_connect
        } else {
            R.string.setting_remove_tip
        }
        holder.tipTextView.text = getString(resId)
        // 设置手机号
        var phoneNum = LsfWrapper.getCachedUsername()
        // The account name is masked before it is shown as the SMS target.
        phoneNum = DeviceInfoUtils.maskAccount(phoneNum)
        holder.phoneTipTextView.visibility = View.VISIBLE
        holder.phoneTipTextView.text = getString(R.string.send_verify_code_to, phoneNum)
        // 设置获取按钮提示
        holder.verificationCodeTextView.setOnClickListener {
            updateDeviceConnection(
                isOpenService
            )
        }
        // 设置计时器
        countDownTimer = CountDownButtonTimer(
            holder.verificationCodeTextView,
            60000L, 1000L
        )
        // 初始化弹窗
        val title = getString(R.string.setting_auth_title)

        var buttonSupplier: Button? = null
        // The positive button gets a null listener here. Its own click listener is set after
        // show(), so tapping it submits the code instead of closing the dialog. The dialog closes
        // only on success, in onRemoteModelChanged.
        dialog = DialogBuilderProxy(context)
            .setView(verifyView)
            .setTitle(title)
            .setNegativeButton(R.string.cancel_button) { _, _ ->
                resetVerifyDialog()
            }
            .setPositiveButton(getString(R.string.done), null)
            .setDialogCenter(true)
            .setCancelable(false)
            .create()
        // The dialog buttons exist only once the dialog is shown, so getButton has to come after
        // show().
        dialog?.show()
        dialog?.window!!.setGravity(Gravity.CENTER)
        if (dialog != null) {
            // The cast depends on which dialog class the builder proxy created.
            buttonSupplier = if (dialog is MessageDialog) {
                (dialog as MessageDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            } else {
                (dialog as CompatDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            }
        }

        dialog?.setOnShowListener { // show keyboard
            holder.editText.isFocusable = true
            holder.editText.isFocusableInTouchMode = true
            holder.editText.requestFocus()
            holder.editText.postDelayed(this.showKeyboardRunnable, 100)
        }
        // The confirm button stays disabled until the field holds text that is not blank.
        buttonSupplier?.isEnabled = false
        buttonSupplier?.setOnClickListener {
            val code = holder.editText.text.toString()
            // Blank codes are ignored; the result of a check comes back through
            // onRemoteModelChanged.
            if (code.isNotBlank()) {
                submitVerifyCode(isOpenService, code)
            }
        }

        // 输入验证码后才能点击确认按钮
        holder.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                buttonSupplier?.isEnabled = !s.isNullOrBlank()
            }
        })
    }

    // 执行验证
    private fun submitVerifyCode(showConnectTip: Boolean, code: String) {
        if (showConnectTip) {
            remoteDeviceViewModel.checkAuthVerificationCode(code)
        } else {
            remoteDeviceViewModel.checkRemoveVerificationCode(code, isCurrentDevice = true)
        }
    }

    // 重置弹窗
    private fun resetVerifyDialog() {
        dialog = null
        viewHolder = null
        countDownTimer?.cancel()
        countDownTimer = null
    }

    ///////////////////////////////////////////////////////////////////////////
    // 控件点击
    ///////////////////////////////////////////////////////////////////////////

    private fun showMobileNetLimitDialog() {
        val items = arrayOf(
            getString(R.string.setting_mobile_network_200MB),
            getString(R.string.setting_mobile_network_500MB),
            getString(R.string.setting_mobile_network_1GB),
            getString(R.string.setting_mobile_network_no_limit)
        )
        showDialogFragment(
            ItemDialogFragment(),
            TipDialogHost.Builder()
                .setTitle(getString(R.string.hint_operation))
                .setItems(items)
                .setDefaultItem(getNetworkLimitIndex())
                .setNegativeBtn(getString(android.R.string.cancel))
                .setTitleKey("MobileNetLimitDialog")
                .build()
        )
    }

    /**
     * Logged in and connected leads to removal. Logged in but not connected starts verification.
     * Not logged in only triggers the login check, with no dialog.
     */
    private fun onConnectAction() {
        if (LsfWrapper.isLoggedIn()) {
            if (isDeviceConnected()) {
                cancelDeviceVerify()
            } else {
                startDeviceVerify()
                logConnectButtonClick()
            }
        } else {
            requestCloudLogin()
            logConnectButtonClick()
        }
    }

    /**
     * Resets the send-code result stream, then observes it again.
     */
    private fun observeVerifyCodeResult() {
        remoteDeviceViewModel.getVerificationResult().resetLiveData(viewLifecycleOwner)
        remoteDeviceViewModel.getVerificationResult().observe(viewLifecycleOwner, this::onVerifyCodeResult)
    }

    /**
     * A result code of 1 with isCanVerificate means the code was sent: the error is hidden, the
     * success tip is shown and the countdown starts. Any other result shows a send error in the
     * dialog. Known codes get specific text, and the countdown does not start.
     */
    private fun onVerifyCodeResult(apiResult: RemoteModel.ApiResult) {
        if (apiResult.resultCode == 1) {
            val verifyCodeResult = apiResult.result as RemoteModel.VerifyCodeResult
            if (verifyCodeResult.isCanVerificate()) {
                viewHolder?.run {
                    val phoneNum = DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername())
                    errorTextView.visibility = View.INVISIBLE
                    phoneTipTextView.visibility = View.VISIBLE
                    phoneTipTextView.text = getString(R.string.send_verify_code_success, phoneNum)
                }
                countDownTimer?.start()
            } else {
                var error = getString(R.string.send_verify_code_failed)
                when (verifyCodeResult.getErrCode()) {
                    "FAILTIMES_OUTOFRANGE" -> {
                        error = getString(
                            R.string.send_verify_code_failed_restrict_time,
                            verifyCodeResult.getRestrictTime()
                        )
                    }
                    "IDENTIFYID_INVALID" -> {
                        error = getString(R.string.send_verify_code_failed_invalid_identifyId)
                    }
                }
                viewHolder?.run {
                    phoneTipTextView.visibility = View.INVISIBLE
                    errorTextView.visibility = View.VISIBLE
                    errorTextView.text = error
                }
            }
        } else {
            val error = getString(R.string.send_verify_code_failed)
            viewHolder?.run {
                phoneTipTextView.visibility = View.INVISIBLE
                errorTextView.visibility = View.VISIBLE
                errorTextView.text = error
            }
        }
        // Resubscribes so the next send result is delivered.
        observeVerifyCodeResult()
    }

    /**
     * Resets the verify-status stream, then observes it again.
     */
    private fun observeDeviceVerifyStatus() {
        remoteViewModel.verifyStatusLive.resetLiveData(viewLifecycleOwner)
        remoteViewModel.verifyStatusLive.observe(viewLifecycleOwner, this::onVerifyStatusChanged)
    }

    /**
     * Runs 100 ms after the dialog shows. Exceptions are caught and printed, for example when the
     * dialog has already been reset to null.
     */
    private fun showInputMethod() {
        try {
            val editText = dialog?.findViewById<EditText>(R.id.editText)!!
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the code-check result stream, then observes it again.
     */
    private fun observeRemoteDevice() {
        remoteDeviceViewModel.getVerificationResultPair().resetLiveData(viewLifecycleOwner)
        remoteDeviceViewModel.getVerificationResultPair().observe(viewLifecycleOwner, this::onRemoteModelChanged)
    }

    private fun refreshRemoteDeviceList() {
        remoteViewModel.queryDeviceList()
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    /**
     * EventBus subscriber; events are dropped when no network is available.
     */
    @Subscribe
    fun dealAiSearchChangedNotify(event: EventMessages) {
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            return
        }
        when (event.tag) {
            "ai_search_state_changed_notify" -> {
            }
        }
    }

    /**
     * Builds a consent dialog whose text embeds the privacy-rule phrase as a tappable link. Cancel
     * only dismisses; agreeing goes to onAiAuthAgreed.
     */
    fun showAiAuthDialog() {
        val builder: DialogBuilderProxy = DialogBuilderProxy(requireActivity())
        val view: View = requireActivity().getLayoutInflater()
            .inflate(R.layout.social_account_tip_dialog, null)

        val privacy = resources.getString(R.string.agreement_private_rule)
        val link_text = resources.getString(R.string.search_ai_auth_des, privacy)

        val span = SpannableString(link_text)

        // The span covers the privacy phrase where it appears inside the formatted description.
        val index = link_text.indexOf(privacy)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                val intent: Intent = Intent(requireContext(), AboutActivity::class.java)
                // The link opens AboutActivity on the privacy page bundled in the app assets.
                intent.putExtra("url", "file:///android_asset/lefile-android-privacy.html")
                startActivity(intent);
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link is drawn without an underline, in the page's address text color.
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.cloud_address_tv_text)
            }
        }, index, index + privacy.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)


        val socialAccountTip: TextView = view.findViewById(R.id.social_account_tips)
        socialAccountTip.text = span
        socialAccountTip.movementMethod = LinkMovementMethod.getInstance()

        builder.setTitle(getString(R.string.header_ai_auth))
            .setView(view)
        builder.setNegativeButton(getString(R.string.title___common_cancel))
        { dialog: DialogInterface, which: Int -> dismissDialog(dialog, which) }

        builder.setPositiveButton(getString(R.string.header_ai_auth_btn)) { dialog,
                                                                            which -> onAiAuthAgreed(
            dialog,
            which
        )
        }

        val dialog: Dialog = builder.setDialogCenter(true).create()
        dialog.show()
        dialog.window?.setGravity(Gravity.CENTER)
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Inside MainActivity, and while it is neither finishing nor destroyed, back navigates up
     * within the nav graph and is consumed. Otherwise the base handling decides.
     */
    override fun onBackPressedIntercepted(): Boolean {
        val activity = requireActivity()
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (activity is MainActivity) {
                findNavController().navigateUp()
                return true
            }
        }
        return super.onBackPressedIntercepted()
    }

    /**
     * Feedback is allowed by default when nothing has been saved yet.
     */
    private fun initFeedbackView(view: View?) {
        val contentView = view!!.findViewById<View>(R.id.feedback_cl)
        val switchButton = view.findViewById<Switch>(R.id.feedback_switch)
        contentView.visibility = View.VISIBLE
        switchButton.isChecked = SettingTools.readBoolean("cta_feedback_allow", true)
        contentView.setOnClickListener {
            onFeedbackToggle(switchButton, it)
        }
    }

    /**
     * Flips the switch and saves its new state under the same key initFeedbackView reads.
     */
    private fun onFeedbackToggle(switchButton: Switch, v: View?) {
        switchButton.isChecked = !switchButton.isChecked
        SettingTools.saveBoolean("cta_feedback_allow", switchButton.isChecked)
    }

    /**
     * Index scheduling runs on the IO dispatcher inside the view lifecycle scope, so it is
     * cancelled if the view is destroyed first.
     */
    private fun afterOpenConnectService() {
        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).notificationPermissionWarningIfNeed(requireActivity())
        }
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                FileIndexDBManager.getInstance(requireActivity()).scheduleInitTask()
            }
        }
    }

    /**
     * Runs on the calling thread, unlike the scheduling in afterOpenConnectService.
     */
    private fun stopFileIndexing() {
        WebSocketClientService.disableSuperFileFunction()
        FileIndexDBManager.getInstance(requireActivity()).cleanCurrentUserData()
    }

    /**
     * Maps the chosen row to a byte size; an index outside 0..3 changes nothing. For example,
     * which = 1 gives 524288000, which is saved, shown as the 500MB label and tracked as "1".
     */
    @DialogEvent(anchor = "MobileNetLimitDialog")
    fun onNetworkSizeChoose(dialogFragment: DialogFragment, which: Int) {
        dialogFragment.dismiss()
        var targetSize = 0L
        var isChange = true
        when (which) {
            0 -> {
                targetSize = 209715200L
            }
            1 -> {
                targetSize = 524288000L
            }
            2 -> {
                targetSize = 1073741824L
            }
            3 -> {
                targetSize = -1
            }
            else -> {
                isChange = false
            }
        }
        if (isChange) {
            saveNetworkLimit(targetSize)
            ToastUtil.showToast(context, R.string.mobile_network_limit_msg)
        }
    }


    /**
     * networkLimitIndex holds the byte size. It updates the label, persists the value and reports
     * its row number; a size outside the four values is reported as an empty string.
     */
    private fun saveNetworkLimit(networkLimitIndex: Long) {
        mobileNetworkValueTextView.text = getLimitText(networkLimitIndex)
        SettingUtils.setMobileLimitSize(context, networkLimitIndex)
        val value = StringBuilder()
        if (networkLimitIndex == 209715200L) {
            value.append("0")
        } else if (networkLimitIndex == 524288000L) {
            value.append("1")
        } else if (networkLimitIndex == 1073741824L) {
            value.append("2")
        } else if (networkLimitIndex == -1L) {
            value.append("3")
        }
        TrackEvents.reportMobileNetworkLimit(value.toString())
    }

    /**
     * Looks up the verify dialog views once; every id must exist in verify_setting_item.
     */
    private class ViewHolder(view: View) {
        val tipTextView: TextView = view.findViewById(R.id.tipTextView)
        val editText: EditText = view.findViewById(R.id.editText)
        val verificationCodeTextView: TextView = view.findViewById(R.id.verificationCodeTextView)
        val phoneTipTextView: TextView = view.findViewById(R.id.phoneTipTextView)
        val errorTextView: TextView = view.findViewById(R.id.errorTextView)
    }

    companion object {
        private const val TAG = "SettingFragment"
    }
}
