/*
 * Shows a transparent, undimmed host dialog that holds at most one child DialogFragment under the
 * tag "fragment". showChildFragment swaps in a new child, and childFragment looks up the current
 * one.
 */
package com.syteza.filemanager.archive.zip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.lenovo.leos.cloud.lcp.R

/**
 * Hosts the actual action progress and interaction fragment.
 */
open class BaseOperationHostingDialogFragment : DialogFragment() {

    /**
     * Returns null when no child has that tag or the child is not a DialogFragment.
     */
    val childFragment: DialogFragment?
        get() = childFragmentManager.findFragmentByTag("fragment") as? DialogFragment

    fun showChildFragment(fragment: DialogFragment) {
        childFragment?.let {
            // commitNow removes the old child right away, so only the new child holds the tag once
            // show adds it.
            childFragmentManager.beginTransaction().remove(it).commitNow()
        }
        fragment.show(childFragmentManager, "fragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.viewgroup_transparent, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window attributes are changed to turn off dimming and then assigned back so the
        // window applies the change. This runs in onStart, when the window exists.
        dialog?.window?.attributes.apply {
            this?.dimAmount = 0.0f
        }.also {
            dialog?.window?.attributes = it
        }
    }
}
