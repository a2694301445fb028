/*
 * Lets callers configure a message dialog through one chainable API, backed by a zui
 * MessageDialog.Builder or a CompatDialog.CompatDialogBuilder. Each setter returns this. create()
 * keeps the built dialog in the dialog field, and setAutoDismiss acts on that field, so it has
 * effect only when called after create() or show(). show() is create() followed by Dialog.show(),
 * and it returns that same instance.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.syteza.filemanager.utils.DeviceInfoUtils;

import zui.app.MessageDialog;

/**
 * Forwards every builder call to one of two builders, chosen per call by
 * DeviceInfoUtils.isPadByResource. Both builders receive the same context, and only the one picked at
 * create() produces the dialog. If the check could change between calls, settings made on the
 * other builder would be lost.
 */
public class DialogBuilderProxy {
	/**
	 * Used when DeviceInfoUtils.isPadByResource returns true for context.
	 */
	MessageDialog.Builder builder;
	/**
	 * Used in every other case. Both builders are built in the constructor, whichever one ends up
	 * being used.
	 */
	CompatDialog.CompatDialogBuilder fallbackBuilder;
	Context context;
	/**
	 * Null until create(). Each create() call builds a new dialog and replaces this reference, so
	 * setAutoDismiss affects only the most recent one.
	 */
	Dialog dialog;
	
	public DialogBuilderProxy(Context context) {
		this.context = context;
		builder = new MessageDialog.Builder(context);
		fallbackBuilder = new CompatDialog.CompatDialogBuilder(context);
	}

	public Dialog create() {
        // Calling create() twice builds two dialogs from the same settings, and only the last one
        // is kept in dialog.
        if (DeviceInfoUtils.isPadByResource(context)) {
            dialog = builder.create();
        } else {
            dialog = fallbackBuilder.create();
        }
        return dialog;
    }

	/**
	 * After create(): with false a button click no longer closes the dialog; its listener does.
	 */
	public DialogBuilderProxy setAutoDismiss(boolean autoDismiss) {
		// With no dialog yet, or one of neither base type, both instanceof checks fail and the
		// call does nothing but return this.
		if (dialog instanceof zui.app.BaseDialog) {
			((zui.app.BaseDialog) dialog).setAutoDismiss(autoDismiss);
		} else if (dialog instanceof BaseAlertDialog) {
			((BaseAlertDialog) dialog).setAutoDismiss(autoDismiss);
		}
		return this;
	}

	/**
	 * On the fallback path, true also makes a touch outside cancel the dialog, because
	 * CompatDialogBuilder.create() turns that on for cancelable dialogs.
	 */
	public DialogBuilderProxy setCancelable(boolean cancelable) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setCancelable(cancelable);
		} else {
			fallbackBuilder.setCancelable(cancelable);
		}
		return this;
	}

	public DialogBuilderProxy setCheckMessage(int messageId, boolean checked) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setCheckMessage(messageId, checked);
		} else {
			fallbackBuilder.setCheckMessage(messageId, checked);
		}
		return this;
	}

	public DialogBuilderProxy setDialogCenter(boolean center) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setDialogCenter(center);
		} else {
			fallbackBuilder.setDialogCenter(center);
		}
		return this;
	}

	public DialogBuilderProxy setMessage(int messageId) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setMessage(messageId);
		} else {
			fallbackBuilder.setMessage(messageId);
		}
		return this;
	}

	public DialogBuilderProxy setMessage(CharSequence message) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setMessage(message);
		} else {
			fallbackBuilder.setMessage(message);
		}
		return this;
	}

	/**
	 * The fallback builder silently ignores types outside 0 to 3.
	 */
	public DialogBuilderProxy setMessageDialogType(int dialogType) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setMessageDialogType(dialogType);
		} else {
			fallbackBuilder.setMessageDialogType(dialogType);
		}
		return this;
	}

	public DialogBuilderProxy setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setNegativeButton(textId, listener);
		} else {
			fallbackBuilder.setNegativeButton(textId, listener);
		}
		return this;
	}

	public DialogBuilderProxy setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setNegativeButton(text, listener);
		} else {
			fallbackBuilder.setNegativeButton(text, listener);
		}
		return this;
	}

	public DialogBuilderProxy setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setNeutralButton(textId, listener);
		} else {
			fallbackBuilder.setNeutralButton(textId, listener);
		}
		return this;
	}

	public DialogBuilderProxy setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setNeutralButton(text, listener);
		} else {
			fallbackBuilder.setNeutralButton(text, listener);
		}
		return this;
	}

	/**
	 * The fallback builder names this setter setOnCheckedChangeListener2; either builder stores
	 * the listener until create().
	 */
	public DialogBuilderProxy setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setOnCheckedChangeListener(listener);
		} else {
			fallbackBuilder.setOnCheckedChangeListener2(listener);
		}
		return this;
	}

	public DialogBuilderProxy setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setOnDismissListener(listener);
		} else {
			fallbackBuilder.setOnDismissListener(listener);
		}
		return this;
	}

	public DialogBuilderProxy setOnKeyListener(DialogInterface.OnKeyListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setOnKeyListener(listener);
		} else {
			fallbackBuilder.setOnKeyListener(listener);
		}
		return this;
	}

	/**
	 * On the fallback path, a resource id of 0 or less leaves that array unset, while type is
	 * still applied.
	 */
	public DialogBuilderProxy setPairedItems(int itemsId, int stringArrayId, int type) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setPairedItems(itemsId, stringArrayId, type);
		} else {
			fallbackBuilder.setPairedItems(itemsId, stringArrayId, type);
		}
		return this;
	}

	public DialogBuilderProxy setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setPositiveButton(textId, listener);
		} else {
			fallbackBuilder.setPositiveButton(textId, listener);
		}
		return this;
	}

	public DialogBuilderProxy setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setPositiveButton(text, listener);
		} else {
			fallbackBuilder.setPositiveButton(text, listener);
		}
		return this;
	}

	public DialogBuilderProxy setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setSingleChoiceItems(items, checkedItem, listener);
		} else {
			fallbackBuilder.setSingleChoiceItems(items, checkedItem, listener);
		}
		return this;
	}

	/**
	 * Maps to setTitle3 on the fallback builder, which resolves the id through its themed context.
	 */
	public DialogBuilderProxy setTitle(int textId) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setTitle(textId);
		} else {
			fallbackBuilder.setTitle3(textId);
		}
		return this;
	}

	/**
	 * Maps to setTitle2 on the fallback builder.
	 */
	public DialogBuilderProxy setTitle(CharSequence text) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setTitle(text);
		} else {
			fallbackBuilder.setTitle2(text);
		}
		return this;
	}

	/**
	 * On the fallback path, setting a view also resets the builder's view spacing to 0.
	 */
	public DialogBuilderProxy setView(View view) {
		if (DeviceInfoUtils.isPadByResource(context)) {
			builder.setView(view);
		} else {
			fallbackBuilder.setView(view);
		}
		return this;
	}

	/**
	 * The returned dialog is also kept in dialog, so setAutoDismiss can follow a call to show().
	 */
	public Dialog show() {
		Dialog localDialog = create();
		localDialog.show();
		return localDialog;
	}

}
