package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import zui.app.BaseDialog;

/**
 * Base of the app's alert dialogs: the subclass builds its AlertParamsHolder (messageDialog) for this
 * dialog's window, and this class installs it, hands it the buttons and list, caps the height and
 * cancels the dialog on a rotation unless told not to.
 */
public class BaseAlertDialog extends Dialog {

    protected AlertParamsHolder messageDialog;
    protected final Window dialogWindow;
    protected final WindowManager windowManager;
    private Context context2;
    private int shownOrientation;

    private final ComponentCallbacks orientationWatcher = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            if (isShowing() && newConfig.orientation != shownOrientation
                    && messageDialog.isCancelableOnOrientation()) {
                cancel();
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    /**
     * The theme is resolved from the given id, else the attribute of the caller's theme, else the
     * default style; with createContext false the platform default applies.
     */
    public BaseAlertDialog(Context context, int theme, int attrId, int defaultTheme, boolean createContext) {
        super(context, createContext ? resolveTheme(context, theme, attrId, defaultTheme) : 0);
        this.dialogWindow = getWindow();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns resId when it is already a full resource id, else the theme attribute's resource,
     * else defaultId (the rule of the ZUI dialogs).
     */
    public static int resolveTheme(Context context, int resId, int attrId, int defaultId) {
        return BaseDialog.resolveDialogTheme(context, resId, attrId, defaultId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageDialog.installContent();
    }

    @Override
    public void show() {
        super.show();
        shownOrientation = getContext().getResources().getConfiguration().orientation;
        getContext().getApplicationContext().unregisterComponentCallbacks(orientationWatcher);
        getContext().getApplicationContext().registerComponentCallbacks(orientationWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContext().getApplicationContext().unregisterComponentCallbacks(orientationWatcher);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        messageDialog.setTitle(title);
    }

    public Button getButton(int whichButton) {
        return messageDialog.getButton(whichButton);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        messageDialog.setAutoDismiss(autoDismiss);
    }

    public ListView getListView() {
        return messageDialog.getListView();
    }

    public TextView getMessageView() {
        return messageDialog.getMessageView();
    }

    /**
     * @param cancelable whether a change of screen orientation while shown cancels the dialog
     */
    public void setLayoutMode(boolean cancelable) {
        messageDialog.setCancelableOnOrientation(cancelable);
    }

    public Context getContext2() {
        return context2;
    }

    public void initContext(Context context) {
        this.context2 = context;
    }

    /**
     * With an Activity as context2 its configuration decides and multi-window counts as not
     * landscape; with another context2 the rotation decides; with none, portrait is assumed.
     */
    public boolean isLandscape(int rotation) {
        if (context2 != null) {
            if (context2 instanceof Activity) {
                Activity activity = (Activity) context2;
                Configuration cf = activity.getResources().getConfiguration();
                return cf.orientation == Configuration.ORIENTATION_LANDSCAPE && !activity.isInMultiWindowMode();
            }
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        }
        return false;
    }
}
