/*
 * Shows a grid of storage roots the user can pick as a destination: internal storage, the SD card
 * when it is available, and one entry per OTG root. Tapping an entry works out the selection
 * scenario from the fragment's boolean arguments, builds a browser type from that root's path,
 * starts SelectFromPathBrowserActivity and finishes the host activity. While the fragment is
 * resumed, a receiver for media mount, unmount, eject and removal broadcasts rebuilds the shared
 * items list and refreshes the grid. If only the internal entry exists, onResume skips the grid
 * and opens internal storage directly. The Home menu item empties FilesClipboard and closes the
 * screen.
 */
package com.syteza.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.controller.FilesClipboard;
import com.syteza.filemanager.pathBrowser.PathBrowserType;
import com.syteza.filemanager.selectPathAndFile.selectPath.SelectFromPathBrowserActivity;
import com.syteza.filemanager.selectPathAndFile.selectPath.SelectPathType;
import com.syteza.filemanager.storageimpl.ExternalStorage;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ExternalStorageUtil;

import java.util.ArrayList;
import java.util.List;

public class PathSelectionsFragment extends Fragment {
    private GridView gridView;
    /**
     * StorageAdapter gets this same list object in onCreateView. refreshStorageList clears and
     * refills it in place, so notifyDataSetChanged is enough for the grid to show the new
     * contents.
     */
    private ArrayList<StorageItem> items = new ArrayList<StorageItem>();
    /**
     * Number of entries added by the last refresh. onResume treats a value of 1, meaning internal
     * storage only, as the signal to bypass the grid.
     */
    private int entryCount;


    public static PathSelectionsFragment newInstance() {
        return new PathSelectionsFragment();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.info("PathSelectionsFragment", "onActivityCreated :: ");
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Fills items in a fixed order: internal storage first, then the SD card, then OTG roots.
     * Internal storage is always added; the SD card is added only when it reports available.
     */
    private void refreshStorageList() {
// add selectpath items
        ((ArrayList<StorageItem>) items).clear();
        entryCount = 0;
        entryCount++;
        items.add(new StorageItem(R.drawable.vector_internal_storage_lollipop, getString(R.string.hardware_storage), IStorage.Name.EMMC, 0));
        IStorage sdcard = StorageFactory.createStorage(getActivity(), IStorage.Name.TFCARD);
        if (sdcard.isAvailable()) {
            items.add(new StorageItem(R.drawable.ic_sdcard_vector, getString(R.string.name_sdcard), IStorage.Name.TFCARD, 0));
            entryCount++;
        }
        OtgStorage otgStorage = (OtgStorage) StorageFactory.createStorage(getActivity(), IStorage.Name.OTG);
        if (otgStorage.isAvailable()) {
            int otgCount = otgStorage.getExtraRootCount();
            // With several OTG roots, each non-null root is labelled with its rootIndex plus one;
            // for example, rootIndex 0 and 1 give the OTG label followed by 1 and 2. A single root
            // gets the plain label and index 0, and a count of zero adds nothing.
            if (otgCount > 1) {
                for (int i = 0; i < otgCount; i++) {
                    OtgStorage storage = (OtgStorage) otgStorage.getExtraRoot(i);
                    if (storage != null) {
                        items.add(new StorageItem(R.drawable.ic_usb_vector, getString(R.string.name_otg) + (storage.getRootIndex() + 1), IStorage.Name.OTG, storage.getRootIndex()));
                        entryCount++;
                    }
                }
            } else if (otgCount == 1) {
                items.add(new StorageItem(R.drawable.ic_usb_vector, getString(R.string.name_otg), IStorage.Name.OTG, 0));
                entryCount++;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_storages_fragment, null);
        gridView = view.findViewById(R.id.view_storages);
        // The adapter wraps items by reference, so later refreshes are visible without replacing
        // the adapter.
        gridView.setAdapter(new StorageAdapter(items));
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.info("PathSelectionsFragment", "onItemClick :: position = " + position);

                // 根据选择路径的场景设置类型
                SelectPathType selectPathType;
                // Flag precedence is unzip, then move-out, then zip. With no arguments, or with
                // none of these flags set, the scenario falls back to PASTE.
                if (getArguments() != null && getArguments().getBoolean("unzip_select_path", false)) {
                    selectPathType = SelectPathType.UNZIP;
                } else if (getArguments() != null && getArguments().getBoolean("move_out_select_path", false)) {
                    selectPathType = SelectPathType.SAFE_BOX_MOVE_OUT;
                } else if (getArguments() != null && getArguments().getBoolean("zip_select_path", false)) {
                    selectPathType = SelectPathType.ZIP;
                } else {
                    // 剪切复制得场景
                    selectPathType = SelectPathType.PASTE;
                }
                PathBrowserType pathBrowserType;
                StorageItem item = (StorageItem)gridView.getAdapter().getItem(position);
                if(item.storage == IStorage.Name.EMMC){
                    String path = ExternalStorageUtil.getExternalStoragePath();
                    // A null root path becomes an empty string before the browser type is built;
                    // the SD card and OTG branches below do the same.
                    if (null == path) {
                        path = "";
                    }
                    pathBrowserType = new PathBrowserType.EXTERNAL(path, null);
                }else if(item.storage == IStorage.Name.TFCARD){
                    String path = new ExternalStorage(requireContext(), IStorage.Name.TFCARD).getRootPath();
                    if (null == path) {
                        path = "";
                    }
                    pathBrowserType = new PathBrowserType.SDCARD(path, null);
                }else if(item.storage == IStorage.Name.OTG){
                    // The index saved in StorageItem is the OTG root index, and it is used to
                    // fetch that root from a fresh OtgStorage.
                    int index = ((StorageItem)gridView.getAdapter().getItem(position)).index;
                    String path = new OtgStorage(requireContext(), IStorage.Name.OTG).getExtraRoot(index).getRootPath();
                    if (null == path) {
                        path = "";
                    }
                    pathBrowserType = new PathBrowserType.OTG(path, null, index);
                }else{
                    pathBrowserType = new PathBrowserType.OTHER("", null);
                }

                // 启动去选择界面
                if (selectPathType == SelectPathType.UNZIP) {
                    SelectFromPathBrowserActivity.start(requireActivity(), selectPathType, pathBrowserType);
                } else {
                    SelectFromPathBrowserActivity.start(requireActivity(), selectPathType, pathBrowserType);
                }

                // The picker closes once the browser activity is started, so it is not left on the
                // back stack.
                requireActivity().finish();
            }
        });
        return view;
    }


    /**
     * Holds one grid entry: its icon, its label, which kind of storage it is, and the OTG root
     * index (0 for non-OTG entries).
     */
    private static class StorageItem {
        public int iconRes;
        public String label;
        public IStorage.Name storage;
        public int index;

        public StorageItem(int icon, String path, IStorage.Name name, int extra) {
            iconRes = icon;
            label = path;
            storage = name;
            index = extra;
        }
    }

    /**
     * Passes 0 as the item layout resource because getView inflates storage_item itself.
     */
    private class StorageAdapter extends ArrayAdapter<StorageItem> {
        public StorageAdapter(List<StorageItem> paths) {
            super(getActivity(), 0, paths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the grid supplies one; otherwise inflates a new one.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.storage_item, null);
            }

            StorageItem item = getItem(position);
            ImageView imageView = convertView.findViewById(androidx.media.R.id.icon);
            TextView textView = convertView.findViewById(R.id.storage_label);
            imageView.setImageResource(item.iconRes);
            textView.setText(item.label);
            return convertView;
        }

        //加入设备不可用时的状态
        @Override
        public boolean isEnabled(int position) {
            // Builds a storage object for this entry's kind on every call and returns whether it
            // is available. An entry whose storage has gone away therefore stays in the grid but
            // cannot be clicked.
            StorageItem item = getItem(position);
            IStorage storage = StorageFactory.createStorage(getActivity(), item.storage);
            return storage.isAvailable();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home clears whatever FilesClipboard holds, when an instance exists, before finishing. It
        // returns true so the event is treated as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                FilesClipboard op = FilesClipboard.getInstance();
                if (op != null) {
                    op.clear();
                }
                requireActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the receiver that onResume registers, so it is only registered while the
        // fragment is resumed.
        getActivity().unregisterReceiver(mediaReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Media broadcasts carry a file data URI, so the filter needs the file scheme; a filter
        // with no data scheme would not match these intents.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addDataScheme("file");
        getActivity().registerReceiver(mediaReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        // The list is rebuilt before the grid is notified, so entryCount and the grid reflect
        // storages mounted or removed while paused.
        refreshStorageList();
        ((StorageAdapter) gridView.getAdapter()).notifyDataSetChanged();
        // Only internal storage is present, so the grid is skipped. The code uses the same flag
        // precedence as onItemClick, opens the internal root, and finishes the host activity.
        if (entryCount == 1) {
            // 根据选择路径的场景设置类型
            SelectPathType selectPathType;
            if (getArguments() != null && getArguments().getBoolean("unzip_select_path", false)) {
                selectPathType = SelectPathType.UNZIP;
            } else if (getArguments() != null && getArguments().getBoolean("move_out_select_path", false)) {
                selectPathType = SelectPathType.SAFE_BOX_MOVE_OUT;
            } else if (getArguments() != null && getArguments().getBoolean("zip_select_path", false)) {
                selectPathType = SelectPathType.ZIP;
            } else {
                // 剪切复制得场景
                selectPathType = SelectPathType.PASTE;
            }

            String path = ExternalStorageUtil.getExternalStoragePath();
            if (null == path) {
                path = "";
            }
            PathBrowserType.EXTERNAL pathBrowserType = new PathBrowserType.EXTERNAL(path, null);
            // 启动去选择界面
            if (selectPathType == SelectPathType.UNZIP) {
                SelectFromPathBrowserActivity.start(requireActivity(), selectPathType, (PathBrowserType) pathBrowserType);
            } else {
                SelectFromPathBrowserActivity.start(requireActivity(), selectPathType, (PathBrowserType) pathBrowserType);
            }
            getActivity().finish();
        }
    }

    /**
     * Called on each mount, unmount, eject or removal broadcast; it rebuilds the entries so SD
     * card and OTG items appear or vanish while the grid is visible.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStorageList();
            ((StorageAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }

    };

}
