package com.syteza.filemanager.remoteDevice

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.utils.setItemClickListener

/**
 * The action bar menu of the remote device page: grid/list switch, search, task list and the
 * offline QR code. The page's state is reached through RemoteDeviceFragment's companion helpers.
 */
class AddMenuProvider(private val fragment: RemoteDeviceFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        val styleItem = menu.add(Menu.NONE, R.id.menu_item_shown_as_list_grid, 0, R.string.grid_view)
        styleItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(Menu.NONE, R.id.menu_item_search1, 1, R.string.search_open)
            .setIcon(R.drawable.menu_search_icon_selector)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val taskItem = menu.add(Menu.NONE, R.id.menu_item_task_manager, 2, R.string.zui_file_sharepreview_activity_task_manager)
            .setIcon(R.drawable.zui_ic_menu_task_list)
        taskItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(Menu.NONE, R.id.menu_item_overflow, 3, R.string.action_with_qrcode)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        RemoteDeviceFragment.setMenuItemOne(fragment, styleItem)
        RemoteDeviceFragment.setMenuItemTwo(fragment, taskItem)
        // Routes clicks through onMenuItemSelected so the items behave the same as host-dispatched
        // selections.
        menu.setItemClickListener {
            onMenuItemSelected(it)
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        // The switch shows the icon of the current page's style; the task entry is shown while
        // tasks are queued.
        RemoteDeviceFragment.getMenuItemOne(fragment)
            ?.setIcon(RemoteDeviceFragment.getStatusIconResFor(fragment))
        RemoteDeviceFragment.getMenuItemTwo(fragment)?.isVisible =
            RemoteDeviceFragment.getTaskCount(fragment) > 0
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_item_shown_as_list_grid -> {
                RemoteDeviceFragment.refreshFromMenu(fragment)
            }

            R.id.menu_item_search1 -> {
                RemoteDeviceFragment.openCloudFromMenu(fragment)
                RemoteDeviceFragment.trackSearchFromMenu(fragment)
            }

            R.id.menu_item_task_manager -> {
                NSimpleActivity.startTaskManager(fragment.requireActivity())
            }

            R.id.menu_item_overflow -> {
                // The answer arrives on the view model's QR code flow, which shows the dialog.
                RemoteDeviceFragment.getDeviceViewModelFor(fragment).queryPhoneOfflineQrCode()
            }
        }
        // Always reports the event as consumed, even for item ids not matched above.
        return true
    }
}
