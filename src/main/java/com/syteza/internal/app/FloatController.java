/*
 * Builds and positions a floating list dialog next to an anchor rectangle, either from a plain
 * list adapter or from a menu that a FloatDialog.MenuAdapter fills. FloatParams.apply copies
 * caller settings into the controller and, in menu mode, makes the controller the click listener.
 * The expected order is installContent, then beforeShow with the anchor rectangle, then postShow,
 * and postStop on dismissal. beforeShow measures the items to size the dialog, chooses its
 * position and entry animation, and paints a rounded, shadowed background. postShow applies the
 * stored position and can cover the anchor with a non-touchable mask popup.
 */
package com.syteza.internal.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;

import zui.app.FloatDialog;
import zui.platform.R;
import zui.util.CommonUtils;
import zui.widget.ZuiMenuListAdapter;

public class FloatController extends DialogController implements DialogInterface.OnClickListener {

    private static final String TAG = "FloatController";

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_PERFORMANCE = false;

    /**
     * Static, so every new controller overwrites the corner radius seen by all instances.
     */
    private static int DIALOG_CORNER_RADIUS = 0;

    private static final int INVALID_COORDINATE = -1;
    private static final int INVALID_COLOR = -1;

    /**
     * Near-white at alpha 230, used for the anchor mask only when FloatParams supplies no
     * background.
     */
    private static final int DEFAULT_MASK_WINDOW_BG_COLOR = Color.argb(230, 250, 250, 250);

    /**
     * Top-left corner of the dialog window, computed by calculateStartPosition and applied in
     * adjustDialogPosition.
     */
    private int mStartX = INVALID_COORDINATE;
    private int mStartY = INVALID_COORDINATE;

    private int mGaussBlurRadius = INVALID_COORDINATE;

    private int mMaskWinColor = INVALID_COLOR;

    /**
     * Static like the other upper-case sizes here, so the last constructed controller sets it for
     * all.
     */
    private static int TITLEBAR_HEIGHT = 0;
    /**
     * Window animation style chosen by setFloatAnimation; it stays 0 when the dialog is centered,
     * because that path never sets it.
     */
    int mAnimResId = 0;

    private boolean mHideAnchorMaskWin;
    private boolean mUseSystemStyle;

    private int mMaxHeight;
    private int mVerticalPadding;
    private int mDialogMinWidth;
    private int mDialogWidth;
    private int mDialogMaxWidth;
    private int mDialogTopMargin;
    private int mDialogBottomMargin;

    private Drawable mMaskWinBg;

    private int mAnchorMaskWinLayout;
    private Drawable mAnchorMaskWinBg;

    private final int mDialogItemPadding;

    private final int mStatusbarHeight;
    private final int mStatusbarHeightHorizontal;

    private int mDialogHeight;

    private int mDialogBgColor;
    private int mShadowPadding;

    private Rect mLocationRect;
    private PopupWindow mAnchorMaskWindow;

    private ListView mListView;

    private FloatDialog.MenuAdapter mMenuAdapter;
    private MenuBuilder mMenu;
    private ZuiMenuListAdapter mInternalAdapter;

    private Point mGlobalOffset;
    private int mExtraOffsetX;
    private int mExtraOffsetY;
    private Drawable mListDivider;
    private View mArchorView;
    private boolean mIsHorizontal;
    private WindowManager mWindowManager;
    private static int DIVIDER_HEIGHT = 0;
    private static int BOTTOM_MARGIN = 0;
    private int mMaxHorizontalHeight;


    /**
     * Reads sizes from the floatDialogStyle theme attribute, with platform dimension resources as
     * fallbacks.
     */
    public FloatController(Context context, DialogInterface dialog, Window window) {
        super(context, dialog, window);
        // init attrs
        int defStyleRes = 0;
        TypedArray a = context.obtainStyledAttributes(null,
                R.styleable.FloatDialog, R.attr.floatDialogStyle, defStyleRes);
        mLayout = a.getResourceId(R.styleable.FloatDialog_android_layout, R.layout.float_dialog);
        mListItemLayout = a.getResourceId(R.styleable.FloatDialog_listItemLayoutX, R.layout.select_dialog_item_left_alignment) ;
        mListDivider = a.getDrawable(R.styleable.FloatDialog_android_listDivider);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.FloatDialog_android_maxHeight,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_height_zui));
        mVerticalPadding = a.getDimensionPixelSize(R.styleable.FloatDialog_verticalPadding,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_vertical_padding_zui));
        mDialogMinWidth = a.getDimensionPixelSize(R.styleable.FloatDialog_android_minWidth,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_min_width_zui));
        mDialogWidth = mDialogMinWidth;
        mDialogMaxWidth = a.getDimensionPixelSize(R.styleable.FloatDialog_android_maxWidth,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_width_zui));
        mDialogTopMargin = a.getDimensionPixelSize(R.styleable.FloatDialog_topMargin,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_top_margin_zui));
        mDialogBottomMargin = a.getDimensionPixelSize(R.styleable.FloatDialog_bottomMargin,
                context.getResources().getDimensionPixelSize(R.dimen.float_dialog_top_margin_zui));
        mAnchorMaskWinLayout = a.getResourceId(R.styleable.FloatDialog_anchorMaskWinLayout, R.layout.float_dialog_anchor_mask_window);
        mMaskWinBg = a.getDrawable(R.styleable.FloatDialog_maskWinBackground);
        // Falls back to the platform drawable, so addShadow normally gets a non-null drawable to
        // paint.
        if(mMaskWinBg == null){
            mMaskWinBg = context.getResources().getDrawable(R.drawable.float_dialog_mask_window_bg);
        }
        mDialogBgColor = a.getColor(R.styleable.FloatDialog_dialogBackgroundColor, context.getResources().getColor(R.color.float_dialog_background_color));
        mShadowPadding = a.getDimensionPixelSize(R.styleable.FloatDialog_shadowPadding, context.getResources().getDimensionPixelSize(R.dimen.float_dialog_shadow_padding_zui));
        mDialogItemPadding = a.getDimensionPixelSize(R.styleable.FloatDialog_listItemPadding, context.getResources().getDimensionPixelSize(R.dimen.float_dialog_item_padding_zui));
        DIALOG_CORNER_RADIUS = a.getDimensionPixelSize(R.styleable.FloatDialog_cornerRadiusZui, context.getResources().getDimensionPixelSize(R.dimen.common_corner_radius_zui));
        mInternalAdapter = new ZuiMenuListAdapter(context, mListItemLayout);
        a.recycle();
        TypedValue outValue = new TypedValue();
        int  resId = R.dimen.action_bar_default_height_zui;
        // Prefers the theme's actionBarSize resource and keeps the default dimension only when the
        // attribute cannot be resolved.
        if(context.getTheme().resolveAttribute(android.R.attr.actionBarSize, outValue, true)) {
            resId = outValue.resourceId;
        }
        TITLEBAR_HEIGHT = context.getResources().getDimensionPixelSize(resId);
        // Both status bar heights come from internal Android resources and default to 0 when the
        // lookup gives nothing.
        mStatusbarHeight = CommonUtils.getAndroidInternalResDimision("status_bar_height", 0);
        mStatusbarHeightHorizontal = CommonUtils.getAndroidInternalResDimision("status_bar_height_landscape", 0);
        if (mListDivider != null) {
            // Without a divider DIVIDER_HEIGHT keeps its previous value, which starts at 0.
            DIVIDER_HEIGHT = mListDivider.getIntrinsicHeight();
        }
        mMaxHorizontalHeight = context.getResources().getDimensionPixelSize(R.dimen.float_dialog_max_height_zui_horizontal);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Clips the bitmap to a rounded rectangle of DIALOG_CORNER_RADIUS, so the corners of the
     * output are transparent.
     */
    private Bitmap addRoundCorner(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        // The gray round rect only marks coverage; with SRC_IN the next draw keeps source pixels
        // only where this shape was drawn.
        canvas.drawRoundRect(rectF, DIALOG_CORNER_RADIUS, DIALOG_CORNER_RADIUS, paint);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Detaches the canvas so it no longer refers to the returned bitmap.
        canvas.setBitmap(null);
        return output;
    }

    /**
     * Grows the image by mShadowPadding on every side, paints the mask background over the full
     * area, then draws the content inset by that padding.
     */
    private Drawable addShadow(Bitmap bitmap, int width, int height) {
        if(mMaskWinBg instanceof Drawable) {
            // Example: content 220 by 180 with padding 10 gives a 240 by 200 bitmap, which is the
            // full mDialogWidth by mDialogHeight that beforeShow started from.
            int outWidth = width + mShadowPadding * 2;
            int outHeight = height + mShadowPadding * 2;
            Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Drawable shadow = mMaskWinBg;
            shadow.setBounds(0, 0, outWidth, outHeight);
            shadow.draw(canvas);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, mShadowPadding, mShadowPadding, paint);
            canvas.setBitmap(null);
            return new BitmapDrawable(mContext.getResources(), output);
        }
        // Reached only when mMaskWinBg is null; the content is then used without a shadow margin.
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * The mask popup takes the size of the anchor rectangle, so it must be created after
     * beforeShow has stored mLocationRect.
     */
    private void createAnchorMaskWindow() {
        mAnchorMaskWindow = new PopupWindow(mContext);
        LayoutInflater flater = LayoutInflater.from(mContext);
        View container = flater.inflate(mAnchorMaskWinLayout, null);
        mAnchorMaskWindow.setContentView(container);
        mAnchorMaskWindow.setHeight(mLocationRect.height());
        mAnchorMaskWindow.setWidth(mLocationRect.width());
        // Not touchable and not focusable, so input still goes to the dialog and the views
        // beneath.
        mAnchorMaskWindow.setTouchable(false);
        mAnchorMaskWindow.setFocusable(false);
        if (mAnchorMaskWinBg != null) {
            mAnchorMaskWindow.setBackgroundDrawable(mAnchorMaskWinBg);
        } else {
            mAnchorMaskWindow.setBackgroundDrawable(new ColorDrawable(DEFAULT_MASK_WINDOW_BG_COLOR));
        }
    }
    
    /**
     * Pins the window to the top-left so params.x and params.y are absolute offsets.
     */
    private void adjustDialogPosition() {
        mWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        LayoutParams params = mWindow.getAttributes();
        params.x = mStartX;
        // The centered cases in calculateStartPosition add this same status bar height, so here it
        // cancels out again.
        if(mIsHorizontal) {
            params.y = mStartY - mStatusbarHeightHorizontal;
        } else {
            params.y = mStartY - mStatusbarHeight;
        }
        params.width = mDialogWidth;
        params.height = mDialogHeight;
        mWindow.setAttributes(params);
    }

    /**
     * Sums measured item heights plus a divider per item until the next item would pass the limit.
     * Example: items of 48, divider 2, limit 200 gives 50, 100, 150, 200; the fifth would reach
     * 250, so it is removed and 200 remains.
     */
    private int calculateDialogHeight(int height, boolean isHorizontal) {
        ListView listView = getListView();
        int maxHeight = mMaxHeight;
        // On a short screen the limit becomes the screen height minus the title bar height.
        if (needShortenDialog(height)) {
            maxHeight = height - TITLEBAR_HEIGHT;
        }
        // In the landscape system-style case the horizontal maximum replaces both limits above.
        if (isHorizontal) {
            maxHeight = mMaxHorizontalHeight;
        }
        int dialogHeight = 0;
        if (listView != null && mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, listView);
                if (child != null) {
                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    dialogHeight += child.getMeasuredHeight() + DIVIDER_HEIGHT;
                    if (dialogHeight > maxHeight) {
                        dialogHeight -= child.getMeasuredHeight() + DIVIDER_HEIGHT;
                        break;
                    }
                }
            }
        }
        // Adds four shadow paddings, matching removeShadowPadding, which pads the panel by twice
        // the shadow padding at top and at bottom.
        dialogHeight = dialogHeight + mShadowPadding * 2 - BOTTOM_MARGIN + mShadowPadding * 2;
        return dialogHeight;

    }
    /**
     * Returns the widest measured item plus item padding on both sides, clamped between the
     * minimum and maximum dialog width.
     */
    private int calculateDialogWidth() {
        ListView listView = getListView();
        int maxChildWidth = 0;
        if (listView != null && mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, listView);
                if (child != null) {
                    child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    if (child.getMeasuredWidth() > maxChildWidth) {
                        maxChildWidth = child.getMeasuredWidth();
                    }
                }
            }
        }
        int dialogPadding = mDialogItemPadding * 2;
        // Example: minimum 120, maximum 280, item padding 16 and widest item 100 give 132; a
        // widest item of 80 gives 112, so 120 is returned.
        if(maxChildWidth + dialogPadding >= mDialogMinWidth) {
            return Math.min(maxChildWidth + dialogPadding, mDialogMaxWidth);
        } else {
            return mDialogMinWidth;
        }
    }

    /**
     * Needs mDialogWidth from calculateDialogWidth first and sets mDialogHeight, mStartX, mStartY
     * and the animation style.
     */
    private void calculateStartPosition(int orientation) {
        int rotateWidth = mDialogWidth;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int startY;
        // the dialog is centered only in landscape without system style, otherwise it follows the anchor
        boolean anchored = !mIsHorizontal || mUseSystemStyle;
        if(!mIsHorizontal) {
            startY = mStatusbarHeight;
        } else {
            startY = mStatusbarHeightHorizontal;
        }
        // The horizontal cap in calculateDialogHeight applies only when landscape and system style
        // are both set.
        mDialogHeight = calculateDialogHeight(dm.heightPixels, !mIsHorizontal || !mUseSystemStyle ? false : true);
        
        float px = 0.5F;
        float py = 0.5F;
        if(anchored) {
            // Horizontal center of the anchor and its bottom edge, each shifted by the offsets
            // from setPositionOffset.
            int pointX = mLocationRect.left + (mLocationRect.right - mLocationRect.left) / 2;
            int pointY = mLocationRect.bottom;
            if (mExtraOffsetX != 0) {
                pointX = pointX + mExtraOffsetX;
            }
            if (mExtraOffsetY != 0) {
                pointY = pointY + mExtraOffsetY;
            }
            mStartX = pointX - rotateWidth / 2;
            // A global offset replaces the centered x value completely but is still clamped below.
            if(mGlobalOffset != null) {
                mStartX = mGlobalOffset.x;
            }
            // Keeps at least mShadowPadding on the left; px 1 is set only when the right edge
            // clamps, which selects the right-hand animations.
            if (mStartX < 0 + mShadowPadding){
                mStartX = 0 + mShadowPadding;
                px = 0;
            } else if (mStartX + rotateWidth + mShadowPadding> dm.widthPixels) {
                mStartX = dm.widthPixels - rotateWidth - mShadowPadding;
                if(mExtraOffsetX < 0) {
                    mStartX = mStartX + mExtraOffsetX;
                }
                px = 1;
            } else {
                px = 0;
            }
            // First choice: below the anchor, if the dialog plus the bottom margin still ends
            // above the screen bottom.
            if (pointY + mVerticalPadding + mDialogHeight + mDialogBottomMargin < dm.heightPixels) {
                mStartY = pointY + mVerticalPadding;
                py = 0;
            } else if (mLocationRect.top - mVerticalPadding - mDialogHeight - mDialogTopMargin > 0) {
                mStartY = mLocationRect.top - mVerticalPadding - mDialogHeight;
                py = 1;
            } else if (needShortenDialog(dm.heightPixels) && !mUseSystemStyle) {
                mStartY = (dm.heightPixels - TITLEBAR_HEIGHT - mDialogHeight) / 2 + TITLEBAR_HEIGHT + startY;
                py = 0;
            } else {
                // Last resort: below the anchor if it fits without the bottom margin, otherwise
                // pinned to end at the bottom margin.
                if (mVerticalPadding + mDialogHeight + pointY < dm.heightPixels){
                    mStartY = pointY + mVerticalPadding;
                    py = 0;
                } else {
                    mStartY = dm.heightPixels - mDialogBottomMargin - mDialogHeight;
                    py = 0;
                }
            }
        } else {
            // Centered dialog: px and py stay 0.5, so setFloatAnimation leaves mAnimResId
            // unchanged.
            mStartX = (dm.widthPixels - rotateWidth) / 2;
            mStartY = (dm.heightPixels - TITLEBAR_HEIGHT - mDialogHeight) / 2 + TITLEBAR_HEIGHT + startY;
        }
        setFloatAnimation(px, py);
        
    }

    @Override
    public void installContent() {
        super.installContent();
        mListView = getListView();
        if (mListView != null){
            mListView.setPadding(0, 0, 0, 0);
        }
        if (mListView != null && mListDivider != null ){
            mListView.setDivider(mListDivider);
        }
        // Must follow super.installContent, which presumably creates the parentPanel view looked
        // up here.
        removeShadowPadding();
    }

    /**
     * True when the screen cannot fit the maximum height below a title bar. Example: mMaxHeight
     * 600 and title bar 56 give true for heights up to 656.
     */
    private boolean needShortenDialog(int height) {
        return height <= mMaxHeight + TITLEBAR_HEIGHT;
    }

    /**
     * Fills a bitmap of the inner size, the dialog size minus shadow padding on each side, with
     * mDialogBgColor.
     */
    private BitmapDrawable generateDefaultBackground() {
        int pix[] = new int[(mDialogWidth - mShadowPadding * 2)
                * (mDialogHeight - mShadowPadding * 2)];
        for (int i = 0; i < pix.length; i++) {
            pix[i] = mDialogBgColor;
        }
        Bitmap bitmap = Bitmap
                .createBitmap(pix,
                        (mDialogWidth - mShadowPadding * 2),
                        (mDialogHeight - mShadowPadding * 2),
                        Config.ARGB_8888);

        return new BitmapDrawable(
                mContext.getResources(), bitmap);
    }

    private void removeShadowPadding() {
        View mParentPanel = mWindow.findViewById(R.id.parentPanel);
        if (mParentPanel != null) {
            // These paddings match the shadow margins added in calculateDialogHeight and drawn by
            // addShadow.
            mParentPanel.setPadding(mShadowPadding, mShadowPadding * 2,
                    mShadowPadding, mShadowPadding * 2);
        }
    }

    /**
     * Maps px and py to one of four corner animations: x 1 selects right, y 1 selects bottom, and
     * any other value selects left or top.
     */
    private void setFloatAnimation(float x, float y) {
        int startX = 0;
        int startY = 0;
        // px and py are relative position, 0 means left or top, 1 means right or bottom
        if(x == 0.5F && y== 0.5F) {
            // Both 0.5 means the centered layout, which keeps the previous animation id.
            return;
        }
        if (x == 1) {
            startX = 1;
        }
        if (y == 1) {
            startY = 1;
        }
        if (startX == 1) {
            mAnimResId = R.style.FloatDialogRightTopAnim;
            if (startY == 1) {
                mAnimResId = R.style.FloatDialogRightBottomAnim;
            }
        } else {
            mAnimResId = R.style.FloatDialogLeftTopAnim;
            if (startY == 1) {
                mAnimResId = R.style.FloatDialogLeftBottomAnim;
            }
        }
    }

    /**
     * Does nothing when hidden through FloatParams or hideArchorView, or when the mask is already
     * showing.
     */
    private void showAnchorMaskWindow() {
        if (mHideAnchorMaskWin) {
            return;
        }
        if (mAnchorMaskWindow == null) {
            createAnchorMaskWindow();
        }
        if (mAnchorMaskWindow.isShowing()) {
            return;
        }
        // Placed at the anchor's left and top, so the mask exactly covers the anchor rectangle.
        mAnchorMaskWindow.showAtLocation(mWindow.getDecorView(), Gravity.LEFT | Gravity.TOP,
                mLocationRect.left, mLocationRect.top);
    }

    private void hideAnchorMaskWindow() {
        if (mAnchorMaskWindow != null && mAnchorMaskWindow.isShowing()) {
            mAnchorMaskWindow.dismiss();
        }
        // Dropping the popup makes the next show rebuild it at the size of the next anchor
        // rectangle.
        mAnchorMaskWindow = null;
    }

    /**
     * Sizing must come first, since calculateStartPosition and the background both read
     * mDialogWidth, and the background also reads the mDialogHeight set by calculateStartPosition.
     */
    public void beforeShow(Rect locationRect) {
        mLocationRect = locationRect;
        int orientation = mWindowManager.getDefaultDisplay()
                .getRotation();
        mDialogWidth = calculateDialogWidth();
        calculateStartPosition(orientation);
        BitmapDrawable backgroundDrawable = generateDefaultBackground();
        if(backgroundDrawable != null) {
            Bitmap backgroundImg = backgroundDrawable.getBitmap();
            // The background is built at inner size, rounded, then widened by addShadow back to
            // the full window size.
            Bitmap roundCornerBackground = addRoundCorner(backgroundImg, mDialogWidth - mShadowPadding * 2,
                    mDialogHeight - mShadowPadding * 2);
            mWindow.setBackgroundDrawable(addShadow(roundCornerBackground, mDialogWidth - mShadowPadding * 2,
                    mDialogHeight - mShadowPadding * 2));
        }
    }
    /**
     * Clears the dim flag and sets the dim amount to 0, so the content behind the dialog stays
     * undimmed.
     */
    public void postCreate() {
        LayoutParams params = mWindow.getAttributes();
        params.flags &=  (~ WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.dimAmount = 0;
        mWindow.setAttributes(params);
    }

    /**
     * Applies what beforeShow computed; locationRect is not read here because mLocationRect
     * already holds it.
     */
    public void postShow(Rect locationRect) {
        adjustDialogPosition();
        showAnchorMaskWindow();
        mWindow.setWindowAnimations(mAnimResId);
    }

    /**
     * Returns the height from the last beforeShow, or 0 before the first one.
     */
    @Override
    public int getAllowedMaxHeight() {
        return mDialogHeight;
    }
    public void hideArchorView(boolean hideArchorView) {
        mHideAnchorMaskWin = hideArchorView;
    }

    public void setGlobalOffset(Point globalOffset) {
        mGlobalOffset = globalOffset;
    }

    public void setPositionOffset(int offsetX, int offsetY) {
        mExtraOffsetX = offsetX;
        mExtraOffsetY = offsetY;
    }

    public void setArchorView(View view) {
        mArchorView = view;
    }

    public void setOrientation(boolean isHorizontal) {
        mIsHorizontal = isHorizontal;
    }

    /**
     * The adapter is told about dismissal only in menu mode, when apply set up both the menu and
     * its callback.
     */
    public void postStop() {
        hideAnchorMaskWindow();
        if(mMenuAdapter != null && mMenu != null && mInternalAdapter != null) {
            mInternalAdapter.onDismiss();
        }
    }

    /**
     * Active only in menu mode, where FloatParams.apply installs this controller as the click
     * listener.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Ignores any position past the number of menu items.
        if (mMenuAdapter != null && mMenu != null && which < mMenu.size()) {
            // A true result means the adapter's content changed, and the dialog is shown again at
            // the same anchor after 10 ms instead of reporting a selection.
            boolean needpost = mInternalAdapter.onItemSelected(which);
            if (needpost) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((FloatDialog)mDialogInterface).showAtLocation(mLocationRect);				
                    }
                }, 10);
            } else {
                // Turns the list position into a menu id, then into the MenuItem passed to the
                // callback.
                mMenuAdapter.onFloatDialogItemSelected(mMenu.findItem(mInternalAdapter.getMenuId(which)));
            }
        }
    }

    /**
     * Carries the caller's float-specific settings to the controller; the dialog is cancelable by
     * default.
     */
    public static class FloatParams extends DialogController.DialogParams {
        public int mGaussBlurRadius = INVALID_COORDINATE;
        public int mMaskWinColor = INVALID_COLOR;

        public Drawable mArchorMaskWinBg;
        public View mArchorView;
        public FloatDialog.MenuAdapter mMenuAdapter;
        public Point mGlobalOffset;
        public boolean mHideArchorView;
        public boolean mSystemStyle;
        public int mDialogMaxHeight;
        public int mDialogMaxWidth;

        /**
         * Constructor using a context for this controller.
         *
         * @param context
         *            The context in which the controller operates
         */
        public FloatParams(Context context) {
            super(context);
            mCancelable = true;
        }

        /**
         * Copies the settings into the controller before the base apply, so the base apply sees
         * any adapter and listener chosen here.
         */
        public void apply(FloatController controller) {
            controller.mGaussBlurRadius = mGaussBlurRadius;
            controller.mMaskWinColor = mMaskWinColor;
            controller.mAnchorMaskWinBg = mArchorMaskWinBg;
            controller.mArchorView = mArchorView;
            controller.mMenuAdapter = mMenuAdapter;
            controller.mGlobalOffset = mGlobalOffset;
            controller.mHideAnchorMaskWin = mHideArchorView;
            // Menu mode applies only when no items or adapter were given: the callback fills a new
            // MenuBuilder, the internal adapter wraps it, and the controller handles clicks.
            if(mItems == null && mAdapter == null && mMenuAdapter != null) {
                controller.mMenu = new MenuBuilder(mContext);
                controller.mMenuAdapter.onCreateFloatDialog(controller.mMenu, controller.mArchorView);
                controller.mInternalAdapter.initMenu(controller.mMenu);
                mAdapter = controller.mInternalAdapter;
                mOnClickListener = controller;
            }
            controller.mUseSystemStyle = mSystemStyle;
            // Zero or negative values keep the sizes read from the theme in the constructor.
            if (mDialogMaxHeight > 0) {
                controller.mMaxHeight = mDialogMaxHeight;
            }
            if (mDialogMaxWidth > 0) {
                controller.mDialogMaxWidth = mDialogMaxWidth;
            }
            super.apply(controller);
        }
    }

}
