/*
 * Hosts a path-selection screen. It reads a SelectPathType and a PathBrowserType from intent
 * extras and shows the matching fragment under a fixed tag. If either extra is missing or of the
 * wrong type, onCreate returns after super without setting a layout or a listener. A
 * StorageRemovedManager watches the browsed storage and finishes the activity when that storage is
 * removed.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentContainerView
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.utils.StorageRemovedManager
import com.syteza.filemanager.widget.FmAppBar

open class SelectFromPathBrowserActivity : BaseActivity() {
    companion object {
        private const val EXTRA_SELECT_PATH_BROWSER_TYPE = "pathBrowserType"
        private const val EXTRA_TYPE = "type"

        @JvmStatic
        fun start(context: Activity, type: SelectPathType, pathBrowserType: PathBrowserType) {
            val starter = Intent(context, SelectFromPathBrowserActivity::class.java)
            starter.putExtra(EXTRA_TYPE, type)
            starter.putExtra(EXTRA_SELECT_PATH_BROWSER_TYPE, pathBrowserType)
            context.startActivity(starter)
        }

        private const val DETAIL_FRAGMENT_TAG = "detailFragment"
    }

    private lateinit var appBar: FmAppBar
    private lateinit var fragmentContainerView: FragmentContainerView

    private lateinit var storageRemovedManager: StorageRemovedManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are checked up front, so the !! reads below cannot fail.
        if (selectPathTypeExtra == null || pathBrowserTypeExtra == null) return
        setContentView(R.layout.activity_select_path_browser)
        initViews()
        storageRemovedManager = StorageRemovedManager(this, this, pathBrowserTypeExtra!!)
        // The isFinishing check stops a second finish call if the activity is already closing.
        storageRemovedManager.setOnStorageRemovedListener {
            if (!isFinishing) {
                finish()
            }
        }
    }

    private fun initViews() {
        appBar = findViewById(R.id.appBar)
        fragmentContainerView = findViewById(R.id.fragmentContainerView)
        setSupportActionBar(appBar)
        // The app bar's navigation icon goes through the back dispatcher, so it behaves the same
        // as the system back action.
        appBar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        val detailFragment = supportFragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG)
        // After recreation the fragment manager restores the tagged fragment, and this return
        // stops a second one from being added.
        if (detailFragment != null) return
        if (pathBrowserTypeExtra == null) return
        if (selectPathTypeExtra == null) return
        val selectPathType = selectPathTypeExtra!!
        val pathBrowserType = pathBrowserTypeExtra!!
        // This when is used as a value, so its branches cover every SelectPathType. PASTE has its
        // own fragment, and the other three share JustSelectPathFragment with different
        // SelectFromType values.
        val fragment = when (selectPathType) {
            SelectPathType.PASTE -> {
                SelectPathForPasteFragment.newInstance(pathBrowserType)
            }
            SelectPathType.UNZIP -> {
                JustSelectPathFragment.newInstance(SelectFromType.UNZIP, pathBrowserType)
            }
            SelectPathType.ZIP -> {
                JustSelectPathFragment.newInstance(SelectFromType.ZIP, pathBrowserType)
            }
            SelectPathType.SAFE_BOX_MOVE_OUT -> {
                JustSelectPathFragment.newInstance(SelectFromType.SAFE_BOX_MOVE_OUT, pathBrowserType)
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainerView, fragment, DETAIL_FRAGMENT_TAG)
            .commit()
    }

    /**
     * Read again from intent.extras on each access; a missing bundle, missing key or wrong type
     * yields null.
     */
    private val pathBrowserTypeExtra: PathBrowserType?
        get() {
            val bundle = intent.extras
            return bundle?.getSerializable(EXTRA_SELECT_PATH_BROWSER_TYPE) as? PathBrowserType
        }

    private val selectPathTypeExtra: SelectPathType?
        get() {
            val bundle = intent.extras
            return bundle?.getSerializable(EXTRA_TYPE) as? SelectPathType
        }


}
