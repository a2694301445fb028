package com.syteza.filemanager.DialogUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.filemanager.utils.R;

import zui.widget.PairedItemListAdapter;

public class FileManagerMessageDialog extends FileManagerBaseDialog {
    public static final int ITEM_HIGHLIGHT_NOTHING = 0;
    public static final int ITEM_HIGHLIGHT_TITLE = 1;
    public static final int ITEM_HIGHLIGHT_MESSAGE = 2;

    public static final int TYPE_WARNING = 0;
    public static final int TYPE_INFORMATION = 1;
    public static final int TYPE_TEXTINPUT = 2;
    public static final int TYPE_PERMISSION = 3;

    private int MAX_MENU_ITEM_COUNT = 9;

    private DisplayMetrics mDm = new DisplayMetrics();

    private int mDialogOffset;

    private boolean mIsDialogCenter;
    private int mMaxHeight;

    public static interface OnDescriptionClickableTextListener {
        void onClickableTextClicked(View widget, CharSequence text, CharSequence clickableText);
    }

    /**
     * The controller is created before anything else because every setter in this class forwards
     * to it. The offset is read once here and reused for every width and position calculation.
     */
    FileManagerMessageDialog(Context context, int theme, boolean createContextWrapper) {
        super(context, theme, R.attr.FmMessageDialogTheme, R.style.file_manager_dialog, createContextWrapper);
        mController = new FileManagerMessageController(getContext(), this, getWindow());
        mDialogOffset = context.getResources().getDimensionPixelSize(R.dimen.bottom_dialog_offset_zui);
        // When no themed wrapper is created, the given context is kept as the parent; the Builder
        // sets the parent itself after create().
        if (!createContextWrapper) {
            setParentContext(context);
        }
    }

    protected FileManagerMessageDialog(Context context) {
        this(context, 0);
    }

    protected FileManagerMessageDialog(Context context, int theme) {
        this(context, theme, true);
    }

    @Override
    public boolean isInLandscape(int rotation) {
        return super.isInLandscape(rotation);
    }

    @Override
    public void setParentContext(Context context) {
        super.setParentContext(context);
    }

    @Override
    public Context getParentContext() {
        return super.getParentContext();
    }

    @Override
    public TextView getTitleView() {
        return super.getTitleView();
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void setButtonsVerticalAligned(boolean isVerticalAligned) {
        super.setButtonsVerticalAligned(isVerticalAligned);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, Message msg) {
        super.setButton(whichButton, text, msg);
    }

    @Override
    public Button getButton(int whichButton) {
        return super.getButton(whichButton);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * set message dialog type
     * @see #TYPE_WARNING
     * @see #TYPE_INFORMATION
     * @see #TYPE_TEXTINPUT
     * @see #TYPE_PERMISSION
     * @param type
     */
    public void setMessageDialogType(int type) {
        // Values outside TYPE_WARNING..TYPE_PERMISSION (0..3) are ignored and the current type is
        // kept.
        if (type >= TYPE_WARNING && type <= TYPE_PERMISSION) {
            ((FileManagerMessageController) mController).setType(type);
        }
    }

    /**
     * set editor text
     * @param text
     */
    public void setEditorText(CharSequence text) {
        ((FileManagerMessageController) mController).setEditorText(text);
    }

    /**
     * get editor text
     */
    public CharSequence getEditorText() {
        return ((FileManagerMessageController) mController).getEditorText();
    }

    /**
     * set editor hint
     * @param hint
     */
    public void setEditorHint(CharSequence hint) {
        ((FileManagerMessageController) mController).setEditorHint(hint);
    }

    /**
     * get editor hint text
     */
    public CharSequence getEditorHintText() {
        return ((FileManagerMessageController) mController).getEditorHintText();
    }

    /**
     * set editor prompt message
     * @param message
     */
    public void setEditorPromptMessage(CharSequence message) {
        ((FileManagerMessageController) mController).setEditorPromptMessage(message);
    }

    /**
     * get editor prompt message
     */
    public CharSequence getEditorPromptText() {
        return ((FileManagerMessageController) mController).getEditorPromptText();
    }

    /**
     * set editor error text
     * @param message
     */
    public void setEditorErrorMessage(CharSequence message) {
        ((FileManagerMessageController) mController).setEditorErrorMessage(message);
    }

    /**
     * get editor error message
     */
    public CharSequence getEditorErrorMessage() {
        return ((FileManagerMessageController) mController).getEditorErrorText();
    }

    /**
     * set editor textWatcher
     * @param textWatcher
     */
    public void setEditorTextWatcher(TextWatcher textWatcher) {
        ((FileManagerMessageController) mController).setEditorTextWatcher(textWatcher);
    }

    /**
     * get editor widget
     */
    public EditText getEditor() {
        return ((FileManagerMessageController) mController).getEditor();
    }

    /**
     * set check message text and initial check status
     * @param message
     * @param isChecked
     */
    public void setCheckMessage(CharSequence message, boolean isChecked) {
        ((FileManagerMessageController) mController).setCheckMessage(message, isChecked);
    }

    /**
     * set checkbox check change listener
     * @param listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        ((FileManagerMessageController) mController).setOnCheckedChangeListener(listener);
    }

    /**
     * get checkbox widget
     */
    public CheckBox getCheckWidget() {
        return ((FileManagerMessageController) mController).getCheckBox();
    }

    /**
     * set icon
     * @param icon
     * @param iconMessage
     */
    public void setIcon(Drawable icon, CharSequence iconMessage) {
        ((FileManagerMessageController) mController).setIcon(icon, iconMessage);
    }

    @Override
    public void show() {
        // The rotation is read before the window is shown, so horizontal mode follows the display
        // orientation at the moment show() is called.
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // The base dialog is shown first, so the decor view and window attributes exist before
        // they are resized and animated below.
        super.show();
        // Horizontal mode is used only for a bottom-anchored dialog in landscape; a centered
        // dialog always keeps the vertical layout, whatever the rotation.
        if (isInLandscape(rotation) && !mIsDialogCenter) {
            ((FileManagerMessageController) mController).setInHorizontalMode(true);
        } else {
            ((FileManagerMessageController) mController).setInHorizontalMode(false);
        }
        // A bottom dialog gets its width, gravity and a list-size based animation; a centered
        // dialog gets a capped width and a single fixed animation.
        if (!mIsDialogCenter) {
            adjustDialogWidthAndGravity();
            setWindowAnimation();
        } else {
            adjustCenterDialogWidth();
            getWindow().setWindowAnimations(R.style.Animation_Zui_Dialog);
        }
        ((FileManagerMessageController) mController).onShow();
    }

    @Override
    public void dismiss() {
        ((FileManagerMessageController) mController).onDismiss();
        super.dismiss();
    }

    private void setWindowAnimation() {
        boolean isLandscape = isInLandscape(mWindowManager.getDefaultDisplay().getRotation());
        int windowAnimationShort = R.style.ActionBarShortMenu;
        int windowAnimationMedium = R.style.ActionBarMediumMenu;
        int windowAnimationLong = R.style.ActionBarLongMenu;
        // In landscape the whole set of three animations is swapped for the landscape variants.
        if (isLandscape) {
            windowAnimationShort = R.style.ActionBarShortMenuForLandscape;
            windowAnimationMedium = R.style.ActionBarMediumMenuForLandscape;
            windowAnimationLong = R.style.ActionBarLongMenuForLandscape;
        }

        // pick the animation by the number of list items; a list without adapter keeps the current one
        ListView listView = getListView();
        // Item counts map to animations as follows: 1 or 2 items use the short one, 3 to 5 the
        // medium one, and 0 or 6 and more the long one.
        int itemCount = 0;
        if (listView != null) {
            if (listView.getAdapter() != null) {
                itemCount = listView.getAdapter().getCount();
                if (itemCount > 0 && itemCount < 3) {
                    getWindow().setWindowAnimations(windowAnimationShort);
                } else if (itemCount >= 3 && itemCount < 6) {
                    getWindow().setWindowAnimations(windowAnimationMedium);
                } else {
                    getWindow().setWindowAnimations(windowAnimationLong);
                }
            }
        } else {
            // With no list view at all, the medium animation is used.
            getWindow().setWindowAnimations(windowAnimationMedium);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The height cap can only be applied once the window has focus, because the decor view
            // must have been laid out for its height to be known.
            adjustDialogHeight();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only when the controller allows it, so a dialog can ignore Back
        // even while it is cancelable.
        if (((FileManagerMessageController)mController).shouldCancelDialog()) {
            cancel();
        }
    }

    @Override
    public void setCancelableOnOrientation(boolean cancelable) {
        super.setCancelableOnOrientation(cancelable);
    }

    public void setShowEmptySpace(boolean showEmptySpace) {
        ((FileManagerMessageController) mController).setShowEmptySpace(showEmptySpace);
    }

    public void setDialogCenter(boolean isDialogCenter) {
        // The flag is kept both here and in the controller: show() reads this copy to choose the
        // layout, and the controller uses its own copy.
        mIsDialogCenter = isDialogCenter;
        ((FileManagerMessageController) mController).setDialogCenter(isDialogCenter);
    }

    /**
     * Anchors the dialog to the bottom of the screen, mDialogOffset above the edge with an inset
     * of mDialogOffset on each side. For example, on a 1080-pixel-wide display with a 40-pixel
     * offset, the width starts at 1000.
     */
    private void adjustDialogWidthAndGravity() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        mWindowManager.getDefaultDisplay().getMetrics(mDm);
        int gravity = Gravity.BOTTOM;
        getWindow().setGravity(gravity);
        // With bottom gravity, y is measured up from the bottom edge, so this lifts the dialog by
        // the offset.
        params.y = mDialogOffset;
        params.width = mDm.widthPixels - mDialogOffset * 2;
        View v = mWindow.getDecorView();
        // The width is narrowed only when the decor view is no wider than the inset width; a wider
        // decor view keeps the full inset width.
        if (v != null && v.getWidth() <= mDm.widthPixels - mDialogOffset * 2) {
            int allowedMaxWidth = 0;
            // The controller limit used depends on whether the display is rotated 90 or 270
            // degrees.
            if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
                allowedMaxWidth = mController.getAllowedMaxHeight();
            } else {
                allowedMaxWidth = ((FileManagerMessageController)mController).getAllowedHorizontalMaxWidth();
            }
            // The window width is the smaller of the controller limit and the inset screen width,
            // so it never exceeds the space between the side offsets.
            if (allowedMaxWidth < mDm.widthPixels - mDialogOffset * 2) {
                params.width = allowedMaxWidth;
            } else {
                params.width = mDm.widthPixels - mDialogOffset * 2;
            }
        }
        getWindow().setAttributes(params);
    }

    /*
     * limit dialog height to the maximum allowed by the controller
     */
    private void adjustDialogHeight() {
        mWindowManager.getDefaultDisplay().getMetrics(mDm);
        View v = mWindow.getDecorView();
        final int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // In landscape the horizontal height limit from the controller is used.
        if (isInLandscape(rotation)) {
            mMaxHeight = mController.getAllowedMaxHorizontalHeight();
        } else {
            mMaxHeight = mController.getAllowedMaxHeight();
        }
        if (v != null && v.getHeight() > mMaxHeight) {
            final WindowManager.LayoutParams params = mWindow.getAttributes();
            params.height = mMaxHeight;
            mWindow.setAttributes(params);
            return;
        }
    }

    /*
     * limit dialog height to 450/516 of the parent context's screen height
     */
    private void adjustPCModeDialogHeight() {
        if (getParentContext() != null) {
            DisplayMetrics dm = getParentContext().getResources().getDisplayMetrics();
            View v = mWindow.getDecorView();
            mMaxHeight = dm.heightPixels * 450 / 516;
            if (v != null && v.getHeight() > mMaxHeight) {
                final WindowManager.LayoutParams params = mWindow.getAttributes();
                params.height = mMaxHeight;
                mWindow.setAttributes(params);
                return;
            }
        }
    }

    /**
     * Sets the width of a centered dialog to the smaller of the controller's center width and the
     * screen width minus the side offsets. The screen width comes from the parent context when one
     * is set, and from the default display otherwise.
     */
    private void adjustCenterDialogWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        mWindowManager.getDefaultDisplay().getMetrics(mDm);
        int allowedMaxWidth = ((FileManagerMessageController) mController).getCenterDialogWidth();
        if (getParentContext() != null) {
            // The parent context's metrics are preferred because the dialog's own display can
            // differ from the one the parent is shown on.
            DisplayMetrics dm = getParentContext().getResources().getDisplayMetrics();
            if (allowedMaxWidth < dm.widthPixels - mDialogOffset * 2) {
                params.width = allowedMaxWidth;
            } else {
                params.width = dm.widthPixels - mDialogOffset * 2;
            }
        } else {
            if (allowedMaxWidth < mDm.widthPixels - mDialogOffset * 2) {
                params.width = allowedMaxWidth;
            } else {
                params.width = mDm.widthPixels - mDialogOffset * 2;
            }
        }
        getWindow().setAttributes(params);
    }

    public static class Builder {
        /**
         * P collects all builder settings; they reach the dialog only through P.apply() in
         * create(). P.mContext is the themed wrapper, while P.mParentContext is the raw context
         * passed in.
         */
        private final FileManagerMessageController.MessageParams P;
        private int mTheme;

        public Builder(Context context) {
            this(context, resolveDialogTheme(context, 0, R.attr.FmMessageDialogTheme, R.style.file_manager_dialog));
        }

        public Builder(Context context, int theme) {
            // The theme is resolved once and stored, so that create() builds the dialog with the
            // same theme the wrapper was given.
            mTheme = resolveDialogTheme(context, theme, R.attr.FmMessageDialogTheme, R.style.file_manager_dialog);
            P = new FileManagerMessageController.MessageParams(
                    new ContextThemeWrapper(context, mTheme));
            P.mParentContext = context;
        }

        public Context getContext() {
            // Returns the themed wrapper, not the context that was passed to the constructor.
            return P.mContext;
        }

        /**
         * set message dialog type
         * @see #TYPE_WARNING
         * @see #TYPE_INFORMATION
         * @see #TYPE_TEXTINPUT
         * @see #TYPE_PERMISSION
         * @param type
         */
        public Builder setMessageDialogType(int type) {
            // Values outside TYPE_WARNING..TYPE_PERMISSION are ignored and the earlier type stays
            // in P.
            if (type >= TYPE_WARNING && type <= TYPE_PERMISSION) {
                P.mType = type;
            }
            return this;
        }

        /**
         * Set the title using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        /**
         * Set the title displayed in the dialog.
         *
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        /**
         * add an title icon next to title
         * @param iconId icon resource id
         */
        public Builder setTitleIcon(int iconId) {
            P.mTitleIconId = iconId;
            return this;
        }

        /**
         * add an title icon next to title
         * @param icon
         */
        public Builder setTitleIcon(Drawable icon) {
            P.mTitleIcon = icon;
            return this;
        }

        /**
         * add an title icon next to title
         * @param attrId
         */
        public Builder setTitleIconAttribute(int attrId) {
            // Resolves the attribute against the themed context. If it cannot be resolved,
            // out.resourceId stays 0.
            TypedValue out = new TypedValue();
            P.mContext.getTheme().resolveAttribute(attrId, out, true);
            P.mTitleIconId = out.resourceId;
            return this;
        }

        /**
         * Set the title using the custom {@link android.view.View} to be the title.
         *
         * @param customTitleView The custom {@link android.view.View} to use as the title.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setCustomTitle(View customTitleView) {
            P.mCustomTitleView = customTitleView;
            return this;
        }

        /**
         * Set a positive button and its listener
         * @param textId
         * @param listener
         */
        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = P.mContext.getText(textId);
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a positive button and its listener
         * @param text
         * @param listener
         */
        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        /**
         * Set a negative button and its listener
         * @param textId
         * @param listener
         */
        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = P.mContext.getText(textId);
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a negative button and its listener
         * @param text
         * @param listener
         */
        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Set a neutral button and its listener
         * @param textId
         * @param listener
         */
        public Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = P.mContext.getText(textId);
            P.mNeutralButtonListener = listener;
            return this;
        }

        /**
         * Set a neutral button and its listener
         * @param text
         * @param listener
         */
        public Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setButtonsVerticalAligned(boolean isVerticalAligned) {
            P.mIsVerticalBtn = isVerticalAligned;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is dismissed for any reason.
         *
         * @param onDismissListener the listener to be called
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            P.mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * Sets the callback that will be called if a key is dispatched to the dialog.
         *
         * @param onKeyListener the listener to be called
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            P.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not. A cancelable dialog is also
         * canceled on touch outside.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         *
         * @see #setCancelable(boolean)
         * @see #setOnDismissListener(DialogInterface.OnDismissListener)
         *
         * @param onCancelListener the listener to be called if the dialog is canceled.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            P.mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * Set a customized layout to show in the contentView of dialog.
         * @param layoutResId
         */
        public Builder setView(int layoutResId) {
            // A layout id and a view are mutually exclusive: setting one clears the other, so the
            // last call wins.
            P.mView = null;
            P.mViewLayoutResId = layoutResId;
            return this;
        }

        /**
         * Set a customized view to show in the contentView of dialog.
         * @param view
         */
        public Builder setView(View view) {
            // Clearing the layout id makes the given view take effect instead of any layout set
            // earlier.
            P.mView = view;
            P.mViewLayoutResId = 0;
            return this;
        }

        /**
         * Sets a list of items to be displayed in the dialog.
         *
         * @param itemsId the resource id of an array i.e. R.array.foo
         * @param listener the listener to handle events on the items.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
            // Items, adapter and cursor setters all share P.mOnClickListener, so the last list
            // setter called decides which listener is used.
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items to be displayed in the dialog.
         *
         * @param items the items to be displayed.
         * @param listener the listener to handle events on the items.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link ListAdapter}, to
         * be displayed in the dialog.
         *
         * @param adapter the {@link ListAdapter} to supply the list of items
         * @param listener the listener to handle events on the items.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            return this;
        }

        public Builder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener,
                String labelColumn) {
            P.mCursor = cursor;
            P.mLabelColumn = labelColumn;
            P.mOnClickListener = listener;
            return this;
        }

        /**
         * Set a list of multi choice items to be displayed in the dialog as the content, you will
         * be notified of the clicked item via the supplied listener.
         *
         * @param itemsId the resource id of an array i.e. R.array.foo
         * @param checkedItems specifies which items are checked.
         * @param listener notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnCheckboxClickListener = listener;
            P.mCheckedItems = checkedItems;
            // Sets the multi-choice flag but does not clear mIsSingleChoice or mAdapter, so
            // combining list setters leaves several fields set at once.
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Set a list of multi choice items to be displayed in the dialog as the content, you will
         * be notified of the clicked item via the supplied listener.
         *
         * @param items the text of the items to be displayed in the list.
         * @param checkedItems specifies which items are checked.
         * @param listener notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            P.mItems = items;
            P.mOnCheckboxClickListener = listener;
            P.mCheckedItems = checkedItems;
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Set a list of multi choice items to be displayed in the dialog as the content, you will
         * be notified of the clicked item via the supplied listener.
         *
         * @param cursor the cursor used to provide the items.
         * @param isCheckedColumn specifies the column name on the cursor to use to determine
         *        whether a checkbox is checked or not.
         * @param labelColumn The column name on the cursor containing the string to display in the
         *        label.
         * @param listener notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
                String labelColumn, final DialogInterface.OnMultiChoiceClickListener listener) {
            P.mCursor = cursor;
            P.mOnCheckboxClickListener = listener;
            P.mIsCheckedColumn = isCheckedColumn;
            P.mLabelColumn = labelColumn;
            P.mIsMultiChoice = true;
            return this;
        }

        /**
         * Sets a list of items to be displayed in the dialog as single choice items, the
         * selected item will be the value specified by the checkedItem parameter.
         *
         * @param itemsId the resource id of an array i.e. R.array.foo
         * @param checkedItem specifies which item is checked.
         * @param listener notifies the context when the selection changes.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            P.mItems = P.mContext.getResources().getTextArray(itemsId);
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            // checkedItem is stored as given; it is not checked against the number of items.
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of single choice items to be displayed in the dialog as the content, you will
         * be notified of the clicked item via the supplied listener.
         *
         * @param cursor the cursor to retrieve the items from.
         * @param checkedItem specifies which item is checked.
         * @param labelColumn The column name on the cursor containing the string to display in the
         *        label.
         * @param listener notified when an item on the list is clicked.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                final DialogInterface.OnClickListener listener) {
            P.mCursor = cursor;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mLabelColumn = labelColumn;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Set a list of items, supplied by the given {@link ListAdapter}, to be displayed in the
         * dialog as single choice items. The selected item will be the value specified by the
         * checkedItem parameter.
         *
         * @param adapter the {@link ListAdapter} to supply the list of items
         * @param checkedItem specifies which item is checked.
         * @param listener notifies the context when the selection changes.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            P.mAdapter = adapter;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            P.mCheckedItem = checkedItem;
            P.mIsSingleChoice = true;
            return this;
        }

        /**
         * Sets the callback that will be called if an item in the list (set using setAdapter) is selected.
         *
         * @param onItemSelectedListener the listener to be called if an item is selected.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
            P.mOnItemSelectedListener = onItemSelectedListener;
            return this;
        }

        /**
         * Sets paired title and message items, read from array resources, as the content of the
         * dialog. A resource id that is not positive is ignored.
         * @param itemsTitleId
         * @param itemsMessageId
         * @param position one of {@link #ITEM_HIGHLIGHT_NOTHING}, {@link #ITEM_HIGHLIGHT_TITLE},
         *        {@link #ITEM_HIGHLIGHT_MESSAGE}
         * @return this.
         */
        public Builder setPairedItems(int itemsTitleId, int itemsMessageId, int position) {
            // A non-positive resource id leaves the previous title array in P untouched, so only
            // one of the two arrays can be replaced.
            if (itemsTitleId > 0) {
                P.mItemsTitle = P.mContext.getResources().getTextArray(itemsTitleId);
            }
            if (itemsMessageId > 0) {
                P.mItemsMessage = P.mContext.getResources().getTextArray(itemsMessageId);
            }
            // The highlight position is stored without checking it against the ITEM_HIGHLIGHT
            // constants.
            P.mItemHighlight = position;
            return this;
        }

        /**
         * Sets paired title and message items as the content of the dialog.
         * @param itemsTitle
         * @param itemsMessage
         * @param position one of {@link #ITEM_HIGHLIGHT_NOTHING}, {@link #ITEM_HIGHLIGHT_TITLE},
         *        {@link #ITEM_HIGHLIGHT_MESSAGE}
         * @return this.
         */
        public Builder setPairedItems(CharSequence[] itemsTitle, CharSequence[] itemsMessage, int position) {
            P.mItemsTitle = itemsTitle;
            P.mItemsMessage = itemsMessage;
            P.mItemHighlight = position;
            return this;
        }

        /**
         * Sets paired items supplied by the given {@link zui.widget.PairedItemListAdapter}.
         * @param adapter
         * @param position one of {@link #ITEM_HIGHLIGHT_NOTHING}, {@link #ITEM_HIGHLIGHT_TITLE},
         *        {@link #ITEM_HIGHLIGHT_MESSAGE}
         * @return this.
         */
        public Builder setPairedItems(PairedItemListAdapter adapter, int position) {
            P.mPairedAdapter = adapter;
            P.mItemHighlight = position;
            return this;
        }

        /**
         * Sets paired title and message items, read from array resources, without highlighting.
         * @param itemsTitleId
         * @param itemsMessageId
         * @return this.
         */
        public Builder setPairedItems(int itemsTitleId, int itemsMessageId) {
            // 0 is ITEM_HIGHLIGHT_NOTHING.
            return setPairedItems(itemsTitleId, itemsMessageId, 0);
        }

        /**
         * Sets paired title and message items without highlighting.
         * @param itemsTitle
         * @param itemsMessage
         * @return this.
         */
        public Builder setPairedItems(CharSequence[] itemsTitle, CharSequence[] itemsMessage) {
            return setPairedItems(itemsTitle, itemsMessage, 0);
        }

        /**
         * Sets paired items supplied by the given adapter without highlighting.
         * @param adapter
         * @return this.
         */
        public Builder setPairedItems(PairedItemListAdapter adapter) {
            return setPairedItems(adapter, 0);
        }

        public Builder setEditorText(CharSequence text) {
            P.mEditorText = text;
            return this;
        }

        public Builder setEditorText(int resId) {
            P.mEditorText = P.mContext.getResources().getText(resId);
            return this;
        }

        public Builder setEditorHint(CharSequence text) {
            P.mEditorHint = text;
            return this;
        }

        public Builder setEditorHint(int resId) {
            P.mEditorHint = P.mContext.getResources().getText(resId);
            return this;
        }

        public Builder setEditorPromptMessage(CharSequence text) {
            P.mEditorPrompt = text;
            return this;
        }

        public Builder setEditorPromptMessage(int resId) {
            P.mEditorPrompt = P.mContext.getResources().getText(resId);
            return this;
        }

        public Builder setEditorErrorMessage(int resId) {
            P.mEditorError = P.mContext.getResources().getText(resId);
            return this;
        }

        public Builder setEditorErrorMessage(CharSequence text) {
            P.mEditorError = text;
            return this;
        }

        public Builder setEditorTextWatcher(TextWatcher watcher) {
            P.mEditorWatcher = watcher;
            return this;
        }

        /**
         * Set the message to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMessage(int messageId) {
            P.mMessage = P.mContext.getText(messageId);
            return this;
        }

        /**
         * Set the message to display.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        /**
         * Set check message text and it's initial state.
         *
         * @param messageId
         * @param isChecked
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setCheckMessage(int messageId, boolean isChecked) {
            P.mCheckMessage = P.mContext.getText(messageId);
            P.mIsChecked = isChecked;
            return this;
        }

        /**
         * Set check message text and it's initial state.
         *
         * @param message
         * @param isChecked
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setCheckMessage(CharSequence message, boolean isChecked) {
            P.mCheckMessage = message;
            P.mIsChecked = isChecked;
            return this;
        }

        /**
         * Set checkbox on check change listener
         * @param listener
         */
        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            P.mCheckBoxListener = listener;
            return this;
        }

        /**
         * Set the Icon to display using the given resource id.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setIcon(int iconId) {
            // Clears any earlier icon message, because the two-argument form writes null into it.
            setIcon(P.mContext.getResources().getDrawable(iconId), null);
            return this;
        }

        /**
         * Set the Icon to display.
         *
         * @param icon {@link Drawable} to be used.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setIcon(Drawable icon) {
            setIcon(icon, null);
            return this;
        }

        /**
         * Sets the icon and its message but leaves any earlier icon hint in place.
         */
        public Builder setIcon(int iconId, int iconMsgResId) {
            P.mIcon = P.mContext.getResources().getDrawable(iconId);
            P.mIconMessage = P.mContext.getText(iconMsgResId);
            return this;
        }

        public Builder setIcon(Drawable icon, CharSequence iconMessage) {
            P.mIcon = icon;
            P.mIconMessage = iconMessage;
            return this;
        }

        public Builder setIcon(int iconId, int iconMsgResId, int iconHintResId) {
            P.mIcon = P.mContext.getResources().getDrawable(iconId);
            P.mIconMessage = P.mContext.getText(iconMsgResId);
            P.mIconHint = P.mContext.getText(iconHintResId);
            return this;
        }

        public Builder setIcon(Drawable icon, CharSequence iconMessage,
                CharSequence iconHint) {
            P.mIcon = icon;
            P.mIconMessage = iconMessage;
            P.mIconHint = iconHint;
            return this;
        }

        public Builder enableCustomizedLineFeed(boolean lineFeed) {
            P.mCustomizedLF = lineFeed;
            return this;
        }

        public Builder setDialogCenter(boolean dialogCenter) {
            P.mIsDialogCenter = dialogCenter;
            return this;
        }

        public Builder hideButtonPanelDivider(boolean hideBtnPanelDivider) {
            P.mHideBtnPanelDivider = hideBtnPanelDivider;
            return this;
        }

        public Builder addGroup(CharSequence groupTitle, int groupId) {
            // Negative group ids are ignored silently and the builder is returned unchanged.
            if (groupId > -1) {
                P.addGroup(groupTitle, groupId);
            }
            return this;
        }

        public Builder addGroup(int groupResId, int groupId) {
            return addGroup(P.mContext.getText(groupResId), groupId);
        }

        public Builder addPairedItem2Group(int groupId, CharSequence pairTitle, CharSequence pairMessage, Drawable pairIcon) {
            // Items for a negative group id are dropped. Whether the group must have been added
            // first is decided by P.addItemToGroup.
            if (groupId > -1) {
                P.addItemToGroup(groupId, pairTitle, pairMessage, pairIcon);
            }
            return this;
        }

        /**
         * Set description string without clickable texts or click listener.
         * @param descriptionText description string to be shown in description section of dialog
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setDescription(CharSequence descriptionText) {
            // Clears clickable texts and the listener, so a description set earlier with click
            // handling does not carry over.
            P.mDescriptionItem.mText = descriptionText;
            P.mDescriptionItem.mClickableTexts = null;
            P.mDescriptionItem.mClickListener = null;
            return this;
        }

        /**
         * Set description string, with custom click response.
         * @param descriptionText description string to be shown in description section of dialog
         * @param clickableTexts a list of text in descriptionText that will respond to click event.
         * @param listener a listener that will be triggered when the description text is clicked.
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setDescription(CharSequence descriptionText, CharSequence[] clickableTexts, OnDescriptionClickableTextListener listener) {
            P.mDescriptionItem.mText = descriptionText;
            P.mDescriptionItem.mClickableTexts = clickableTexts;
            P.mDescriptionItem.mClickListener = listener;
            return this;
        }

        /**
         * Creates a {@link FileManagerMessageDialog} with the arguments supplied to this builder.
         * It does not show the dialog. Use {@link #show()} to create and display it.
         */
        public FileManagerMessageDialog create() {
            // The dialog is always built with a wrapper (true), so the parent context has to be
            // set explicitly at the end of this method.
            final FileManagerMessageDialog dialog = new FileManagerMessageDialog(P.mContext, mTheme, true);
            // The params are applied before the cancel, dismiss and placement settings below, so
            // these calls act on a fully populated controller.
            P.apply((FileManagerMessageController) dialog.mController);
            dialog.setCancelable(P.mCancelable);
            // Any cancelable dialog is also cancelled by a touch outside it; a non-cancelable one
            // keeps the default touch behaviour.
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            // The key listener is set only when one was given, so an absent listener never
            // overwrites one installed by default.
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            // This must run before show(), which reads mIsDialogCenter to choose between the
            // bottom and centered layouts.
            dialog.setDialogCenter(P.mIsDialogCenter);
            // This replaces the parent the dialog constructor derived from the themed context with
            // the raw context given to the Builder.
            dialog.setParentContext(P.mParentContext);
            return dialog;
        }

        /**
         * Creates a {@link FileManagerMessageDialog} with the arguments supplied to this builder
         * and shows it.
         */
        public FileManagerMessageDialog show() {
            // The dialog is created first and then shown, so all settings are applied before
            // show() sizes the window.
            FileManagerMessageDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
