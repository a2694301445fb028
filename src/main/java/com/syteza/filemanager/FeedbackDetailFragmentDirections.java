/*
 * Supplies the single navigation action from the feedback detail screen to the feedback history
 * screen, as a NavDirections object with no arguments.
 */
package com.syteza.filemanager;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

@SuppressWarnings("unchecked")
public class FeedbackDetailFragmentDirections {
  private FeedbackDetailFragmentDirections() {
  }

  public static NavDirections actionFeedbackDetailFragmentToFeedbackHistoryFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_feedbackDetailFragment_to_feedbackHistoryFragment);
  }
}
