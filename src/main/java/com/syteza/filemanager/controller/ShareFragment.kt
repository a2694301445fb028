/*
 * Shows a dialog that creates a shareable cloud link for a ShareEntry, where the user picks public
 * or password visibility, an expiry and a memo before the link is requested from CloudViewModel.
 * onCreate takes the entry from the view model or from the "Parcelable" argument. onViewCreated
 * then binds the views, observes shareLinkLiveData and dirsInfoLiveData, and starts a directory
 * query whose totals decide whether the create button is enabled. submitShareLink writes the memo
 * into the entry and calls createShareLink, and handleLinkResult then inflates the link layout and
 * shows either the success or the failure views. Across recreation, the link, uuid, start time and
 * done flag are kept in the saved bundle, and the entry is kept in viewModel.shareEntry.
 */
package com.syteza.filemanager.controller

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.ShareInputActivity
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.ShareEntry
import com.syteza.filemanager.common.DialogHelperDelegate
import com.syteza.filemanager.openapi.ShareData
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.resetLiveData
import share.ShareHelper
import java.util.UUID

/**
 * Acts as the callback for DialogHelperDelegate by exposing its child FragmentManager, so the
 * loading dialog is hosted inside this dialog rather than in the activity.
 */
class ShareFragment : DialogFragment(), DialogHelperDelegate.DialogHelperDelegateCallback {
    private lateinit var viewModel: CloudViewModel
    /**
     * Stays uninitialized when onCreate finds no entry, which is why onSaveInstanceState and
     * onDestroyView check isInitialized before touching it.
     */
    private lateinit var shareEntry: ShareEntry
    /**
     * Identifies one dialog session in every reported share event; it is restored from the bundle
     * so that events before and after a rotation carry the same value.
     */
    private var uuid: String? = null
    /**
     * Holds the stub for the result layout, which is inflated only on the first success or
     * failure; after that, linkLayout is reused.
     */
    private var linkStub: ViewStub? = null
    private var originalEntry: ShareEntry? = null
    /**
     * Holds the last successful link; it is null both before any result and after a failure, so
     * onDestroyView and bindViews read linkDone together with this field to tell the cases apart.
     */
    private var shareLink: CloudViewModel.ShareLink? = null
    /**
     * Becomes true once any link result has been handled, whether it succeeded or failed;
     * bindViews uses it to show the result screen again after recreation.
     */
    private var linkDone = false
    private var positiveBtn: View? = null
    private var iconImg: ImageView? = null
    private var summaryTxt: TextView? = null
    private var scrollView: ScrollView? = null
    private var sizeTxt: TextView? = null
    private var countTxt: TextView? = null
    private var pwdTxt: TextView? = null
    private var warnTxt: TextView? = null
    private var publicRadio: CheckBox? = null
    private var privateRadio: CheckBox? = null
    private var foreverRadio: CheckBox? = null
    private var weekRadio: CheckBox? = null
    private var dayRadio: CheckBox? = null
    private var pwdEdit: EditText? = null
    private var linkLayout: View? = null
    private var progressLayout: View? = null
    private var inputLauncher: ActivityResultLauncher<Intent>? = null
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Starts as -1 and is set in onViewCreated, then reset whenever a result is shown, so reported
     * durations measure the time since the page opened or since the last result.
     */
    private var startTime: Long = -1
    private val shareHelper = ShareHelper()
    override val fmManager: FragmentManager
        get() = childFragmentManager

    /**
     * Created lazily because childFragmentManager cannot be used until the fragment is attached.
     */
    private val dialogHelper: DialogHelperDelegate by lazy {
        DialogHelperDelegate(this, childFragmentManager)
    }

    init {
        // Applied in init so the no-title style is set before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ShareLinkDialogTheme)
    }

    /**
     * Receives the text returned from ShareInputActivity and writes it back into the memo field.
     */
    private fun showInput(input: String) {
        pwdEdit?.setText(input)
    }

    /**
     * Handles each link result by hiding the loader and showing either the success or the failure
     * views; any non-Success resource counts as a failure, and Success needs non-null data because
     * of the !! check.
     */
    private fun handleLinkResult(resource: Resource<CloudViewModel.ShareLink>) {
        try {
            setLoading(false)
            if (resource is Resource.Success) {
                showLinkSuccess(resource.data!!)
            } else {
                AppLogger.error("ShareFragment", "onCreateLinkResult $resource")
                showLinkFailure()
            }
        } finally {
            TrackEvents.reportShareEvent(
                "ShareUpload", null, shareEntry.type, null, "2",
                (System.currentTimeMillis() - startTime).toString(),
                uuid, null, null, "ShareUpload", null, null,
                null, null, null, null, null, null, null,
                null, null
            )
            linkDone = true
            // Calls resetLiveData on the link LiveData and then registers this observer again.
            viewModel.shareLinkLiveData.resetLiveData(this)
            viewModel.shareLinkLiveData.observe(this) { r -> handleLinkResult(r) }
        }
    }

    /**
     * Called when the directory query reports its totals, which replace the rough figures from
     * computeEntryStats; because showCountAndSize also sets the create button, the button is only
     * enabled once these totals arrive.
     */
    private fun showStats(dirsInfo: CloudViewModel.DirsInfo) {
        sizeTxt?.text = DataFormatUtils.formatFileSize(activity, dirsInfo.totalSize, 1)
        showCountAndSize(dirsInfo.fileCount, dirsInfo.totalSize)
    }

    /**
     * Copies the link to the clipboard, appending the password through a format string when one
     * exists; if the clipboard service is missing, it shows a toast and copies nothing.
     */
    private fun copyLink(shareLink: CloudViewModel.ShareLink) {
        val clipboardManager =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        if (clipboardManager == null) {
            ToastUtil.showToast(requireContext(), R.string.share_clipboard_unavailable_toast)
            return
        }
        val text = if (shareLink.pwd.isNullOrEmpty()) {
            shareLink.link
        } else {
            getString(R.string.share_link_with_password, shareLink.link, shareLink.pwd)
        }
        val clipData = ClipData.newPlainText("Share", text)
        clipboardManager.primaryClip = clipData
        ToastUtil.showToast(requireContext(), R.string.share_link_copied_toast)
    }

    /**
     * Sends the link text through the system chooser as plain text; the existing TEXT extra is
     * removed before the new one is added.
     */
    private fun sendLinkByIntent(shareLink: CloudViewModel.ShareLink) {
        val linkText = if (shareLink.pwd.isNullOrEmpty()) {
            shareLink.link
        } else {
            getString(R.string.share_link_with_password, shareLink.link, shareLink.pwd)
        }

        val intent = Intent("android.intent.action.SEND").apply {
            type = "text/plain"
            removeExtra("android.intent.extra.TEXT")
            putExtra("android.intent.extra.TEXT", linkText)
        }

        requireActivity().startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Passes the link to ShareHelper as a web page, with the link itself as the URL and the text
     * with the password as the description.
     */
    private fun shareLinkAsWebPage(shareLink: CloudViewModel.ShareLink) {
        val linkText = if (shareLink.pwd.isNullOrEmpty()) {
            shareLink.link
        } else {
            getString(R.string.share_link_with_password, shareLink.link, shareLink.pwd)
        }

        val shareData = ShareData().apply {
            shareType = 0
            title = getString(R.string.share_link_title)
            description = linkText
            webPageUrl = shareLink.link
        }
        shareHelper.shareWebPage(shareData)
    }

    /**
     * Passes the link to ShareHelper as plain text, using the same text for both the content and
     * the description.
     */
    private fun shareLinkAsText(shareLink: CloudViewModel.ShareLink) {
        val linkText = if (shareLink.pwd.isNullOrEmpty()) {
            shareLink.link
        } else {
            getString(R.string.share_link_with_password, shareLink.link, shareLink.pwd)
        }

        val shareData = ShareData().apply {
            shareType = 0
            textContent = linkText
            description = linkText
        }

        shareHelper.shareText(shareData)
    }

    /**
     * Inflates the result layout if needed, hides the form's loading layout, and makes both result
     * buttons dismiss the dialog.
     */
    private fun showLinkFailure() {
        startTime = System.currentTimeMillis()
        TrackEvents.reportShareEvent(
            "ShareURLFail", null, null, null, "2", null,
            uuid, null, null, "ShareURLFail", null, null, null,
            null, null, null, null, null, null,
            null, null
        )

        // linkStub.inflate works only once, so the inflated view is kept and reused on later
        // results.
        if (linkLayout == null) {
            linkLayout = linkStub?.inflate()
        }

        progressLayout?.visibility = View.GONE
        linkLayout?.findViewById<View>(R.id.progress_view)?.visibility = View.VISIBLE
        linkLayout?.findViewById<View>(R.id.link_view)?.visibility = View.GONE

        linkLayout?.findViewById<ImageView>(R.id.share_result_image)?.setImageResource(R.drawable.share_link_creating_icon)

        linkLayout?.findViewById<View>(R.id.left_button)?.setOnClickListener {
            dismiss()
        }
        linkLayout?.findViewById<View>(R.id.right_button)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Uses a file-type icon only when exactly one file is shared, and a folder icon if that file
     * is a directory; with any other count, including zero, it shows the multiple-files icon.
     */
    private fun updateIcon() {
        if (shareEntry.files.size == 1) {
            iconImg?.let { img ->
                val file = shareEntry.files[0]
                val iconRes = if (file.isDirectory) {
                    R.drawable.file_icon_folder
                } else {
                    FileIconResolver.iconForNameChecked(file.name, true)
                }
                img.setImageResource(iconRes)
            }
        } else {
            iconImg?.setImageResource(R.drawable.share_multiple_files_icon)
        }
    }

    private fun showProgress(message: String?) {
        dialogHelper.showLoadingDialog(message)
    }

    /**
     * Either shows the loading dialog with the creating-link message or dismisses it;
     * handleLinkResult always calls it with false.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            showProgress(requireContext().getString(R.string.share_link_creating_progress))
        } else {
            hideProgress()
        }
    }

    /**
     * Stores the link so it can be saved in the bundle, then fills in the link and password texts;
     * the password row is hidden when the password is null or empty.
     */
    private fun showLinkSuccess(shareLink: CloudViewModel.ShareLink) {
        startTime = System.currentTimeMillis()
        TrackEvents.reportShareEvent(
            "ShareURLSuccess", null, null, null, "2", null,
            uuid, null, null, "ShareURLSuccess", null, null,
            null, null, null, null, null, null, null,
            null, null
        )

        this.shareLink = shareLink

        if (linkLayout == null) {
            linkLayout = linkStub?.inflate()
        }

        progressLayout?.visibility = View.GONE
        linkLayout?.findViewById<View>(R.id.progress_view)?.visibility = View.GONE
        linkLayout?.findViewById<View>(R.id.link_view)?.visibility = View.VISIBLE

        linkLayout?.findViewById<ImageView>(R.id.share_result_image)?.setImageResource(R.drawable.share_link_ready_icon)

        linkLayout?.findViewById<TextView>(R.id.link_txt)?.text = shareLink.link
        linkLayout?.findViewById<TextView>(R.id.share_result_link_pwd)?.text = shareLink.pwd

        linkLayout?.findViewById<View>(R.id.pwd_layout)?.visibility =
            if (shareLink.pwd.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Each action button captures this specific link, so showing a new result replaces the
        // listeners with ones bound to the new link.
        linkLayout?.findViewById<View>(R.id.share_toast_folder)?.setOnClickListener {
            shareLinkAsText(shareLink)
        }

        linkLayout?.findViewById<View>(R.id.copy)?.setOnClickListener {
            shareLinkAsWebPage(shareLink)
        }

        linkLayout?.findViewById<View>(R.id.copy_link)?.setOnClickListener {
            copyLink(shareLink)
        }

        linkLayout?.findViewById<View>(R.id.share_other)?.setOnClickListener {
            sendLinkByIntent(shareLink)
        }

        linkLayout?.findViewById<View>(R.id.share_link_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Produces a first estimate from the entry itself: files add their own size and count 1 each,
     * while directories add their size and itemCount. For example, a file of 2 MB plus a folder of
     * 10 items and 8 MB gives count 11 and size 10 MB.
     */
    private fun computeEntryStats() {
        var size: Long = 0
        var count = 0
        for (file in shareEntry.files) {
            size += file.size
            count += if (file.isDirectory) file.itemCount else 1
        }
        showCountAndSize(count, size)
        // Disables create after showCountAndSize has run, so the button stays off until showStats
        // reports the real totals.
        positiveBtn?.isEnabled = false
    }

    /**
     * Hides the keyboard before showing the loader, and any failure there is only logged so that
     * link creation still goes ahead.
     */
    private fun submitShareLink() {
        TrackEvents.reportShareCreate(
            "ShareUpload", "Create_URL", null, null, null, null,
            null, null, null, null, null, null, null, null
        )
        try {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            if (imm != null) {
                val currentFocus = dialog?.currentFocus
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, 2)
                }
            }
        } catch (e: Exception) {
            AppLogger.error("ShareFragment", e.toString())
        }

        // The memo text travels to the server in shareEntry.message; an empty field produces an
        // empty string.
        shareEntry.message = pwdEdit?.text.toString()
        setLoading(true)
        // The result arrives asynchronously through shareLinkLiveData, and handleLinkResult then
        // handles it.
        viewModel.createShareLink(shareEntry)
    }

    private fun hideProgress() {
        dialogHelper.dismissDialog()
    }

    /**
     * Assumes there is at least one file, since files[0] is read in both branches. With several
     * files, the title is built from the first name and the count, for example "a.txt" and 3.
     */
    private fun updateTitle() {
        summaryTxt?.let { txt ->
            val title = if (shareEntry.files.size > 1) {
                getString(R.string.share_summary_multiple, shareEntry.files[0].name, shareEntry.files.size)
            } else {
                shareEntry.files[0].name
            }
            txt.text = title
        }
    }

    /**
     * Returns the smaller of the dialog width dimension and the screen width minus the start
     * padding on both sides. For example, a 1080 px screen with 24 px padding gives 1032, which is
     * capped to the dimension if that is smaller; when there are no display metrics, the dimension
     * is used.
     */
    private fun computeDialogWidth(): Int {
        val maxWidth = resources.getDimensionPixelOffset(com.lenovo.leos.cloud.lcp.R.dimen.filemanager_action_dialog_width_zui)
        val displayMetrics = context?.resources?.displayMetrics
        val availableWidth = if (displayMetrics != null) {
            displayMetrics.widthPixels -
                    resources.getDimensionPixelOffset(com.lenovo.leos.cloud.lcp.R.dimen.filemanager_dialog_message_padding_start) * 2
        } else {
            Int.MAX_VALUE
        }
        return if (availableWidth <= maxWidth) availableWidth else maxWidth
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tablets get their own layout, and bindViews also checks isPadDevice to decide how the
        // memo field is edited.
        val layoutRes: Int = if (DeviceDisplayUtils.isPadDevice(context)) R.layout.share_link_dialog_pad else R.layout.share_link_dialog
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = getViewModel()
        // The view model copy is used first because it holds the entry, with the user's edits,
        // saved in onSaveInstanceState; on the first creation, the argument is used.
        originalEntry = viewModel.shareEntry
            ?: requireArguments().getParcelable<Parcelable>("Parcelable") as? ShareEntry
        if (originalEntry == null) {
            // With no entry, the fragment sets up nothing further, and onViewCreated returns early
            // for the same reason.
            return
        }
        shareEntry = originalEntry!!
        // The argument is removed so that a later recreation cannot fall back to the unedited
        // entry and must use the copy in the view model.
        requireArguments().remove("Parcelable")

        shareLink = savedInstanceState?.getParcelable("RESULT")
        // A new uuid is generated only on the first creation.
        uuid = savedInstanceState?.getString("UUID") ?: UUID.randomUUID().toString()
        linkDone = savedInstanceState?.getBoolean("HAS_DONE", false) ?: false

        shareHelper.init(requireActivity(), savedInstanceState)
        // Registered in onCreate because activity result launchers must be registered before the
        // fragment is started.
        inputLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                result.data?.getStringExtra("Input")?.let { input -> showInput(input) }
            }
        }
    }

    /**
     * Binds the form, sets its starting state from shareEntry, and restores the result screen if a
     * result was already handled before recreation.
     */
    private fun bindViews(view: View?, savedInstanceState: Bundle?) {
        iconImg = view?.findViewById(R.id.icon_img)
        summaryTxt = view?.findViewById(R.id.summary_txt)
        sizeTxt = view?.findViewById(R.id.size_txt)
        countTxt = view?.findViewById(R.id.count_txt)
        pwdTxt = view?.findViewById(R.id.pwd_txt)
        publicRadio = view?.findViewById(R.id.public_radio)
        privateRadio = view?.findViewById(R.id.private_radio)
        foreverRadio = view?.findViewById(R.id.forever_radio)
        weekRadio = view?.findViewById(R.id.week_radio)
        progressLayout = view?.findViewById(R.id.loading_layout)
        dayRadio = view?.findViewById(R.id.day_radio)
        pwdEdit = view?.findViewById(R.id.pwd_edittext)
        linkStub = view?.findViewById(R.id.share_link_layout)
        // Requires the layout to contain pwd_edittext, and the "input" name must match the
        // shared-element name passed to makeSceneTransitionAnimation below.
        ViewCompat.setTransitionName(pwdEdit!!, "input")
        warnTxt = view?.findViewById(R.id.warn_txt)
        scrollView = view?.findViewById(com.bun.miitmdid.R.id.scrollView)

        pwdEdit?.setHint(R.string.share_link_memo_hint)
        val isPadDevice = DeviceDisplayUtils.isPadDevice(context)
        if (isPadDevice) {
            // On tablets the memo is edited in place; on phones the field cannot take focus and
            // opens ShareInputActivity instead.
            pwdEdit?.gravity = Gravity.START
            pwdEdit?.isFocusable = true
            pwdEdit?.isFocusableInTouchMode = true
        } else {
            pwdEdit?.isFocusable = false
            // Phones edit the text in a separate screen with a shared-element transition
            pwdEdit?.setOnClickListener { v ->
                inputLauncher?.let { launcher ->
                    val intent = Intent(activity, ShareInputActivity::class.java)
                    // Sends the current memo to the input screen, which returns it in the "Input"
                    // extra that the launcher callback reads.
                    intent.putExtra("Input", pwdEdit?.text)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity as Activity, v, "input")
                    launcher.launch(intent, options)
                }
            }
        }

        sizeTxt?.setText(R.string.share_size_calculating)
        updateIcon()
        updateTitle()

        // Sets the checkboxes to match the entry: an expire value other than -1, 7 or 1 leaves all
        // three expiry boxes unchecked.
        publicRadio?.isChecked = !shareEntry.pwdEnable
        privateRadio?.isChecked = shareEntry.pwdEnable
        foreverRadio?.isChecked = shareEntry.expire == -1L
        weekRadio?.isChecked = shareEntry.expire == 7L
        dayRadio?.isChecked = shareEntry.expire == 1L

        // Tapping anywhere in a row checks its box, which the shared CheckChangeListener then
        // handles like a direct tap.
        view?.findViewById<View>(R.id.public_group)?.setOnClickListener {
            publicRadio?.isChecked = true
        }
        view?.findViewById<View>(R.id.private_group)?.setOnClickListener {
            privateRadio?.isChecked = true
        }
        view?.findViewById<View>(R.id.forever_group)?.setOnClickListener {
            foreverRadio?.isChecked = true
        }
        view?.findViewById<View>(R.id.week_group)?.setOnClickListener {
            weekRadio?.isChecked = true
        }
        view?.findViewById<View>(R.id.day_group)?.setOnClickListener {
            dayRadio?.isChecked = true
        }

        val checkListener = CheckChangeListener()
        publicRadio?.setOnCheckedChangeListener(checkListener)
        privateRadio?.setOnCheckedChangeListener(checkListener)
        foreverRadio?.setOnCheckedChangeListener(checkListener)
        weekRadio?.setOnCheckedChangeListener(checkListener)
        dayRadio?.setOnCheckedChangeListener(checkListener)

        val args = requireArguments()
        // The button labels may be passed as a String or as a CharSequence, so both are tried; if
        // neither is present, the label is null.
        val negativeBtn = (args.getString("negativeBtn") ?: args.getCharSequence("negativeBtn")) as CharSequence?
        val positiveBtn = (args.getString("positiveBtn") ?: args.getCharSequence("positiveBtn")) as CharSequence?

        view?.findViewById<TextView>(R.id.negativeBtn)?.let {
            it.text = negativeBtn
            it.setOnClickListener { dismiss() }
        }

        view?.findViewById<TextView>(R.id.positiveBtn)?.let {
            this@ShareFragment.positiveBtn = it
            it.text = positiveBtn
            it.setOnClickListener { submitShareLink() }
        }

        computeEntryStats()

        // Restores the result screen after recreation, where a handled result with no stored link
        // means a failure.
        if (linkDone) {
            if (shareLink != null) {
                showLinkSuccess(shareLink!!)
            } else {
                showLinkFailure()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (originalEntry == null) {
            return
        }
        bindViews(view, savedInstanceState)

        // Keeps the original start time across rotation so that reported durations are not reset.
        startTime = savedInstanceState?.getLong("Page_start", System.currentTimeMillis()) ?: System.currentTimeMillis()
        // The page-open event is reported only on the first creation, not on recreation.
        if (savedInstanceState == null) {
            TrackEvents.reportShareEvent(
                "ShareUpload", null, shareEntry.type, null, "2", "0",
                uuid, null, null, "ShareUpload", null, null,
                null, null, null, null, null, null, null,
                null, null
            )
        }

        viewModel.shareLinkLiveData.observe(this) { r -> handleLinkResult(r) }
        viewModel.dirsInfoLiveData.observe(this) { dirsInfo -> showStats(dirsInfo) }

        // The directory query runs only on the first creation; after that, the observer above
        // receives whatever the view model already holds.
        if (savedInstanceState == null) {
            viewModel.queryDirs(shareEntry.files)
        }
    }

    /**
     * Saves the session state, and hands the edited entry to the view model because the argument
     * copy was removed in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("UUID", uuid)
        outState.putLong("Page_start", startTime)
        outState.putBoolean("HAS_DONE", linkDone)
        outState.putParcelable("RESULT", shareLink)
        if (this::shareEntry.isInitialized) {
            viewModel.shareEntry = shareEntry
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the dialog window width on each start: a fixed dimension on tablets, otherwise the
        // value from computeDialogWidth, with the window centred.
        val layoutParams = dialog?.window?.attributes
        val width = if (DeviceInfoUtils.isPadByResource(context)) {
            resources.getDimensionPixelOffset(R.dimen.share_dialog_pad_width)
        } else {
            computeDialogWidth()
        }
        layoutParams?.width = width
        dialog?.window?.attributes = layoutParams
        dialog?.window?.setGravity(Gravity.CENTER)

        // On landscape phones, the scroll area is limited to 200 dp so the dialog fits the shorter
        // screen.
        if (!DeviceInfoUtils.isPadByResource(context) && context != null && context!!.isLandscape()) {
            scrollView?.let { it.layoutParams.height = DataFormatUtils.dpToPx(requireContext(), 200.0f) }
        }
    }

    /**
     * A count of 1 hides both the count and pwdTxt. The size limit is checked before the file
     * count, so with 600 files and 6 GiB only the size warning is shown, in which case the size
     * text turns to the warning colour.
     */
    private fun showCountAndSize(count: Int, size: Long) {
        if (count == 1) {
            pwdTxt?.visibility = View.GONE
            countTxt?.visibility = View.GONE
        } else {
            pwdTxt?.visibility = View.VISIBLE
            countTxt?.setText(getString(R.string.share_file_count, count.toString()))
            countTxt?.visibility = View.VISIBLE
        }

        // A link may hold at most 500 files and 5 GiB in total
        if (size.toFloat() > 5.36870912E9f) {
            warnTxt?.visibility = View.VISIBLE
            warnTxt?.text = getString(R.string.share_link_too_large)
            sizeTxt?.setTextColor(resources.getColor(R.color.share_limit_warning_text_color))

            TrackEvents.reportShareEvent(
                null, null, null, getString(R.string.share_link_too_large),
                null, null, null, null, null, "ShareToast", null,
                null, null, null, null, null, null, null,
                null, null, null
            )
        } else if (count > 500) {
            warnTxt?.visibility = View.VISIBLE
            warnTxt?.text = getString(R.string.share_link_too_many_files)
            countTxt?.setTextColor(resources.getColor(R.color.share_limit_warning_text_color))

            TrackEvents.reportShareEvent(
                null, null, null, getString(R.string.share_link_too_many_files),
                null, null, null, null, null, "ShareToast", null,
                null, null, null, null, null, null, null,
                null, null, null
            )
        } else {
            warnTxt?.visibility = View.GONE
        }

        // Enables create only when both limits are met: 500 files is still allowed, while 501
        // files, or any size over the limit, disables it.
        positiveBtn?.isEnabled = count <= 500 && size.toFloat() <= 5.36870912E9f
    }

    /**
     * Empties viewCache; onDestroyView calls this so that no views are kept after the view is
     * destroyed.
     */
    fun clearCachedViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val activity = activity
        // Closing events are reported only when the fragment is really going away, not when it is
        // rebuilt for a configuration change.
        if (activity != null && !activity.isChangingConfigurations) {
            // Reports the closing event for the current state: a failed link, a successful link,
            // or no result at all. The last is skipped if no entry was ever loaded.
            if (linkDone) {
                if (shareLink == null) {
                    TrackEvents.reportShareEvent(
                        "ShareURLFail", null, null, null, "3",
                        (System.currentTimeMillis() - startTime).toString(),
                        uuid, null, null, "ShareURLFail",
                        null, null, null, null, null, null, null,
                        null, null, null, null
                    )
                } else {
                    TrackEvents.reportShareEvent(
                        "ShareURLSuccess", null, null, null, "3",
                        (System.currentTimeMillis() - startTime).toString(),
                        uuid, null, null, "ShareURLSuccess",
                        null, null, null, null, null, null, null,
                        null, null, null, null
                    )
                }
            } else if (this::shareEntry.isInitialized) {
                TrackEvents.reportShareEvent(
                    "ShareUpload", null, shareEntry.type, null, "3",
                    (System.currentTimeMillis() - startTime).toString(),
                    uuid, null, null, "ShareUpload", null, null,
                    null, null, null, null, null, null, null,
                    null, null
                )
            }
        }
        clearCachedViews()
    }

    @Suppress("DEPRECATION")
    override fun onLowMemory() {
        super.onLowMemory()
        // Clears the thumbnail cache held by the view model when the system reports low memory.
        viewModel.clearThumbnailCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards results to ShareHelper first so it can finish any share it started through the
        // legacy result path.
        shareHelper.onResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Makes the visibility and expiry checkboxes behave like radio groups
    inner class CheckChangeListener : CompoundButton.OnCheckedChangeListener {
        /**
         * Programmatic changes are made with the listener detached so they do not call back into
         * this method. When the user unchecks the only selected box, it is checked again, so one
         * visibility option and, once chosen, one expiry option always stay selected.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            when (buttonView) {
                publicRadio -> {
                    if (isChecked) {
                        shareEntry.pwdEnable = false
                        privateRadio?.setOnCheckedChangeListener(null)
                        privateRadio?.isChecked = false
                        privateRadio?.setOnCheckedChangeListener(this)
                    } else if (publicRadio?.isChecked == false) {
                        publicRadio?.setOnCheckedChangeListener(null)
                        publicRadio?.isChecked = true
                        publicRadio?.setOnCheckedChangeListener(this)
                    }
                }
                privateRadio -> {
                    if (isChecked) {
                        shareEntry.pwdEnable = true
                        publicRadio?.setOnCheckedChangeListener(null)
                        publicRadio?.isChecked = false
                        publicRadio?.setOnCheckedChangeListener(this)
                    } else if (privateRadio?.isChecked == false) {
                        privateRadio?.setOnCheckedChangeListener(null)
                        privateRadio?.isChecked = true
                        privateRadio?.setOnCheckedChangeListener(this)
                    }
                }
                foreverRadio -> {
                    if (isChecked) {
                        shareEntry.expire = -1L
                        weekRadio?.setOnCheckedChangeListener(null)
                        weekRadio?.isChecked = false
                        weekRadio?.setOnCheckedChangeListener(this)
                        dayRadio?.setOnCheckedChangeListener(null)
                        dayRadio?.isChecked = false
                        dayRadio?.setOnCheckedChangeListener(this)
                    } else if (weekRadio?.isChecked == false && dayRadio?.isChecked == false) {
                        foreverRadio?.setOnCheckedChangeListener(null)
                        foreverRadio?.isChecked = true
                        foreverRadio?.setOnCheckedChangeListener(this)
                    }
                }
                weekRadio -> {
                    if (isChecked) {
                        shareEntry.expire = 7L
                        foreverRadio?.setOnCheckedChangeListener(null)
                        foreverRadio?.isChecked = false
                        foreverRadio?.setOnCheckedChangeListener(this)
                        dayRadio?.setOnCheckedChangeListener(null)
                        dayRadio?.isChecked = false
                        dayRadio?.setOnCheckedChangeListener(this)
                    } else if (foreverRadio?.isChecked == false && dayRadio?.isChecked == false) {
                        weekRadio?.setOnCheckedChangeListener(null)
                        weekRadio?.isChecked = true
                        weekRadio?.setOnCheckedChangeListener(this)
                    }
                }
                dayRadio -> {
                    if (isChecked) {
                        shareEntry.expire = 1L
                        foreverRadio?.setOnCheckedChangeListener(null)
                        foreverRadio?.isChecked = false
                        foreverRadio?.setOnCheckedChangeListener(this)
                        weekRadio?.setOnCheckedChangeListener(null)
                        weekRadio?.isChecked = false
                        weekRadio?.setOnCheckedChangeListener(this)
                    } else if (foreverRadio?.isChecked == false && weekRadio?.isChecked == false) {
                        dayRadio?.setOnCheckedChangeListener(null)
                        dayRadio?.isChecked = true
                        dayRadio?.setOnCheckedChangeListener(this)
                    }
                }
            }
        }
    }
}
