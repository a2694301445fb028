/*
 * Wraps a one-second ValueAnimator from 0 to 1 and forwards each frame's animated fraction to a
 * callback. cancelAnimation needs startAnimation to have run first, or the lateinit field throws.
 */
package com.syteza.lenovoone.ui

import android.animation.Animator
import android.animation.ValueAnimator

class SendAnimator {
    private lateinit var mAnimator: Animator

    fun cancelAnimation() {
        mAnimator.cancel()
    }

    fun startAnimation(cb: (Float) -> Unit) {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 1000
        valueAnimator.addUpdateListener(AnimationUpdateListener(cb))
        mAnimator = valueAnimator
        valueAnimator.start()
    }

    private class AnimationUpdateListener(private val cb: (Float) -> Unit) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            cb.invoke(animator.animatedFraction)
        }
    }
}
