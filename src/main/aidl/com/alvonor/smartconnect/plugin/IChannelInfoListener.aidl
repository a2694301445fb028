package com.alvonor.smartconnect.plugin;

import com.alvonor.smartconnect.plugin.bean.ChannelInfo;

/**
 * Connection-channel events of the Smart Connect host.
 */
interface IChannelInfoListener {
    void onChannelAvailable(in ChannelInfo channel);

    void onChannelClose(in ChannelInfo channel);

    void onChannelInfoChanged(in List<ChannelInfo> channelList);
}
