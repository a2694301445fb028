/*
 * Detects the soft keyboard showing and hiding in an Activity. It watches the window's visible
 * display height on every global layout pass and reports jumps larger than 200 pixels to a
 * listener. The constructor registers the layout listener on the decor view at once.
 * setOnSoftKeyBoardChangeListener may be called later, and height changes before that still move
 * the baseline without notifying anyone. destroy() unregisters through the content view's tree
 * observer.
 */
package com.syteza.filemanager.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class KeyboardListenerHelper {

    private static final String TAG = "KeyboardListenerHelper";

    /**
     * Held weakly so the helper does not keep a finished Activity alive. destroy checks it before
     * use.
     */
    private final WeakReference<Activity> weakActivity;

    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private final View rootView;
    int rootViewVisibleHeight;//纪录根视图的显示高度

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            //获取当前根视图在屏幕上显示的大小
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            System.out.println("" + visibleHeight);
            // The first layout pass only records the baseline height and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }

            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }

            //根视图显示高度变小超过200，可以看作软键盘显示了
            if (rootViewVisibleHeight - visibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度变大超过200，可以看作软键盘隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                rootViewVisibleHeight = visibleHeight;
            }
        }
    };

    public KeyboardListenerHelper(Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    /**
     * Returns early once the Activity has been collected. Errors during removal are logged rather
     * than thrown.
     */
    public void destroy() {
        AppLogger.i(TAG, "destroy");
        if (!isActivityValid()) {
            return;
        }
        try {
            View view = weakActivity.get().findViewById(android.R.id.content);
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } catch (Exception e) {
            AppLogger.e(TAG, "destroy error:" + e.getMessage());
        }
    }

    public boolean isActivityValid() {
        return weakActivity != null && weakActivity.get() != null;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
