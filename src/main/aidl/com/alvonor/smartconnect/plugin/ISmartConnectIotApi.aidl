package com.alvonor.smartconnect.plugin;

import com.alvonor.smartconnect.plugin.IChannelInfoListener;
import com.alvonor.smartconnect.plugin.IDeviceListener;
import com.alvonor.smartconnect.plugin.IRecvMsgListener;
import com.alvonor.smartconnect.plugin.bean.ChannelInfo;
import com.alvonor.smartconnect.plugin.bean.LocalDeviceInfo;
import com.alvonor.smartconnect.plugin.bean.PluginRemoteClient;

/**
 * Main binder of the Smart Connect host (action com.alvonor.smartconnect.HOST_MAIN).
 */
interface ISmartConnectIotApi {
    void addDeviceListener(IDeviceListener listener);

    void removeDeviceListener(IDeviceListener listener);

    void addChannelInfoListener(IChannelInfoListener listener);

    void removeChannelInfoListener(IChannelInfoListener listener);

    void addRecvMsgListener(int toServiceId, IRecvMsgListener listener);

    void removeRecvMsgListener(int toServiceId, IRecvMsgListener listener);

    LocalDeviceInfo getDeviceInfo();

    ChannelInfo getChannelInfo(String deviceId);

    List<PluginRemoteClient> getPairedDeviceList();

    boolean isSupported(String serviceId, int commandId);

    long sendMsg(int fromServiceId, int toServiceId, String deviceId, String data);
}
