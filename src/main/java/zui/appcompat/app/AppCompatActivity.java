/*
 * Activity base that picks a landscape or portrait theme before creation and, when that theme
 * leaves no action bar, inflates its own frame holding a toolbar and a content panel. That toolbar
 * becomes the support action bar, and the setContentView overloads then fill the content panel
 * instead of the window. Each view built through onCreateView gives it a chance to find a platform
 * list with the standard list id, after which key events are also handed to the selected
 * preference row. The horizontal flag, recomputed in onCreate and onResume, gates toolbar padding
 * changes.
 */
package zui.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import zui.appcompat.widget.ZuiAppcompatToolbar;
import zui.platform.R;
import zui.preference.InLineEditTextPreference;
import zui.preference.SwitchPreferenceX;
import zui.widget.ListViewX;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set only when onCreate inflated the built-in layout; stays null otherwise, and getZuiToolbar
     * then returns null.
     */
    private ZuiAppcompatToolbar mToolbar;
    /**
     * Non-null means content goes into the built-in panel rather than straight into the window.
     */
    private FrameLayout mContent;
    private ListView mListView;
    private boolean mIsHorizontal;

    /**
     * 在窗口内部view创建完成后，查找listview
     */
    private void ensureListView(){
        // Once found, the list is kept, so later view creations skip the lookup.
        if (mListView != null){
            return;
        }

        View decorView = this.getWindow().getDecorView();
        if (decorView == null){
            return;
        }
        View lv = decorView.findViewById(android.R.id.list);
        // ListViewX instances are left out, so only a plain ListView gets the extra key
        // forwarding.
        if (lv instanceof ListView && !(lv instanceof ListViewX)){
            mListView = (ListView) lv;
        }
    }

    /**
     * 处理所有对preference的按键，直接转给list的selectedItem
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The normal dispatch runs first and its result is returned unchanged; the selected row
        // receives the same event as an extra step and cannot change that result.
        boolean ret = super.dispatchKeyEvent(event);
        if (mListView != null){
            Object selected = mListView.getSelectedItem();
            if (selected instanceof SwitchPreferenceX){
                ((SwitchPreferenceX)selected).onKey(event);
            }
            else if (selected instanceof InLineEditTextPreference){
                ((InLineEditTextPreference)selected).onKey(event);
            }
        }
        return ret;
    }

    public ZuiAppcompatToolbar getZuiToolbar(){
        return mToolbar;
    }

    /**
     * The theme has to be set before super.onCreate so the window and its views are built with it;
     * landscape inside multi-window mode counts as not horizontal.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        int orient = getResources().getConfiguration().orientation;
        mIsHorizontal = (orient == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindowMode());
        if (mIsHorizontal){
            setTheme(R.style.Theme_AppCompat_Zui_NoActionBar_Horizontal);
        }
        else{
            setTheme(R.style.Theme_AppCompat_Zui_NoActionBar);
        }

        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        // A null action bar means the theme supplied none, so the activity installs its own
        // layout; calling super.setContentView bypasses the overrides below.
        if (bar == null){
            super.setContentView(R.layout.appcompat_activity_zui);

            mContent = findViewById(R.id.contentPanel);
            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View ret = super.onCreateView(name, context, attrs);
        // Retries the list lookup on each view the factory creates until it succeeds.
        ensureListView();
        return ret;
    }

    @Override
    protected void onResume() {
        int orient = getResources().getConfiguration().orientation;
        // Only the flag is refreshed here; the theme chosen in onCreate stays, so this affects
        // only setActionBarHorizontalPaddings.
        mIsHorizontal = (orient == Configuration.ORIENTATION_LANDSCAPE && !isInMultiWindowMode());

        super.onResume();
    }

    /**
     * A value of zero or less keeps the toolbar's current padding on that side; for example (24,
     * 0) sets start padding to 24 and leaves end, top and bottom as they were. Does nothing when
     * not horizontal, without a built-in toolbar, or when both values are zero or less.
     */
    public void setActionBarHorizontalPaddings(int padStart, int padEnd){
        if (mIsHorizontal){
            if (mToolbar != null && (padStart > 0 || padEnd > 0)){
                mToolbar.setPadding(
                        padStart <= 0 ? mToolbar.getPaddingStart() : padStart, mToolbar.getPaddingTop(),
                        padEnd <= 0 ? mToolbar.getPaddingEnd() : padEnd, mToolbar.getPaddingBottom());
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Existing children of the panel are removed first, so each call replaces the content
        // rather than stacking layouts.
        if (mContent != null){
            mContent.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(layoutResID, mContent);
        }
        else{
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (mContent != null){
            mContent.removeAllViews();

            mContent.addView(view);
        }
        else{
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContent != null){
            mContent.removeAllViews();

            mContent.addView(view, params);
        }
        else{
            super.setContentView(view, params);
        }
    }
}
