package com.alvonor.smartconnect.plugin;

/**
 * Handed to ISmartConnectIotRemoteAIApi.addAiCapabilityChangeCallback; the app only accepts it.
 */
interface IAiCapabilityChangedCallback {
}
