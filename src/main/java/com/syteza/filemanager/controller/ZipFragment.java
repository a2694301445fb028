/*
 * Lists archive files and lets the user extract a single selected zip. Checking items recomputes
 * hasZipSelected, which shows or hides the bottom bar's decompress action. Tapping that action
 * with exactly one checked path calls openZipFile. That method stores the path and asks for a
 * destination folder. onPathSelected then passes both to fileController.unzipFile and clears the
 * stored path, so the order is action, destination pick, then extraction. Tapping a zip opens it
 * in ArchiveActivity; other files go to FileOpener.
 */
package com.syteza.filemanager.controller;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.archive.ArchiveActivity;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZipFragment extends AStorageDetailFragment {

    /**
     * True only when exactly one item is checked and it is a regular file with a "zip" extension;
     * this drives the decompress button's visibility.
     */
    private boolean hasZipSelected = false;
    /**
     * Archive waiting for a destination folder; it is set by openZipFile and cleared once
     * extraction starts.
     */
    private String zipPath;

    private final String sortSettingKey = "setting.zip.sortby";

    public ZipFragment() {
        this.mimeType = "*/*";
    }

    private void openZipFile(String path) {
        // Only ".zip" passes this check; other archive types get a short "cannot decompress" toast
        // and nothing is stored.
        if (!FileUtils.getFileExtension(new File(path)).toLowerCase(Locale.ENGLISH).equalsIgnoreCase("zip")) {
            Toast toast = Toast.makeText(context, R.string.notDecompress, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // The path is kept until the user picks a destination in onPathSelected.
        zipPath = path;
        startUnzipPathSelect();
    }

    @Override
    public void onPathSelected(@NonNull  String path) {
        super.onPathSelected(path);
        // A destination picked when no zip is pending is ignored here after the base class handles
        // it.
        if (zipPath == null) {
            return;
        }
        fileController.unzipFile(zipPath, path);
        // Clearing the path stops a later destination pick from re-extracting the same archive.
        zipPath = null;
    }


    @Override
    protected void updateBottomToolBar(FmBottomToolBar menu4Zip) {
        // The action may be missing from the bar, so its visibility is set only when the view
        // exists.
        View itemView = bottomToolBar.getItemById(R.id.decompress_all);
        if (itemView != null) {
            itemView.setVisibility(hasZipSelected ? View.VISIBLE : View.GONE);
        }

        bottomToolBar.refresh();

        // getDrawable needs an attached activity, so the "more" icon is updated only while
        // attached.
        if(getActivity() != null)
            bottomToolBar.setMoreImageResource(getActivity().getDrawable(R.drawable.typ_ic_dec_solo_track_selector_theme_color));
    }

    @Override
    protected String getSortSettingKey() {
        return sortSettingKey;
    }

    @Override
    protected View setupEmptyView(View emptyView) {

        ImageView resourceImageView = emptyView.findViewById(R.id.empty_icon);
        resourceImageView.setImageResource(R.drawable.typ_ic_empty_zip);


        TextView emptyMessageText = emptyView.findViewById(R.id.empty_message);
        emptyMessageText.setText(R.string.no_zip_description);

        return emptyView.findViewById(R.id.empty_list_rootview);
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean onBottomTabSelected(FmBottomTabBar tab, int id) {
        if (id == R.id.decompress_all) {
            AppLogger.info("ZipFragment", "decompress_all");
            List<String> selectStr = new ArrayList<String>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            FileAdapter adapter = (FileAdapter) listView.getAdapter();
            // Walks every adapter position and keeps the paths of the checked rows.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (checked.get(i)) {
                    FileInfo info = (FileInfo) adapter.getItem(i);
                    selectStr.add(info.filePath);
                }
            }

            // Nothing happens unless exactly one item is checked; with 0 or 2+ items the tap is
            // still reported as handled.
            if (selectStr.size() == 1) {
               openZipFile(selectStr.get(0));
            }
            return true;
        }
        return super.onBottomTabSelected(tab, id);
    }

    @Override
    public void onOperationResult(int opId, String paths, boolean ok) {
        super.onOperationResult(opId, paths, ok);
        // For operation id 24, the paths string is compared to a marker string to pick the
        // encrypted-archive message or the general failure message.
        switch(opId) {
            case 24:
                if ("ZIP_FILE_IS_ENCRYPTED".equals(paths)) {
                    Toast.makeText(getActivity(),
                            R.string.decompression_failed_encrypted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),
                            R.string.decompression_failed, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onItemChecked(int position, long id, boolean checked) {
        super.onItemChecked(position, id, checked);
        // The flag is reset before each recount, so unchecking down to zero or to two items hides
        // the action again.
        hasZipSelected = false;
        if (listView.getCheckedItemCount() == 1) {
            SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
            FileInfo info = null;
            FileAdapter adapter = (FileAdapter) listView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (checkedItems.get(i)) {
                    info = (FileInfo) adapter.getItem(i);
                    break;
                }
            }
            if (info != null) {
                File file = new File(info.filePath);
                // Directories named like an archive are excluded because isFile is false for them.
                if (file.isFile()) {
                    if ("zip".equalsIgnoreCase(FileUtils.getFileExtension(file).trim())) {
                        hasZipSelected = true;
                    }
                }
            }
        }
        // The bar is refreshed after every check change so the decompress button follows the
        // selection.
        updateBottomToolBar(bottomToolBar);
    }

    @Override
    protected void onItemClick(AdapterView<?> list, View v, int position, long id) {
        FileInfo info = fileList.get(position);

        openingPath = info.filePath;
        String extension = FileUtils.getFileExtension(new File(info.filePath)).toLowerCase(Locale.ENGLISH);
        // Zip archives open in ArchiveActivity to be browsed; every other extension goes to the
        // file opener.
        if (extension.equalsIgnoreCase("zip")) {
            ArchiveActivity.start(requireContext(), info.filePath);
        } else {
            if (needsDelay) {
                prepareForOpen();

                try {
                    // Blocks the thread handling the click for 300 ms after prepareForOpen, when
                    // needsDelay is set.
                    Thread.sleep(300);
                 } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The fragment may have detached during the sleep, so it stops before using the
            // activity.
            if (getActivity() == null) {
                return;
            }

            FileOpener.getInstance().openFileSimple(getActivity(), info.filePath, new FileOpener.OpenCallback() {
                @Override
                public void onFinished() {
                    // When the opener finishes, the list is reloaded so any changes to the file
                    // show up.
                    reloadList();
                }
            });
        }
    }

    @Override
    protected IStorage.Name getStorageName() {
        return IStorage.Name.ZIP;
    }
}
