/*
 * Hosts a GalleryFragment in R.id.container with a transparent status bar and the default
 * navigation bar color. The fragment receives the intent's storage_name serializable extra as its
 * argument, and the "content" tag lets a recreated activity reuse the fragment it already has.
 */
package com.syteza.filemanager

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.syteza.filemanager.R
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.utils.SystemUiUtils

class GalleryActivity : BaseActivity() {

  override fun onBackPressed() {
    super.onBackPressed()
    // After the default back handling, this applies an exit animation given by raw resource id,
    // with no enter animation.
    overridePendingTransition(0, 2130771991)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.filemanager_layout_gallery)
    StatusBarUtils.setTransparentStatusBar(this, true)
    SystemUiUtils.setDefaultNavbarColor(this)
    // 避免重建时重复添加
    if (supportFragmentManager.findFragmentByTag("content") == null) {
      val fragment: Fragment = GalleryFragment()
      val arguments = Bundle()
      arguments.putSerializable("com.syteza.filemanager.storage_name", intent.getSerializableExtra("com.syteza.filemanager.storage_name"))

      fragment.arguments = arguments
      val transaction = supportFragmentManager.beginTransaction()
      transaction.add(R.id.container, fragment, "content")
      transaction.commit()
    }
  }

  companion object {
  }
}
