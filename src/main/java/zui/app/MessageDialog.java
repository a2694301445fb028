/*
 * Builds and shows a message dialog whose content, editor, check box, list items and buttons are
 * held by a MessageController, while this class sizes and places the window. A caller fills a
 * MessageDialog.Builder. Its create() makes the dialog, hands the collected MessageParams to the
 * controller through apply, then copies the cancel, listener, centering and parent-context
 * settings onto the dialog. Most instance setters and getters cast mController and forward to it.
 * show() chooses a centered or a bottom-anchored layout from the dialog type, orientation, pad and
 * PC-mode checks, sets the window width, gravity and animation, and calls the controller's onShow
 * last. The height is capped later, each time the window gains focus.
 */
package zui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syteza.internal.app.MessageController;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.widget.PairedItemListAdapter;

/**
 * The controller is created in the constructor and cast to MessageController wherever a
 * message-specific call is needed, so mController must stay a MessageController or those casts
 * throw.
 */
public class MessageDialog extends BaseDialog {

    private final int MAX_MENU_ITEM_COUNT = 9;

    /**
     * Reused buffer that getMetrics overwrites on each sizing pass, so its values are only current
     * right after one of those calls.
     */
    private DisplayMetrics mDm = new DisplayMetrics();

    /**
     * Margin in pixels from the bottom_dialog_offset_zui dimension. It is subtracted twice from
     * the screen width, once per side, and is also used as the x and y window offsets.
     */
    private int mDialogOffset;

    /**
     * Height cap computed by the last focus-driven adjustment; a taller decor view is shrunk to
     * it.
     */
    private int mMaxHeight;

    /**
     * Read once in the constructor, so a change of PC mode after construction is not seen by this
     * dialog.
     */
    private boolean mIsPCMode = false;

    /**
     * setMessageDialogType accepts TYPE_WARNING to TYPE_PERMISSION inclusive. TYPE_TEXTINPUT also
     * changes where show() places the dialog.
     */
    public static final int TYPE_WARNING = 0;
    public static final int TYPE_INFORMATION = 1;
    public static final int TYPE_TEXTINPUT = 2;
    public static final int TYPE_PERMISSION = 3;

    /**
     * Bit flags for the paired-item highlight argument. TITLE is 1 and MESSAGE is 2, so both can
     * be passed as 3. NOTHING (0) is what the shorter setPairedItems overloads pass.
     */
    public static final int ITEM_HIGHLIGHT_NOTHING = 0;
    public static final int ITEM_HIGHLIGHT_TITLE = 1;
    public static final int ITEM_HIGHLIGHT_MESSAGE = 1 << 1;

    /**
     * Mirrors the value last passed to setDialogCenter; show() reads it to choose between the
     * centered and the bottom-anchored layout.
     */
    private boolean mIsDialogCenter;

    /**
     * This and the editor getters below keep no copy in the dialog; each forwards to the
     * controller at call time.
     */
    public CharSequence getEditorErrorMessage() {
        return ((MessageController) mController).getEditorErrorText();
    }

    public CharSequence getEditorHintText() {
        return ((MessageController) mController).getEditorHintText();
    }

    public CharSequence getEditorPromptText() {
        return ((MessageController) mController).getEditorPromptText();
    }

    public CharSequence getEditorText() {
        return ((MessageController) mController).getEditorText();
    }

    protected MessageDialog(Context context) {
        this(context, 0);
    }

    protected MessageDialog(Context context, int theme) {
        this(context, theme, true);
    }

    /**
     * Package-private constructor used by the Builder, which always passes true for cancelable. It
     * hands messageDialogTheme and Theme_Zui_MessageDialog to the base class along with the
     * requested theme.
     */
    MessageDialog(Context context, int theme, boolean cancelable) {
        super(context, theme, R.attr.messageDialogTheme, R.style.Theme_Zui_MessageDialog, cancelable);

        // The controller takes the window, which is only available after the base constructor has
        // run, so it is built here before any setter can forward to it.
        mController = new MessageController(getContext(), this, getWindow());
        mDialogOffset = context.getResources().getDimensionPixelSize(R.dimen.bottom_dialog_offset_zui);

        // Only the non-cancelable path records a parent context here. The Builder passes true and
        // sets the parent context itself at the end of create().
        if (!cancelable) {
            setParentContext(context);
        }
        mIsPCMode = CommonUtils.isPCMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Heights are capped only when focus is gained, by which point the decor view has a
        // laid-out height to compare. Losing focus leaves the window as it is.
        if (hasFocus) {
            if (mIsPCMode) {
                adjustPCModeDialogHeight();
            } else {
                adjustDialogHeight();
            }
        }
    }

    @Override
    public void onBackPressed() {
        final MessageController controller = (MessageController) mController;
        // The back press cancels only when the controller allows it. super.onBackPressed is not
        // called, so the default cancel-on-back never runs on its own.
        if (controller.shouldCancelDialog()) {
            cancel();
        }
    }

	@Override
	public void dismiss() {
		((MessageController) mController).onDismiss();
		// The controller is notified first, while the dialog is still showing, and then the base
		// class dismisses the window.
		super.dismiss();
	}

    public void setMessageDialogType(int type) {
        // Out-of-range values such as -1 or 4 are ignored without error and leave the previous
        // type in place.
        if (!(type < TYPE_WARNING || type > TYPE_PERMISSION)) {
            ((MessageController) mController).setType(type);
        }
    }

    public void setEditorTextWatcher(TextWatcher watcher) {
        ((MessageController) mController).setEditorTextWatcher(watcher);
    }

    public void setIcon(Drawable icon, CharSequence hint) {
        ((MessageController) mController).setIcon(icon, hint);
    }

    public void setCheckMessage(CharSequence hint, boolean checked) {
        ((MessageController) mController).setCheckMessage(hint, checked);
    }

    public void setEditorErrorMessage(CharSequence message) {
        ((MessageController) mController).setEditorErrorMessage(message);
    }

    public void setEditorHint(CharSequence hint) {
        ((MessageController) mController).setEditorHint(hint);
    }

    public void setEditorPromptMessage(CharSequence prompt) {
        ((MessageController) mController).setEditorPromptMessage(prompt);
    }

    public void setEditorText(CharSequence text) {
        ((MessageController) mController).setEditorText(text);
    }

    public EditText getEditor() {
        return ((MessageController) mController).getEditor();
    }

    public CheckBox getCheckWidget() {
        return ((MessageController) mController).getCheckBox();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        ((MessageController) mController).setOnCheckedChangeListener(listener);
    }

    public void setShowEmptySpace(boolean showEmptySpace) {
        ((MessageController) mController).setShowEmptySpace(showEmptySpace);
    }

    @Override
    public void setCancelableOnOrientation(boolean cancelable) {
        super.setCancelableOnOrientation(cancelable);
    }

    /**
     * Set the dialog as right or center
     *
     * @param isDialogCenter whether set it to be center
     */
    public void setDialogCenter(boolean isDialogCenter) {
        // The flag is kept here as well as in the controller because show() reads it after it may
        // have been overridden for text-input or pad layouts.
        mIsDialogCenter = isDialogCenter;
        ((MessageController) mController).setDialogCenter(isDialogCenter);
    }

    /**
     * PC-mode height cap: the parent context's screen height scaled by 450/516. For example, 1032
     * pixels gives 1032*450/516 = 900. With no parent context nothing changes, and a window
     * already within the cap keeps its height.
     */
    private void adjustPCModeDialogHeight() {
        if (getParentContext() != null) {
            DisplayMetrics dm = getParentContext().getResources().getDisplayMetrics();
            final View view = mWindow.getDecorView();
            // Multiplying before dividing keeps integer precision; dividing first would truncate
            // 450/516 to 0.
            mMaxHeight = dm.heightPixels * 450 / 516;
            if (view != null && view.getHeight() > mMaxHeight) {
                final WindowManager.LayoutParams attrs = mWindow.getAttributes();
                attrs.height = mMaxHeight;
                mWindow.setAttributes(attrs);
            }
        }
    }

    /**
     * Takes the controller's landscape or portrait height limit from the current display rotation
     * and shrinks the window only when the laid-out decor view is taller than that limit.
     */
    private void adjustDialogHeight() {
        mWindowManager.getDefaultDisplay().getMetrics(mDm);
        final View view = mWindow.getDecorView();
        if (isInLandscape(mWindowManager.getDefaultDisplay().getRotation())) {
            mMaxHeight = mController.getAllowedMaxHorizontalHeight();
        } else {
            mMaxHeight = mController.getAllowedMaxHeight();
        }
        if (view != null && view.getHeight() > mMaxHeight) {
            final WindowManager.LayoutParams attrs = mWindow.getAttributes();
            attrs.height = mMaxHeight;
            mWindow.setAttributes(attrs);
        }
    }

    /**
     * Sets the centered dialog's width to the controller's requested width, limited to the screen
     * width minus the margin on both sides. The parent context's metrics are used when a parent
     * context is set. Example: a 1080 pixel screen with a 24 pixel offset caps at 1080-48 = 1032,
     * so a requested 900 stays 900 and a requested 1200 becomes 1032.
     */
    private void adjustCenterDialogWidth() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        mWindowManager.getDefaultDisplay().getMetrics(mDm);
        int inputDialogWidth = ((MessageController) mController).getCenterDialogWidth();

        if (getParentContext() != null) {
            DisplayMetrics parentDm = getParentContext().getResources().getDisplayMetrics();
            if (mIsPCMode) {
                // In PC mode the cap is instead 400/700 of the parent width, with no side margins
                // subtracted. For example, 1400 pixels gives 800, and the smaller of that and the
                // requested width wins.
                attrs.width = Math.min(parentDm.widthPixels * 400 / 700, inputDialogWidth);
            } else {
                if (inputDialogWidth < parentDm.widthPixels - mDialogOffset * 2) {
                    attrs.width = inputDialogWidth;
                } else {
                    attrs.width = parentDm.widthPixels - mDialogOffset * 2;
                }
            }
        } else {
            // Without a parent context, the default display's metrics, just refreshed into mDm,
            // give the same margin-limited cap.
            if (inputDialogWidth < mDm.widthPixels - mDialogOffset * 2) {
                attrs.width = inputDialogWidth;
            } else {
                attrs.width = mDm.widthPixels - mDialogOffset * 2;
            }
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Bottom-anchored layout: the window sits mDialogOffset above the bottom edge and starts as
     * wide as the screen minus both side margins.
     */
    private void adjustDialogWidthAndGravity() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();

        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        int gravity = Gravity.BOTTOM;
        mWindowManager.getDefaultDisplay().getMetrics(mDm);

        // Only on newer platform versions does landscape also add right gravity, placing the
        // dialog mDialogOffset in from the right edge.
        if (CommonUtils.isNewerThanVersion("11.5") && isInLandscape(rotation)) {
            attrs.x = mDialogOffset;
            gravity |= Gravity.RIGHT;
        }
        getWindow().setGravity(gravity);

        attrs.y = mDialogOffset;
        attrs.width = mDm.widthPixels - mDialogOffset * 2;

        final View view = mWindow.getDecorView();

        // Cap the width at the controller's allowed size when the content fits on screen
        if (view != null && view.getWidth() <= mDm.widthPixels - mDialogOffset * 2) {
            int defaultWidth;
            // The landscape rotations use the controller's horizontal width limit. Whichever limit
            // is chosen is then capped at the margin-limited screen width, as in
            // adjustCenterDialogWidth.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                defaultWidth = ((MessageController) mController).getAllowedHorizontalMaxWidth();
            } else {
                defaultWidth = mController.getAllowedMaxHeight();
            }

            if (defaultWidth < mDm.widthPixels - mDialogOffset * 2) {
                attrs.width = defaultWidth;
            } else {
                attrs.width = mDm.widthPixels - mDialogOffset * 2;
            }
        }

        getWindow().setAttributes(attrs);
    }

    /**
     * Chooses the window animation by list size. 1 or 2 items use the short style, 3 to 5 the
     * medium and 6 or more the long, with landscape variants when the display is rotated. A dialog
     * without a list view gets the medium style, and a list view with no adapter leaves the
     * animation unchanged.
     */
    private void setWindowAnimation() {
        int shortStyle, mediumStyle, longStyle;
        if (isInLandscape(mWindowManager.getDefaultDisplay().getRotation())) {
            shortStyle = R.style.ActionBarShortMenuForLandscape;
            mediumStyle = R.style.ActionBarMediumMenuForLandscape;
            longStyle = R.style.ActionBarLongMenuForLandscape;
        } else {
            shortStyle = R.style.ActionBarShortMenu;
            mediumStyle = R.style.ActionBarMediumMenu;
            longStyle = R.style.ActionBarLongMenu;
        }

        ListView listView = getListView();
        if (listView != null) {
            Adapter adapter = listView.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                if (count > 0 && count < 3) {
                    getWindow().setWindowAnimations(shortStyle);
                } else if (count >= 3 && count < 6) {
                    getWindow().setWindowAnimations(mediumStyle);
                } else {
                    getWindow().setWindowAnimations(longStyle);
                }
            }
        } else {
            getWindow().setWindowAnimations(mediumStyle);
        }
    }

    @Override
    public void show() {
        // Rotation is read once at the start so every orientation decision in this call uses the
        // same value.
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // On newer versions a text-input dialog is centered in landscape and bottom-anchored in
        // portrait, replacing whatever the Builder set. This is decided before super.show().
        if (CommonUtils.isNewerThanVersion("11.5")
                && ((MessageController) mController).getType() == TYPE_TEXTINPUT) {
            //Set different layout for different orientation for input dialog
            if (isInLandscape(rotation)) {
                setDialogCenter(true);
            } else {
                setDialogCenter(false);
            }
        }

        // The sizing and animation steps below run after super.show().
        super.show();

        // Pad products are always centered, overriding both the Builder value and the text-input
        // choice above. Their width is set again in the centered branch below.
        if (CommonUtils.isPadProduct()) {
            setDialogCenter(true);
            adjustCenterDialogWidth();
        }

        // Horizontal mode is true only for a landscape, bottom-anchored dialog; a centered dialog
        // is told false even when rotated.
        if (isInLandscape(rotation) && !mIsDialogCenter) {
            ((MessageController) mController).setInHorizontalMode(true);
        } else {
            ((MessageController) mController).setInHorizontalMode(false);
        }
        // PC mode is only ever switched on here and is not reset to false by this method.
        if (mIsPCMode) {
            ((MessageController) mController).setInPCMode(true);
        }

        // The bottom-anchored branch sizes the window by orientation and picks a list-size
        // animation. The centered branch uses the controller's width and the standard dialog
        // animation. In both cases the controller's onShow runs last, after the window is sized.
        if (!mIsDialogCenter) {
            adjustDialogWidthAndGravity();
            setWindowAnimation();
        } else {
            adjustCenterDialogWidth();
            getWindow().setWindowAnimations(R.style.Animation_Zui_Dialog);
        }
        ((MessageController) mController).onShow();
    }

    /**
     * Collects every setting in a MessageParams bound to a themed context, and nothing reaches a
     * dialog until create() applies it. Setters may be called in any order, but a later call
     * overwrites earlier values for the same fields.
     */
    public static class Builder {
        /**
         * Holds all pending settings. Its mContext is the themed wrapper, which is why the
         * resource lookups below go through P.mContext.
         */
        private final MessageController.MessageParams P;
        private int mTheme;

        public Builder(Context context) {
            this(context, BaseDialog.resolveDialogTheme(context, 0, R.attr.messageDialogTheme, R.style.Theme_Zui_MessageDialog));
        }

        public Builder(Context context, int theme) {
            // The theme is resolved once and kept in mTheme so that create() builds the dialog
            // with the same theme the params context was wrapped in. The unwrapped caller context
            // is kept separately as the parent context.
            mTheme = BaseDialog.resolveDialogTheme(context, theme, R.attr.messageDialogTheme, R.style.Theme_Zui_MessageDialog);
            P = new MessageController.MessageParams(new ContextThemeWrapper(context, mTheme));
            P.mParentContext = context;
        }

        public Context getContext() {
            return P.mContext;
        }

        public Builder addGroup(CharSequence title, int index) {
            // Negative indexes are ignored and the builder is still returned, so a chain of calls
            // continues.
            if (index > -1) {
                P.addGroup(title, index);
            }

            return this;
        }

        public Builder addGroup(int titleId, int index) {
            return addGroup(P.mContext.getText(titleId), index);
        }

        public Builder addPairedItem2Group(int index, CharSequence title, CharSequence message, Drawable icon) {
            // Follows the same negative-index rule as addGroup; the item is added to the group at
            // that index.
            if (index > -1) {
                P.addItemToGroup(index, title, message, icon);
            }
            return this;
        }

        public Builder enableCustomizedLineFeed(boolean enabled) {
            P.mCustomizedLF = enabled;
            return this;
        }

        public Builder hideButtonPanelDivider(boolean hide) {
            P.mHideBtnPanelDivider = hide;
            return this;
        }

        /**
         * The adapter's click listener shares P.mOnClickListener with setItems, setCursor and
         * setSingleChoiceItems, so the last of these calls decides which listener is kept.
         */
        public Builder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setButtonsVerticalAligned(boolean aligned) {
            P.mIsVerticalBtn = aligned;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setCheckMessage(int messageId, boolean check) {
            P.mCheckMessage = P.mContext.getText(messageId);
            P.mIsChecked = check;
            return this;
        }

        public Builder setCheckMessage(CharSequence hint, boolean check) {
            P.mCheckMessage = hint;
            P.mIsChecked = check;
            return this;
        }

        public Builder setCursor(Cursor cursor, final DialogInterface.OnClickListener listener, String labelColumn) {
            P.mCursor = cursor;
            P.mLabelColumn = labelColumn;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            P.mCustomTitleView = customTitleView;
            return this;
        }

        public Builder setDescription(CharSequence text) {
            MessageController.ClickableItem item = P.mDescriptionItem;
            item.mText = text;
            item.mClickableTexts = null;    //To reuse this mDescriptionItem, should clear the mClickableTexts
            item.mClickListener = null;
            return this;
        }

        /**
         * Sets all three fields of the shared description item. A later call to the one-argument
         * form clears the clickable texts and the listener again.
         */
        public Builder setDescription(CharSequence text, CharSequence[] arr, OnDescriptionClickableTextListener listener) {
            MessageController.ClickableItem item = P.mDescriptionItem;
            item.mText = text;
            item.mClickableTexts = arr;
            item.mClickListener = listener;
            return this;
        }

        public Builder setDialogCenter(boolean center) {
            P.mIsDialogCenter = center;
            return this;
        }

        public Builder setEditorErrorMessage(CharSequence message) {
            P.mEditorError = message;
            return this;
        }

        public Builder setEditorErrorMessage(int messageId) {
            P.mEditorError = P.mContext.getResources().getText(messageId);
            return this;
        }

        public Builder setEditorHint(int messageId) {
            P.mEditorHint = P.mContext.getResources().getText(messageId);
            return this;
        }

        public Builder setEditorHint(CharSequence hint) {
            P.mEditorHint = hint;
            return this;
        }

        public Builder setEditorPromptMessage(int messageId) {
            P.mEditorPrompt = P.mContext.getResources().getText(messageId);
            return this;
        }

        public Builder setEditorPromptMessage(CharSequence prompt) {
            P.mEditorPrompt = prompt;
            return this;
        }

        public Builder setEditorText(int textId) {
            P.mEditorText = P.mContext.getResources().getText(textId);
            return this;
        }

        public Builder setEditorText(CharSequence text) {
            P.mEditorText = text;
            return this;
        }

        public Builder setEditorTextWatcher(TextWatcher watcher) {
            P.mEditorWatcher = watcher;
            return this;
        }

        /**
         * Passes a null icon message, which also clears any icon message set earlier; mIconHint is
         * left untouched.
         */
        public Builder setIcon(int iconId) {
            Drawable icon = P.mContext.getResources().getDrawable(iconId);
            setIcon(icon, null);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            setIcon(icon, null);
            return this;
        }

        public Builder setIcon(Drawable icon, CharSequence message) {
            P.mIcon = icon;
            P.mIconMessage = message;
            return this;
        }

        /**
         * Leaves mIconHint as it was; only the three-argument forms set the hint.
         */
        public Builder setIcon(int iconId, int messageId) {
            P.mIcon = P.mContext.getResources().getDrawable(iconId);
            P.mIconMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setIcon(int iconId, int messageId, int hintId) {
            P.mIcon = P.mContext.getResources().getDrawable(iconId);
            P.mIconMessage = P.mContext.getText(messageId);
            P.mIconHint = P.mContext.getText(hintId);
            return this;
        }

        public Builder setIcon(Drawable icon, CharSequence message, CharSequence hint) {
            P.mIcon = icon;
            P.mIconMessage = message;
            P.mIconHint = hint;
            return this;
        }

        public Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        public Builder setMessageDialogType(int type) {
            if (!(type < TYPE_WARNING || type > TYPE_PERMISSION)) {
                P.mType = type;
            }
            return this;
        }

        /**
         * Marks the list as multi-choice. The checkedItems array is stored as passed, not copied
         * here.
         */
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                                           final DialogInterface.OnMultiChoiceClickListener listener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnCheckboxClickListener = listener;
            P.mCheckedItems = checkedItems;
            P.mIsMultiChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           final DialogInterface.OnMultiChoiceClickListener listener) {
            P.mItems = items;
            P.mOnCheckboxClickListener = listener;
            P.mCheckedItems = checkedItems;
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Cursor form: the checked state is read from the isCheckedColumn column instead of from a
         * boolean array.
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                                           final DialogInterface.OnMultiChoiceClickListener listener) {
            P.mCursor = cursor;
            P.mOnCheckboxClickListener = listener;
            P.mIsCheckedColumn = isCheckedColumn;
            P.mLabelColumn = labelColumn;
            P.mIsMultiChoice = true;
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = P.mContext.getText(textId);
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            P.mOnCancelListener = listener;
            return this;
        }

        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            P.mCheckBoxListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            P.mOnDismissListener = listener;
            return this;
        }

        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
            P.mOnItemSelectedListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            P.mOnKeyListener = listener;
            return this;
        }

        public Builder setPairedItems(int titles, int messages) {
            return setPairedItems(titles, messages, MessageDialog.ITEM_HIGHLIGHT_NOTHING);
        }

        public Builder setPairedItems(int titles, int messages, int highlight) {
            // A resource id of 0 or less skips that array and leaves any earlier titles or
            // messages in place, while the highlight is always replaced.
            if (titles > 0) {
                P.mItemsTitle = P.mContext.getResources().getTextArray(titles);
            }
            if (messages > 0) {
                P.mItemsMessage = P.mContext.getResources().getTextArray(messages);
            }
            P.mItemHighlight = highlight;
            return this;
        }

        public Builder setPairedItems(CharSequence[] titles, CharSequence[] messages) {
            return setPairedItems(titles, messages, MessageDialog.ITEM_HIGHLIGHT_NOTHING);
        }

        public Builder setPairedItems(CharSequence[] titles, CharSequence[] messages, int highlight) {
            P.mItemsTitle = titles;
            P.mItemsMessage = messages;
            P.mItemHighlight = highlight;
            return this;
        }

        public Builder setPairedItems(PairedItemListAdapter adapter) {
            return setPairedItems(adapter, MessageDialog.ITEM_HIGHLIGHT_NOTHING);
        }

        public Builder setPairedItems(PairedItemListAdapter adapter, int highlight) {
            P.mPairedAdapter = adapter;
            P.mItemHighlight = highlight;
            return this;
        }

        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Sets the single-choice flag. The items and click listener share fields with setItems, so
         * mixing those calls keeps only the last values.
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                                            final DialogInterface.OnClickListener listener) {
            P.mCursor = cursor;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mLabelColumn = labelColumn;
            P.mIsSingleChoice = true;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        public Builder setTitle(int resId) {
            P.mTitle = P.mContext.getText(resId);
            return this;
        }

        public Builder setTitleIcon(Drawable titleIcon) {
            P.mTitleIcon = titleIcon;
            return this;
        }

        public Builder setTitleIcon(int iconId) {
            P.mTitleIconId = iconId;
            return this;
        }

        public Builder setTitleIconAttribute(int attr) {
            TypedValue tv = new TypedValue();
            // Resolves the attribute against the themed context, and the resulting resource id
            // replaces any earlier setTitleIcon(int) value.
            P.mContext.getTheme().resolveAttribute(attr, tv, true);
            P.mTitleIconId = tv.resourceId;
            return this;
        }

        public Builder setView(int layoutResId) {
            // The two setView forms exclude each other: a layout id clears the view, and a view
            // resets the layout id to 0.
            P.mView = null;
            P.mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setView(View view) {
            P.mView = view;
            P.mViewLayoutResId = 0;
            return this;
        }

        /**
         * Creates and shows in one step, returning the dialog so the caller can dismiss or query
         * it later.
         */
        public MessageDialog show() {
            MessageDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public MessageDialog create() {
            // Always uses the cancelable constructor; cancellation is then controlled by
            // setCancelable with the collected flag.
            MessageDialog dialog = new MessageDialog(P.mContext, mTheme, true);
            P.apply((MessageController) dialog.mController);
            dialog.setCancelable(P.mCancelable);
            // Touch-outside cancel is turned on only for cancelable dialogs and is never turned
            // off here.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            // A null key listener is not passed on, whereas the cancel and dismiss listeners are
            // set even when they are null.
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }

            // The Builder's centering value holds unless show() later overrides it for text-input
            // or pad layouts.
            dialog.setDialogCenter(P.mIsDialogCenter);
            // The parent context is the caller's original, unthemed context, which the centered
            // and PC-mode sizing code reads display metrics from.
            dialog.setParentContext(P.mParentContext);
            return dialog;
        }

    }

    /**
     * Callback for the clickable texts of a description set through the three-argument
     * setDescription.
     */
    public interface OnDescriptionClickableTextListener {
        void onClickableTextClicked(View view, CharSequence text, CharSequence textClicked);
    }

}
