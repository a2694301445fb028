/*
 * Listener told of an action on a view, returning a boolean.
 */
package ui.callback;

import android.view.View;

public interface ViewActionListener {

    boolean onViewAction(View view, int action);
}
