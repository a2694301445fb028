/*
 * Builds the privacy space toolbar menu and ties it to its fragment. onCreateMenu inflates the
 * menu, stores the task item on the fragment and attaches a badge provider to it.
 * onMenuItemSelected runs the action for each item, and onPrepareMenu refreshes the badge from the
 * fragment's badgeCount. onPrepareMenu reads the task item that onCreateMenu stores, so creation
 * has to run first.
 */
package com.syteza.filemanager.privacySpace

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.MenuProvider
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BadgeActionProvider
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.utils.setItemClickListener

/**
 * [PrivacySpaceFragment]的menu。在[MenuProvider.onPrepareMenu]中更新任务菜单项的徽章。
 */
internal class PrivacySpaceMenuProvider(
    private val privacyFragment: PrivacySpaceFragment
) : MenuProvider {

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_privacy_space, menu)
        privacyFragment.taskMenuItem = menu.findItem(R.id.menu_item_task_manager)
        // Clicks are routed back through onMenuItemSelected.
        menu.setItemClickListener { onMenuItemSelected(it) }
        privacyFragment.taskMenuItem.icon = ResourcesCompat.getDrawable(
            privacyFragment.resources, R.drawable.zui_ic_menu_task_list, null
        )
        // The badge provider set here is the one onPrepareMenu later fetches and updates.
        MenuItemCompat.setActionProvider(
            privacyFragment.taskMenuItem,
            BadgeActionProvider(privacyFragment.requireContext())
        )
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when(menuItem.itemId) {
            R.id.action_privacy_setting -> {
                // Clears the recorded entry time before finishing the host activity, and then
                // records a LOCK operation.
                PrivacySpaceAccessHelper.clearLastEnterTime()
                privacyFragment.requireActivity().finish()
                privacyFragment.trackOperation(PrivacySpaceFragment.TrackOperationType.LOCK)
            }
            R.id.menu_item_task_manager -> {
                NSimpleActivity.startTaskManager(privacyFragment.requireActivity())
                privacyFragment.trackOperation(PrivacySpaceFragment.TrackOperationType.TASK)
            }
            R.id.toolbar_item_privacy_space -> {
                // the move-in picker of the side shown: files of the phone, or of the cloud drive
                if (privacyFragment.privacySpaceViewModel.showType == PrivacySpaceViewModel.ShowType.LOCAL) {
                    NSimpleActivity.startPrivacyLocalMove(privacyFragment.requireActivity())
                } else {
                    NSimpleActivity.startPrivacyCloudMove(privacyFragment.requireActivity())
                }
            }
            R.id.action_privacy_select -> {
                privacyFragment.startSelection()
                privacyFragment.trackOperation(PrivacySpaceFragment.TrackOperationType.SELECT)
            }
        }
        // Returns true for every item, whether matched or not, so each selection is reported as
        // handled.
        return true
    }

    override fun onPrepareMenu(menu: Menu) {
        // A provider of any other type makes the cast yield null, and the badge update is skipped.
        val badgeProvider = MenuItemCompat.getActionProvider(
            privacyFragment.taskMenuItem
        ) as? BadgeActionProvider
        badgeProvider?.updateBadge(privacyFragment.taskMenuItem, privacyFragment.badgeCount)
    }
}
