/*
 * Runs a one-second animation from 0 to 1 and passes each frame's fraction to the callback; clear
 * cancels it and needs play called first.
 */
package com.syteza.lenovoone.ui

import android.animation.Animator
import android.animation.ValueAnimator

private const val ANIM_DURATION = 1000L

class LenovoOneSendAnim {

    private lateinit var mAnimator: Animator

    fun play(cb: (Float) -> Unit) {
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIM_DURATION
            addUpdateListener { cb(it.animatedFraction) }
        }
        mAnimator.start()
    }

    fun clear() {
        mAnimator.cancel()
    }
}
