/*
 * Shows one storage volume (internal, TF card, OTG and others) as a browsable folder list, and
 * adds three bottom bars to it: paste, choose an unzip target and choose a safebox move-out
 * target. The bars are looked up in onCreateView. The two picker modes are switched on only by the
 * unzip_select_path and move_out_select_path arguments read in onCreate. The shared FilesClipboard
 * singleton decides whether paste mode is active: while it holds paths, the paste bar shows,
 * long-press is off and only folders can be selected. The unzip and move-out bars end by posting
 * the current folder on the EventBus and finishing the activity.
 */
package com.syteza.filemanager.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.BackgroundDataTools;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.PathSelectionsDetailActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.VirtualPathNavigator;
import com.syteza.filemanager.archive.ArchiveActivity;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.EventBusTag;
import com.syteza.filemanager.utils.FileTypeSummarizer;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Storage detail screen whose storage name comes from the constructor, the storage_name argument
 * or saved state. Later sources override earlier ones in onCreate.
 */
public class ExternalStorageFragment extends AStorageDetailFragment {
    /**
     * Its own sort preference key, so sorting here is stored apart from other storage screens.
     */
    private final String sortKey = "setting.external.sortby";
    private IStorage.Name storageName;
    private View pasteBar = null;
    private View unzipBar = null;
    private FmBottomBarItem unzipButton = null;
    private View moveOutBar = null;
    private FmBottomBarItem moveOutButton = null;
    /**
     * Archive picked through the extract toolbar item; onPathSelected unzips it into whichever
     * folder the user then chooses.
     */
    private String selectedZipPath;
    /**
     * True only when exactly one item is checked and it is a zip; it controls whether the extract
     * toolbar item is visible.
     */
    private boolean hasZipSelected = false;
    /**
     * Path of a newly created folder, set from the completion message and consumed once by
     * restoreScrollPosition.
     */
    private String pendingScrollPath = null;
    @SuppressLint({"NewApi", "ValidFragment"})
    public ExternalStorageFragment(IStorage.Name storageName) {
        this.storageName = storageName;
        // Accepts every MIME type, so no file in the listing is filtered out by type.
        this.mimeType = "*/*";
    }

    /**
     * Falls back to EMMC; onCreate then takes the name from the storage_name argument, or from saved
     * state when there is one.
     */
    public ExternalStorageFragment() {
        this(IStorage.Name.EMMC);
    }

    private void cancelPaste() {
        AppLogger.info("ExternalStorageFragment", "onClick :: Cancel paste!!!");
        // The clipboard is null when it holds no paths, so hasClipboard records whether something
        // was actually pending.
        FilesClipboard clipboard = FilesClipboard.getIfNotEmpty();
        boolean hasClipboard = false;
        if (clipboard != null) {
            clipboard.clear();
            hasClipboard = true;
        }
        // With the clipboard now empty, this hides the paste bar and restores long-press unless a
        // picker mode is on.
        updatePasteModeUI();
        this.pasteBar.setVisibility(View.GONE);
        updateStatusBarColor();
        this.listView.setLongClickable(true);
        // At the storage root with a cleared clipboard, the screen was opened only to paste, so
        // the activity is closed instead of leaving an empty browse view.
        if (isAtRoot() && hasClipboard)
        requireActivity().finish();
    }

    /**
     * True while the paste bar is shown, that is, while the user picks the folder to paste into.
     */
    public boolean isChoosingPastePath() {
        return this.pasteBar != null && this.pasteBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore, the saved CURRENTPATH is used only if the superclass has not already set
        // currentPath; the storage root is the fallback.
        if (savedInstanceState != null) {
            String lastPath = savedInstanceState.getString("CURRENTPATH");
            if (currentPath == null)
                currentPath = lastPath != null ? lastPath : storage.getRootPath();
        } else {
            String beginPath = getArguments().getString("com.syteza.filemanager.begin_path");
            // Accepts a begin path only when it lies under this storage's root and still exists;
            // other paths fall back to the root.
            if (beginPath != null && storage.getRootPath() != null && beginPath.startsWith(storage.getRootPath()) && AndroidDataAccess.exists(requireContext(), beginPath)) {
                currentPath = beginPath;
            } else if (beginPath != null && beginPath.startsWith("/sdcard/") && AndroidDataAccess.exists(requireContext(), beginPath)) {
                // Maps the /sdcard alias onto this storage's root, e.g. "/sdcard/Download/a" with
                // root "/storage/emulated/0" becomes "/storage/emulated/0/Download/a".
                currentPath = beginPath.replaceFirst("/sdcard", storage.getRootPath());
            } else {
                currentPath = storage.getRootPath();
            }
        }
        // Back and the navigation bar go up the folders of the storage, never above its root.
        beginPath = storage.getRootPath();
    }

    /**
     * Set from the unzip_select_path argument; while true the unzip bar is shown and long-press
     * stays off.
     */
    private Boolean unzipSelectPath = Boolean.FALSE;
    /**
     * Set from the move_out_select_path argument; it hides the options menu, swallows menu clicks,
     * forces sort mode 1 and limits selection to folders.
     */
    private boolean moveOutSelectPath = false;

    private void initMoveOutBar(View rootView) {
        // The bar is always looked up, even when unused, because updateStatusBarColor reads its
        // visibility and must not see null.
        this.moveOutBar = rootView.findViewById(R.id.fm_bottom_move_out_bar);
        if (!this.moveOutSelectPath)
            return;
        this.moveOutBar.setVisibility(View.VISIBLE);
        this.listView.setLongClickable(false);
        FmBottomToolBar bottomToolBar = (FmBottomToolBar) rootView.findViewById(R.id.fm_move_out_toolbar);
        this.moveOutButton = bottomToolBar.getItemById(R.id.safe_move_out);
        // The toolbar's cancel item clears the clipboard and closes the screen. The move-out item
        // hands the current folder to the safebox.
        bottomToolBar.setOnSelectoinChangeListener((fmBottomTabBar, i) -> onMoveOutBarSelect(fmBottomTabBar, i));
    }

    private void onMoveOutBarSelect(FmBottomTabBar fmBottomTabBar, int i) {
        FilesClipboard clipboard = FilesClipboard.getIfNotEmpty();
        if (i == R.id.fm_select_cancel_option) {
            // Move-out mode may have filled the clipboard, so it is emptied before leaving.
            if (clipboard != null)
                clipboard.clear();
            getActivity().finish();
        }
        else if (i == R.id.safe_move_out && this.currentPath != null) {

            LogUtil.d("ExternalStorageFragment", "selectPath1:" + currentPath);
            // Listeners of "safebox_move_out_local" receive the folder being viewed as the
            // destination. Nothing is posted while currentPath is null.
            org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("safebox_move_out_local", this.currentPath));
            requireActivity().finish();
        }
    }

    private void updateStatusBarColor() {
        // Any of the three picker or paste bars being visible gives the navigation bar the paste
        // bar color; otherwise the theme's navigation bar is restored. pasteBar, moveOutBar and
        // unzipBar must already be looked up.
        if (this.pasteBar.getVisibility() != View.VISIBLE && this.moveOutBar.getVisibility() != View.VISIBLE && this.unzipBar.getVisibility() != View.VISIBLE) {
            if (getActivity() != null)
                SystemUiUtils.applyThemeNavbar(getActivity());
        } else if (getActivity() != null) {
            SystemUiUtils.setNavbarColor(getActivity(), getActivity().getResources().getColor(R.color.paste_bottombar_color));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while the loading view shows, so the user cannot leave or go up during
        // a load.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs, so getStorageName already returns the argument's value
        // during it. A saved STORAGE value then overrides it.
        if (getArguments() != null && getArguments().getSerializable(EXTRA_STORAGE_NAME) != null) {
            this.storageName = (IStorage.Name) getArguments().getSerializable(EXTRA_STORAGE_NAME);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.storageName = (IStorage.Name) savedInstanceState.getSerializable("STORAGE");
        }
        if (getArguments() != null) {
            this.unzipSelectPath = getArguments().getBoolean("unzip_select_path", false);
            this.moveOutSelectPath = getArguments().getBoolean("move_out_select_path", false);
            LogUtil.d("ExternalStorageFragment", "unzip chose:" + this.unzipSelectPath);
            LogUtil.d("ExternalStorageFragment", "private move out chose:" + this.moveOutSelectPath);
        }
    }

    /**
     * Linear scan over the listing by exact path match. It returns -1 when the path is not listed,
     * e.g. after the listing changed.
     */
    protected int indexOfPath(String path){
        for (com.syteza.filemanager.absstorage.FileInfo f : this.fileList) {
            if (path.equals(f.filePath)) {
                return this.fileList.indexOf(f);
            }
        }
        return -1;
    }

    @Override
    public void onPathSelected(@NonNull String path) {
        super.onPathSelected(path);
        // Only continues when decompressZip chose an archive; otherwise the path pick is left to
        // the superclass.
        if (selectedZipPath == null)
            return;

        fileController.unzipFile(selectedZipPath, path);
    }

    public boolean isPasteBarVisible() {
        if (pasteBar == null) {
            return false;
        }
        return pasteBar.getVisibility() == View.VISIBLE;
    }

    // Selection is restricted while picking a move-out target
    @Override
    public boolean isMoveOutSelectMode() {
        return moveOutSelectPath;
    }

    /**
     * Like initMoveOutBar, it looks up the bar unconditionally for updateStatusBarColor and wires
     * it only in unzip-pick mode.
     */
    private void initUnzipBar(View rootView) {
        this.unzipBar = rootView.findViewById(R.id.fm_bottom_unzip_bar);
        if (!this.unzipSelectPath)
            return;

        this.unzipBar.setVisibility(View.VISIBLE);
        FmBottomToolBar bottomToolBar = (FmBottomToolBar) rootView.findViewById(R.id.fm_unzip_toolbar);
        this.unzipButton = bottomToolBar.getItemById(R.id.fm_select_comfirm_unzip);
        bottomToolBar.setOnSelectoinChangeListener((fmBottomTabBar, i) -> onUnzipBarSelect(fmBottomTabBar, i));
    }


    private void onUnzipBarSelect(FmBottomTabBar fmBottomTabBar, int i) {
        if (i == R.id.fm_select_cancel_option) {
            requireActivity().finish();
        } else {
            if (i == R.id.fm_select_comfirm_unzip) {
                // The destination is posted as "select_unzip_path" when known. The activity
                // finishes either way.
                if (this.currentPath != null) {

                    LogUtil.d("ExternalStorageFragment", "selectPath1:" + currentPath);
                    org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("select_unzip_path", this.currentPath));
                }
                requireActivity().finish();
            }
        }

    }

    private void decompressZip(String name) {
        // The extension is lowercased with a fixed locale, so "ZIP" and "zip" both pass regardless
        // of device language.
        String ext = FileUtils.getFileExtension(new File(name)).toLowerCase(Locale.ENGLISH);
        if (!ext.equals("zip")) {
            Toast.makeText(this.context, R.string.not_zip_file, Toast.LENGTH_SHORT).show();
            return;
        }
        this.selectedZipPath = name;
        startUnzipPathSelect();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In move-out mode no menu is created, leaving only the toolbar bars as actions.
        if (this.moveOutSelectPath)
            return;
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.storage_detail, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("ExternalStorageFragment", "onCreateView :: ");
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // In move-out mode, under the path picker activity, the up arrow becomes a cancel icon and
        // the title names the move-out action.
        if (this.moveOutSelectPath && getActivity() instanceof PathSelectionsDetailActivity) {
            PathSelectionsDetailActivity activity = (PathSelectionsDetailActivity) getActivity();
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.safe_cancel_light);
            activity.setTitle(getString(R.string.safebox_move_out));
        }
        this.pasteBar = v.findViewById(R.id.pasteBar);
        initUnzipBar(v);
        initMoveOutBar(v);
        if (this.pasteBar != null) {
            // Paste bar clicks go through onBottomTabSelected, the same dispatcher the normal
            // toolbar uses, which handles cancel and paste.
            FmBottomTabBar bar = (FmBottomToolBar) this.pasteBar.findViewById(R.id.bottombar);
            bar.setOnSelectoinChangeListener(new FmBottomTabBar.OnSelectionChangeListener() {
                @Override
                public void onSelectionChanged(FmBottomTabBar bar, int checkedId) {
                    ExternalStorageFragment.this.onBottomTabSelected(bar, checkedId);
                }
            });
            // Starts hidden; updatePasteModeUI shows it later once contents load and the clipboard
            // is non-empty.
            this.pasteBar.setVisibility(View.GONE);
            updateStatusBarColor();
        }
        // An empty home label leaves the breadcrumb root unnamed for this storage.
        this.pathNaviBar.setHome("");
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In move-out mode every menu item is consumed without action.
        if (this.moveOutSelectPath)
            return true;
        if (super.onOptionsItemSelected(item))
            return true;

        if (item.getItemId() == R.id.menu_folder_add) {
            // Folders cannot be created directly in the Android data root, so the request stops
            // with a message.
            if (AndroidDataAccess.isAndroidDataRoot(this.currentPath)) {
                ToastUtils.showToastMessage(requireContext(), getString(R.string.android_date_cannot_create_folder));
                return true;
            }
            TrackEvents.INSTANCE.logSixFields(getStorageTag(getStorageName()), "NewFolder", "", "", "", getStorageKind(getStorageName()));
            // Pages are tagged "external" for OTG and TF card and "local" for every other storage.
            TrackEvents.INSTANCE.logTwelveFields((getStorageName() == IStorage.Name.OTG || getStorageName() == IStorage.Name.TFCARD) ? "external" : "local",
                    "", "", "", "", "", "create_folder", "", "", "", "", "");
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if (baseActivity.hasStoragePermissions(getContext())) {
                // The naming dialog; its answer makes the folder through tryNewFolder.
                this.fileController.compressFile(this.currentPath, null, null);
            } else {
                // Without storage permission the folder dialog is not opened; the permission
                // request is made instead.
                baseActivity.requestStoragePermissions(getContext());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setToolbarMode(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the same storage after recreation, overriding the
        // arguments.
        outState.putSerializable("STORAGE", this.storageName);
    }

    @Override
    protected boolean onBottomTabSelected(FmBottomTabBar bottomTabBar, int checkedId) {
        if (checkedId == R.id.fm_select_cancel_option) {
            cancelPaste();
            return true;
        }
        if (checkedId == R.id.fm_select_paste_option) {
            // Exact match only: pasting into the Android data folder itself is refused, but its
            // subfolders are allowed.
            if (this.currentPath.equals(AndroidDataAccess.getAndroidDataPath())) {
                ToastUtils.showToastMessage(requireContext(), getString(R.string.android_date_cannot_paste));
                return true;
            }
            pasteFiles();
            return true;
        }
        if (checkedId == R.id.toolbar_item_extract) {
            AppLogger.info("ExternalStorageFragment", "decompress_all");
            // The extract item is visible only while hasZipSelected is true, which requires
            // exactly one checked zip. So the list holds one path and only its first entry is
            // used.
            ArrayList<String> filesToUnzip = new ArrayList<>();
            SparseBooleanArray checkedItemPositions = this.listView.getCheckedItemPositions();
            AStorageDetailFragment.FileAdapter fileAdapter = (AStorageDetailFragment.FileAdapter) this.listView.getAdapter();
            for (int index = 0; index < fileAdapter.getCount(); index++) {
                if (checkedItemPositions.get(index)) {
                    FileInfo fileInfo = (FileInfo) fileAdapter.getItem(index);
                    filesToUnzip.add(fileInfo.filePath);
                }
            }
            decompressZip(filesToUnzip.get(0));
            return true;
        }
        return super.onBottomTabSelected(bottomTabBar, checkedId);
    }

    @Override
    public void onFileOperationComplete(int result, String message, boolean bSuccess) {
        AppLogger.info("ExternalStorageFragment", "onFileOperationComplete :: ");
        // Result code 14 empties the clipboard, reports success by the clipboard's type, refreshes
        // paste mode and posts "paste_complete_refresh_data".
        if (14 == result) {
            FilesClipboard clipboard = FilesClipboard.getIfNotEmpty();
            if (clipboard != null) {
                clipboard.clear();
                // clear empties the paths but keeps the type, so the type can still choose the cut
                // or copy message.
                if (clipboard.getType() != null) {
                    if (clipboard.getType() == FilesClipboard.Type.CUT) {
                        ToastUtils.showToast(ContextUtil.getContext(), com.lenovo.leos.cloud.lcp.R.string.cut_success);
                    } else {
                        ToastUtils.showToast(ContextUtil.getContext(), com.lenovo.leos.cloud.lcp.R.string.copy_success);
                    }
                }
            }
            updatePasteModeUI();
            org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("paste_complete_refresh_data", ""));
        } else if (22 == result) {
            pendingScrollPath = message;
            String pageName = getStorageName() == IStorage.Name.OTG || getStorageName() == IStorage.Name.TFCARD ? "external" : "local";
            Tracker.trackPn("create_folder", pageName);
        } else {
            // Any other result drops a pending scroll target so it cannot apply to a later reload.
            pendingScrollPath = null;
        }

        super.onFileOperationComplete(result, message, bSuccess);
    }

    @Override
    int getDefaultSortMode() {
        if (this.moveOutSelectPath) {
            // Move-out mode always uses sort mode 1 and stores it in defaultSortMode, ignoring the
            // saved setting.
            defaultSortMode = 1;
            return defaultSortMode;
        }
        return super.getDefaultSortMode();
    }

    @Override
    public void onOperationResult(int result, String message, boolean bSuccess) {
        // On result 14 the clipboard is emptied, and a toast is shown for the no-space and FAT32
        // over-4G messages.
        if (14 == result) {
            FilesClipboard clipboard = FilesClipboard.getIfNotEmpty();
            if (clipboard != null) clipboard.clear();
            if ("OPERATION_NO_SPACE_CONFIRM".equals(message)) {
                Toast.makeText(getActivity(), com.lenovo.leos.cloud.lcp.R.string.local_no_space_to_paste, Toast.LENGTH_SHORT).show();
            }
            if ("OPERATION_UNSUPPORT_IO_FAT32_4G".equals(message)) {
                Toast.makeText(getActivity(), com.lenovo.leos.cloud.lcp.R.string.unsupport_io_fat32_over_4g_size, Toast.LENGTH_SHORT).show();
            }
            updatePasteModeUI();
        } else if (result == 24) {
            if ("ZIP_FILE_IS_ENCRYPTED".equals(message)) {
                Toast.makeText(getActivity(), R.string.unzip_encrypted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.unzip_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onItemChecked(int position, long id, boolean checked) {
        if (this.suppressUpdate) {
            return;
        }
        super.onItemChecked(position, id, checked);

        // Reset on every check change, so it is true only while the single checked item is a zip.
        hasZipSelected = false;
        if (this.listView.getCheckedItemCount() == 1) {
            SparseBooleanArray checkedItemPositions = this.listView.getCheckedItemPositions();
            FileInfo fileInfo = null;
            AStorageDetailFragment.FileAdapter fileAdapter = (AStorageDetailFragment.FileAdapter) this.listView.getAdapter();

            for (int index = 0; index < fileAdapter.getCount(); index++) {
                if (checkedItemPositions.get(index)) {
                    fileInfo = (FileInfo) fileAdapter.getItem(index);
                    break;
                }
            }
            if (fileInfo != null) {
                File path = new File(fileInfo.filePath);
                // Outside Android data a zip must be an existing regular file. Inside Android data
                // only the extension is checked, with no isFile call.
                if (path.isFile() && "zip".equals(FileUtils.getFileExtension(path).trim())) {
                    hasZipSelected = true;
                } else if (AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) {
                    if ("zip".equals(FileUtils.getFileExtension(path).trim())) {
                        hasZipSelected = true;
                    }
                }
            }
        }

        updateBottomToolBar(this.bottomToolBar);
    }

    @Override
    protected void updateBottomToolBar(FmBottomToolBar toolBar) {
        View decompressItem = this.bottomToolBar.getItemById(R.id.toolbar_item_extract);
        if (decompressItem != null) {
            // The extract item is visible only while hasZipSelected is true.
            decompressItem.setVisibility(hasZipSelected ? View.VISIBLE : View.GONE);
        }
        // Sharing is disabled for OTG storage on every toolbar update.
        if (getStorageName() == IStorage.Name.OTG) {
            FmBottomBarItem item = this.bottomToolBar.getItemById(R.id.toolbar_item_share);
            if (item != null) {
                item.setEnabled(false);
            }
        }
        this.bottomToolBar.refresh();
        if (getActivity() != null) {
            this.bottomToolBar.setMoreImageResource(getActivity().getDrawable(R.drawable.external_storage_more_icon));
        }
    }

    @Override
    protected IStorage.Name getStorageName() {
        return storageName;
    }

    @Override
    protected boolean onCloseRequested() {
        if (pasteBar != null) {
            pasteBar.setVisibility(View.GONE);
            updateStatusBarColor();
        }
        // The paste bar is hidden before the superclass handles the close; the clipboard itself is
        // not cleared here.
        return super.onCloseRequested();
    }

    public void updatePasteModeUI() {
        // A non-empty clipboard means paste mode. The bar shows except in move-out mode, and
        // long-press is off so no new selection starts.
        if (FilesClipboard.getIfNotEmpty() != null) {
            AppLogger.info("ExternalStorageFragment", "updatePasteModeUI :: VISIBLE");
            if (this.moveOutSelectPath)
                this.pasteBar.setVisibility(View.GONE);
            else
                this.pasteBar.setVisibility(View.VISIBLE);

            updateStatusBarColor();
            listView.setLongClickable(false);
        } else {
            AppLogger.info("ExternalStorageFragment", "updatePasteModeUI :: GONE");
            pasteBar.setVisibility(View.GONE);
            updateStatusBarColor();
            // Long-press is re-enabled only outside both picker modes.
            if (moveOutSelectPath || unzipSelectPath)
                listView.setLongClickable(false);
            else
                listView.setLongClickable(true);
        }
    }

    private void pasteFiles() {
        // Falls back to the storage root when no folder is current.
        String targetPath = currentPath != null ? currentPath : this.storage.getRootPath();
        // The content change monitor is switched off before the paste starts.
        this.disableContentDataChangeMonitor();

        String fileTypeString = FileTypeSummarizer.summarize(FileUtils.fileInfos);
        String fileCount = "1";
        String fileSize = summarizeSize(FileUtils.fileInfos);
        String location = getStorageKind(getStorageName());
        TrackEvents.INSTANCE.logSixFields(getStorageTag(getStorageName()), "Paste", fileTypeString, fileCount, fileSize, location);

        AppLogger.info("ExternalStorageFragment", "targetPath: " + targetPath);
        fileController.paste(targetPath, Boolean.FALSE);
        this.pasteBar.setVisibility(View.GONE);
        updateStatusBarColor();
    }

    @Override
    protected void onPathLoaded(String path, boolean listingLoaded, boolean success) {
        super.onPathLoaded(path, listingLoaded, success);

        if (this.unzipButton != null && this.currentPath != null) {
            // Unzipping into the Android data folder is refused by disabling the confirm button
            // there.
            boolean bEnableUnZip = !this.currentPath.equals(AndroidDataAccess.getAndroidDataPath());
            this.unzipButton.setEnabled(bEnableUnZip);
        }

        if (this.moveOutButton != null && this.currentPath != null) {
            // Same rule as unzip: the Android data folder cannot be a move-out target.
            boolean bEnable = !this.currentPath.equals(AndroidDataAccess.getAndroidDataPath());
            this.moveOutButton.setEnabled(bEnable);
        }
    }

    @Override
    protected void onContentsChanged(boolean isScrollTop) {
        super.onContentsChanged(isScrollTop);

        // Paste mode is re-evaluated after each reload unless updates are suppressed.
        if (this.pasteBar != null && !this.suppressUpdate)
            updatePasteModeUI();

        VirtualPathNavigator pathNav = new VirtualPathNavigator(this.context, currentPath, getStorageName());
        // itemCount holds the path depth of the last report. If the depth is unchanged, only
        // lastPath is updated and no leave or enter event is logged.
        if (pathNav.getPathSegments().length == itemCount) {
            lastPath = currentPath;
            refreshPending = false;
            return;
        }

        // Unless a refresh is pending, a leave event is reported for the previous path, marked "T"
        // when it was at depth 1. E.g. going from root (1 segment) to root/Music (2) logs a leave
        // with "T" and then an enter with "F".
        if (!refreshPending) {
            if (cacheEnabled) {
                reportLeavePath(lastPath);
            } else {
                TrackEvents.INSTANCE.logWideSix(getStorageTag(getStorageName()), "", this.itemCount == 1 ? "T" : "F", lastPath, "3", getOperationSource());
            }
        }
        if (cacheEnabled)
            reportEnterPath();
        else {
            TrackEvents.INSTANCE.logWideSix(getStorageTag(getStorageName()), "", pathNav.getPathSegments().length == 1 ? "T" : "F", currentPath, "2", "0");
        }

        updateCountText();
        // The new depth is stored for the next comparison.
        itemCount = pathNav.getPathSegments().length;
        lastPath = currentPath;
        refreshPending = false;
    }

    @Override
    public void trackPageView() {
        if (BackgroundDataTools.isEnable()) {
            TrackEvents.INSTANCE.logWideTen("", "", "", "", "", "", "", "", "", "External_Storage");
        }
    }

    @Override
    protected void canSelectItem(com.syteza.filemanager.absstorage.FileInfo info) {
        boolean bClipData = (FilesClipboard.getIfNotEmpty() != null);
        // In picker modes, or while something waits to be pasted, only folders reach the
        // superclass's selection check; files are left unselectable.
        if (this.moveOutSelectPath || this.unzipSelectPath || (bClipData)) {
            if (info.isDir) {
                super.canSelectItem(info);
            }
        } else {
            super.canSelectItem(info);
        }

    }

    @Override
    protected View setupEmptyView(View v) {
        ImageView sourceFileTypeIconView = (ImageView) v.findViewById(R.id.fm_source_file_type_icon);
        sourceFileTypeIconView.setImageResource(R.drawable.external_storage_empty);
        TextView emptyHintTextView = (TextView) v.findViewById(R.id.fm_detail_empty_hint);
        emptyHintTextView.setText(R.string.external_storage_empty);
        // Icon and hint are set on their own views; the container holding them is returned as the
        // empty view.
        return v.findViewById(R.id.detail_empty_view);
    }

    @Override
    protected void restoreScrollPosition() {
        if (pendingScrollPath != null) {
            int positionIndex = indexOfPath(pendingScrollPath);
            // Cleared before use, so a path scrolls into view at most once.
            pendingScrollPath = null;
            // A pending path that is no longer listed ends the method without the default restore.
            // A found path is selected and then the default restore still runs.
            if (positionIndex == -1) {
                return;
            } else
                scrollToPosition(positionIndex);
        }
        super.restoreScrollPosition();
    }

    protected void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    @Override
    protected String getSortSettingKey() {
        return sortKey;
    }
}
