/*
 * Shows a folder-picker screen that uses the "safebox_move_type" intent extra to choose its
 * selection fragment: 0 gets a local one, and any other value gets a cloud one. onCreate reads the
 * extras, wires the confirm row and the toolbar, and then fills the file_list container. When it
 * adds a new fragment, it hands both extras on as arguments. A tap on the confirm row goes to
 * confirmMove, which casts the fragment by the same moveType test that chose it.
 */
package com.syteza.filemanager

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.privacySpace.CloudSelectFragment
import com.syteza.filemanager.privacySpace.LocalSelectFragment
import com.syteza.filemanager.utils.AppLogger

class PathSelectionsForSafeBoxActivity : AppCompatActivity() {
  /**
   * Holds the fragment found in or added to file_list, whose concrete type follows moveType.
   */
  private var fragment: BaseFragment? = null
  private var title: TextView? = null
  private var actionBar: ActionBar? = null
  /**
   * 0 means the local selection fragment and any other value means cloud; a missing extra gives 0.
   */
  private var moveType: Int = 0
  private var backButton: ImageView? = null
  private var otherPath: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    AppLogger.d("PathSelectionsForSafeBoxActivity", "onCreate :: ")
    super.onCreate(savedInstanceState)
    // Read before the fragment is created because the branch below and the fragment arguments both
    // depend on it.
    moveType = getIntent().getIntExtra("safebox_move_type", 0)
    otherPath = getIntent().getStringExtra("other_path")
    setContentView(R.layout.path_selections_for_safebox_layout)

    findViewById<LinearLayout>(R.id.changeDirTxt).setOnClickListener { this.confirmMove() }
    setActionBar()
    var fragmentManager = getSupportFragmentManager()
    this.fragment = fragmentManager.findFragmentById(R.id.file_list) as? BaseFragment
    // The fragment is added only when none was restored into the container, so a recreated
    // activity keeps the one it already has.
    if (this.fragment == null) {
      if (moveType == 0) {
        this.fragment = LocalSelectFragment()
      } else {
        this.fragment = CloudSelectFragment()
      }
      // The same two extras are copied into the fragment's arguments so the fragment can read them
      // without reaching into the activity's intent.
      var bundle = Bundle()
      bundle.putInt("safebox_move_type", this.moveType)
      bundle.putString("other_path", this.otherPath)

      fragment?.setArguments(bundle)
      var transaction = fragmentManager.beginTransaction()
      transaction.add(R.id.file_list, this.fragment!!).commit()
    }
  }

  fun confirmMove() {
    // The casts rely on moveType still matching the fragment kind chosen in onCreate, so a type 0
    // activity holds a LocalSelectFragment here.
    if (moveType == 0) {
      (fragment as LocalSelectFragment).refreshCurrentPath()
    } else {
      (fragment as CloudSelectFragment).getCurrentPath()
    }
  }

  override fun onBackPressed() {
    super.onBackPressed()
  }

  /**
   * The title and back button are looked up by id in the inflated layout, and the back button is
   * routed to onBackPressed. The support action bar, when present, shows the up affordance but
   * hides its own title, so the custom title view supplies the only title text.
   */
  protected fun setActionBar() {
    val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
    title = findViewById(zui.platform.R.id.action_bar_title)
    title?.setText("移动至")
    backButton = findViewById(R.id.left_button)
    backButton?.setOnClickListener { onBackPressed() }
    actionBar = getSupportActionBar()
    if (actionBar != null) {
      actionBar!!.setDisplayHomeAsUpEnabled(true)
      actionBar!!.setDisplayShowTitleEnabled(false)
    }
  }

  companion object
}
