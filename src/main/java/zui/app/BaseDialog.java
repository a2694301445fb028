package zui.app;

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

import com.syteza.internal.app.DialogController;

/**
 * Base of the ZUI dialogs: the subclass builds its controller for this dialog's window, and this
 * class hands layout, buttons, keys and orientation watching to it.
 */
public class BaseDialog extends Dialog {

    protected Window mWindow;
    protected WindowManager mWindowManager;
    protected DialogController mController;
    private Context mParentContext;

    /**
     * The theme is resolved from the given id, else the attribute of the caller's theme, else the
     * default style; with createThemeContextWrapper false the platform default applies.
     */
    public BaseDialog(Context context, int theme, int attrId, int defaultTheme,
            boolean createThemeContextWrapper) {
        super(context, createThemeContextWrapper ? resolveDialogTheme(context, theme, attrId,
                defaultTheme) : 0);
        this.mWindow = getWindow();
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns resId when it is already a full resource id, else the theme attribute's resource,
     * else defaultId.
     */
    public static int resolveDialogTheme(Context context, int resId, int attrId, int defaultId) {
        if (resId >= 0x01000000) {
            return resId;
        }
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        if (typedValue.resourceId == 0) {
            return defaultId;
        }
        return typedValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController.installContent();
        mController.prepareWatchOrientation();
    }

    @Override
    public void show() {
        super.show();
        mController.watchScreenOrientation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mController.stopWatchScreenOrientation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        int maxHeight = mController.getAllowedMaxHeight();
        if (maxHeight > 0 && hasFocus) {
            View decorView = this.mWindow.getDecorView();
            if (decorView != null && decorView.getHeight() > maxHeight) {
                WindowManager.LayoutParams layoutParams = this.mWindow.getAttributes();
                layoutParams.height = maxHeight;
                this.mWindow.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.mController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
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
        mController.setButton(whichButton, text, null, msg);
    }

    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        mController.setButton(whichButton, text, listener, null);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mController.setAutoDismiss(autoDismiss);
    }

    public void setButtonsVerticalAligned(boolean isVerticalAligned) {
        mController.setVerticalAlignedButtons(isVerticalAligned);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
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

    public void setCancelableOnOrientation(boolean cancelable) {
        mController.setCancelableOnOrientation(cancelable);
    }

    public Context getParentContext() {
        return mParentContext;
    }

    public void setParentContext(Context context) {
        mParentContext = context;
    }

    /**
     * With an Activity parent the configuration decides and multi-window counts as not landscape;
     * with another parent the rotation decides; with none, portrait is assumed.
     */
    public boolean isInLandscape(int rotation) {
        if (getParentContext() != null) {
            if (getParentContext() instanceof Activity) {
                Activity activity = (Activity) getParentContext();
                Configuration cf = activity.getResources().getConfiguration();
                return cf.orientation == Configuration.ORIENTATION_LANDSCAPE
                        && !activity.isInMultiWindowMode();
            }
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        }
        return false;
    }
}
