/*
 * Feeds a RecyclerView of storage cards (EMMC, OTG, TF card, cloud disk, remote devices) and,
 * outside CTA mode, one trailing add-device row. All cards live in one list, and the mutating
 * methods re-sort it by getSort before notifying. getItemViewType turns each card's StorageType
 * into a view type from 1 to 5. The slot just past the last card, where getItem returns null,
 * becomes type 6, the add-device row. Most taps are forwarded to MainActivity.storageEntryClick,
 * so the context must be a MainActivity. setReadOnly blocks those taps without changing how rows
 * are bound.
 */
package com.syteza.filemanager.latest.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.BindDeviceActivity;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.StorageType;
import com.syteza.filemanager.latest.StorageCard;
import com.syteza.filemanager.latest.util.LatestPrefs;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.TrackEvents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import feature.FeatureFlags;
import remote.files.ScUtils;

public class DevicesInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The methods here re-sort this list by StorageCard.getSort whenever they change it.
     * getItemCount may report one more position than the list holds.
     */
    private ArrayList<StorageCard> items = new ArrayList<>();
    private Context context;
    /**
     * When true, every tap handler returns before opening anything. Binding still runs, and so do
     * the cloud and add-device gating toasts.
     */
    private boolean readOnly;
    /**
     * Screen width in pixels, read once in the constructor. resizeItemWidth uses it to split the
     * row between two cards.
     */
    private int screenWidth;

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Casts context to MainActivity to read the display metrics, so any other context throws
     * ClassCastException here. screenWidth is not read again after construction.
     */
    public DevicesInfoAdapter(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity activity = (MainActivity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }


    /**
     * Holder for view type 1. The title gets the device name and the subtitle gets the storage
     * info.
     */
    private class EmmcViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView subtitle;
        TextView title;

        public EmmcViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            icon = itemView.findViewById(R.id.iv_storage);
            subtitle = itemView.findViewById(R.id.tv_storage_info);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    private class OtgViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView subtitle;
        TextView title;

        public OtgViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            subtitle = itemView.findViewById(R.id.tv_title);
            title = itemView.findViewById(R.id.tv_storage_info);
        }
    }

    /**
     * Holder for view type 3, which shows only the card's storage info.
     */
    private class TfCardViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView label;

        public TfCardViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            label = itemView.findViewById(R.id.tv_storage_info);
        }
    }

    private class CloudViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView subtitle;
        TextView title;

        public CloudViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            subtitle = itemView.findViewById(R.id.tv_title);
            title = itemView.findViewById(R.id.tv_storage_info);
        }
    }

    /**
     * Holder for view type 5: a device icon, a name, and an online/offline status icon and text.
     */
    private class RemoteDeviceViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView icon;
        TextView name;
        ImageView statusIcon;
        TextView statusText;

        public RemoteDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_title);
            statusIcon = itemView.findViewById(R.id.iv_status);
            statusText = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Holder for view type 6. Only its root view is bound, and only to a click listener.
     */
    private class AddDeviceViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView label;

        public AddDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            label = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Like onSearchClick and onTfCardClick, this hands the tap to the listener that MainActivity
     * builds for the card.
     */
    private void openOtgStorage(StorageCard card, View view) {
        if (readOnly) return;
        ((MainActivity) context).storageEntryClick(card).onClick(view);
    }


    /**
     * Runs only for EMMC and cloud rows (view types 1 and 4). With exactly two cards, each card
     * takes half of what remains after the side margins, two gaps and the divider. For example, a
     * 1080 screen with margin 16, gap 8 and divider 24 gives (1080 - 32 - 16 - 24) / 2 = 504.
     * Otherwise the fixed kk_other_top_item_width is used. items.size() counts cards only, not the
     * add-device slot.
     */
    private synchronized void resizeItemWidth(View itemView){
        int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.kk_other_top_item_width);
        if (items.size() == 2 && screenWidth != 0 && context != null) {
            itemWidth = (screenWidth - 2 * context.getResources().getDimensionPixelOffset(R.dimen.kk_other_list_margin_side) - 2 * itemView.getResources().getDimensionPixelOffset(R.dimen.kk_other_top_item_gap) - context.getResources().getDimensionPixelOffset(R.dimen.kk_other_divider_icon_width)) / 2;
        }

        // The view was inflated with the RecyclerView as parent in onCreateViewHolder, which gives
        // it RecyclerView.LayoutParams, so this cast holds.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.width = itemWidth;
        itemView.setLayoutParams(params);
    }

    private void onSearchClick(StorageCard card, View view) {
        if (readOnly) return;
        ((MainActivity) context).storageEntryClick(card).onClick(view);
    }

    /**
     * The CTA gate runs before the readOnly check, so a blocked tap still shows the toast in
     * read-only mode. The toast formats cta_disable with the text currently shown in the holder's
     * subtitle view. The pref defaults to true, so only an explicit false blocks the tap.
     */
    private void onCloudClick(CloudViewHolder cloudViewHolder, View view) {
        if (FeatureFlags.isCtaMode() && !LatestPrefs.getBoolean2(this.context, "cta_cloud_allow", true)) {
            ToastUtil.showToastMessage(this.context, context.getResources().getString(R.string.cta_disable, cloudViewHolder.subtitle.getText()));
            return;
        }
        if (readOnly) return;
        // Navigation.findNavController walks up from the tapped view, so this works only while the
        // list sits inside a navigation host.
        Navigation.findNavController(view).navigate(R.id.cloudDiskFragment);
    }

    private void onRemoteDeviceClick(StorageCard card, View view) {
        if (readOnly) return;
        // The offline check applies only when AppGlobals.initialFlag is set. Otherwise an
        // offline device is still opened.
        if (AppGlobals.initialFlag && !card.getDeviceInfo().getOnlineStatus()) {
            ToastUtil.showToast(context, R.string.device_is_not_available);
        } else {
            ((MainActivity) context).storageEntryClick(card).onClick(view);
        }
    }

    /**
     * The entry event is logged before the readOnly check, so taps are tracked even when nothing
     * opens. With AppGlobals.initialFlag set, the flow goes through ScUtils.launchFeature(3);
     * otherwise BindDeviceActivity is started.
     */
    private void onAddDeviceClick(View view) {
        if (FeatureFlags.isCtaMode() && !LatestPrefs.getBoolean2(this.context, "cta_add_device_allow", true)) {
            ToastUtil.showToastMessage(this.context, this.context.getResources().getString(R.string.cta_disable, context.getResources().getString(R.string.device_add)));
            return;
        }
        TrackEvents.INSTANCE.logTwo("Device_Connect_Entry", "main");
        if (readOnly) return;
        if (AppGlobals.initialFlag) {
            ScUtils.launchFeature(3);
        } else {
            Intent intent = new Intent(context, BindDeviceActivity.class);
            ((MainActivity) context).startActivity(intent);
        }
    }

    private void onTfCardClick(StorageCard card, View view) {
        if (readOnly) return;
        ((MainActivity) context).storageEntryClick(card).onClick(view);
    }

    /**
     * Drops every OTG card. The list is re-sorted even when nothing matched, but observers are
     * notified only if at least one card was removed.
     */
    public synchronized void removeOtgStorages() {
        boolean hasRemoved = false;
        for (Iterator<StorageCard> iterator = items.iterator(); iterator.hasNext(); ) {
            StorageCard item = iterator.next();
            if (item.getStorageType() == StorageType.OTG) {
                iterator.remove();
                hasRemoved = true;
            }
        }
        sortItems();
        if (hasRemoved) {
            notifyDataSetChanged();
        }
    }

    /**
     * Follows the same pattern as removeOtgStorages, for TFCARD cards.
     */
    public synchronized void removeTfCardStorages() {
        boolean hasRemoved = false;
        for (Iterator<StorageCard> iterator = items.iterator(); iterator.hasNext(); ) {
            StorageCard item = iterator.next();
            if (item.getStorageType() == StorageType.TFCARD) {
                iterator.remove();
                hasRemoved = true;
            }
        }
        sortItems();
        if (hasRemoved) {
            notifyDataSetChanged();
        }
    }

    /**
     * Position items.size(), the add-device slot, gets null from getItem and therefore type 6. A
     * card whose type is none of the five listed also gets 6 and is bound as an add-device row.
     */
    @Override
    public int getItemViewType(int position) {
        StorageCard storageCard = getItem(position);
        if (storageCard != null) {
            StorageType storageType = storageCard.getStorageType();
            if (storageType == StorageType.EMMC) {
                return 1;
            }
            if (storageType == StorageType.CLOUD_DISK) {
                return 4;
            }
            if (storageType == StorageType.REMOTE_DEVICE) {
                return 5;
            }
            if (storageType == StorageType.OTG) {
                return 2;
            }
            if (storageType == StorageType.TFCARD) {
                return 3;
            }
        }
        return 6;
    }

    /**
     * In CTA mode the card is dropped and nothing is notified. addItem and appendItem add without
     * this check.
     */
    @SuppressLint("NotifyDataSetChanged")
    synchronized public void addItemIfAllowed(StorageCard card) {
        if (!FeatureFlags.isCtaMode()) {
            items.add(card);
            sortItems();
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    synchronized public void addItem(StorageCard card) {
        items.add(card);
        sortItems();
        notifyDataSetChanged();
    }


    /**
     * A null or empty list returns before any sort or notify, so no full rebind is triggered for
     * nothing.
     */
    synchronized public void addItems(List<StorageCard> newItems) {
        if (newItems == null || newItems.size() <= 0) return;
        items.addAll(newItems);
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the remote-device cards from deviceList. All existing REMOTE_DEVICE cards are
     * removed first. Each incoming device is then either merged into a card already in the list
     * with the same DeRegId, or added as a new card. In CTA mode the list is left untouched.
     */
    @SuppressLint("NotifyDataSetChanged")
    synchronized public void updateRemoteDevices(List<DeviceInfo> deviceList) {
        if (FeatureFlags.isCtaMode()) {
            return;
        }
        for (Iterator<StorageCard> iterator = items.iterator(); iterator.hasNext(); ) {
            StorageCard item = iterator.next();
            if (item.getStorageType() == StorageType.REMOTE_DEVICE) {
                iterator.remove();
            }
        }
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfo deviceInfo = deviceList.get(i);
                boolean found = false;
                // The search covers cards already added in this call as well as non-remote cards
                // that carry a DeviceInfo. If deviceList holds two entries with DeRegId "A", the
                // first becomes a card and the second only copies its image URL and online status
                // into that card. A match updates the card in place instead of adding one.
                for (int j = 0; j < items.size(); j++) {
                    DeviceInfo oldInfo = items.get(j).getDeviceInfo();
                    if (oldInfo != null && deviceInfo.getDeRegId().equals(oldInfo.getDeRegId())) {
                        oldInfo.setImageUrl(deviceInfo.getImageUrl());
                        oldInfo.setOnlineStatus(deviceInfo.getOnlineStatus());
                        found = true;
                        break;
                    }
                }
                // The last constructor argument is 5 for an online device and 6 for an offline
                // one; otherwise the two cards are built the same way.
                if (!found) {
                    if (deviceInfo.getOnlineStatus()) {
                        items.add(new StorageCard("", StorageType.REMOTE_DEVICE, deviceInfo, 0, 5));
                    } else {
                        items.add(new StorageCard("", StorageType.REMOTE_DEVICE, deviceInfo, 0, 6));
                    }
                }
            }
        }
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * List.sort is stable, so cards with equal getSort values keep their insertion order.
     */
    public void sortItems() {
        items.sort(Comparator.comparingInt(StorageCard::getSort));
    }

    /**
     * Each branch's cast relies on getItemViewType returning the same type that onCreateViewHolder
     * used to build this holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        StorageCard storageCard = getItem(position);
        switch (getItemViewType(position)) {
            // EMMC rows are bound only when the card carries DeviceInfo. The device name, not the
            // storage info, becomes the title.
            case 1:
                resizeItemWidth(viewHolder.itemView);
                EmmcViewHolder emmcViewHolder = (EmmcViewHolder) viewHolder;
                DeviceInfo deviceInfo = storageCard.getDeviceInfo();
                if (deviceInfo != null) {
                    emmcViewHolder.title.setText(deviceInfo.getDeviceName());
                    emmcViewHolder.subtitle.setText(storageCard.getStorageInfo());
                    emmcViewHolder.root.setOnClickListener(v -> onSearchClick(storageCard, v));
                    emmcViewHolder.root.setBackground(getItemBackground(position));
                    return;
                }
                return;
            case 2:
                OtgViewHolder otgViewHolder = (OtgViewHolder) viewHolder;
                otgViewHolder.title.setText(storageCard.getStorageInfo());
                otgViewHolder.subtitle.setText(context.getResources().getString(R.string.usb_device) + storageCard.getIndex() + "1");
                otgViewHolder.root.setOnClickListener(v -> openOtgStorage(storageCard, v));
                otgViewHolder.root.setBackground(getItemBackground(position));
                return;
            case 3:
                TfCardViewHolder tfCardViewHolder = (TfCardViewHolder) viewHolder;
                tfCardViewHolder.label.setText(storageCard.getStorageInfo());
                tfCardViewHolder.root.setOnClickListener(v -> onTfCardClick(storageCard, v));
                tfCardViewHolder.root.setBackground(getItemBackground(position));
                return;
            case 4:
                resizeItemWidth(viewHolder.itemView);
                CloudViewHolder cloudViewHolder = (CloudViewHolder) viewHolder;
                // When the CTA cloud pref is switched off, the title falls back to the generic
                // cloud_disk string instead of the card's storage info. The subtitle depends only
                // on LsfWrapper.isLoggedIn.
                if (FeatureFlags.isCtaMode() && !LatestPrefs.getBoolean2(this.context, "cta_cloud_allow", true)) {
                    cloudViewHolder.title.setText(context.getResources().getString(R.string.cloud_disk));
                } else {
                    cloudViewHolder.title.setText(storageCard.getStorageInfo());
                }
                if (LsfWrapper.isLoggedIn()) {
                    cloudViewHolder.subtitle.setText(context.getResources().getString(R.string.files_in_cloud));
                } else {
                    cloudViewHolder.subtitle.setText(context.getResources().getString(R.string.not_sign_in));
                }
                cloudViewHolder.root.setOnClickListener(v -> onCloudClick(cloudViewHolder, v));
                cloudViewHolder.root.setBackground(getItemBackground(position));
                return;
            case 5:
                DeviceInfo deviceInfo2 = storageCard.getDeviceInfo();
                if (deviceInfo2 != null) {
                    RemoteDeviceViewHolder remoteDeviceViewHolder = (RemoteDeviceViewHolder) viewHolder;
                    if (deviceInfo2.getDeviceType() != 36) {
                        remoteDeviceViewHolder.name.setText(deviceInfo2.getDeviceName());
                    } else {
                        remoteDeviceViewHolder.name.setText(context.getString(R.string.this_device));
                    }
                    // The first matching check wins, so a device reporting both isPc and isPhone
                    // gets the PC icon. A device that matches none of the checks gets the mobile
                    // icon.
                    if (deviceInfo2.isPc()) {
                        remoteDeviceViewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pc));
                    } else if (deviceInfo2.isPhone()) {
                        remoteDeviceViewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile));
                    } else if (deviceInfo2.isPad()) {
                        remoteDeviceViewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pad));
                    } else if (deviceInfo2.isProjector()) {
                        remoteDeviceViewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_projector));
                    } else {
                        remoteDeviceViewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mobile));
                    }
                    remoteDeviceViewHolder.root.setBackground(getItemBackground(position));
                    // The status icon, text and colour all come from getOnlineStatus at bind time.
                    // A change shows only after the adapter is notified, as updateRemoteDevices
                    // does.
                    if (deviceInfo2.getOnlineStatus()) {
                        remoteDeviceViewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_connected));
                        remoteDeviceViewHolder.statusText.setText(context.getString(R.string.device_connected));
                        remoteDeviceViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.ldfs_connect_online_color));
                    } else {
                        remoteDeviceViewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_disconnected));
                        remoteDeviceViewHolder.statusText.setText(context.getString(R.string.device_disconnected));
                        remoteDeviceViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.ldfs_connect_offline_color));
                    }
                    remoteDeviceViewHolder.root.setOnClickListener(v -> onRemoteDeviceClick(storageCard, v));
                    return;
                }
                return;
            // For the trailing slot, storageCard is null. This branch never reads it.
            case 6:
                ((AddDeviceViewHolder) viewHolder).root.setOnClickListener(v -> onAddDeviceClick(v));
                return;
            default:
                return;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types must match getItemViewType: 1 EMMC, 2 OTG, 3 TF card, 4 cloud, 5 remote
        // device, 6 add device. Any other value falls back to the EMMC layout.
        switch (viewType) {
            case 1:
                return new EmmcViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_emmc_storage_item, parent, false));
            case 2:
                return new OtgViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_otg_info_item, parent, false));
            case 3:
                return new TfCardViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_tf_card_info_item, parent, false));
            case 4:
                return new CloudViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_cloud_storage_item, parent, false));
            case 5:
                return new RemoteDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_mirror_device_item, parent, false));
            case 6:
                return new AddDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_add_device_item, parent, false));
            default:
                return new EmmcViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_emmc_storage_item, parent, false));
        }
    }

    /**
     * In CTA mode there is no add-device row. For example, three cards give a count of 4, and
     * position 3 then binds the add-device holder.
     */
    @Override
    public synchronized int getItemCount() {
        if (FeatureFlags.isCtaMode()) {
            return items.size();
        }
        // one extra slot for the add-device item
        return items.size() + 1;
    }

    public synchronized void appendItem(StorageCard newItem) {
        items.add(newItem);
        sortItems();
        notifyDataSetChanged();
    }


    /**
     * Only the first CLOUD_DISK card is changed. When logged out, the given name is ignored and
     * the not_logged_in string is stored instead. With no cloud card the method does nothing, not
     * even notify.
     */
    public synchronized void updateCloudDiskName(String name) {
        for (int i = 0; i < items.size(); i++) {
            StorageCard item = items.get(i);
            if (item.getStorageType() != StorageType.CLOUD_DISK) {
                continue;
            }
            if (LsfWrapper.isLoggedIn()) {
                item.setStorageInfo(name);
            } else {
                item.setStorageInfo(context.getString(R.string.not_logged_in));
            }
            sortItems();
            notifyDataSetChanged();
            break;
        }
    }


    /**
     * Changes only the first EMMC card, and only when its info is empty or differs ignoring case.
     * A stored "Phone" and a new "phone" leave the list as it is with no notify, while "Tablet"
     * replaces it.
     */
    @SuppressLint("NotifyDataSetChanged")
    synchronized public void updateEmmcName(String name) {
        for (int i = 0; i < items.size(); i++) {
            StorageCard item = items.get(i);
            String itemName = item.getStorageInfo();
            if (item.getStorageType() != StorageType.EMMC) {
                continue;
            }

            if (TextUtils.isEmpty(itemName) || !itemName.equalsIgnoreCase(name)) {
                item.setStorageInfo(name);
                sortItems();
                notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * Cycles three backgrounds by position: 0 and 3 get bg_more_item1, 1 and 4 get bg_more_item2,
     * and 2 and 5 get bg_more_item3. Positions shift after each sort, so a card's background can
     * change when other cards are added or removed.
     */
    public Drawable getItemBackground(int viewPosition) {
        if (viewPosition % 3 == 1) {
            return context.getResources().getDrawable(R.drawable.bg_more_item2);
        }
        if (viewPosition % 3 == 2) {
            return context.getResources().getDrawable(R.drawable.bg_more_item3);
        }
        return context.getResources().getDrawable(R.drawable.bg_more_item1);
    }

    /**
     * Returns null for any index outside the list instead of throwing; this is how the trailing
     * add-device position is recognised.
     */
    public synchronized StorageCard getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * Returns the live list, not a copy. Changes made through it bypass the synchronized methods,
     * sortItems and notifyDataSetChanged.
     */
    public List<StorageCard> getItems() {
        return items;
    }
}
