/*
 * Opens a directory browser for one storage volume and hosts it as a single tagged fragment. An
 * intent, usually built by start, carries the storage name, the begin path, a back flag and, for
 * OTG, a volume uuid or index. onCtaConfirm and onNewIntent both turn these extras into a
 * PathBrowserType holding the volume root, then pass it to PathBrowserFragment in its arguments
 * under "type". The first setup adds the fragment only when none with FRAGMENT_TAG exists, while a
 * new intent replaces it, so the container holds one browser fragment at a time.
 */
package com.syteza.filemanager.pathBrowser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lenovo.aifileservice.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.controller.KeyRegistry
import com.syteza.filemanager.storageimpl.ExternalStorage
import com.syteza.filemanager.storageimpl.OtgStorage
import com.syteza.filemanager.storageimpl.StorageHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ExternalStorageUtil
import com.syteza.filemanager.utils.putValue
import com.syteza.filemanager.widget.FmAppBar
import java.io.File

class PathBrowserActivity : BaseActivity() {
    /**
     * Stays null until onCtaConfirm inflates the layout; it is then also set as the support action
     * bar.
     */
    private var toolbar: FmAppBar? = null


    /**
     * Builds no views itself; the layout, toolbar and fragment are set up in onCtaConfirm.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("MissingInflatedId")
    override fun onCtaConfirm() {
        setContentView(R.layout.activity_path_browser)
        toolbar = findViewById(R.id.app_bar)
        setSupportActionBar(toolbar)

        // Going through the back-press dispatcher makes the navigation arrow behave like the back
        // key, so registered back callbacks still run.
        toolbar?.setNavigationOnClickListener { view ->
            navigateUp(this, view)
        }

        val storageName = getExtraStorageName(intent)
        val fsuuid = intent.getStringExtra("fsuuid")
        AppLogger.d(TAG, "setFragment OTG fsuuid $fsuuid")
        // Resolve the OTG root index from the volume uuid, falling back to the explicit index extra
        val storage = StorageFactory.createStorageForPath(this, IStorage.Name.OTG, null) as OtgStorage
        // A negative index counts as no match for the uuid, and the explicit extra is used
        // instead, or 0 when that extra is absent too; for example, an unknown uuid with no extra
        // gives index 0.
        var index = storage.getUuidIndex(fsuuid)
        if (index < 0) {
            index = intent.getIntExtra("com.syteza.filemanager.target_otg_index", 0)
        }
        val targetPath = intent.getStringExtra("com.syteza.filemanager.begin_path")
        val needBackup = intent.getBooleanExtra("com.syteza.filemanager.need_backup", false)
        // Each known storage name maps to a browser type carrying that volume's root path, with a
        // null root turned into ""; any other name yields OTHER with an empty root but the same
        // begin path and back flag.
        val pathBrowserType = when (storageName) {
            IStorage.Name.EMMC -> {
                PathBrowserType.EXTERNAL(ExternalStorageUtil.getExternalStoragePath() ?: "", targetPath, needBackup)
            }

            IStorage.Name.TFCARD -> {
                val escardStorage = ExternalStorage(this, IStorage.Name.TFCARD)
                PathBrowserType.SDCARD(escardStorage.getRootPath()?: "", targetPath, needBackup)
            }

            IStorage.Name.OTG -> {
                val otgStorage = OtgStorage(this, IStorage.Name.OTG)
                PathBrowserType.OTG(otgStorage.getExtraRoot(index).rootPath ?: "", targetPath, needGoBack = needBackup)
            }

            else -> {
                PathBrowserType.OTHER("", targetPath, needBackup)
            }
        }


        val args = Bundle()
        args.putValue("type", pathBrowserType)
        // After recreation the fragment manager restores the tagged fragment on its own, so adding
        // unconditionally would stack a second copy.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            val fragment = PathBrowserFragment().apply {
                arguments = args
            }
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, FRAGMENT_TAG)
                .commit()
        }
    }

    /**
     * Repeats the extra parsing of onCtaConfirm for the delivered intent and always installs a
     * fresh fragment, so the browser shows the new volume and begin path.
     */
    override fun onNewIntent(intent: Intent) {
        // Stored first so later getIntent calls see the new extras rather than the launching ones.
        setIntent(intent)
        super.onNewIntent(intent)
        val storageName = getExtraStorageName(intent)
        val fsuuid = intent.getStringExtra("fsuuid")
        AppLogger.d(TAG, "setFragment OTG fsuuid $fsuuid")
        val storage = StorageFactory.createStorageForPath(this, IStorage.Name.OTG, null) as OtgStorage
        var index = storage.getUuidIndex(fsuuid)
        if (index < 0) {
            index = intent.getIntExtra("com.syteza.filemanager.target_otg_index", 0)
        }
        val targetPath = intent.getStringExtra("com.syteza.filemanager.begin_path")
        val needBackup = intent.getBooleanExtra("com.syteza.filemanager.need_backup", false)
        val pathBrowserType = when (storageName) {
            IStorage.Name.EMMC -> {
                PathBrowserType.EXTERNAL(
                    ExternalStorageUtil.getExternalStoragePath() ?: "",
                    targetPath,
                    needBackup
                )
            }

            IStorage.Name.TFCARD -> {
                val escardStorage = ExternalStorage(this, IStorage.Name.TFCARD)
                PathBrowserType.SDCARD(escardStorage.getRootPath(), targetPath, needBackup)
            }

            IStorage.Name.OTG -> {
                val otgStorage = OtgStorage(this, IStorage.Name.OTG)
                PathBrowserType.OTG(
                    otgStorage.getExtraRoot(index).rootPath,
                    targetPath,
                    needGoBack = needBackup
                )
            }

            else -> {
                PathBrowserType.OTHER("", targetPath, needBackup)
            }
        }


        val oldFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        val args = Bundle()
        args.putValue("type", pathBrowserType)
        val newFragment = PathBrowserFragment().apply {
            arguments = args
        }
        if (oldFragment == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, newFragment, FRAGMENT_TAG)
                .commit()
        } else {
            // The replacement is added with FRAGMENT_TAG, so later lookups by tag still
            // find it and the next new intent replaces it again.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, newFragment, FRAGMENT_TAG)
                .commit()
        }
    }

    /**
     * Treats a toolbar navigation tap as a back press; the given activity must be a
     * PathBrowserActivity for the cast to succeed.
     */
    private fun navigateUp(activity: Activity, view: View) {
        (activity as PathBrowserActivity).onBackPressedDispatcher.onBackPressed()
    }

    companion object {
        /**
         * Launches the browser for targetPath, taking the storage name from the storage that owns
         * that path. Without needBackup it opens the parent folder with targetPath as the focus
         * item, e.g. /storage/emulated/0/Download/a.txt opens /storage/emulated/0/Download and
         * focuses a.txt; with needBackup it opens targetPath itself.
         */
        fun start(activity: Activity, targetPath: String, needBackup: Boolean = false) {
            val file = File(targetPath)
            val storage = StorageHelper.getStorageForPath(activity, targetPath)
            val intent = Intent(activity, PathBrowserActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            if (needBackup) {
                intent.putExtra("com.syteza.filemanager.begin_path", targetPath)
            } else {
                // File.parent is null for a path with no parent, such as "/", so the begin path
                // extra can be null.
                val beginPath = file.parent
                intent.putExtra("com.syteza.filemanager.begin_path", beginPath)
                intent.putExtra("com.syteza.filemanager.focus_item", targetPath)
            }
            intent.putExtra("com.syteza.filemanager.need_backup", true)
            intent.putExtra("com.syteza.filemanager.storage_name", storage.storageName)
            // If an instance is already in the task, activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Both registry calls run before startActivity, so the target path is registered
            // before the new activity is created.
            KeyRegistry.release()
            KeyRegistry.register(targetPath)
            activity.startActivity(intent)
        }

        private val TAG = "PathBrowserActivity"
        /**
         * Tag used to find the single browser fragment in both onCtaConfirm and onNewIntent.
         */
        private val FRAGMENT_TAG = "content"
    }
}
