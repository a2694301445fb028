/*
 * Builds the dashboard list of storage locations: phone storage, TF card, OTG drives and, on pad
 * devices when BackgroundDataTools.isCTA() is false, a cloud account row. Each fixed row is
 * wrapped in a StorageEntryHolder created in onCreateView, and those holders must exist before any
 * refresh runs. onResume asks the activity-scoped MainViewModel to reload device entries, and the
 * observed map flows through onEntriesLoaded into refreshAsyncInfo. There each holder shows or
 * hides its row and binds capacity, and OTG rows are rebuilt with one row per extra root. A row
 * click opens that storage inside MainActivity on pads, or in StorageDetailActivity on phones.
 */
package com.syteza.filemanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.controller.AStorageDetailFragment;
import com.syteza.filemanager.entry.OtherEntry;
import com.syteza.filemanager.model.BaseViewModel;
import com.syteza.filemanager.model.MainViewModel;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.TrackEvents;

import feature.FeatureFlags;

import java.util.Map;

public class OtherEntryFragment extends Fragment {

    /**
     * Latest map from the view model, keyed by storage name; it is null until the first load and
     * is set in onEntriesLoaded before any holder reads it.
     */
    private Map<IStorage.Name, OtherEntry> entries;
    private MainViewModel viewModel;
    /**
     * Created only on pad devices when isCTA is false and null otherwise; updateCloudUsage, its
     * only user, is observed only under that same condition.
     */
    private StorageEntryHolder cloudHolder;

    private StorageEntryHolder emmcHolder;

    private StorageEntryHolder tfCardHolder;

    /**
     * Starts as the static entry_otg row; its parent container is later cleared and refilled with
     * one inflated row per OTG root.
     */
    private StorageEntryHolder otgHolder;

    /**
     * Tracking tag sent when a storage is opened; names other than EMMC and OTG, such as TFCARD,
     * keep the initial value.
     */
    private String toViewTag(IStorage.Name name) {
        String viewTag = "";
        switch (name) {
            case EMMC:
                viewTag = "View_All";
                break;
            case OTG:
                viewTag = "View_USB";
                break;
            default:
                break;
        }
        return viewTag;
    }

    /**
     * Binds one storage row of the layout: it looks up the row's child views, remembers which
     * storage the row stands for, and routes clicks to openStorage. As an inner class it uses the
     * fragment's activity, resources and helpers directly.
     */
    class StorageEntryHolder {

        ViewGroup container;
        View itemView;
        ImageView icon;
        TextView titleView;
        TextView summaryView;
        ProgressBar progressBar;

        View hintView;
        IStorage.Name storageName;

        /**
         * entryView is the fragment root and idRes is the row inside it; the row's parent is kept
         * as container because the OTG refresh replaces its children.
         */
        StorageEntryHolder(View entryView, int idRes, IStorage.Name storageName) {
            itemView = entryView.findViewById(idRes);
            container = ((ViewGroup) itemView.getParent());
            icon = itemView.findViewById(androidx.media.R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            summaryView = itemView.findViewById(R.id.summary);
            progressBar = itemView.findViewById(R.id.progress_indicator);
            hintView = itemView.findViewById(R.id.split_line2);

            // The split line under a row is hidden on pad layouts and shown on phones;
            // updateAvailable applies the same rule to inflated OTG rows.
            if (DeviceDisplayUtils.isPadDevice(getActivity())) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
            }

            this.storageName = storageName;
            itemView.setOnClickListener((view) -> {
                onItemClick(view);
            });
        }

        /**
         * Fixed rows always open root index 0; OTG rows built in updateAvailable use
         * onOtgItemClick to pass their own index.
         */
        private void onItemClick(View view) {
            openStorage(storageName, 0);
        }

        private void onOtgItemClick(int index, View view) {
            openStorage(IStorage.Name.OTG, index);
        }

        private void openStorage(IStorage.Name name, int index) {
            IStorage storage = StorageFactory.createStorage(getActivity(), name);
            // For OTG the availability test below is made on extra root 0, which can be null and
            // then falls into the unavailable branch.
            if (storage instanceof OtgStorage) {
                storage = ((OtgStorage) storage).getExtraRoot(0);
            }
            if (storage == null || !storage.isAvailable()) {
                // Unavailable cloud storage is still opened: on pads as a pane inside
                // MainActivity, and on phones through the cloud browse action in a new task. TF
                // card and OTG only show a toast, and any other name does nothing.
                switch (name) {
                    case CLOUD:
                        if (DeviceDisplayUtils.isPadDevice(getContext())) {
                            Intent intent = new Intent();
                            intent.putExtra("com.syteza.filemanager.storage_name", name);
                            ((MainActivity) getActivity()).setFragmentFromIntent(intent);
                        } else {
                            Intent i = new Intent("com.syteza.filemanager.cloud.BROWSE");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(i);
                        }
                        break;
                    case TFCARD:
                        Toast.makeText(getActivity(), R.string.tf_not_available, Toast.LENGTH_SHORT).show();
                        break;
                    case OTG:
                        Toast.makeText(getActivity(), R.string.otg_not_available, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                return;
            } else {
                // On pads the storage opens in MainActivity's own fragment area; on phones a
                // separate StorageDetailActivity is started with its action bar shown. Both carry
                // the root index, for example 1 for an OTG row whose root index is 1.
                if (DeviceDisplayUtils.isPadDevice(getContext())) {
                    Intent intent = new Intent();
                    intent.putExtra("com.syteza.filemanager.storage_name", name);
                    intent.putExtra("com.syteza.filemanager.target_otg_index", index);
                    ((MainActivity) getActivity()).setFragmentFromIntent(intent);
                } else {
                    Intent intent = new Intent(getActivity(), StorageDetailActivity.class);
                    intent.putExtra("com.syteza.filemanager.storage_name", name);
                    intent.putExtra("show_action_bar", true);
                    intent.putExtra("com.syteza.filemanager.target_otg_index", index);
                    OtherEntryFragment.this.startActivity(intent);
                }
                // Only opens that reach an available storage are tracked.
                if (FeatureFlags.isEnabled()) {
                    String viewTag = toViewTag(name);
                    TrackEvents.INSTANCE.logSixFields("Local", viewTag, "", "",
                            "", "");
                }
            }

        }

        @SuppressLint("StringFormatMatches")
        private void bindCapacity(OtherEntry entry, TextView summaryView, ProgressBar progressBar) {
            // Only OTG rows force the summary visible here; other rows keep their current
            // visibility.
            if (storageName.equals(IStorage.Name.OTG)) {
                summaryView.setVisibility(View.VISIBLE);
            }
            // A zero total makes an error tip replace the usage text and empties the bar; this
            // branch also keeps the division below from using a zero total.
            if (entry.mTotalCapacity != 0) {
                String totalStorageString = Formatter.formatShortFileSize(getActivity(), entry.mTotalCapacity);
                // This value is the used amount, total minus free, and it is shown first in the
                // used/total text; spaces are stripped from the formatted result.
                String availStorageString = Formatter.formatShortFileSize(getActivity(), entry.mTotalCapacity - entry.mFreeCapacity);
                summaryView.setText(String.format(OtherEntryFragment.this.getString(
                        R.string.file_used_space_2), availStorageString, totalStorageString).replace(" ", ""));
                // Progress is the used share in percent, truncated to an int: a total of 64 GB
                // with 16 GB free gives (1 - 0.25) * 100 = 75.
                progressBar.setProgress((int) ((1 - (double) (entry.mFreeCapacity * 1.0
                        / entry.mTotalCapacity)) * 100));
            } else {
                summaryView.setTextColor(getActivity().getResources().getColor(R.color.private_folder_text_color));
                summaryView.setText(": " +getString(R.string.exception_tips));
                progressBar.setProgress((int) 0);
            }
        }

        /**
         * Creates the storage again on each refresh and redraws its row. OTG drives are handled as
         * a variable list of rows, while every other kind updates its fixed row from the entries
         * map.
         */
        void updateAvailable(Map<IStorage.Name, OtherEntry> entries) {
            IStorage target = StorageFactory.createStorage(getActivity(), storageName);
            AppLogger.info("OtherEntryFragment", "updateAvailable :: " + storageName.name()
                    + " is available? " + target.isAvailable());
            if (target instanceof OtgStorage) {
                OtgStorage otgStorage = (OtgStorage) target;
                int rootCount = otgStorage.getExtraRootCount();
                // Any existing children, whether the static OTG row or rows from an earlier
                // refresh, are cleared before rebuilding so rows never pile up. If no OTG root is
                // left, the screen first switches to the latest view.
                if (container != null && container.getChildCount() >= 1) {
                    if (rootCount < 1) {
                        openLatestStorage("OTG");
                    }
                    container.removeAllViews();
                }

                // Each non-null extra root gets its own row; the loop position i numbers the
                // title, so two drives read as the OTG title followed by 1 and by 2.
                for (int i = 0; i < rootCount; i++) {
                    IStorage root = otgStorage.getExtraRoot(i);
                    if (root != null) {
                        // The root's own index is captured for the click handler, so a row opens
                        // the drive it shows even when loop position and root index differ.
                        int index = ((OtgStorage) root).getRootIndex();
                        View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_other_item, null);
                        convertView.setOnClickListener((view2) -> {
                            onOtgItemClick(index, view2);
                        });

                        ImageView icon = convertView.findViewById(androidx.media.R.id.icon);
                        icon.setImageResource(R.drawable.ic_item_dashboard_usb);

                        TextView titleView = convertView.findViewById(R.id.title);
                        titleView.setText("" + getResources().getText(R.string.otg_storage) + (i + 1));

                        TextView summaryView = convertView.findViewById(R.id.summary);
                        ProgressBar progressBar = convertView.findViewById(R.id.progress_indicator);

                        // Capacity for this row is read straight from the root rather than from
                        // the entries map.
                        OtherEntry entry = new OtherEntry(getActivity());
                        entry.setCategoryNameId(R.string.otg_storage);
                        entry.setStorageName(IStorage.Name.OTG);
                        entry.mTotalCapacity = root.getTotalCapacityByByte();
                        entry.mFreeCapacity = root.getFreeCapacityByByte();

                        // Root indexes 0 and 1 get fixed ids so setEntrySelected can find them;
                        // other indexes keep whatever id the inflated layout gives.
                        if (index == 1) {
                            convertView.setId(R.id.entry_otg_sec);
                        } else if (index == 0) {
                            convertView.setId(R.id.entry_otg);
                        }

                        bindItem(convertView, titleView, summaryView, progressBar, root, entry);
                        if (DeviceDisplayUtils.isPadDevice(getActivity())) {
                            convertView.findViewById(R.id.split_line2).setVisibility(View.GONE);
                        } else {
                            convertView.findViewById(R.id.split_line2).setVisibility(View.VISIBLE);
                        }
                        // Rows are attached only when the OTG storage as a whole reports
                        // available.
                        if (target.isAvailable()) {
                            container.addView(convertView);
                        }
                    }
                }

            } else {

                // An unmounted TF card whose detail is shown sends the screen to the latest view,
                // since its detail can no longer be shown.
                Fragment shown = getParentFragmentManager().findFragmentById(R.id.fragment_container);
                // Matches only when the displayed fragment was opened with TFCARD as its
                // storage-name argument; the null checks skip fragments without arguments. The
                // row's selection is cleared before leaving for the latest view.
                if ((target.getStorageName() == IStorage.Name.TFCARD) && (!target.isAvailable())
                        && shown != null && shown.getArguments() != null
                        && shown.getArguments().getSerializable(AStorageDetailFragment.EXTRA_STORAGE_NAME) == IStorage.Name.TFCARD) {
                    itemView.setSelected(false);
                    openLatestStorage(IStorage.Name.TFCARD.toString());
                }

                // The entry is looked up by storage name in the map stored by onEntriesLoaded.
                bindItem(itemView, titleView, summaryView, progressBar, target, entries.get(storageName));
            }
        }

        /**
         * Shows the row with the normal text colour and its capacity only when the storage is
         * available; otherwise the row is hidden and its capacity text is left unchanged.
         */
        void bindItem(View entryView, TextView titleView, TextView summaryView, ProgressBar progressBar, IStorage target, OtherEntry entry) {
            if (target.isAvailable()) {
                entryView.setVisibility(View.VISIBLE);
                titleView.setTextColor(getActivity().getResources().getColor(R.color.normal_folder_text_color));
                bindCapacity(entry, summaryView, progressBar);
            } else {
                entryView.setVisibility(View.GONE);
                titleView.setTextColor(getActivity().getResources().getColor(R.color.private_folder_text_color));
            }
        }
    }

    /**
     * Sends a broadcast carrying this app's package name; FLAG_INCLUDE_STOPPED_PACKAGES lets it
     * reach receivers in apps that are in the stopped state. The backup button's click is the only
     * caller.
     */
    private void openCleanManager(View view) {
        String packageName = getActivity().getPackageName();
        Intent intent = new Intent();
        intent.putExtra("startpackagename", packageName);
        intent.setAction("com.syteza.safecenter.cleanmanager.mainui");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Both buttons start hidden; the backup button opens the clean manager only once it is made
     * visible.
     */
    private void initViews(View view) {
        View cleanBtn = view.findViewById(R.id.other_entry_clean);
        View backup_btn = view.findViewById(R.id.backup_btn);
        cleanBtn.setVisibility(View.GONE);
        backup_btn.setVisibility(View.GONE);
        cleanBtn.setVisibility(View.GONE);
        backup_btn.setVisibility(View.GONE);
        backup_btn.setOnClickListener((v) -> {
            openCleanManager(v);
        });
    }

    public static OtherEntryFragment newInstance() {
        return new OtherEntryFragment();
    }

    /**
     * Marks the entry row with this id as selected or not; false when this pane has no such row.
     */
    public boolean setEntrySelected(int viewId, boolean selected) {
        // getView is null before onCreateView and after the view is destroyed, and the method then
        // returns false just as for a missing row.
        View root = getView();
        View view = root != null ? root.findViewById(viewId) : null;
        if (view == null) {
            return false;
        }
        view.setSelected(selected);
        return true;
    }

    private void updateCloudUsage(Long[] usedSize) {
        // The summary view is changed only inside a task posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A non-positive first value hides the summary. Otherwise element 0 is formatted
                // as the total and element 1 as the used amount, shown as used/total with spaces
                // removed.
                if (usedSize[0] <= 0) {
                    AppLogger.debug("OtherEntryFragment", "onCloudEntryObserver :: usedSize = "
                            + SyncHolder.INSTANCE.getUsedSize() + " totalSize: " + SyncHolder.INSTANCE.getTotalSize());
                    cloudHolder.summaryView.setVisibility(View.GONE);
                } else {
                    String totalSize = DataFormatUtils.formatFileSize(requireContext(), usedSize[0], 1);
                    String useSize = DataFormatUtils.formatFileSize(requireContext(), usedSize[1], 1);
                    AppLogger.debug("OtherEntryFragment", "onCloudEntryObserver :: formatted usedSize = "
                            + useSize + " totalSize: " + totalSize);
                    String useSpace = String.format(getString(R.string.file_used_space_2), useSize, totalSize).replace(" ", "");

                    cloudHolder.summaryView.setText(useSpace);
                    cloudHolder.summaryView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void onEntriesLoaded(Map<IStorage.Name, OtherEntry> entries) {
        // The map is stored before the refresh is posted, so the holders read this load.
        this.entries = entries;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshAsyncInfo();
            }
        });
    }

    private void openLatestStorage(final String unmountStorage) {
        // Asks MainActivity, on the UI thread, to show the LATEST view in its fragment area.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST);
                ((MainActivity) getActivity()).setFragmentFromIntent(intent);
            }
        });
    }

    private void refreshAsyncInfo() {
        AppLogger.debug("OtherEntryFragment", "updateViewsAsyncInfo :: ");
        // Holders point at views of the current layout, so nothing is updated once the view is
        // gone. The cloud row is not refreshed here and follows updateCloudUsage instead.
        if (getView() == null) {
            return;
        }

        emmcHolder.updateAvailable(entries);
        tfCardHolder.updateAvailable(entries);
        otgHolder.updateAvailable(entries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_fragment_dashboard_other_list, container, false);

        // Holders are built before the observers below because a delivered map runs
        // refreshAsyncInfo on them.
        emmcHolder = new StorageEntryHolder(root, R.id.entry_emmc, IStorage.Name.EMMC);
        emmcHolder.icon.setImageResource(R.drawable.ic_item_dashboard_phone);
        emmcHolder.titleView.setText(R.string.phone_storage);

        // The cloud row exists only on pads when isCTA is false; its summary stays hidden until a
        // positive usage value arrives.
        if (DeviceDisplayUtils.isPadDevice(getActivity())) {
            if (BackgroundDataTools.isCTA()) {
                root.findViewById(R.id.entry_cloud).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.entry_cloud).setVisibility(View.VISIBLE);
                cloudHolder = new StorageEntryHolder(root, R.id.entry_cloud, IStorage.Name.CLOUD);
                cloudHolder.icon.setImageResource(R.drawable.ic_item_dashboard_cloud);
                cloudHolder.titleView.setText(R.string.account);
                cloudHolder.summaryView.setVisibility(View.GONE);
            }
        } else {
            root.findViewById(R.id.entry_cloud).setVisibility(View.GONE);
        }

        tfCardHolder = new StorageEntryHolder(root, R.id.entry_tfcard, IStorage.Name.TFCARD);
        tfCardHolder.icon.setImageResource(R.drawable.ic_item_dashboard_tfcard);
        tfCardHolder.titleView.setText(R.string.tf_card);

        otgHolder = new StorageEntryHolder(root, R.id.entry_otg, IStorage.Name.OTG);
        otgHolder.icon.setImageResource(R.drawable.ic_item_dashboard_usb);
        otgHolder.titleView.setText(R.string.otg_storage);

        initViews(root);

        // The view model is obtained through Koin with the host activity as owner, so it is scoped
        // to that activity rather than to this fragment.
        viewModel = org.koin.androidx.viewmodel.koin.KoinExtKt.getViewModel(org.koin.core.context.KoinContextHandler.INSTANCE.get(), requireActivity(), kotlin.jvm.JvmClassMappingKt.getKotlinClass(MainViewModel.class), null, null);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and a
        // recreated view subscribes again.
        viewModel.getDeviceEntriesLiveData().observe(getViewLifecycleOwner(), (map) -> onEntriesLoaded(map));
        if (DeviceDisplayUtils.isPadDevice(getActivity()) && !BackgroundDataTools.isCTA()) {
            BaseViewModel.Companion.getSpaceData().observe(getViewLifecycleOwner(), (usedSize) -> {
                updateCloudUsage(usedSize);
            });
        }
        return root;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Entries reload on every resume so mounted or removed drives are picked up; the space
        // query is skipped under CTA, matching the cloud row rule.
        viewModel.updateDeviceEntries();
        if (!BackgroundDataTools.isCTA()) {
            viewModel.querySpace();
        }
    }
}
