/*
 * Extends the AppCompat Toolbar to apply its own title and subtitle text styles, to open a
 * FloatDialog from the overflow button in place of the default overflow menu, and, when the
 * isHorizontal theme flag is set, to place title and subtitle side by side in landscape. The
 * toolbar's internal child views are found after super.onLayout by a breadth-first search,
 * matching content description or displayed text. Two boolean flags make the overflow and
 * navigation changes run once each. The inner MenuPresenter captures the menu's action items on
 * the first layout where the overflow button is found, and fills the popup with the other items.
 */
package zui.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

import zui.app.FloatDialog;
import zui.platform.R;

public class ZuiAppcompatToolbar extends Toolbar {
    private static final String TAG = ZuiAppcompatToolbar.class.getSimpleName();
    /**
     * These are static, so they are shared by every instance, and each constructor overwrites
     * them; the values from the most recently built toolbar apply to all toolbars.
     */
    private static int POPUP_MENU_HORIZONTAL_OFFSET;
    private static String OVERFLOW_BUTTON_DESCRIPTION;
    private static int TITLE_SUBTITLE_PADDING;
    /**
     * Make sure the overflow listener and the navigation background are applied only once, on the
     * first layout pass that finds the view.
     */
    private boolean mIsOverflowBtnOverrided;
    private boolean mIsHorizon;
    private boolean mIsNavigationBtnModified;
    private OverFlowButtonClickListener mOverFlowBtnListener;
    private MenuPresenter mMenuPresenter;
    private Context mContext;
    private WindowManager mWindowManager;
    private AppCompatImageView mOverflowMenuBtn;
    private AppCompatTextView mTitleView;
    private AppCompatTextView mSubtitleView;
    private CharSequence mNavBtnDescription;
    private OnMenuItemClickListener mMenuItemClickListener;
    /**
     * Bound to the looper of the thread that builds the view, so posted work runs after the
     * current layout pass ends.
     */
    private Handler mHandler = new Handler();

    public ZuiAppcompatToolbar(Context context) {
        this(context, null);
    }

    public ZuiAppcompatToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    /**
     * The isHorizontal flag is read through defStyleAttr, and it decides which dimension becomes
     * the popup's horizontal offset.
     */
    public ZuiAppcompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.Theme_Zui, defStyleAttr, 0);
        boolean b = typedArray.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        mIsHorizon = b;
        typedArray.recycle();

        if (b) {
            POPUP_MENU_HORIZONTAL_OFFSET = context.getResources().getDimensionPixelSize(R.dimen.actionbar_popupmenu_overflow_dropdown_horizontal_offset_horizontal);
        } else {
            POPUP_MENU_HORIZONTAL_OFFSET = context.getResources().getDimensionPixelSize(R.dimen.actionbar_popupmenu_overflow_dropdown_horizontal_offset);

        }
        // Must run after mContext is assigned, since the text appearance calls read it.
        this.customizeToZuiStyle();
        mOverFlowBtnListener = new OverFlowButtonClickListener();
        mMenuPresenter = new MenuPresenter();
        // Loaded here, before any onLayout, because findOverflowMenuButton matches views against
        // this string.
        OVERFLOW_BUTTON_DESCRIPTION = context.getResources().getString(R.string.action_menu_overflow_description);
        TITLE_SUBTITLE_PADDING = context.getResources().getDimensionPixelSize(R.dimen.action_bar_title_subtitle_horizontal_padding);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void customizeToZuiStyle() {
        setTitleMarginStart(0);
        setTitleTextAppearance(mContext, R.style.TextAppearance_Zui_Widget_Toolbar_Title);
        setSubtitleTextAppearance(mContext, R.style.TextAppearance_Zui_Widget_Toolbar_Subtitle);
    }

    /**
     * Looks up the navigation button by the stored description and gives it a transparent
     * background. onLayout calls it only when mNavBtnDescription is non-null, which the
     * description search requires.
     */
    private void customizeNatigationButton() {
        AppCompatImageButton button = findNavigationButton();
        if (button != null) {
            button.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        }
    }

    /**
     * Resets the flag so a new description is applied again on the next layout. A null description
     * clears it and skips that step. A non-null one sets left padding to zero, keeps the other
     * three sides, and removes the content inset next to the navigation button.
     */
    private void adjustLayoutForNavigationButton(CharSequence charSequence) {
        mNavBtnDescription = null;
        mIsNavigationBtnModified = false;
        if (charSequence != null) {
            setPadding(0, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
            setContentInsetStartWithNavigation(0);
            mNavBtnDescription = charSequence;
        }
    }

    @Override
    public void setNavigationContentDescription(@Nullable CharSequence description) {
        super.setNavigationContentDescription(description);
        adjustLayoutForNavigationButton(description);
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        super.setNavigationContentDescription(resId);
        // A resource id of 0 counts as clearing the description.
        CharSequence description = resId != 0 ? mContext.getResources().getString(resId) : null;
        adjustLayoutForNavigationButton(description);
    }

    /**
     * super.onLayout runs first so Toolbar has added and placed its children before they are
     * searched. The overflow button lookup repeats on each pass until it succeeds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOverflowMenuBtn == null) {
            mOverflowMenuBtn = findOverflowMenuButton();
        }
        if (mOverflowMenuBtn != null && !mIsOverflowBtnOverrided) {
            overrideOverflowFlowMenu(mOverflowMenuBtn);
            mIsOverflowBtnOverrided = true;
        }
        if (null != mNavBtnDescription && !mIsNavigationBtnModified) {
            customizeNatigationButton();
            mIsNavigationBtnModified = true;
        }
        if (mIsHorizon) {
            if (mTitleView == null) {
                mTitleView = findTitleView();
            }
            if (mSubtitleView == null) {
                mSubtitleView = findSubTitleView();
            }

            if (mTitleView != null) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_title_zui_toolbar_horizontal));
            }
            // Runs only when both title and subtitle are non-empty, and is posted so
            // relayoutTitleView overrides the positions just set by super.onLayout. A new post is
            // made on every layout pass.
            if (!TextUtils.isEmpty(getSubtitle()) && !TextUtils.isEmpty(getTitle())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        relayoutTitleView();
                    }
                });
            }
        }

    }

    /**
     * Acts only at rotations 90 and 270. It centers the title vertically inside the padded height
     * and keeps its left and right edges, then places the subtitle beside it. Example: height 56
     * with top and bottom padding of 4 gives a usable height of 48; a title measured at 24 gets
     * top 4 + (48 - 24) / 2 = 16 and bottom 40.
     */
    private void relayoutTitleView() {
        if (mTitleView == null || mSubtitleView == null) {
            return;
        }
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            //observe title with subtitle situation
            boolean isLayoutRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            //calculate valid drawing height
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int validDrawingHeight = getHeight() - paddingTop - paddingBottom;
            //calculate new title drawing coordinates
            int italicsTop = paddingTop + (validDrawingHeight - mTitleView.getMeasuredHeight()) / 2;
            int italicsLeft = mTitleView.getLeft();
            int italicsBottom = italicsTop + mTitleView.getMeasuredHeight();
            int italicsRight = mTitleView.getRight();
            mTitleView.layout(italicsLeft, italicsTop, italicsRight, italicsBottom);

            //calculate new subtitle drawing coordinates
            int subtitleHeight = mSubtitleView.getMeasuredHeight();
            int subtitleWidth = mSubtitleView.getMeasuredWidth();

            // A measured height below the text size means the subtitle was not laid out at full
            // size. The height then comes from a fixed dimension and the width from measuring the
            // text with calculateTextViewSize.
            if (subtitleHeight < mSubtitleView.getTextSize()) {
                subtitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_horizontal_subtitle_height_zui);
                subtitleWidth = calculateTextViewSize(mSubtitleView);
            }

            int subTitleTop = paddingTop + (validDrawingHeight - subtitleHeight) / 2;
            int subTitleBottom = subTitleTop + subtitleHeight;
            int subTitleLeft;
            int subTitleRight;
            // In RTL the subtitle sits to the left of the title. Example: title left 200, padding
            // 8, width 100 gives right 192 and left 92. In LTR it starts TITLE_SUBTITLE_PADDING
            // past the title's right edge.
            if (isLayoutRtl) {
                subTitleRight = mTitleView.getLeft() - TITLE_SUBTITLE_PADDING;
                subTitleLeft = subTitleRight - subtitleWidth;
            } else {
                subTitleLeft = mTitleView.getRight() + TITLE_SUBTITLE_PADDING;
                subTitleRight = subTitleLeft + subtitleWidth;
            }
            mSubtitleView.layout(subTitleLeft, subTitleTop, subTitleRight, subTitleBottom);

        }
    }

    /**
     * Returns the text width plus padding in pixels, or -1 for a null view or empty text. Styled
     * text is measured as plain text.
     */
    private int calculateTextViewSize(AppCompatTextView textView) {
        if (textView != null) {
            String text = textView.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = textView.getPaint();
                return (int) paint.measureText(text) + textView.getPaddingLeft() + textView.getPaddingBottom() + textView.getPaddingLeft() + textView.getPaddingRight();
            }
        }
        return -1;
    }

    /**
     * The menu is captured at this moment; action items that change later are not reflected in the
     * popup's exclusion list.
     */
    private void overrideOverflowFlowMenu(AppCompatImageView btn) {
        btn.setOnClickListener(mOverFlowBtnListener);
        mMenuPresenter.initMenu(getMenu());
    }

    private AppCompatImageView findOverflowMenuButton() {
        View btn = findViewByDescription(OVERFLOW_BUTTON_DESCRIPTION, AppCompatImageView.class);
        return (btn == null ? null : (AppCompatImageView) btn);
    }

    /**
     * Breadth-first search over this toolbar's views for the first view of the given class whose
     * content description equals the argument. A null description throws on equals.
     */
    private View findViewByDescription(CharSequence contentDescription, Class<?> clazz) {
        View root = this;
        if (root == null) {
            return null;
        }
        View resultView = null;
        if (root instanceof ViewGroup) {
            LinkedList<ViewGroup> queue = new LinkedList();
            queue.add((ViewGroup) root);
            while (!queue.isEmpty()) {
                ViewGroup current = queue.removeFirst();
                for (int i = 0; i < current.getChildCount(); i++) {
                    View child = current.getChildAt(i);
                    // A child of the right class whose description differs is still queued if it
                    // is a ViewGroup, so the search goes deeper.
                    if (clazz.isInstance(child) && contentDescription.equals(child.getContentDescription())) {
                        return child;
                    } else if (child instanceof ViewGroup) {
                        queue.addLast((ViewGroup) child);
                    }
                }
            }
        }
        return resultView;
    }

    /**
     * Breadth-first search like findViewByDescription, matching an AppCompatTextView whose text
     * equals the argument. Null or empty text returns null without searching.
     */
    private View findViewByText(CharSequence contentText, Class<?> clazz) {
        View root = this;
        if (root == null) {
            return null;
        }
        View resultView = null;
        if (TextUtils.isEmpty(contentText)) {
            return resultView;
        }
        if (root instanceof ViewGroup) {
            LinkedList<ViewGroup> queue = new LinkedList();
            queue.add((ViewGroup) root);
            while (!queue.isEmpty()) {
                ViewGroup current = queue.removeFirst();
                for (int i = 0; i < current.getChildCount(); i++) {
                    View child = current.getChildAt(i);
                    // A child of the requested class that is also an AppCompatTextView is never
                    // descended into, whether or not its text matches.
                    if (clazz.isInstance(child) && child instanceof AppCompatTextView) {
                        if (contentText.equals(((AppCompatTextView) child).getText())) {
                            return child;
                        }
                    } else if (child instanceof ViewGroup) {
                        queue.addLast((ViewGroup) child);
                    }
                }
            }
        }
        return resultView;
    }

    private AppCompatImageButton findNavigationButton() {
        return (AppCompatImageButton) findViewByDescription(mNavBtnDescription, AppCompatImageButton.class);
    }

    private AppCompatTextView findSubTitleView() {
        return (AppCompatTextView) findViewByText(getSubtitle(), AppCompatTextView.class);
    }

    /**
     * Returns the first text view whose text equals the current title. onLayout caches the result,
     * so later title changes keep using the view found first.
     */
    private AppCompatTextView findTitleView() {
        return (AppCompatTextView) findViewByText(getTitle(), AppCompatTextView.class);
    }

    /**
     * Keeps its own reference because selections from the popup are passed to this listener
     * directly, without going through Toolbar's own menu dispatch.
     */
    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(listener);
        mMenuItemClickListener = listener;
    }

    /**
     * Set with setOnClickListener, which replaces the overflow button's existing click listener,
     * so a click opens the FloatDialog instead.
     */
    private class OverFlowButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mMenuPresenter.showPopupWindow();
        }

    }


    /**
     * Serves as the FloatDialog's menu adapter. onCreateFloatDialog fills the dialog's menu from
     * the toolbar menu, and onFloatDialogItemSelected passes choices on to mMenuItemClickListener.
     */
    private class MenuPresenter implements FloatDialog.MenuAdapter {
        private Menu mMenu;
        private FloatDialog mMenuPopup;
        /**
         * Items shown as action buttons, captured in initMenu and left out of the popup.
         */
        private ArrayList<MenuItem> mActionList;

        private void initMenu(Menu menu) {
            mMenu = menu;
            mActionList = getActionMenuList(mMenu);
        }

        @Override
        public void onCreateFloatDialog(Menu menu, View view) {
            // Copies every toolbar menu item that is not in the action list. A submenu is rebuilt
            // one level deep: its items are copied one by one, and any deeper submenu becomes a
            // plain item. initMenu must have run first, which happens on the layout that attaches
            // this listener.
            for (int i = 0; i < mMenu.size(); i++) {
                MenuItem menuItem = mMenu.getItem(i);
                if (mActionList.contains(menuItem)) {
                    continue;
                }
                if (menuItem.hasSubMenu()) {
                    Menu subMenu = menuItem.getSubMenu();
                    SubMenu popupSubMenu = menu.addSubMenu(menuItem.getGroupId(),
                            menuItem.getItemId(), menuItem.getOrder(), menuItem.getTitle());
                    for (int j = 0; j < subMenu.size(); j++) {
                        addMenuContent(popupSubMenu, subMenu.getItem(j));
                    }
                } else {
                    addMenuContent(menu, menuItem);
                }
            }
        }

        @Override
        public void onFloatDialogItemSelected(MenuItem item) {
            // The popup only forwards selections to the listener passed to
            // setOnMenuItemClickListener; without one, selections are ignored.
            if (mMenuItemClickListener != null) {
                mMenuItemClickListener.onMenuItemClick(item);
            }
        }

        /**
         * The copy keeps group, id, order and title, then visibility, checkable and checked state,
         * enabled state and icon. Selection hands the listener this copy, so callers should match
         * on item id rather than identity.
         */
        private void addMenuContent(Menu menu, MenuItem menuItemFrom) {
            MenuItem addedItem = menu.add(menuItemFrom.getGroupId(), menuItemFrom.getItemId(),
                    menuItemFrom.getOrder(), menuItemFrom.getTitle());
            if (addedItem != null) {
                addedItem.setVisible(menuItemFrom.isVisible());
                addedItem.setCheckable(menuItemFrom.isCheckable());
                addedItem.setChecked(menuItemFrom.isChecked());
                addedItem.setEnabled(menuItemFrom.isEnabled());
                addedItem.setIcon(menuItemFrom.getIcon());
            }
        }

        /**
         * Calls MenuBuilder's getActionItems through reflection and copies its result into a new
         * list. A menu that is not a MenuBuilder, or any caught reflection failure, yields an
         * empty list, and the popup then includes every item.
         */
        private ArrayList<MenuItem> getActionMenuList(Menu menu) {
            ArrayList<MenuItem> items = new ArrayList();
            if (menu instanceof MenuBuilder) {
                MenuBuilder menuBuilder = (MenuBuilder) menu;
                try {
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    Class.forName(MenuBuilder.class.getName());
                    // Finds the declared method with no parameters and makes it accessible before
                    // invoking it.
                    Method method = MenuBuilder.class.getDeclaredMethod("getActionItems", new Class[0]);
                    if (method != null) {
                        method.setAccessible(true);
                        Object object = method.invoke(menuBuilder);
                        if (object != null && object instanceof ArrayList) {
                            ArrayList<MenuItem> actionMenuItems = (ArrayList) object;
                            for (int j = 0; j < actionMenuItems.size(); j++) {
                                items.add(actionMenuItems.get(j));
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "get menubuilder class failed!");
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "find getActionItems failed!");
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "not allow to access getActionItems!");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "not allow to invoke getActionItems!");
                }
            }
            return items;
        }

        public void showPopupWindow() {
            // The dialog is created lazily on the first click and reused after that.
            if (mMenuPopup == null) {
                mMenuPopup = createMenuPopupWindow();
            }
            // Anchored to the overflow button, shifted by the static horizontal offset and with no
            // vertical offset.
            mMenuPopup.showAtLocation(mOverflowMenuBtn, POPUP_MENU_HORIZONTAL_OFFSET, 0, true);
        }

        public void hidePopupWindow() {
            mMenuPopup.hide();
        }

        /**
         * The builder gets the overflow menu theme and this presenter as adapter, and is marked to
         * show as a menu popup.
         */
        private FloatDialog createMenuPopupWindow() {
            FloatDialog.Builder builder = new FloatDialog.Builder(mContext,
                    R.style.Theme_Zui_FloatDialog_OverflowMenu);
            builder.setMenuAdapter(this);
            builder.setShowAsMenuPopup(true);
            return builder.create();
        }

    }
}
