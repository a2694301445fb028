/*
 * Builds the options menu for the local album detail screen and routes its item clicks to
 * selection, picture search or the task manager.
 */
package com.syteza.filemanager.fileCategory.pic

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.utils.setItemClickListener

class AddMenuProvider(private val fragment: LocalAlbumDetailFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_local_album_detail, menu)
        // Each click on an inflated item is passed to onMenuItemSelected below.
        menu.setItemClickListener {
            onMenuItemSelected(it)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.action_select -> {
                fragment.resetSelection()
            }

            R.id.action_search -> {
                // Opens search with fixed arguments, then records the search through the fragment.
                NSimpleActivity.startSearch(
                    fragment.requireActivity(), "2", "LocalAlbumDetailFragment",
                    "picture"
                )
                fragment.trackPictureSearch()
            }

            R.id.action_task_manager -> {
                NSimpleActivity.startTaskManager(fragment.requireActivity())
            }
        }
        // Returns true for every item, including unknown ids, so the click is always reported as
        // handled.
        return true
    }
}
