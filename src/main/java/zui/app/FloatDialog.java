package zui.app;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.syteza.internal.app.FloatController;

import zui.platform.R;

/**
 * Floating dialog placed next to an anchor rectangle, typically a popup menu whose items the
 * MenuAdapter fills in and receives back when one is chosen.
 */
public class FloatDialog extends BaseDialog {

    /**
     * Fills the popup menu when the dialog is built and hears which item was chosen.
     */
    public interface MenuAdapter {
        void onCreateFloatDialog(Menu menu, View anchorView);

        void onFloatDialogItemSelected(MenuItem item);
    }

    protected FloatDialog(Context context) {
        this(context, 0);
    }

    protected FloatDialog(Context context, int theme) {
        super(context, theme, R.attr.floatDialogStyle, R.style.Theme_Zui_FloatDialog_OverflowMenu, true);
        mController = new FloatController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FloatController) mController).postCreate();
    }

    @Override
    protected void onStop() {
        ((FloatController) mController).postStop();
        super.onStop();
    }

    /**
     * Shows the dialog beside the given screen rectangle.
     */
    public void showAtLocation(Rect locationRect) {
        FloatController controller = (FloatController) mController;
        if (!isShowing()) {
            create();
        }
        controller.beforeShow(locationRect);
        super.show();
        controller.postShow(locationRect);
    }

    /**
     * Shows the dialog beside the anchor view, shifted by the offsets; hideAnchorMask keeps the
     * mask window over the anchor from being shown.
     */
    public void showAtLocation(View anchor, int offsetX, int offsetY, boolean hideAnchorMask) {
        FloatController controller = (FloatController) mController;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());
        controller.setArchorView(anchor);
        controller.setPositionOffset(offsetX, offsetY);
        controller.hideArchorView(hideAnchorMask);
        showAtLocation(rect);
    }

    @Override
    public void show() {
        View anchor = getWindow().getDecorView();
        Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);
        showAtLocation(rect);
    }

    public static class Builder {
        private final FloatController.FloatParams P;
        private final int mTheme;

        public Builder(Context context) {
            this(context, BaseDialog.resolveDialogTheme(context, 0, R.attr.floatDialogStyle,
                    R.style.Theme_Zui_FloatDialog_OverflowMenu));
        }

        public Builder(Context context, int theme) {
            mTheme = BaseDialog.resolveDialogTheme(context, theme, R.attr.floatDialogStyle,
                    R.style.Theme_Zui_FloatDialog_OverflowMenu);
            P = new FloatController.FloatParams(new ContextThemeWrapper(context, mTheme));
            P.mParentContext = context;
        }

        public Context getContext() {
            return P.mContext;
        }

        public Builder setMenuAdapter(MenuAdapter adapter) {
            P.mMenuAdapter = adapter;
            return this;
        }

        /**
         * A menu popup takes the system popup style.
         */
        public Builder setShowAsMenuPopup(boolean showAsMenuPopup) {
            P.mSystemStyle = showAsMenuPopup;
            return this;
        }

        public Builder setAnchorView(View view) {
            P.mArchorView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public FloatDialog create() {
            final FloatDialog dialog = new FloatDialog(P.mContext, mTheme);
            P.apply((FloatController) dialog.mController);
            dialog.setCancelable(P.mCancelable);
            if (P.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnDismissListener(P.mOnDismissListener);
            if (P.mOnKeyListener != null) {
                dialog.setOnKeyListener(P.mOnKeyListener);
            }
            dialog.setParentContext(P.mParentContext);
            return dialog;
        }
    }
}
