/*
 * Builds the body of a message dialog on top of DialogController in one of four modes chosen by
 * mType: 0 warning, 1 information, 2 editor, 3 permission. MessageParams gathers builder settings,
 * and its apply() pushes them through the controller's setters, which store values and also update
 * views that already exist. During setup, setupContent dispatches on mType to one setup method,
 * which inflates a layout chosen by the style and fills it from the stored fields. onShow
 * registers an observer on the paired-item adapter so content is rebuilt when its data changes,
 * and onDismiss unregisters it and cancels the pending editor error reset. Layout-change listeners
 * cap the warning scroll view and the custom view to a maximum height.
 */
package com.syteza.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zui.app.MessageDialog;
import zui.platform.R;
import zui.widget.PairedItemListAdapter;

/**
 * Fields such as mInflater, mWindow, mMessage, mMessageView, mTitleView, mTitle, mListView,
 * mCustomView, mBtnCount and mHandler are not declared here, so they come from DialogController;
 * this class reads them but expects them to be set before its setup methods run.
 */
public class MessageController extends DialogController {

    private static final String TAG = "MessageController";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_CALLER = false;
    private static final String CHAR_SPACE = " ";
    private static final String CHAR_NEWLINE = "\n";
    /**
     * Milliseconds a non-empty editor error stays shown before mRevertEditorErrorState clears it.
     */
    private static final int EDITOR_ERROR_MSG_SHOW_TIME = 2000;
    /**
     * Pixel width used for mHorizontalMaxWidth when the style does not supply dialogWidth.
     */
    private static final int DEFAULT_SCREEN_WIDTH = 1080;

    /**
     * Id given to the information view so AdapterDataSetObserver can find and replace it inside
     * the content panel after the adapter changes.
     */
    private static final int PAIRED_ITEMS_VIEW_ID = 0x1001;

    private ScrollView mScrollView;
    /**
     * Written only by the warning view's layout listener: the height left for the scroll view
     * after the check box, title, buttons and margins are taken from the dialog height.
     */
    private int mWarningMaxHeight;
    private int mTitleHeight;
    private int mButtonHeight;
    private boolean mIsDialogCenter;

    private PairedItemListAdapter mPairedAdapter;
    private CharSequence[] mItemsTitle;
    private CharSequence[] mItemsMessage;
    /**
     * 1 picks the highlighted-title item layout and 2 the highlighted-message layout; any other
     * value makes setupPairedItemView add nothing.
     */
    private int mItemsHighlight;
    private CharSequence mCheckMessage;

    private AdapterDataSetObserver mPairedAdapterObserver;

    private boolean mIsChecked;
    private CompoundButton.OnCheckedChangeListener mOnCheckedListener;
    private CheckBox mCheckBox;

    private CharSequence mEditorText;
    private EditText mEditor;
    private TextView mEditorError;
    private View mEditorBottomSpace;
    private TextView mEditorPrompt;
    private CharSequence mEditorErrorText;
    private CharSequence mEditorPromptText;
    private CharSequence mEditorHintText;
    private Drawable mEditorBg;
    private Drawable mEditorErrorBg;
    private TextWatcher mEditorWatcher;
    /**
     * Posted on the editor by setEditorErrorMessageInner. It goes through the public setter rather
     * than the inner method so the change check runs, mEditorErrorText is cleared and the editor
     * bottom space is shown again; onDismiss removes any pending post.
     */
    private final Runnable mRevertEditorErrorState = new Runnable() {
        @Override
        public void run() {
            setEditorErrorMessage(null);
        }
    };
    private View mPermissionPanel;
    private ImageView mIconView;
    private TextView mIconMessageView;
    private TextView mIconHintView;
    private CharSequence mIconMessage;
    private CharSequence mIconHint;
    private Drawable mIcon;
    private int mIconId;
    private boolean mIsPCMode;

    private List<GroupItem> mGroupList;

    /**
     * Measured check box height plus its vertical margins, raised to DEFAULT_CHECKBOX_HEIGHT when
     * the measured value is smaller.
     */
    private int mCheckBoxHeight;
    private int mCheckBoxPadding;
    private int mMaxHeight;
    private int mMaxHorizontalHeight;
    /**
     * Starts true; setupWarningView sets it false when the check box is the only content, and
     * setupContent shows the empty space panel only while it is true.
     */
    private boolean mShowEmptySpace = true;

    private boolean mIsHorizontal;
    private int mCenterDialogMaxHeight;
    private int mCenterDialogMaxHorizontalHeight;
    private int mCenterDialogWidth;
    private int mButtonBarDividerHeight;
    /**
     * Filled in by the custom view's layout listener, then compared with the custom view's
     * measured height to decide whether the window should wrap its content.
     */
    private int mCustomMaxHeight;
    private int mExtraSpaceHeight;

    /**
     * Public and mutable: setupPermissionView replaces its mText with a spanned copy when
     * clickable texts are present.
     */
    public ClickableItem mDescriptionItem;

    private int mPairedItemHTitleLayout;
    private int mPairedItemHMessageLayout;
    private int mGroupItemLayout;
    private int mIconLayout;
    private int mPermissionLayout;
    private int mWarningLayout;
    private int mEditorLayout;
    private int mInfoLayout;
    private int mHorizontalMaxWidth;
    private int mType;

    /**
     * Resource string placed between an item's title and message when the information view
     * flattens paired items into text.
     */
    private final String CHAR_SEPARATOR;

    /**
     * Vertical margin that setScrollViewVerticalMargins applies above and/or below the warning
     * scroll view.
     */
    private final int TEXTVIEW_VERTICAL_MARGIN;
    /**
     * Lower bound for the measured check box height in the warning view's height calculation.
     */
    private final int DEFAULT_CHECKBOX_HEIGHT;

    public MessageController(Context context, DialogInterface di, Window dialogWindow) {
        super(context, di, dialogWindow);
        if (DEBUG_CALLER) {
            printCallStack("MessageController constructor");
        }

        CHAR_SEPARATOR =
                context.getResources().getString(R.string.message_dialog_paired_message_separator);

        // With a null attribute set, every value comes from the theme's messageDialogStyle or from
        // the fallbacks given in each getter call below.
        final TypedArray ta = context.obtainStyledAttributes(null, R.styleable.MessageDialog,
                R.attr.messageDialogStyle, 0);
        // mLayout belongs to the superclass; when the style gives no layout, the dialog falls back
        // to the built-in message_dialog layout.
        mLayout = ta.getResourceId(R.styleable.MessageDialog_android_layout,
                R.layout.message_dialog);
        mInfoLayout = ta.getResourceId(R.styleable.MessageDialog_infoLayout,
                R.layout.message_dialog_detailed_information);
        mEditorLayout = ta.getResourceId(R.styleable.MessageDialog_editorLayout,
                R.layout.message_dialog_editor);
        mWarningLayout = ta.getResourceId(R.styleable.MessageDialog_warningLayout,
                R.layout.message_dialog_warning);
        mPermissionLayout = ta.getResourceId(R.styleable.MessageDialog_permissionLayout,
                R.layout.message_dialog_permission);
        mPairedItemHTitleLayout = ta.getResourceId(
                R.styleable.MessageDialog_pairedItemHighlightTitleLayout,
                R.layout.message_dialog_warning_item_highlight_title);
        mPairedItemHMessageLayout = ta.getResourceId(
                R.styleable.MessageDialog_pairedItemHighlightMessageLayout,
                R.layout.message_dialog_warning_item_highlight_message);
        mGroupItemLayout = ta.getResourceId(R.styleable.MessageDialog_groupItemLayout,
                R.layout.message_dialog_group_item);
        mIconLayout = ta.getResourceId(R.styleable.MessageDialog_iconViewLayout,
                R.layout.message_dialog_warning_icon_view);

        // The fallback is itself read from resources, so the style can override this margin while
        // the dimension resource still supplies a default.
        TEXTVIEW_VERTICAL_MARGIN = ta.getDimensionPixelSize(
                R.styleable.MessageDialog_textViewVerticalMargin, context.getResources()
                .getDimensionPixelSize(R.dimen.message_dialog_text_vertical_margin_zui));
        mHorizontalMaxWidth = ta.getDimensionPixelSize(R.styleable.MessageDialog_dialogWidth,
                DEFAULT_SCREEN_WIDTH);
        // These sizes come straight from resources and are not overridable by the style, unlike
        // the layouts and the margin above.
        mCheckBoxPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.message_dialog_check_box_height_zui);
        mMaxHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui);
        mMaxHorizontalHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.alert_dialog_max_height_zui_horizontal);
        mCenterDialogMaxHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.center_dialog_max_height_zui);
        mCenterDialogMaxHorizontalHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.center_dialog_max_height_zui_horizontal);
        mCenterDialogWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.center_dialog_width_zui);
        mButtonBarDividerHeight =
                context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_divider_height);
        mExtraSpaceHeight =
                context.getResources().getDimensionPixelSize(R.dimen.message_dialog_extra_space);
        DEFAULT_CHECKBOX_HEIGHT = context.getResources()
                .getDimensionPixelSize(R.dimen.message_dialog_check_box_default_height_zui);

        // Normal and error editor backgrounds that setEditorBackground switches between; each
        // falls back to a built-in drawable when the style leaves it out.
        mEditorBg = ta.getDrawable(R.styleable.MessageDialog_android_editTextBackground);
        if (mEditorBg == null) {
            mEditorBg = context.getResources().getDrawable(R.drawable.edit_text_zui);
        }

        mEditorErrorBg = ta.getDrawable(R.styleable.MessageDialog_editTextErrorBackground);
        if (mEditorErrorBg == null) {
            mEditorErrorBg = context.getResources().getDrawable(R.drawable.edit_text_error_bg_zui);
        }

        // mVerticalBtnDividerId belongs to the superclass; it is read here so the style can
        // replace the vertical button divider layout.
        mVerticalBtnDividerId = ta.getResourceId(R.styleable.MessageDialog_verticalButtonDivider,
                R.layout.message_dialog_vertical_button_divider);

        // Recycled only after the last attribute read, because a recycled TypedArray must not be
        // read again.
        ta.recycle();
    }

    /**
     * Inflates one row of a permission group and appends it to parent with lp. needPadding false
     * sets the row's bottom padding to 0; setupPermissionView passes false only for the last item
     * of the last group. Vertical mode also sets a bottom margin under the title.
     */
    private void addItem2Group(ViewGroup parent, LinearLayout.LayoutParams lp, GroupItem.Item item,
            boolean isHorizontal, boolean needPadding) {
        if (DEBUG_CALLER) {
            printCallStack("addItemView Group");
        }

        // Overwritten in both branches below; the orientation-specific dimension becomes the row's
        // bottom padding when needPadding is true.
        int padding = -1;
        final View view_title =
                mInflater.inflate(mGroupItemLayout, parent, false /** attachToRoot */);

        final TextView title = (TextView) view_title.findViewById(R.id.alertTitle);
        title.setText(item.mTitle);
        if (isHorizontal) {
            padding = mContext.getResources().getDimensionPixelSize(
                    R.dimen.message_dialog_paired_item_vertical_padding_horizontal);
        } else {
            padding = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.message_dialog_paired_item_vertical_padding);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) title.getLayoutParams();
            ll.bottomMargin = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.message_dialog_group_item_title_bottom_padding);
            title.setLayoutParams(ll);
        }

        final TextView message = (TextView) view_title.findViewById(R.id.message);
        message.setText(item.mMessage);

        final ImageView iconView = (ImageView) view_title.findViewById(R.id.icon);
        if (item.mIcon != null) {
            // Rasterizes the drawable into a new ARGB_8888 bitmap of its intrinsic size. The
            // drawable's bounds are set to the whole canvas, so it fills the bitmap exactly, and
            // the ImageView gets a bitmap instead of the shared drawable.
            Bitmap bitmap = Bitmap.createBitmap(item.mIcon.getIntrinsicWidth(),
                    item.mIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            item.mIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            item.mIcon.draw(canvas);
            iconView.setImageBitmap(bitmap);
            iconView.setVisibility(View.VISIBLE);

            // Detaches the bitmap from the canvas once drawing is done; the bitmap is already held
            // by the ImageView.
            canvas.setBitmap(null);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (DEBUG) {
            final StringBuilder sb = new StringBuilder();
            sb.append("addPairedItemToPanel, idx: ");
            sb.append("\n title:" + title.getText());
            sb.append("\n message:" + message.getText());
            Log.d(TAG, sb.toString());
        }

        if (!needPadding) {
            view_title.setPadding(view_title.getPaddingLeft(), view_title.getPaddingTop(),
                    view_title.getPaddingRight(), 0);
        } else {
            view_title.setPadding(view_title.getPaddingLeft(), view_title.getPaddingTop(),
                    view_title.getPaddingRight(), padding);
        }

        parent.addView(view_title, lp);
    }

    /**
     * Inflates one paired item from resId, sets its title and message, and inserts it at index
     * idx. Because setupPairedItemView calls it with idx 0 to total-1, the items appear in order
     * ahead of any children that were already in parent. For example, a panel holding [X] becomes
     * [item0, item1, X].
     */
    private void addPairedItemToPanel(ViewGroup parent, int resId,
            LinearLayout.LayoutParams lp, CharSequence titleText, CharSequence messageText,
            int idx, int total) {
        if (DEBUG_CALLER) {
            printCallStack("addPairedItemToPanel");
        }

        final View v = mInflater.inflate(resId, parent, false /** attachToRoot */);
        final TextView title = (TextView) v.findViewById(R.id.alertTitle);
        title.setText(titleText);
        final TextView message = (TextView) v.findViewById(R.id.message);
        message.setText(messageText);
        if (DEBUG) {
            final StringBuilder sb = new StringBuilder();
            sb.append("addPairedItemToPanel, idx: ");
            sb.append("\n title:" + title.getText());
            sb.append("\n message:" + message.getText());
            Log.d(TAG, sb.toString());
        }

        // Only the last item loses its padding: with total 3, just idx 2 is set to 0 on all sides,
        // so no gap is left under the list.
        if (idx == total - 1) {
            v.setPadding(0, 0, 0, 0);
        }
        parent.addView(v, idx, lp);
    }

    /**
     * Logs a stack trace without throwing. It is reached only through DEBUG_CALLER checks, and
     * that constant is false.
     */
    private void printCallStack(String msg) {
        RuntimeException e = new RuntimeException(msg);
        e.fillInStackTrace();
        Log.d(TAG, "Call stack of function is ", e);
    }

    /**
     * Does nothing until setupEditorView has created mEditor, so it is safe to call before the
     * editor exists.
     */
    private void setEditorBackground(boolean isError) {
        if (mEditor != null) {
            if (isError) {
                mEditor.setBackground(mEditorErrorBg);
            } else {
                mEditor.setBackground(mEditorBg);
            }
        }
    }

    /**
     * Expects mEditorError and mEditor to be non-null; it is called only from setupEditorView and
     * from setEditorErrorMessage after checking mEditorError. Non-empty text shows the error,
     * swaps in the error background and schedules mRevertEditorErrorState. Null or empty text
     * hides the error and restores the normal background.
     */
    private void setEditorErrorMessageInner() {
        if (DEBUG_CALLER) {
            printCallStack("setEditorErrorMessage");
        }

        mEditorError.setText(mEditorErrorText);
        final boolean hasErrorText = mEditorErrorText != null && mEditorErrorText.length() > 0;
        if (hasErrorText) {
            mEditorError.setVisibility(View.VISIBLE);
            setEditorBackground(true);
            mEditor.postDelayed(mRevertEditorErrorState, EDITOR_ERROR_MSG_SHOW_TIME);
        } else {
            mEditorError.setVisibility(View.GONE);
            setEditorBackground(false);
        }
    }

    /**
     * Sets only the top and bottom margins of the warning scroll view and zeroes left and right.
     * It casts to LinearLayout params, so the scroll view's parent is assumed to be a
     * LinearLayout. It does nothing before setupWarningView has found mScrollView.
     */
    private void setScrollViewVerticalMargins(boolean top, boolean bottom) {
        if (mScrollView != null) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
            layoutParams.setMargins(0, top ? TEXTVIEW_VERTICAL_MARGIN : 0, 0,
                    bottom ? TEXTVIEW_VERTICAL_MARGIN : 0);
            mScrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Inflates the editor layout and keeps references to the edit field, prompt, error text and
     * bottom space so the editor setters can update them later. Values stored by setters before
     * setup are applied here. The bottom space keeps its layout-defined visibility until a prompt
     * or error setter calls showEditorBottomViewIfNeeded.
     */
    private View setupEditorView(ViewGroup parentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupEditorView");
        }

        View v = null;
        if (mEditorLayout > 0) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft input method work with the edit field
            // inside the dialog window.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            v = mInflater.inflate(mEditorLayout, parentPanel, false /** attachToRoot */);
            mEditor = (EditText) v.findViewById(android.R.id.edit);
            mEditorPrompt = (TextView) v.findViewById(android.R.id.hint);
            mEditorError = (TextView) v.findViewById(android.R.id.message);
            mEditorBottomSpace = v.findViewById(android.R.id.empty);

            // Each stored value is applied only when non-null, so an editor set up without values
            // keeps the text and hint defined in its layout.
            if (mEditorText != null) {
                mEditor.setText(mEditorText);
            }
            if (mEditorHintText != null) {
                mEditor.setHint(mEditorHintText);
            }
            if (mEditorWatcher != null) {
                mEditor.addTextChangedListener(mEditorWatcher);
            }
            if (mEditorPromptText != null && mEditorPromptText.length() > 0) {
                mEditorPrompt.setText(mEditorPromptText);
                mEditorPrompt.setVisibility(View.VISIBLE);
            } else {
                mEditorPrompt.setVisibility(View.GONE);
            }
            // Syncs the error view and background with any error text stored before setup,
            // including starting the timed reset.
            setEditorErrorMessageInner();
        }
        return v;
    }

    /**
     * Inflates the icon block and inserts it at index 0 of parentPanel. A resource id takes
     * precedence over a drawable. When neither is set, the icon is hidden and the message view
     * takes over the icon view's padding. The message and hint views are shown only for non-empty
     * text.
     */
    private void setupIconView(ViewGroup parentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupIconView");
        }

        View v = mInflater.inflate(mIconLayout, parentPanel, false /** attachToRoot */);
        mIconView = v.findViewById(R.id.icon);
        mIconMessageView = v.findViewById(R.id.message);
        mIconHintView = v.findViewById(R.id.iconHint);
        if (mIconId != 0) {
            mIconView.setImageResource(mIconId);
        } else if (mIcon != null) {
            mIconView.setImageDrawable(mIcon);
        } else {
            mIconMessageView.setPadding(mIconView.getPaddingLeft(), mIconView.getPaddingTop(),
                    mIconView.getPaddingRight(), mIconView.getPaddingBottom());
            mIconView.setVisibility(View.GONE);
        }

        if (mIconMessage != null && mIconMessage.length() > 0) {
            mIconMessageView.setText(mIconMessage);
            mIconMessageView.setVisibility(View.VISIBLE);
        } else {
            mIconMessageView.setVisibility(View.GONE);
        }
        if (mIconHint != null && mIconHint.length() > 0) {
            mIconHintView.setText(mIconHint);
            mIconHintView.setVisibility(View.VISIBLE);
        } else {
            mIconHintView.setVisibility(View.GONE);
        }
        parentPanel.addView(v, 0,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Flattens paired items into one text block and returns the inflated view, or null when there
     * are no titles, no messages and no adapter. For example, titles [A, B], messages [1, 2] and
     * separator S give "AS 1" and "BS 2" on two lines. When titles exist, messages are indexed by
     * title position.
     */
    private View setupInformationView(ViewGroup contentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupInfoView");
        }

        View v = null;
        final boolean hasItemsTitle = mItemsTitle != null && mItemsTitle.length > 0;
        final boolean hasItemsMessage = mItemsMessage != null && mItemsMessage.length > 0;

        if (!hasItemsTitle && !hasItemsMessage && mPairedAdapter == null) {
            return v;
        }

        if (mInfoLayout > 0) {
            v = mInflater.inflate(mInfoLayout, contentPanel, false /** attachToRoot */);
            TextView message = (TextView) v.findViewById(R.id.message);

            final StringBuilder sb = new StringBuilder();

            // When an adapter is set it is used and the arrays are ignored; the adapter path skips
            // the separator for items whose message is null.
            if (mPairedAdapter == null) { // 兼容mItemsTitle和mItemsMessage设置方式
                // items title is set
                if (hasItemsTitle) {
                    for (int i = 0; i < mItemsTitle.length; i++) {
                        sb.append(mItemsTitle[i]);
                        if (hasItemsMessage) {
                            sb.append(CHAR_SEPARATOR + CHAR_SPACE + mItemsMessage[i]);
                        }
                        if (i != mItemsTitle.length - 1) {
                            sb.append(CHAR_NEWLINE);
                        }
                    }
                } else { // only items message is set
                    for (int i = 0; i < mItemsMessage.length; i++) {
                        sb.append(mItemsMessage[i]);
                        if (i != mItemsMessage.length - 1) {
                            sb.append(CHAR_NEWLINE);
                        }
                    }
                }
            } else {
                final int total = mPairedAdapter.getCount();
                for (int i = 0; i < total; i++) {
                    sb.append(mPairedAdapter.getItemTitle(i));
                    if (mPairedAdapter.getItemMessage(i) != null) {
                        sb.append(CHAR_SEPARATOR + CHAR_SPACE + mPairedAdapter.getItemMessage(i));
                    }
                    if (i != total - 1) {
                        sb.append(CHAR_NEWLINE);
                    }
                }
            }

            message.setText(sb.toString());
            // Tags the view so AdapterDataSetObserver can remove exactly this view before adding
            // the rebuilt one.
            v.setId(PAIRED_ITEMS_VIEW_ID);
        }
        return v;
    }

    /**
     * Adds one view per paired item using the layout chosen by mItemsHighlight, with the adapter
     * taking precedence over the arrays. In the array path, the item count comes from mItemsTitle
     * and mItemsMessage is read at the same indexes. When mItemsHighlight is neither 1 nor 2,
     * nothing is added.
     */
    private void setupPairedItemView(ViewGroup parentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupPairedItemView");
        }

        final int resId;
        if (mItemsHighlight == 1) { // highlight title
            resId = mPairedItemHTitleLayout;
        } else if (mItemsHighlight == 2) { // highlight message
            resId = mPairedItemHMessageLayout;
        } else {
            resId = -1;
        }

        if (resId > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (mPairedAdapter != null) { // 新方式获取mPairedAdapter
                final int pairedSize = mPairedAdapter.getCount();
                for (int i = 0; i < pairedSize; i++) {
                    addPairedItemToPanel(parentPanel, resId, lp, mPairedAdapter.getItemTitle(i),
                            mPairedAdapter.getItemMessage(i), i, pairedSize);
                }
            } else {
                final int pairedSize = mItemsTitle.length;
                for (int i = 0; i < pairedSize; i++) {
                    addPairedItemToPanel(parentPanel, resId, lp, mItemsTitle[i], mItemsMessage[i],
                            i, pairedSize);
                }
            }
        }
    }

    /**
     * Builds the permission body: one inflated group block per GroupItem, each with an optional
     * title, its item rows and a divider, followed by an optional description. Clickable phrases
     * in the description are marked with spans. The inflated view is kept in mPermissionPanel and
     * returned; it is null only when mPermissionLayout is not a positive id.
     */
    private View setupPermissionView(ViewGroup parentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupPermissionView");
        }

        View v = null;

        if (mPermissionLayout > 0) {

            final boolean isHorizontal = isInLandscape();

            // inflate
            v = mInflater.inflate(mPermissionLayout, parentPanel, false);
            mPermissionPanel = v;

            // get mainPanel which is a LinearLayout contains group view
            final LinearLayout mainPanel = (LinearLayout) (v.findViewById(R.id.contentPanel));

            // get description view which is TextView
            final TextView description = (TextView) (v.findViewById(R.id.message));

            // group part
            if (mainPanel != null && mGroupList != null && mGroupList.size() > 0) {

                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Groups are added in list order, so the order of addGroup calls in MessageParams
                // decides display order.
                for (int i = 0; i < mGroupList.size(); i++) {

                    //get group item
                    final GroupItem item = mGroupList.get(i);

                    //To avoid add padding for last Group, Last Group should set no padding
                    final boolean isLast = i == mGroupList.size() - 1;

                    final LinearLayout layout =
                            (LinearLayout) mInflater.inflate(R.layout.message_dialog_group,
                                    mainPanel, false);

                    if (layout != null) {
                        // set group title
                        if (!TextUtils.isEmpty(item.mTitle)) {
                            final TextView groupTitle = (TextView) layout.findViewById(
                                    R.id.groupTitle);
                            if (groupTitle != null) {
                                groupTitle.setText(item.mTitle);
                            }
                        }

                        // add item for layout
                        if (item.mItemList != null && item.mItemList.size() > 0) {
                            final LinearLayout groupPanel =
                                    (LinearLayout) layout.findViewById(R.id.parentPanel);
                            if (groupPanel != null) {
                                for (int j = 0; j < item.mItemList.size(); j++) {
                                    // The padding flag is true for every row except the last row
                                    // of the last group. For example, with two groups of two
                                    // items, only the second item of the second group gets no
                                    // bottom padding.
                                    addItem2Group(groupPanel, lp, item.mItemList.get(j),
                                            isHorizontal,
                                            !isLast || j != item.mItemList.size() - 1);
                                }
                            }
                        }

                        // add/hide divider if needed
                        final View divider = layout.findViewById(R.id.divider);
                        if (divider != null) {
                            // The last group hides its divider. The others show it with a bottom
                            // margin that matches the orientation-specific item padding used in
                            // addItem2Group.
                            if (isLast) {
                                divider.setVisibility(View.GONE);
                            } else {
                                final LinearLayout.LayoutParams lpp =
                                        (LinearLayout.LayoutParams) divider.getLayoutParams();
                                lpp.bottomMargin = isHorizontal ? mContext.getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.message_dialog_paired_item_vertical_padding_horizontal)
                                        : mContext.getResources().getDimensionPixelSize(
                                                R.dimen.message_dialog_paired_item_vertical_padding);
                                divider.setLayoutParams(lpp);
                                divider.setVisibility(View.VISIBLE);
                            }
                        }
                        mainPanel.addView(layout, lp);
                    }
                }
            }

            // description part
            if (description != null) {
                // The same orientation-specific value is used as the description's top and bottom
                // padding, or as the scroll view's bottom margin when there is no description.
                int padding = -1;

                if (isHorizontal) {
                    padding = mContext.getResources().getDimensionPixelSize(
                            R.dimen.message_dialog_permission_description_vertical_padding_horizontal);
                } else {
                    padding = mContext.getResources().getDimensionPixelSize(
                            R.dimen.message_dialog_permission_description_vertical_padding);
                }

                if (mDescriptionItem != null) {
                    if (mDescriptionItem.mClickableTexts != null
                            && mDescriptionItem.mClickableTexts.length > 0) {
                        // The text is rebuilt as a plain String, so existing spans on mText are
                        // dropped before the new spans are added.
                        final String text = String.valueOf(mDescriptionItem.mText);
                        SpannableString s = new SpannableString(text);
                        int color = mContext.getColor(R.color.message_dialog_description_clickable_text_color);
                        int start = -1;
                        int end = -1;
                        for (CharSequence clickableText : mDescriptionItem.mClickableTexts) {
                            // indexOf finds only the first occurrence of each phrase. For example,
                            // in "Read terms and privacy", "terms" gives start 5 and end 10. A
                            // phrase that is not found gives start -1, which the bounds check
                            // below skips.
                            start = text.indexOf(String.valueOf(clickableText));
                            end = clickableText.length() + start;
                            if (start > -1 && start < s.length() && end <= s.length() && start < end) {
                                s.setSpan(new UnderlineSpan(), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(new TextClickableSpan(mDescriptionItem.mText,
                                        clickableText, mDescriptionItem.mClickListener), start,
                                        end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                s.setSpan(new ForegroundColorSpan(color), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // Replaces the item's text with the spanned copy, so the shared
                        // ClickableItem now carries the spans.
                        mDescriptionItem.mText = s;
                    }

                    description.setText(mDescriptionItem.mText);
                    // LinkMovementMethod is needed for ClickableSpan clicks to reach
                    // TextClickableSpan. The transparent highlight color removes the colored block
                    // shown while a span is pressed.
                    description.setMovementMethod(LinkMovementMethod.getInstance());
                    description.setHighlightColor(Color.TRANSPARENT);
                    description.setPadding(description.getPaddingLeft(), padding,
                            description.getPaddingRight(), padding);
                    description.setVisibility(View.VISIBLE);

                } else {
                    description.setVisibility(View.GONE);
                    // hide description textview and adjust the margin which between the
                    // groupitem and buttonPanel if description is null
                    LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) ((ScrollView) (v.findViewById(R.id.scrollView))).getLayoutParams();
                    // The bottom margin is changed on the existing params object without calling
                    // setLayoutParams; it takes effect on the next layout pass of the newly
                    // inflated view.
                    lp.bottomMargin = padding;
                }
            }
        }
        return v;
    }

    /**
     * Builds the warning body. A non-empty message comes first; otherwise paired items, and if
     * there are none, an icon block. The check box is shown when mCheckMessage is non-empty. The
     * method returns null when there is neither content nor a check box. With a check box, a
     * layout listener caps the scroll view height so the check box and buttons stay visible.
     */
    private View setupWarningView(ViewGroup parentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupWarningView");
        }
        boolean showContent = false;

        View v = null;
        if (mWarningLayout > 0) {
            v = mInflater.inflate(mWarningLayout, parentPanel, false /** attachToRoot */);

            mScrollView = (ScrollView) v.findViewById(R.id.scrollView);
            mMessageView = (TextView) v.findViewById(R.id.message);
            boolean iconViewUsed = false;

            if (mMessage != null && mMessage.length() > 0) {
                mMessageView.setText(mMessage);
                adjustTextAlignment(mMessageView, mMessage, TEXTVIEW_MAX_WIDTH);
                mMessageView.setVisibility(View.VISIBLE);
                customizeTextViewLineFeed(mMessageView);
                showContent = true;
            } else {
                mMessageView.setVisibility(View.GONE);
                final ViewGroup mainPanel = (ViewGroup) v.findViewById(R.id.contentPanel);
                // The unused message view is removed rather than just hidden, so paired items or
                // the icon inserted from index 0 are not followed by an empty child.
                mainPanel.removeView(mMessageView);

                // && binds tighter than ||, so this is true when both arrays are non-empty, or
                // when an adapter is set regardless of the arrays.
                if (mItemsTitle != null && mItemsTitle.length > 0 && mItemsMessage != null
                        && mItemsMessage.length > 0 || mPairedAdapter != null) {
                    setupPairedItemView(mainPanel);
                    showContent = true;
                } else {
                    if (mIcon != null || mIconId != 0) {
                        iconViewUsed = true;
                        showContent = true;
                        setupIconView(mainPanel);
                        // The icon block gets no scroll view margins; the !iconViewUsed check
                        // below keeps them at zero when there is no check box.
                        setScrollViewVerticalMargins(false, false);
                    }
                }
            }

            mCheckBox = (CheckBox) v.findViewById(android.R.id.checkbox);
            if (mCheckMessage != null && mCheckMessage.length() > 0) {
                mCheckBox.setText(mCheckMessage);
                mCheckBox.setChecked(mIsChecked);
                if (mOnCheckedListener != null) {
                    mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
                }
                mCheckBox.setVisibility(View.VISIBLE);
                // With content above it, the check box gets only a top margin on the scroll view.
                // With no content, both margins are zero and the empty space panel is suppressed.
                if (showContent) {
                    setScrollViewVerticalMargins(true, false);
                } else {
                    mShowEmptySpace = false;
                    setScrollViewVerticalMargins(false, false);
                }
            } else {
                mCheckBox.setVisibility(View.GONE);
                if (!iconViewUsed) {
                    setScrollViewVerticalMargins(true, true);
                }
            }

            // the view is kept when it has content or shows the check box
            if (!showContent && (mCheckMessage == null || mCheckMessage.length() == 0)) {
                v = null;
            }

            if (v != null && mScrollView != null && mCheckMessage != null
                    && mCheckMessage.length() > 0) {
                final ViewGroup buttonPanel =
                        (ViewGroup) mWindow.findViewById(R.id.buttonPanel);
                // p is the scroll view's own params object, so the listener reads the current
                // height from it and changes it in place.
                final ViewGroup.LayoutParams p = mScrollView.getLayoutParams();
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right,
                            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mTitleView != null) {
                            mTitleHeight = mTitleView.getMeasuredHeight();
                        } else {
                            mTitleHeight = 0;
                        }
                        if (buttonPanel != null) {
                            // The button panel height includes the divider above it, because
                            // mButtonBarDividerHeight is added here.
                            mButtonHeight = buttonPanel.getMeasuredHeight()
                                    + mButtonBarDividerHeight;
                        } else {
                            mButtonHeight = 0;
                        }

                        if (mCheckBox != null) {
                            mCheckBoxHeight = mCheckBox.getMeasuredHeight();
                            if (mCheckBoxHeight < DEFAULT_CHECKBOX_HEIGHT) {
                                mCheckBoxHeight = DEFAULT_CHECKBOX_HEIGHT;
                            }

                            ViewGroup.MarginLayoutParams cb_params =
                                    (ViewGroup.MarginLayoutParams) mCheckBox.getLayoutParams();
                            mCheckBoxHeight += (cb_params.topMargin + cb_params.bottomMargin);
                        }

                        final int dialogHeight = mWindow.getDecorView().getMeasuredHeight();
                        final int margins = ((ViewGroup.MarginLayoutParams) p).topMargin
                                + ((ViewGroup.MarginLayoutParams) p).bottomMargin;
                        final int maxHeight = mIsHorizontal
                                ? mMaxHorizontalHeight
                                : mMaxHeight;
                        // The smaller of the measured dialog height and the orientation's max
                        // height is used. For example, max 1200 and dialog 1400 give 1200; then
                        // check box 150, title 100, buttons 200 and margins 50 leave 700 for the
                        // scroll view.
                        if (dialogHeight > maxHeight) {
                            mWarningMaxHeight = maxHeight
                                    - mCheckBoxHeight
                                    - mTitleHeight
                                    - mButtonHeight
                                    - margins;
                        } else {
                            mWarningMaxHeight = dialogHeight
                                    - mCheckBoxHeight
                                    - mTitleHeight
                                    - mButtonHeight
                                    - margins;
                        }
                        if (mWarningMaxHeight != 0
                                && p.height != mWarningMaxHeight) {
                            // The height is fixed only when the scroll view's first child is
                            // taller than the computed limit, so short content keeps wrapping. The
                            // check against p.height prevents setLayoutParams from running again
                            // once the limit is applied.
                            if (mScrollView.getChildAt(0).getHeight() > mWarningMaxHeight) {
                                p.height = mWarningMaxHeight;
                                mScrollView.setLayoutParams(p);
                            }
                        }
                    }
                });
            }
        }
        return v;
    }

    /**
     * Show editor bottom space view if there's no error message and prompt message.
     */
    private void showEditorBottomViewIfNeeded() {
        if (mEditorBottomSpace != null) {
            final boolean hasPrompt =
                    mEditorPromptText != null && mEditorPromptText.length() != 0;
            final boolean hasError = mEditorErrorText != null && mEditorErrorText.length() != 0;
            if (hasPrompt || hasError) {
                mEditorBottomSpace.setVisibility(View.GONE);
            } else {
                mEditorBottomSpace.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Width in pixels from the style's dialogWidth, or DEFAULT_SCREEN_WIDTH when the style does
     * not set it.
     */
    public int getAllowedHorizontalMaxWidth() {
        return mHorizontalMaxWidth;
    }

    @Override
    public int getAllowedMaxHeight() {
        // A centered dialog uses its own resource limit; otherwise the superclass decides.
        if (mIsDialogCenter) {
            return mCenterDialogMaxHeight;
        } else {
            return super.getAllowedMaxHeight();
        }
    }

    @Override
    public int getAllowedMaxHorizontalHeight() {
        if (mIsDialogCenter) {
            return mCenterDialogMaxHorizontalHeight;
        } else {
            return super.getAllowedMaxHorizontalHeight();
        }
    }

    public int getCenterDialogWidth() {
        return mCenterDialogWidth;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public EditText getEditor() {
        return mEditor;
    }

    /**
     * Returns null until the editor view exists, even when an error was stored before setup. Once
     * the view exists, the cache is refreshed from the view's text so the two cannot drift apart.
     */
    public CharSequence getEditorErrorText() {
        if ((mEditor != null) && (mEditorError != null)) {
            mEditorErrorText = mEditorError.getText();
            return mEditorErrorText;
        }
        return null;
    }

    public CharSequence getEditorHintText() {
        if ((mEditor != null)) {
            mEditorHintText = mEditor.getHint();
            return mEditorHintText;
        }
        return null;
    }

    public CharSequence getEditorPromptText() {
        if ((mEditor != null) && (mEditorPrompt != null)) {
            mEditorPromptText = mEditorPrompt.getText();
            return mEditorPromptText;
        }
        return null;
    }

    public CharSequence getEditorText() {
        if ((mEditor != null)) {
            // toString drops any spans, so the cached and returned text is plain.
            mEditorText = mEditor.getText().toString();
            return mEditorText;
        }
        return null;
    }

    public int getType() {
        return mType;
    }

    /**
     * Removes the pending error reset so it does not run on a dismissed dialog, and unregisters
     * the adapter observer. Clearing the reference lets a later onShow register again.
     */
    public void onDismiss() {
        if (DEBUG_CALLER) {
            printCallStack("onDismiss");
        }
        if (mEditor != null) {
            mEditor.removeCallbacks(mRevertEditorErrorState);
        }

        if (mPairedAdapter != null && mPairedAdapterObserver != null) {
            mPairedAdapter.unregisterDataSetObserver(mPairedAdapterObserver);
            mPairedAdapterObserver = null;
        }
    }

    public void onShow() {
        // Registers at most once; the null check prevents duplicate observers if onShow runs again
        // without an onDismiss in between.
        if (mPairedAdapter != null && mPairedAdapterObserver == null) {
            mPairedAdapterObserver = new AdapterDataSetObserver();
            mPairedAdapter.registerDataSetObserver(mPairedAdapterObserver);
        }
    }

    /**
     * Stores the message and, when it is non-empty, the checked state; an empty or null message
     * leaves mIsChecked unchanged. If the check box already exists, it is updated in place and the
     * scroll view margins are reset to match setupWarningView's with-content and no-check-box
     * cases.
     */
    public void setCheckMessage(CharSequence message, boolean isChecked) {
        mCheckMessage = message;
        if (mCheckMessage != null && mCheckMessage.length() > 0) {
            if (mIsChecked != isChecked) {
                mIsChecked = isChecked;
            }
            if (mCheckBox != null) {
                mCheckBox.setText(mCheckMessage);
                if (mCheckBox.isChecked() != mIsChecked) {
                    mCheckBox.setChecked(mIsChecked);
                }
                mCheckBox.setVisibility(View.VISIBLE);
                setScrollViewVerticalMargins(true, false);
            }
        } else if (mCheckBox != null) {
            mCheckBox.setVisibility(View.GONE);
            setScrollViewVerticalMargins(true, true);
        }
    }

    public void setDescriptionItem(ClickableItem descriptionItem) {
        mDescriptionItem = descriptionItem;
    }

    /**
     * Only the true case writes mMaxHeight, copying the centered max height so the custom view's
     * height cap also uses it.
     */
    public void setDialogCenter(boolean isDialogCenter) {
        mIsDialogCenter = isDialogCenter;
        if (mIsDialogCenter) {
            mMaxHeight = mCenterDialogMaxHeight;
        }
    }

    public void setEditorErrorMessage(CharSequence text) {
        // The value changes only when the new text differs from the stored one by equals, or when
        // null replaces a non-null value. For example, setting "Too long" twice updates views and
        // schedules the reset only on the first call.
        if ((text == null && mEditorErrorText != null)
                || (text != null && !text.equals(mEditorErrorText))) {
            mEditorErrorText = text;
            // Before the editor view exists, the text is only stored; setupEditorView applies it
            // later.
            if (mEditorError != null) {
                setEditorErrorMessageInner();
            }
            showEditorBottomViewIfNeeded();
        }
    }

    public void setEditorHint(CharSequence hint) {
        // Uses the same change check as setEditorErrorMessage, so repeating the same hint does not
        // touch the view.
        if ((hint == null && mEditorHintText != null)
                || (hint != null && !hint.equals(mEditorHintText))) {
            mEditorHintText = hint;
            if (mEditor != null) {
                mEditor.setHint(mEditorHintText);
            }
        }
    }

    public void setEditorPromptMessage(CharSequence text) {
        if ((text == null && mEditorPromptText != null)
                || (text != null && !text.equals(mEditorPromptText))) {
            mEditorPromptText = text;
            // The prompt view is shown only for non-empty text, and the bottom space is then
            // updated so the prompt and the spacer are not both visible.
            if (mEditorPrompt != null) {
                mEditorPrompt.setText(mEditorPromptText);
                if (mEditorPromptText != null && mEditorPromptText.length() > 0) {
                    mEditorPrompt.setVisibility(View.VISIBLE);
                } else {
                    mEditorPrompt.setVisibility(View.GONE);
                }
            }
            showEditorBottomViewIfNeeded();
        }
    }

    public void setEditorText(CharSequence text) {
        if ((text == null && mEditorText != null)
                || (text != null && !text.equals(mEditorText))) {
            mEditorText = text;
            if (mEditor != null) {
                mEditor.setText(mEditorText);
            }
        }
    }

    public void setEditorTextWatcher(TextWatcher watcher) {
        // The identity check keeps the same watcher from being added twice; a different watcher is
        // added to the editor without removing the earlier one.
        if (mEditorWatcher == watcher) {
            return;
        }
        mEditorWatcher = watcher;
        if (mEditor != null) {
            mEditor.addTextChangedListener(mEditorWatcher);
        }
    }

    public void setGroupList(List<GroupItem> groupList) {
        mGroupList = groupList;
    }

    /**
     * Clears any icon resource id so this drawable takes precedence in setupIconView. mIconHint is
     * left unchanged, and the hint view is refreshed from the previously stored hint.
     */
    public void setIcon(Drawable icon, CharSequence message) {
        mIcon = icon;
        mIconId = 0;
        mIconMessage = message;
        if (mIconView != null) {
            mIconView.setImageDrawable(icon);
            if (mIconMessage != null && mIconMessage.length() > 0) {
                mIconMessageView.setText(mIconMessage);
                mIconMessageView.setVisibility(View.VISIBLE);
            } else {
                mIconMessageView.setVisibility(View.GONE);
            }

            if (mIconHint != null && mIconHint.length() > 0) {
                mIconHintView.setText(mIconHint);
                mIconHintView.setVisibility(View.VISIBLE);
            } else {
                mIconHintView.setVisibility(View.GONE);
            }
        }
    }

    public void setInHorizontalMode(boolean isHorizontal) {
        mIsHorizontal = isHorizontal;
    }

    public void setInPCMode(boolean mode) {
        mIsPCMode = mode;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (mOnCheckedListener != listener) {
            mOnCheckedListener = listener;
            if (mCheckBox != null) {
                mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
            }
        }
    }

    /**
     * An adapter set here takes precedence over the arrays in setupInformationView,
     * setupPairedItemView and setupWarningView.
     */
    public void setPairedItem(PairedItemListAdapter adapter, int itemsHighlight) {
        mPairedAdapter = adapter;
        mItemsHighlight = itemsHighlight;
    }

    public void setPairedItems(CharSequence[] itemsTitle, CharSequence[] itemsMessage,
            int itemsHighlight) {
        mItemsTitle = itemsTitle;
        mItemsMessage = itemsMessage;
        mItemsHighlight = itemsHighlight;
    }

    /**
     * Also cleared by setupWarningView when the check box is the only content, so a true value set
     * earlier can be overridden during setup.
     */
    public void setShowEmptySpace(boolean showEmptySpace) {
        mShowEmptySpace = showEmptySpace;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    protected void setupContent(ViewGroup parentPanel) {
        if (DEBUG_CALLER) {
            printCallStack("setupContent");
        }
        super.setupContent(parentPanel);

        boolean hideContentPanel = false;
        View v = null;

        // Looks up the empty view inside the window's parentPanel; both are expected to exist in
        // the dialog layout, because spacePanel is used without a null check.
        View spacePanel = mWindow.findViewById(R.id.parentPanel).findViewById(android.R.id.empty);

        switch (mType) {
            // Unknown types fall to default and leave v null, which hides the panel exactly as
            // when a setup method returns null.
            case 0: // warning
                v = setupWarningView(parentPanel);
                break;

            case 3: // permission
                v = setupPermissionView(parentPanel);
                break;

            case 1: // information
                v = setupInformationView(parentPanel);
                break;

            case 2: // editor
                v = setupEditorView(parentPanel);
                break;

            default:
                break;
        }

        if (v != null) {
            // Removes everything the superclass put into the panel, so the mode view is its only
            // child.
            parentPanel.removeAllViews();
            parentPanel.addView(v);
            parentPanel.setVisibility(View.VISIBLE);
        } else if (mListView == null) {
            parentPanel.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mTitle)) {
                hideContentPanel = true;
            } else {
                hideContentPanel = false;
            }
        } else {
            hideContentPanel = false;
        }

        if (hideContentPanel && mShowEmptySpace) {
            spacePanel.setVisibility(View.VISIBLE);
        } else {
            spacePanel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupCustomContent(ViewGroup parentPanel) {
        super.setupCustomContent(parentPanel);

        if (null != mCustomView && null == mMessage) {
            //for message dialog we should adaptive custom view height,
            // and set adaptive height for maximizing scenarios
            final WindowManager.LayoutParams params = mWindow.getAttributes();
            final View buttonPanel =
                    mWindow.findViewById(R.id.parentPanel).findViewById(
                            R.id.buttonPanel);

            mCustomView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mTitleView != null) {
                        mTitleHeight = mTitleView.getMeasuredHeight();
                    }

                    if (buttonPanel != null) {
                        mButtonHeight = buttonPanel.getMeasuredHeight();
                    }

                    // compute custom view's maximum height
                    final int height =
                            mIsHorizontal ? mMaxHorizontalHeight : mMaxHeight;
                    // For example, max 1200, extra space 40, title 100 and, with buttons present,
                    // divider 2 plus button 150 give a custom view limit of 908. With no buttons,
                    // the divider and button heights are not subtracted.
                    mCustomMaxHeight =
                            height - mExtraSpaceHeight - (mTitleView != null ? mTitleHeight : 0)
                                    - (mBtnCount != 0 ? mButtonBarDividerHeight + mButtonHeight
                                    : 0);

                    // Checking the decor height first means an oversized window is clamped before
                    // the wrap-content case is considered; between the two thresholds the window
                    // height is left as it is.
                    if (mWindow.getDecorView().getHeight() > height) {
                        params.height = height;
                        mWindow.setAttributes(params);
                    } else if (mCustomView.getMeasuredHeight() < mCustomMaxHeight) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mWindow.setAttributes(params);
                    }
                }
            });
        }
    }

    /**
     * Treats a non-empty negative button text as permission to cancel. The negative listener is
     * sent through the handler as a BUTTON_NEGATIVE message, so it runs on the handler's thread
     * after this method returns. The method returns true even when no listener or handler is set.
     */
    public boolean shouldCancelDialog() {
        if (!TextUtils.isEmpty(mButtonNegativeText)) {
            if (mNegativeButtonListener != null && mHandler != null) {
                Message msg =
                        mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonListener);
                msg.sendToTarget();
            }
            return true;
        }
        return false;
    }

    /**
     * Clears any drawable so the resource id takes precedence; a zero id hides an existing icon
     * view.
     */
    public void setIcon(int resource) {
        mIcon = null;
        mIconId = resource;
        if (mIconView != null) {
            if (resource != 0) {
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(resource);
            } else {
                mIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the two-argument overload, but also replaces the stored hint, so passing null clears
     * it.
     */
    public void setIcon(Drawable icon, CharSequence message, CharSequence iconHint) {
        mIcon = icon;
        mIconId = 0;
        mIconMessage = message;
        mIconHint = iconHint;
        if (mIconView != null) {
            mIconView.setImageDrawable(icon);
            if (mIconMessage != null && mIconMessage.length() > 0) {
                mIconMessageView.setText(mIconMessage);
                mIconMessageView.setVisibility(View.VISIBLE);
            } else {
                mIconMessageView.setVisibility(View.GONE);
            }

            if (mIconHint != null && mIconHint.length() > 0) {
                mIconHintView.setText(mIconHint);
                mIconHintView.setVisibility(View.VISIBLE);
            } else {
                mIconHintView.setVisibility(View.GONE);
            }
        }
    }

    // similar to DialogParams,to set params for messsage dialog
    public static class MessageParams extends DialogController.DialogParams {
        /**
         * Builder-side copies of the controller's settings; apply() transfers them through the
         * controller's setters rather than writing its fields directly.
         */
        public boolean mIsDialogCenter;
        public int mType;

        public PairedItemListAdapter mPairedAdapter;
        public CharSequence[] mItemsTitle;
        public CharSequence[] mItemsMessage;
        public int mItemHighlight;
        public CharSequence mCheckMessage;

        public boolean mIsChecked;
        public CompoundButton.OnCheckedChangeListener mCheckBoxListener;
        public CharSequence mEditorText;
        public CharSequence mEditorError;
        public CharSequence mEditorPrompt;
        public CharSequence mEditorHint;
        public Drawable mIcon;
        public int mIconId;
        public CharSequence mIconMessage;
        public CharSequence mIconHint;
        public TextWatcher mEditorWatcher;
        public List<GroupItem> mGroupList;
        public ClickableItem mDescriptionItem;

        /**
         * The description item is always created, so apply() can read its mText without a null
         * check.
         */
        public MessageParams(Context context) {
            super(context);
            mDescriptionItem = new ClickableItem();
        }

        /**
         * Adds a group only when no group with the same id exists; a duplicate id keeps the first
         * title and is otherwise ignored.
         */
        public void addGroup(CharSequence title, int groupId) {
            if (mGroupList == null) {
                mGroupList = new ArrayList<>();
            }

            boolean hasExists = false;
            for (GroupItem group : mGroupList) {
                if (group.mGroupId == groupId) {
                    hasExists = true;
                    break;
                }
            }

            if (!hasExists) {
                mGroupList.add(new GroupItem(title, groupId));
            }
        }

        /**
         * Items are added to the first group whose id matches. When no group has that id, or
         * addGroup was never called, the item is dropped.
         */
        public void addItemToGroup(int groupId, CharSequence title, CharSequence message,
                Drawable icon) {
            if (mGroupList != null) {
                for (GroupItem group : mGroupList) {
                    if (group.mGroupId == groupId) {
                        group.addItem(title, message, icon);
                        break;
                    }
                }
            }
        }

        /**
         * The superclass applies its shared settings first. An adapter takes precedence over the
         * title and message arrays. The description is passed only when its text is non-empty. An
         * icon resource id takes precedence over a drawable, and the three-argument setIcon is
         * used only when a hint is set.
         */
        public void apply(MessageController dialog) {
            super.apply(dialog);
            dialog.setType(mType);
            if (mPairedAdapter != null) {
                dialog.setPairedItem(mPairedAdapter, mItemHighlight);
            } else {
                dialog.setPairedItems(mItemsTitle, mItemsMessage, mItemHighlight);
            }
            dialog.setGroupList(mGroupList);
            if (!TextUtils.isEmpty(mDescriptionItem.mText)) {
                dialog.setDescriptionItem(mDescriptionItem);
            }

            // These setters run before the controller has views, so they only store values; the
            // setup methods apply them when the views are inflated.
            dialog.setEditorText(mEditorText);
            dialog.setEditorHint(mEditorHint);
            dialog.setEditorPromptMessage(mEditorPrompt);
            dialog.setEditorErrorMessage(mEditorError);
            dialog.setEditorTextWatcher(mEditorWatcher);
            dialog.setCheckMessage(mCheckMessage, mIsChecked);
            dialog.setOnCheckedChangeListener(mCheckBoxListener);
            dialog.setDialogCenter(mIsDialogCenter);

            if (mIconId != 0) {
                dialog.setIcon(mIconId);
            } else if (mIcon != null) {
                if (mIconHint != null) {
                    dialog.setIcon(mIcon, mIconMessage, mIconHint);
                } else {
                    dialog.setIcon(mIcon, mIconMessage);
                }
            }
        }
    }

    /**
     * One permission group: an id used by MessageParams to match items to groups, an optional
     * title and a lazily created item list that stays null until the first addItem.
     */
    private static class GroupItem {
        public int mGroupId;
        public CharSequence mTitle;
        public List<Item> mItemList;

        public GroupItem(CharSequence mTitle, int mGroupId) {
            this.mTitle = mTitle;
            this.mGroupId = mGroupId;
        }

        public void addItem(CharSequence title, CharSequence message, Drawable icon) {
            if (mItemList == null) {
                mItemList = new ArrayList<>();
            }
            mItemList.add(new Item(title, message, icon));
        }

        /**
         * Non-static inner class, so each Item is created through its owning GroupItem, as addItem
         * does.
         */
        private class Item {
            public CharSequence mTitle;
            public CharSequence mMessage;
            public Drawable mIcon;

            public Item(CharSequence mTitle, CharSequence mMessage, Drawable mIcon) {
                this.mTitle = mTitle;
                this.mMessage = mMessage;
                this.mIcon = mIcon;
            }
        }
    }

    /**
     * Description text, the phrases inside it that become clickable, and the listener those
     * phrases notify.
     */
    public static class ClickableItem {
        public CharSequence mText;
        public CharSequence[] mClickableTexts;
        public MessageDialog.OnDescriptionClickableTextListener mClickListener;
    }

    /**
     * Span placed over each clickable phrase. A click reports the clicked view, the full
     * description text and the phrase to the listener, and does nothing when no listener is set.
     * Underlining is turned off in the span's draw state, and the color comes from the
     * ForegroundColorSpan that setupPermissionView adds over the same range.
     */
    private class TextClickableSpan extends ClickableSpan {
        private CharSequence mText;
        private CharSequence mClickableText;
        private MessageDialog.OnDescriptionClickableTextListener mListener;

        public TextClickableSpan(CharSequence text, CharSequence clickableText,
                                 MessageDialog.OnDescriptionClickableTextListener listener) {
            mText = text;
            mClickableText = clickableText;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.onClickableTextClicked(widget, mText,
                    mClickableText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Registered in onShow and removed in onDismiss. It rebuilds only the information and warning
     * content when the adapter changes; other modes ignore the change.
     */
    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (mPairedAdapter == null || mWindow == null) {
                return;
            }
            ViewGroup contentPanel = (ViewGroup) mWindow.findViewById(R.id.contentPanel);
            if (contentPanel == null) {
                return;
            }
            if (mType == 1) { // information
                // The old view is found by PAIRED_ITEMS_VIEW_ID, which setupInformationView sets,
                // so only the flattened item view is replaced and the panel's other children stay.
                View oldView = contentPanel.findViewById(PAIRED_ITEMS_VIEW_ID);
                if (oldView != null) {
                    contentPanel.removeView(oldView);
                }
                contentPanel.addView(setupInformationView(contentPanel));
                contentPanel.setVisibility(View.VISIBLE);
            } else if (mType == 0) { // warning
                // In warning mode, the paired items live in a content panel nested inside the
                // scroll view. Every child is cleared and the items are inserted again from index
                // 0, so the rebuilt list reflects the adapter's current count.
                View sv = contentPanel.findViewById(R.id.scrollView);
                ViewGroup contentPanelInSV = sv.findViewById(R.id.contentPanel);
                if (contentPanelInSV == null) {
                    return;
                }
                contentPanelInSV.removeAllViews();
                setupPairedItemView(contentPanelInSV);
            }
        }

        /**
         * Invalidation is ignored; the last built content stays on screen.
         */
        @Override
        public void onInvalidated() {
        }
    }
}
