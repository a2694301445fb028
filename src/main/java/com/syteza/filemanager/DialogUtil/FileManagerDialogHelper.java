/*
 * Builder facade that holds two builders at once: a MessageDialog.Builder from the zui package for
 * pad layouts and a FileManagerMessageDialog.Builder for others. Every configuration call asks
 * Devices.layoutPad(context) at that moment and forwards its arguments to only the matching
 * builder, directly or through a sibling overload, then returns this for chaining. create repeats
 * the same check and builds from that builder, so the settings that count are those recorded on
 * the builder picked at create time. Callers work only with this Builder and get back a plain
 * Dialog.
 */
package com.syteza.filemanager.DialogUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import com.syteza.filemanager.utils.Devices;

import zui.app.MessageDialog;
import zui.widget.PairedItemListAdapter;

/**
 * 对话框Helper类
 */
public class FileManagerDialogHelper {

    /**
     * Fluent builder; each setter returns this so calls can be chained before create or show.
     */
    public static class Builder {
        /**
         * Kept only so that each call can ask Devices.layoutPad which wrapped builder to use.
         */
        Context context;
        /**
         * Both builders are created eagerly in the constructor, so whichever one the layout check
         * selects is ready to use; the other simply collects nothing.
         */
        MessageDialog.Builder padBuilder;
        FileManagerMessageDialog.Builder phoneBuilder;

        public Builder(Context context) {
            this.context = context;
            padBuilder = new MessageDialog.Builder(context);
            // Both builders get the same context, so resources and themes resolve the same way
            // whichever one ends up building the dialog.
            phoneBuilder = new FileManagerMessageDialog.Builder(context);
        }

        /**
         * The meaning of dialogtype is defined by the wrapped builder that receives it; this
         * method adds no checking of its own.
         */
        public FileManagerDialogHelper.Builder setMessageDialogType(int dialogtype) {
            // The layout check runs again on every call instead of being cached, so each setting
            // lands on the builder that matches the layout at that moment.
            if (Devices.layoutPad(context)) {
                padBuilder.setMessageDialogType(dialogtype);
            } else {
                phoneBuilder.setMessageDialogType(dialogtype);
            }
            return this;
        }

        /**
         * Resource-id form; the string is looked up by the wrapped builder, not here.
         */
        public FileManagerDialogHelper.Builder setTitle(int titleId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setTitle(titleId);
            } else {
                phoneBuilder.setTitle(titleId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setTitle(CharSequence title) {
            if (Devices.layoutPad(context)) {
                padBuilder.setTitle(title);
            } else {
                phoneBuilder.setTitle(title);
            }
            return this;
        }

        /**
         * Icon by resource id; the Drawable and attribute forms below route to the same place
         * through the same layout check.
         */
        public FileManagerDialogHelper.Builder setTitleIcon(int resId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setTitleIcon(resId);
            } else {
                phoneBuilder.setTitleIcon(resId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setTitleIcon(Drawable icon) {
            if (Devices.layoutPad(context)) {
                padBuilder.setTitleIcon(icon);
            } else {
                phoneBuilder.setTitleIcon(icon);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setTitleIconAttribute(int resId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setTitleIconAttribute(resId);
            } else {
                phoneBuilder.setTitleIconAttribute(resId);
            }
            return this;
        }

        /**
         * A custom title view is passed by reference, so the same View instance ends up in
         * whichever dialog is built.
         */
        public FileManagerDialogHelper.Builder setCustomTitle(View customTitleView) {
            if (Devices.layoutPad(context)) {
                padBuilder.setCustomTitle(customTitleView);
            } else {
                phoneBuilder.setCustomTitle(customTitleView);
            }
            return this;
        }

        /**
         * The listener is handed to the wrapped builder unchanged, so it is called with whichever
         * dialog that builder creates.
         */
        public FileManagerDialogHelper.Builder setPositiveButton(int textId,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setPositiveButton(textId, listener);
            } else {
                phoneBuilder.setPositiveButton(textId, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setPositiveButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setPositiveButton(text, listener);
            } else {
                phoneBuilder.setPositiveButton(text, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setNegativeButton(int textId,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setNegativeButton(textId, listener);
            } else {
                phoneBuilder.setNegativeButton(textId, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setNegativeButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setNegativeButton(text, listener);
            } else {
                phoneBuilder.setNegativeButton(text, listener);
            }
            return this;
        }

        /**
         * Neutral button, in the same int and CharSequence pair as the positive and negative
         * buttons above.
         */
        public FileManagerDialogHelper.Builder setNeutralButton(int textId,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setNeutralButton(textId, listener);
            } else {
                phoneBuilder.setNeutralButton(textId, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setNeutralButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setNeutralButton(text, listener);
            } else {
                phoneBuilder.setNeutralButton(text, listener);
            }
            return this;
        }

        /**
         * Button arrangement is stored on the wrapped builder and takes effect when that builder
         * creates the dialog.
         */
        public FileManagerDialogHelper.Builder setButtonsVerticalAligned(
                boolean isVerticalAligned) {
            if (Devices.layoutPad(context)) {
                padBuilder.setButtonsVerticalAligned(isVerticalAligned);
            } else {
                phoneBuilder.setButtonsVerticalAligned(isVerticalAligned);
            }
            return this;
        }

        /**
         * Dismiss, key and cancel listeners are handed over unchanged and are attached by the
         * wrapped builder when it builds the dialog.
         */
        public FileManagerDialogHelper.Builder setOnDismissListener(
                DialogInterface.OnDismissListener onDismissListener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setOnDismissListener(onDismissListener);
            } else {
                phoneBuilder.setOnDismissListener(onDismissListener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setOnKeyListener(
                DialogInterface.OnKeyListener onKeyListener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setOnKeyListener(onKeyListener);
            } else {
                phoneBuilder.setOnKeyListener(onKeyListener);
            }
            return this;
        }

        /**
         * Cancelable is passed straight through; whether back or outside touches dismiss the
         * dialog depends on the builder that builds it.
         */
        public FileManagerDialogHelper.Builder setCancelable(boolean cancelable) {
            if (Devices.layoutPad(context)) {
                padBuilder.setCancelable(cancelable);
            } else {
                phoneBuilder.setCancelable(cancelable);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setOnCancelListener(
                DialogInterface.OnCancelListener onCancelListener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setOnCancelListener(onCancelListener);
            } else {
                phoneBuilder.setOnCancelListener(onCancelListener);
            }
            return this;
        }

        /**
         * Layout-resource form: inflation is left to the wrapped builder; the View overload below
         * passes an already built view.
         */
        public FileManagerDialogHelper.Builder setView(int layoutResId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setView(layoutResId);
            } else {
                phoneBuilder.setView(layoutResId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setView(View view) {
            if (Devices.layoutPad(context)) {
                padBuilder.setView(view);
            } else {
                phoneBuilder.setView(view);
            }
            return this;
        }

        /**
         * List content can come from an array resource, a CharSequence array, an adapter or a
         * cursor; each form is forwarded to the same-named method of the chosen builder.
         */
        public FileManagerDialogHelper.Builder setItems(int itemsId, DialogInterface.OnClickListener
            listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setItems(itemsId, listener);
            } else {
                phoneBuilder.setItems(itemsId, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setItems(CharSequence[] items,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setItems(items, listener);
            } else {
                phoneBuilder.setItems(items, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setAdapter(ListAdapter adapter,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setAdapter(adapter, listener);
            } else {
                phoneBuilder.setAdapter(adapter, listener);
            }
            return this;
        }

        /**
         * labelColumn names the cursor column that supplies the text of each item; the cursor
         * itself is passed on as is.
         */
        public FileManagerDialogHelper.Builder setCursor(Cursor cursor,
                DialogInterface.OnClickListener listener, String labelColumn) {
            if (Devices.layoutPad(context)) {
                padBuilder.setCursor(cursor, listener, labelColumn);
            } else {
                phoneBuilder.setCursor(cursor, listener, labelColumn);
            }
            return this;
        }

        /**
         * checkedItems is forwarded as the same array reference, so it holds the initial checked
         * state of each item.
         */
        public FileManagerDialogHelper.Builder setMultiChoiceItems(int itemsId,
                boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
            } else {
                phoneBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setMultiChoiceItems(CharSequence[] items,
                boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setMultiChoiceItems(items, checkedItems, listener);
            } else {
                phoneBuilder.setMultiChoiceItems(items, checkedItems, listener);
            }
            return this;
        }

        /**
         * Cursor form of multi-choice: isCheckedColumn gives each row's checked state and
         * labelColumn gives its text.
         */
        public FileManagerDialogHelper.Builder setMultiChoiceItems(Cursor cursor,
                String isCheckedColumn, String labelColumn,
                DialogInterface.OnMultiChoiceClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
            } else {
                phoneBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
            }
            return this;
        }

        /**
         * checkedItem is the index of the initially selected entry, forwarded unchanged.
         */
        public FileManagerDialogHelper.Builder setSingleChoiceItems(int itemsId, int checkedItem,
                DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
            } else {
                phoneBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setSingleChoiceItems(Cursor cursor, int checkedItem,
                String labelColumn, DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
            } else {
                phoneBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setSingleChoiceItems(CharSequence[] items,
                int checkedItem, DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setSingleChoiceItems(items, checkedItem, listener);
            } else {
                phoneBuilder.setSingleChoiceItems(items, checkedItem, listener);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setSingleChoiceItems(ListAdapter adapter,
                int checkedItem, DialogInterface.OnClickListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
            } else {
                phoneBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
            }
            return this;
        }

        /**
         * Selection listener for the list, forwarded like the click listeners.
         */
        public FileManagerDialogHelper.Builder setOnItemSelectedListener(
                AdapterView.OnItemSelectedListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setOnItemSelectedListener(listener);
            } else {
                phoneBuilder.setOnItemSelectedListener(listener);
            }
            return this;
        }

        /**
         * Paired items join a title array and a message array; checkedItem picks the initial
         * entry.
         */
        public FileManagerDialogHelper.Builder setPairedItems(int itemsTitleId,
                int itemsMessageId, int checkedItem) {

            if (Devices.layoutPad(context)) {
                padBuilder.setPairedItems(itemsTitleId, itemsMessageId, checkedItem);
            } else {
                phoneBuilder.setPairedItems(itemsTitleId, itemsMessageId, checkedItem);
            }

            return this;
        }

        public FileManagerDialogHelper.Builder setPairedItems(CharSequence[] itemsTitle,
                CharSequence[] itemsMessage, int checkedItem) {
            if (Devices.layoutPad(context)) {
                padBuilder.setPairedItems(itemsTitle, itemsMessage, checkedItem);
            } else {
                phoneBuilder.setPairedItems(itemsTitle, itemsMessage, checkedItem);
            }

            return this;
        }

        public FileManagerDialogHelper.Builder setPairedItems(PairedItemListAdapter adapter,
                int checkedItem) {

            if (Devices.layoutPad(context)) {
                padBuilder.setPairedItems(adapter, checkedItem);
            } else {
                phoneBuilder.setPairedItems(adapter, checkedItem);
            }

            return this;
        }

        /**
         * Short form that passes 0 as checkedItem to the three-argument overload, which performs
         * the layout check.
         */
        public FileManagerDialogHelper.Builder setPairedItems(int itemsTitleId,
                int itemsMessageId) {
            return setPairedItems(itemsTitleId, itemsMessageId, 0);
        }

        /**
         * Same default of 0 as the id-based short form, for CharSequence arrays.
         */
        public FileManagerDialogHelper.Builder setPairedItems(CharSequence[] itemsTitle,
                CharSequence[] itemsMessage) {
            return setPairedItems(itemsTitle, itemsMessage, 0);
        }

        /**
         * Adapter short form; it also passes 0 and relies on the full overload for routing.
         */
        public FileManagerDialogHelper.Builder setPairedItems(PairedItemListAdapter adapter) {
            return setPairedItems(adapter, 0);
        }

        /**
         * set default text of EditText
         *
         * @param text
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorText(CharSequence text) {
            // Pad and phone builders take the same editor text call, so the text field starts with
            // this value whichever layout is chosen.
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorText(text);
            } else {
                phoneBuilder.setEditorText(text);
            }
            return this;
        }

        /**
         * set default text of FileManagerMessageDialog
         *
         * @param textId
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorText(int textId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorText(textId);
            } else {
                phoneBuilder.setEditorText(textId);
            }
            return this;
        }

        /**
         * set default hint text of FileManagerMessageDialog
         *
         * @param hint
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorHint(CharSequence hint) {
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorHint(hint);
            } else {
                phoneBuilder.setEditorHint(hint);
            }
            return this;
        }

        /**
         * set default hint text of FileManagerMessageDialog
         *
         * @param hintId
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorHint(int hintId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorHint(hintId);
            } else {
                phoneBuilder.setEditorHint(hintId);
            }
            return this;
        }

        /**
         * set prompt message of EditText in FileManagerMessageDialog
         *
         * @param prompt
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorPromptMessage(CharSequence prompt) {
            // The prompt text accompanies the editor field; as with the other editor calls, it
            // only affects dialogs whose builder shows an editor.
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorPromptMessage(prompt);
            } else {
                phoneBuilder.setEditorPromptMessage(prompt);
            }
            return this;
        }

        /**
         * set prompt message of EditText in FileManagerMessageDialog
         *
         * @param promptId
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorPromptMessage(int promptId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorPromptMessage(promptId);
            } else {
                phoneBuilder.setEditorPromptMessage(promptId);
            }
            return this;
        }

        /**
         * set error message as resource Id
         *
         * @param errorMessageId
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorErrorMessage(int errorMessageId) {
            // The error message is stored on the wrapped builder, which decides when to show it;
            // nothing here validates input.
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorErrorMessage(errorMessageId);
            } else {
                phoneBuilder.setEditorErrorMessage(errorMessageId);
            }
            return this;
        }

        /**
         * set error message as CharSequence format
         *
         * @param errorMessage
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorErrorMessage(CharSequence errorMessage) {
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorErrorMessage(errorMessage);
            } else {
                phoneBuilder.setEditorErrorMessage(errorMessage);
            }
            return this;
        }

        /**
         * set TextWatcher to EditText in FileManagerMessageDialog
         *
         * @param textWatcher
         * @return
         */
        public FileManagerDialogHelper.Builder setEditorTextWatcher(TextWatcher textWatcher) {
            // The watcher is forwarded by reference and attached by the wrapped builder to its
            // editor field.
            if (Devices.layoutPad(context)) {
                padBuilder.setEditorTextWatcher(textWatcher);
            } else {
                phoneBuilder.setEditorTextWatcher(textWatcher);
            }
            return this;
        }

        /**
         * Message by resource id; the CharSequence overload below takes literal text.
         */
        public FileManagerDialogHelper.Builder setMessage(int messageId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setMessage(messageId);
            } else {
                phoneBuilder.setMessage(messageId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setMessage(CharSequence message) {
            if (Devices.layoutPad(context)) {
                padBuilder.setMessage(message);
            } else {
                phoneBuilder.setMessage(message);
            }
            return this;
        }

        /**
         * A checkable message with its initial state; changes are reported through
         * setOnCheckedChangeListener.
         */
        public FileManagerDialogHelper.Builder setCheckMessage(int messageId, boolean checked) {
            if (Devices.layoutPad(context)) {
                padBuilder.setCheckMessage(messageId, checked);
            } else {
                phoneBuilder.setCheckMessage(messageId, checked);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setCheckMessage(CharSequence message,
                boolean checked) {
            if (Devices.layoutPad(context)) {
                padBuilder.setCheckMessage(message, checked);
            } else {
                phoneBuilder.setCheckMessage(message, checked);
            }
            return this;
        }

        /**
         * Receives changes of the checkable message set through setCheckMessage.
         */
        public FileManagerDialogHelper.Builder setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setOnCheckedChangeListener(onCheckedChangeListener);
            } else {
                phoneBuilder.setOnCheckedChangeListener(onCheckedChangeListener);
            }
            return this;
        }

        /**
         * The setIcon overloads take a resource id, optionally with link and background ids, or a
         * Drawable, optionally with a message and hint. Each is forwarded to the overload with the
         * same arguments on the chosen builder.
         */
        public FileManagerDialogHelper.Builder setIcon(int resId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setIcon(resId);
            } else {
                phoneBuilder.setIcon(resId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setIcon(Drawable icon) {
            // Goes through the two-argument overload with a null message, so the layout check
            // happens there and not here.
            setIcon(icon, null);
            return this;
        }

        public FileManagerDialogHelper.Builder setIcon(int resId, int linkId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setIcon(resId, linkId);
            } else {
                phoneBuilder.setIcon(resId, linkId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setIcon(Drawable icon, CharSequence message) {
            if (Devices.layoutPad(context)) {
                padBuilder.setIcon(icon, message);
            } else {
                phoneBuilder.setIcon(icon, message);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setIcon(int resId, int linkId, int backgroundId) {
            if (Devices.layoutPad(context)) {
                padBuilder.setIcon(resId, linkId, backgroundId);
            } else {
                phoneBuilder.setIcon(resId, linkId, backgroundId);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setIcon(Drawable icon, CharSequence message,
                CharSequence hint) {
            if (Devices.layoutPad(context)) {
                padBuilder.setIcon(icon, message, hint);
            } else {
                phoneBuilder.setIcon(icon, message, hint);
            }
            return this;
        }

        /**
         * Line-feed behaviour is a flag passed straight through to the wrapped builder.
         */
        public FileManagerDialogHelper.Builder enableCustomizedLineFeed(boolean isCanLineFeed) {
            if (Devices.layoutPad(context)) {
                padBuilder.enableCustomizedLineFeed(isCanLineFeed);
            } else {
                phoneBuilder.enableCustomizedLineFeed(isCanLineFeed);
            }
            return this;
        }

        /**
         * Centering is applied by whichever builder creates the dialog; this method only records
         * the flag there.
         */
        public FileManagerDialogHelper.Builder setDialogCenter(boolean isDialogCenter) {
            if (Devices.layoutPad(context)) {
                padBuilder.setDialogCenter(isDialogCenter);
            } else {
                phoneBuilder.setDialogCenter(isDialogCenter);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder hideButtonPanelDivider(boolean hide) {
            if (Devices.layoutPad(context)) {
                padBuilder.hideButtonPanelDivider(hide);
            } else {
                phoneBuilder.hideButtonPanelDivider(hide);
            }
            return this;
        }

        /**
         * Groups are added in call order. addPairedItem2Group refers to a group by whichGroup, so
         * it must be called after addGroup has created that group.
         */
        public FileManagerDialogHelper.Builder addGroup(CharSequence title, int checkedItem) {
            if (Devices.layoutPad(context)) {
                padBuilder.addGroup(title, checkedItem);
            } else {
                phoneBuilder.addGroup(title, checkedItem);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder addGroup(int titleResId, int checkedItem) {
            if (Devices.layoutPad(context)) {
                padBuilder.addGroup(titleResId, checkedItem);
            } else {
                phoneBuilder.addGroup(titleResId, checkedItem);
            }
            return this;
        }

        /**
         * whichGroup, title, message and icon are passed straight through; no range check is made
         * here.
         */
        public FileManagerDialogHelper.Builder addPairedItem2Group(int whichGroup,
                CharSequence title, CharSequence message, Drawable icon) {
            if (Devices.layoutPad(context)) {
                padBuilder.addPairedItem2Group(whichGroup, title, message, icon);
            } else {
                phoneBuilder.addPairedItem2Group(whichGroup, title, message, icon);
            }
            return this;
        }

        public FileManagerDialogHelper.Builder setDescription(CharSequence description) {
            if (Devices.layoutPad(context)) {
                padBuilder.setDescription(description);
            } else {
                phoneBuilder.setDescription(description);
            }
            return this;
        }

        /**
         * The two builders use different listener types, so both are taken and only the one
         * matching the layout is used: descriptionClickableTextListener for pad and listener for
         * phone. The other is ignored, so a caller that needs both layouts should supply both.
         */
        public FileManagerDialogHelper.Builder setDescription(CharSequence description,
                CharSequence[] clickableText,
                MessageDialog.OnDescriptionClickableTextListener
                descriptionClickableTextListener,
                FileManagerMessageDialog.OnDescriptionClickableTextListener listener) {
            if (Devices.layoutPad(context)) {
                padBuilder.setDescription(description, clickableText,
                                          descriptionClickableTextListener);
            } else {
                phoneBuilder.setDescription(description, clickableText, listener);
            }
            return this;
        }

        /**
         * Builds from the builder picked by the layout check at this moment. The two builders
         * return different dialog classes, so the result is typed as plain Dialog.
         */
        public Dialog create() {
            if (Devices.layoutPad(context)) {
                return padBuilder.create();
            } else {
                return phoneBuilder.create();
            }
        }

        /**
         * Each call builds a new dialog through create and shows it at once; the returned dialog
         * lets the caller dismiss it or reach its views later.
         */
        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
