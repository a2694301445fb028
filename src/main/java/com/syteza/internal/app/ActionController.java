/*
 * Configures and fills an action-style dialog. The constructor reads layouts and size limits from
 * the theme. ActionParams.apply then copies builder settings into the controller and picks one of
 * two list sources. installContent and setupTitle adjust the message and title views after the
 * base controller has built them. A list comes either from a MenuBuilder that a MenuAdapter
 * populates, shown through ZuiMenuListAdapter with this controller as click listener, or from
 * plain option strings in an ArrayAdapter. Clicks on menu rows reach onClick, and postStop tells
 * the internal adapter the dialog closed.
 */
package com.syteza.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import zui.app.ActionDialog;
import com.syteza.net.R;
import zui.widget.ZuiMenuListAdapter;

public class ActionController extends DialogController implements DialogInterface.OnClickListener {

    private static final int DEFAULT_SCREEN_WIDTH = 1080;
    /**
     * These limits are static, so every construction overwrites them for all instances, and they
     * hold the values read most recently.
     */
    private static int MAX_HEIGHT;
    private static int MAX_HORIZONTAL_HEIGHT;
    private static int TITLE_WIDTH;

    private int mMessageTitleTextAppearance;
    /**
     * Read from dialogMinWidthMajor with a 1080 px fallback and exposed through
     * getAllowedHorizontalMaxWidth.
     */
    private int mHorizontalMaxWidth;
    private int mCenterDialogWidth;
    private int mCenterDialogMaxHeight;
    private int mCenterDialogMaxHorizontalHeight;

    private int mMaxHeight;
    protected int mOptionListLayout;
    protected int mOptionListitemLayout;
    private MenuBuilder mMenu;
    private ActionDialog.MenuAdapter mMenuAdapter;
    private ZuiMenuListAdapter mInternalAdapter;

    /**
     * Set from ActionParams; true makes setupTitle apply line-feed handling to the title instead
     * of capping its line count.
     */
    public boolean mMessageTitle;
    public boolean mShowTitleDivider;
    

    /**
     * Resolves layouts and dimensions from the ActionDialog styleable under actionDialogStyle,
     * falling back to built-in resources; supportTopButton only chooses which dialog layout is
     * used.
     */
    public ActionController(Context context, DialogInterface dialogInterface, Window window, boolean supportTopButton) {
        super(context, dialogInterface, window);
        final TypedArray ta = context.obtainStyledAttributes(
                null, R.styleable.ActionDialog, R.attr.actionDialogStyle, 0);
        if (supportTopButton) {
            mLayout = ta.getResourceId(R.styleable.ActionDialog_topButtonLayout,
                    R.layout.action_dialog_top_button);
        }else{
            mLayout = ta.getResourceId(R.styleable.ActionDialog_android_layout, R.layout.action_dialog);
        }
        mListItemLayout = ta.getResourceId(R.styleable.ActionDialog_listItemLayoutX,
                R.layout.select_dialog_item_center_alignment);
        mListDivider = ta.getDrawable(R.styleable.ActionDialog_android_listDivider);
        mHorizontalMaxWidth = ta.getDimensionPixelSize(R.styleable.ActionDialog_dialogMinWidthMajor, DEFAULT_SCREEN_WIDTH);
        mMessageTitleTextAppearance = ta.getResourceId(
                R.styleable.ActionDialog_messageTitleTextAppearance,
                R.style.TextAppearance_Zui_ActionDialogMessageTitle);
        TITLE_WIDTH = ta.getDimensionPixelSize(R.styleable.ActionDialog_messageTitleWidth,
                context.getResources().getDimensionPixelSize(R.dimen.action_dialog_message_title_width_zui));
        mCenterDialogMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui);
        mCenterDialogMaxHorizontalHeight = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_max_height_zui_horizontal);
        mCenterDialogWidth = context.getResources().getDimensionPixelSize(R.dimen.center_dialog_width_zui);
        mOptionListLayout = R.layout.select_dialog_option_zui;
        mOptionListitemLayout = R.layout.select_dialog_item_option_zui;
        // Created after mListItemLayout is known, so menu rows use the same item layout as other
        // lists.
        mInternalAdapter = new ZuiMenuListAdapter(context, mListItemLayout);
        // Recycled only after every styled value has been read, because the TypedArray must not be
        // used after this call.
        ta.recycle();
        mDisableAutoVerticalBtn = false;
        MAX_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.action_dialog_max_height_zui);
        MAX_HORIZONTAL_HEIGHT= context.getResources().getDimensionPixelSize(R.dimen.action_dialog_max_height_zui_horizontal);
    }

    public int getAllowedHorizontalMaxWidth() {
        return mHorizontalMaxWidth;
    }

    @Override
    public int getAllowedMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public int getAllowedMaxHorizontalHeight() {
        return MAX_HORIZONTAL_HEIGHT;
    }

    public int getCenterDialogMaxHeight(){
        return mCenterDialogMaxHeight;
    }

    public int getCenterDialogMaxHorizontalHeight() {
        return mCenterDialogMaxHorizontalHeight;
    }

    public int getCenterDialogWidth(){
        return mCenterDialogWidth;
    }

    @Override
    public void installContent() {
        super.installContent();
        // Runs after the base class has built the view tree, so the panels and mMessageView can be
        // looked up and adjusted here.
        final ViewGroup parentPanel = (ViewGroup) mWindow.findViewById(R.id.parentPanel);
        final ViewGroup contentPanel = (ViewGroup) parentPanel.findViewById(R.id.contentPanel);
        final View emptyView = contentPanel.findViewById(android.R.id.empty);

        // If the message isn't set, it hides the message view.
        if (mMessage != null && mMessage.length() > 0) { 
            mMessageView.setText(mMessage);
            adjustTextAlignment(mMessageView, mMessage, TEXTVIEW_MAX_WIDTH);
            mMessageView.setVisibility(View.VISIBLE);
            // A message without a title gets the title minimum height; when a title exists, the
            // empty view is made visible instead.
            if (TextUtils.isEmpty(mTitle)) {
                mMessageView.setMinHeight(mContext.getResources().getDimensionPixelSize(
                        R.dimen.action_dialog_title_min_height_zui));
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            customizeTextViewLineFeed(mMessageView);
        } else {
            // A null or empty message is hidden and also removed from parentPanel.
            mMessageView.setVisibility(View.GONE);
            parentPanel.removeView(mMessageView);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only menu-backed dialogs are handled here, and a position at or past the menu size is
        // ignored.
        if (mMenuAdapter != null && mMenu != null && which < mMenu.size()) {
            // A true result means the internal adapter handled the row itself; the dialog is then
            // shown again through mHandler 10 ms later, and the MenuAdapter is not notified.
            if (mInternalAdapter.onItemSelected(which)) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ActionDialog)mDialogInterface).show();
                    }
                }, 10);
            } else {
                // Otherwise the row position is mapped to its menu id, and the matching MenuItem
                // goes to the MenuAdapter.
                mMenuAdapter.onActionDialogItemSelected(mMenu.findItem(mInternalAdapter.getMenuId(which)));
            }
        }
    }

    /**
     * Lets the internal adapter react to dismissal, but only when ActionParams.apply built a menu.
     */
    public void postStop() {
        if (mMenuAdapter != null && mMenu != null && mInternalAdapter != null) {
            mInternalAdapter.onDismiss();
        }
    }

    /**
     * Passing false leaves mMaxHeight unchanged; true sets it to the center-dialog maximum height.
     */
    public void setDialogCenter(boolean isDialogCenter) {
        if (isDialogCenter) {
            mMaxHeight = mCenterDialogMaxHeight;
        }
    }

    @Override
    protected void setupTitle(ViewGroup contentPanel) {
        super.setupTitle(contentPanel);
        if (!TextUtils.isEmpty(mTitle) && mTitleView!= null) {
            if (mMessageTitle) {
                customizeTextViewLineFeed(mTitleView);
            } else {
                // Limit the number of title lines.
                mTitleView.setMaxLines(mContext.getResources().getInteger(R.integer.action_dialog_title_max_lines));
            }
            // The divider appears only when it was requested, as the option-item branch does, and
            // the layout supplies one.
            if (mShowTitleDivider && mTitleDivider != null) {
                mTitleDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builder-side settings that apply copies into an ActionController; cancelable defaults to
     * true.
     */
    public static class ActionParams extends DialogParams {
        public ActionController mDialog;
        public boolean mMessageTitle = false;
        public ActionDialog.MenuAdapter mMenuAdapter;
        public View mAttachedView;
        public CharSequence[] mOptionItems;
        public boolean mIsDialogCenter;

        public ActionParams(Context context) {
            super(context);
            mCancelable = true;
        }

        /**
         * The order matters. The menu branch sets mAdapter, which keeps the option-item branch
         * from running. super.apply runs last, after mAdapter and mOnClickListener may have been
         * replaced here.
         */
        public void apply(ActionController dialog) {
            dialog.mMessageTitle = mMessageTitle;
            dialog.mMenuAdapter = mMenuAdapter;
            dialog.setDialogCenter(mIsDialogCenter);
            // A menu is built only when neither items nor an adapter were given. The MenuAdapter
            // fills it, receiving mAttachedView. The internal adapter then becomes the list
            // adapter and the controller becomes the click listener, which routes clicks to
            // onClick.
            if (mItems == null && mAdapter == null && mMenuAdapter != null) {
                dialog.mMenu = new MenuBuilder(mContext);
                dialog.mMenuAdapter.onCreateActionDialog(dialog.mMenu, mAttachedView);
                dialog.mInternalAdapter.initMenu(dialog.mMenu);
                mAdapter = dialog.mInternalAdapter;
                mOnClickListener = dialog;
            }
            if (mOptionItems != null && mAdapter == null) {
                // Option items get their own inflated ListView and an ArrayAdapter set directly on
                // the controller rather than on the params adapter.
                final ListView listView = dialog.mListView = (ListView) mInflater
                        .inflate(dialog.mOptionListLayout, null);
                dialog.mAdapter = new ArrayAdapter<CharSequence>(mContext,
                        dialog.mOptionListitemLayout, android.R.id.text1, mOptionItems);
                // Show title divider by default.
                dialog.mShowTitleDivider = true;
                mDialog = dialog;

                // Each item click forwards its position to mOnClickListener and then dismisses the
                // dialog.
                if (mOnClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mOnClickListener.onClick(mDialog.mDialogInterface, position);
                            mDialog.mDialogInterface.dismiss();
                        }
                    });
                }
            }
            super.apply(dialog);
        }
    }


}
