package com.alvonor.smartconnect.plugin;

/**
 * Messages from a remote device to the service id this listener was added for.
 */
interface IRecvMsgListener {
    void receiveMsg(int fromServiceId, int toServiceId, String deviceId, String data);
}
