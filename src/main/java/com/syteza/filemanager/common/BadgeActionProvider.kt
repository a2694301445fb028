/*
 * Backs a menu action view that shows the item's icon, or, while the count is positive, a running
 * TaskProgress with a number badge in the icon's place. updateBadge stores the item, icon and
 * count in fields and applies them to any views already inflated. onCreateActionView later
 * inflates the layout and applies the same stored state, so either may run first. Clicks on the
 * icon or on the progress both invoke the stored menu item.
 */
package com.syteza.filemanager.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.view.ActionProvider
import com.syteza.filemanager.R
import com.syteza.filemanager.widget.TaskProgress

class BadgeActionProvider(context: Context) : ActionProvider(context) {
  /**
   * Set only by updateBadge, so until it is called, clicks on the action view do nothing.
   */
  private var menuItem: MenuItem? = null
  private var iconView: ImageView? = null
  private var iconDrawable: Drawable? = null
  private var badgeText: TextView? = null
  private var taskProgress: TaskProgress? = null

  private var badgeCount: Int = 0


  // Turns off clipping on every ancestor so the badge can draw outside its bounds
  private class ParentClipListener(val target: View) : View.OnLayoutChangeListener {
    /**
     * Runs once. It climbs from the laid-out view through each ViewGroup parent and turns off both
     * clipping flags. It stops at the first parent that is not a ViewGroup, then unregisters
     * itself from target.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
      var current: View? = v
      do {
        val parent = current?.parent
        if (parent is ViewGroup) {
          parent.clipToPadding = false
          parent.clipChildren = false
          current = parent
        }
      } while (parent is ViewGroup)
      target.removeOnLayoutChangeListener(this)
    }
  }

  override fun onCreateActionView(): View {
    val actionView = LayoutInflater.from(context).inflate(R.layout.layout_badge_action_provider, null, false)
    // Registered before the view is attached, so the ancestor walk happens on the first layout,
    // once the parents exist.
    actionView.addOnLayoutChangeListener(ParentClipListener(actionView))
    (actionView as ViewGroup).clipToPadding = false
    iconView = actionView.findViewById(R.id.icon)
    badgeText = actionView.findViewById(R.id.badge)
    taskProgress = actionView.findViewById(R.id.progress)
    iconView?.setOnClickListener(::onIconClicked)
    taskProgress?.setOnClickListener(::onProgressClicked)
    iconView?.setImageDrawable(iconDrawable)
    badgeText?.visibility = if (badgeCount > 0) View.VISIBLE else View.GONE
    if (badgeCount > 0) {
      taskProgress?.visibility = View.VISIBLE
      iconView?.visibility = View.GONE
      taskProgress?.start()
    } else {
      taskProgress?.visibility = View.GONE
      iconView?.visibility = View.VISIBLE
      taskProgress?.reset()
    }
    // Counts above 9 collapse to a fixed label: 12 shows "9+" and 3 shows "3"; at 0 the badge is
    // hidden anyway.
    badgeText?.text = if (badgeCount > 9) "9+" else badgeCount.toString()
    return actionView
  }

  fun updateBadge(item: MenuItem, count: Int) {
    menuItem = item
    iconDrawable = item.icon
    iconView?.setImageDrawable(iconDrawable)
    // Stored even when no view exists yet, so onCreateActionView can rebuild the same state later.
    badgeCount = count
    badgeText?.visibility = if (badgeCount > 0) View.VISIBLE else View.GONE
    badgeText?.text = if (count > 9) "9+" else count.toString()
    if (count > 0) {
      taskProgress?.visibility = View.VISIBLE
      iconView?.visibility = View.GONE
      taskProgress?.start()
    } else {
      taskProgress?.visibility = View.GONE
      iconView?.visibility = View.VISIBLE
      taskProgress?.reset()
    }
  }

  @SuppressLint("RestrictedApi")
  private fun invokeMenuItemImpl() {
    // Does nothing unless the stored item is a MenuItemImpl; runCatching swallows any exception
    // thrown by invoke.
    runCatching { (menuItem as? MenuItemImpl)?.invoke() }
  }

  private fun onIconClicked(view: View) {
    invokeMenuItemImpl()
  }

  private fun onProgressClicked(view: View) {
    invokeMenuItemImpl()
  }
}
