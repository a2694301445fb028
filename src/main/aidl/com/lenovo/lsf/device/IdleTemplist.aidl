package com.lenovo.lsf.device;

/**
 * The device's idle-whitelist service (action "com.lenovo.lsf.device.AddIdleTemplist"), as
 * LanStatusReporter and PushServiceHelper call it: AddTempList keeps the package out of
 * doze for the given milliseconds and answers a status code.
 */
interface IdleTemplist {
    int AddTempList(String packageName, long durationMillis);
}
