package com.alvonor.smartconnect.plugin.bean;

parcelable PluginRemoteClient;
