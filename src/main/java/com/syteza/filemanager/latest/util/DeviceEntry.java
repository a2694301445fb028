/*
 * Shows storage locations as a horizontal strip of StorageCard tiles driven by one
 * DevicesInfoAdapter. Setup always adds the internal storage card, then offers a cloud-disk card
 * that the adapter may accept or reject. OTG, TF-card and remote-device cards are added or removed
 * later through the public methods, each of which delegates to the adapter. setActionMode switches
 * the adapter to read-only, and scroll-state changes are forwarded to the GestureRecyclerView's
 * listener.
 */
package com.syteza.filemanager.latest.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.syteza.filemanager.R;
import com.syteza.filemanager.StorageType;
import com.syteza.filemanager.latest.StorageCard;
import com.syteza.filemanager.latest.adapter.DevicesInfoAdapter;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceEntry extends LinearLayout {

    public interface ScrollListener {
        void onScrollingChanged(boolean scrolling);
    }
    private Context context;
    private GestureRecyclerView recyclerView;
    private DevicesInfoAdapter adapter;

    private StorageCard createCloudDiskStorage() {
        // The DeviceInfo is left without a name or image here.
        DeviceInfo deviceInfo = new DeviceInfo();
        return new StorageCard("", StorageType.CLOUD_DISK, deviceInfo, 0, 4);
    }

    private StorageCard createEmmcStorage() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(this.context.getResources().getString(R.string.emmc_name));
        // Only when the brand check passes does the card get a device image path. Otherwise the
        // DeviceInfo has a name but no image.
        if(DeviceInfoUtils.isLenovoBrand()) {
            deviceInfo.setImageUrl("system/etc/deviceinfo/device_image.png");
        }
        return new StorageCard("", StorageType.EMMC, deviceInfo, 0, 1);
    }

    private void init(Context context) {
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.resume_devices_info, this, true);
        recyclerView = (GestureRecyclerView) findViewById(R.id.rv_all_folder);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new DevicesInfoAdapter(context);
        // The internal card is added before the cloud-disk card is offered, and before any card
        // added through the public methods.
        adapter.addItem(createEmmcStorage());
        adapter.addItemIfAllowed(createCloudDiskStorage());
        recyclerView.setAdapter(adapter);
    }

    public void addOtgCards(ArrayList<StorageCard> storageCards) {
        adapter.addItems(storageCards);
    }

    public void setDevices(ArrayList<DeviceInfo> deviceInfos) {
        // Remote devices are handed over as DeviceInfo, so the adapter builds their cards.
        adapter.updateRemoteDevices(deviceInfos);
    }

    public void addTfCard(StorageCard storageCard) {
        adapter.appendItem(storageCard);
    }

    /**
     * Shows the text (the cloud capacity) on the cloud-disk card; while logged out,
     * updateCloudDiskName shows "not logged in" instead.
     */
    public void setCloudCapacity(String name) {
        adapter.updateCloudDiskName(name);
    }

    public void setLocalCapacity(String name) {
        adapter.updateEmmcName(name);
    }

    public List<StorageCard> getStorages() {
        return adapter.getItems();
    }

    /**
     * Removes the OTG storage cards from the adapter.
     */
    public void clearOtgCards() {
        adapter.removeOtgStorages();
    }

    /**
     * Removes the TF card storage cards from the adapter.
     */
    public void clearTfCard() {
        adapter.removeTfCardStorages();
    }

    public void setActionMode(boolean isActionMode) {
        // Entering action mode calls setReadOnly(true), and leaving it calls setReadOnly(false).
        adapter.setReadOnly(isActionMode);
    }

    public void setScrollListener(ScrollListener listener) {
        this.recyclerView.setScrollListener(listener);
    }


    /**
     * All three constructors only pass attrs and defStyleAttr on to LinearLayout, then run the
     * same init.
     */
    public DeviceEntry(Context context) {
        super(context);
        init(context);
    }
    public DeviceEntry(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceEntry(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
