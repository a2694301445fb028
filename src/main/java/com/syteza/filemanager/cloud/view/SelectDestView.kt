/*
 * Drives a bottom panel for confirming a destination. It finds the panel inside the given root,
 * labels the confirm button and title from NStorageDetailFragment.sEnableFlag, and starts the
 * panel hidden. show and hide run slide animations and call onPanelToggled only when an animation
 * ends, so the callback sees the final state. A confirm tap reaches onSelectConfirmed, and
 * setConfirmEnabled lets the owner block it. The owning Fragment must be attached to an activity
 * whenever show or hide runs, because the animations are loaded from that activity.
 */
package com.syteza.filemanager.cloud.view

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.TrackEvents

class SelectDestView(
    private val attached: Fragment,
    private val mPresenter: SelectDestCallback,
    root: View
) {

    /**
     * Implemented by the owner: it receives confirm taps and learns whether the panel is shown
     * once each slide animation finishes.
     */
    interface SelectDestCallback {
        fun onSelectConfirmed()
        fun onPanelToggled(show: Boolean)
    }

    private val selectedDirText: TextView
    private val rootView: View
    private val confirmButton: TextView

    init {
        rootView = root.findViewById(R.id.select_dest_file)
        // The handler is empty, but setting it makes the panel clickable, so taps on its
        // background are consumed and do not reach the views behind it.
        rootView.setOnClickListener { v -> onBackgroundClick(v) }
        confirmButton = rootView.findViewById(R.id.select_confirm)
        // The flag is read only here at construction, so the button and title change together and
        // are not relabelled if the flag changes later.
        confirmButton.text = if (NStorageDetailFragment.sEnableFlag) {
            confirmButton.resources.getText(R.string.save_to1)
        } else {
            confirmButton.resources.getText(R.string.copy_material_to)
        }
        confirmButton.setOnClickListener { v -> onConfirmClick(this, v) }

        val dirText = rootView.findViewById<TextView>(R.id.select_dir)
        dirText.text = if (NStorageDetailFragment.sEnableFlag) {
            dirText.resources.getText(R.string.share_to_bluetooth)
        } else {
            dirText.resources.getText(R.string.copy_dest_title)
        }

        val dirLayout = rootView.findViewById<View>(R.id.select_dir_layout)
        dirLayout.setOnClickListener { v -> onDirClick(v) }

        // This is the same view that selectedDirText holds below, looked up twice by one id.
        val dirSelected = rootView.findViewById<TextView>(R.id.select_dest_file_selected_dir)
        dirSelected.isSelected = true
        selectedDirText = rootView.findViewById(R.id.select_dest_file_selected_dir)
        // Start hidden; only show makes the panel visible.
        rootView.visibility = View.GONE
        showSelectedDirHint()
    }

    fun hide() {
        AppLogger.debug("SelectFileView", "hide height " + rootView.height)
        // Cancels any running slide so the new animation starts from a clean state.
        rootView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(attached.activity, R.anim.slide_out_to_bottom_sharepanel_bg_disappear)
        animation.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {}
            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
            // The view stays VISIBLE while it slides out and becomes GONE only here, otherwise the
            // exit animation would not be seen.
            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                rootView.visibility = View.GONE
                mPresenter.onPanelToggled(false)
            }
        })
        rootView.startAnimation(animation)
    }

    fun setConfirmEnabled(enabled: Boolean) {
        confirmButton.isEnabled = enabled
    }

    fun show() {
        rootView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(attached.activity, R.anim.slide_in_from_bottom_sharepanel_bg_appear)
        animation.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {
                rootView.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}

            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                mPresenter.onPanelToggled(true)
            }
        })
        // Set before starting, because a GONE view does not draw its animation; onAnimationStart
        // sets it again.
        rootView.visibility = View.VISIBLE
        rootView.startAnimation(animation)
        // Every call sends the event, including when the panel is already open.
        reportLocalCollection()
    }

    fun showSelectedDirHint() {
        selectedDirText.text = attached.getString(R.string.select_file_hint)
    }

    private fun confirmSelection() {
        mPresenter.onSelectConfirmed()
    }

    private fun reportLocalCollection() {
        // all other event fields keep their defaults
        TrackEvents.reportEvent(pageName = "LocalCollection")
    }

    companion object {
        private fun onBackgroundClick(view: View) {
            // 空实现
        }

        /**
         * Static helper that takes the view explicitly and forwards to confirmSelection, which
         * calls onSelectConfirmed.
         */
        private fun onConfirmClick(selectDestView: SelectDestView, view: View) {
            selectDestView.confirmSelection()
        }

        private fun onDirClick(view: View) {
            // 空实现
        }
    }
}
