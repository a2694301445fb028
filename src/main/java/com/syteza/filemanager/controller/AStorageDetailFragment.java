package com.syteza.filemanager.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.syteza.filemanager.R;
import com.syteza.filemanager.Resource;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.absstorage.VirtualPathNavigator;
import com.syteza.filemanager.archive.zip.ZipDialogFragment;
import com.syteza.filemanager.cloud.NStorageDetailActivity;
import com.syteza.filemanager.common.OpFragmentResultDelegate;
import com.syteza.filemanager.model.StorageViewModel;
import com.syteza.filemanager.shortcut.ShortCutManager;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.sort.SortPreferences;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.EventBusTag;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.widget.PathNaviBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.koin.androidx.viewmodel.koin.KoinExtKt;
import org.koin.core.context.KoinContextHandler;
import org.koin.core.parameter.DefinitionParametersKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.JvmClassMappingKt;

/**
 * Base of the pages that list the files of one storage (a category such as video, apk or zip, a
 * physical storage, search results or the quick entries) in a grid: loads the files of the
 * current path through the storage view model, filters, sorts, shows a count, an empty view and
 * handles selection and opening. Subclasses name their storage and may change the empty view,
 * the item view and the click handling.
 */
public abstract class AStorageDetailFragment extends Fragment implements FileOperations.OperationCallback {
    private static final String TAG = "AStorageDetailFragment";

    public static final String EXTRA_STORAGE_NAME = "com.syteza.filemanager.storage_name";
    public static final String EXTRA_BEGIN_PATH = "com.syteza.filemanager.begin_path";
    public static final String EXTRA_FOCUS_ITEM = "com.syteza.filemanager.focus_item";
    public static final String EXTRA_NEED_UPLOAD = "com.syteza.filemanager.need_upload";
    public static final String EXTRA_NEED_BACKUP = "com.syteza.filemanager.need_backup";
    public static final String EXTRA_TARGET_DIR = "com.syteza.filemanager.target_dir";
    public static final String EXTRA_SELECT_MODE = "com.syteza.filemanager.select_mode";

    protected Context context;
    protected String mimeType = "*/*";
    protected IStorage storage;
    protected StorageViewModel viewModel;

    protected String beginPath;
    protected String currentPath;
    protected String focusItem;
    protected String clickedPath;
    protected String openingPath;
    protected boolean needUpload;
    protected boolean needBackup;
    protected boolean selectMode;
    protected LcgFile targetDir;

    /** Every file of the current path, in the sort order. */
    protected final List<FileInfo> fileList = new ArrayList<>();
    /** The files that pass the filter, as the grid shows them. */
    protected final List<FileInfo> displayList = new ArrayList<>();
    protected final Map<String, Integer> scrollPositions = new HashMap<>();
    protected final Set<String> openedPaths = new HashSet<>();
    protected CharSequence filterText = "";

    protected GridView listView;
    protected View loadingView;
    protected View footerView;
    protected View emptyView;
    protected View searchHintView;
    protected TextView countText;
    protected PathNaviBar pathNaviBar;
    protected SearchView searchView;
    /** The bar of actions on the checked items; shown while a selection exists. */
    protected FmBottomToolBar bottomToolBar;

    protected boolean needsDelay = false;
    protected boolean resultsLoaded = false;
    /** Set while a file operation changes the folder; the listing that follows does not refresh the bars. */
    protected boolean suppressUpdate = false;
    /** A folder that the picker answered while the page was not resumed; handed on in onResume. */
    private String pendingSelectedPath;
    /** The zip that the bar's Extract asked a folder for; extracted there in onPathSelected. */
    private String unzipSourcePath;
    /** Set when the paste picker opens: the folder is listed again when the page is back. */
    private boolean needRefresh;
    /** The activity's title before a selection showed its count there; put back when the selection ends. */
    private CharSequence titleBeforeSelection;
    /** The file actions of this page (new folder, paste, extraction ...), made in onCreate. */
    protected FileOperations fileController;

    /** Depth (path segments) of the folder last reported as entered; 0 before the first one. */
    protected int itemCount = 0;
    /** The folder last reported as entered. */
    protected String lastPath;
    /** Set until the first folder is reported (and when the next listing is only a refresh): no leave event is sent then. */
    protected boolean refreshPending = true;
    /** Folder enter and leave events go through reportEnterPath/reportLeavePath, which keep the stay timer. */
    protected boolean cacheEnabled = true;
    /** When the folder last reported as entered was entered. */
    private long pathEnterTime = System.currentTimeMillis();

    /**
     * The page for the storage, with the arguments it reads in onCreate.
     */
    public static AStorageDetailFragment newInstance(IStorage.Name storageName, String beginPath, String focusItem,
                                                     boolean needUpload, boolean needBackup, LcgFile targetDir,
                                                     boolean selectMode) {
        AStorageDetailFragment fragment = DetailFragmentFactory.getFragment(storageName);
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_STORAGE_NAME, storageName);
        args.putString(EXTRA_BEGIN_PATH, beginPath);
        args.putString(EXTRA_FOCUS_ITEM, focusItem);
        args.putBoolean(EXTRA_NEED_UPLOAD, needUpload);
        args.putBoolean(EXTRA_NEED_BACKUP, needBackup);
        args.putParcelable(EXTRA_TARGET_DIR, (Parcelable) targetDir);
        args.putBoolean(EXTRA_SELECT_MODE, selectMode);
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    protected abstract IStorage.Name getStorageName();

    /**
     * The key under which the sort order of this page is kept.
     */
    protected String getSortSettingKey() {
        return "setting." + getStorageName().name().toLowerCase(Locale.ENGLISH) + ".sortby";
    }

    /**
     * True while a file operation of this page runs; the page is not replaced then. The pages of
     * this base run none of their own.
     */
    public boolean isOperationRunning() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            beginPath = args.getString(EXTRA_BEGIN_PATH);
            focusItem = args.getString(EXTRA_FOCUS_ITEM);
            needUpload = args.getBoolean(EXTRA_NEED_UPLOAD, false);
            needBackup = args.getBoolean(EXTRA_NEED_BACKUP, false);
            selectMode = args.getBoolean(EXTRA_SELECT_MODE, false);
            targetDir = args.getParcelable(EXTRA_TARGET_DIR);
        }
        if (savedInstanceState != null) {
            currentPath = savedInstanceState.getString("CURRENTPATH");
        }
        storage = StorageFactory.createStorageForPath(context, getStorageName(), beginPath);
        fileController = new FileOperations(this, getStorageName());
        // The delete, new folder and rename dialogs answer as fragment results, taken on by fileController.
        OpFragmentResultDelegate results = new OpFragmentResultDelegate(fileController, key -> Unit.INSTANCE);
        for (String key : new String[]{"10", "15", "16"}) {
            getChildFragmentManager().setFragmentResultListener(key, this, results);
        }
        if (currentPath == null) {
            currentPath = beginPath != null ? beginPath : (storage != null ? storage.getRootPath() : null);
        }
        viewModel = KoinExtKt.getViewModel(KoinContextHandler.INSTANCE.get(), this,
                JvmClassMappingKt.getKotlinClass(StorageViewModel.class), null,
                () -> DefinitionParametersKt.parametersOf(getStorageName()));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_storage_detail, container, false);
        listView = content.findViewById(R.id.gridview);
        loadingView = content.findViewById(R.id.loadingView);
        footerView = content.findViewById(R.id.footer);
        searchHintView = content.findViewById(R.id.hint);
        countText = content.findViewById(R.id.count_txt);
        pathNaviBar = content.findViewById(R.id.pathNaviBar);
        emptyView = setupEmptyView(content);
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        }
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((list, v, position, id) -> {
            // In CHOICE_MODE_MULTIPLE the list has already toggled the tapped item: undo it, the page
            // decides in onItemClick whether the tap selects or opens.
            listView.setItemChecked(position, !listView.isItemChecked(position));
            onItemClick(list, v, position, id);
        });
        // A long press checks or unchecks the item; the page decides in canSelectItem what may be picked.
        listView.setOnItemLongClickListener((list, v, position, id) -> {
            canSelectItem(displayList.get(position));
            return true;
        });
        listView.setAdapter(new FileAdapter(displayList));
        if (pathNaviBar != null) {
            pathNaviBar.setNavPathChangeListener((pathString, position) -> onNavigateTo(position));
        }
        bottomToolBar = content.findViewById(R.id.fm_bottom_toolbar);
        if (bottomToolBar != null) {
            bottomToolBar.setVisibility(View.GONE);
            // The bar's Extract is the extract item that the storage pages show for a zip and handle.
            bottomToolBar.findViewById(R.id.toolbar_item_unzip).setId(R.id.toolbar_item_extract);
            bottomToolBar.setOnSelectoinChangeListener((bar, id) -> onBottomTabSelected(bar, id));
        }
        return content;
    }

    /**
     * A tap on the segment at position of the navigation bar goes up to that folder, never above
     * the page's first path; returns false when nothing changes.
     */
    protected boolean onNavigateTo(int position) {
        String title = getTitleForPath(currentPath);
        int segments = 0;
        for (String part : (title == null ? "" : title).split("/")) {
            if (!part.isEmpty()) {
                segments++;
            }
        }
        int levelsUp = segments - 1 - position;
        String target = currentPath;
        while (levelsUp-- > 0 && target != null && !TextUtils.equals(target, beginPath)) {
            target = new File(target).getParent();
        }
        if (target == null || TextUtils.equals(target, currentPath)) {
            return false;
        }
        loadData(target, false, false);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeRecentUpdates();
        refreshOrLoad();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENTPATH", currentPath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (searchView == null && context != null && isFilterEnabled()) {
            searchView = new SearchView(context);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterText = newText == null ? "" : newText;
                    refreshList(true);
                    return true;
                }
            });
        }
    }

    /**
     * Shows the results of the storage view model's listing of the current path.
     */
    protected void observeRecentUpdates() {
        LiveDataKt.resetLiveData(viewModel.getFileListLiveData(), this);
        viewModel.getFileListLiveData().observe(getViewLifecycleOwner(), resource -> handleResource(resource));
    }

    /**
     * A successful listing replaces the shown files; a failure leaves an empty list.
     */
    protected void handleResource(Resource<? extends List<FileInfo>> resource) {
        boolean success = resource instanceof Resource.Success;
        fileList.clear();
        if (success && resource.getData() != null) {
            fileList.addAll(resource.getData());
        }
        setLoading(false);
        onPathLoaded(currentPath, false, success);
        onContentsChanged(true);
        suppressUpdate = false;
    }

    protected void refreshOrLoad() {
        loadData(currentPath, true, false);
    }

    /**
     * Lists the files of the path with the sort order saved for this page.
     */
    protected void loadData(String path, boolean firstFlag, boolean secondFlag) {
        if (path != null) {
            currentPath = path;
        }
        if (pathNaviBar != null) {
            pathNaviBar.setCurrentPath(getTitleForPath(currentPath));
        }
        setLoading(true);
        String page = getSortSettingKey();
        viewModel.getItemList(currentPath, SortPreferences.INSTANCE.getSortType(page, Sort.SortType.TIME),
                SortPreferences.INSTANCE.getOrderType(page), storage, false);
    }

    /**
     * The path as the navigation bar shows it.
     */
    protected String getTitleForPath(String path) {
        return new VirtualPathNavigator(requireContext(), path, getStorageName()).toString();
    }

    /**
     * Called when the listing of a path has come in.
     */
    protected void onPathLoaded(String path, boolean isLoading, boolean success) {
        loadLabels();
    }

    /**
     * Subclasses fetch extra labels of the loaded files here.
     */
    protected void loadLabels() {
    }

    protected void onContentsChanged(boolean isScrollTop) {
        refreshList(true);
        if (isScrollTop && listView != null) {
            listView.setSelection(0);
        }
    }

    public void onRefresh() {
        refreshOrLoad();
    }

    protected void reloadList() {
        refreshOrLoad();
    }

    protected boolean isFilterEnabled() {
        return true;
    }

    protected boolean matchesFilter(FileInfo info, CharSequence filterStrLow) {
        return info.fileName != null && info.fileName.toLowerCase(Locale.ENGLISH).contains(filterStrLow);
    }

    /**
     * Fills displayList from fileList with the current filter.
     */
    protected void prepareListUpdate() {
        displayList.clear();
        String filter = filterText == null ? "" : filterText.toString().toLowerCase(Locale.ENGLISH);
        for (FileInfo info : fileList) {
            if (TextUtils.isEmpty(filter) || !isFilterEnabled() || matchesFilter(info, filter)) {
                displayList.add(info);
            }
        }
    }

    protected void refreshList(boolean invalidateSelection) {
        if (getActivity() == null || listView == null) {
            return;
        }
        prepareListUpdate();
        FileAdapter adapter = (FileAdapter) listView.getAdapter();
        if (adapter == null) {
            listView.setAdapter(new FileAdapter(displayList));
        } else if (invalidateSelection) {
            listView.clearChoices();
            adapter.notifyDataSetInvalidated();
        } else {
            adapter.notifyDataSetChanged();
        }
        updateCountText();
        updateToolbarState();
    }

    protected int getDisplayedCount() {
        return displayList.size();
    }

    protected void updateCountText() {
        if (countText != null && isAdded()) {
            countText.setText(String.valueOf(getDisplayedCount()));
            countText.setVisibility(getDisplayedCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the number of checked items in the activity's title while a selection exists, and the
     * page's title again once none is left.
     */
    protected void updateToolbarState() {
        Activity activity = getActivity();
        if (activity == null || listView == null) {
            return;
        }
        int checked = listView.getCheckedItemCount();
        if (checked > 0) {
            if (titleBeforeSelection == null) {
                titleBeforeSelection = activity.getTitle();
            }
            activity.setTitle(getString(R.string.action_mode_select, checked));
        } else if (titleBeforeSelection != null) {
            activity.setTitle(titleBeforeSelection);
            titleBeforeSelection = null;
        }
    }

    protected void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the empty view of the page from the content view and returns its root.
     */
    protected View setupEmptyView(View content) {
        return content.findViewById(R.id.detail_empty_view);
    }

    /**
     * Leaves selection mode: the checked items are cleared and the list is redrawn.
     */
    public void exitEditMode() {
        if (listView != null) {
            listView.clearChoices();
        }
        if (bottomToolBar != null) {
            bottomToolBar.setVisibility(View.GONE);
        }
        updateToolbarState();
        refreshList(false);
    }

    /**
     * Called before a paste or delete starts: the listing that the operation causes does not
     * refresh the page's bars.
     */
    public void disableContentDataChangeMonitor() {
        suppressUpdate = true;
    }

    protected boolean isInSelectionMode() {
        return selectMode || (listView != null && listView.getCheckedItemCount() > 0);
    }

    /**
     * In selection mode only files can be picked; returns true when the click toggled a choice.
     */
    protected boolean handleSelection(FileInfo info) {
        if (info.isDir || listView == null) {
            return false;
        }
        int position = displayList.indexOf(info);
        if (position < 0) {
            return false;
        }
        boolean checked = !listView.isItemChecked(position);
        listView.setItemChecked(position, checked);
        onItemChecked(position, listView.getItemIdAtPosition(position), checked);
        return true;
    }

    /**
     * A checked state changed: the title shows the count and the bottom bar is shown while any
     * item is checked. Subclasses refresh their bar items in updateBottomToolBar.
     */
    protected void onItemChecked(int position, long id, boolean checked) {
        updateToolbarState();
        if (bottomToolBar != null) {
            bottomToolBar.setVisibility(listView.getCheckedItemCount() > 0 ? View.VISIBLE : View.GONE);
            // Rename, details and extract act on one file: offered for exactly one checked.
            for (int item : new int[]{R.id.toolbar_item_rename, R.id.toolbar_item_details, R.id.toolbar_item_extract}) {
                bottomToolBar.getItemById(item).setEnabled(listView.getCheckedItemCount() == 1);
            }
            updateBottomToolBar(bottomToolBar);
        }
    }

    /**
     * Brings the items of the bottom bar up to date with the selection.
     */
    protected void updateBottomToolBar(FmBottomToolBar toolBar) {
        toolBar.refresh();
    }

    /** The sort mode a page starts with when none is saved. */
    protected int defaultSortMode = 0;

    int getDefaultSortMode() {
        return defaultSortMode;
    }

    /** True while the page picks a folder to move files out of the safe box to. */
    public boolean isMoveOutSelectMode() {
        return false;
    }

    /** The page name of the event reports: the phone's own storage or an external one. */
    protected String getStorageTag(IStorage.Name name) {
        return name == IStorage.Name.EMMC ? "Local_Device" : "External_Storage";
    }

    /** The location of the event reports: "external" for OTG and TF card, "local" otherwise. */
    protected String getStorageKind(IStorage.Name name) {
        return (name == IStorage.Name.OTG || name == IStorage.Name.TFCARD) ? "external" : "local";
    }

    /** The total size in bytes of the files, for the event reports. */
    protected String summarizeSize(List<FileInfo> files) {
        long total = 0;
        if (files != null) {
            for (FileInfo info : files) {
                total += info.fileSize;
            }
        }
        return String.valueOf(total);
    }

    /** The time in ms spent in the folder last reported as entered. */
    protected String getOperationSource() {
        return String.valueOf(System.currentTimeMillis() - pathEnterTime);
    }

    /** Reports the current folder as entered ("T" at the top level) and starts its stay timer. */
    protected void reportEnterPath() {
        int depth = new VirtualPathNavigator(context, currentPath, getStorageName()).getPathSegments().length;
        TrackEvents.INSTANCE.logWideSix(getStorageTag(getStorageName()), "", depth == 1 ? "T" : "F", currentPath, "2", "0");
        pathEnterTime = System.currentTimeMillis();
    }

    /** Reports the folder path, the one last entered, as left, with the time spent in it. */
    protected void reportLeavePath(String path) {
        TrackEvents.INSTANCE.logWideSix(getStorageTag(getStorageName()), "", itemCount == 1 ? "T" : "F", path, "3", getOperationSource());
    }

    /** Reports that the page is shown; the pages with a page event override it. */
    public void trackPageView() {
    }

    protected boolean isAtRoot() {
        return currentPath == null || beginPath == null || TextUtils.equals(currentPath, beginPath);
    }

    /**
     * The page is asked to close (up or back): a selection is left first; returns true when that
     * took the request.
     */
    protected boolean onCloseRequested() {
        if (listView != null && listView.getCheckedItemCount() > 0) {
            exitEditMode();
            return true;
        }
        return false;
    }

    /**
     * Checks or unchecks the item of info; pages that limit what may be picked override it and
     * call it for the items they allow.
     */
    protected void canSelectItem(FileInfo info) {
        if (listView == null) {
            return;
        }
        int position = displayList.indexOf(info);
        if (position < 0) {
            return;
        }
        boolean checked = !listView.isItemChecked(position);
        listView.setItemChecked(position, checked);
        onItemChecked(position, listView.getItemIdAtPosition(position), checked);
    }

    /** Scrolls back to where the list of the current folder was left. */
    protected void restoreScrollPosition() {
        Integer position = currentPath != null ? scrollPositions.get(currentPath) : null;
        if (position != null && listView != null) {
            listView.setSelection(position);
        }
    }

    /**
     * Opens the folder picker in its unzip mode; the folder picked there comes back in
     * onPathSelected.
     */
    protected void startUnzipPathSelect() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent().setClassName(requireContext(), "com.syteza.filemanager.PathSelectionsActivity");
        intent.putExtra("unzip_select_path", true);
        startActivity(intent);
    }

    @Subscribe
    public void onSelectUnzipPath(EventBusTag eventBusTag) {
        if (!EventBusTag.EVENT_SELECT_UNZIP_PATH.equals(eventBusTag.getTag())) {
            return;
        }
        EventBus.getDefault().unregister(this);
        if (!(eventBusTag.getContent() instanceof String)) {
            return;
        }
        String path = (String) eventBusTag.getContent();
        // The picker is still on top when it answers; the page acts once it is back.
        if (isResumed()) {
            onPathSelected(path);
        } else {
            pendingSelectedPath = path;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            reloadList();
        }
        if (pendingSelectedPath != null) {
            String path = pendingSelectedPath;
            pendingSelectedPath = null;
            onPathSelected(path);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * A folder was picked in the path picker (the target of a paste or an extraction); the pages
     * that asked for one act on it; the bar's Extract extracts its zip there.
     */
    public void onPathSelected(@NonNull String path) {
        if (unzipSourcePath != null) {
            fileController.unzipFile(unzipSourcePath, path);
        }
    }

    /**
     * A file operation (paste, new folder, extraction ...) finished: the selection ends and the
     * folder is listed again.
     */
    public void onFileOperationComplete(int operation, String message, boolean success) {
        suppressUpdate = false;
        exitEditMode();
        reloadList();
    }

    /**
     * A file operation failed; message names the reason. The folder is listed again.
     */
    public void onOperationResult(int operation, String message, boolean success) {
        suppressUpdate = false;
        reloadList();
    }

    /** fileController's paste tells of a start with nothing to paste (no clipboard, no target): the folder is listed again. */
    @Override
    public void onOperationStart(int operationCode, Collection<String> filePaths, String toPath, boolean enableZip) {
        onOperationResult(operationCode, toPath, false);
    }

    /** The operation dialogs of fileController report a finished operation here, with its paths. */
    @Override
    public void onOperationEnd(int operationCode, Collection<String> filePaths, boolean success) {
        onFileOperationComplete(operationCode, filePaths == null || filePaths.isEmpty() ? null : filePaths.iterator().next(), success);
    }

    /**
     * An item of the bottom bar was picked; returns true when the page handled it. The items act on
     * the checked items through fileController, as the path browser's bar does.
     */
    protected boolean onBottomTabSelected(FmBottomTabBar bar, int id) {
        List<FileInfo> selected = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        List<DocumentFile> documents = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < displayList.size(); i++) {
            FileInfo info = displayList.get(i);
            if (checked.get(i)) {
                selected.add(info);
                paths.add(info.filePath);
                if (info.documentFile != null) {
                    documents.add(info.documentFile);
                }
            }
        }
        if (selected.isEmpty()) {
            return false;
        }
        // The paste picker and the drive's upload picker read the files from this shared list.
        FileUtils.fileInfos.clear();
        FileUtils.fileInfos.addAll(selected);
        if (id == R.id.toolbar_item_copy || id == R.id.toolbar_item_cut) {
            exitEditMode();
            if (id == R.id.toolbar_item_copy ? fileController.copyFiles(paths) : fileController.cutFiles(paths)) {
                needRefresh = true;
                startActivity(new Intent().setClassName(requireContext(), "com.syteza.filemanager.PathSelectionsActivity")
                        .putExtra("paster_ops", true));
            }
        } else if (id == R.id.toolbar_item_delete) {
            fileController.deleteFiles(paths);
        } else if (id == R.id.toolbar_item_share) {
            fileController.shareFiles(requireContext(), paths, "*/*");
        } else if (id == R.id.toolbar_item_rename) {
            fileController.renameEdit(paths.get(0), null, null);
        } else if (id == R.id.toolbar_item_shortcut) {
            exitEditMode();
            ShortCutManager.INSTANCE.pinShortcut(requireContext(), selected.get(0));
        } else if (id == R.id.toolbar_item_details) {
            exitEditMode();
            fileController.showProperties(selected.get(0));
        } else if (id == R.id.toolbar_item_zip) {
            exitEditMode();
            ZipDialogFragment.newInstance(paths, documents).show(getChildFragmentManager(), "zip");
        } else if (id == R.id.toolbar_item_extract) {
            exitEditMode();
            unzipSourcePath = paths.get(0);
            startUnzipPathSelect();
        } else if (id == R.id.toolbar_item_upload) {
            exitEditMode();
            // The drive's folder picker uploads the files; from an app folder's page (needUpload) it
            // opens at the folder that the upload was asked for.
            startActivityForResult(new Intent(requireContext(), NStorageDetailActivity.class)
                    .putExtra("com.syteza.filemanager.select_mode", true)
                    .putExtra("com.syteza.filemanager.upload_immediately", true)
                    .putExtra("com.syteza.filemanager.begin_path", needUpload ? (Parcelable) targetDir : null)
                    .putExtra("KEY_EXTRA", "3"), 17);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The upload picker answers RESULT_OK once the upload started: an app folder's page closes with
     * that result, which closes the app folders' list too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17 && resultCode == Activity.RESULT_OK && needUpload) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        }
    }

    protected void markOpened(FileInfo info) {
        openedPaths.add(info.filePath);
    }

    protected void onItemClick(AdapterView<?> list, View v, int position, long id) {
        FileInfo info = displayList.get(position);
        if (listView != null) {
            scrollPositions.put(currentPath, listView.getFirstVisiblePosition());
        }
        if (info.isDir) {
            loadData(info.filePath, false, false);
            return;
        }
        markOpened(info);
        if (!isInSelectionMode() || !handleSelection(info)) {
            openItem(info);
        }
    }

    /**
     * Before a file is opened from a page with a search field (needsDelay): the keyboard is put
     * away.
     */
    protected void prepareForOpen() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        View view = getView();
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    protected void openItem(FileInfo info) {
        if (getActivity() == null) {
            return;
        }
        openingPath = info.filePath;
        FileOpener.getInstance().openFileSimple(getActivity(), info.filePath, new FileOpener.OpenCallback() {
            @Override
            public void onFinished() {
                openingPath = null;
            }
        });
    }

    /**
     * Back first leaves a selection, then goes up one folder while not at the page's first path;
     * returns true when handled, false at the first path so that the host closes the page.
     */
    protected boolean onBackPressed(boolean force) {
        if (!force && listView != null && listView.getCheckedItemCount() > 0 && onCloseRequested()) {
            return true;
        }
        if (!force && currentPath != null && beginPath != null && !TextUtils.equals(currentPath, beginPath)
                && currentPath.startsWith(beginPath)) {
            String parent = new File(currentPath).getParent();
            if (parent != null) {
                Integer position = scrollPositions.get(parent);
                loadData(parent, false, false);
                if (position != null && listView != null) {
                    listView.setSelection(position);
                }
                return true;
            }
        }
        return false;
    }

    public boolean onBackPressed() {
        return onBackPressed(false);
    }

    /**
     * Leaves the page.
     */
    protected void onNavigateBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void setItemIcon(ImageView iconView, FileInfo info, int defaultIcon, boolean useDefault) {
        if (iconView == null) {
            return;
        }
        if (info.isDir) {
            iconView.setImageResource(R.drawable.folder);
        } else if (useDefault) {
            iconView.setImageResource(defaultIcon);
        } else {
            iconView.setImageResource(FileIconResolver.iconForPath(info.filePath));
        }
    }

    /**
     * The grid item of one file: icon, name and a status line (its size).
     */
    protected View getItemView(Activity activity, int position, View convertView, ViewGroup parent, boolean reuse) {
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.storage_detail_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.file_icon);
            holder.titleView = convertView.findViewById(R.id.file_name);
            holder.statusView = convertView.findViewById(R.id.file_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileInfo info = displayList.get(position);
        holder.loading = !resultsLoaded && info.fileSize == 0 && !info.isDir;
        holder.titleView.setText(info.fileName);
        holder.statusView.setText(info.isDir ? ""
                : android.text.format.Formatter.formatShortFileSize(activity, info.fileSize));
        if (reuse) {
            setItemIcon(holder.iconView, info, 0, false);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView statusView;
        public boolean loading;
    }

    /**
     * Row holder of a file list: the file the row shows, and the icon view that a drag of the row
     * shows under the finger.
     */
    public static class FileViewHolder {
        public FileInfo fileInfo;
        public ImageView dragIcon;
    }

    /**
     * Adapter of the grid over a list of files.
     */
    public class FileAdapter extends BaseAdapter {
        private final List<FileInfo> files;

        public FileAdapter(List<FileInfo> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(getActivity(), position, convertView, parent, true);
        }
    }
}
