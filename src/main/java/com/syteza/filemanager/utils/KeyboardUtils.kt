/*
 * Extensions that show or hide the soft keyboard through InputMethodManager and watch whether it
 * is open by measuring the window's visible frame. The delayed variants post the call to the view,
 * so it runs on the view's thread after the given delay.
 */
package com.syteza.filemanager.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.IntRange

/**
 * Hide the soft input keyboard with a delay.
 */
fun View.hideKeyboardWithDelay(@IntRange(from = 0) delay: Long = 0) {
    postDelayed({ hideKeyboard() }, delay)
}

private fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides only while an input method is active; otherwise nothing is done.
    if (imm.isActive) {
        imm.hideSoftInputFromWindow(this.windowToken, 0)
    }
}

/**
 * Treats a shrink of the visible window height by more than 200 pixels as the keyboard opening and
 * a growth of more than 200 as it closing, and passes the change in height. From 2000 to 1200
 * gives onShow(800) and 1200 becomes the new baseline. Changes of 200 or less leave the baseline
 * untouched. Without updateInitial, the first layout only records the baseline.
 */
fun Activity.observeKeyboardVisibility(
    updateInitial: Boolean,
    onShow: ((Int) -> Unit)?,
    onHide: ((Int) -> Unit)?
) {
    val rootView = window.decorView
    var rootViewVisibleHeight = 0
    if (updateInitial) {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        rootViewVisibleHeight = r.height()
    }
    rootView.viewTreeObserver.addOnGlobalLayoutListener {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val visibleHeight = r.height()
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return@addOnGlobalLayoutListener
        }
        if (rootViewVisibleHeight == visibleHeight) return@addOnGlobalLayoutListener
        if (rootViewVisibleHeight - visibleHeight > 200) {
            onShow?.invoke(rootViewVisibleHeight - visibleHeight)
            rootViewVisibleHeight = visibleHeight
        } else if (visibleHeight - rootViewVisibleHeight > 200) {
            onHide?.invoke(visibleHeight - rootViewVisibleHeight)
            rootViewVisibleHeight = visibleHeight
        }
    }
}

fun EditText.showKeyboard() {
    // The view is made focusable before requestFocus, because an unfocusable view cannot take
    // focus, and showSoftInput needs the focused view.
    this.isFocusable = true
    this.isFocusableInTouchMode = true
    this.requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, 0)
}

fun EditText.showKeyboardWithDelay(@IntRange(from = 0) delay: Long) {
    postDelayed({
        showKeyboard()
    }, delay)
}
