/*
 * Shows, finds and dismisses dialog fragments, tracking them only by the tag "dialog_tag" in the
 * FragmentManager the callback supplies. Each show path first removes any fragment already under
 * that tag with a synchronous commit, then sets arguments and calls show with the same tag, so a
 * new dialog replaces the old one. Text values go into a Bundle through DialogHelper.ArgsBuilder
 * before showing.
 */
package com.syteza.filemanager.common

import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * callback.fmManager is read on every call, so each operation uses whatever manager it returns at
 * that moment.
 */
class DialogHelperDelegate(private val callback: DialogHelperDelegateCallback, private val fmold: FragmentManager) :
    DialogHelper {

    interface DialogHelperDelegateCallback {
        val fmManager: FragmentManager
    }

    override fun dismissDialog() {
        val fm = callback.fmManager
        val fragment = fm.findFragmentByTag("dialog_tag")
        if (fragment != null) {
            // commitNowAllowingStateLoss lets dismissal proceed even after the host's state has
            // been saved.
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }

    }

    override fun showDialog(dialogFragment: DialogFragment) {
        // With null args the fragment keeps its own arguments unchanged.
        showDialog(dialogFragment, null)
    }

    override fun showDialog(
        dialogFragment: DialogFragment,
        title: String?,
        msg: String?,
        positiveBtnText: String?,
        negativeBtnText: String?,
        anchor: String?
    ) {
        // Texts are packed into a Bundle and passed on, so they merge into the fragment's existing
        // arguments.
        val arg = DialogHelper.ArgsBuilder()
            .message(msg)
            .negativeBtn(negativeBtnText)
            .positiveBtn(positiveBtnText)
            .anchor(anchor)
            .title(title)
            .build()
        showDialog(dialogFragment, arg)
    }

    override fun showDialog(dialogFragment: DialogFragment, args: Bundle?) {

        val fm = callback.fmManager
        val fragment = fm.findFragmentByTag("dialog_tag")
        fragment?.let {
            // Synchronous removal means the old fragment is gone before show adds the new one
            // under the same tag.
            fm.beginTransaction().remove(it).commitNow()
        }

        // Merges args into existing arguments, args winning on shared keys: existing {k=A} plus
        // args {k=B, m=C} gives {k=B, m=C}. With no existing Bundle, args itself is used.
        args?.let {
            val cacheExtras = dialogFragment.arguments
            cacheExtras?.putAll(it)
            dialogFragment.arguments = cacheExtras ?: it
        }

        dialogFragment.show(fm, "dialog_tag")
    }

    override fun showTipDialog(
        title: String?,
        msg: CharSequence?,
        positiveBtnText: String?,
        negativeBtnText: String?,
        anchor: String?
    ) {
        // Defaults gravity to Gravity.CENTER.
        showTipDialog(title, msg,  positiveBtnText, negativeBtnText, anchor, Gravity.CENTER)
    }

    override fun showTipDialog(
        title: String?,
        msg: CharSequence?,
        positiveBtnText: String?,
        negativeBtnText: String?,
        anchor: String?,
        gravity: Int
    ) {
        val fm = callback.fmManager
        val fragment = fm.findFragmentByTag("dialog_tag")
        fragment?.let {
            fm.beginTransaction().remove(it).commitNow()
        }

        val arg = DialogHelper.ArgsBuilder()
            .message(msg)
            .negativeBtn(negativeBtnText)
            .positiveBtn(positiveBtnText)
            .gravity(gravity)
            .anchor(anchor)
            .title(title)
            .build()
        // Arguments are assigned directly to a fresh TipDialogFragment, so there is nothing to
        // merge.
        TipDialogFragment().apply {
            arguments = arg
        }.show(fm, "dialog_tag")
    }
    /**
     * Not an override; the Bundle gets message, neutral button text, gravity, anchor and title.
     */
    fun showTipDialog(
        title: String?,
        msg: CharSequence?,
        neutralBtnText: String?,
        negativeBtnText: String?,
        positiveBtnText: String?,
        anchor: String?,
        gravity: Int
    ) {
        val fm = callback.fmManager
        val fragment = fm.findFragmentByTag("dialog_tag")
        fragment?.let {
            fm.beginTransaction().remove(it).commitNow()
        }

        val arg = DialogHelper.ArgsBuilder()
            .message(msg)
            .neutralBtn(neutralBtnText)
            .gravity(gravity)
            .anchor(anchor)
            .title(title)
            .build()
        TipDialogFragment().apply {
            arguments = arg
        }.show(fm, "dialog_tag")
    }

    override fun showTipDialog(arg: Bundle?) {
        val fm = callback.fmManager
        val fragment = fm.findFragmentByTag("dialog_tag")
        fragment?.let {
            fm.beginTransaction().remove(it).commitNow()
        }
        // arg may be null, leaving the fragment without arguments.
        TipDialogFragment().apply {
            arguments = arg
        }.show(fm, "dialog_tag")
    }

    override fun showLoadingDialog(loadingText: String?) {
        val arg = DialogHelper.ArgsBuilder()
            .message(loadingText)
            .build()
        // Going through showDialog replaces any dialog already under the tag with the loading one.
        showDialog(LoadingDialogFragment(),arg)
    }

    override fun findDialog(): DialogFragment? {
        val fragment = callback.fmManager.findFragmentByTag("dialog_tag")
        // Returns null when nothing is under the tag or when the fragment there is not a
        // DialogFragment.
        fragment?:return null
        return fragment as? DialogFragment
    }
}
