/*
 * At construction, inflates a layout holding a loading image and loads one animation for it.
 * startLoading runs that animation on the image and stopLoading cancels it. The same animation
 * object is used for every start and stop.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syteza.filemanager.R

/**
 * Shows a rotating loading image; start and stop it with startLoading / stopLoading.
 */
class LoadingView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    @JvmField
    var viewCache = mutableMapOf<Int, View?>()

    private var loadingImage: ImageView? = null

    private var loadingAnimation: Animation? = null

    init {
        val inflaterService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflaterService.inflate(R.layout.layout_loading_view, this, true)
        loadingImage = layout.findViewById(R.id.iv_loading)
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_loading_rotate)
        val lin = LinearInterpolator()
        // Replaces any interpolator from the animation resource so the animation runs at a
        // constant rate.
        loadingAnimation?.interpolator = lin

    }

    fun startLoading() {
        loadingImage?.startAnimation(loadingAnimation)
    }

    fun stopLoading() {
        // startLoading can be called again afterwards, since it starts the same animation object
        // over.
        loadingAnimation?.cancel()
    }

}
