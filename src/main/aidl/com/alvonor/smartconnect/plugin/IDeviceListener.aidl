package com.alvonor.smartconnect.plugin;

import com.alvonor.smartconnect.plugin.bean.PluginRemoteClient;

/**
 * Paired-device events of the Smart Connect host.
 */
interface IDeviceListener {
    void onPaired(in PluginRemoteClient device);

    void onUnPair(in PluginRemoteClient device);

    void onDeviceListChanged(in List<PluginRemoteClient> deviceList);
}
