package zui.widget;

import android.widget.BaseAdapter;

/**
 * Adapter of title and message pairs that the message dialogs lay out as items; changes reach
 * the dialog through the data set observers of BaseAdapter.
 */
public abstract class PairedItemListAdapter extends BaseAdapter {

    /**
     * The title of the item at the position.
     */
    public abstract CharSequence getItemTitle(int position);

    /**
     * The message of the item at the position, or null for a title-only item.
     */
    public abstract CharSequence getItemMessage(int position);
}
