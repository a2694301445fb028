/*
 * Shows a loading screen whose image slides across the screen and starts over each time it ends,
 * for as long as the view stays visible. The bottom image is chosen at construction from a stored
 * boolean setting. startSlideAnimation builds a new horizontal translation and attaches it to the
 * image. onAnimationEnd, acting as the listener, clears that animation and starts it again, and a
 * configuration change builds it anew.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.DeviceInfoUtils

class MainPageLoadingView(
    context: Context,
    attributeSet: AttributeSet,
) : FrameLayout(context, attributeSet), Animation.AnimationListener {

    @JvmField
    var viewCache = mutableMapOf<Int, View?>()

    private var loadingImage: ImageView? = null
    private var slideAnimation: TranslateAnimation? = null

    init {

        val inflaterService =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val layout = inflaterService.inflate(R.layout.layout_main_page_loading_view, this, true)
        loadingImage = layout.findViewById(R.id.iv_main_page_loading)

        // Defaults to true when the setting has never been stored, which picks the green drawable.
        val isShowData = SettingTools.readBoolean("last_show_data", true)
        val loadingBottomDrawable = if (isShowData)
            R.drawable.main_page_loading_bottom_green
        else
            R.drawable.main_page_loading_bottom_red

        val bottomImage = layout.findViewById<ImageView>(R.id.iv_page_loading_bottom)
        bottomImage.setImageResource(loadingBottomDrawable)

    }

    fun startSlideAnimation() {

        val width = DeviceDisplayUtils.getScreenWidth(context)

        // Moves along x only, from 0 to the screen width less 50 pixels. On a 1080-pixel screen
        // the slide ends at 1030.
        slideAnimation = TranslateAnimation(0F, (width - 50).toFloat(), 0F, 0F)

        if (DeviceInfoUtils.isPadByResource(context)) {
            slideAnimation?.duration = 1600
        } else {
            slideAnimation?.duration = 1200
        }
        slideAnimation?.isFillEnabled = true
        // Fill-after keeps the image at its end position until onAnimationEnd clears it.
        slideAnimation?.fillAfter = true
        slideAnimation?.setAnimationListener(this)
        loadingImage?.animation = slideAnimation

        slideAnimation?.startNow()

    }

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        loadingImage?.clearAnimation()

        // Ends the loop once the view is hidden or gone, leaving the image cleared back at its
        // start.
        if (visibility != View.VISIBLE) {
            return
        }

        slideAnimation?.setAnimationListener(this)
        loadingImage?.animation = slideAnimation
        slideAnimation?.startNow()
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Builds the animation again because the screen width, and with it the slide distance, can
        // change with the configuration.
        loadingImage?.clearAnimation()
        startSlideAnimation()
    }


}
