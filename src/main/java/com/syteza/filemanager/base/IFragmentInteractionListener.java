/*
 * Callbacks a fragment uses to drive its listener's action bar, edit, search and custom
 * action-mode states; the width, navigation-bar and network-error hooks default to zero or doing
 * nothing.
 */
package com.syteza.filemanager.base;

import android.view.MenuItem;

public interface IFragmentInteractionListener {

    abstract boolean closeSearchIfNeed();

    abstract void setActionBarActions(MenuItem[] items);
    default int getActionBarWidth() {
        return 0;
    }
    abstract void setEditMode(boolean isEditMode);

    abstract void setCustomActionModeView(boolean show);
    
    abstract void setSearchMode(boolean customMode);

    default void showOrHideNaviBar(boolean show) {}

    default void showNetError(boolean show) {}
}
