package com.syteza.filemanager;

import android.annotation.SuppressLint;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import app.dialog.DialogBuilderProxy;

import analytics.Analytics;
import kotlin.jvm.JvmClassMappingKt;
import privacy.PrivacyPolicy;
import org.koin.androidx.viewmodel.koin.KoinExtKt;
import dalsadex.WebSocketManager;
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;
import org.koin.core.context.KoinContextHandler;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.syteza.filemanager.absstorage.FileInfoBucket;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.adapter.TabAdapter;
import com.syteza.filemanager.base.BaseObserverActivity;
import com.syteza.filemanager.cloud.CloudMainFragment;
import com.syteza.filemanager.cloud.FailedTasksFragment;
import com.syteza.filemanager.cloud.GridImageListFragment;
import com.syteza.filemanager.cloud.GridImageListViewModel;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.NStorageDetailFragment;
import com.syteza.filemanager.cloud.TaskManagerFragment;
import com.syteza.filemanager.common.BaseFragment;
import com.syteza.filemanager.controller.AStorageDetailFragment;
import com.syteza.filemanager.controller.DocFragment;
import com.syteza.filemanager.controller.ExternalStorageFragment;
import com.syteza.filemanager.controller.PicFragment;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.LatestSecondFragment;
import com.syteza.filemanager.latest.LastFilePathLoader;
import com.syteza.filemanager.resources.DeviceIdentify;
import com.syteza.filemanager.latest.StorageCard;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.one.ui.OpenFileOnPcPromptDialog;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.model.MainViewModel;
import com.syteza.filemanager.permission.PermissionHelper;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.storageimpl.ExternalStorage;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.storageimpl.StorageHelper;
import com.syteza.filemanager.storageimpl.StoragePathSaver;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.ClientInfo;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.AppInitializer;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.LiveBus;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.PathPrefs;
import com.syteza.filemanager.utils.ReportUtils;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.upgrade.SelfUpdateMaster;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.upgrade.UpdateDialogFragment;
import com.syteza.filemanager.widget.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Ref;
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity;
import com.syteza.filemanager.dialog.CommonMotoStyleDialog;
import com.syteza.filemanager.widget.CtaContentView;
import feature.FeatureFlags;
import remote.files.ScUtils;

import zui.util.CommonUtils;

/**
 * Main screen host with two layouts: on a pad (DeviceDisplayUtils.isPadDevice) a left pane of
 * entries plus one fragment_container, otherwise a ViewPager of tabs (latest, main, optional cloud). Every path
 * that touches the view pager or the tab views must check which layout is active, since the other
 * one's fields stay null. Over both lies the navigation host (nav_graph), shown only while one of
 * its pages is open.
 */
public class MainActivity extends BaseObserverActivity implements PermissionHelper.PermissionCallbackHolder {
    private static final String TAG = "MainActivity";
    /**
     * Written by initLeftPaneLayoutParams as 30% of the usable width, e.g. 1200 px gives 360 px.
     * It is static, so the last activity instance to lay out sets it for all readers.
     */
    public static int leftPaneWidth;
    /**
     * The same left pane seen as the side bar by the recent list; set together with leftPaneWidth.
     */
    public static int sideBarWidth;
    /**
     * Minimum time between two accepted clicks on the entries that open another page.
     */
    private static final long ENTRY_CLICK_INTERVAL = 500L;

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
        AppLogger.d(TAG, "bindSelectTab :: tabViewName = " + tabViewName + " id = " + id);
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
        initOverflowButton();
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
                AppLogger.w(TAG, "checkSetFragment :: Operation is running, do nothing.");
                return false;
            }

            if (fragment instanceof ExternalStorageFragment) {
                if (((ExternalStorageFragment) fragment).isChoosingPastePath()) {
                    AppLogger.w(TAG, "checkSetFragment :: Choose paste path, do nothing.");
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

    /**
     * Controller of the navigation host that lies over the tabs (phone) or the content (pad); the
     * start destination lastFragment stands for that home view.
     */
    private NavController navController;
    private ImageView overflowButton;
    private MainMenuAdapter menuAdapter;
    private ListPopupWindow menuPopup;
    private UkiInfo ukiInfo;
    private DeviceInfo cloudItem;
    /**
     * Shared by the throttled entry clicks, so two entries cannot both open within the interval.
     */
    private final Ref.LongRef lastEntryClick = new Ref.LongRef();
    private boolean firstEnter = true;
    private boolean recentVisible = false;
    private boolean upgradeObserved = false;
    private boolean manualUpgradeCheck = false;
    private int upgradeSource = 0;
    private PermissionHelper.PermissionCallback permissionCallback = null;

    /**
     * Pad layout only: the fragment currently in fragment_container, or null when it is not a
     * BaseFragment.
     */
    private BaseFragment getCurrentBaseFragment() {
        BaseFragment navFragment = getCurrentNavFragment();
        if (navFragment != null) {
            return navFragment;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Phone layout only: finds the visible tab by the tag TabAdapter gives each page. The cast
     * assumes every page is a BaseFragment. While a page of the navigation graph is open, that page
     * (or null) stands in for the tab.
     */
    private BaseFragment getCurrentTabFragment() {
        BaseFragment navFragment = getCurrentNavFragment();
        if (navFragment != null || !isAtHome()) {
            return navFragment;
        }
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
                // The first-use prompt of opening files on the PC; its OK is remembered by the
                // activity's MainActivityViewModel, so the prompt is not shown again.
                OpenFileOnPcPromptDialog dialog = new OpenFileOnPcPromptDialog();
                dialog.setViewModel(new ViewModelProvider(this).get(MainActivityViewModel.class));
                dialog.show(getFragmentManager(), "ConnectionConfirmed");
            } finally {
                LiveDataKt.resetLiveData(viewModel.getConnectedLiveData(), this);
                viewModel.getConnectedLiveData().observe(this, this::onConnectionChanged);
            }
        } else {
            LiveDataKt.resetLiveData(viewModel.getConnectedLiveData(), this);
            viewModel.getConnectedLiveData().observe(this, this::onConnectionChanged);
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
        sideBarWidth = leftPaneWidth;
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

        BgJobService.JobScheduleHelper.scheduleAllJobs(this);

        viewModel = KoinExtKt.getViewModel(KoinContextHandler.INSTANCE.get(), this, JvmClassMappingKt.getKotlinClass(MainViewModel.class), null, null);
        // Data is loaded only on a fresh start. After recreation the view model keeps its state.
        if (savedInstanceState == null) {
            viewModel.refreshDeviceLink();
        }
        viewModel.getConnectedLiveData().observe(this, this::onConnectionChanged);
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
        showCloudDot = !LsfWrapper.isLoggedIn();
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
        BgJobService.JobScheduleHelper.scheduleAllJobs(this);
        viewModel = KoinExtKt.getViewModel(KoinContextHandler.INSTANCE.get(), this, JvmClassMappingKt.getKotlinClass(MainViewModel.class), null, null);
        if (savedInstanceState == null) {
            viewModel.refreshDeviceLink();
        }
        viewModel.getConnectedLiveData().observe(this, this::onConnectionChanged);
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
        cloudTab.setOnClickListener(new ThrottledCloudClick(lastEntryClick, ENTRY_CLICK_INTERVAL, this));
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
        initOverflowButton();
        String version = ClientInfo.AppInfo.getVersionName();
        View betaView = findViewById(R.id.beta_version);
        if (betaView != null) {
            if (version.contains("beta")) {
                betaView.setVisibility(View.VISIBLE);
            } else {
                betaView.setVisibility(View.INVISIBLE);
            }
        }
        findViewById(R.id.install_file_manager).setOnClickListener(this::onInternalStorageClick);
        findViewById(R.id.action_bar_container_empty).setOnClickListener(MainActivity::onEmptyClick);

        latestTab = findViewById(R.id.latest_main_tab);
        latestTab.setOnClickListener(new ThrottledBackClick(lastEntryClick, ENTRY_CLICK_INTERVAL, this));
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
        initOverflowButton();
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
        AppLogger.i(TAG, "mUpdateViewRunnable ::run :: ");
        if (DeviceDisplayUtils.isPadDevice(this)) {
            BaseFragment baseFragment = getCurrentBaseFragment();
            if (baseFragment != null) {
                if (lastVisibleContentName == IStorage.Name.SEARCH || lastVisibleContentName == IStorage.Name.CLOUD) {
                    return;
                }
                AppLogger.d(TAG, "run ::  mUpdateViewRunnable running");
                if (baseFragment instanceof NStorageDetailFragment) {
                    ((NStorageDetailFragment) baseFragment).refreshList();
                }
            }
        } else {
            if (lastFragment != null && lastFragment.isAdded()) {
                lastFragment.refreshList();
            }
            if (mainFragment != null && mainFragment.isAdded()) {
                mainFragment.refreshList();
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
        setFragmentFromIntent(intent);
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
        AppLogger.d(TAG, "selectTabView :: tabViewName = " + tabViewName);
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
        AppInitializer.getInstance(this).init();
        LastFilePathLoader.getInstance(this).loadInBackground();
        LiveDataKt.restartDropTasksByAccident(getApplicationContext());
        setContentView(R.layout.activity_main);
        applyLayoutMode(DeviceDisplayUtils.isPadDevice(this));
        initNavigation();
        if (DeviceDisplayUtils.isPadDevice(this)) {
            initLatestMode(savedInstanceState);
        } else {
            initNormalMode(savedInstanceState);
        }
        refreshAccountInfo();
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

    /**
     * Key events go first to the visible fragment: the container fragment on a pad, the current
     * tab on a phone. The default handling runs only when the fragment does not consume the event.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppLogger.i(TAG, "onKeyUp :: ");
        boolean result = false;
        BaseFragment baseFragment = null;
        if (DeviceDisplayUtils.isPadDevice(this)) {
            baseFragment = getCurrentBaseFragment();
        } else {
            baseFragment = getCurrentTabFragment();
        }

        if (baseFragment != null) {
            result = baseFragment.onKeyDown(keyCode, event);
        }

        return result ? result : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLogger.i(TAG, "onKeyDown :: ");
        boolean result = false;
        BaseFragment baseFragment = null;
        if (DeviceDisplayUtils.isPadDevice(this)) {
            baseFragment = getCurrentBaseFragment();
        } else {
            baseFragment = getCurrentTabFragment();
        }
        if (baseFragment != null) {
            result = baseFragment.onKeyDown(keyCode, event);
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
        AppLogger.i(TAG, "dispatchKeyEvent :: " + event.getKeyCode() + ">>>" + event.getAction());
        boolean result = false;
        BaseFragment baseFragment = null;
        if (DeviceDisplayUtils.isPadDevice(this)) {
            baseFragment = getCurrentBaseFragment();
        } else {
            baseFragment = getCurrentTabFragment();
        }
        if (baseFragment != null) {
            int key = event.getKeyCode();
            int action = event.getAction();
            if (key == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
                result = baseFragment.onBackPressed();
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
            if (DeviceDisplayUtils.isPadDevice(this)) {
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
                if (DeviceDisplayUtils.isPadDevice(this)) {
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
                    Tracker.SessionInfo.setOrigin(Tracker.OriginEnter.ZUI);
                    storageName = IStorage.Name.OTG;
                    intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    IStorage istorage = StorageFactory.createStorageForPath(this, storageName, null);
                    String otgUuId = intent.getStringExtra("fsuuid");
                    Log.d(TAG, "browse OTG fsuuid " + otgUuId);
                    OtgStorage otgStorage = (OtgStorage) istorage;
                    // getUuidIndex returns a negative value when no OTG device matches the fsuuid.
                    // The intent then keeps OTG without a target index.
                    int index = otgStorage.getUuidIndex(otgUuId);
                    if (index < 0) {
                        Log.e(TAG, "OTG index cannot be smaller than 0. index :" + index);
                        break;
                    }

                    ExternalStorage otgSg = otgStorage.getExtraRoot(index);
                    // An unavailable device only shows a toast. The index is still passed on.
                    if (otgSg == null || !otgSg.isAvailable()) {
                        Toast.makeText(this, R.string.external_not_available, Toast.LENGTH_SHORT)
                                .show();
                    }
                    intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    intent.putExtra("com.syteza.filemanager.target_otg_index", index);
                    break;
                case "com.syteza.filemanager.sdcard.VIEW":
                    Tracker.SessionInfo.setOrigin(Tracker.OriginEnter.ZUI);
                    storageName = IStorage.Name.TFCARD;
                    intent.putExtra("com.syteza.filemanager.storage_name", storageName);
                    break;
                case "com.syteza.filemanager.BROWSE":
                    Tracker.SessionInfo.setOrigin(Tracker.OriginEnter.ZUI);
                    // The storage is found from the begin path. If no storage owns the path, the
                    // name chosen earlier stays.
                    IStorage is = StorageHelper.getStorageForPath(this, intent.getStringExtra("com.syteza.filemanager.begin_path"));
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
        AppLogger.i(TAG, "onNewIntent :: ");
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
     * the storage page of the navigation graph for a concrete storage. Tab changes are posted so they run after the
     * pager has finished its layout.
     */
    private void handleIntent(Intent intent, boolean clearTop) {
        if (DeviceDisplayUtils.isPadDevice(this)) {
            setFragmentFromIntent(intent);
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
                if (storageName != null || DeviceDisplayUtils.isPadDevice(this)) {
                    try {
                        // A concrete storage opens as a page of the navigation graph over the tabs.
                        openStorage(intent);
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
     * Pad only: shows the storage from the intent in fragment_container. It does nothing on a phone,
     * without storage permission, or while the current fragment refuses replacement. It throws on a null
     * intent. The storage name extra must be set, since its toString is called.
     */
    public void setFragmentFromIntent(Intent intent) {
        if (!hasStoragePermissions(this) || !DeviceDisplayUtils.isPadDevice(this)) {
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
        AppLogger.d(TAG, "setFragment OTG fsuuid " + otgUuId);
        // A matching fsuuid wins. Otherwise the index comes from the intent extra, or defaults to
        // 0.
        int index = ((OtgStorage) StorageFactory.createStorageForPath(this, IStorage.Name.OTG, null)).getUuidIndex(otgUuId);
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

        AppLogger.d(TAG, "setFragment before tabViewName :: name = " + tabViewName);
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
                            ((TaskManagerFragment) fragmentNow).selectPage(toType, true);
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
                        AppLogger.w(TAG, "setFragment replaceOTG no fragment " + index);
                        return;
                    }
                    if (otgFrg.getArguments() != null) {
                        int ooindex = otgFrg.getArguments().getInt("com.syteza.filemanager.target_otg_index");
                        // Reselecting the same OTG device leaves the current fragment in place.
                        if (index == ooindex) {
                            AppLogger.d(TAG, "setFragment replaceOTG same index " + index);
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
        AppLogger.d(TAG, "setFragment after tabViewName :: name = " + tabViewName);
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
        AppLogger.i(TAG, "onActivityResult :: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request 2 is the account result. A missing account name or type counts as failure
        // (resultCode 0) before the permission callback runs.
        if (requestCode == 2) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                String accountName = extras.getString("authAccount");
                String accountType = extras.getString("accountType");
                if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) {
                    AppLogger.d(TAG, extras.getString("errorMessage"));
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
            // The all-files access page (BaseActivity.gotoManageStorageFragment) gets the result of
            // its request 820 on either layout.
            Fragment rationale = getSupportFragmentManager().findFragmentById(R.id.permission_rationale_container);
            if (rationale != null && rationale.isAdded()) {
                rationale.onActivityResult(requestCode, resultCode, data);
            }
            if (DeviceDisplayUtils.isPadDevice(this)) {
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
        AppLogger.i(TAG, "onRestart :: ");
        super.onRestart();
        FileManagerApplication app = (FileManagerApplication) getApplication();
        // Refreshes only when the application flagged it. The flag is cleared so the next restart
        // does not refresh again.
        if (app.isUpToDate()) {
            mHandler.removeCallbacks(mUpdateViewRunnable);
            mHandler.postDelayed(mUpdateViewRunnable, mDelayMillis);
            app.setUpToDate(false);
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
        if (!LsfWrapper.isLoggedIn()) {
            return;
        }

        DeviceIdentify.DeviceVerifyStatus status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());

        if (status == null || status.getNeedVerify()) {
            return;
        }

        WebSocketClientService.Companion cloudStatus = WebSocketClientService.Companion;
        if (cloudStatus.canStartService()) {
            LogUtil.d(TAG, "superfilemanager service is unavailable, enable");
            cloudStatus.enableSuperFileFunction();
        } else {
            WebSocketManager.Companion.getInstance().sendPingThrottled();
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

        NSimpleActivity.Companion.startTaskManager(this, null, null, bundle);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        AppLogger.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastVisibleContentName", lastVisibleContentName);
        outState.putSerializable("lastVisibleContentPath", lastVisibleContentPath);
        outState.putInt("LastPosition", currentTabPosition);
        outState.putBoolean("showCloudDot", showCloudDot);
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        AppLogger.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        lastVisibleContentPath = savedInstanceState != null ? savedInstanceState.getString("lastVisibleContentPath") : null;
        lastVisibleContentName = savedInstanceState != null ? (IStorage.Name) savedInstanceState.getSerializable("lastVisibleContentName") : null;
    }


    @Override
    protected void onDestroy() {
        AppLogger.i(TAG, "onDestroy :: ");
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
        AppLogger.i(TAG, "onCreate :: savedInstanceState = " + savedInstanceState);
        Tracker.SessionInfo.setOrigin(Tracker.OriginEnter.ICON);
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
        // A page of the navigation graph goes back to the page under it, or to the home; a storage
        // page first goes up its folders, and any other page first takes back itself, as with the
        // back key (a selection is cleared).
        if (navController != null && !isAtHome()) {
            Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
            Fragment page = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
            if (page instanceof AStorageDetailFragment && ((AStorageDetailFragment) page).onBackPressed()) {
                return true;
            }
            BaseFragment navPage = getCurrentNavFragment();
            if (navPage != null && navPage.onBackPressed()) {
                return true;
            }
            return navController.navigateUp();
        }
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
        if (DeviceDisplayUtils.isPadDevice(this)) {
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
        if (!DeviceDisplayUtils.isPadDevice(this)) {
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
        AppLogger.i(TAG, "update :: uri = " + uri);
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

    /**
     * Shows the parts of activity_main that belong to the layout in use: the left pane and the
     * fragment container on a pad, the tabs and the bottom bar on a phone.
     */
    private void applyLayoutMode(boolean pad) {
        setVisible(R.id.left_pane, pad);
        setVisible(R.id.fragment_container, pad);
        setVisible(R.id.view_pager, !pad);
        setVisible(R.id.cloud_tab_bottom_bar, !pad);
    }

    private void setVisible(int viewId, boolean visible) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The fragments under the host (the tabs, the pad's container) have no navigation host among
     * their parents; they find the controller through the content root.
     */
    private void initNavigation() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        if (!(host instanceof NavHostFragment)) {
            AppLogger.w(TAG, "initNavigation :: no navigation host");
            return;
        }
        navController = ((NavHostFragment) host).getNavController();
        View root = findViewById(R.id.main_content);
        if (root != null) {
            Navigation.setViewNavController(root, navController);
        }
        navController.addOnDestinationChangedListener(this::onDestinationChanged);
    }

    /**
     * The host is shown only over a page; at the home it is hidden so the tabs below get the
     * touches, and the home chrome comes back; a page gets the page chrome (up arrow, no home buttons or tabs).
     */
    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        boolean home = destination.getId() == R.id.lastFragment;
        AppLogger.d(TAG, "onDestinationChanged :: " + destination.getLabel() + " home = " + home);
        setVisible(R.id.nav_host_fragment_container, !home);
        if (home) {
            setTitle(R.string.app_name);
            setToolbarMode(true);
        } else {
            setToolbarMode(false);
        }
    }

    private boolean isAtHome() {
        if (navController == null) {
            return true;
        }
        NavDestination destination = navController.getCurrentDestination();
        return destination == null || destination.getId() == R.id.lastFragment;
    }

    /**
     * The page shown by the navigation host (for an app folder's page, its list), or null at the
     * home or when it is not a BaseFragment.
     */
    private BaseFragment getCurrentNavFragment() {
        if (isAtHome()) {
            return null;
        }
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        if (host == null || !host.isAdded()) {
            return null;
        }
        Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (fragment instanceof LatestSecondFragment) {
            fragment = fragment.getChildFragmentManager().findFragmentById(R.id.content_container);
        }
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    private void popToHome() {
        if (navController != null && !isAtHome()) {
            navController.popBackStack(R.id.lastFragment, false);
        }
    }

    /**
     * Navigation failures (an unknown page, a page left in the meantime) are logged and ignored.
     */
    private void navigateTo(int destinationId, Bundle arguments) {
        if (navController == null) {
            AppLogger.w(TAG, "navigateTo :: no navigation host");
            return;
        }
        try {
            navController.navigate(destinationId, arguments);
        } catch (IllegalArgumentException | IllegalStateException e) {
            AppLogger.w(TAG, "navigateTo :: " + e.getMessage());
        }
    }

    /**
     * The up arrow acts as back on every page; it is taken here, before the pages' menu handlers,
     * which report every item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The account button of the home action bar opens the main menu.
     */
    private void initOverflowButton() {
        overflowButton = findViewById(R.id.menu_overflow);
        if (overflowButton != null) {
            overflowButton.setOnClickListener(this::showMainMenu);
            if (ukiInfo != null && ukiInfo.getAvatar() != null) {
                overflowButton.setImageBitmap(ukiInfo.getAvatar());
            }
        }
        View transfer = findViewById(R.id.transfer_icon);
        if (transfer != null) {
            transfer.setOnClickListener(this::onTransferClick);
        }
    }

    /**
     * The phone-transfer entry of the home action bar opens the QR scan; in basic mode the user
     * first agrees to the full terms (CtaConfirmCallback leaves basic mode, then opens the scan).
     */
    private void onTransferClick(View view) {
        if (!FeatureFlags.isSimpleMode()) {
            if (AppGlobals.initialFlag) {
                ScUtils.launchFeature(2);
            } else {
                startActivity(new Intent(this, PTCaptureActivity.class));
            }
            return;
        }
        Ref.ObjectRef<CommonMotoStyleDialog> dialog = new Ref.ObjectRef<>();
        dialog.element = new CommonMotoStyleDialog(R.layout.dialog_cta_moto)
                .setTitle(getString(R.string.cta_protocol_title))
                .setCustomView(new CtaContentView(this, 2))
                .setConfirmText(getString(R.string.cta_content_agree_go_on))
                .setCancelText(getString(R.string.disagree))
                .setConfirmListener(new CtaConfirmCallback(dialog, this))
                .setCancelListener(new DismissDialogCallback(dialog));
        dialog.element.show(getSupportFragmentManager(), "cta_transfer");
    }

    /**
     * Row 0 of the menu is the user card; the rows after it open settings, feedback and about.
     */
    private void showMainMenu(View anchor) {
        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.settings));
        items.add(getString(R.string.feedback));
        items.add(getString(R.string.about));
        menuAdapter = new MainMenuAdapter(items, this, ukiInfo);
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        menuPopup = new ListPopupWindow(this);
        menuPopup.setAnchorView(anchor);
        menuPopup.setAdapter(menuAdapter);
        menuPopup.setModal(true);
        menuPopup.setWidth(getResources().getDisplayMetrics().widthPixels * 3 / 4);
        menuPopup.setOnItemClickListener((parent, view, position, id) -> {
            menuPopup.dismiss();
            onMainMenuItemClick(position);
        });
        menuPopup.show();
    }

    private void onMainMenuItemClick(int position) {
        switch (position) {
            case 1:
                navigateTo(R.id.settingFragment, null);
                break;
            case 2:
                navigateTo(R.id.feedbackFragmentV2, null);
                break;
            case 3:
                navigateTo(R.id.aboutFragment, null);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the account service for the signed-in user's card; the answer is applied on the main
     * thread.
     */
    private void refreshAccountInfo() {
        if (!LsfWrapper.isLoggedIn()) {
            return;
        }
        LenovoIDApi.getUkiInfo(this, new OnUkiInfoListener() {
            @Override
            public void onResult(UkiInfo info) {
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    ukiInfo = info;
                    ApplyUkiInfoKt.applyUkiInfo(MainActivity.this, info);
                });
            }
        });
    }

    public static ImageView getOverflowButton(MainActivity activity) {
        return activity.overflowButton;
    }

    public static MainMenuAdapter getAdapter(MainActivity activity) {
        return activity.menuAdapter;
    }

    /**
     * Updates the account state that the menu card shows (membership level and expiry); called
     * off the main thread before fresh account info is applied.
     */
    public static void suspendRefresh(MainActivity activity) {
        MainActivityRefreshKt.refreshSpaceConfig();
    }

    /**
     * The cloud drive as an entry of the device list, or null where the cloud is not supported.
     */
    public static DeviceInfo getCloudItem(MainActivity activity) {
        if (CloudSupport.isUnsupported()) {
            return null;
        }
        if (activity.cloudItem == null) {
            DeviceInfo item = new DeviceInfo();
            item.setDeviceName(activity.getString(R.string.cloud_disk));
            activity.cloudItem = item;
        }
        return activity.cloudItem;
    }

    /**
     * Goes back to the home and shows the cloud: the cloud tab on a phone, the cloud page in the
     * content on a pad.
     */
    public static void resetToCloud(MainActivity activity) {
        activity.popToHome();
        if (DeviceDisplayUtils.isPadDevice(activity)) {
            Intent intent = new Intent();
            intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.CLOUD);
            intent.putExtra("com.syteza.filemanager.begin_path", "");
            activity.setFragmentFromIntent(intent);
        } else if (activity.viewPager != null) {
            activity.onCloudTabClick(null);
        }
    }

    /**
     * Leaves any page and shows the recent files: the first tab on a phone, LATEST on a pad.
     */
    public void gotoLatest() {
        // the all-files access page, once access is granted, gives way to the main screen
        Fragment rationale = getSupportFragmentManager().findFragmentById(R.id.permission_rationale_container);
        if (rationale instanceof ManageStorageFragment) {
            getSupportFragmentManager().beginTransaction().remove(rationale).commitAllowingStateLoss();
            setTitle(R.string.app_name);
            setToolbarMode(true);
        }
        popToHome();
        if (DeviceDisplayUtils.isPadDevice(this)) {
            onLatestClick(null);
        } else if (viewPager != null) {
            showFirstTab();
        }
    }

    /**
     * Called by the pages and tabs that close themselves; the home is the recent files.
     */
    public void backToHome() {
        gotoLatest();
    }

    public void gotoSettings() {
        navigateTo(R.id.preferenceSetFragment, null);
    }

    public void gotoRemoteDevice(DeviceInfo device) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("deviceInfo", device);
        navigateTo(R.id.remoteDeviceFragment, arguments);
    }

    /**
     * The grid page of the home reads its pictures from the view model's shared cache, so the
     * bucket is put there before the page opens.
     */
    public void gotoGridImageList(GridImageListFragment.FromType fromType, FileInfoBucket bucket) {
        if (bucket != null) {
            GridImageListViewModel.Companion.updateCachedFiles(bucket.getItems());
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable("fromType", fromType);
        navigateTo(R.id.gridImageListFragment, arguments);
    }

    /**
     * The click of a storage card of the recent files' strip (DevicesInfoAdapter); like the tabs,
     * it is throttled through lastEntryClick.
     */
    public View.OnClickListener storageEntryClick(StorageCard card) {
        switch (card.getStorageType()) {
            case OTG:
                return new ThrottledOtgClick(lastEntryClick, ENTRY_CLICK_INTERVAL, this, card.getIndex());
            case TFCARD:
                return new ThrottledTfCardClick(lastEntryClick, ENTRY_CLICK_INTERVAL, this);
            case REMOTE_DEVICE:
                return new ThrottledDeviceClick(lastEntryClick, ENTRY_CLICK_INTERVAL, card.getDeviceInfo(), this);
            default:
                return new ThrottledDefaultClick(lastEntryClick, ENTRY_CLICK_INTERVAL, this);
        }
    }

    public void gotoEmmc(String beginPath, boolean needUpload) {
        openStorageIntent(storageIntent(IStorage.Name.EMMC, beginPath, null, needUpload, false, null, false));
    }

    public void gotoTfCard(IStorage.Name name, String beginPath, String focusItem, boolean needUpload,
                           boolean replace, LcgFile target, boolean selectMode) {
        openStorageIntent(storageIntent(name, beginPath, focusItem, needUpload, replace, target, selectMode));
    }

    /**
     * The OTG page also gets the paste state, the caller's extra key and which of the mounted
     * volumes to show.
     */
    public void gotoOtg(IStorage.Name name, String beginPath, String focusItem, boolean needUpload,
                        boolean replace, LcgFile target, boolean selectMode, boolean pasterOps,
                        String keyExtra, int index) {
        Intent intent = storageIntent(name, beginPath, focusItem, needUpload, replace, target, selectMode);
        intent.putExtra("paster_ops", pasterOps);
        intent.putExtra("KEY_EXTRA", keyExtra);
        intent.putExtra("com.syteza.filemanager.target_otg_index", index);
        openStorageIntent(intent);
    }

    private Intent storageIntent(IStorage.Name name, String beginPath, String focusItem, boolean needUpload,
                                 boolean replace, LcgFile target, boolean selectMode) {
        Intent intent = new Intent();
        intent.putExtra("com.syteza.filemanager.storage_name", name);
        intent.putExtra("com.syteza.filemanager.begin_path", beginPath);
        intent.putExtra("com.syteza.filemanager.focus_item", focusItem);
        intent.putExtra("com.syteza.filemanager.need_upload", needUpload);
        intent.putExtra("com.syteza.filemanager.need_backup", replace);
        intent.putExtra("com.syteza.filemanager.target_dir", target);
        intent.putExtra("com.syteza.filemanager.select_mode", selectMode);
        return intent;
    }

    /**
     * A pad shows the storage in its content; a phone opens it as a page over the tabs.
     */
    private void openStorageIntent(Intent intent) {
        if (DeviceDisplayUtils.isPadDevice(this)) {
            popToHome();
            setFragmentFromIntent(intent);
        } else {
            openStorage(intent);
        }
    }

    /**
     * Opens the storage named by the intent as a page of the navigation graph, with the arguments
     * that AStorageDetailFragment.newInstance builds from the same extras.
     */
    private void openStorage(Intent intent) {
        IStorage.Name storageName = getExtraStorageName(intent);
        if (storageName == null) {
            return;
        }
        if (storageName == IStorage.Name.SEARCH) {
            NSimpleActivity.Companion.startSearch(this, "2", intent.getStringExtra("com.syteza.filemanager.begin_path"), "main");
            return;
        }
        Fragment fragment = AStorageDetailFragment.newInstance(storageName,
                intent.getStringExtra("com.syteza.filemanager.begin_path"),
                intent.getStringExtra("com.syteza.filemanager.focus_item"),
                intent.getBooleanExtra("com.syteza.filemanager.need_upload", false),
                intent.getBooleanExtra("com.syteza.filemanager.need_backup", false),
                intent.getParcelableExtra("com.syteza.filemanager.target_dir"),
                intent.getBooleanExtra("com.syteza.filemanager.select_mode", false));
        Bundle arguments = fragment != null && fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        if (storageName == IStorage.Name.OTG) {
            arguments.putBoolean("paster_ops", intent.getBooleanExtra("paster_ops", false));
            arguments.putString("KEY_EXTRA", intent.getStringExtra("KEY_EXTRA"));
            arguments.putInt("com.syteza.filemanager.target_otg_index",
                    intent.getIntExtra("com.syteza.filemanager.target_otg_index", 0));
        }
        int destination;
        switch (storageName) {
            case EMMC:
                destination = R.id.localDeviceFragment;
                break;
            case PIC:
                destination = R.id.localAlbumFragment;
                break;
            case VIDEO:
                destination = R.id.localVideoFragment;
                break;
            case DOC:
                destination = R.id.localDocumentFragment;
                break;
            default:
                destination = R.id.externalStorageFragment;
                break;
        }
        navigateTo(destination, arguments);
    }

    /**
     * false marks a page of its own: the up arrow shows and the home chrome (account and transfer buttons,
     * bottom tabs) hides. true is the home.
     */
    public void setToolbarMode(boolean mainMode) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!mainMode);
        }
        if (overflowButton != null) {
            overflowButton.setVisibility(mainMode ? View.VISIBLE : View.GONE);
        }
        View transfer = findViewById(R.id.transfer_icon);
        if (transfer != null) {
            transfer.setVisibility(mainMode ? View.VISIBLE : View.GONE);
        }
        showBottomNavigation(mainMode);
    }

    public void setBackEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    /**
     * Only the phone layout has the bottom tabs.
     */
    public void showBottomNavigation(boolean show) {
        if (bottomBar != null && !DeviceDisplayUtils.isPadDevice(this)) {
            bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by the recent list when it is shown; at the home it brings the home chrome back.
     */
    public void setRecentVisible(boolean visible) {
        recentVisible = visible;
        if (visible && isAtHome()) {
            setToolbarMode(true);
        }
    }

    /**
     * Called by the recent list with whether it holds files; nothing on the main screen depends on it:
     * the tabs and the pager stay as they are (its selection mode hides the tabs through setEditMode).
     */
    public void setRecentHasData(boolean hasData) {
    }

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    /**
     * Leaves search and selection, so a page that comes back starts from its plain state.
     */
    public void resetState() {
        closeSearchIfNeed();
        setEditMode(false);
        setCustomActionModeView(false);
    }

    public void openPrivacySpace() {
        // through the access page: it signs in, then asks the server whether a password is set (set one, or enter)
        PrivacySpaceAccessHelper.launchDirectAccess(this);
    }

    /**
     * Asks for the AI search authorization; agreeing turns AI search on, tells the AI file service
     * and opens the intelligent search.
     */
    public void showPrivacyDialog() {
        View view = getLayoutInflater().inflate(R.layout.ai_auth_confirm_dialog, null);
        String keyword = getResources().getString(R.string.agreement_private_rule);
        String description = getResources().getString(R.string.search_ai_auth_des, keyword);
        SpannableString text = new SpannableString(description);
        int start = description.indexOf(keyword);
        if (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                    intent.putExtra("url", "file:///android_asset/lefile-android-privacy.html");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.color_0683e9));
                }
            }, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        TextView description1 = view.findViewById(R.id.tv_ai_authorization_desc);
        if (description1 != null) {
            description1.setText(text);
            description1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        new DialogBuilderProxy(this)
                .setTitle(getString(R.string.ai_feature_authorization_title))
                .setView(view)
                .setNegativeButton(getString(R.string.text_disagree_and_quit), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.text_allow_use), (dialog, which) -> {
                    RemoteModel.INSTANCE.setSearchAiStatus(true);
                    RemoteModel.INSTANCE.notifySearchAiStateChanged();
                    syncAiSearchStateToAiFileService(true);
                    NSimpleActivity.Companion.openIntelligenceSearch(this, "1", "Rencent", "main");
                })
                .create()
                .show();
    }

    /**
     * Asks the upgrade server for a newer version; the answer comes through the view model. A
     * manual check also tells the user when the app is already up to date.
     */
    public void tryStartUpgradeCheck(boolean manual, int source) {
        if (viewModel == null) {
            return;
        }
        manualUpgradeCheck = manual;
        upgradeSource = source;
        if (!upgradeObserved) {
            upgradeObserved = true;
            viewModel.getUpgradeInfoLiveData().observe(this, this::onUpgradeInfo);
        }
        viewModel.checkUpdateVersion(source);
    }

    private void onUpgradeInfo(SelfUpgradeInfo info) {
        if (info == null || isFinishing() || isDestroyed()) {
            return;
        }
        if (!SelfUpdateMaster.hasNewVersion(info)) {
            if (manualUpgradeCheck) {
                Toast.makeText(this, R.string.app_already_latest, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("upd") != null || fm.isStateSaved()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("evt", upgradeSource);
        UpdateDialogFragment.Factory.newInstance(bundle).show(fm, "upd");
    }
}
