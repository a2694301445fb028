/*
 * Hosts GridImageListFragment under an app bar whose navigation icon runs the back handling. start
 * puts the file list into GridImageListViewModel's cache and passes the FromType inside a nested
 * Bundle stored under the same key. onCreate reads the FromType back, using SEARCH when it is
 * missing, and adds the fragment only when none with its tag exists, so a recreated activity keeps
 * the restored fragment.
 */
package com.syteza.filemanager.cloud

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.widget.FmAppBar

class GridImageListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_image_list)
        val toolbar = findViewById<FmAppBar>(R.id.appbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        if (supportFragmentManager.findFragmentByTag("GridImageListFragment") == null) {
            val fromType = intent.extras?.getBundle(FROM_TYPE)?.getSerializable(FROM_TYPE) as? GridImageListFragment.FromType ?: GridImageListFragment.FromType.SEARCH
            supportFragmentManager.run {
                beginTransaction()
                    .replace(R.id.container, GridImageListFragment.newInstance(fromType), "GridImageListFragment")
                    .commit()
            }
        }
    }

    companion object {
        private const val FROM_TYPE = "fromTypeKey"

        fun start(context: Activity, fromType: GridImageListFragment.FromType, resultList: List<BaseFileInfo>) {
            // The list goes through the view model's cache rather than the Intent, so the cache is
            // filled before the activity starts.
            GridImageListViewModel.updateCachedFiles(resultList)
            val intent = Intent(context, GridImageListActivity::class.java)
            intent.putExtra(FROM_TYPE, Bundle().apply {
                putSerializable(FROM_TYPE, fromType)
            })
            context.startActivity(intent)
        }
    }
}
