/*
 * Controls a bottom panel under the given root that names the privacy space as destination and
 * starts a move through its button. The host Presenter performs the move and owns a bottom
 * placeholder, shown once the panel is fully displayed and hidden once it is gone. Display is
 * animated through show and hide, or immediate through showImmediately, and each showing logs a
 * page-view event.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.TrackerEx

class PrivacyLocalSelectFileView(private val attached: Fragment, private val mPresenter: Presenter, root: View) {
    /**
     * Host side of the panel; getContentView is not called in this class.
     */
    interface Presenter {
        fun moveLocal()
        fun showBottomPlaceHolder(show:Boolean)
        fun getContentView(): AbsListView
    }


    private val rootView: View;
    private val uploadBtn: TextView
    private val dirName: TextView;

    companion object {
        const val TAG = "SelectFileView";
        const val REQUEST_CODE = 132;
    }




    /**
     * Wires the panel's views, then starts it hidden; it appears only through show or
     * showImmediately.
     */
    init {
        rootView = root.findViewById(R.id.select_dest_file);
        // Intercepts clicks on the panel itself.
        rootView.setOnClickListener {
        }
        uploadBtn = rootView.findViewById(R.id.select_dest_file_upload_btn)
        // The button and hint wording depend on NStorageDetailFragment.isFlagTwo(), read only once at
        // construction.
        uploadBtn.text = if (NStorageDetailFragment.isFlagTwo()) uploadBtn.resources.getText(R.string.select_dest_file_btn_fav_text) else uploadBtn.resources.getText(R.string.select_dest_file_btn_text)
        uploadBtn.setOnClickListener {  onUploadClick()  }
        rootView.findViewById<TextView>(R.id.select_dest_file_hint).text = if (NStorageDetailFragment.isFlagTwo()) rootView.findViewById<TextView>(R.id.select_dest_file_hint).resources.getText(R.string.select_dest_file_fav_hint) else rootView.findViewById<TextView>(R.id.select_dest_file_hint).resources.getText(R.string.select_dest_file_hint)
        rootView.findViewById<View>(R.id.select_dest_file_select_btn).setOnClickListener {
        }
        rootView.findViewById<TextView>(R.id.select_dest_file_selected_dir).isSelected = true
        dirName = rootView.findViewById<TextView>(R.id.select_dest_file_selected_dir);
        rootView.visibility = View.GONE

        updateSelectDir();
    }

    /**
     * Overwrites the flag-dependent button label chosen in init and hides the change button; the
     * hint text is left as init set it.
     */
    fun setChangeDirMode() {
        rootView.findViewById<View>(R.id.select_dest_file_select_btn).setOnClickListener {
        }
        uploadBtn.setText(R.string.select_dest_file_btn_text2)
        rootView.findViewById<View>(R.id.change_btn).visibility = View.GONE
    }


    private fun onUploadClick() {
        mPresenter.moveLocal()
    }



    /**
     * Always shows the privacy space string; nothing here varies the label.
     */
    fun updateSelectDir() {
        dirName.text = attached.getString(R.string.privacy_space)
    }

    /**
     * Visibility flips at animation start, but the placeholder appears only when the enter
     * animation ends; the page view is reported right away, not after the animation.
     */
    fun show() {
        rootView.clearAnimation()
        val anim = AnimationUtils.loadAnimation(attached.activity as Context, R.anim.pop_enter_anim_default_duration)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                rootView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                mPresenter.showBottomPlaceHolder(true);
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        rootView.startAnimation(anim)

        reportShow();
    }


    /**
     * Same end state as show without animation; the placeholder is turned on before the panel
     * becomes visible.
     */
    fun showImmediately() {
        mPresenter.showBottomPlaceHolder(true);
        rootView.visibility = View.VISIBLE

        reportShow();
    }

    /**
     * Only the tenth argument, the page name, is set; every other field is null.
     */
    private fun reportShow() {
        TrackerEx.pageViewEvent(null, null, null, null,
            null, null, null, null,
            null, "LocalCollection", null, null,
            null, null, null, null, null, null,
            null, null, null)
    }

    /**
     * The panel stays visible during the exit animation; it becomes GONE and the placeholder is
     * hidden only at the end, so isVisible stays true until then. Hiding reports no event.
     */
    fun hide() {
        AppLogger.d(TAG, "hide height ${rootView.height}")

        rootView.clearAnimation()
        val anim = AnimationUtils.loadAnimation(attached.activity as Context, R.anim.pop_exit_anim_default_duration)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {

                rootView.visibility = View.GONE
                mPresenter.showBottomPlaceHolder(false);
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        rootView.startAnimation(anim)

    }

    fun isVisible(): Boolean {
        return rootView.visibility == View.VISIBLE
    }

    /**
     * Touches only the upload button; the panel's other controls are left as they are.
     */
    fun setEnable(enable: Boolean) {
        uploadBtn.isEnabled = enable
    }
}
