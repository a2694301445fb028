/*
 * Builds the body of a file manager message dialog in one of four forms chosen by an integer type:
 * a warning with a message, paired rows or an icon plus an optional check box; an information
 * text; an editor with a prompt and a timed error; or a permission panel of grouped items with a
 * clickable description. MessageParams collects the settings, and apply pushes them through the
 * setters. The setters cache values in fields and update views only once setupContent has inflated
 * them, so they work before or after the dialog shows. onShow and onDismiss bracket an adapter
 * observer that rebuilds paired items, and layout listeners cap content heights.
 */
package com.syteza.filemanager.DialogUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import com.syteza.filemanager.utils.R;

import java.util.ArrayList;
import java.util.List;

import zui.widget.PairedItemListAdapter;

/**
 * Overrides setupContent, setupCustomContent and the two max-height getters of the base
 * controller. It also reads base fields such as mWindow, mInflater, mMessage, mTitleView and
 * mBtnCount, so those must be ready before the setup methods run.
 */
public class FileManagerMessageController extends FileManagerDialogController {
    private static final String TAG = FileManagerMessageController.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_CALLER = false;
    private static final String CHAR_NEWLINE = "\n";
    private static final String CHAR_SPACE = " ";
    private static final int DEFAULT_SCREEN_WIDTH = 1080;
    /**
     * Milliseconds a non-empty editor error stays up before mRevertEditorErrorState clears it;
     * 2000 gives two seconds.
     */
    private static final int EDITOR_ERROR_MSG_SHOW_TIME = 2000;
    /**
     * Fixed id given to the information panel so AdapterDataSetObserver can find and replace
     * exactly that view inside the content panel.
     */
    private static final int PAIRED_ITEMS_VIEW_ID = 0x1001;

    /**
     * Read from a string resource in the constructor; the information text places it, followed by
     * a space, between a title and its message.
     */
    private final String CHAR_SEPARATOR;
    /**
     * Lower bound in pixels for the measured check box height used when the warning scroll view is
     * sized, so a not yet measured check box still reserves room.
     */
    private final int DEFAULT_CHECKBOX_HEIGHT;

    /**
     * Selects the panel setupContent builds: 0 warning, 1 information, 2 editor, 3 permission. Any
     * other value builds no panel, and AdapterDataSetObserver only reacts for 0 and 1.
     */
    private int mType;

    private int mPairedItemHTitleLayout;
    private int mPairedItemHMessageLayout;
    private int mInfoLayout;
    private int mWarningLayout;
    private int mPermissionLayout;
    private int mEditorLayout;
    private int mGroupItemLayout;
    private int mIconLayout;
    private boolean mIsDialogCenter;
    private boolean mIsHorizontal;
    private boolean mIsPCMode;
    private int mHorizontalMaxWidth;
    /**
     * Allowed portrait height used by both layout listeners. setDialogCenter(true) replaces it
     * with mCenterDialogMaxHeight, and a later setDialogCenter(false) leaves it at that value.
     */
    private int mMaxHeight;
    private int mMaxHorizontalHeight;
    private int mTitleHeight;
    private int mCheckBoxHeight;
    private int mCheckBoxPadding;
    private int mButtonHeight;
    private int mCenterDialogMaxHeight;
    private int mCenterDialogMaxHorizontalHeight;
    private int mCenterDialogWidth;
    /**
     * Height computed by the warning layout listener for the scroll view, so that the check box,
     * title and button bar still fit below the allowed height.
     */
    private int mWarningMaxHeight;
    private int mButtonBarDividerHeight;
    private int mExtraSpaceHeight;
    /**
     * Largest height the custom view may take, recomputed on each layout of the custom view from
     * the allowed height minus title, buttons and extra space.
     */
    private int mCustomMaxHeight;

    /**
     * Starts true; setupContent reads it only when no panel was built and there is no list view.
     * setupWarningView turns it off when the check box is the only content.
     */
    private boolean mShowEmptySpace;
    private CharSequence[] mItemsTitle;
    private CharSequence[] mItemsMessage;
    private PairedItemListAdapter mPairedAdapter;
    /**
     * 1 selects the title-highlight row layout and 2 the message-highlight one in
     * setupPairedItemView; with any other value no paired rows are added.
     */
    private int mItemsHighlight;
    private TextWatcher mEditorWatcher;
    private EditText mEditor;
    private CharSequence mEditorText;
    private CharSequence mEditorHintText;
    private TextView mEditorPrompt;
    private CharSequence mEditorPromptText;
    private TextView mEditorError;
    private CharSequence mEditorErrorText;
    private List<GroupItem> mGroupList;
    private Drawable mEditorBg;
    private Drawable mEditorErrorBg;
    private View mEditorBottomSpace;
    private View mPermissionPanel;
    /**
     * Set only by setupWarningView; the warning layout listener gives it a fixed height when its
     * child grows past mWarningMaxHeight.
     */
    private ScrollView mScrollView;

    private CharSequence mCheckMessage;
    private CheckBox mCheckBox;
    private boolean mIsChecked;
    private CompoundButton.OnCheckedChangeListener mOnCheckedListener;
    private CharSequence mIconMessage;
    private CharSequence mIconHint;
    private TextView mIconMessageView;
    private int mIconId;
    private Drawable mIcon;
    private ImageView mIconView;
    private TextView mIconHintView;
    public ClickableItem mDescriptionItem;
    /**
     * Posted on the editor each time a non-empty error is shown. It goes through the public
     * setter, so clearing the error also restores the normal background and re-evaluates the
     * bottom spacer.
     */
    private final Runnable mRevertEditorErrorState = new Runnable() {
        @Override
        public void run() {
            setEditorErrorMessage(null);
        }
    };
    /**
     * Non-null only between onShow and onDismiss while a paired adapter exists; the null check in
     * onShow keeps it from being registered twice.
     */
    private AdapterDataSetObserver mPairedAdapterObserver;

    /**
     * Loads everything the setup methods need from resources: a layout id for each panel form and
     * row type, pixel sizes for height limits and spacing, and the normal and error editor
     * backgrounds. mShowEmptySpace starts true.
     */
    public FileManagerMessageController(Context context, DialogInterface di, Window window) {
        super(context, di, window);
        mShowEmptySpace = true;
        CHAR_SEPARATOR = context.getResources().getString(
                R.string.message_dialog_paired_message_separator);
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.FileManagerMessageDialogTheme, R.attr.fileManagerMessageDialogTheme, 0);
        // mLayout and mVerticalBtnDividerId belong to the base controller; they are overwritten
        // here with this dialog's own layout resources.
        mLayout = R.layout.file_manager_message_dialog;
        mInfoLayout = R.layout.file_manager_message_dialog_detailed_information;
        mEditorLayout = R.layout.file_manager_message_dialog_editor;
        mWarningLayout = R.layout.file_manager_message_dialog_warning;
        mPermissionLayout = R.layout.file_manager_message_dialog_permission;
        mPairedItemHTitleLayout = R.layout.file_manager_message_dialog_warning_item_highlight_title;
        mPairedItemHMessageLayout =
                R.layout.file_manager_message_dialog_warning_item_highlight_message;
        mGroupItemLayout = R.layout.file_manager_message_dialog_group_item;
        mIconLayout = R.layout.file_manager_message_dialog_warning_icon_view;
        mHorizontalMaxWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.filemanager_action_dialog_width_zui);
        mCheckBoxPadding = context.getResources().
                getDimensionPixelSize(R.dimen.message_dialog_check_box_height_zui);
        mMaxHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.filemanager_alert_dialog_max_height_zui);
        mMaxHorizontalHeight = context.getResources().
                getDimensionPixelSize(R.dimen.filemanager_alert_dialog_max_height_zui_horizontal);
        mCenterDialogMaxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.filemanager_center_dialog_max_height_zui);
        mCenterDialogMaxHorizontalHeight = context.getResources().getDimensionPixelSize(
                R.dimen.center_dialog_max_height_zui_horizontal);
        mCenterDialogWidth = context.getResources().getDimensionPixelSize(
                R.dimen.center_dialog_width_zui);
        mButtonBarDividerHeight = context.getResources().getDimensionPixelSize(
                R.dimen.bottom_bar_divider_height);
        mExtraSpaceHeight = context.getResources().getDimensionPixelSize(
                R.dimen.message_dialog_extra_space);
        DEFAULT_CHECKBOX_HEIGHT = context.getResources().getDimensionPixelSize(
                R.dimen.message_dialog_check_box_default_height_zui);
        mEditorBg = context.getResources().getDrawable(R.drawable.edit_text_zui);
        mEditorErrorBg = context.getResources().getDrawable(R.drawable.edit_text_error_bg_zui);
        mVerticalBtnDividerId = R.layout.file_manager_message_dialog_vertical_button_divider;
        a.recycle();
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Centered dialogs use the center limits both in the max-height getters and in the layout
     * listeners, because mMaxHeight is replaced here as well.
     */
    public void setDialogCenter(boolean center) {
        mIsDialogCenter = center;
        if (mIsDialogCenter) {
            mMaxHeight = mCenterDialogMaxHeight;
        }
    }

    /**
     * Makes both layout listeners use mMaxHorizontalHeight instead of mMaxHeight. Nothing here
     * detects orientation for that choice, so the caller must set it; the permission panel uses
     * isInLandscape instead.
     */
    public void setInHorizontalMode(boolean horizontal) {
        mIsHorizontal = horizontal;
    }

    public void setInPCMode(boolean isPCMode) {
        mIsPCMode = isPCMode;
    }

    public int getCenterDialogWidth() {
        return mCenterDialogWidth;
    }

    /**
     * Stores parallel arrays. When messages are present they are indexed with each title's index,
     * so the message array must be at least as long as the title array or the build throws.
     */
    public void setPairedItems(CharSequence[] titles, CharSequence[] messages, int highlightId) {
        mItemsTitle = titles;
        mItemsMessage = messages;
        mItemsHighlight = highlightId;
    }

    /**
     * An adapter takes precedence over the arrays in both the information and warning forms, and
     * its changes rebuild the rows while it is observed between onShow and onDismiss.
     */
    public void setPairedItem(PairedItemListAdapter adapter, int highlightId) {
        mPairedAdapter = adapter;
        mItemsHighlight = highlightId;
    }

    /**
     * Acts only when the text differs from the cached value, with null equal to null. Before the
     * editor exists the value is only cached and setupEditorView applies it. The cache is
     * refreshed only by getEditorText, so setting the text the dialog was built with after the
     * user typed does nothing.
     */
    public void setEditorText(CharSequence text) {
        if ((text == null && mEditorText != null)
                || (text != null && !text.equals(mEditorText))) {
            mEditorText = text;
            if (mEditor != null) {
                mEditor.setText(text);
            }
        }
    }

    /**
     * Reads the live editor content as a String and refreshes the cache. Returns null until the
     * editor view exists, even if text was set earlier.
     */
    public CharSequence getEditorText() {
        if (mEditor != null) {
            mEditorText = mEditor.getText().toString();
            return mEditorText;
        }
        return null;
    }

    /**
     * Same change check as setEditorText; a hint set before inflation is applied in
     * setupEditorView.
     */
    public void setEditorHint(CharSequence text) {
        if ((text == null && mEditorHintText != null)
                || (text != null && !text.equals(mEditorHintText))) {
            mEditorHintText = text;
            if (mEditor != null) {
                mEditor.setHint(text);
            }
        }
    }

    /**
     * Returns the hint now on the view, which also refreshes the cache; null before the editor
     * exists.
     */
    public CharSequence getEditorHintText() {
        if (mEditor != null) {
            mEditorHintText = mEditor.getHint();
            return mEditorHintText;
        }
        return null;
    }

    /**
     * Caches the prompt and, once the prompt view exists, shows it only for non-empty text. The
     * bottom spacer is re-evaluated even before inflation, where that call does nothing because
     * the spacer is still null.
     */
    public void setEditorPromptMessage(CharSequence text) {
        if ((text == null && mEditorPromptText != null)
                || (text != null && !text.equals(mEditorPromptText))) {
            mEditorPromptText = text;
            if (mEditorPrompt != null) {
                mEditorPrompt.setText(text);
                if (mEditorPromptText != null && mEditorPromptText.length() > 0) {
                    mEditorPrompt.setVisibility(View.VISIBLE);
                } else {
                    mEditorPrompt.setVisibility(View.GONE);
                }
            }
            // If error messages or prompt messages are set before dialog show up,
            // We need to check if we should show or hide the empty view right here.
            showEditorBottomViewIfNeeded();
        }
    }

    /**
     * Needs both the editor and the prompt view, so it returns null before setupEditorView has
     * run.
     */
    public CharSequence getEditorPromptText() {
        if (mEditor != null && mEditorPrompt != null) {
            mEditorPromptText = mEditorPrompt.getText();
            return mEditorPromptText;
        }
        return null;
    }

    /**
     * A non-empty error also switches the editor to its error background and schedules its own
     * removal after EDITOR_ERROR_MSG_SHOW_TIME; null or empty text hides the error view and
     * restores the normal background.
     */
    public void setEditorErrorMessage(CharSequence text) {
        if ((text == null && mEditorErrorText != null)
                || (text != null && !text.equals(mEditorErrorText))) {
            mEditorErrorText = text;
            if (mEditorError != null) {
                setEditorErrorMessageInner();
            }
            // So do check empty view here.
            showEditorBottomViewIfNeeded();
        }
    }

    /**
     * Returns the text now on the error view, which also refreshes the cache; null before the
     * editor panel exists.
     */
    public CharSequence getEditorErrorText() {
        if (mEditor != null && mEditorError != null) {
            mEditorErrorText = mEditorError.getText();
            return mEditorErrorText;
        }
        return null;
    }

    /**
     * Returns early for the same instance so a live editor does not get that watcher twice. A
     * watcher set before inflation is attached in setupEditorView instead.
     */
    public void setEditorTextWatcher(TextWatcher watcher) {
        if (mEditorWatcher == watcher) {
            // Nothing to set
            return;
        }
        mEditorWatcher = watcher;
        if (mEditor != null) {
            mEditor.addTextChangedListener(mEditorWatcher);
        }
    }

    /**
     * Null until setupEditorView runs, which only happens for type 2.
     */
    public EditText getEditor() {
        return mEditor;
    }

    /**
     * Null or empty text hides the check box. The checked flag is stored only together with
     * non-empty text, so setupWarningView uses the last state that came with a message. The view
     * is updated only if the warning panel has already been built.
     */
    public void setCheckMessage(CharSequence text, boolean isChecked) {
        mCheckMessage = text;
        if (text != null && text.length() > 0) {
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

    /**
     * Same-instance calls return early; a listener set before the check box exists is attached in
     * setupWarningView, but only when a check message is present.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (mOnCheckedListener == listener) {
            return;
        }
        mOnCheckedListener = listener;
        if (mCheckBox != null) {
            mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
        }
    }

    /**
     * Null until setupWarningView inflates the warning layout; other types never create it.
     */
    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    /**
     * The drawable and resource forms exclude each other: every setIcon overload clears the other
     * source. The views change only after setupIconView created them, and the hint shown is
     * whichever one was stored last.
     */
    public void setIcon(Drawable icon, CharSequence iconMessage) {
        mIcon = icon;
        mIconId = 0;
        mIconMessage = iconMessage;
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

    /**
     * A zero id hides the icon view. This overload leaves the stored message and hint as they
     * were.
     */
    public void setIcon(int iconId) {
        mIcon = null;
        mIconId = iconId;
        if (mIconView != null) {
            if (mIconId != 0) {
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(mIconId);
            } else {
                mIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like the two-argument form, but also replaces the stored hint, so passing a null hint
     * removes it.
     */
    public void setIcon(Drawable icon, CharSequence iconMessage, CharSequence iconHint) {
        mIcon = icon;
        mIconId = 0;
        mIconMessage = iconMessage;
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

    /**
     * Read only by setupPermissionView, so the list must be complete before the content is built;
     * later additions are not shown.
     */
    public void setGroupList(List<GroupItem> groupList) {
        mGroupList = groupList;
    }

    public void setDescriptionItem(ClickableItem item) {
        mDescriptionItem = item;
    }

    /**
     * Registers the observer at most once per show. Without it, changes to the paired adapter
     * would not rebuild the displayed rows or text.
     */
    public void onShow() {
        if (mPairedAdapter != null && mPairedAdapterObserver == null) {
            mPairedAdapterObserver = new AdapterDataSetObserver();
            mPairedAdapter.registerDataSetObserver(mPairedAdapterObserver);
        }
    }

    /**
     * Removes a pending error reset so it cannot run after dismissal, then unregisters the
     * observer and clears the field so the next onShow can register again.
     */
    public void onDismiss() {
        if (mEditor != null) {
            mEditor.removeCallbacks(mRevertEditorErrorState);
        }
        if (mPairedAdapter != null && mPairedAdapterObserver != null) {
            mPairedAdapter.unregisterDataSetObserver(mPairedAdapterObserver);
            mPairedAdapterObserver = null;
        }
    }

    /**
     * Runs after the base setup and builds the panel for mType. If no panel results and there is
     * no list view, the content panel is hidden.
     */
    @Override
    public void setupContent(ViewGroup contentPanel) {
        super.setupContent(contentPanel);
        View panelContent = null;
        View emptyContentView = mWindow.findViewById(R.id.filemanager_parentPanel)
                .findViewById(android.R.id.empty);
        boolean showEmptySpace = false;
        switch (mType) {
            case 0: // warning
                panelContent = setupWarningView(contentPanel);
                break;
            case 1: // information
                panelContent = setupInformationView(contentPanel);
                break;
            case 2: // editor
                panelContent = setupEditorView(contentPanel);
                break;
            case 3: // permission
                panelContent = setupPermissionView(contentPanel);
                break;
        }
        // removeAllViews empties the panel first, so the built view is its only child.
        if (panelContent != null) {
            contentPanel.removeAllViews();
            contentPanel.addView(panelContent);
            contentPanel.setVisibility(View.VISIBLE);
        } else if (mListView == null) {
            contentPanel.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mTitle) && mShowEmptySpace) {
                showEmptySpace = true;
            }
        }
        if (showEmptySpace) {
            emptyContentView.setVisibility(View.GONE);
        } else {
            emptyContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Centered dialogs use their own limit; otherwise the base controller decides.
     */
    @Override
    public int getAllowedMaxHeight() {
        if (mIsDialogCenter) {
            return mCenterDialogMaxHeight;
        }
        return super.getAllowedMaxHeight();
    }

    /**
     * Same rule as getAllowedMaxHeight, applied to the landscape limit.
     */
    @Override
    public int getAllowedMaxHorizontalHeight() {
        if (mIsDialogCenter) {
            return mCenterDialogMaxHorizontalHeight;
        }
        return super.getAllowedMaxHorizontalHeight();
    }

    public void setShowEmptySpace(boolean showEmpty) {
        mShowEmptySpace = showEmpty;
    }

    /**
     * The listener is added only when a custom view stands in for the message, and it recomputes
     * the window height each time that view is laid out.
     */
    @Override
    public void setupCustomContent(ViewGroup customPanel) {
        super.setupCustomContent(customPanel);
        if (mCustomView != null && mMessage == null) {
            final WindowManager.LayoutParams params = mWindow.getAttributes();
            final View parentPanel = mWindow.findViewById(R.id.filemanager_parentPanel);
            final View buttonPanel = parentPanel.findViewById(R.id.filemanager_buttonPanel);
            mCustomView.addOnLayoutChangeListener(
                    (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        if (mTitleView != null) {
                            mTitleHeight = mTitleView.getMeasuredHeight();
                        }
                        if (buttonPanel != null) {
                            mButtonHeight = buttonPanel.getMeasuredHeight();
                        }
                        // Example: allowed height 1600, extra space 40, title 120, one or more
                        // buttons with divider 2 and button bar 150 gives a cap of 1600 - 40 - 120
                        // - 152 = 1288. With no buttons the divider and bar are not subtracted.
                        final int allowedHeight = mIsHorizontal ? mMaxHorizontalHeight : mMaxHeight;
                        final int maxCustomHeight = allowedHeight - mExtraSpaceHeight
                                - (mTitleView != null ? mTitleHeight : 0)
                                - ((mBtnCount == 0) ? 0 : mButtonBarDividerHeight + mButtonHeight);
                        mCustomMaxHeight = maxCustomHeight;

                        // A decor view taller than the allowed height pins the window to that
                        // height. Otherwise the window returns to wrap content only when the
                        // custom view is below the cap, so a view at or above the cap keeps the
                        // current height.
                        if (mWindow.getDecorView().getHeight() > allowedHeight) {
                            params.height = allowedHeight;
                            mWindow.setAttributes(params);
                        } else {
                            if (mCustomView.getMeasuredHeight() < mCustomMaxHeight) {
                                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                mWindow.setAttributes(params);
                            }
                        }
                    });
        }
    }

    /**
     * Returns null when there are no titles, no messages and no adapter, or no layout. Otherwise
     * all entries are joined into one text, one entry per line, with no trailing newline.
     */
    public View setupInformationView(ViewGroup contentPanel) {
        View panelContent = null;
        boolean hasTitles = mItemsTitle != null && mItemsTitle.length > 0;
        boolean hasMessages = mItemsMessage != null && mItemsMessage.length > 0;
        if ((hasTitles || hasMessages || mPairedAdapter != null) && mInfoLayout > 0) {
            panelContent = mInflater.inflate(mInfoLayout, contentPanel, false);
            TextView textView = panelContent.findViewById(R.id.filemanager_message);
            StringBuilder builder = new StringBuilder();
            // The adapter, when present, wins over the arrays.
            if (mPairedAdapter == null) {
                if (hasTitles) {
                    for (int i = 0; i < mItemsTitle.length; i++) {
                        builder.append(mItemsTitle[i]);
                        // Example with separator S: titles {"Name","Size"} and messages
                        // {"a.txt","4 KB"} give "Name" S " a.txt", a newline, then "Size" S " 4
                        // KB". Message i is read for each title i.
                        if (hasMessages) {
                            builder.append(CHAR_SEPARATOR).append(CHAR_SPACE).append(mItemsMessage[i]);
                        }
                        if (i != mItemsTitle.length - 1) {
                            builder.append(CHAR_NEWLINE);
                        }
                    }
                } else {
                    for (int i = 0; i < mItemsMessage.length; i++) {
                        builder.append(mItemsMessage[i]);
                        if (i != mItemsMessage.length - 1) {
                            builder.append(CHAR_NEWLINE);
                        }
                    }
                }
            } else {
                int count = mPairedAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    builder.append(mPairedAdapter.getItemTitle(i));
                    // An entry whose adapter message is null shows only its title, without
                    // separator or space.
                    if (mPairedAdapter.getItemMessage(i) != null) {
                        builder.append(CHAR_SEPARATOR).append(CHAR_SPACE)
                                .append(mPairedAdapter.getItemMessage(i));
                    }
                    if (i != count - 1) {
                        builder.append(CHAR_NEWLINE);
                    }
                }
            }
            textView.setText(builder.toString());
            // The id lets AdapterDataSetObserver find this view and swap in a rebuilt one.
            panelContent.setId(PAIRED_ITEMS_VIEW_ID);
        }
        return panelContent;
    }

    private void setEditorBackground(boolean hasError) {
        if (mEditor != null) {
            if (hasError) {
                mEditor.setBackground(mEditorErrorBg);
            } else {
                mEditor.setBackground(mEditorBg);
            }
        }
    }

    /**
     * Called only when the error view exists; it also uses mEditor, which is inflated in the same
     * panel.
     */
    private void setEditorErrorMessageInner() {
        mEditorError.setText(mEditorErrorText);
        if (mEditorErrorText != null && mEditorErrorText.length() > 0) {
            mEditorError.setVisibility(View.VISIBLE);
            setEditorBackground(true);
            mEditor.postDelayed(mRevertEditorErrorState, EDITOR_ERROR_MSG_SHOW_TIME);
        } else {
            mEditorError.setVisibility(View.GONE);
            setEditorBackground(false);
        }
    }

    /**
     * The spacer takes the place of the prompt and error lines: visible only while both are empty,
     * hidden otherwise, and untouched before the editor panel exists.
     */
    private void showEditorBottomViewIfNeeded() {
        if (mEditorBottomSpace != null
                && ((mEditorPromptText == null || mEditorPromptText.length() == 0)
                && (mEditorErrorText == null || mEditorErrorText.length() == 0))) {
            mEditorBottomSpace.setVisibility(View.VISIBLE);
        } else if (mEditorBottomSpace != null) {
            mEditorBottomSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact with the input method, so the soft
     * keyboard can show for the editor.
     */
    private View setupEditorView(ViewGroup contentPanel) {
        View panelContent = null;
        if (mEditorLayout > 0) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            panelContent = mInflater.inflate(mEditorLayout, contentPanel, false);
            // The views come from framework ids in the editor layout. Values cached by setters
            // called before inflation are then applied, because those setters had no views to
            // update.
            mEditor = panelContent.findViewById(android.R.id.edit);
            mEditorPrompt = panelContent.findViewById(android.R.id.hint);
            mEditorError = panelContent.findViewById(android.R.id.message);
            mEditorBottomSpace = panelContent.findViewById(android.R.id.empty);

            if (mEditorText != null) {
                mEditor.setText(mEditorText);
            }
            // Set hint value for editor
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
            // Applying the cached error here also schedules its reset, so an error set before
            // showing disappears after the same show time.
            setEditorErrorMessageInner();
        }
        return panelContent;
    }

    /**
     * Content priority: a non-empty message, else paired rows, else an icon. The check box can
     * appear under any of them or alone, and the method returns null when none of these exist.
     */
    private View setupWarningView(ViewGroup contentPanel) {
        View panelContent = null;
        if (mWarningLayout > 0) {
            panelContent = mInflater.inflate(mWarningLayout, contentPanel, false);
            mScrollView = panelContent.findViewById(R.id.filemanager_scrollView);
            mMessageView = panelContent.findViewById(R.id.filemanager_message);
            boolean hasContent = false;
            ViewGroup viewPanel;
            boolean hasIconViewDisplayed = false;

            if (mMessage != null && mMessage.length() > 0) {
                mMessageView.setText(mMessage);
                adjustTextAlignment(mMessageView, mMessage, TEXTVIEW_MAX_WIDTH);
                mMessageView.setVisibility(View.VISIBLE);
                customizeTextViewLineFeed(mMessageView);
                hasContent = true;
            } else {
                mMessageView.setVisibility(View.GONE);
                viewPanel = panelContent.findViewById(R.id.filemanager_contentPanel);
                // The message view is removed from its panel, not only hidden, so paired rows
                // added by index and the icon added at index 0 start at the top.
                viewPanel.removeView(mMessageView);
                // && binds tighter than ||, so this reads as both arrays non-empty, or an adapter
                // present; an adapter alone is enough.
                if (mItemsTitle != null && mItemsTitle.length > 0
                        && mItemsMessage != null && mItemsMessage.length > 0
                        || mPairedAdapter != null) {
                    setupPairedItemView(viewPanel);
                    hasContent = true;
                } else if (mIcon != null || mIconId != 0) {
                    setupIconView(viewPanel);
                    setScrollViewVerticalMargins(false, false);
                    hasIconViewDisplayed = true;
                    hasContent = true;
                }
            }

            mCheckBox = panelContent.findViewById(android.R.id.checkbox);
            if (mCheckMessage != null && mCheckMessage.length() > 0) {
                mCheckBox.setText(mCheckMessage);
                mCheckBox.setChecked(mIsChecked);
                if (mOnCheckedListener != null) {
                    mCheckBox.setOnCheckedChangeListener(mOnCheckedListener);
                }
                mCheckBox.setVisibility(View.VISIBLE);
                if (hasContent) {
                    setScrollViewVerticalMargins(true, false);
                } else {
                    // The check box is the only content here, so mShowEmptySpace is turned off.
                    mShowEmptySpace = false;
                    setScrollViewVerticalMargins(false, false);
                }
                hasContent = true;
            } else {
                mCheckBox.setVisibility(View.GONE);
                if (!hasIconViewDisplayed)
                    setScrollViewVerticalMargins(true, true);
            }
            // Returning null lets setupContent hide the content panel.
            if (!hasContent) {
                panelContent = null;
            }
            // Deal with scroll view size change which contain paired items
            // and always show the check box view at bottom
            if (panelContent != null && mScrollView != null && mCheckMessage != null
                    && mCheckMessage.length() > 0) {
                final ViewGroup buttonPanel = (ViewGroup)
                        mWindow.findViewById(R.id.filemanager_buttonPanel);
                final ViewGroup.LayoutParams p = mScrollView.getLayoutParams();
                panelContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mTitleView != null) {
                            mTitleHeight = mTitleView.getMeasuredHeight();
                        } else {
                            mTitleHeight = 0;
                        }
                        if (buttonPanel != null) {
                            // The button height includes the divider above the bar, and both
                            // become 0 when there is no button panel.
                            mButtonHeight = buttonPanel.getMeasuredHeight() + mButtonBarDividerHeight;
                        } else {
                            mButtonHeight = 0;
                        }
                        if (mCheckBox != null) {
                            mCheckBoxHeight = mCheckBox.getMeasuredHeight();
                            // Raised to DEFAULT_CHECKBOX_HEIGHT and then grown by the check box's
                            // own top and bottom margins.
                            if (mCheckBoxHeight < DEFAULT_CHECKBOX_HEIGHT) {
                                mCheckBoxHeight = DEFAULT_CHECKBOX_HEIGHT;
                            }
                            ViewGroup.MarginLayoutParams param =
                                    (ViewGroup.MarginLayoutParams) mCheckBox.getLayoutParams();
                            mCheckBoxHeight += param.topMargin + param.bottomMargin;
                        }
                        final int windowHeight =
                                mWindow.getDecorView().getMeasuredHeight();
                        final int margin = ((ViewGroup.MarginLayoutParams) p).topMargin
                                + ((ViewGroup.MarginLayoutParams) p).bottomMargin;
                        final int allowedHeight = mIsHorizontal ? mMaxHorizontalHeight : mMaxHeight;
                        // Example: decor 1800, allowed 1600, check box 150, title 120, buttons
                        // 160, margins 20 gives 1600 - 150 - 120 - 160 - 20 = 1150. A decor of
                        // 1400 would use 1400 instead of 1600 and give 950.
                        if (windowHeight > allowedHeight) {
                            mWarningMaxHeight = allowedHeight
                                    - mCheckBoxHeight - mTitleHeight - mButtonHeight - margin;
                        } else {
                            mWarningMaxHeight = windowHeight
                                    - mCheckBoxHeight - mTitleHeight - mButtonHeight - margin;
                        }
                        // Shrinks only when the scroll child is taller than the limit and the
                        // height is not already that value. This keeps each layout pass from
                        // setting the same params again, which would request another layout.
                        if (mWarningMaxHeight != 0 && p.height != mWarningMaxHeight
                                && mScrollView.getChildAt(0).getHeight() > mWarningMaxHeight) {
                            // set a height for ScrollView,
                            // then it will scroll when warning dialog is shows.
                            p.height = mWarningMaxHeight;
                            mScrollView.setLayoutParams(p);
                        }
                    }
                });
            }
        }
        return panelContent;
    }

    /**
     * Inflates one permission row with title, message and optional icon. Landscape uses the
     * landscape padding dimension, while portrait also adds a title bottom margin. The final row
     * of the final group gets zero bottom padding, and every other row keeps vPadding below it.
     */
    private void addItem2Group(ViewGroup panelContent, LinearLayout.LayoutParams params,
                               GroupItem.Item item, boolean horizontal, boolean isLastItem) {
        int vPadding;
        View itemView = mInflater.inflate(mGroupItemLayout, panelContent, false);
        TextView titleView = itemView.findViewById(R.id.filemanger_alertTitle);
        titleView.setText(item.mTitle);
        if (horizontal) {
            vPadding = mContext.getResources().getDimensionPixelSize(
                    R.dimen.message_dialog_paired_item_vertical_padding_horizontal);
        } else {
            vPadding = mContext.getResources().getDimensionPixelSize(
                    R.dimen.message_dialog_paired_item_vertical_padding);
            LinearLayout.LayoutParams titleParams =
                    (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.bottomMargin = mContext.getResources().getDimensionPixelSize(
                    R.dimen.message_dialog_group_item_title_bottom_padding);
        }
        TextView messageView = itemView.findViewById(R.id.filemanager_message);
        messageView.setText(item.mMessage);
        ImageView iconView = itemView.findViewById(R.id.filemanager_icon);
        if (item.mIcon != null) {
            // The drawable is drawn into an ARGB_8888 bitmap at its intrinsic size. It must report
            // a positive intrinsic width and height, because createBitmap rejects sizes below 1.
            Bitmap bm = Bitmap.createBitmap(item.mIcon.getIntrinsicWidth(),
                    item.mIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            item.mIcon.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
            item.mIcon.draw(canvas);
            iconView.setImageBitmap(bm);
            iconView.setVisibility(View.VISIBLE);
            canvas.setBitmap(null);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (isLastItem) {
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(),
                    itemView.getPaddingRight(), 0);
        } else {
            itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(),
                    itemView.getPaddingRight(), vPadding);
        }
        panelContent.addView(itemView, params);
    }

    /**
     * Builds one panel per GroupItem with its title and rows, separated by dividers, and hides the
     * divider after the last group. isInLandscape picks the spacing dimensions, and the
     * description text or a scroll view margin closes the panel.
     */
    private View setupPermissionView(ViewGroup contentPanel) {
        View panelContent = null;
        if (mPermissionLayout > 0) {
            boolean horizontal = isInLandscape();
            panelContent = mInflater.inflate(mPermissionLayout, contentPanel, false);
            mPermissionPanel = panelContent;
            LinearLayout viewPanel =
                    (LinearLayout) panelContent.findViewById(R.id.filemanager_contentPanel);
            TextView descTv = panelContent.findViewById(R.id.filemanager_message);
            // Groups are added only when the content panel exists and the list is non-empty; the
            // description is handled in either case.
            if (viewPanel != null && mGroupList != null && mGroupList.size() > 0) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                for (int i = 0; i < mGroupList.size(); i++) {
                    GroupItem groupItem = mGroupList.get(i);
                    boolean isLastGroup = false;
                    if (i == mGroupList.size() - 1) {
                        isLastGroup = true;
                    }
                    LinearLayout groupPanel = (LinearLayout) mInflater.inflate(
                            R.layout.file_manager_message_dialog_group, viewPanel, false);
                    if (groupPanel != null) {
                        // An empty group title leaves whatever the layout's title view holds.
                        if (!TextUtils.isEmpty(groupItem.mTitle)) {
                            TextView titleTv = groupPanel.findViewById(R.id.groupTitle);
                            if (titleTv != null) {
                                titleTv.setText(groupItem.mTitle);
                            }
                        }
                        if (groupItem.mItemList != null && groupItem.mItemList.size() > 0) {
                            LinearLayout itemPanel =
                                    groupPanel.findViewById(R.id.filemanager_parentPanel);
                            if (itemPanel != null) {
                                for (int j = 0; j < groupItem.mItemList.size(); j++) {
                                    boolean isLastItem = false;
                                    // Only the final item of the final group counts as last, so
                                    // earlier groups keep padding under their last row.
                                    if (isLastGroup && j == groupItem.mItemList.size() - 1) {
                                        isLastItem = true;
                                    }
                                    addItem2Group(itemPanel, params, groupItem.mItemList.get(j),
                                            horizontal, isLastItem);
                                }
                            }
                        }
                        View divider = groupPanel.findViewById(R.id.filemanager_divider);
                        if (divider != null) {
                            // The final group has no divider; the others get a bottom margin that
                            // matches the row spacing for the current orientation.
                            if (isLastGroup) {
                                divider.setVisibility(View.GONE);
                            } else {
                                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams)
                                        divider.getLayoutParams();
                                ps.bottomMargin = mContext.getResources().getDimensionPixelSize(
                                        horizontal ? R.dimen.message_dialog_paired_item_vertical_padding_horizontal :
                                                R.dimen.message_dialog_paired_item_vertical_padding);
                                divider.setLayoutParams(ps);
                                divider.setVisibility(View.VISIBLE);
                            }
                        }
                        viewPanel.addView(groupPanel, params);
                    }
                }
            }

            if (descTv != null) {
                int vPadding = mContext.getResources().getDimensionPixelSize(horizontal ?
                        R.dimen.message_dialog_permission_description_vertical_padding_horizontal :
                        R.dimen.message_dialog_permission_description_vertical_padding);
                // Each clickable substring is underlined, colored and made clickable at its first
                // occurrence in the text. Strings that are not found, or are empty, are skipped.
                if (mDescriptionItem != null) {
                    if (mDescriptionItem.mClickableTexts != null
                            && mDescriptionItem.mClickableTexts.length > 0) {
                        // Converting to a String drops any spans already on mText, so only the
                        // spans added below remain.
                        String text = String.valueOf(mDescriptionItem.mText);
                        SpannableString spanText = new SpannableString(text);
                        int textColor = mContext.getColor(
                                R.color.message_dialog_description_clickable_text_color);
                        for (CharSequence str : mDescriptionItem.mClickableTexts) {
                            int start = text.indexOf(String.valueOf(str));
                            int end = start + str.length();
                            if (start > -1 && start < spanText.length() && end <= spanText.length()
                                    && start < end) {
                                spanText.setSpan(new UnderlineSpan(), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Each span receives the description text from before the
                                // replacement further down, along with the matched substring and
                                // the item's listener.
                                spanText.setSpan(
                                        new TextClickableSpan(mDescriptionItem.mText, str,
                                                mDescriptionItem.mClickListener),
                                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spanText.setSpan(new ForegroundColorSpan(textColor), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // The spanned text replaces mText in the shared ClickableItem; a rebuild
                        // converts it back to a String and spans it again.
                        mDescriptionItem.mText = spanText;
                    }
                    descTv.setText(mDescriptionItem.mText);
                    // LinkMovementMethod routes touches to the ClickableSpans so onClick runs, and
                    // the transparent highlight hides the press color.
                    descTv.setMovementMethod(LinkMovementMethod.getInstance());
                    descTv.setHighlightColor(Color.TRANSPARENT);
                    descTv.setPadding(descTv.getPaddingLeft(), vPadding,
                            descTv.getPaddingRight(), vPadding);
                    descTv.setVisibility(View.VISIBLE);
                } else {
                    // Without a description, the scroll view gets the vertical padding as its
                    // bottom margin. This expects the permission layout to contain that scroll
                    // view.
                    descTv.setVisibility(View.GONE);
                    ScrollView scrollView = panelContent.findViewById(R.id.filemanager_scrollView);
                    ((LinearLayout.LayoutParams) scrollView.getLayoutParams()).bottomMargin =
                            vPadding;
                }
            }
        }
        return panelContent;
    }

    /**
     * Returns true whenever negative button text exists, and posts a BUTTON_NEGATIVE message
     * carrying the listener only when both a listener and a handler exist. Without negative text
     * it returns false and posts nothing.
     */
    public boolean shouldCancelDialog() {
        if (!TextUtils.isEmpty(mButtonNegativeText)) {
            if (mNegativeButtonListener != null && mHandler != null) {
                mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonListener)
                        .sendToTarget();
                return true;
            }
            return true;
        }
        return false;
    }

    public int getAllowedHorizontalMaxWidth() {
        return mHorizontalMaxWidth;
    }

    /**
     * Inserts at index position so the rows keep adapter or array order at the top of the panel.
     * The last row loses all of its padding.
     */
    private void addPairedItemToPanel(
            ViewGroup viewPanel, int layoutRes
            , LinearLayout.LayoutParams params
            , CharSequence title, CharSequence message, int position, int count) {
        View itemView = mInflater.inflate(layoutRes, viewPanel, false);
        TextView titleView = itemView.findViewById(R.id.filemanger_alertTitle);
        titleView.setText(title);
        TextView messageView = itemView.findViewById(R.id.filemanager_message);
        messageView.setText(message);
        if (position == count -1) {
            itemView.setPadding(0, 0, 0, 0);
        }
        viewPanel.addView(itemView, position, params);
    }

    public void setupPairedItemView(ViewGroup viewPanel) {
        int layoutRes = -1;
        // 1 highlights the title, 2 highlights the message
        if (mItemsHighlight == 1) {
            layoutRes = mPairedItemHTitleLayout;
        } else if (mItemsHighlight == 2) {
            layoutRes = mPairedItemHMessageLayout;
        }
        // With no matching highlight mode the layout id stays -1 and no rows are added.
        if (layoutRes > 0) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mPairedAdapter != null) {
                int count = mPairedAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    addPairedItemToPanel(viewPanel, layoutRes, params,
                            mPairedAdapter.getItemTitle(i), mPairedAdapter.getItemMessage(i),
                            i, count);
                }
            } else {
                // Array form: message i goes with title i, so the message array must be at least
                // as long as the titles.
                int length = mItemsTitle.length;
                for (int i = 0; i < length; i++) {
                    addPairedItemToPanel(viewPanel, layoutRes, params,
                            mItemsTitle[i], mItemsMessage[i], i, length);
                }
            }
        }
    }

    /**
     * A resource id wins over a drawable. With neither, the icon view is hidden and the message
     * view takes over the icon's padding; empty message or hint text hides that view.
     */
    private void setupIconView(ViewGroup viewPanel) {
        View iconView = mInflater.inflate(mIconLayout, viewPanel, false);
        mIconView = iconView.findViewById(R.id.filemanager_icon);
        mIconMessageView = iconView.findViewById(R.id.filemanager_message);
        mIconHintView = iconView.findViewById(R.id.iconHint);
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
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 places the icon block above anything else in the panel.
        viewPanel.addView(iconView, 0, params);
    }

    private void setScrollViewVerticalMargins(boolean hasTopMargin, boolean hasBottomMargin) {
    }

    private void printCallStack(String func) {
        RuntimeException e1 = new RuntimeException(func);
        e1.fillInStackTrace();
        Log.d(TAG, "Call stack of function is ", e1);
    }

    /**
     * Holds every setting until apply copies it into a controller. mDescriptionItem is always
     * non-null here because the constructor creates an empty one.
     */
    public static class MessageParams extends DialogParams {
        public List<GroupItem> mGroupList;
        public PairedItemListAdapter mPairedAdapter;

        public TextWatcher mEditorWatcher;
        public CharSequence mEditorText;
        public CharSequence mEditorHint;
        public CharSequence mEditorPrompt;
        public CharSequence mEditorError;
        public CharSequence mCheckMessage;
        public boolean mIsChecked;
        public CompoundButton.OnCheckedChangeListener mCheckBoxListener;
        public CharSequence mIconMessage;
        public CharSequence mIconHint;
        public int mIconId;
        public Drawable mIcon;
        public int mType;
        public int mItemHighlight;
        public CharSequence[] mItemsTitle;
        public CharSequence[] mItemsMessage;
        public ClickableItem mDescriptionItem;
        public boolean mIsDialogCenter;

        public MessageParams(Context context) {
            super(context);
            mDescriptionItem = new ClickableItem();
        }

        /**
         * setType runs first. An adapter wins over the arrays, and the description is passed only
         * when it has text. setDialogCenter also swaps in the centered height. An icon id wins
         * over a drawable, and the three-argument setIcon is used only when a hint exists.
         */
        public void apply(FileManagerMessageController dialog) {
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

        /**
         * Creates the list lazily and ignores a group id that already exists, keeping the first
         * title: addGroup("A", 1) then addGroup("B", 1) leaves one group titled A.
         */
        public void addGroup(CharSequence groupTitle, int groupId) {
            if (mGroupList == null) {
                mGroupList = new ArrayList<>();
            }
            boolean found = false;
            for (GroupItem item: mGroupList) {
                if (item.mGroupId == groupId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                GroupItem item = new GroupItem(groupTitle, groupId);
                mGroupList.add(item);
            }
        }

        /**
         * Adds to the first group with a matching id. Without an earlier addGroup for that id, or
         * with no list at all, the item is dropped.
         */
        public void addItemToGroup(int groupId, CharSequence title, CharSequence message,
                                   Drawable icon) {
            if (mGroupList != null) {
                for (GroupItem item: mGroupList) {
                    if (item.mGroupId == groupId) {
                        item.addItem(title, message, icon);
                        break;
                    }
                }
            }
        }
    }

    /**
     * mText is the description. Each entry of mClickableTexts marks its first match in mText as
     * clickable, and clicks on it are reported to mClickListener.
     */
    public static class ClickableItem {
        public CharSequence mText;
        public CharSequence[] mClickableTexts;
        public FileManagerMessageDialog.OnDescriptionClickableTextListener mClickListener;
    }

    public static class GroupItem {
        public CharSequence mTitle;
        public List<Item> mItemList;
        public int mGroupId;

        public GroupItem(CharSequence title, int groupId) {
            mTitle = title;
            mGroupId = groupId;
        }

        /**
         * Creates the item list lazily and appends in call order, which is the order the
         * permission panel shows the rows.
         */
        public void addItem(CharSequence title, CharSequence message, Drawable icon) {
            if (mItemList == null) {
                mItemList = new ArrayList<>();
            }
            Item item = new Item(title, message, icon);
            mItemList.add(item);
        }

        /**
         * Non-static inner class, so each Item keeps a reference to the GroupItem that created it.
         */
        public class Item {
            public Drawable mIcon;
            public CharSequence mTitle;
            public CharSequence mMessage;

            public Item(CharSequence title, CharSequence message, Drawable icon) {
                mTitle = title;
                mMessage = message;
                mIcon = icon;
            }
        }
    }

    /**
     * Inner class of the controller; each instance carries the full description and the clicked
     * substring to the listener.
     */
    public class TextClickableSpan extends ClickableSpan {
        private CharSequence mText;
        private CharSequence mClickableText;
        private FileManagerMessageDialog.OnDescriptionClickableTextListener mListener;

        public TextClickableSpan(CharSequence text, CharSequence clickableText,
                                 FileManagerMessageDialog.OnDescriptionClickableTextListener listener) {
            mText = text;
            mClickableText = clickableText;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                mListener.onClickableTextClicked(widget, mText, mClickableText);
            }
        }

        /**
         * super is not called, so the link color is not applied and the underline is turned off.
         * The separate UnderlineSpan and ForegroundColorSpan decide how the text looks.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Rebuilds paired content after the adapter reports a change, reusing the same setup methods
     * that built it first.
     */
    private class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {

            if (mPairedAdapter != null && mWindow != null) {
                ViewGroup contentPanel = (ViewGroup)
                        mWindow.findViewById(R.id.filemanager_contentPanel);
                if (contentPanel != null) {
                    // Information form: the old text panel is found by PAIRED_ITEMS_VIEW_ID,
                    // removed, and rebuilt from the adapter.
                    if (mType == 1) {
                        // information dialog: rebuild the paired items text view
                        View panelContent = contentPanel.findViewById(PAIRED_ITEMS_VIEW_ID);
                        if (panelContent != null) {
                            contentPanel.removeView(panelContent);
                        }
                        panelContent = setupInformationView(contentPanel);
                        contentPanel.addView(panelContent);
                        contentPanel.setVisibility(View.VISIBLE);
                    } else if (mType == 0) {
                        // warning dialog: rebuild the paired item rows
                        View scrollView = contentPanel.findViewById(R.id.filemanager_scrollView);
                        ViewGroup viewPanel = (ViewGroup)
                                scrollView.findViewById(R.id.filemanager_contentPanel);
                        if (viewPanel != null) {
                            viewPanel.removeAllViews();
                            setupPairedItemView(viewPanel);
                        }
                    }
                }
            }
        }

        @Override
        public void onInvalidated() {
        }
    }
}
