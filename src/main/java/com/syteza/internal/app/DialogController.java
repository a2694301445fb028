/*
 * Builds and drives the contents of a dialog window. DialogParams gathers the title, icon,
 * message, buttons, list data and custom view, apply copies them into a DialogController, and
 * installContent inflates the layout and fills the custom, title, content and button panels in
 * that order. Every button click goes through one shared listener. It posts the button's stored
 * Message and then, unless auto-dismiss is off, a dismiss message to a ButtonHandler that holds
 * the dialog weakly. The controller also moves D-pad focus into and out of the button panel,
 * reports height limits, and can dismiss the dialog when the screen turns a quarter turn from
 * where watching began.
 */
package com.syteza.internal.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import zui.platform.R;

public class DialogController {
    private static final boolean DEBUG = false;
    private static final String TAG = DialogController.class.getSimpleName();
    /**
     * Static and reassigned by every constructor, so the last controller built sets the title
     * padding that centerTitleView applies for all instances.
     */
    private static int TITLE_VERTICAL_PADDING = 0;
    protected final int TEXTVIEW_MAX_WIDTH;
    protected ListAdapter mAdapter;
    /**
     * Number of buttons with non-empty text, counted in setupButtons; it stays 0 until
     * installContent has run.
     */
    protected int mBtnCount;
    private Button mButtonNegative;
    /**
     * Each button's Message is built in setButton and copied on every click, so the stored one can
     * be reused by later clicks.
     */
    private Message mButtonNegativeMessage;
    protected CharSequence mButtonNegativeText;
    private Button mButtonNeutral;
    private Message mButtonNeutralMessage;
    private CharSequence mButtonNeutralText;
    private Button mButtonPositive;
    private Message mButtonPositiveMessage;
    private CharSequence mButtonPositiveText;
    protected final Context mContext;
    private View mCustomTitleView;
    protected View mCustomView;
    protected boolean mCustomizedLF;
    protected boolean mDisableAutoVerticalBtn;
    protected final DialogInterface mDialogInterface;
    private boolean mHideBtnPanelDivider;
    protected Handler mHandler;
    protected boolean mIsCommonList;
    private boolean mIsVerticalBtn;
    protected final LayoutInflater mInflater;
    protected ListView mListView;
    protected int mListLayout;
    protected int mListItemLayout;
    protected int mSingleChoiceItemLayout;
    protected int mMultiChoiceItemLayout;
    protected int mLayout;
    protected Drawable mListDivider;
    protected Drawable mListViewSelector;
    protected CharSequence mMessage;
    protected TextView mMessageView;
    protected DialogInterface.OnClickListener mNegativeButtonListener;
    protected View mParentPanel;
    protected ScrollView mScrollView;
    protected CharSequence mTitle;
    protected TextView mTitleView;
    public View mTitleDivider;
    private Drawable mTitleIcon;
    private ImageView mTitleIconView;
    private View mView;
    private int mViewLayoutResId;
    public final Window mWindow;
    private int mMaxHeight;
    private int mMaxHorizontalHeight;
    protected int mVerticalBtnDividerId;
    /**
     * Position to pre-check in the list, where -1 means none; setupView applies it only when it is
     * greater than -1.
     */
    private int mCheckedItem = -1;
    /**
     * A value of 0 means no icon resource; setTitleIcon(Drawable) resets it to 0 so the drawable
     * wins.
     */
    private int mTitleIconId = 0;
    /**
     * Display rotation recorded by watchScreenOrientation, used as the baseline for the rotation
     * delta.
     */
    private int mStartOrientation;
    private OrientationEventListener mOrientationListener;
    private  WindowManager mWindowManager;
    private boolean mCancelableOnOrientation = true;

    /**
     * One listener shared by all three buttons, told apart by identity against the fields that
     * setupButtons fills.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // Message.obtain makes a copy because a sent Message is recycled after dispatch,
                // and the stored template must survive for the next click.
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // The dismiss is queued after the button message. When both go to mHandler, the
            // listener therefore runs before the dialog closes.
            if (mAutoDismiss) {
                mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                        .sendToTarget();
            }
        }
    };

    /**
     * When true, every button click also dismisses the dialog, including a button that has no
     * listener.
     */
    private boolean mAutoDismiss = true;

    /**
     * @param autoDismiss false keeps the dialog open after a button click; the listener dismisses it
     */
    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    /**
     * Backs plain string lists. Ids equal positions and are declared stable, so ListView can track
     * checked items by id.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {

        public CheckedItemAdapter(Context context, int m, int v, CharSequence[] a) {
            super(context, m, v, a);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Mutable holder that a builder fills before apply transfers it to a controller. Zero or null
     * fields are treated as not set.
     */
    public static class DialogParams {
        public ListAdapter mAdapter;
        public boolean mCancelable;
        public boolean[] mCheckedItems;
        public final Context mContext;
        public Cursor mCursor;
        public boolean mCustomizedLF;
        public View mCustomTitleView;
        public boolean mHideBtnPanelDivider;
        public final LayoutInflater mInflater;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public boolean mIsVerticalBtn;
        public CharSequence[] mItems;
        public String mIsCheckedColumn;
        public String mLabelColumn;
        public CharSequence mMessage;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public DialogInterface.OnClickListener mOnClickListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public Context mParentContext;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public CharSequence mTitle;
        public Drawable mTitleIcon;
        public View mView;
        public int mViewLayoutResId;
        public int mCheckedItem = -1;
        public int mTitleIconId = 0;
        public int mIconAttrId = 0;

        public DialogParams(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Copies the settings into the controller before installContent builds views, so most
         * setters here only store values. A custom title view replaces all of the title text and
         * icon settings.
         */
        public void apply(DialogController controller) {
            if (mCustomTitleView != null) {
                controller.setCustomTitle(mCustomTitleView);
            } else {
                if (mTitle != null) {
                    controller.setTitle(mTitle);
                }
                // The setters run in order and each clears the other kind of icon. An attribute id
                // beats a resource id, which beats a drawable.
                if (mTitleIcon != null) {
                    controller.setTitleIcon(mTitleIcon);
                }
                if (mTitleIconId != 0) {
                    controller.setTitleIcon(mTitleIconId);
                }
                if (mIconAttrId != 0) {
                    controller.setTitleIcon(controller.getIconAttributeResId(mIconAttrId));
                }
            }
            if (mPositiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText,
                        mPositiveButtonListener, null);
            }
            if (mNegativeButtonText != null) {
                // The negative listener is also kept on the controller itself, besides being
                // wrapped into the button message.
                controller.mNegativeButtonListener = mNegativeButtonListener;
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText,
                        mNegativeButtonListener, null);
            }
            if (mNeutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText,
                        mNeutralButtonListener, null);
            }
            controller.setVerticalAlignedButtons(mIsVerticalBtn);
            controller.mHideBtnPanelDivider = mHideBtnPanelDivider;

            if (mMessage != null) {
                controller.setMessage(mMessage);
            }
            // Any one of items, cursor or adapter is enough to build a list, which must exist
            // before setupContent decides whether it replaces the message area.
            if (mItems != null || mCursor != null || mAdapter != null) {
                createListView(controller);
                if (controller.mListViewSelector != null) {
                    controller.mListView.setSelector(controller.mListViewSelector);
                }
            }
            if (mView != null) {
                controller.setView(mView);
            } else if (mViewLayoutResId != 0) {
                controller.setView(mViewLayoutResId);
            }
            controller.mCustomizedLF = mCustomizedLF;
        }

        /**
         * Chooses the adapter by choice mode and then by data source, wires clicks, and stores
         * both adapter and ListView on the controller. setupView attaches the adapter later.
         * Multi-choice takes items or a cursor but never mAdapter.
         */
        private void createListView(final DialogController dialog) {
            ListAdapter listAdapter;
            final ListView listView = (ListView) mInflater
                    .inflate(dialog.mListLayout, null);
            if (mIsMultiChoice) {
                if (mCursor == null) {
                    listAdapter = new ArrayAdapter<CharSequence>(mContext,
                            dialog.mMultiChoiceItemLayout, android.R.id.text1, mItems) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Checked state comes from mCheckedItems as rows are drawn. It only
                            // ever sets rows to checked, and mCheckedItems must have at least as
                            // many entries as mItems.
                            View view = super.getView(position, convertView, parent);
                            if (mCheckedItems != null) {
                                boolean isItemChecked = mCheckedItems[position];
                                if (isItemChecked) {
                                    listView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                } else {
                    listAdapter = new CursorAdapter(mContext, mCursor, false) {
                        private final int mIsCheckedIndex;
                        private final int mLabelIndex;

                        {
                            // Column indexes are resolved once, when the adapter is built.
                            // getColumnIndexOrThrow throws IllegalArgumentException if either
                            // column name is absent from the cursor.
                            final Cursor cursor = getCursor();
                            mLabelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
                            mIsCheckedIndex = cursor.getColumnIndexOrThrow(mIsCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            CheckedTextView text = (CheckedTextView) view
                                    .findViewById(android.R.id.text1);
                            text.setText(cursor.getString(mLabelIndex));
                            // A row counts as checked only when the checked column holds exactly
                            // 1; any other value, such as 2, leaves it unchecked.
                            listView.setItemChecked(cursor.getPosition(), cursor
                                    .getInt(mIsCheckedIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return mInflater.inflate(dialog.mMultiChoiceItemLayout, parent, false);
                        }
                    };
                }
            } else if (mIsSingleChoice) {
                // For single choice the source order is cursor, then supplied adapter, then items.
                // For example, with both a cursor and items set, only the cursor is shown.
                int layout = dialog.mSingleChoiceItemLayout;
                if (mCursor != null) {
                    listAdapter = new SimpleCursorAdapter(mContext, layout, mCursor,
                            new String[]{mLabelColumn}, new int[]{android.R.id.text1});
                } else if (mAdapter != null) {
                    listAdapter = mAdapter;
                } else {
                    listAdapter = new CheckedItemAdapter(mContext, layout, android.R.id.text1,
                            mItems);
                }
            } else {
                int layout = dialog.mListItemLayout;
                // Marks the list as a plain (non-choice) list on the controller.
                dialog.mIsCommonList = true;
                if (mCursor != null) {
                    listAdapter = new SimpleCursorAdapter(mContext, layout, mCursor,
                            new String[]{mLabelColumn}, new int[]{android.R.id.text1});
                } else if (mAdapter != null) {
                    listAdapter = mAdapter;
                } else {
                    listAdapter = new CheckedItemAdapter(mContext, layout, android.R.id.text1,
                            mItems);
                }
            }
            dialog.mAdapter = listAdapter;
            dialog.mCheckedItem = this.mCheckedItem;
            // A plain click listener takes precedence over the checkbox listener, so setting both
            // wires only the first.
            if (mOnClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        mOnClickListener.onClick(dialog.mDialogInterface, position);
                        // Plain lists close on any tap, while single-choice lists stay open so the
                        // choice can change before a button confirms it.
                        if (!mIsSingleChoice) {
                            dialog.mDialogInterface.dismiss();
                        }
                    }
                });
            } else if (mOnCheckboxClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (mCheckedItems != null) {
                            // Reads the checked state ListView holds after the tap and mirrors it
                            // into mCheckedItems, keeping the array current for later getView
                            // calls.
                            mCheckedItems[position] = listView.isItemChecked(position);
                        }
                        mOnCheckboxClickListener.onClick(dialog.mDialogInterface, position,
                                listView.isItemChecked(position));
                    }
                });
            }
            if (mOnItemSelectedListener != null) {
                listView.setOnItemSelectedListener(mOnItemSelectedListener);
            }
            if (mIsSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (mIsMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            // Removing the divider here overrides any divider the list layout declares.
            listView.setDivider(null);
            dialog.mListView = listView;
        }
    }

    /**
     * Runs button callbacks and dismissals on the thread that created the controller. The dialog
     * is held weakly so queued messages do not keep it alive.
     */
    private static final class ButtonHandler extends Handler {
        private static final int MSG_DISMISS_DIALOG = 1;
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<>(dialog);
        }

        public void handleMessage(Message msg) {
            // The three button cases expect obj to be the OnClickListener that setButton packed,
            // and they pass the button constant on as the which argument.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    return;
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    return;
                default:
                    return;
            }
            
        }
    }

    /**
     * Stretches each button to the full width with equal weight so buttons share the panel space
     * evenly after a relayout.
     */
    private void addButtonToPanel(LinearLayout panel, Button button) {
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.weight = 1.0f;
        buttonParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        panel.addView(button, buttonParams);
    }

    private void addVerticalDivider(LinearLayout panel) {
        LayoutInflater.from(mContext).inflate(mVerticalBtnDividerId, panel);
    }

    /**
     * Depth-first search, children from last to first, that stops at the first view reporting it
     * is a text editor.
     */
    static boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            if (canTextInput(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the shared vertical padding to top and bottom, and only when a title is showing.
     */
    private void centerTitleView() {
        if (mTitleView != null && mTitleView.getVisibility() == View.VISIBLE) {
            mTitleView.setPadding(mTitleView.getPaddingLeft(), TITLE_VERTICAL_PADDING, mTitleView
                    .getPaddingRight(), TITLE_VERTICAL_PADDING);
        }
    }

    /**
     * Returns the first visible Button child in layout order. It returns null for a
     * non-LinearLayout panel or when no button is visible.
     */
    private View getFirstButton(View panel) {
        if ((panel instanceof LinearLayout)) {
            LinearLayout parent = (LinearLayout) panel;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                if (v.getVisibility() == View.VISIBLE && (v instanceof Button)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Moves focus between the button panel and its buttons. Upward keys leave a button by focusing
     * the panel, and downward keys on a focused panel move focus to its first visible button. A
     * true result means the key was consumed.
     */
    private boolean handleKeyEventForButtonPanel(boolean isScrollUp) {
        View view = mWindow.getDecorView().findFocus();
        Log.d(TAG, "handleKeyEventForButtonPanel:keyUp=" + isScrollUp + " focus=" + view);
        if (view == null) {
            return false;
        }
        if (isScrollUp) {
            if ((view.getId() != android.R.id.button1
                    && view.getId() != android.R.id.button2
                    && view.getId() != android.R.id.button3)
                    || !(view.getParent() instanceof LinearLayout)) {
                return false;
            }
            LinearLayout panel = (LinearLayout) view.getParent();
            // A horizontal panel is left from any of its buttons, but a vertical one only from its
            // top button, so up moves between stacked buttons normally.
            if (panel.getOrientation() == LinearLayout.HORIZONTAL) {
                panel.requestFocus();
                return true;
            }
            View btn = getFirstButton(panel);
            if (btn == null || btn.getId() != view.getId()) {
                return false;
            }
            panel.requestFocus();
            return true;
        }
        if (view.getId() != viewId(R.id.buttonPanel)) {
            return false;
        }
        View btn = getFirstButton(view);
        if (btn == null) {
            return false;
        }
        ((LinearLayout) view).focusableViewAvailable(btn);
        btn.requestFocus();
        return true;
    }

    private void hideButtonPanelDivider(View button_panel) {
        // The divider is searched in the panel's parent, since it sits beside the button panel and
        // not inside it.
        View divider = ((View) button_panel.getParent()).findViewById(viewId(R.id.divider));
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the panel from scratch in the order neutral, positive, negative, with a divider
     * between neighbours. For example, all three buttons give neutral, divider, positive, divider,
     * negative, and positive plus negative alone give positive, divider, negative.
     */
    private void relayoutButtonPanel(ViewGroup buttonPanel, boolean isVertical, int btnCount) {
        boolean hasDivider = false;
        LinearLayout panel = (LinearLayout) buttonPanel;
        panel.removeAllViews();
        panel.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        if (!TextUtils.isEmpty(mButtonNeutralText)) {
            addButtonToPanel(panel, mButtonNeutral);
            hasDivider = true;
        }
        if (!TextUtils.isEmpty(mButtonPositiveText)) {
            if (hasDivider) {
                addVerticalDivider(panel);
            }
            addButtonToPanel(panel, mButtonPositive);
            hasDivider = true;
        }
        if (!TextUtils.isEmpty(mButtonNegativeText)) {
            if (hasDivider) {
                addVerticalDivider(panel);
            }
            addButtonToPanel(panel, mButtonNegative);
        }
    }

    private void setupButtons(ViewGroup buttonPanel) {
        boolean hasButton = false;
        int btnCount = 0;
        // Positive and negative buttons are looked up without a null check, so the layout must
        // contain button1 and button2; button3 is optional.
        mButtonPositive = (Button) buttonPanel.findViewById(android.R.id.button1);
        mButtonPositive.setOnClickListener(this.mButtonHandler);
        // Empty or null text hides a button. Its listener is still attached, so text set later
        // through the button only needs it made visible.
        if (TextUtils.isEmpty(mButtonPositiveText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mButtonPositiveText);
            mButtonPositive.setVisibility(View.VISIBLE);
            hasButton = true;
            btnCount = 1;
        }
        mButtonNegative = (Button) buttonPanel.findViewById(android.R.id.button2);
        mButtonNegative.setOnClickListener(this.mButtonHandler);
        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mButtonNegativeText);
            mButtonNegative.setVisibility(View.VISIBLE);
            btnCount++;
            hasButton = true;
        }
        mButtonNeutral = (Button) buttonPanel.findViewById(android.R.id.button3);
        if (mButtonNeutral != null) {
            mButtonNeutral.setOnClickListener(this.mButtonHandler);
        }
        if (TextUtils.isEmpty(mButtonNeutralText)) {
            if (mButtonNeutral != null) {
                mButtonNeutral.setVisibility(View.GONE);
            }
        } else {
            mButtonNeutral.setText(mButtonNeutralText);
            mButtonNeutral.setVisibility(View.VISIBLE);
            btnCount++;
            hasButton = true;
        }
        // Counts run over all three buttons. For example, positive and neutral with no negative
        // give 2, which keeps the horizontal layout unless vertical buttons were requested.
        mBtnCount = btnCount;
        if (!hasButton) {
            buttonPanel.setVisibility(View.GONE);
            hideButtonPanelDivider(buttonPanel);
        } else {
            // A single button needs no divider between buttons. Three buttons, or a request for
            // vertical buttons, switch to a vertical stack unless auto-vertical is turned off.
            if (btnCount == 1) {
                View divider = buttonPanel.findViewById(viewId(R.id.button_divider));
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            } else if ((mIsVerticalBtn || btnCount > 2) && !mDisableAutoVerticalBtn) {
                relayoutButtonPanel(buttonPanel, true, btnCount);
            }
            if (mHideBtnPanelDivider) {
                hideButtonPanelDivider(buttonPanel);
            }
        }
    }

    /**
     * The panel order matters. The custom content runs first so mCustomView and the input-method
     * flag are set, the content step may swap the message area for the list, and the button step
     * counts buttons last.
     */
    private void setupView() {
        mParentPanel = mWindow.findViewById(viewId(R.id.parentPanel));
        ViewGroup topPanel = (ViewGroup) mParentPanel.findViewById(viewId(R.id.topPanel));
        ViewGroup buttonPanel = (ViewGroup) mParentPanel.findViewById(viewId(R.id.buttonPanel));
        ViewGroup contentPanel = (ViewGroup) mParentPanel.findViewById(viewId(R.id.contentPanel));
        ViewGroup customPanel = (ViewGroup) mParentPanel.findViewById(viewId(R.id.customPanel));
        setupCustomContent(customPanel);
        setupTitle(topPanel);
        setupContent(contentPanel);
        setupButtons(buttonPanel);
        boolean hasTitle = topPanel != null && topPanel.getVisibility() != View.GONE;
        // With a visible title, the scroll view clips to its padding so scrolled message text
        // stays out of the padded top area.
        if (hasTitle && mScrollView != null) {
            mScrollView.setClipToPadding(true);
        }
        // The adapter is attached only now, after setupContent has placed the ListView in the
        // hierarchy, so the initial check and selection apply to the shown list.
        if (mListView != null && mAdapter != null) {
            mListView.setAdapter(mAdapter);
            if (mCheckedItem > -1) {
                mListView.setItemChecked(mCheckedItem, true);
                mListView.setSelection(mCheckedItem);
            }
        }
    }

    /**
     * Decides alignment after the first layout, once the line count is known. Multi-line text
     * becomes start-aligned and a single line is centered. The listener removes itself, so it runs
     * only once.
     */
    public void adjustTextAlignment(TextView view, CharSequence title, final int maxWidthPW) {
        final TextView textview = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                textview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (textview.getLineCount() > 1) {
                    if ((textview.getTextAlignment() & TextView.TEXT_ALIGNMENT_TEXT_START) == 0) {
                        textview.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                        textview.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        // Setting the same text again forces a fresh layout under the new
                        // alignment.
                        textview.setText(textview.getText());
                    }
                    return;
                }
                if ((textview.getTextAlignment() & TextView.TEXT_ALIGNMENT_CENTER) == 0) {
                    textview.setGravity(Gravity.CENTER);
                    textview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textview.setText(textview.getText());
                }
            }
        });
    }

    /**
     * Acts only when the flag is on, the locale language code is zh and the view is the platform's
     * own TextView type; otherwise the view is left unchanged.
     */
    public void customizeTextViewLineFeed(TextView textview) {
        if (mCustomizedLF) {
            String languageCode = "zh";
            if (languageCode.equals(mContext.getResources().getConfiguration().locale.getLanguage())
                    && (textview instanceof zui.widget.TextView)) {
                ((zui.widget.TextView) textview).enableCustomizedLineFeed(true);
            }
        }
    }

    /**
     * Scrolling containers and the no-custom-view case always get the full maximum. Otherwise a
     * view measured at or above the maximum yields -1, for example 700 against a maximum of 600.
     * The result depends on the last measure pass, and an unmeasured view reports 0.
     */
    public int getAllowedMaxHeight() {
        if (mCustomView == null || (mCustomView instanceof ScrollView)
                || (mCustomView instanceof ListView)) {
            return mMaxHeight;
        }
        if (mCustomView.getMeasuredHeight() >= mMaxHeight) {
            return -1;
        }
        return mMaxHeight;
    }

    /**
     * Same rule as getAllowedMaxHeight, but against the landscape maximum.
     */
    public int getAllowedMaxHorizontalHeight() {
        if (mCustomView == null || (mCustomView instanceof ScrollView)
                || (mCustomView instanceof ListView)) {
            return mMaxHorizontalHeight;
        }
        if (mCustomView.getMeasuredHeight() >= mMaxHorizontalHeight) {
            return -1;
        }
        return mMaxHorizontalHeight;
    }

    /**
     * Returns null for an unknown constant, and for any button before setupButtons has looked them
     * up.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return mButtonPositive;
            case DialogInterface.BUTTON_NEGATIVE:
                return mButtonNegative;
            case DialogInterface.BUTTON_NEUTRAL:
                return mButtonNeutral;
            default:
                return null;
        }
    }

    /**
     * Resolves a theme attribute to the resource id it points to. If the attribute does not
     * resolve, this gives 0, which the resource-id setTitleIcon treats as no icon.
     */
    public int getIconAttributeResId(int attrId) {
        TypedValue out = new TypedValue();
        mContext.getTheme().resolveAttribute(attrId, out, true);
        return out.resourceId;
    }

    public ListView getListView() {
        return mListView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Applies the params before building views, because most setters only store values that
     * setupView reads.
     */
    public void installContent(DialogParams params) {
        params.apply(this);
        installContent();
    }

    /**
     * For an Activity, the configuration decides, and multi-window mode never counts as landscape.
     * For any other context, the display rotation decides, with 90 and 270 degrees counting as
     * landscape.
     */
    public boolean isInLandscape() {
        Display display = mWindowManager.getDefaultDisplay();
        int rotationY = display.getRotation();
        if(mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE && !activity.isInMultiWindowMode()) {
                return true;
            }
        } else {
            if (rotationY == Surface.ROTATION_90 || rotationY == Surface.ROTATION_270) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scroll view gets the key first. If it does not consume it, key code 20 tries to move
     * focus into the button panel and 19 tries to move focus out of it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mScrollView != null && mScrollView.executeKeyEvent(event)) ? true :
                (keyCode == 20) ? handleKeyEventForButtonPanel(false) :
                        (keyCode == 19) ? handleKeyEventForButtonPanel(true) : false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mScrollView == null || !mScrollView.executeKeyEvent(event)) ? false : true;
    }

    /**
     * Creates the rotation listener, which must exist before watchScreenOrientation or
     * stopWatchScreenOrientation is called. Rotation values run from 0 to 3, so a delta of 1 or 3
     * means a quarter turn from the start, while 0 or 2 means the same axis.
     */
    public void prepareWatchOrientation() {
        mOrientationListener = new OrientationEventListener(mContext,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int delta = Math.abs(mWindowManager.getDefaultDisplay().getRotation()
                        - mStartOrientation);
                if (delta != 0 && delta != 2) {
                    Log.d(TAG, "onOrientationChanged:mCancelableOnOrientation=" +
                            mCancelableOnOrientation);
                    if (mCancelableOnOrientation && mDialogInterface instanceof Dialog) {
                        Dialog dialog = (Dialog) mDialogInterface;
                        if (dialog.isShowing()) {
                            try {
                                // Dismissing can throw IllegalArgumentException, for example once
                                // the window is no longer attached; the exception is only logged.
                                mDialogInterface.dismiss();
                            } catch (IllegalArgumentException e) {
                                Log.d(TAG, "IllegalArgumentException: can not dismiss dialog");
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * A caller-supplied Message is used as is and may target another handler. Otherwise the
     * listener is wrapped in a message for ButtonHandler, and with neither the button only closes
     * the dialog through auto-dismiss.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                mButtonPositiveText = text;
                mButtonPositiveMessage = msg;
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                mButtonNegativeText = text;
                mButtonNegativeMessage = msg;
                return;
            case DialogInterface.BUTTON_NEUTRAL:
                mButtonNeutralText = text;
                mButtonNeutralMessage = msg;
                return;
            default:
                // Only the three DialogInterface button constants are accepted.
                throw new IllegalArgumentException("Button does not exist");
        }
    }
    /**
     * When false, the rotation listener keeps watching but never dismisses.
     */
    public void setCancelableOnOrientation(boolean cancelableOnOrientation) {
        mCancelableOnOrientation = cancelableOnOrientation;
    }

    public void setCustomTitle(View customTitleView) {
        mCustomTitleView = customTitleView;
    }

    /**
     * Before installContent the message is only stored; afterwards the live view is updated as
     * well.
     */
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Clears any drawable so this id wins in setupTitle. After setup, 0 hides the icon view.
     */
    public void setTitleIcon(int resId) {
        mTitleIcon = null;
        mTitleIconId = resId;
        if (mTitleIconView != null) {
            if (resId != 0) {
                mTitleIconView.setVisibility(View.VISIBLE);
                mTitleIconView.setImageResource(mTitleIconId);
            } else {
                mTitleIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Read only by setupButtons, so it has to be set before installContent to have any effect.
     */
    public void setVerticalAlignedButtons(boolean isVertical) {
        if (mIsVerticalBtn != isVertical) {
            mIsVerticalBtn = isVertical;
        }
    }

    /**
     * A layout id and a view instance are mutually exclusive; setting one clears the other.
     */
    public void setView(int layoutResId) {
        mView = null;
        mViewLayoutResId = layoutResId;
    }

    /**
     * Sets the default layouts and resolves the size limits from resources once. Subclasses can
     * change the protected layout ids before installContent runs.
     */
    public DialogController(Context context, DialogInterface di, Window window) {
        this.mContext = context;
        this.mDialogInterface = di;
        this.mWindow = window;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHandler = new ButtonHandler(di);
        this.mLayout = R.layout.message_dialog;
        this.mMaxHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui);
        this.mMaxHorizontalHeight = context.getResources().getDimensionPixelSize(
                R.dimen.alert_dialog_max_height_zui_horizontal);
        this.TEXTVIEW_MAX_WIDTH = context.getResources().getDimensionPixelSize(
                R.dimen.alert_dialog_message_view_width_zui);
        this.mListLayout = R.layout.select_dialog_zui;
        this.mListItemLayout = R.layout.select_dialog_item_zui;
        this.mSingleChoiceItemLayout = R.layout.select_dialog_singlechoice_zui;
        this.mMultiChoiceItemLayout = R.layout.select_dialog_multichoice_zui;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialogTitleVerticalPadding, outValue, true);
        // The theme attribute is used when it resolves to a positive size. Otherwise the fixed
        // padding dimension takes its place.
        TITLE_VERTICAL_PADDING = (int) outValue.getDimension(context.getResources()
                .getDisplayMetrics());
        if (TITLE_VERTICAL_PADDING <= 0) {
            TITLE_VERTICAL_PADDING = context.getResources().getDimensionPixelSize(
                    R.dimen.alert_dialog_padding_top_zui);
        }
        this.mVerticalBtnDividerId = R.layout.message_dialog_vertical_button_divider;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The id under which mLayout holds the view that message_dialog has under id. */
    protected int viewId(int id) {
        return id;
    }

    /**
     * Binds the message views, which a layout may omit. With no message but a list, the whole
     * content panel is replaced by the list, and the title is re-padded.
     */
    protected void setupContent(ViewGroup contentPanel) {
        this.mScrollView = (ScrollView) contentPanel.findViewById(viewId(R.id.scrollView));
        this.mMessageView = (TextView) contentPanel.findViewById(viewId(R.id.message));
        if (this.mMessageView != null && this.mMessage != null) {
            this.mMessageView.setText(this.mMessage);
        }
        if (this.mScrollView != null) {
            // Keeping the scroll view unfocusable leaves D-pad focus to the buttons, while
            // onKeyDown still scrolls it explicitly.
            this.mScrollView.setFocusable(false);
        }
        if (this.mMessage == null && this.mListView != null) {
            contentPanel.removeAllViews();
            contentPanel.addView(this.mListView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            contentPanel.setVisibility(View.VISIBLE);
            centerTitleView();
        }
    }

    /**
     * Resolves the custom view from an instance or a layout id and places it in the custom frame.
     * The panel is hidden when there is none.
     */
    protected void setupCustomContent(ViewGroup customPanel) {
        View customView;
        if (this.mView != null) {
            customView = this.mView;
        } else if (this.mViewLayoutResId != 0) {
            customView = this.mInflater.inflate(this.mViewLayoutResId, customPanel, false);
        } else {
            customView = null;
        }
        boolean hasCustomView = customView != null;
        if (!hasCustomView || !canTextInput(customView)) {
            // Keep the input method from showing when nothing in the dialog accepts text
            this.mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (hasCustomView) {
            FrameLayout custom = (FrameLayout) this.mWindow.findViewById(viewId(R.id.custom));
            // A view that still has a parent cannot be added again, so it is detached first, for
            // example when the same view instance is reused.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            custom.removeAllViews();
            custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mCustomView = customView;
            if (mListView != null) {
                ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0.0f;
                return;
            }
            return;
        }
        customPanel.setVisibility(View.GONE);
    }

    /**
     * A custom title is inserted at the top and hides the built-in template. Otherwise a non-empty
     * text title shows with an icon, preferring the resource id over the drawable. With no title,
     * the whole top panel is hidden and any icon is ignored.
     */
    protected void setupTitle(ViewGroup topPanel) {
        if (this.mCustomTitleView != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            topPanel.addView(this.mCustomTitleView, 0, lp);
            View titleTemplate = this.mWindow.findViewById(viewId(R.id.title_template));
            titleTemplate.setVisibility(View.GONE);
            return;
        }
        boolean hasTextTitle = !TextUtils.isEmpty(this.mTitle);
        this.mTitleIconView = (ImageView) this.mWindow.findViewById(viewId(R.id.icon));
        this.mTitleDivider = this.mWindow.findViewById(viewId(R.id.titleDivider));
        if (hasTextTitle) {
            this.mTitleView = (TextView) topPanel.findViewById(viewId(R.id.alertTitle));
            this.mTitleView.setText(this.mTitle);
            // Alignment is settled after layout, because the line count is not known until then.
            adjustTextAlignment(this.mTitleView, this.mTitle, this.TEXTVIEW_MAX_WIDTH);
            this.mTitleView.setVisibility(View.VISIBLE);
            int i = this.mTitleIconId;
            if (i != 0) {
                this.mTitleIconView.setImageResource(i);
                return;
            }
            Drawable drawable = this.mTitleIcon;
            if (drawable != null) {
                this.mTitleIconView.setImageDrawable(drawable);
                return;
            } else {
                this.mTitleIconView.setVisibility(View.GONE);
                return;
            }
        }
        topPanel.setVisibility(View.GONE);
    }

    /**
     * Needs prepareWatchOrientation to have run, since the listener is created only there.
     */
    public void stopWatchScreenOrientation() {
        mOrientationListener.disable();
    }

    /**
     * Records the rotation as the baseline before enabling, so later deltas are measured from the
     * moment watching starts. Without a usable sensor, the listener stays disabled.
     */
    public void watchScreenOrientation() {
        mStartOrientation = mWindowManager.getDefaultDisplay().getRotation();
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * The window feature has to be requested before setContentView, which Android rejects
     * afterwards. setupView then needs the inflated layout.
     */
    public void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(mLayout);
        setupView();
    }

    public void setView(View view) {
        mView = view;
        mViewLayoutResId = 0;
    }

    /**
     * Clears any resource id so the drawable is used. After setup, null hides the icon view.
     */
    public void setTitleIcon(Drawable drawable) {
        mTitleIcon = drawable;
        mTitleIconId = 0;
        if (mTitleIconView != null) {
            if (drawable != null) {
                mTitleIconView.setVisibility(View.VISIBLE);
                mTitleIconView.setImageDrawable(drawable);
            } else {
                mTitleIconView.setVisibility(View.GONE);
            }
        }
    }
}
