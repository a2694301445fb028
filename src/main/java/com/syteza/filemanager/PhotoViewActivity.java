/*
 * Shows a list of image files as full-screen swipeable pages, with a title bar showing the current
 * file name and a bottom toolbar for edit and delete. onCreate reads the path list and start index
 * from saved state or the intent, then builds the action bar, pager and toolbar in that order. The
 * fields currentIndex and backward, kept current by the page listener, decide which page shows
 * after a delete. The pager adapter follows the lifecycle: prepare on resume, reset on stop,
 * recycle on destroy. A Handler shows and dismisses a progress dialog around each delete.
 */
package com.syteza.filemanager;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.storageimpl.MediaStorage;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.DeviceDisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import zui.app.ActionDialog;
import zui.app.ProgressDialogX;

/**
 * Full-screen photo pager whose window lays content behind the system bars and pads its own bars
 * to match.
 */
public class PhotoViewActivity extends BaseActivity {
    public View rootView;
    /**
     * On resume after a stop, true restores the bars with showUi and false reapplies
     * enterFullscreen.
     */
    public boolean showBars = true;
    /**
     * True when the last page change moved to a lower index; the delete handler uses it to pick
     * the page to show next.
     */
    public boolean backward = false;
    protected ViewGroup actionBarView;
    protected View backButton;
    protected TextView titleView;
    protected View bottomToolbarView;
    protected ViewPager viewPager;
    protected PhotoPagerAdapter pagerAdapter;
    protected List<String> photoPaths = new ArrayList<>();
    /**
     * Start page from the intent or saved state, updated by onPageSelected and saved in
     * onSaveInstanceState.
     */
    protected int currentIndex = 0;
    /**
     * Records whether the navigation bar height is currently added to the bottom toolbar, so it is
     * added or removed only once.
     */
    private boolean navigationPadded = false;
    /**
     * Set in onStop, where the bars are forced visible, so onResume knows to reapply the chosen
     * bar state.
     */
    private boolean hasStopped = false;

    /**
     * Hides both bars, makes the status and navigation bars transparent and sets FLAG_FULLSCREEN
     * so the photo fills the screen.
     */
    private void enterFullscreen() {
        // Ensure hide action bar and bottom toolbar.
        actionBarView.setVisibility(View.GONE);
        bottomToolbarView.setVisibility(View.GONE);
        setDarkStatusIcon(true);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Hide status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        rootView.setBackgroundColor(getResources().getColor(R.color.photo_view_background_color));
        SystemUiUtils.setNavbarColor(this, Color.TRANSPARENT);
        SystemUiUtils.setLightNavigationBar(this, true);
        SystemUiUtils.setLightStatusBar(this, true);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Acts on the page the pager is showing, not the currentIndex field; ids without a case do
     * nothing.
     */
    private void onToolbarClick(View v) {
        int currentIndex = viewPager.getCurrentItem();
        File currentFile = new File(photoPaths.get(currentIndex));
        switch (v.getId()) {
            case R.id.tv_delete:
                AppLogger.info("PhotoViewActivity", "onClick :: DeleteDialog");
                showDeleteDialog(currentIndex, currentFile);
                break;
            case R.id.tv_edit:
                cropPhoto(currentFile);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then deletes the file through MediaStorage and rebuilds the pager;
     * the dialog is only shown while the activity is resumed.
     */
    private void showDeleteDialog(final int currentIndex, final File currentFile) {
        ActionDialog.Builder builder = new ActionDialog.Builder(this)
                .setMessageTitle(R.string.photo_delete_confirm_title)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int button) {
                        IStorage.Name name = IStorage.Name.PIC;
                        AppLogger.info("PhotoViewActivity", "onClick :: DeleteDialog name = " + name);
                        MediaStorage storage = new MediaStorage(PhotoViewActivity.this, name);
                        try {
                            // The start message makes progressHandler open a one-step progress
                            // dialog.
                            Message msgStart = Message.obtain();
                            long start = new Date().getTime();
                            msgStart.what = 0;
                            progressHandler.sendMessage(msgStart);
                            // If the delete fails, a finish message without "deltaTime" closes the
                            // progress dialog at once.
                            if (!storage.deleteEntry(currentFile.getAbsolutePath(), true)) {
                                progressHandler.sendEmptyMessage(1);
                                return;
                            }
                            // The finish message carries the delete time in ms, which
                            // progressHandler waits before dismissing the dialog.
                            Message msgFinish = Message.obtain();
                            long end = new Date().getTime();
                            long cost = end - start;
                            Bundle bundle = new Bundle();
                            bundle.putLong("deltaTime", cost);
                            msgFinish.setData(bundle);
                            msgFinish.what = 1;
                            progressHandler.sendMessage(msgFinish);

                            // The list is changed first and a new adapter is set, so the pager
                            // reflects the shorter list.
                            photoPaths.remove(currentIndex);
                            pagerAdapter = new PhotoPagerAdapter(PhotoViewActivity.this, photoPaths);
                            viewPager.setAdapter(pagerAdapter);
                            AppLogger.debug("PhotoViewActivity", "onClick :: Delete :: mBackward = " + backward + ", index = " + currentIndex + ", size = " + photoPaths.size());
                            // With no photos left the viewer closes.
                            if (photoPaths.size() == 0) {
                                AppLogger.debug("PhotoViewActivity", "onClick :: Delete :: no images");
                                finish();
                            } else {
                                // Example with 5 photos: going backward and deleting index 2 shows
                                // index 1; going forward and deleting index 2 shows the new index
                                // 2; deleting index 4 leaves size 4, so index 3 is shown.
                                if (backward && currentIndex - 1 >= 0) {
                                    AppLogger.debug("PhotoViewActivity", "onClick :: Delete :: View form right to left, show image(index-1)");
                                    viewPager.setCurrentItem(currentIndex - 1);
                                    titleView.setText(new File(photoPaths.get(currentIndex - 1)).getName());
                                } else if (!backward && currentIndex < photoPaths.size()) {
                                    AppLogger.debug("PhotoViewActivity", "onClick :: Delete :: View form left to right, show image(index)");
                                    viewPager.setCurrentItem(currentIndex);
                                    titleView.setText(new File(photoPaths.get(currentIndex)).getName());
                                } else if (!backward && currentIndex == photoPaths.size() && currentIndex - 1 >= 0) {
                                    AppLogger.debug("PhotoViewActivity", "onClick :: Delete :: Delete last, show image(index -1)");
                                    viewPager.setCurrentItem(currentIndex - 1);
                                    titleView.setText(new File(photoPaths.get(currentIndex - 1)).getName());
                                } else {
                                    AppLogger.debug("PhotoViewActivity", "onClick :: Delete :: Other");
                                    titleView.setText(new File(photoPaths.get(currentIndex)).getName());
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.error("PhotoViewActivity", "onClick :: error = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (HideApiUtils.isResumed(this)) {
            builder.create().show();
        }
    }

    /**
     * Handles what 0 (open the progress dialog) and what 1 (close it); the dialog opened by 0 is
     * kept so 1 can dismiss it.
     */
    private Handler progressHandler = new Handler() {
        ProgressDialogX progressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:/*start*/
                {
                    progressDialog = new ProgressDialogX(PhotoViewActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The progress text is the prefix plus "0/1", since a delete always covers one
                    // file.
                    String title = getResources().getString(R.string.deleting_progress_prefix) + "0/1";
                    progressDialog.setMessage(title);
                    progressDialog.setMax(1);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                    break;
                }
                case 1:/*finish*/
                {
                    Bundle bundle = msg.getData();
                    long delta = 0;
                    delta = bundle.getLong("deltaTime", -1);//设置wait时间为-1
                    // A negative value means the message had no deltaTime, as when the delete
                    // failed, so a showing dialog is closed without waiting.
                    if (delta < 0) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            break;
                        }
                    }
                    try {
                        Thread.sleep(delta);
                    } catch (InterruptedException e) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    progressDialog.dismiss();
                    break;
                }
            }
        }
    };

    public int getLayoutId() {
        return R.layout.photo_view_activity;
    }

    /**
     * Also wires the back button and finds the title view, which the page listener and delete
     * handler later write to.
     */
    public void initActionBar() {
        actionBarView = findViewById(R.id.photoview_actionbar);
        // Extend the action bar by the status bar height and pad its content below it.
        int statusBarHeight = DeviceDisplayUtils.getStatusBarHeight(this);
        AppLogger.debug("PhotoViewActivity", "initActionbar :: statusBarHeight = " + statusBarHeight);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBarView.getLayoutParams();
        // Example: a 168 px bar with a 72 px status bar grows to 240 px, with 72 px top padding,
        // so the content sits below the status bar.
        params.height = params.height + statusBarHeight;
        actionBarView.setPadding(actionBarView.getPaddingLeft(), statusBarHeight, actionBarView.getPaddingRight(),
                actionBarView.getPaddingBottom());
        actionBarView.setLayoutParams(params);
        backButton = findViewById(R.id.photoview_action_back);
        backButton.setOnClickListener((v) -> {
            onBackClick(v);
        });
        titleView = findViewById(R.id.photoview_action_title);
    }

    /**
     * Must run before initViewPager, which builds the adapter from photoPaths and opens at
     * currentIndex.
     */
    public void readArguments(Bundle savedInstance) {
        currentIndex = getIntent().getIntExtra("com.syteza.filemanager.photoview.list.index", 0);
        // A saved index, from before recreation, takes precedence over the intent index.
        if (savedInstance != null) {
            currentIndex = savedInstance.getInt("com.syteza.filemanager.photoview.list.index", currentIndex);
        }

        String[] paths = getIntent().getStringArrayExtra("com.syteza.filemanager.photoview.list");
        // The saved list wins; the intent list is used only when no list was saved. With
        // neither, photoPaths stays empty.
        if (savedInstance != null && savedInstance.getStringArray("com.syteza.filemanager.photoview.list") != null) {
            paths = savedInstance.getStringArray("com.syteza.filemanager.photoview.list");
        }
        if (paths != null) {
            Collections.addAll(photoPaths, paths);
        }
    }

    public void initBottomToolbar() {
        bottomToolbarView = findViewById(R.id.photoview_bottom_toolbar);
        // One listener serves all three buttons; onToolbarClick dispatches on the view id.
        View.OnClickListener listener = (v) -> {
            onToolbarClick(v);
        };
        int[] idList = new int[]{R.id.tv_edit, R.id.tv_details, R.id.tv_delete};
        for (int id : idList) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * The listener is set before the adapter and start page, then setCurrentItem moves to the
     * requested photo.
     */
    public void initViewPager() {
        viewPager = findViewById(R.id.photoview_viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Use only onPageSeleted
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AppLogger.debug("PhotoViewActivity", "onPageSelected :: position = " + position + ", mCurrentIndex = " + currentIndex);
                // Compares the new position with the previous one before overwriting it, so
                // backward records the swipe direction.
                backward = position < currentIndex;
                currentIndex = position;
                titleView.setText(new File(photoPaths.get(position)).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new PhotoPagerAdapter(this, photoPaths);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one loaded.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentIndex);
    }

    public void showUi() {
        actionBarView.setVisibility(View.VISIBLE);
        bottomToolbarView.setVisibility(View.VISIBLE);
        StatusBarUtils.setTransparentStatusBar(this, true);
        SystemUiUtils.setDefaultNavbarColor(this);
    }

    /**
     * Example: with a 48 px navigation bar and a 150 px toolbar, showing the bar makes the toolbar
     * 198 px with 48 px bottom padding; hiding it restores 150 px and zero padding.
     */
    protected void updateToolbarLayout() {
        int navigationBarHeight = DeviceDisplayUtils.getNavigationBarHeight(this);
        AppLogger.debug("PhotoViewActivity", "updateToolbarLayout :: navigationBarHeight = " + navigationBarHeight);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomToolbarView.getLayoutParams();
        // Each branch returns early when navigationPadded already matches, so repeated resumes
        // never add or remove the height twice.
        if (DeviceDisplayUtils.isNavBarShown(this)) {
            if (navigationPadded) {
                AppLogger.warnAgain("PhotoViewActivity", "updateToolbarLayout :: Exist Navigation, Exist padding => Do nothing");
                return;
            }
            AppLogger.debug("PhotoViewActivity", "updateToolbarLayout :: Exist Navigation, No padding => Add padding");
            bottomToolbarView.setPadding(bottomToolbarView.getPaddingLeft(), bottomToolbarView.getPaddingTop(), bottomToolbarView.getPaddingRight(), navigationBarHeight);
            params.height += navigationBarHeight;
            bottomToolbarView.setLayoutParams(params);
            navigationPadded = true;
        } else {
            if (!navigationPadded) {
                AppLogger.warnAgain("PhotoViewActivity", "updateToolbarLayout :: No Navigation, No padding => Do nothing ");
                return;
            }
            AppLogger.warnAgain("PhotoViewActivity", "updateToolbarLayout :: No Navigation, Exist padding => Remove padding");
            bottomToolbarView.setPadding(bottomToolbarView.getPaddingLeft(), bottomToolbarView.getPaddingTop(), bottomToolbarView.getPaddingRight(), 0);
            params.height -= navigationBarHeight;
            bottomToolbarView.setLayoutParams(params);
            navigationPadded = false;
        }
    }

    /**
     * Opens an external crop activity for the file through a share URI, asking for a 600 by 500
     * result; nothing happens if no URI is produced.
     */
    public void cropPhoto(File file) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri photoUri = FileUtils.getShareUri(this, file, false);
        if (photoUri == null) {
            return;
        }
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 600);
        intent.putExtra("aspectY", 500);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 500);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("set-as-wallpaper", true);
        // Lets the receiving app read the shared URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.error("PhotoViewActivity", "cropPhoto :: error = " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored unless the activity is resumed.
        if (!HideApiUtils.isResumed(this)) {
            return;
        }
        super.onBackPressed();
        // Replaces the default exit animation with the given animation resources.
        overridePendingTransition(2130771990, 2130771991);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lay out content behind the status bar and navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        AppLogger.debug("PhotoViewActivity", "initViews :: Adapter Notch");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Init order matters: photoPaths must be filled before the adapter is built, titleView
        // must exist before page callbacks, and bottomToolbarView before showUi.
        readArguments(savedInstanceState);
        rootView = findViewById(R.id.photoview_root);
        initActionBar();
        initViewPager();
        initBottomToolbar();
        showUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerAdapter.recycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prepares the adapter again after onStop reset it, then adjusts the toolbar for the
        // current navigation bar state.
        pagerAdapter.prepare();
        updateToolbarLayout();
        if (hasStopped) {
            // update ui from onStop();
            AppLogger.debug("PhotoViewActivity", "onResume :: Had stopped.");
            if (showBars) {
                showUi();
            } else {
                enterFullscreen();
            }
            hasStopped = false;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.syteza.filemanager.photoview.list.index", currentIndex);
        // Saves the list as it stands after any deletes, so a recreated activity shows the same
        // photos.
        outState.putStringArray("com.syteza.filemanager.photoview.list", photoPaths.toArray(new String[0]));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the adapter and shows the bars while stopped; onResume reapplies the chosen bar
        // state.
        pagerAdapter.reset();
        showUi();
        hasStopped = true;
    }
}
