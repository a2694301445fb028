/*
 * Shows a full-screen image preview. On creation it sets a dark window background, a transparent
 * status bar and a themed navigation bar, inflates the layout, and adds an ImagePreFragment tagged
 * "content". Every close goes through finish(). finish() uses the animateExit flag to choose one
 * of two exit transitions, then cancels all ImagePreLoader work. The companion's animateExit
 * starts this activity with its own enter transition.
 */
package com.syteza.filemanager.ImagePre

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.syteza.filemanager.R
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.StatusBarUtils
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.utils.SystemUiUtils

class ImagePreActivity : BaseActivity() {

    // finish()时使用哪种出场动画，调用finishWithoutAnimation()后切换为另一种
    private var animateExit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowBackground(false)
        StatusBarUtils.setTransparentStatusBar(this@ImagePreActivity, true)
        SystemUiUtils.setNavbarColorForTheme(this@ImagePreActivity, true)
        setContentView(R.layout.activity_image_pre)
        val fm: FragmentManager = supportFragmentManager
        val lastFragment = fm.findFragmentByTag("content")
        // The fragment manager brings back its fragments when the activity is recreated, so
        // checking the tag first keeps a second ImagePreFragment out of the container.
        if (lastFragment == null) {
            val fragment = ImagePreFragment()
            val ft: FragmentTransaction = fm.beginTransaction()
            ft.add(R.id.container, fragment, "content")
            ft.commit()
        }
    }

    // 退出时的动画
    override fun finish() {
        super.finish()
        // The flag stays true unless finishWithoutAnimation() ran. In both branches the incoming
        // activity gets no animation (0).
        if (animateExit) {
            overridePendingTransition(0, 2130771991)
        } else {
            overridePendingTransition(0, R.anim.widget_show_anim)
        }
        // Runs after super.finish(), so any loads still pending for this page are dropped as it
        // closes.
        ImagePreLoader.getInstance(ContextUtil.getContext()).cancelAll()
    }

    // 使用另一种退出动画结束页面
    fun finishWithoutAnimation() {
        // This must be set before finish(), because finish() reads it to choose the transition.
        animateExit = false
        finish()
    }

    companion object {
        fun animateExit(activity: Activity) {
            activity.startActivity(Intent(activity, ImagePreActivity::class.java))
            // This call must come right after startActivity to apply to this launch. The 0 gives
            // the calling activity no exit animation.
            activity.overridePendingTransition(2130771988, 0)
        }
    }

    // 设置页面背景颜色
    fun setWindowBackground(light: Boolean) {
        // light picks the light background color and false picks the dark one. onCreate passes
        // false.
        window.decorView.setBackgroundColor(resources.getColor(
                if (light) R.color.image_pre_background_light else R.color.image_pre_background_dark))
    }

}
