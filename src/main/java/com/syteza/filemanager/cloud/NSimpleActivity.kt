/*
 * Hosts many screens in one activity, choosing which fragment goes into detail_container from
 * boolean mode extras on the launching intent. init reads those extras into the mode flags and
 * targetDir, and showPendingRoot then swaps in the matching fragment and hides the path bar.
 * showPendingRoot runs from onCtaConfirm and again from onNewIntent after the new intent is
 * stored. The current fragment gets the first chance at back presses and activity results, and a
 * touch outside a focused text field hides the keyboard. The companion launchers build intents
 * that set one mode extra each, and the search launchers also report a tracking action.
 */
package com.syteza.filemanager.cloud

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.syteza.filemanager.AboutFragment
import com.syteza.filemanager.FeedbackDetailFragment
import com.syteza.filemanager.FeedbackFragment
import com.syteza.filemanager.FeedbackHistoryFragment
import com.syteza.filemanager.ManageStorageFragment
import com.syteza.filemanager.PreferenceSetFragment
import com.syteza.filemanager.R
import com.syteza.filemanager.RecycleFragment
import com.syteza.filemanager.base.BaseObserverActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.cloud.SearchFragment
import com.syteza.filemanager.fileCategory.pic.MediaPickerFragment
import com.syteza.filemanager.latest.LatestSecondFragment
import com.syteza.filemanager.latest.SettingFragment
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.PathNaviBar
import text.split.StringSplitter

/**
 * Overrides hooks of BaseObserverActivity (mUpdateViewRunnable, onCtaConfirm,
 * onInterceptBackPressed) so that each one acts on the fragment held in detail_container.
 */
class NSimpleActivity : BaseObserverActivity() {
    /**
     * One flag per screen, each read by init from the intent extra of the matching key. Several
     * can be true at once, and showPendingRoot acts on every one that is.
     */
    private var privacyLocalMoveMode: Boolean = false
    private var privacyCloudMoveMode: Boolean = false
    private var uploadMode: Boolean = false
    private var searchMode: Boolean = false
    private var taskManagerMode: Boolean = false
    private var cloudRecyclerMode: Boolean = false
    private var hybridRecyclerMode: Boolean = false
    private var mediaPickerMode: Boolean = false
    private var feedbackHistoryMode: Boolean = false
    private var feedbackDetailMode: Boolean = false
    private var settingMode: Boolean = false
    private var aboutMode: Boolean = false
    private var quickEntryMode: Boolean = false
    private var feedbackMode: Boolean = false
    private var manageStorageMode: Boolean = false
    private var preferenceSetMode: Boolean = false
    /**
     * Destination handed to the upload screen, read from the parcelable extra target_dir; it is
     * null when the launcher passed none.
     */
    private var targetDir: LcgFile? = null
    /**
     * Must be bound in onCreate before init runs, because init hides it in search mode and reading
     * a lateinit property before assignment throws.
     */
    private lateinit var backImageView: ImageView

    /**
     * Acts only on a pad in search mode, where the toolbar gets a 28 dp start inset and a 4 dp end
     * inset, converted to pixels for this screen; otherwise the layout's insets stay. It reads
     * searchMode, so it must run after init.
     */
    private fun applyToolbarInsets() {
        if (DeviceDisplayUtils.isPadDevice(this) && searchMode) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setContentInsetsAbsolute(
                DataFormatUtils.dpToPx(this, 28.0f), 
                DataFormatUtils.dpToPx(this, 4.0f)
            )
        }
    }

    /**
     * Returns true only for an EditText when the touch lies outside its rectangle in window
     * coordinates. Edges are strict: for a field at (100, 200) sized 300 by 50 px, a touch is
     * inside only for 100 < x < 400 and 200 < y < 250, so x = 100 counts as outside. Null or any
     * other view gives false, so the keyboard is left alone.
     */
    private fun isTouchOutsideEditText(view: View?, touchEvent: MotionEvent): Boolean {
        if (view == null || view !is EditText) {
            return false
        }

        val editTextCoords = intArrayOf(0, 0)
        (view as EditText).getLocationInWindow(editTextCoords)

        val editTextLeft = editTextCoords[0]
        val editTextTop = editTextCoords[1]
        // Bottom and right edges are the window position of the top-left corner plus the view's
        // height and width.
        val editTextBottom = view.height + editTextTop
        val editTextRight = view.width + editTextLeft

        return !(touchEvent.x > editTextLeft.toFloat() && 
                touchEvent.x < editTextRight.toFloat() && 
                touchEvent.y > editTextTop.toFloat() && 
                touchEvent.y < editTextBottom.toFloat())
    }

    /**
     * Routes clicks on the back image to onBackPressed, the same path the home button takes in
     * onOptionsItemSelected.
     */
    private fun handleBackClick(activity: NSimpleActivity, view: View) {
        activity.onBackPressed()
    }

    /**
     * Replaces whatever is in detail_container with a new instance of fragmentClass under tag. It
     * does nothing when the layout has no detail_container, or when the fragment already there has
     * exactly this class, so a repeated intent does not rebuild the screen. The instance comes
     * from Class.newInstance, so the class needs a public no-argument constructor.
     */
    private fun setFragment(fragmentClass: Class<out Fragment>, tag: String, arguments: Bundle?) {
        if (findViewById<View?>(R.id.detail_container) == null) {
            AppLogger.debug("NSimpleActivity", "setFragment not target activity,no detail_container")
            return
        }

        val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container)
        // Compares exact classes, so a subclass of fragmentClass sitting in the container still
        // gets replaced.
        if (currentFragment?.javaClass == fragmentClass) {
            AppLogger.debug("NSimpleActivity", "setFragment $fragmentClass ignored")
            return
        }

        AppLogger.debug("NSimpleActivity", "setFragment $fragmentClass")
        val newFragment = fragmentClass.newInstance()
        val keyExtra = intent.getStringExtra("KEY_EXTRA")
        val pn = intent.getStringExtra("PN")

        // PN and KEY_EXTRA are copied from the intent even when null, and arguments are merged on
        // top, so a key of the same name in arguments wins. For arguments {from: 2}, the fragment
        // receives PN, KEY_EXTRA and from = 2.
        val bundle = Bundle()
        bundle.putString("PN", pn)
        bundle.putString("KEY_EXTRA", keyExtra)
        arguments?.let { bundle.putAll(it) }
        newFragment.setArguments(bundle)

        // Removal and addition share one transaction, so the old and new fragments are never both
        // in the container once it runs; commit schedules the transaction rather than running it
        // at once.
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.remove(currentFragment)
        }
        transaction.add(R.id.detail_container, newFragment, tag)
        transaction.commit()
    }

    /**
     * The about, feedback, preference-set, setting and manage-storage screens all forward the
     * intent's from extra, which defaults to 1 when the launcher set none.
     */
    private fun showAbout() {
        val from = intent.getIntExtra("from", 1)
        val bundle = Bundle()
        bundle.putInt("from", from)
        setFragment(AboutFragment::class.java, "about", bundle)
    }

    private fun showFeedback() {
        val from = intent.getIntExtra("from", 1)
        val bundle = Bundle()
        bundle.putInt("from", from)
        setFragment(FeedbackFragment::class.java, "feedback", bundle)
    }

    /**
     * Takes the ARG bundle put by startFeedbackDetail as its arguments. A missing ARG gives null,
     * and setFragment then passes only PN and KEY_EXTRA.
     */
    private fun showFeedbackDetail() {
        setFragment(FeedbackDetailFragment::class.java, "feedback_detail", intent.getBundleExtra("ARG"))
    }

    private fun showFeedbackHistory() {
        setFragment(FeedbackHistoryFragment::class.java, "feedback_history", null)
    }

    private fun showHybridRecycler() {
        setFragment(HybridRecycleManagerFragment::class.java, "hybrid_recycler", null)
    }

    /**
     * Turns off the action bar's up arrow before the screen is shown; a null mActionBar skips that
     * step.
     */
    private fun showManageStorage() {
        val actionBar = mActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        val from = intent.getIntExtra("from", 1)
        val bundle = Bundle()
        bundle.putInt("from", from)
        setFragment(ManageStorageFragment::class.java, "manage_storage", bundle)
    }

    private fun showMediaPicker() {
        setFragment(MediaPickerFragment::class.java, "media_picker", null)
    }

    private fun showPreferenceSet() {
        val from = intent.getIntExtra("from", 1)
        val bundle = Bundle()
        bundle.putInt("from", from)
        setFragment(PreferenceSetFragment::class.java, "preference_set", bundle)
    }

    /**
     * Unlike setFragment, the privacy move screens test with is, so a subclass also counts as
     * already shown. They add the fragment without a tag and without PN or KEY_EXTRA arguments.
     */
    private fun showPrivacyCloudMoveRootView() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container)
        if (currentFragment is PrivacyCLoudMoveFragment) {
            AppLogger.debug("NSimpleActivity", "showPrivacyCLoudMoveRootView ignored")
            return
        }

        AppLogger.debug("NSimpleActivity", "showPrivacyCLoudMoveRootView")
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.remove(currentFragment)
        }
        transaction.add(R.id.detail_container, PrivacyCLoudMoveFragment())
        transaction.commit()
    }

    private fun showPrivacyLocalMoveRootView() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container)
        if (currentFragment is PrivacyLocalMoveFragment) {
            AppLogger.debug("NSimpleActivity", "showPrivacyLocalMoveRootView ignored")
            return
        }

        AppLogger.debug("NSimpleActivity", "showPrivacyLocalMoveRootView")
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.remove(currentFragment)
        }
        transaction.add(R.id.detail_container, PrivacyLocalMoveFragment())
        transaction.commit()
    }

    /**
     * Copies three extras under the same keys: the backup flag defaults to false, while the path
     * and app name stay null when absent.
     */
    private fun showQuickEntry() {
        val needBackup = intent.getBooleanExtra("com.syteza.filemanager.need_backup", false)
        val targetPathName = intent.getStringExtra("com.syteza.filemanager.begin_path")
        val appName = intent.getStringExtra("com.syteza.filemanager.app_name")

        val bundle = Bundle()
        bundle.putString("com.syteza.filemanager.app_name", appName)
        bundle.putString("com.syteza.filemanager.begin_path", targetPathName)
        bundle.putBoolean("com.syteza.filemanager.need_backup", needBackup)
        setFragment(LatestSecondFragment::class.java, "quick_entry", bundle)
    }

    private fun showCloudRecycler() {
        setFragment(RecycleFragment::class.java, "cloud_recycler", null)
    }

    /**
     * Always replaces the container, even when a search fragment is already there, so every search
     * intent gives a fresh screen. Before that it schedules the vector data check and sets
     * StringSplitter.enabled.
     */
    private fun showSearchView() {
        VectorFileDataManager.getInstance().scheduleCheck()
        StringSplitter.enabled = true
        val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container)
        AppLogger.debug("NSimpleActivity", "showSearchView")

        val searchFragment = SearchFragment()
        val keyExtra = intent.getStringExtra("KEY_EXTRA")
        val pn = intent.getStringExtra("PN")

        val bundle = Bundle()
        // PN is copied only together with a non-null KEY_EXTRA, matching how the launchers put the
        // two.
        keyExtra?.let {
            bundle.putString("PN", pn)
            bundle.putString("KEY_EXTRA", it)
        }

        // The semantic JSON is copied only when is_from_xiaotian is true, which
        // startSemanticSearch sets.
        if (intent.getBooleanExtra("is_from_xiaotian", false)) {
            bundle.putBoolean("is_from_xiaotian", intent.getBooleanExtra("is_from_xiaotian", false))
            bundle.putString("seach_semantic_json", intent.getStringExtra("seach_semantic_json"))
        }

        // A keyword brings category and type with it, and those two are copied even when null.
        if (intent.getStringExtra("keyword") != null) {
            bundle.putString("keyword", intent.getStringExtra("keyword"))
            bundle.putString("category", intent.getStringExtra("category"))
            bundle.putString("type", intent.getStringExtra("type"))
        }

        searchFragment.setArguments(bundle)

        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.remove(currentFragment)
        }
        transaction.add(R.id.detail_container, searchFragment, "search_mode")
        transaction.commit()
    }

    private fun showSetting() {
        val from = intent.getIntExtra("from", 1)
        val bundle = Bundle()
        bundle.putInt("from", from)
        setFragment(SettingFragment::class.java, "setting", bundle)
    }

    /**
     * Task manager takes the ARG bundle from startTaskManager, or only PN and KEY_EXTRA when there
     * is none.
     */
    private fun showTaskManager() {
        setFragment(TaskManagerFragment::class.java, "task_manager", intent.getBundleExtra("ARG"))
    }

    /**
     * Builds the upload screen with LUploadFragment.create(targetDir), where targetDir may be
     * null, and tags it upload_mode; an LUploadFragment already present is kept.
     */
    private fun showUploadRootView() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container)
        if (currentFragment is LUploadFragment) {
            AppLogger.debug("NSimpleActivity", "showUploadRootView ignored")
            return
        }

        AppLogger.debug("NSimpleActivity", "showUploadRootView")
        val transaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            transaction.remove(currentFragment)
        }
        transaction.add(R.id.detail_container, LUploadFragment.create(targetDir), "upload_mode")
        transaction.commit()
    }

    // Shows the screen for every mode flag that is set and hides the path bar.
    private fun showPendingRoot() {
        // Flags are checked in this fixed order and do not exclude each other, so when several are
        // true each show call runs and commits its own transaction in turn.
        if (uploadMode) {
            showUploadRootView()
            hidePathNaviBar()
        }
        if (searchMode) {
            showSearchView()
            hidePathNaviBar()
        }
        if (privacyLocalMoveMode) {
            showPrivacyLocalMoveRootView()
            hidePathNaviBar()
        }
        if (privacyCloudMoveMode) {
            showPrivacyCloudMoveRootView()
            hidePathNaviBar()
        }
        if (taskManagerMode) {
            showTaskManager()
            hidePathNaviBar()
        }
        if (cloudRecyclerMode) {
            showCloudRecycler()
            hidePathNaviBar()
        }
        if (hybridRecyclerMode) {
            showHybridRecycler()
            hidePathNaviBar()
        }
        if (mediaPickerMode) {
            showMediaPicker()
            hidePathNaviBar()
        }
        if (feedbackHistoryMode) {
            showFeedbackHistory()
            hidePathNaviBar()
        }
        if (feedbackDetailMode) {
            showFeedbackDetail()
            hidePathNaviBar()
        }
        if (settingMode) {
            showSetting()
            hidePathNaviBar()
        }
        if (aboutMode) {
            showAbout()
            hidePathNaviBar()
        }
        if (quickEntryMode) {
            showQuickEntry()
            hidePathNaviBar()
        }
        if (feedbackMode) {
            showFeedback()
            hidePathNaviBar()
        }
        if (preferenceSetMode) {
            showPreferenceSet()
            hidePathNaviBar()
        }
        if (manageStorageMode) {
            showManageStorage()
            hidePathNaviBar()
        }
    }

    /**
     * A layout without a pathNaviBar view is skipped without error.
     */
    private fun hidePathNaviBar() {
        findViewById<PathNaviBar?>(R.id.pathNaviBar)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Reloads every mode flag and targetDir from the current intent, so each new intent fully
     * replaces the previous mode, and any absent extra resets its flag to false. It runs from
     * onCreate and from onNewIntent.
     */
    private fun init() {
        uploadMode = intent.getBooleanExtra("upload_mode", false)
        searchMode = intent.getBooleanExtra("search_mode", false)
        privacyLocalMoveMode = intent.getBooleanExtra("privacy_local_move_mode", false)
        privacyCloudMoveMode = intent.getBooleanExtra("privacy_cloud_move_mode", false)
        taskManagerMode = intent.getBooleanExtra("task_manager", false)
        cloudRecyclerMode = intent.getBooleanExtra("cloud_recycler", false)
        hybridRecyclerMode = intent.getBooleanExtra("hybrid_recycler", false)
        mediaPickerMode = intent.getBooleanExtra("media_picker", false)
        feedbackHistoryMode = intent.getBooleanExtra("feedback_history", false)
        feedbackDetailMode = intent.getBooleanExtra("feedback_detail", false)
        settingMode = intent.getBooleanExtra("setting", false)
        aboutMode = intent.getBooleanExtra("about", false)
        quickEntryMode = intent.getBooleanExtra("quick_entry", false)
        feedbackMode = intent.getBooleanExtra("feedback", false)
        preferenceSetMode = intent.getBooleanExtra("preference_set", false)
        manageStorageMode = intent.getBooleanExtra("manage_storage", false)
        targetDir = intent.getParcelableExtra("target_dir")

        // Reports Feedback_Noti only when CLICK_FROM starts with feedBack; a missing extra reports
        // nothing.
        if (intent.getStringExtra("CLICK_FROM")?.startsWith("feedBack") == true) {
            TrackEvents.reportEvent("Feedback_Noti")
        }

        // Only search mode touches the back image, and nothing here makes it visible again, so
        // after a search intent it stays hidden for later intents.
        if (searchMode) {
            backImageView.visibility = View.GONE
        }
    }

    /**
     * Clears the view's focus, then asks the input method manager to hide the keyboard bound to
     * the view's window token. The result is false in every case.
     */
    private fun hideSoftKeyboard(context: Context, view: View): Boolean? {
        view.clearFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        return false
    }

    // Hides the keyboard when a touch lands outside the focused text field.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN, and the event always goes on to super, so the touch still
        // reaches its target after the keyboard is hidden.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val focusedView = currentFocus
            if (focusedView != null && isTouchOutsideEditText(focusedView, ev)) {
                hideSoftKeyboard(this, focusedView)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The update runnable tells every BaseFragment currently attached, and the pages they hold,
     * that a delete has finished. Fragments of other types are skipped.
     */
    override fun initBaseParams() {
        super.initBaseParams()
        val activity = this
        // The runnable captures this activity and walks its fragments each time it runs.
        mUpdateViewRunnable = Runnable {
            refreshFragments(activity)
        }
    }

    /**
     * Visits two levels only: the activity's fragments and each one's direct children, so deeper
     * nested fragments are not told. A BaseFragment whose children are also BaseFragments gets
     * notified along with each of them.
     */
    private fun refreshFragments(activity: NSimpleActivity) {
        val fragments = activity.supportFragmentManager.fragments
        fragments.forEach { fragment ->
            (fragment as? BaseFragment)?.onDeleteFinished()
            fragment.childFragmentManager.fragments.forEach { (it as? BaseFragment)?.onDeleteFinished() }
        }
    }

    override fun needDecorateMenu(): Boolean = true

    override fun onActionBarBackupClick() {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request 820, the activity closes once storage permissions are granted. Any other
        // result is passed on to the fragment in detail_container, if it is a BaseFragment.
        if (requestCode == 820 && hasStoragePermissions(this)) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container) as? BaseFragment
            // The isAdded check keeps a fragment that is no longer attached from handling the
            // result.
            if (currentFragment != null && currentFragment.isAdded) {
                currentFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Order matters here. The layout and action bar are set up first, then backImageView is bound,
     * then init reads the intent, then applyToolbarInsets reads searchMode, and only after that is
     * super.onCreate called. No screen is shown in this method; the fragment appears when
     * onCtaConfirm or onNewIntent calls showPendingRoot.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_simple_preference)
        setActionBar()
        // The title view is hidden in every mode.
        findViewById<View>(R.id.titleView).visibility = View.GONE

        backImageView = findViewById(R.id.backImageView)
        val activity = this
        backImageView.setOnClickListener { handleBackClick(activity, it) }

        init()
        applyToolbarInsets()
        super.onCreate(savedInstanceState)
    }

    /**
     * After the base class handles the confirmation, shows the screen for the flags init read.
     */
    override fun onCtaConfirm() {
        super.onCtaConfirm()
        showPendingRoot()
    }

    /**
     * The current fragment gets the first chance to consume the back press, and only a fragment
     * that is added may intercept it. Only a BaseFragment can intercept it.
     */
    override fun onInterceptBackPressed(): Boolean {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.detail_container) as? BaseFragment
        return if (currentFragment != null && currentFragment.isAdded && currentFragment.onBackPressedIntercepted()) {
            true
        } else {
            super.onInterceptBackPressed()
        }
    }

    /**
     * The new intent is stored first so that init reads its extras and not the old ones; the
     * matching screen is then shown.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
        showPendingRoot()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button acts as back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the upload, search and two privacy-move flags are saved and restored. The other flags
     * keep what init read from the intent in onCreate, and restoring does not call
     * showPendingRoot.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        AppLogger.debug("NSimpleActivity", "onRestoreInstanceState")
        uploadMode = savedInstanceState.getBoolean("upload_mode", false)
        searchMode = savedInstanceState.getBoolean("search_mode", false)
        privacyLocalMoveMode = savedInstanceState.getBoolean("privacy_local_move_mode", false)
        privacyCloudMoveMode = savedInstanceState.getBoolean("privacy_cloud_move_mode", false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLogger.debug("NSimpleActivity", "onSaveInstanceState")
        outState.putBoolean("upload_mode", uploadMode)
        outState.putBoolean("search_mode", searchMode)
        outState.putBoolean("privacy_local_move_mode", privacyLocalMoveMode)
        outState.putBoolean("privacy_cloud_move_mode", privacyCloudMoveMode)
    }

    /**
     * When show is true the support action bar is hidden, and when false it is shown again; a null
     * action bar is skipped.
     */
    override fun setCustomActionModeView(show: Boolean) {
        if (show) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    // Launchers that open this activity in one of its modes.
    companion object {
        /**
         * The feedback, task, media and hybrid recycler launchers share one shape: their mode
         * extra, PN and KEY_EXTRA only when keyExtra is non-null, and the optional bundle as ARG.
         */
        fun startFeedbackDetail(context: Activity, keyExtra: String? = null, pn: String? = null, bundle: Bundle? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("feedback_detail", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
                if (bundle != null) {
                    putExtra("ARG", bundle)
                }
            }
            context.startActivity(intent)
        }

        fun startFeedbackHistory(context: Activity, keyExtra: String? = null, pn: String? = null, bundle: Bundle? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("feedback_history", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
                if (bundle != null) {
                    putExtra("ARG", bundle)
                }
            }
            context.startActivity(intent)
        }

        /**
         * Read on each search launch, so the T or F sent with the tracking action reflects the
         * setting at that moment.
         */
        fun isRemoteModelEnabled(): Boolean {
            return RemoteModel.isSearchAiEnabled()
        }

        fun startHybridRecyclerDefault(context: Activity) {
            startHybridRecycler(context, null, null, null)
        }

        /**
         * Unlike the other launchers, this one starts for a result with request code 822, so the
         * result comes back to the caller's onActivityResult.
         */
        fun startHybridRecycler(context: Activity, keyExtra: String? = null, pn: String? = null, bundle: Bundle? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("hybrid_recycler", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
                if (bundle != null) {
                    putExtra("ARG", bundle)
                }
            }
            context.startActivityForResult(intent, 822)
        }

        fun startMediaPicker(context: Activity, keyExtra: String? = null, pn: String? = null, bundle: Bundle? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("media_picker", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
                if (bundle != null) {
                    putExtra("ARG", bundle)
                }
            }
            context.startActivity(intent)
        }

        /**
         * The privacy move launchers set a different intent flag from the others and put only
         * their mode extra, with no PN or KEY_EXTRA.
         */
        fun startPrivacyCloudMove(context: Activity) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(67108864)
                putExtra("privacy_cloud_move_mode", true)
            }
            context.startActivity(intent)
        }

        fun startPrivacyLocalMove(context: Activity) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(67108864)
                putExtra("privacy_local_move_mode", true)
            }
            context.startActivity(intent)
        }

        /**
         * Passes null as the entrance, so the tracking action carries no entrance.
         */
        fun startSearchDefault(context: Activity, keyExtra: String?, pn: String?) {
            startSearch(context, keyExtra, pn, null)
        }

        @JvmStatic
        @JvmOverloads
        fun startSearch(context: Activity, keyExtra: String? = null, pn: String? = null, entrance: String? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("search_mode", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
            }
            // The tracking action is sent before the activity starts, with the entrance as given,
            // which may be null.
            TrackEvents.reportAction(
                entrance,
                page = "Search",
                aiEnabled = if (isRemoteModelEnabled()) "T" else "F"
            )
            context.startActivity(intent)
        }

        /**
         * Adds keyword, category and type, which showSearchView copies into the search fragment's
         * arguments.
         */
        fun startSearchByKeyword(
            context: Activity,
            keyWord: String,
            category: String,
            type: String,
            keyExtra: String? = null,
            pn: String? = null,
            entrance: String? = null
        ) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("search_mode", true)
                putExtra("keyword", keyWord)
                putExtra("category", category)
                putExtra("type", type)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
            }
            TrackEvents.reportAction(
                entrance,
                page = "Search",
                aiEnabled = if (isRemoteModelEnabled()) "T" else "F"
            )
            context.startActivity(intent)
        }

        /**
         * Adds a second intent flag and sets the semantic JSON together with is_from_xiaotian, the
         * pair showSearchView needs before it copies the JSON.
         */
        fun startSemanticSearch(
            context: Activity,
            semanticJson: String,
            keyExtra: String? = null,
            pn: String? = null,
            entrance: String? = null
        ) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                addFlags(268435456)
                putExtra("search_mode", true)
                putExtra("seach_semantic_json", semanticJson)
                putExtra("is_from_xiaotian", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
            }
            TrackEvents.reportAction(
                entrance,
                page = "Search",
                aiEnabled = if (isRemoteModelEnabled()) "T" else "F"
            )
            context.startActivity(intent)
        }

        fun startTaskManager(context: Activity, keyExtra: String? = null, pn: String? = null, bundle: Bundle? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("task_manager", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
                if (bundle != null) {
                    putExtra("ARG", bundle)
                }
            }
            context.startActivity(intent)
        }

        /**
         * With animate true, a scene transition built from the calling activity is passed as the
         * start options; otherwise the activity starts plainly. A null targetDir reaches the
         * upload screen as null.
         */
        fun startUpload(context: Activity, animate: Boolean = false, targetDir: LcgFile? = null) {
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(67108864)
                putExtra("upload_mode", true)
                putExtra("target_dir", targetDir)
            }
            if (!animate) {
                context.startActivity(intent)
            } else {
                context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle())
            }
        }

        /**
         * The search screen in the host; the last argument tells where the search was opened from.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Activity, keyExtra: String? = null, pn: String? = null, type: String? = null) {
            startSearch(context, keyExtra, pn, type)
        }

        /**
         * A keyword search opened from the global search screen.
         */
        fun startGlobalSearch(
            context: Activity,
            keyword: String,
            category: String,
            type: String,
            keyExtra: String? = null,
            from: String? = null
        ) {
            // pn is always null here, so PN goes in as null whenever keyExtra is given, and from
            // is reported as the entrance.
            startSearchByKeyword(context, keyword, category, type, keyExtra, null, from)
        }

        /**
         * The intelligent (AI) search: the search screen, opened while AI search is on.
         */
        fun startAiSearch(context: Activity, keyExtra: String? = null, entrance: String? = null) {
            // pn is always null here; the entrance is reported as given.
            startSearch(context, keyExtra, null, entrance)
        }

        @JvmStatic
        fun openIntelligenceSearch(context: Activity, keyExtra: String?, pn: String?, entrance: String?) {
            // Same as startSearch, exposed to Java as a static method.
            startSearch(context, keyExtra, pn, entrance)
        }

        /**
         * The recycle bin of the local files and the cloud together.
         */
        fun startRecycle(context: Activity) {
            // Opens the hybrid recycler for result 822, with no PN, KEY_EXTRA or ARG.
            startHybridRecyclerDefault(context)
        }

        @JvmStatic
        fun openRecycleBin(context: Activity) {
            // Same as startRecycle, exposed to Java as a static method.
            startHybridRecyclerDefault(context)
        }

        /**
         * The recycle bin of the cloud drive alone.
         */
        fun startRecycleBin(context: Activity, keyExtra: String? = null, pn: String? = null) {
            // The cloud recycler is opened with a plain startActivity, while the hybrid recycler
            // is started for a result.
            val intent = Intent(context, NSimpleActivity::class.java).apply {
                addFlags(536870912)
                putExtra("cloud_recycler", true)
                if (keyExtra != null) {
                    putExtra("PN", pn)
                    putExtra("KEY_EXTRA", keyExtra)
                }
            }
            context.startActivity(intent)
        }

        /**
         * The transfer task list (task manager).
         */
        fun startTaskList(context: Activity) {
            // Opens the task manager with no PN, KEY_EXTRA or ARG, so the fragment's arguments
            // hold only null PN and KEY_EXTRA.
            startTaskManager(context)
        }

        /**
         * The list of the user's feedback, the entry to their answers.
         */
        fun startFeedbackEntry(context: Activity) {
            // Opens feedback history with no extras besides its mode flag.
            startFeedbackHistory(context)
        }

        /**
         * Where the feedback detail goes back to outside the main screen: the feedback list.
         */
        fun startDefault(context: Activity) {
            // Same launch as startFeedbackEntry.
            startFeedbackHistory(context)
        }

        /**
         * The picture picker for the attachments of a feedback.
         */
        fun startAttachPicker(context: Activity) {
            // Opens the media picker with no PN, KEY_EXTRA or ARG.
            startMediaPicker(context)
        }

        /**
         * One feedback with its answers; bundle carries the feedback id.
         */
        fun launch(context: Activity, keyExtra: String? = null, pn: String? = null, bundle: Bundle? = null) {
            // Passes every argument straight to startFeedbackDetail, so the bundle arrives at the
            // detail fragment as ARG.
            startFeedbackDetail(context, keyExtra, pn, bundle)
        }
    }
}
