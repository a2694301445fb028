/*
 * Lets a lifecycle-bound host supply its action bar and, when present, its grid fragment.
 */
package com.syteza.filemanager.fileCategory

import androidx.lifecycle.LifecycleOwner

import com.syteza.filemanager.widget.FmActionBar

interface ActionBarOwner : LifecycleOwner {
    fun getActionBar(): FmActionBar
    fun getGridFragment(): GridListFragment?
}
