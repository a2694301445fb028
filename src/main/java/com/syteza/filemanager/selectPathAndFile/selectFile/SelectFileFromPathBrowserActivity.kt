/*
 * Hosts a file-picking fragment chosen from the SelectFileType and PathBrowserType extras that
 * start puts into the intent. onCreate checks both extras, inflates the layout and adds the
 * fragment once under the tag detailFragment. It then registers a StorageRemovedManager that
 * closes the screen when the watched storage is removed. UPLOAD shows SelectUploadFileFragment
 * with the enum's targetLcgFile, and MOVE_TO_SAFE_BOX shows SelectSafeBoxFileFragment.
 */
package com.syteza.filemanager.selectPathAndFile.selectFile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentContainerView
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.utils.StorageRemovedManager
import com.syteza.filemanager.widget.FmAppBar

class SelectFileFromPathBrowserActivity : BaseActivity() {

    private lateinit var appBar: FmAppBar
    private lateinit var fragmentContainerView: FragmentContainerView

    private var storageRemovedManager: StorageRemovedManager? = null

    companion object {

        /**
         * The extras use the keys type and pathBrowserType, which the two private getters read
         * back.
         */
        fun start(context: Activity, type: SelectFileType, pathBrowserType: PathBrowserType) {
            Intent(context, SelectFileFromPathBrowserActivity::class.java).apply {
                putExtra("type", type)
                putExtra("pathBrowserType", pathBrowserType)
            }.also {
                context.startActivity(it)
            }
        }
    }

    private fun getPathBrowserType(): PathBrowserType? {
        return this.intent.extras?.getSerializable("pathBrowserType") as? PathBrowserType
    }

    private fun getSelectFileType(): SelectFileType? {
        return this.intent.extras?.getSerializable("type") as? SelectFileType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without both extras the method returns before setContentView, so initViews never runs
        // and no storage listener is registered.
        if (getSelectFileType() == null || getPathBrowserType() == null) {
            return
        }

        setContentView(R.layout.activity_select_file)

        initViews()
        
        // 初始化外部存储卸载监听
        storageRemovedManager = StorageRemovedManager(this, this, getPathBrowserType()!!).apply {
            setOnStorageRemovedListener {
                // The isFinishing check avoids calling finish again while the screen is already
                // closing.
                if (!isFinishing) finish()
            }
        }
    }

    private fun initViews() {
        appBar = findViewById(R.id.appBar)
        fragmentContainerView = findViewById(R.id.fragmentContainerView)

        setSupportActionBar(appBar)
        appBar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // The app bar is registered as the support action bar and then hidden, and its navigation
        // icon goes through the back dispatcher.
        supportActionBar?.hide()

        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is created only when none exists.
        if (supportFragmentManager.findFragmentByTag("detailFragment") == null) {
            getPathBrowserType() ?: return
            getSelectFileType() ?: return
            val fragment = when (getSelectFileType()!!) {
                SelectFileType.UPLOAD -> {
                    // targetLcgFile is not carried in the serialized enum; deserializing gives
                    // back the same constant in this process, so this reads whatever was last set
                    // on UPLOAD.
                    SelectUploadFileFragment.newInstance(getPathBrowserType()!!, getSelectFileType()?.targetLcgFile)
                }
                SelectFileType.MOVE_TO_SAFE_BOX -> {
                    SelectSafeBoxFileFragment.newInstance(getPathBrowserType()!!)
                }
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainerView, fragment, "detailFragment")
                .commit()
        }
    }
}
