/*
 * Gives each path-selection purpose the bottom toolbar layout and view id that
 * JustSelectPathFragment returns from getBottomToolBarLayoutRes and getBottomToolBarId. Both
 * properties are abstract, so every constant must supply its own pair of resources.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

import com.syteza.filemanager.R

enum class SelectFromType {
    UNZIP {
        override val bottomToolbarId: Int
            get() = R.id.unzipBottomToolbar
        override val bottomToolbarLayout: Int
            get() = R.layout.menu_choose_path_to_extract
    },
    SAFE_BOX_MOVE_OUT {
        override val bottomToolbarId: Int
            get() = R.id.safeBoxMoveOutBottomToolbar
        override val bottomToolbarLayout: Int
            get() = R.layout.menu_choose_path_to_safe_box
    },
    ZIP {
        override val bottomToolbarId: Int
            get() = R.id.zipBottomToolbar
        override val bottomToolbarLayout: Int
            get() = R.layout.menu_choose_path_to_zip
    };

    abstract val bottomToolbarId: Int
    abstract val bottomToolbarLayout: Int
}
