package com.alvonor.smartconnect.plugin;

/**
 * Answer to one ISmartConnectIotRemoteAIApi.callAiCapabilityFunction request.
 */
interface IResultCallback {
    void onResultCallback(long requestId, int aiPluginId, String input, String result);
}
