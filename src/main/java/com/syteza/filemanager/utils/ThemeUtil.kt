/*
 * Reports night mode by masking the configuration's uiMode to its night bits and comparing the
 * result with UI_MODE_NIGHT_YES.
 */
package com.syteza.filemanager.utils

import android.content.Context
import android.content.res.Configuration

class ThemeUtil {

  companion object {

    fun isDarkMode(context: Context) = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
  }
}
