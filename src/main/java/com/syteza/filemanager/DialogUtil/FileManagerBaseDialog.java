/*
 * Base dialog that hands layout, buttons, title, message and key handling to a
 * FileManagerDialogController, which the constructor builds from the dialog's themed context and
 * window. The dialog theme comes from resolveDialogTheme: an explicit id, else the theme
 * attribute, else a default style. Lifecycle calls drive the controller in order: onCreate
 * installs the content and prepares orientation watching, show starts watching and onStop ends it.
 * On focus gain, the window is capped at the controller's allowed height. A separately stored
 * parent context decides how isInLandscape reads orientation.
 */
package com.syteza.filemanager.DialogUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.filemanager.utils.R;

class FileManagerBaseDialog extends Dialog {

    private static final boolean DEBUG = false;
    private static final String TAG = FileManagerBaseDialog.class.getSimpleName();

    protected Window mWindow;
    protected WindowManager mWindowManager;
    protected FileManagerDialogController mController;
    /**
     * Set only through setParentContext and null until then; while it is null, isInLandscape
     * returns false.
     */
    private Context mOriginContext;

    protected FileManagerBaseDialog(Context context) {
        this(context, 0);
    }

    protected FileManagerBaseDialog(Context context, int theme) {
        this(context, theme, R.attr.FmMessageDialogTheme, R.style.file_manager_dialog, true);
    }

    public FileManagerBaseDialog(Context context, int theme, int attrId, int defaultTheme,
            boolean createThemeContextWrapper) {
        // With createThemeContextWrapper false, theme 0 reaches Dialog, which then falls back to
        // the platform's default dialog theme instead of the resolved one.
        super(context, createThemeContextWrapper ? resolveDialogTheme(context, theme, attrId,
                    defaultTheme) : 0);
        this.mWindow = getWindow();
        // Runs after super so that getContext() is the theme-wrapped context and getWindow()
        // exists; the controller and this dialog share that window.
        this.mController = new FileManagerDialogController(getContext(), this, getWindow());
        // Uses the constructor argument rather than the themed context; "window" is the value of
        // Context.WINDOW_SERVICE.
        this.mWindowManager = ((WindowManager) context.getSystemService("window"));
    }

    /**
     * Resolution order: a full resource id is returned unchanged; otherwise attrId is looked up in
     * the context theme, and defaultId is used when that gives nothing. Example: resId 0 with an
     * attribute that the theme does not define leaves resourceId 0, so the result is defaultId.
     */
    public static int resolveDialogTheme(Context context, int resId, int attrId, int defaultId) {
        // ids at or above 0x01000000 already carry a package id
        if (resId >= 16777216) {
            return resId;
        }
        TypedValue typedValue = new TypedValue();
        // The boolean result is ignored; a new TypedValue starts with resourceId 0, so a failed
        // lookup falls through to the default.
        context.getTheme().resolveAttribute(attrId, typedValue, true);

        if (typedValue.resourceId == 0) {
            return defaultId;
        }

        return typedValue.resourceId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is installed before orientation watching is prepared, and show later starts the
        // watching itself.
        mController.installContent();
        mController.prepareWatchOrientation();
    }

    public void show() {
        super.show();
        mController.watchScreenOrientation();
    }

    public void onStop() {
        super.onStop();
        mController.stopWatchScreenOrientation();
    }

    /**
     * Acts only when focus is gained and the controller reports a positive limit. Example: a decor
     * view 1200 px tall with a limit of 900 sets the window height to 900; a limit of 0 or less
     * leaves the window alone.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        int maxHeight = mController.getAllowedMaxHeight();

        if (maxHeight > 0 & hasFocus) {
            View decorView = this.mWindow.getDecorView();
            if (decorView != null) {
                if (decorView.getHeight() > maxHeight) {
                    WindowManager.LayoutParams layoutParams = this.mWindow.getAttributes();
                    layoutParams.height = maxHeight;
                    this.mWindow.setAttributes(layoutParams);
                }
            }
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The controller gets the key event first; the default Dialog handling runs only when the
        // controller returns false.
        if (this.mController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.mController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Button getButton(int whichButton) {
        return mController.getButton(whichButton);
    }

    public void setButton(int whichButton, CharSequence text, Message msg) {
        // A Message and a listener are alternatives, so each overload passes null for the one it
        // does not use.
        mController.setButton(whichButton, text, null, msg);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener
        listener) {
        mController.setButton(whichButton, text, listener, null);
    }

    public void setButtonsVerticalAligned(boolean isVerticalAligned) {
        mController.setVerticalAlignedButtons(isVerticalAligned);
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title goes to both the window (super) and the controller's title view.
        mController.setTitle(title);
    }

    public void setMessage(CharSequence text) {
        mController.setMessage(text);
    }

    public void setView(View view) {
        mController.setView(view);
    }

    public ListView getListView() {
        return mController.getListView();
    }

    public TextView getTitleView() {
        return mController.getTitleView();
    }

    public void setCancelableOnOrientation(boolean canceled) {
        mController.setCancelableOnOrientation(canceled);
    }

    public Context getParentContext() {
        return mOriginContext;
    }

    public void setParentContext(Context context) {
        mOriginContext = context;
    }

    /**
     * With an Activity as the parent, the configuration orientation decides and multi-window mode
     * counts as not landscape. Any other parent uses the ori rotation argument instead, so
     * ROTATION_90 or ROTATION_270 gives true. With no parent, the answer is false.
     */
    public boolean isInLandscape(int ori) {
        if (getParentContext() != null) {
            if (getParentContext() instanceof Activity) {
                Activity activity = (Activity) getParentContext();
                Configuration cf = activity.getResources().getConfiguration();
                return cf.orientation == Configuration.ORIENTATION_LANDSCAPE
                       && !activity.isInMultiWindowMode();
            } else {
                return ori == Surface.ROTATION_90 || ori == Surface.ROTATION_270;
            }
        }
        return false;
    }

}
