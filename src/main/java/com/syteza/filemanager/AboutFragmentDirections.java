/*
 * Supplies the single navigation action from the about screen to the last screen, as a
 * NavDirections object with no arguments.
 */
package com.syteza.filemanager;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

@SuppressWarnings("unchecked")
public class AboutFragmentDirections {
  private AboutFragmentDirections() {
  }

  public static NavDirections actionAboutFragmentToLastFragment() {
    return new ActionOnlyNavDirections(R.id.action_aboutFragment_to_lastFragment);
  }
}
