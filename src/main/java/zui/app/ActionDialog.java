package zui.app;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syteza.internal.app.ActionController;

import zui.platform.R;
import zui.util.CommonUtils;

/**
 * A dialog that can display a title, a list of items and a list of buttons.
 * It is shown at the bottom of the screen, or in the center when
 * {@link #setDialogCenter(boolean)} is set.
 * 
 * <br>
 * <br>
 * To use a Builder for an ActionDialog, call the following method with the
 * needed arguments: <div class="strong-code ws-code"> <code>
 * new {@link ActionDialog.Builder
 * ActionDialog.Builder}({@link Context}).show();
 * </code> </div> or directly create an ActionDialog using
 * {@link #ActionDialog(Context)}
 */
public class ActionDialog extends BaseDialog {

	private boolean mIsDialogCenter;

	private final int MAX_MENU_ITEM_COUNT = 9;

	/**
	 * The margin in pixels between a bottom dialog and the screen edges. It is used for the x and
	 * y offsets and for the width clamp.
	 */
	private int mDialogOffset;// for bottom dialog
	/**
	 * Reused buffer for the current display metrics, and filled anew on each width pass.
	 */
	private DisplayMetrics mDm = new DisplayMetrics();

	private boolean mIsPCMode = false;

	/**
	 * Create an action dialog.
	 * 
	 * @param context
	 *            the context
	 */
	protected ActionDialog(Context context) {
		this(context, 0);
	}

	/**
	 * Create an action dialog.
	 * 
	 * @param context
	 *            the context
	 * @param theme
	 *            the resource id of theme
	 */
	protected ActionDialog(Context context, int theme) {
		this(context, theme, true, false);
	}

	ActionDialog(Context context, int theme, boolean cancelable,
			boolean buttonTop) {
		super(context, theme, R.attr.actionDialogTheme,
				R.style.Theme_Zui_ActionDialog, cancelable);
		// A non-cancelable dialog keeps its creating context as the parent context.
		// Builder.create() always passes true here, and then sets the parent context itself.
		if (!cancelable) {
			setParentContext(context);
		}
		// The controller is created after the base dialog, because it needs the window that the
		// super constructor sets up.
		mController = new ActionController(getContext(), this, getWindow(),
				buttonTop);
		mDialogOffset = context.getResources().getDimensionPixelSize(
				R.dimen.bottom_dialog_offset_zui);

		// PC mode is read once, at construction, so a change while the dialog exists is not picked
		// up.
		mIsPCMode = CommonUtils.isPCMode();
	}

	/**
	 * Sets the style of the dialog to whether it should be placed in the
	 * center.
	 * 
	 * @param isDialogCenter
	 *            A boolean value : false if the dialog is not required to be
	 *            placed in center and is default, true if otherwise.
	 */
	public void setDialogCenter(boolean isDialogCenter) {
		// The flag is stored here and forwarded to the controller, so the sizing code and the
		// layout agree on the placement.
		mIsDialogCenter = isDialogCenter;
		((ActionController) mController).setDialogCenter(mIsDialogCenter);
	}

	/**
	 * Set the title of the dialog and show it as a message title.
	 * 
	 * @param title
	 *            the text to be set as the title
	 */
	public void setMessageTitle(CharSequence title) {
		super.setTitle(title);
		((ActionController) mController).mMessageTitle = true;
	}

	private void adjustCenterDialogWidth() {
		// center dialog need to resize dialog.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		int centerDialogWidth = ((ActionController) mController)
				.getCenterDialogWidth();
		Context context = getParentContext();
		// Without a parent context, the controller's center width is always used, even in PC mode.
		if (context != null) {
			// use the parentContext's width.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int dialogWidth = 0;
			if (mIsPCMode) {
				// In PC mode the center width is 400/700 of the parent display width, capped by
				// the controller's center width. For example, a 1400 px wide display gives 800 px,
				// and the result is the smaller of 800 and getCenterDialogWidth().
				dialogWidth = (dm.widthPixels * 400) / 700;
				params.width = Math.min(dialogWidth, centerDialogWidth);
			} else {
				params.width = centerDialogWidth;
			}
		} else {
			params.width = centerDialogWidth;
		}
		getWindow().setAttributes(params);
	}

	private void adjustDialogHeight() {
		int orientation = mWindowManager.getDefaultDisplay().getRotation();

		int maxAllowedHeight = 0;
		// Center and bottom dialogs take their height limits from different controller values, and
		// landscape has its own limit in each case.
		if (mIsDialogCenter) {
			if (isInLandscape(orientation)) {
				maxAllowedHeight = ((ActionController) mController)
						.getCenterDialogMaxHorizontalHeight();
			} else {
				maxAllowedHeight = ((ActionController) mController)
						.getCenterDialogMaxHeight();
			}
		} else {
			if (isInLandscape(orientation)) {
				maxAllowedHeight = mController.getAllowedMaxHorizontalHeight();
			} else {
				maxAllowedHeight = mController.getAllowedMaxHeight();
			}
		}

		View contentPanel = mWindow.getDecorView();
		// Height is only ever reduced here, never increased. A decor view at or below the limit
		// keeps its wrap size. If no decor view exists, nothing changes.
		if (contentPanel != null
				&& contentPanel.getHeight() > maxAllowedHeight) {
			final WindowManager.LayoutParams params = mWindow.getAttributes();
			params.height = maxAllowedHeight;
			mWindow.setAttributes(params);
		}
	}

	private void adjustDialogWidthAndGravity() {

		int orientation = mWindowManager.getDefaultDisplay().getRotation();

		final WindowManager.LayoutParams params = getWindow().getAttributes();
		int gravity = Gravity.BOTTOM;
		// The metrics are refreshed on every call because the display size changes with rotation,
		// and mDm is reused between calls.
		mWindowManager.getDefaultDisplay().getMetrics(mDm);
		boolean hasNavigationBar = CommonUtils.isNewerThanVersion("11.5");
		// With a navigation bar in landscape, the dialog is pinned to the bottom right corner. It
		// is pushed in by mDialogOffset horizontally, and line 179 sets the same offset
		// vertically.
		if (hasNavigationBar && isInLandscape(orientation)) {
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			params.x = mDialogOffset;
		}
		getWindow().setGravity(gravity);

		// The vertical offset is applied in every orientation, so the bottom dialog never touches
		// the screen edge.
		params.y = mDialogOffset;
		// Check ContentPanel size
		View contentPanel = mWindow.getDecorView();

		// The width is only recomputed while the decor view fits inside the display width less an
		// offset on each side. A wider decor view keeps whatever width the window already had.
		if (contentPanel != null
				&& contentPanel.getWidth() <= mDm.widthPixels
						- (mDialogOffset * 2)) {
			int dialogWidth;
			if (orientation == Surface.ROTATION_90
					|| orientation == Surface.ROTATION_270) {
				dialogWidth = ((ActionController) mController)
						.getAllowedHorizontalMaxWidth();
			} else {
				dialogWidth = mController.getAllowedMaxHeight();
			}
			// The chosen width is clamped so the dialog leaves mDialogOffset pixels free on both
			// sides. For example, a 1080 px display with a 24 px offset allows at most 1032 px.
			if (dialogWidth < (mDm.widthPixels - (mDialogOffset * 2))) {
				params.width = dialogWidth;
			} else {
				params.width = mDm.widthPixels - (mDialogOffset * 2);
			}
		}

		getWindow().setAttributes(params);
	}

	private void adjustPCModeDialogHeight() {
		// Without a parent context there is no display to measure, so the PC height stays
		// unbounded.
		if (getParentContext() != null) {
			DisplayMetrics dm = getParentContext().getResources()
					.getDisplayMetrics();
			View contentPanel = mWindow.getDecorView();

			// The PC mode height cap is 450/516 of the parent display height. For example, a 1032
			// px tall display gives a cap of 900 px. Integer math rounds down, and the multiply
			// comes before the divide so small heights do not collapse to zero.
			int maxAllowedHeight = (dm.heightPixels * 450) / 516;

			// As with the non PC path, the window height is only forced down when the decor view
			// is taller than the cap.
			if (contentPanel != null
					&& contentPanel.getHeight() > maxAllowedHeight) {
				final WindowManager.LayoutParams params = mWindow.getAttributes();
				params.height = maxAllowedHeight;
				mWindow.setAttributes(params);
			}
		}

	}

	private void setWindowAnimation() {
		int shortAnimStyle = 0;
		int mediumAnimStyle = 0;
		int longAnimStyle = 0;

		int orientation = mWindowManager.getDefaultDisplay().getRotation();
		if (isInLandscape(orientation)) {
			shortAnimStyle = R.style.ActionBarShortMenuForLandscape;
			mediumAnimStyle = R.style.ActionBarMediumMenuForLandscape;
			longAnimStyle = R.style.ActionBarLongMenuForLandscape;

		} else {
			shortAnimStyle = R.style.ActionBarShortMenu;
			mediumAnimStyle = R.style.ActionBarMediumMenu;
			longAnimStyle = R.style.ActionBarLongMenu;
		}

		ListView listView = getListView();
		if (listView != null) {
			Adapter adapter = listView.getAdapter();

			// A list view without an adapter leaves the window animation untouched, while having
			// no list view at all selects the medium style.
			if (adapter != null) {
				int count = adapter.getCount();

				// The window animation is chosen by list length: one or two items use the short
				// style, three to five use the medium style, and any other count uses the long
				// style. That includes an empty adapter, because zero falls through to the else
				// branch.
				if (count > 0 && count < 3) {
					getWindow().setWindowAnimations(shortAnimStyle);
				} else if (count >= 3 && count < 6) {
					getWindow().setWindowAnimations(mediumAnimStyle);
				} else {
					getWindow().setWindowAnimations(longAnimStyle);
				}
			}
		} else {
			getWindow().setWindowAnimations(mediumAnimStyle);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		((ActionController) mController).postStop();
		super.onStop();
	}

	// Limit the dialog height once the window has gained focus.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Height limits are applied on gaining focus because only then has the decor view been
		// laid out, so getHeight() returns a real size. Losing focus does nothing.
		if (hasFocus) {
			if (mIsPCMode) {
				adjustPCModeDialogHeight();
			} else {
				adjustDialogHeight();
			}
		}
	}

	/**
	 * show dialog immediately.
	 */
	@Override
	public void show() {
		// The window is shown first, so the attribute, gravity and animation changes below act on
		// a window that already exists.
		super.show();

		// Pad products always get a centered dialog, whatever setDialogCenter was given earlier.
		// This must run before the mIsDialogCenter checks below so that those checks see the
		// forced value.
		if (CommonUtils.isPadProduct()) {
			setDialogCenter(true);
			adjustCenterDialogWidth();
		}

		// Bottom placement and its width and gravity are applied only when the dialog is not
		// centered.
		if (!mIsDialogCenter) {
			adjustDialogWidthAndGravity();
		}

		// The background is set after show() for both placements.
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background_zui);

		// Centered dialogs use one fixed animation, while bottom dialogs pick an animation from
		// the item count.
		if (!mIsDialogCenter) {
			setWindowAnimation();
		} else {
			getWindow().setWindowAnimations(R.style.Animation_Zui_Dialog);
		}
	}

	/**
	 * A builder class for action dialogs.
	 */
	public static class Builder {
		/**
		 * Collected dialog state, copied into the controller by create().
		 */
		private final ActionController.ActionParams P;
		private int mTheme;

		private boolean mTopButton;

		/**
		 * Constructor using the default action dialog theme.
		 * 
		 * @param context
		 *            The {@link Context} the {@link ActionDialog} is to
		 *            associate with.
		 */
		public Builder(Context context) {
			// A theme id of 0 lets resolveDialogTheme choose between the actionDialogTheme
			// attribute and the default ZUI style.
			this(context, BaseDialog.resolveDialogTheme(context, 0,
					R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog));
		}

		/**
		 * Constructor allows specifying an explicit theme.
		 * 
		 * @param context
		 *            The {@link Context} the {@link ActionDialog} is to
		 *            associate with.
		 * @param themeResId
		 *            The resource id of the theme to use.
		 */
		public Builder(Context context, int themeResId) {
			mTheme = BaseDialog.resolveDialogTheme(context, themeResId,
					R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog);
			// The parameters hold the context wrapped in the resolved theme, so resources and
			// attributes fetched by the builder follow the dialog theme. The unwrapped context is
			// kept separately as the parent.
			P = new ActionController.ActionParams(new ContextThemeWrapper(
					context, mTheme));
			P.mParentContext = context;

		}

		/**
		 * Creates an {@link ActionDialog} with the arguments supplied to this
		 * builder.
		 * <p>
		 * Calling this method does not display the dialog. If no additional
		 * processing is needed, {@link #show()} may be called instead to both
		 * create and display the dialog.
		 */
		public ActionDialog create() {
			// Context has already been wrapped with the appropriate theme.

			final ActionDialog dialog = new ActionDialog(P.mContext, mTheme,
					true, mTopButton);
			// All builder state is copied into the dialog's controller before the listeners and
			// the parent context are attached.
			P.apply((ActionController) dialog.mController);
			dialog.setCancelable(P.mCancelable);
			// Only a cancelable dialog is made to cancel on an outside touch, and a non-cancelable
			// one keeps the default.
			if (P.mCancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			dialog.setOnCancelListener(P.mOnCancelListener);
			dialog.setOnDismissListener(P.mOnDismissListener);

			// The parent context is always the caller's unwrapped context, which the width and
			// height code reads to size the dialog.
			dialog.setParentContext(P.mParentContext);

			return dialog;
		}

		/**
		 * @hide
		 */
		public void setButtonTop(boolean topButton) {
			mTopButton = topButton;
		}

		public Context getContext() {
			return P.mContext;
		}

		/**
		 * @hide
		 */
		public Builder enableCustomizedLineFeed(boolean customizedLF) {
			P.mCustomizedLF = customizedLF;
			return this;
		}

		/**
		 * @hide hide button panel divider.
		 */
		public Builder hideButtonPanelDivider(boolean hideBtnPanelDivider) {
			P.mHideBtnPanelDivider = hideBtnPanelDivider;
			return this;
		}

		/**
		 * Sets whether the buttons are aligned vertically.
		 * 
		 * @param isVerticalBtn
		 *            true to align the buttons vertically.
		 */
		public Builder setButtonsVerticalAligned(boolean isVerticalBtn) {
			P.mIsVerticalBtn = isVerticalBtn;
			return this;
		}

		/**
		 * Set a list of items to be displayed in the dialog as the content, you
		 * will be notified of the selected item via the supplied listener. This
		 * should be an array type i.e. R.array.foo The list will have a check
		 * mark displayed to the right of the text for the checked item.
		 * Clicking on an item in the list will not dismiss the dialog. Clicking
		 * on a button will dismiss the dialog.
		 * 
		 * @param itemsId
		 *            the resource id of an array i.e. R.array.foo
		 * @param listener
		 *            notified when an item on the list is clicked.
		 */
		public Builder setSingleChoiceItems(int itemsId, int checkedItem,
				DialogInterface.OnClickListener listener) {
			// Resource backed item lists are resolved immediately against the themed context, not
			// when the dialog is created.
			P.mItems = P.mContext.getResources().getTextArray(itemsId);
			P.mOnClickListener = listener;
			P.mCheckedItem = checkedItem;
			P.mIsSingleChoice = true;
			return this;
		}

		/**
		 * Set the list of strings to be displayed in the dialog as the content,
		 * you will be notified of the selected item via the supplied listener.
		 * The list will have a check mark displayed to the right of the text for
		 * the checked item. Clicking on an item in the list will not dismiss
		 * the dialog. Clicking on a button will dismiss the dialog.
		 * 
		 * @param items
		 *            the list of items to be displayed.
		 * @param checkedItem
		 *            specifies which item is checked. If -1 no items are checked.
		 * @param listener
		 *            notified when an item on the list is clicked.
		 *
		 * @see #setSingleChoiceItems(Cursor, int, String,
		 *      DialogInterface.OnClickListener)
		 * @see #setMultiChoiceItems(int, boolean[],
		 *      DialogInterface.OnMultiChoiceClickListener)
		 * @see #setMultiChoiceItems(Cursor, String, String,
		 *      DialogInterface.OnMultiChoiceClickListener)
		 */
		public Builder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, DialogInterface.OnClickListener listener) {
			P.mItems = items;
			P.mOnClickListener = listener;
			P.mCheckedItem = checkedItem;
			P.mIsSingleChoice = true;
			return this;
		}

		/**
		 * Set a list of items to be displayed in the dialog as the content, you
		 * will be notified of the selected item via the supplied listener. This
		 * should be an array type, i.e. R.array.foo The list will have a check
		 * mark displayed to the right of the text for each checked item.
		 * Clicking on an item in the list will not dismiss the dialog. Clicking
		 * on a button will dismiss the dialog.
		 * 
		 * @param itemsId
		 *            the resource id of an array i.e. R.array.foo
		 * @param checkedItems
		 *            specifies which items are checked. It should be null in
		 *            which case no items are checked. If non null it must be
		 *            exactly the same length as the array of items.
		 * @param listener
		 *            notified when an item on the list is clicked.
		 */
		public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			P.mItems = P.mContext.getResources().getTextArray(itemsId);
			P.mOnCheckboxClickListener = listener;
			P.mCheckedItems = checkedItems;
			P.mIsMultiChoice = true;
			return this;
		}

		/**
		 * Set the list of strings to be displayed in the dialog as the content,
		 * you will be notified of the selected item via the supplied listener.
		 * The list will have a check mark displayed to the right of the text
		 * for each checked item. Clicking on an item in the list will not
		 * dismiss the dialog. Clicking on a button will dismiss the dialog.
		 * 
		 * @param items
		 *            the text of the items to be displayed in the list.
		 * @param checkedItems
		 *            specifies which items are checked. It should be null in
		 *            which case no items are checked. If non null it must be
		 *            exactly the same length as the array of items.
		 * @param listener
		 *            notified when an item on the list is clicked.
		 *
		 * @see #setSingleChoiceItems(Cursor, int, String,
		 *      DialogInterface.OnClickListener)
		 * @see #setMultiChoiceItems(int, boolean[],
		 *      DialogInterface.OnMultiChoiceClickListener)
		 * @see #setMultiChoiceItems(Cursor, String, String,
		 *      DialogInterface.OnMultiChoiceClickListener)
		 */
		public Builder setMultiChoiceItems(CharSequence[] items,
				boolean[] checkedItems,
				DialogInterface.OnMultiChoiceClickListener listener) {
			P.mItems = items;
			P.mOnCheckboxClickListener = listener;
			P.mCheckedItems = checkedItems;
			P.mIsMultiChoice = true;
			return this;
		}

		/**
		 * Set a list of items to be displayed in the dialog as the content, you
		 * will be notified of the selected item via the supplied listener. The
		 * list will have a check mark displayed to the right of the text for
		 * the checked item. Clicking on an item in the list will not dismiss
		 * the dialog. Clicking on a button will dismiss the dialog.
		 * 
		 * @param cursor
		 *            the cursor used to provide the items.
		 * @param checkedItem
		 *            specifies which item is checked. If -1 no items are checked.
		 * @param labelColumn
		 *            The column name on the cursor containing the string to
		 *            display in the label.
		 * @param listener
		 *            notified when an item on the list is clicked. The
		 *            dialog will not be dismissed when an item is clicked. It
		 *            will only be dismissed if clicked on a button, if no
		 *            buttons are supplied it's up to the user to dismiss the
		 *            dialog.
		 * 
		 * @see #setSingleChoiceItems(int, int,
		 *      DialogInterface.OnClickListener)
		 * @see #setSingleChoiceItems(CharSequence[], int,
		 *      DialogInterface.OnClickListener)
		 * @see #setMultiChoiceItems(Cursor, String, String,
		 *      DialogInterface.OnMultiChoiceClickListener)
		 */
		public Builder setSingleChoiceItems(Cursor cursor, int checkedItem,
				String labelColumn, DialogInterface.OnClickListener listener) {
			P.mCursor = cursor;
			P.mOnClickListener = listener;
			P.mCheckedItem = checkedItem;
			P.mLabelColumn = labelColumn;
			P.mIsSingleChoice = true;
			return this;
		}

		/**
		 * Set the title of the dialog.
		 * 
		 * @param titleId
		 *            The resource id of a String to be displayed as the title
		 */
		public Builder setTitle(int titleId) {
			P.mTitle = P.mContext.getText(titleId);
			// Plain titles clear the message title flag, so the last title setter decides the
			// style.
			P.mMessageTitle = false;
			return this;
		}

		/**
		 * Set the icon shown in the title.
		 * 
		 * @param icon
		 *            The Drawable to display as an icon in the title
		 */
		public Builder setIcon(Drawable icon) {
			P.mTitleIcon = icon;
			return this;
		}

		/**
		 * Set the title of the dialog, shown as a message title.
		 * 
		 * @param titleId
		 *            The resource id of a String to be displayed as the title
		 */
		public Builder setMessageTitle(int titleId) {
			P.mTitle = P.mContext.getText(titleId);
			P.mMessageTitle = true;
			return this;
		}

		public Builder setMessageTitle(CharSequence title) {
			P.mTitle = title;
			P.mMessageTitle = true;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			P.mTitle = title;
			P.mMessageTitle = false;
			return this;
		}

		/**
		 * Set the title using the custom view supplied.
		 * 
		 * @param customTitleView
		 *            The custom view to display in the title of the dialog
		 * 
		 * @see #setTitle(int)
		 * @see #setTitle(CharSequence)
		 */
		public Builder setCustomTitle(View customTitleView) {
			P.mCustomTitleView = customTitleView;
			return this;
		}

		/**
		 * Set the message to display.
		 * 
		 * @param message
		 *            The String resource to be displayed as the message on the
		 *            dialog's body
		 */
		public Builder setMessage(int message) {
			P.mMessage = P.mContext.getText(message);
			return this;
		}

		/**
		 * Sets the message to display.
		 * 
		 * @param message
		 *            The {@link String} to display on the dialog's body.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setMessage(CharSequence message) {
			P.mMessage = message;
			return this;
		}

		/**
		 * Set the resource id of the {@link android.view.View View} to display
		 * in the body of the dialog.
		 * 
		 * @param layoutResId
		 *            Resource id of the {@link android.view.View View} to be
		 *            displayed
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setView(int layoutResId) {
			// Setting a layout id clears any view set earlier, and line 672 does the reverse, so
			// only the last call takes effect.
			P.mView = null;
			P.mViewLayoutResId = layoutResId;
			return this;
		}

		/**
		 * Set a {@link android.view.View View} to display in the body of the
		 * dialog.
		 * 
		 * @param view
		 *            The {@link android.view.View View} to be displayed in the
		 *            body of the dialog
		 */
		public Builder setView(View view) {
			P.mView = view;
			P.mViewLayoutResId = 0;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the positive
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener
		 *            OnClickListener} to use.
		 */
		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = P.mContext.getText(textId);
			P.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param text
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener
		 *            OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mPositiveButtonText = text;
			P.mPositiveButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the negative
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener
		 *            OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = P.mContext.getText(textId);
			P.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param text
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener
		 *            OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mNegativeButtonText = text;
			P.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is
		 * pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the neutral
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener
		 *            OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(int textId,
				DialogInterface.OnClickListener listener) {
			P.mNeutralButtonText = P.mContext.getText(textId);
			P.mNeutralButtonListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is
		 * pressed.
		 * 
		 * @param text
		 *            The text to display in the neutral button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener
		 *            OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			P.mNeutralButtonText = text;
			P.mNeutralButtonListener = listener;
			return this;
		}

		/**
		 * Sets whether the dialog is cancelable or not.
		 * 
		 * @param cancelable
		 *            to check dialog cancelable status
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setCancelable(boolean cancelable) {
			P.mCancelable = cancelable;
			return this;
		}

		/**
		 * Sets the callback that will be called if the dialog is canceled.
		 * <p>
		 * Even in a cancelable dialog, the dialog may be dismissed for reasons
		 * other than being canceled or one of the supplied choices being
		 * selected. If you are interested in listening for all cases when the
		 * dialog is dismissed and not just when it is canceled, see set
		 * {@link #setOnDismissListener(DialogInterface.OnDismissListener)
		 * OnDismissListener}.
		 * 
		 * @see #setOnDismissListener(DialogInterface.OnDismissListener)
		 * @see #setCancelable(boolean)
		 * 
		 * @param onCancelListener
		 *            the dialog will be canceled listener
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener onCancelListener) {
			P.mOnCancelListener = onCancelListener;
			return this;
		}

		/**
		 * Sets the callback that will be called when the dialog is dismissed
		 * for any reason.
		 * 
		 * @param onDismissListener
		 *            the dialog will be dismissed listener
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setOnDismissListener(
				DialogInterface.OnDismissListener onDismissListener) {
			P.mOnDismissListener = onDismissListener;
			return this;
		}

		/**
		 * Sets the callback that will be called if a key is dispatched to the
		 * dialog.
		 * 
		 * @param onKeyListener
		 *            the dialog will use key listener
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setOnKeyListener(
				DialogInterface.OnKeyListener onKeyListener) {
			P.mOnKeyListener = onKeyListener;
			return this;
		}

		public Builder setItems(int itemsId,
				DialogInterface.OnClickListener listener) {
			P.mItems = P.mContext.getResources().getTextArray(itemsId);
			P.mOnClickListener = listener;
			return this;
		}

		public Builder setItems(CharSequence[] items,
				DialogInterface.OnClickListener listener) {
			P.mItems = items;
			P.mOnClickListener = listener;
			return this;
		}

		/**
		 * Set the dialog option items from an array resource.
		 * 
		 * @param itemsId
		 *            the resource id of an array i.e. R.array.foo
		 * @param listener
		 *            the dialog will be clicked listener
		 */
		public Builder setOptionItems(int itemsId,
				DialogInterface.OnClickListener listener) {
			P.mOptionItems = P.mContext.getResources().getTextArray(itemsId);
			// Option items share the single click listener field with setItems and the choice
			// lists, so a later call replaces an earlier listener.
			P.mOnClickListener = listener;
			return this;
		}

		/**
		 * Set the dialog option items.
		 * 
		 * @param items
		 *            the items of dialog option array.
		 * @param listener
		 *            the dialog will be clicked listener
		 * 
		 */
		public Builder setOptionItems(CharSequence[] items,
				DialogInterface.OnClickListener listener) {
			P.mOptionItems = items;
			P.mOnClickListener = listener;
			return this;
		}

		/**
		 * Set the list of strings to be displayed in the dialog as the content,
		 * you will be notified of the selected item via the supplied listener.
		 * The list will have a check mark displayed to the right of the text
		 * for each checked item. Clicking on an item in the list will not
		 * dismiss the dialog. Clicking on a button will dismiss the dialog.
		 * 
		 * @param cursor
		 *            the cursor used to provide the items.
		 * @param isCheckedColumn
		 *            specifies the column name on the cursor to use to determine
		 *            whether a checkbox is checked or not. It must return an
		 *            integer value where 1 means checked and 0 means unchecked.
		 * @param labelColumn
		 *            The column name on the cursor containing the string to
		 *            display in the label.
		 * @param listener
		 *            notified when an item on the list is clicked. The dialog
		 *            will not be dismissed when an item is clicked. It will
		 *            only be dismissed if clicked on a button, if no buttons
		 *            are supplied it's up to the user to dismiss the dialog.
		 * 
		 * @see #setMultiChoiceItems(int, boolean[],
		 *      DialogInterface.OnMultiChoiceClickListener)
		 * @see #setMultiChoiceItems(CharSequence[],
		 *      boolean[], DialogInterface.OnMultiChoiceClickListener)
		 * @see #setSingleChoiceItems(Cursor, int, String,
		 *      DialogInterface.OnClickListener)
		 */
		public Builder setMultiChoiceItems(Cursor cursor,
				String isCheckedColumn, String labelColumn,
				DialogInterface.OnMultiChoiceClickListener listener) {
			P.mCursor = cursor;
			P.mOnCheckboxClickListener = listener;
			P.mIsCheckedColumn = isCheckedColumn;
			P.mLabelColumn = labelColumn;
			P.mIsMultiChoice = true;
			return this;
		}

		/**
		 * Set the items of the dialog from a cursor.
		 * 
		 * @param cursor
		 *            the cursor used to provide the items.
		 * @param listener
		 *            notified when an item on the list is clicked.
		 * @param labelColumn
		 *            The column name on the cursor containing the string to
		 *            display in the label.
		 */
		public Builder setCursor(Cursor cursor,
				DialogInterface.OnClickListener listener, String labelColumn) {
			P.mCursor = cursor;
			P.mLabelColumn = labelColumn;
			P.mOnClickListener = listener;
			return this;
		}

		/**
		 * Set a list of items to be displayed in the dialog as the content, you
		 * will be notified of the selected item via the supplied listener.
		 * 
		 * @param adapter
		 *            the {@link ListAdapter} that provides the items
		 * @param listener
		 *            the dialog will be clicked listener
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setAdapter(ListAdapter adapter,
				DialogInterface.OnClickListener listener) {
			P.mAdapter = adapter;
			P.mOnClickListener = listener;
			return this;
		}

		/**
		 * Sets an adapter to use to create the list of items.
		 * 
		 * @see #setSingleChoiceItems(CharSequence[], int,
		 *      DialogInterface.OnClickListener)
		 * @see #setSingleChoiceItems(Cursor, int, String,
		 *      DialogInterface.OnClickListener)
		 */
		public Builder setSingleChoiceItems(ListAdapter adapter,
				int checkedItem, DialogInterface.OnClickListener listener) {
			P.mAdapter = adapter;
			P.mOnClickListener = listener;
			P.mCheckedItem = checkedItem;
			P.mIsSingleChoice = true;
			return this;
		}

		/**
		 * Register a callback to be invoked when an item in this AdapterView
		 * has been selected.
		 * 
		 * @param listener
		 *            The callback that will run
		 */
		public Builder setOnItemSelectedListener(
				AdapterView.OnItemSelectedListener listener) {
			P.mOnItemSelectedListener = listener;
			return this;
		}

		/**
		 * Set the resource id of the dialog icon.
		 * 
		 * @param resId
		 *            the resource id of the dialog icon.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setIcon(int resId) {
			P.mTitleIconId = resId;
			return this;
		}

		/**
		 * Set the dialog icon from a theme attribute.
		 * 
		 * @param attrId
		 *            the attribute that resolves to the dialog icon.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setIconAttribute(int attrId) {
			TypedValue out = new TypedValue();
			P.mContext.getTheme().resolveAttribute(attrId, out, true);
			// If the attribute does not resolve, the resourceId of the TypedValue stays at its
			// default.
			P.mTitleIconId = out.resourceId;
			return this;
		}

		/**
		 * Creates an {@link ActionDialog} with the arguments supplied to this
		 * builder and shows the dialog.
		 */
		public ActionDialog show() {
			// The dialog is created from the builder's state at the time of this call, and it is
			// returned so the caller can dismiss it.
			ActionDialog dialog = create();
			dialog.show();
			return dialog;
		}

		public Builder setMenuAdapter(MenuAdapter menuAdapter, View attachedView) {
			// The attached view is passed to the menu adapter's onCreateActionDialog callback
			// along with the menu.
			P.mMenuAdapter = menuAdapter;
			P.mAttachedView = attachedView;
			return this;
		}

		/**
		 * This overload leaves any attached view set earlier in place.
		 */
		public Builder setMenuAdapter(MenuAdapter menuAdapter) {
			P.mMenuAdapter = menuAdapter;
			return this;
		}
	}

	/**
	 * Callbacks used to fill the dialog from a Menu and to report which menu item was chosen.
	 */
	public interface MenuAdapter {

		public void onCreateActionDialog(Menu menu, View attachedView);

		public void onActionDialogItemSelected(MenuItem item);

	}
}
