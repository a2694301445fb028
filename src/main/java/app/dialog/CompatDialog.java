/*
 * Builds and shows a message dialog whose window is sized and animated by hand once it is on
 * screen. The constructor creates a MessageDialog2 that holds the content. The nested builder
 * collects settings into a MessageDialog2.Builder, applies them in create(), and then sets cancel,
 * dismiss and key handling. show() picks one of two layouts from the customLayout flag set at
 * creation: a bottom-aligned sheet whose animation depends on the list length, or a width-capped
 * window with a fixed animation. Each show() calls registerObserver on MessageDialog2, dismiss()
 * calls release() on it before closing, and every focus gain can cap the window height.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.filemanager.utils.R;

public class CompatDialog extends BaseAlertDialog {
	/**
	 * Set from the builder's centerLayout through setCustomLayout. When true, show() uses
	 * updateWidth and the fixed animation instead of the bottom sheet, and keeps the content
	 * non-horizontal even in landscape.
	 */
	private boolean customLayout;
	/**
	 * Height cap last chosen by updateHeight for the current orientation; it is only written
	 * there.
	 */
	private int maxHeight;
	private int messageLines = 9;
	/**
	 * Side margin in pixels, read from the dialog padding dimension. Twice this value is
	 * subtracted from the screen width to get the widest window allowed.
	 */
	private int messagePadding;
	/**
	 * Reused buffer that the default display's metrics are copied into before each size
	 * calculation.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();

	CompatDialog(Context context, int theme, boolean createContext) {
		super(
			context, 
			theme, 
			R.attr.FmMessageDialogTheme, 
			R.style.file_manager_dialog, 
			createContext
		);
		// Every later cast of messageDialog to MessageDialog2, in this class and in its builder,
		// relies on this assignment, so it must stay a MessageDialog2.
		this.messageDialog = new MessageDialog2(getContext(), this, getWindow());
		this.messagePadding = context.getResources().getDimensionPixelSize(R.dimen.filemanager_dialog_message_padding_start);
		// With createContext false, the given context goes to initContext here. The builder passes
		// true and calls initContext itself, with the unwrapped dialog context, after applying its
		// settings.
		if (!createContext) {
			initContext(context);
		}
	}

	/**
	 * Caps the window width at the screen width minus both margins. The screen width comes from
	 * getContext2()'s display when that context is set, and from the default display otherwise.
	 * Example: a 1080 screen with padding 24 gives a cap of 1032, so a dialog width of 900 is kept
	 * and 1200 becomes 1032.
	 */
	private void updateWidth() {
		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
		windowManager.getDefaultDisplay().getMetrics(this.metrics);
		int i = ((MessageDialog2) messageDialog).getDialogWidthAlt();
		if (getContext2() != null) {
			int j = getContext2().getResources().getDisplayMetrics().widthPixels;
			int k = this.messagePadding;
			if (i < j - k * 2) {
				localLayoutParams.width = i;
			} else {
				localLayoutParams.width = j - k * 2;
			}
		} else {
			int j = metrics.widthPixels;
			int k = this.messagePadding;
			if (i < j - k * 2) {
				localLayoutParams.width = i;
			} else {
				localLayoutParams.width = j - k * 2;
			}
		}
		getWindow().setAttributes(localLayoutParams);
	}

	/**
	 * Only ever shrinks the window. The cap is MessageDialog2's horizontal or vertical max height,
	 * chosen by the current rotation, and it is applied only if the decor view is already taller
	 * than it. A shorter dialog keeps its own height.
	 */
	private void updateHeight() {
		windowManager.getDefaultDisplay().getMetrics(this.metrics);
		View localView = dialogWindow.getDecorView();
		if (isLandscape(windowManager.getDefaultDisplay().getRotation())) {
			this.maxHeight = messageDialog.getMaxHeightHorizontal();
		} else {
			this.maxHeight = messageDialog.getMaxHeight();
		}
		if ((localView != null) && (localView.getHeight() > this.maxHeight)) {
			WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
			localLayoutParams.height = this.maxHeight;
			dialogWindow.setAttributes(localLayoutParams);
		}
	}

	/**
	 * The y offset lifts the sheet by the padding, and the width
	 * defaults to the full screen minus the padding on both sides.
	 */
	private void updateBottomSheet() {
		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
		// Rotation is read once here and compared below as raw Surface constants, not through
		// isLandscape.
		int i = windowManager.getDefaultDisplay().getRotation();
		windowManager.getDefaultDisplay().getMetrics(this.metrics);
		getWindow().setGravity(Gravity.BOTTOM);
		int k = this.messagePadding;
		localLayoutParams.y = k;
		localLayoutParams.width = (this.metrics.widthPixels - k * 2);
		View localView = dialogWindow.getDecorView();
		// The width is narrowed further only when the decor view fits within the cap. Rotation 1
		// or 3 (Surface.ROTATION_90 or ROTATION_270) takes MessageDialog2's dialog width, other
		// rotations take getMaxHeight(), and the smaller of that value and the cap wins. Example:
		// cap 1032 and dialog width 700 give 700. A decor view wider than the cap keeps the capped
		// width.
		if ((localView != null) && (localView.getWidth() <= this.metrics.widthPixels - this.messagePadding * 2)) {
			int j;
			if ((i == 1) || (i == 3)) {
				j = ((MessageDialog2) messageDialog).getDialogWidth();
			} else {// 0 2
				j = messageDialog.getMaxHeight();
			}
			if (j < this.metrics.widthPixels - this.messagePadding * 2) {
				localLayoutParams.width = j;
			} else {
				localLayoutParams.width = (this.metrics.widthPixels - this.messagePadding * 2);
			}
		}
		getWindow().setAttributes(localLayoutParams);
	}

	// Picks the window animation by the number of list items
	private void updateAnimation() {
		int i;
		int j;
		int k;
		// The short, medium and long animation styles are chosen as a set by orientation before
		// the list is checked.
		if (isLandscape(windowManager.getDefaultDisplay().getRotation())) {
			i = R.style.ActionBarShortMenuForLandscape;
			j = R.style.ActionBarMediumMenuForLandscape;
			k = R.style.ActionBarLongMenuForLandscape;
		} else {
			i = R.style.ActionBarShortMenu;
			j = R.style.ActionBarMediumMenu;
			k = R.style.ActionBarLongMenu;
		}
		ListView localListView = getListView();
		// A dialog without a list view gets the medium animation.
		if (localListView == null) {
			getWindow().setWindowAnimations(j);
			return;
		}
		Adapter localListAdapter = localListView.getAdapter();
		// A list with no adapter leaves whatever animation the window already had.
		if (localListAdapter == null) {
			return;
		}
		int m = localListAdapter.getCount();
		// Example: 2 items take the short style, 4 the medium and 6 or more the long. An empty
		// adapter with 0 items also falls through to the long style.
		if ((m > 0) && (m < 3)) {
			getWindow().setWindowAnimations(i);
		} else if ((m >= 3) && (m < 6)) {
			getWindow().setWindowAnimations(j);
		} else {
			getWindow().setWindowAnimations(k);
		}
	}

	@Override
	public Button getButton(int i) {
		return super.getButton(i);
	}

	@Override
	public ListView getListView() {
		return super.getListView();
	}

	@Override
	public Context getContext2() {
		return super.getContext2();
	}

	@Override
	public TextView getMessageView() {
		return super.getMessageView();
	}

	/**
	 * release() on MessageDialog2 runs before the window is dismissed, pairing with the
	 * registerObserver call at the end of every show().
	 */
	@Override
	public void dismiss() {
		((MessageDialog2) messageDialog).release();
		super.dismiss();
	}

	@Override
	public boolean isLandscape(int rotation) {
		return super.isLandscape(rotation);
	}

	@Override
	public void setLayoutMode(boolean arg0) {
		super.setLayoutMode(arg0);
	}

	@Override
	public void initContext(Context arg0) {
		super.initContext(arg0);
	}

	/**
	 * Stores the flag that show() reads and passes it to MessageDialog2 as its center layout. The
	 * builder calls this once in create(), after applyTo.
	 */
	public void setCustomLayout(boolean b) {
		this.customLayout = b;
		((MessageDialog2) messageDialog).setCenterLayout(b);
	}

	/**
	 * super.onBackPressed is not called, so the back key cancels the dialog only when
	 * MessageDialog2 reports a message and otherwise does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (((MessageDialog2) messageDialog).hasMessage())  {
			cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Height is checked on each focus gain rather than in show(), because updateHeight
		// compares the cap against the decor view's current height.
		if (hasFocus) {
			updateHeight();
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		((MessageDialog2) messageDialog).setOnCheckedChangeListener(listener);
	}

	@Override
	public void setTitle(CharSequence text) {
		super.setTitle(text);
	}

	@Override
	public void show() {
		// Rotation is read before super.show(), and the layout mode is set on MessageDialog2 after
		// it: horizontal only in landscape without a custom layout.
		int rotation = this.windowManager.getDefaultDisplay().getRotation();
		super.show();
		if ((!isLandscape(rotation)) || (this.customLayout)) {
			((MessageDialog2) this.messageDialog).setHorizontal(false);
		} else {
			((MessageDialog2) this.messageDialog).setHorizontal(true);
		}
		// Both branches run after super.show(), so the decor view that updateBottomSheet measures
		// has been created. The custom branch caps the width and uses one fixed animation instead
		// of one chosen by list size.
		if (!customLayout) {
			updateBottomSheet();
			updateAnimation();
		} else {
			updateWidth();
			getWindow().setWindowAnimations(R.style.Animation_Zui_Dialog);
		}
		((MessageDialog2) messageDialog).registerObserver();
	}

	/**
	 * Every getText and getTextArray lookup in these setters runs against the themed wrapper
	 * context, and nothing reaches a dialog until create().
	 */
	public static class CompatDialogBuilder {
		private final MessageDialog2.Builder params;
		private int theme;

		public CompatDialogBuilder(Context context) {
			// Resolves the default theme with id 0, and the two-argument constructor then resolves
			// that result again.
			this(context, BaseAlertDialog.resolveTheme(context, 0, R.attr.FmMessageDialogTheme, R.style.file_manager_dialog));
		}

		public CompatDialogBuilder(Context context, int paramInt) {
			this.theme = BaseAlertDialog.resolveTheme(context, paramInt, R.attr.FmMessageDialogTheme, R.style.file_manager_dialog);
			this.params = new MessageDialog2.Builder(new ContextThemeWrapper(context, this.theme));
			// dialogContext keeps the caller's unwrapped context, which create() passes to
			// initContext. params.context stays the ContextThemeWrapper that is used to construct
			// the dialog.
			this.params.dialogContext = context;
		}

		public CompatDialog create() {
			// createContext true skips initContext in the constructor; it is called at the end of
			// this method once all settings are applied.
			CompatDialog localAlertDialog = new CompatDialog(this.params.context, this.theme, true);
			this.params.applyTo((MessageDialog2) localAlertDialog.messageDialog);
			localAlertDialog.setCancelable(this.params.cancelable);
			// A cancelable dialog also cancels on a touch outside. For a non-cancelable one,
			// touch-outside is left unchanged here.
			if (this.params.cancelable) {
				localAlertDialog.setCanceledOnTouchOutside(true);
			}
			// Cancel and dismiss listeners are set even when null, while a key listener is set
			// only when one was given.
			localAlertDialog.setOnCancelListener(this.params.cancelListener);
			localAlertDialog.setOnDismissListener(this.params.dismissListener);
			if (this.params.keyListener != null) {
				localAlertDialog.setOnKeyListener(this.params.keyListener);
			}
			// The flag from setDialogCenter becomes customLayout, which decides the sizing path in
			// show().
			localAlertDialog.setCustomLayout(this.params.centerLayout);
			localAlertDialog.initContext(this.params.dialogContext);
			return localAlertDialog;
		}

		public CompatDialogBuilder setCancelable(boolean cancelable) {
			this.params.cancelable = cancelable;
			return this;
		}

		public CompatDialogBuilder setCheckMessage(int messageId, boolean checked) {
			this.params.checkBoxText = this.params.context.getText(messageId);
			this.params.checkBoxChecked = checked;
			return this;
		}

		public CompatDialogBuilder setDialogCenter(boolean center) {
			this.params.centerLayout = center;
			return this;
		}

		public CompatDialogBuilder setMessage(int alertId) {
			this.params.message = this.params.context.getText(alertId);
			return this;
		}

		public CompatDialogBuilder setMessage(CharSequence text) {
			this.params.message = text;
			return this;
		}

		public CompatDialogBuilder setMessageDialogType(int dialogType) {
			// Values outside 0 to 3 are ignored and keep the previous content mode; for example 4
			// returns without any change.
			if ((dialogType < 0) || (dialogType > 3)) {
				return this;
			}
			this.params.contentMode = dialogType;
			return this;
		}

		public CompatDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.params.negativeText = this.params.context.getText(textId);
			this.params.negativeListener = listener;
			return this;
		}

		public CompatDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.params.negativeText = text;
			this.params.negativeListener = listener;
			return this;
		}

		public CompatDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listenter) {
			this.params.neutralText = this.params.context.getText(textId);
			this.params.neutralListener = listenter;
			return this;
		}

		public CompatDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.params.neutralText = text;
			this.params.neutralListener = listener;
			return this;
		}

		public CompatDialogBuilder setOnCheckedChangeListener2(CompoundButton.OnCheckedChangeListener listener) {
			this.params.checkedChangeListener = listener;
			return this;
		}

		public CompatDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener cancelListener) {
			this.params.dismissListener = cancelListener;
			return this;
		}

		public CompatDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.params.keyListener = listener;
			return this;
		}

		public CompatDialogBuilder setPairedItems(int textsId, int titlesId,
				int itemsMode) {
			// Ids of 0 or less skip loading and leave any earlier array in params, but itemsMode
			// is always replaced.
			if (textsId > 0) {
				this.params.items = this.params.context.getResources().getTextArray(textsId);
			}
			if (titlesId > 0) {
				this.params.itemMessages = this.params.context.getResources().getTextArray(titlesId);
			}
			this.params.itemsMode = itemsMode;
			return this;
		}

		public CompatDialogBuilder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			this.params.positiveText = this.params.context.getText(textId);
			this.params.positiveListener = listener;
			return this;
		}

		public CompatDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.params.positiveText = text;
			this.params.positiveListener = listener;
			return this;
		}

		public CompatDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			this.params.singleChoiceItems = items;
			this.params.singleChoiceListener = listener;
			this.params.checkedItem = checkedItem;
			// hasSingleChoice is set whatever items holds, even when it is null.
			this.params.hasSingleChoice = true;
			return this;
		}

		public CompatDialogBuilder setTitle2(CharSequence text) {
			this.params.title = text;
			return this;
		}

		public CompatDialogBuilder setTitle3(int id) {
			this.params.title = this.params.context.getText(id);
			return this;
		}

		public CompatDialogBuilder setView(View view) {
			this.params.customView = view;
			// Setting a custom view also resets viewSpacing to 0.
			this.params.viewSpacing = 0;
			return this;
		}

	}

	public interface Marker {}
}
