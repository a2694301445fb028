/*
 * Supplies the single navigation action from the feedback history screen to the feedback detail
 * screen, as a NavDirections object with no arguments.
 */
package com.syteza.filemanager;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

@SuppressWarnings("unchecked")
public class FeedbackHistoryFragmentDirections {
    private FeedbackHistoryFragmentDirections() {
    }

    public static NavDirections actionFeedbackHistoryFragmentToFeedbackDetailFragment(
    ) {
        return new ActionOnlyNavDirections(R.id.action_feedbackHistoryFragment_to_feedbackDetailFragment);
    }
}
