package com.alvonor.smartconnect.plugin;

import com.alvonor.smartconnect.plugin.IAiCapabilityChangedCallback;
import com.alvonor.smartconnect.plugin.IResultCallback;

/**
 * AI capabilities that this app offers to the Smart Connect host (SmartConnectService).
 */
interface ISmartConnectIotRemoteAIApi {
    void addAiCapabilityChangeCallback(IAiCapabilityChangedCallback callback);

    void callAiCapabilityFunction(long requestId, int aiPluginId, String sessionId, String input, IResultCallback callback);

    String getAiCapabilityInfo();
}
