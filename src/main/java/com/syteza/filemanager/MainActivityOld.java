package com.syteza.filemanager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import classref.ClassRefs;
import privacy.PrivacyPolicy;
import scope.Scopes;
import syncservice.SyncService;
import verify.VerifyStatus;
import viewmodel.VmProvider;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageProvider;
import com.syteza.filemanager.adapter.TabAdapter;
import com.syteza.filemanager.base.BaseObserverActivity;
import com.syteza.filemanager.cloud.CloudMainFragment;
import com.syteza.filemanager.cloud.FailedTasksFragment;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.TaskManagerFragment;
import com.syteza.filemanager.common.BaseFragment;
import com.syteza.filemanager.common.OnDialogResult;
import com.syteza.filemanager.common.TipDialog;
import com.syteza.filemanager.controller.AStorageDetailFragment;
import com.syteza.filemanager.controller.DocFragment;
import com.syteza.filemanager.controller.ExternalStorageFragment;
import com.syteza.filemanager.controller.PicFragment;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.LatestSecondFragment;
import com.syteza.filemanager.latest.LatestManager;
import com.syteza.filemanager.lcpsdklsf4_2_x.CloudFeatures;
import com.syteza.filemanager.lcpsdklsf4_2_x.DeviceIdentify;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.model.MainViewModel;
import com.syteza.filemanager.permission.PermissionHelper;
import com.syteza.filemanager.storageimpl.ExternalStorage;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.storageimpl.StorageLookup;
import com.syteza.filemanager.storageimpl.StoragePathSaver;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppInfo;
import com.syteza.filemanager.utils.AppInitializer;
import com.syteza.filemanager.utils.AppLog;
import com.syteza.filemanager.utils.DeviceModes;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.LiveBus;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.PathPrefs;
import com.syteza.filemanager.utils.ReportUtils;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.widget.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zui.util.CommonUtils;

/**
 * Main screen host with two layouts: on a pad (DeviceModes.isPad) a left pane of entries plus one
 * fragment_container, otherwise a ViewPager of tabs (latest, main, optional cloud). Every path
 * that touches the view pager or the tab views must check which layout is active, since the other
 * one's fields stay null.
 */
public class MainActivityOld extends BaseObserverActivity implements PermissionHelper.PermissionCallbackHolder {
    private static final String TAG = "MainActivity";
    /**
     * Written by initLeftPaneLayoutParams as 30% of the usable width, e.g. 1200 px gives 360 px.
     * It is static, so the last activity instance to lay out sets it for all readers.
     */
    public static int leftPaneWidth;

    private FrameLayout actionBarContainer;

    private boolean pendingLatestSwitch = false;
    private View latestTab = null;

    private IStorage.Name lastVisibleContentName = null;
    private String lastVisibleContentPath = null;


    private OtherEntryFragment otherEntryFragment;
    private CategoryEntriesFragment categoryEntriesFragment;


    /**
     * Static so that the selected entry survives activity recreation. It holds a storage name, or
     * for OTG the name plus the device index (for example "OTG" followed by 1), which
     * prepareIntent matches with startsWith.
     */
    public static String currentTabViewName = "";
    /**
     * Maps a tab or entry name to the view id that shows it, across the activity and both entry
     * fragments. Later binds for the same name overwrite earlier ones.
     */
    protected static Map<String, Integer> tabViewIds = new HashMap<>();

    protected static void bindTabView(String tabViewName, int id) {
        AppLog.d(TAG, "bindSelectTab :: tabViewName = " + tabViewName + " id = " + id);
        tabViewIds.put(tabViewName, id);
    }

    /**
     * Swaps the custom action bar view. The card-view layout is used only while LATEST is shown.
     * setActionBar must run after addView so it picks up the new view.
     */
    private void updateActionBarLayout(boolean showCardView) {
        actionBarContainer.removeAllViews();
        View actionBarView;
        if (showCardView) {
            actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title_cardview, actionBarContainer, false);
        } else {
            actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title, actionBarContainer, false);
        }
        actionBarContainer.addView(actionBarView);
        setActionBar();
    }

    /**
     * Returns false only when a storage detail fragment is mid-operation or an external storage
     * fragment is choosing a paste path. Replacing it then would drop that state. Every other case
     * returns true, and an empty container also returns true.
     */
    private boolean checkCanReplaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // This transaction is never committed, so the removals queued on it below do not take
        // effect.
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) return true;

        if ((fragment instanceof LastFragment) || (fragment instanceof CloudMainFragment)
                || (fragment instanceof DocFragment) || (fragment instanceof PicFragment)
                || (fragment instanceof AboutFragment) || (fragment instanceof LatestSecondFragment)) {
            Fragment dialogFragment = fm.findFragmentByTag("dialog_tag");
            if (dialogFragment != null) {
                ft.remove(dialogFragment);
            }
            return true;
        }

        if (fragment instanceof AStorageDetailFragment) {
            if (((AStorageDetailFragment) fragment).isOperationRunning()) {
                AppLog.w(TAG, "checkSetFragment :: Operation is running, do nothing.");
                return false;
            }

            if (fragment instanceof ExternalStorageFragment) {
                if (((ExternalStorageFragment) fragment).isChoosingPastePath()) {
                    AppLog.w(TAG, "checkSetFragment :: Choose paste path, do nothing.");
                    return false;
                }
            }
        }
        Fragment dialogFragment = fm.findFragmentByTag("dialog_tag");
        if (dialogFragment != null) {
            ft.remove(dialogFragment);
        }
        return true;
    }

    private MainViewModel viewModel;
    private View localTab;
    private View mainTab;
    private View cloudTab;
    private View cloudDot;
    private View bottomBar;
    private LastFragment lastFragment;
    private MainFragment mainFragment;
    private CustomScrollViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private int currentTabPosition = 0;
    private boolean showCloudDot = false;


    private boolean ctaConfirmed = false;
    private PermissionHelper.PermissionCallback permissionCallback = null;

    /**
     * Pad layout only: the fragment currently in fragment_container, or null when it is not a
     * BaseFragment.
     */
    private BaseFragment getCurrentBaseFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Phone layout only: finds the visible tab by the tag TabAdapter gives each page. The cast
     * assumes every page is a BaseFragment.
     */
    private BaseFragment getCurrentTabFragment() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TabAdapter.tagFor(currentTabPosition));
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Each call re-subscribes to the connection state after handling the event, whether or not the
     * dialog was built. The finally block makes sure the re-subscription also happens when
     * building or showing the dialog throws.
     */
    private void onConnectionChanged(boolean res) {
        if (res) {
            try {
                TipDialog dialog = new TipDialog.Builder()
                        .setMessage(getString(R.string.reconnect_message))
                        .setPositiveButton(getString(android.R.string.ok))
                        .setTag("ConnectionConfirmed")
                        .build();
                showTipDialog(dialog);
            } finally {
                LiveDataKt.unobserve(viewModel.getConnectionState(), this);
                viewModel.getConnectionState().observe(this, this::onConnectionChanged);
            }
        } else {
            LiveDataKt.unobserve(viewModel.getConnectionState(), this);
            viewModel.getConnectionState().observe(this, this::onConnectionChanged);
        }
    }


    /**
     * Returns false when the id is not in the activity's own views. selectTabView then tries the
     * entry fragments instead.
     */
    protected boolean setTabViewSelected(int viewId, boolean selected) {
        View view = findViewById(viewId);
        if (view == null) {
            return false;
        }
        view.setSelected(selected);
        return true;
    }

    /**
     * In PC mode the visible frame can be narrower than the display, e.g. a 1920 px display in a
     * 1280 px window. The smaller width is then used, so the pane gets 384 px instead of 576 px.
     */
    private void initLeftPaneLayoutParams() {
        int decorWidth = getResources().getDisplayMetrics().widthPixels;
        LogUtil.i(TAG, "initLeftPaneLayoutParams window decorWidth:" + decorWidth);
        boolean pcMode = CommonUtils.isPCMode();
        if (pcMode) {
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            LogUtil.i(TAG, "initLeftPaneLayoutParams getWindowVisibleDisplayFrame width:" + outRect.width());
            if (outRect.width() < decorWidth) {
                decorWidth = outRect.width();
            }
        }
        leftPaneWidth = (int) (decorWidth * 0.3);
        LogUtil.i(TAG, "initLeftPaneLayoutParams left_pane_width:" + leftPaneWidth + " decorWidth:" + decorWidth);
        View leftPane = findViewById(R.id.left_pane);
        ViewGroup.LayoutParams params = leftPane.getLayoutParams();
        params.width = leftPaneWidth;
        leftPane.setLayoutParams(params);
    }


    /**
     * Pad setup. The last shown storage and path are restored before initFragmentsLayout, because
     * that method ends in handleIntent, which reads them through prepareIntent.
     */
    private void initLatestMode(Bundle savedInstanceState) {
        lastVisibleContentPath = savedInstanceState != null ? savedInstanceState.getString("lastVisibleContentPath") : null;
        lastVisibleContentName = savedInstanceState != null ? (IStorage.Name) savedInstanceState.getSerializable("lastVisibleContentName") : null;

        initFragmentsLayout();

        mHandler.post(mUpdateViewRunnable);

        BgJobService.instance.start(this);

        viewModel = VmProvider.resolve(Scopes.root.get(), this, ClassRefs.of(MainViewModel.class), null, null);
        // Data is loaded only on a fresh start. After recreation the view model keeps its state.
        if (savedInstanceState == null) {
            viewModel.loadData();
        }
        viewModel.getConnectionState().observe(this, this::onConnectionChanged);
    }

    /**
     * Phone setup. The tab to open comes first from saved state. Without saved state, a deep link
     * with position=cloudDisk opens tab 2, and anything else opens tab 0.
     */
    private void initNormalMode(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        int position = -1;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("LastPosition", -1);
        }

        // The cloud dot shows by default when the user is not logged in. After recreation, the
        // saved flag replaces this default.
        showCloudDot = !CloudFeatures.isLoggedIn(this);
        if (savedInstanceState != null) {
            showCloudDot = savedInstanceState.getBoolean("showCloudDot");
        }
        if (uri != null) {
            String param = uri.getQueryParameter("position");
            if ("cloudDisk".equalsIgnoreCase(param)) {
                position = position < 0 ? 2 : position;
                initViewPager(position);
            } else {
                position = position < 0 ? 0 : position;
                initViewPager(position);
            }
        } else {
            position = position < 0 ? 0 : position;
            initViewPager(position);
        }

        bindTabListeners();

        mHandler.post(mUpdateViewRunnable);
        BgJobService.instance.start(this);
        viewModel = VmProvider.resolve(Scopes.root.get(), this, ClassRefs.of(MainViewModel.class), null, null);
        if (savedInstanceState == null) {
            viewModel.loadData();
        }
        viewModel.getConnectionState().observe(this, this::onConnectionChanged);
    }


    private void bindTabListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTabPosition = position;
                updateTabSelection(currentTabPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mainTab.setOnClickListener(this::onMainTabClick);
        cloudTab.setOnClickListener(this::onCloudTabClick);
        localTab.setOnClickListener(this::onLocalTabClick);
    }

    /**
     * Builds the pad layout: left pane sizing, action bar, beta label, the latest entry, and the
     * two entry fragments. The entry fragments are reused after recreation and added only when
     * missing. It finishes by routing the launch intent.
     */
    private void initFragmentsLayout() {
        initLeftPaneLayoutParams();
        actionBarContainer = findViewById(zui.platform.R.id.action_bar);
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title_cardview, actionBarContainer, false);
        actionBarContainer.addView(actionBarView);
        setActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        String version = AppInfo.version();
        View betaView = findViewById(R.id.beta_version);
        if (betaView != null) {
            if (version.contains("beta")) {
                betaView.setVisibility(View.VISIBLE);
            } else {
                betaView.setVisibility(View.INVISIBLE);
            }
        }
        findViewById(R.id.install_file_manager).setOnClickListener(this::onInternalStorageClick);
        findViewById(R.id.action_bar_container_empty).setOnClickListener(MainActivityOld::onEmptyClick);

        latestTab = findViewById(R.id.latest_main_tab);
        latestTab.setOnClickListener(this::onLatestClick);
        bindTabView(IStorage.Name.LATEST.toString(), R.id.latest_main_tab);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        otherEntryFragment = (OtherEntryFragment) fm.findFragmentById(R.id.latest_other_entries_fragment);
        if (otherEntryFragment == null) {
            otherEntryFragment = OtherEntryFragment.newInstance();
            ft.add(R.id.latest_other_entries_fragment, otherEntryFragment);
        }
        Fragment fragment = fm.findFragmentById(R.id.latest_category_entries_fragment);
        // A fragment of the wrong type in the category slot is removed before the new one is
        // added, so the container never holds two fragments.
        if (fragment instanceof CategoryEntriesFragment) {
            categoryEntriesFragment = (CategoryEntriesFragment) fragment;
        } else {
            if (fragment != null) {
                ft.remove(fragment);
            }
            categoryEntriesFragment = CategoryEntriesFragment.newInstance();
            ft.add(R.id.latest_category_entries_fragment, categoryEntriesFragment);
        }
        ft.commit();

        Intent intent = prepareIntent(getIntent());
        handleIntent(intent, false);
    }


    /**
     * Builds the phone tabs. Fragments the FragmentManager restored under TabAdapter tags are
     * reused, so recreation does not create duplicate pages. fragmentList must be filled before
     * the adapter is set.
     */
    private void initViewPager(int position) {
        currentTabPosition = position;
        actionBarContainer = findViewById(zui.platform.R.id.action_bar);
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_title_cardview, actionBarContainer, false);
        actionBarContainer.addView(actionBarView);
        setActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        viewPager = findViewById(R.id.view_pager);
        localTab = findViewById(R.id.local_tab);
        mainTab = findViewById(R.id.main_tab);
        cloudTab = findViewById(R.id.cloud_tab);
        cloudDot = findViewById(R.id.cloud_update_indicator);
        if (cloudDot != null) {
            cloudDot.setVisibility(showCloudDot ? View.VISIBLE : View.GONE);
        }
        bottomBar = findViewById(R.id.cloud_tab_bottom_bar);


        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TabAdapter.tagFor(0));
        if (fragment instanceof LastFragment) {
            lastFragment = (LastFragment) fragment;
        } else {
            lastFragment = new LastFragment();
        }

        fragment = fm.findFragmentByTag(TabAdapter.tagFor(1));
        if (fragment instanceof MainFragment) {
            mainFragment = (MainFragment) fragment;
        } else {
            mainFragment = new MainFragment();
        }
        fragmentList.add(lastFragment);
        fragmentList.add(mainFragment);
        // When cloud is not supported, the list has only two pages. A requested position 2 then
        // falls back to 0. onCloudTabClick relies on the list size to tell the two cases apart.
        if (!CloudSupport.isUnsupported()) {
            fragment = fm.findFragmentByTag(TabAdapter.tagFor(2));
            if (fragment instanceof CloudMainFragment) {
                fragmentList.add(fragment);
            } else {
                fragmentList.add(new CloudMainFragment());
            }
        } else {
            // 不支持同步
            if (cloudTab != null) {
                cloudTab.setVisibility(View.GONE);
            }
            if (position == 2) {
                position = 0;
            }
        }

        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setCurrentItem(position);

        updateTabSelection(position);
        Intent intent = prepareIntent(getIntent());
        handleIntent(intent, false);
    }

    /**
     * Runs on mHandler through mUpdateViewRunnable. On a pad it refreshes only the shown fragment
     * and skips SEARCH and CLOUD. On a phone it refreshes the first two tabs if they are added. It
     * always posts an update_redpoint event.
     */
    private void refreshFragments() {
        AppLog.i(TAG, "mUpdateViewRunnable ::run :: ");
        if (DeviceModes.isPad(this)) {
            BaseFragment baseFragment = getCurrentBaseFragment();
            if (baseFragment != null) {
                if (lastVisibleContentName == IStorage.Name.SEARCH || lastVisibleContentName == IStorage.Name.CLOUD) {
                    return;
                }
                AppLog.d(TAG, "run ::  mUpdateViewRunnable running");
                baseFragment.updateView();
            }
        } else {
            if (lastFragment != null && lastFragment.isAdded()) {
                lastFragment.updateView();
            }
            if (mainFragment != null && mainFragment.isAdded()) {
                mainFragment.updateView();
            }
        }
        LiveBus.getInstance().post("update_redpoint", "update");
    }

    private void onMainTabClick(View v) {
        viewPager.setCurrentItem(1);
        updateTabSelection(1);
    }

    private void onCloudTabClick(View v) {
        showCloudDot = false;
        if (cloudDot != null) {
            cloudDot.setVisibility(View.GONE);
        }
        // With more than two pages the cloud page exists in the pager. Otherwise cloud browsing is
        // handed off to a separate cloud activity in a new, cleared task.
        if (fragmentList.size() > 2) {
            viewPager.setCurrentItem(2);
            updateTabSelection(2);
        } else {
            Intent cloudIntent = new Intent("com.syteza.filemanager.cloud.BROWSE");
            cloudIntent.addCategory(Intent.CATEGORY_DEFAULT);
            cloudIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cloudIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(cloudIntent);
        }
    }

    private void onLocalTabClick(View v) {
        viewPager.setCurrentItem(0);
        updateTabSelection(0);
    }

    private static void onEmptyClick(View v) {
    }

    private void onInternalStorageClick(View v) {
        if (Analytics.isEnabled()) {
            ReportUtils.Reporter.reportEvent("Local", "Space", "", "", "", "");
        }

        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Sets pendingLatestSwitch so that setFragment still replaces the content when LATEST is
     * already the current storage.
     */
    private void onLatestClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST);
        intent.putExtra("com.syteza.filemanager.begin_path", "");
        pendingLatestSwitch = true;
        setFragment(intent);
    }

    protected boolean shouldOpenCloudDisk() {
        return false;
    }

    /**
     * Clears the selection of the previous entry, then selects the new one. It tries the
     * activity's views first, then the other entries, then the category entries.
     * currentTabViewName changes only if one of them accepted the id.
     */
    private void selectTabView(String tabViewName) {
        if (StringUtils.isEmpty(tabViewName)) {
            return;
        }
        if (StringUtils.isStorageName(currentTabViewName)) {
            // Unboxing throws if the current name was never bound. A storage name without a bound
            // id reaches this line as a null Integer.
            int curViewId = tabViewIds.get(currentTabViewName);
            if (curViewId != 0) {
                if (!setTabViewSelected(curViewId, false)) {
                    if (!otherEntryFragment.setEntrySelected(curViewId, false)) {
                        categoryEntriesFragment.setEntrySelected(curViewId, false);
                    }
                }
            }
        }
        AppLog.d(TAG, "selectTabView :: tabViewName = " + tabViewName);
        Integer viewId = tabViewIds.get(tabViewName);
        if (viewId != null) {
            boolean changed = setTabViewSelected(viewId, true);
            if (changed) {
                currentTabViewName = tabViewName;
                return;
            }
            if (otherEntryFragment.setEntrySelected(viewId, true)) {
                currentTabViewName = tabViewName;
                return;
            }
            if (categoryEntriesFragment.setEntrySelected(viewId, true)) {
                currentTabViewName = tabViewName;
            }
        }
    }

    /**
     * Runs once the user has confirmed the CTA prompt. The content view is set here rather than in
     * onCreate, and ctaConfirmed gates the intent cleanup in onDestroy.
     */
    @Override
    protected void onCtaConfirm(Bundle savedInstanceState) {
        super.onCtaConfirm(savedInstanceState);
        ctaConfirmed = true;
        AppInitializer.get(this).init();
        LatestManager.get(this).refresh();
        LiveDataKt.init(getApplicationContext());
        setContentView(R.layout.activity_main);
        if (DeviceModes.isPad(this)) {
            initLatestMode(savedInstanceState);
        } else {
            initNormalMode(savedInstanceState);
        }
    }

    @Override
    public PermissionHelper.PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }

    @Override
    public void setPermissionCallback(PermissionHelper.PermissionCallback callback) {
        permissionCallback = callback;
    }


    @Override
    protected void initBaseParams() {
        super.initBaseParams();
        // The delay onRestart uses before refreshing views: 2500 ms.
        mDelayMillis = 2500;
        mUpdateViewRunnable = this::refreshFragments;
    }

    @OnDialogResult(anchor = "ConnectionConfirmed")
    private void onDialogConfirmed(DialogFragment dialog, int result) {
        dialog.dismiss();
        if (result == DialogInterface.BUTTON_POSITIVE) {
            viewModel.confirmConnection();
        }
    }

    /**
     * Key events go first to the visible fragment: the container fragment on a pad, the current
     * tab on a phone. The default handling runs only when the fragment does not consume the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLog.i(TAG, "onKeyUp :: ");
        boolean result = false;
        BaseFragment baseFragment = null;
        if (DeviceModes.isPad(this)) {
            baseFragment = getCurrentBaseFragment();
        } else {
            baseFragment = getCurrentTabFragment();
        }

        if (baseFragment != null) {
            result = baseFragment.handleKeyEvent(keyCode, event);
        }

        return result ? result : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.i(TAG, "onKeyDown :: ");
        boolean result = false;
        BaseFragment baseFragment = null;
        if (DeviceModes.isPad(this)) {
            baseFragment = getCurrentBaseFragment();
        } else {
            baseFragment = getCurrentTabFragment();
        }
        if (baseFragment != null) {
            result = baseFragment.handleKeyEvent(keyCode, event);
        }

        return result ? result : super.onKeyDown(keyCode, event);
    }

    /**
     * Back is delivered to the fragment on key up only. Key down and all other keys go through
     * normal dispatch.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.i(TAG, "dispatchKeyEvent :: " + event.getKeyCode() + ">>>" + event.getAction());
        boolean result = false;
        BaseFragment baseFragment = null;
        if (DeviceModes.isPad(this)) {
            baseFragment = getCurrentBaseFragment();
        } else {
            baseFragment = getCurrentTabFragment();
        }
        if (baseFragment != null) {
            int key = event.getKeyCode();
            int action = event.getAction();
            if (key == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
                result = baseFragment.handleBackPressed();
            }
        }

        return result ? result : super.dispatchKeyEvent(event);
    }


    /**
     * Leaving from search fades out instead of using the default transition. The call must come
     * after super.finish().
     */
    @Override
    public void finish() {
        super.finish();
        if (lastVisibleContentName == IStorage.Name.SEARCH) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Works on a clone so getIntent() keeps its extras. It fills in a missing storage name in this
     * order: the pad's current tab, CLOUD for a task notification, then LATEST or the phone's
     * current tab. On a phone, tab 1 deliberately leaves the name null. A missing begin path
     * becomes the last shown path.
     */
    private Intent prepareIntent(Intent intent) {
        intent = (Intent) intent.clone();

        IStorage.Name storageName = getExtraStorageName(intent);
        boolean freshStart = "Task_Notification".equals(intent.getStringExtra("com.syteza.filemanager.from"));
        if (storageName == null) {
            if (DeviceModes.isPad(this)) {
                if (currentTabViewName.startsWith("OTG")) {
                    storageName = IStorage.Name.OTG;
                } else if (StringUtils.isStorageName(currentTabViewName)) {
                    storageName = IStorage.Name.valueOf(currentTabViewName);
                }
            }

            if (freshStart) {
                storageName = IStorage.Name.CLOUD;
            }

            if (storageName == null) {
                if (DeviceModes.isPad(this)) {
                    storageName = IStorage.Name.LATEST;
                } else {
                    switch (currentTabPosition) {
                        case 0:
                            storageName = IStorage.Name.LATEST;
                            break;
                        case 1:
                            storageName = null;
                            break;
                        case 2:
                            storageName = IStorage.Name.CLOUD;
                            break;
                        default:
                            storageName = IStorage.Name.LATEST;
                            break;
                    }
                }
            }
            intent.putExtra("com.syteza.filemanager.storage_name", storageName);
        }

        String beginPath = intent.getStringExtra("com.syteza.filemanager.begin_path");
        if (beginPath == null) {
            intent.putExtra("com.syteza.filemanager.begin_path", lastVisibleContentPath);
        }

        String action = intent.getAction();
        // An explicit view action overrides the storage name chosen above.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "com.syteza.filemanager.otg.VIEW":
                    Tracker.Recorder.record(Tracker.OriginEnter.ZUI);
                    storageName = IStorage.Name.OTG;
                    intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    IStorage istorage = StorageProvider.create(this, storageName, null);
                    String otgUuId = intent.getStringExtra("fsuuid");
                    Log.d(TAG, "browse OTG fsuuid " + otgUuId);
                    OtgStorage otgStorage = (OtgStorage) istorage;
                    // findIndex returns a negative value when no OTG device matches the fsuuid.
                    // The intent then keeps OTG without a target index.
                    int index = otgStorage.findIndex(otgUuId);
                    if (index < 0) {
                        Log.e(TAG, "OTG index cannot be smaller than 0. index :" + index);
                        break;
                    }

                    ExternalStorage otgSg = otgStorage.getStorage(index);
                    // An unavailable device only shows a toast. The index is still passed on.
                    if (otgSg == null || !otgSg.isAvailable()) {
                        Toast.makeText(this, R.string.external_not_available, Toast.LENGTH_SHORT)
                                .show();
                    }
                    intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    intent.putExtra("com.syteza.filemanager.target_otg_index", index);
                    break;
                case "com.syteza.filemanager.sdcard.VIEW":
                    Tracker.Recorder.record(Tracker.OriginEnter.ZUI);
                    storageName = IStorage.Name.TFCARD;
                    intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    break;
                case "com.syteza.filemanager.BROWSE":
                    Tracker.Recorder.record(Tracker.OriginEnter.ZUI);
                    // The storage is found from the begin path. If no storage owns the path, the
                    // name chosen earlier stays.
                    IStorage is = StorageLookup.find(this, intent.getStringExtra("com.syteza.filemanager.begin_path"));
                    if (is != null) {
                        storageName = is.getStorageName();
                        intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    }
                    break;
            }
        }
        return intent;
    }

    /**
     * setIntent runs before the privacy check, so the latest intent is kept even when handling is
     * skipped while the privacy dialog shows.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.i(TAG, "onNewIntent :: ");
        setIntent(intent);
        if (isPrivacyDlgShowing()) {
            return;
        }
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }
        intent = prepareIntent(getIntent());
        handleIntent(intent, true);
        PrivacyPolicy.set(this, true);
    }

    /**
     * On a pad the intent only swaps the content fragment. On a phone it picks a tab, or starts
     * StorageDetailActivity for a concrete storage. Tab changes are posted so they run after the
     * pager has finished its layout.
     */
    private void handleIntent(Intent intent, boolean clearTop) {
        if (DeviceModes.isPad(this)) {
            setFragment(intent);
        } else {
            String action = intent.getAction();
            IStorage.Name storageName = getExtraStorageName(intent);
            boolean freshStart = "Task_Notification".equals(intent.getStringExtra("com.syteza.filemanager.from"));

            // A plain relaunch (no action, or MAIN) brought back to the front keeps the current
            // tab. The only exception is a task notification that targets CLOUD.
            if (clearTop && (TextUtils.isEmpty(action) || Intent.ACTION_MAIN.equals(action))
                    && (!freshStart || storageName != IStorage.Name.CLOUD)) {
                return;
            }

            if (storageName == IStorage.Name.LATEST) {
                if (viewPager != null) {
                    new Handler().post(this::showFirstTab);
                }
            } else if (storageName == IStorage.Name.CLOUD) {
                if (CloudSupport.isUnsupported()) {
                    if (viewPager != null) {
                        new Handler().post(this::showFirstTabAgain);
                    }
                } else {
                    if (viewPager != null) {
                        new Handler().post(() -> showCloudTab(intent));
                    }
                }
            } else {
                if (storageName != null || DeviceModes.isPad(this)) {
                    try {
                        intent.setClass(this, StorageDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("show_action_bar", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.d(TAG, "onNewIntent response for phone " + e);
                    }
                    return;
                }

                if (viewPager != null) {
                    new Handler().post(this::showMainTab);
                }
            }
        }
    }

    private void showFirstTab() {
        viewPager.setCurrentItem(0);
        updateTabSelection(0);
    }

    private void showFirstTabAgain() {
        viewPager.setCurrentItem(0);
        updateTabSelection(0);
    }

    private void showCloudTab(Intent intent) {
        viewPager.setCurrentItem(2);
        updateTabSelection(2);
        handleTaskNotification(intent);
    }

    private void showMainTab() {
        viewPager.setCurrentItem(1);
        updateTabSelection(1);
    }

    private void updateTabSelection(int position) {
        if (position == 2) {
            cloudTab.setSelected(true);
            localTab.setSelected(false);
            mainTab.setSelected(false);
        } else if (position == 1) {
            cloudTab.setSelected(false);
            localTab.setSelected(false);
            mainTab.setSelected(true);
        } else {
            cloudTab.setSelected(false);
            localTab.setSelected(true);
            mainTab.setSelected(false);
        }
    }


    /**
     * Pad only: shows the storage from the intent in fragment_container. It does nothing without
     * storage permission, or while the current fragment refuses replacement. It throws on a null
     * intent. The storage name extra must be set, since its toString is called.
     */
    public void setFragment(Intent intent) {
        if (!hasStoragePermissions(this)) {
            return;
        }

        if (intent == null) {
            throw new RuntimeException("intent cannot be null");
        }

        String beginPath = intent.getStringExtra("com.syteza.filemanager.begin_path");
        String focusItem = intent.getStringExtra("com.syteza.filemanager.focus_item");
        IStorage.Name storageName = getExtraStorageName(intent);
        boolean replace = intent.getBooleanExtra("com.syteza.filemanager.need_backup", false);

        LcgFile target = intent.getParcelableExtra("com.syteza.filemanager.target_dir");
        boolean selectMode = intent.getBooleanExtra("com.syteza.filemanager.select_mode", false);
        String otgUuId = intent.getStringExtra("fsuuid");
        AppLog.d(TAG, "setFragment OTG fsuuid " + otgUuId);
        // A matching fsuuid wins. Otherwise the index comes from the intent extra, or defaults to
        // 0.
        int index = ((OtgStorage) StorageProvider.create(this, IStorage.Name.OTG, null)).findIndex(otgUuId);
        if (index < 0) {
            index = intent.getIntExtra("com.syteza.filemanager.target_otg_index", 0);
        }
        // When the same activity started from different intent,setFragment must be called in onNewIntent.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragmentNow = fm.findFragmentById(R.id.fragment_container);
        //if false do not replace
        if (!checkCanReplaceFragment(fragmentNow)) {
            return;
        }
        String tabViewName = storageName.toString();

        AppLog.d(TAG, "setFragment before tabViewName :: name = " + tabViewName);
        boolean fromSelected = "Task_Notification".equals(intent.getStringExtra("com.syteza.filemanager.from"));
        // The content is rebuilt when the storage changes, or when a task notification targets
        // CLOUD even though CLOUD is already shown.
        if (storageName != lastVisibleContentName || (storageName == IStorage.Name.CLOUD && fromSelected)) {
            setCurrentStorage(storageName, beginPath);
            updateActionBarLayout(storageName == IStorage.Name.LATEST);

            switch (storageName) {
                case EMMC:
                case TFCARD:
                case VIDEO:
                case AUDIO:
                case ZIP:
                case APK: {
                    boolean needUpload = intent.getBooleanExtra("com.syteza.filemanager.need_upload", false);
                    Fragment fragment = AStorageDetailFragment.newInstance(storageName, beginPath, focusItem, needUpload, replace, target, selectMode);
                    ft.replace(R.id.fragment_container, fragment).commit();
                    break;
                }
                case OTG: {
                    Fragment otgFrg = AStorageDetailFragment.newInstance(storageName, beginPath, focusItem, intent.getBooleanExtra("com.syteza.filemanager.need_upload", false), replace, target, selectMode);
                    Bundle arguments = otgFrg.getArguments();
                    arguments.putBoolean("paster_ops", intent.getBooleanExtra("paster_ops", false));
                    arguments.putString("KEY_EXTRA", intent.getStringExtra("KEY_EXTRA"));
                    arguments.putInt("com.syteza.filemanager.target_otg_index", index);
                    Log.d(TAG, "OTG details index " + index);
                    // An OTG tab name carries the device index so each device's entry can be
                    // selected on its own.
                    tabViewName = tabViewName + index;
                    fm.beginTransaction().replace(R.id.fragment_container, otgFrg).commit();
                    break;
                }
                case PIC:
                    if (fragmentNow instanceof PicFragment) {
                        return;
                    }
                    ft.replace(R.id.fragment_container, new PicFragment()).commit();
                    break;
                case DOC:
                    if (fragmentNow instanceof DocFragment) {
                        return;
                    }
                    ft.replace(R.id.fragment_container, new DocFragment()).commit();
                    break;
                case LATEST:
                    if (fragmentNow instanceof LastFragment) {
                        return;
                    }

                    ft.replace(R.id.fragment_container, LastFragment.newInstance()).commit();

                    break;
                case CLOUD:
                    if (!fromSelected && fragmentNow instanceof CloudMainFragment) {
                        return;
                    }
                    if (!fromSelected && shouldOpenCloudDisk()) {
                        Intent conIntent = new Intent("com.lenovo.leos.cloud.sync.CLOUD_DISK");
                        conIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        conIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        conIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(conIntent);
                    } else if (!fromSelected) {
                        ft.replace(R.id.fragment_container, new CloudMainFragment()).commit();
                    } else {
                        // From a task notification: the task manager is stacked over the cloud
                        // fragment with a back-stack entry, so back returns to the cloud view. A
                        // task manager that is already shown just switches type. The failed-tasks
                        // screen pops back so the view below refreshes.
                        int toType = intent.getIntExtra("key_task_task_type", -1);
                        if (fragmentNow instanceof CloudMainFragment) {
                            LogUtil.d(TAG, "notification in CloudMainFragment " + toType);
                            Bundle bundle = new Bundle();
                            bundle.putInt("init_task_type", toType);
                            bundle.putBoolean("init_data_need_complete_type", intent.getBooleanExtra("com.syteza.filemanager.task_manager_need_complete", false));
                            ft.add(R.id.fragment_container, TaskManagerFragment.class, bundle).hide(fragmentNow).addToBackStack("ManagerTask").commit();
                        } else if (fragmentNow instanceof TaskManagerFragment) {
                            LogUtil.d(TAG, "notification in target Fragment " + toType);
                            ((TaskManagerFragment) fragmentNow).switchTaskType(toType, true);
                        } else if (fragmentNow instanceof FailedTasksFragment) {
                            //返回重新 刷新
                            LogUtil.d(TAG, "notification popback FailedTasksFragment");
                            fm.popBackStackImmediate();
                        } else {
                            LogUtil.d(TAG, "notification init stack " + toType);
                            Bundle bundle = new Bundle();
                            bundle.putInt("init_task_type", toType);
                            bundle.putBoolean("init_data_need_complete_type", intent.getBooleanExtra("com.syteza.filemanager.task_manager_need_complete", false));
                            CloudMainFragment cloudMainFragment = new CloudMainFragment();
                            ft.replace(R.id.fragment_container, cloudMainFragment).commit();
                            fm.beginTransaction().add(R.id.fragment_container, TaskManagerFragment.class, bundle).hide(cloudMainFragment).addToBackStack("ManagerTask").commit();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Same storage as shown: reload only for a pending latest switch, a new path or another OTG index
            switch (storageName.ordinal()) {
                // These are raw ordinals of IStorage.Name, so reordering the enum changes which
                // storages take each branch.
                case 10:
                    if (pendingLatestSwitch) {
                        pendingLatestSwitch = false;
                        if (!(fragmentNow instanceof LastFragment)) {
                            ft.replace(R.id.fragment_container, LastFragment.newInstance()).commit();
                        }
                    }
                    break;
                case 6:
                case 7:
                    if (!StringUtils.isSamePath(beginPath, lastVisibleContentPath)) {
                        setCurrentStorage(storageName, beginPath);
                        boolean needUpload = intent.getBooleanExtra("com.syteza.filemanager.need_upload", false);
                        Fragment fragment = AStorageDetailFragment.newInstance(storageName, beginPath, focusItem,
                                needUpload, replace, target, selectMode);
                        ft.replace(R.id.fragment_container, fragment).commit();
                    }
                    break;
                case 8: {
                    AStorageDetailFragment otgFrg = null;
                    if (fragmentNow instanceof AStorageDetailFragment) {
                        otgFrg = (AStorageDetailFragment) fragmentNow;
                    }
                    if (otgFrg == null) {
                        AppLog.w(TAG, "setFragment replaceOTG no fragment " + index);
                        return;
                    }
                    if (otgFrg.getArguments() != null) {
                        int ooindex = otgFrg.getArguments().getInt("com.syteza.filemanager.target_otg_index");
                        // Reselecting the same OTG device leaves the current fragment in place.
                        if (index == ooindex) {
                            AppLog.d(TAG, "setFragment replaceOTG same index " + index);
                            return;
                        }
                        setCurrentStorage(storageName, beginPath);
                        Fragment otgFragment = AStorageDetailFragment.newInstance(storageName, beginPath, focusItem, intent.getBooleanExtra("com.syteza.filemanager.need_upload", false), replace, target, selectMode);
                        Bundle arguments = otgFragment.getArguments();
                        arguments.putBoolean("paster_ops", intent.getBooleanExtra("paster_ops", false));
                        arguments.putString("KEY_EXTRA", intent.getStringExtra("KEY_EXTRA"));
                        arguments.putInt("com.syteza.filemanager.target_otg_index", index);
                        Log.d(TAG, "OTG details index " + index);
                        tabViewName = tabViewName + index;
                        fm.beginTransaction().replace(R.id.fragment_container, otgFragment).commit();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        AppLog.d(TAG, "setFragment after tabViewName :: name = " + tabViewName);
        View leftPane = findViewById(R.id.left_pane);
        if (leftPane != null) {
            String finalTabViewName = tabViewName;
            // Posted to the left pane so the selection applies after pending fragment commits have
            // attached the entry views.
            leftPane.post(() -> postSelectTab(finalTabViewName));
        }
    }

    private void postSelectTab(String finalTabViewName) {
        selectTabView(finalTabViewName);
    }

    private void setCurrentStorage(IStorage.Name name, String path) {
        lastVisibleContentName = name;
        lastVisibleContentPath = path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.i(TAG, "onActivityResult :: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request 2 is the account result. A missing account name or type counts as failure
        // (resultCode 0) before the permission callback runs.
        if (requestCode == 2) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                String accountName = extras.getString("authAccount");
                String accountType = extras.getString("accountType");
                if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) {
                    AppLog.d(TAG, extras.getString("errorMessage"));
                    resultCode = 0;
                }
            } else {
                resultCode = 0;
            }
            PermissionHelper.PermissionCallback callback = permissionCallback;
            if (callback != null) {
                callback.onResult(requestCode, resultCode);
            }
        } else {
            if (DeviceModes.isPad(this)) {
                Fragment fragment = getCurrentBaseFragment();
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                // Request 821 returns from the storage permission screen. Without the permission
                // the activity finishes. With it, views are refreshed at once.
                if (requestCode == 821) {
                    if (!hasStoragePermissions(this)) {
                        if (Analytics.isEnabled()) {
                            ReportUtils.Reporter.reportPageEvent(getPageInfo(), "", "", "", "", "", "", "F", "Authority");
                        }
                        finish();
                        return;
                    }
                    if (Analytics.isEnabled()) {
                        ReportUtils.Reporter.reportPageEvent(getPageInfo(), "", "", "", "", "", "", "T", "Authority");
                    }
                    mHandler.removeCallbacks(mUpdateViewRunnable);
                    mHandler.post(mUpdateViewRunnable);
                }
                if (lastFragment != null && lastFragment.isAdded()) {
                    lastFragment.onActivityResult(requestCode, resultCode, data);
                }
                if (mainFragment != null && mainFragment.isAdded()) {
                    mainFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        AppLog.i(TAG, "onRestart :: ");
        super.onRestart();
        FileManagerApplication app = (FileManagerApplication) getApplication();
        // Refreshes only when the application flagged it. The flag is cleared so the next restart
        // does not refresh again.
        if (app.needsRefresh()) {
            mHandler.removeCallbacks(mUpdateViewRunnable);
            mHandler.postDelayed(mUpdateViewRunnable, mDelayMillis);
            app.setNeedsRefresh(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(PathPrefs.getPath(this))) {
            StoragePathSaver.save(this, PathPrefs.getPath(this));
        }

        // Sync starts only when it is enabled and the device's verify status is known and needs no
        // verification. The socket service is enabled first if it is unavailable.
        if (!CloudFeatures.isSyncEnabled()) {
            return;
        }

        DeviceIdentify.DeviceVerifyStatus status = VerifyStatus.query(AppInfo.deviceId());

        if (status == null || status.getNeedVerify()) {
            return;
        }

        WebSocketClientService.ServiceState cloudStatus = WebSocketClientService.instance;
        if (cloudStatus.isUnavailable()) {
            LogUtil.d(TAG, "superfilemanager service is unavailable, enable");
            cloudStatus.enable();
        } else {
            SyncService.instance.get().startSync();
        }
    }

    private void handleTaskNotification(Intent intent) {
        String extra = intent.getStringExtra("com.syteza.filemanager.from");
        if (!"Task_Notification".equals(extra)) {
            return;
        }
        int toType = intent.getIntExtra("key_task_task_type", -1);
        LogUtil.d(TAG, "notification init stack " + toType);
        Bundle bundle = new Bundle();
        bundle.putInt("init_task_type", toType);
        bundle.putBoolean("init_data_need_complete_type", intent.getBooleanExtra("com.syteza.filemanager.task_manager_need_complete", false));

        NSimpleActivity.launcher.start(this, null, null, bundle);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        AppLog.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastVisibleContentName", lastVisibleContentName);
        outState.putSerializable("lastVisibleContentPath", lastVisibleContentPath);
        outState.putInt("LastPosition", currentTabPosition);
        outState.putBoolean("showCloudDot", showCloudDot);
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        AppLog.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        lastVisibleContentPath = savedInstanceState != null ? savedInstanceState.getString("lastVisibleContentPath") : null;
        lastVisibleContentName = savedInstanceState != null ? (IStorage.Name) savedInstanceState.getSerializable("lastVisibleContentName") : null;
    }


    @Override
    protected void onDestroy() {
        AppLog.i(TAG, "onDestroy :: ");
        super.onDestroy();
        if (ctaConfirmed) {
            // Clears the routing data so a recreated instance that gets this intent back does not
            // repeat the last navigation.
            getIntent().setAction("");
            getIntent().removeExtra("com.syteza.filemanager.storage_name");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.i(TAG, "onCreate :: savedInstanceState = " + savedInstanceState);
        Tracker.Recorder.record(Tracker.OriginEnter.ICON);
        // Workaround: Prevent multiple instances.
        if (!isTaskRoot() && getIntent() != null
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
        }
        PrivacyPolicy.set(this, true);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected boolean onInterceptBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // A pending back-stack entry, such as the stacked task manager, is popped before the base
        // back handling runs.
        if (fm.popBackStackImmediate()) {
            return true;
        }
        return super.onInterceptBackPressed();
    }

    @Override
    public int getCustomActionBarWidth() {
        View mainFragmentContainer = findViewById(R.id.fragment_container);
        if (mainFragmentContainer == null) {
            return 0;
        }
        return mainFragmentContainer.getMeasuredWidth();
    }

    @Override
    public void setCustomActionModeView(boolean show) {
        if (DeviceModes.isPad(this)) {
            View emptyView = findViewById(R.id.action_bar_container_empty);
            if (show) {
                getSupportActionBar().hide();
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                getSupportActionBar().show();
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        } else if (show) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    @Override
    public void setEditMode(boolean isEdit) {
        if (!DeviceModes.isPad(this)) {
            if (null != bottomBar) {
                bottomBar.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Returns false for a change that cannot affect the current view: a picture, audio or video
     * list ignores URIs outside its own MediaStore collection. A null URI also returns false.
     */
    @Override
    public boolean update(Uri uri) {
        AppLog.i(TAG, "update :: uri = " + uri);
        if (uri == null) {
            return false;
        }

        if (this.lastVisibleContentName == IStorage.Name.PIC && !HideApiUtils.isPathPrefixMatch(uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return false;
        } // SUPPRESS CHECKSTYLE
        else if (this.lastVisibleContentName == IStorage.Name.AUDIO && !HideApiUtils.isPathPrefixMatch(uri, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            // SUPPRESS CHECKSTYLE
            return false;
        } // SUPPRESS CHECKSTYLE
        else if (this.lastVisibleContentName == IStorage.Name.VIDEO && !HideApiUtils.isPathPrefixMatch(uri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            return false;
        }

        return super.update(uri);
    }
}
