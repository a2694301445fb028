/*
 * Declares how a string key is produced for a fragment or an activity, given the Bundle being
 * saved for it.
 */
package app.bundlesize

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

interface KeyResolver {

    fun resolveFragmentKey(fragmentManager: FragmentManager, fragment: Fragment, outState: Bundle): String

    fun resolveActivityKey(activity: Activity, outState: Bundle): String
}
