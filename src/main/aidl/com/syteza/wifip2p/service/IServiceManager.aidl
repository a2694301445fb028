package com.syteza.wifip2p.service;

/**
 * Entry binder of the transfer app: hands out its services by id.
 */
interface IServiceManager {
    IBinder getService(int id);
}
