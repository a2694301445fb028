/*
 * Declares the dialog operations a host provides: showing a DialogFragment with or without
 * arguments, showing tip and loading dialogs, and finding and dismissing the current dialog. It
 * also supplies ArgsBuilder, which collects dialog settings into one Bundle under fixed string
 * keys. A caller chains builder setters, calls build() and hands the Bundle to showDialog or
 * showTipDialog. The dialog must read the same key strings, so a key changed here must also change
 * wherever it is read.
 */
package com.syteza.filemanager.common;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;

public interface DialogHelper {
    String DIALOG_TAG = "dialog_tag";

    void showDialog(DialogFragment dialogFragment);

    void showDialog(DialogFragment dialogFragment, Bundle bundle);

    void showDialog(DialogFragment dialogFragment, String title, String message, String positiveBtn, String negativeBtn, String neutralBtn);

    DialogFragment findDialog();
    void dismissDialog();

    void showTipDialog(String title, CharSequence message, String positiveBtn, String negativeBtn, String neutralBtn);

    void showTipDialog(String title, CharSequence message, String positiveBtn, String negativeBtn, String neutralBtn, int dialogGravity);

    void showTipDialog(Bundle bundle);

    void showLoadingDialog(String loadingTips);

    class ArgsBuilder {
        /**
         * There is one Bundle per builder: every setter writes into it, and build() returns this
         * same instance rather than a copy. Setters called after build() therefore still change
         * the returned Bundle, and reusing a builder for a second dialog carries the first
         * dialog's keys over.
         */
        Bundle arg = new Bundle();

        public ArgsBuilder title(String title) {
            arg.putString("title", title);
            return this;
        }

        public ArgsBuilder message(String message) {
            arg.putString("message", message);
            return this;
        }

        /**
         * Writes the same "message" key as the String overload, so the last call wins. A String
         * argument picks the String overload, while spanned or other CharSequence text lands here
         * and must be read back with getCharSequence, since Bundle.getString returns null for a
         * non-String value.
         */
        public ArgsBuilder message(CharSequence message) {
            arg.putCharSequence("message", message);
            return this;
        }

        /**
         * The button setters follow the same pattern: the String and CharSequence overloads share
         * one key per button, and a later call replaces the earlier value.
         */
        public ArgsBuilder negativeBtn(CharSequence negative) {
            arg.putCharSequence("negativeBtn", negative);
            return this;
        }

        public ArgsBuilder positiveBtn(CharSequence positive) {
            arg.putCharSequence("positiveBtn", positive);
            return this;
        }


        public ArgsBuilder negativeBtn(String negative) {
            arg.putString("negativeBtn", negative);
            return this;
        }

        public ArgsBuilder positiveBtn(String positive) {
            arg.putString("positiveBtn", positive);
            return this;
        }

        public ArgsBuilder neutralBtn(String neutral) {
            arg.putString("neutralBtn", neutral);
            return this;
        }

        public ArgsBuilder neutralBtn(CharSequence neutral) {
            arg.putCharSequence("neutralBtn", neutral);
            return this;
        }

        public ArgsBuilder gravity(int gravity) {
            arg.putInt("gravity", gravity);
            return this;
        }

        public ArgsBuilder contentGravity(int gravity) {
            arg.putInt("content_gravity", gravity);
            return this;
        }

        public ArgsBuilder anchor(String anchor) {
            // The key is DialogEvent's simple class name, so renaming that class silently changes
            // the key the anchor is stored under.
            arg.putString(DialogEvent.class.getSimpleName(), anchor);
            return this;
        }

        public ArgsBuilder btnStyle(int style) {
            arg.putInt("BtnStyle", style);
            return this;
        }

        public ArgsBuilder autoDismiss(boolean bool) {
            arg.putBoolean("AutoDismiss", bool);
            return this;
        }

        public ArgsBuilder permissionType(int type) {
            arg.putInt("Type", type);
            return this;
        }

        public ArgsBuilder cancelable(boolean bool) {
            arg.putBoolean("Cancelable", bool);
            return this;
        }

        public ArgsBuilder inputHint(String hint) {
            arg.putString("Input_Hint", hint);
            return this;
        }

        public ArgsBuilder inputDefault(String text) {
            arg.putString("Input_Default", text);
            return this;
        }

        /**
         * Stores two keys in one call: the checkbox text under "Check_Msg" and its initial checked
         * state under "check_state".
         */
        public ArgsBuilder checkMessage(String checkMsg, boolean state) {
            arg.putString("Check_Msg", checkMsg);
            arg.putBoolean("check_state", state);
            return this;
        }

        public ArgsBuilder dialogType(int type) {
            arg.putInt("DialogType", type);
            return this;
        }
        public ArgsBuilder customLineSpace(float add) {
            arg.putFloat("Line_Add", add);
            return this;
        }

        public ArgsBuilder itemCount(int count) {
            arg.putInt("Item_count", count);
            return this;
        }

        public ArgsBuilder items(String[] items) {
            arg.putStringArray("ITEMS", items);
            return this;
        }

        public ArgsBuilder defaultItem(int i) {
            arg.putInt("DefaultItem", i);
            return this;
        }

        public ArgsBuilder parcelable(Parcelable defaultLEMessage) {
            arg.putParcelable("Parcelable", defaultLEMessage);
            return this;
        }

        public ArgsBuilder width(int i) {
            arg.putInt("dialog_width", i);
            return this;
        }

        public Bundle build() {
            return arg;
        }
    }
}
