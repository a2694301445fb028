/*
 * Implements the push contract as a thin adapter that forwards every call, with the caller's
 * Context and callback, to UpsPushManager. A lazily built process-wide singleton is the entry
 * point. The forwarded calls depend on no state held here, since each method fetches the manager
 * again from the Context it was given.
 */
package com.lenovo.upspushsdk.api;

import android.content.Context;

import ups.push.UpsPushManager;

public class UpsPushApi implements IUpsPushApi {
    private volatile static UpsPushApi instance = null;
    private Context mCtx;

    private UpsPushApi(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; only the first
     * caller's Context is stored, and Context arguments from later calls are ignored here.
     */
    public static IUpsPushApi getInstance(Context ctx) {
        if (instance == null) {
            synchronized (UpsPushApi.class) {
                if (instance == null) {
                    instance = new UpsPushApi(ctx);
                }
            }
        }
        return instance;
    }

    @Override
    public String getAppToken(Context context) {
        return UpsPushManager.getInstance(context).getToken(context);
    }

    @Override
    public void registerToken(Context context, String clientID, String secretKey,
                              String clientToken, UPSRegisterCallBack callBack) {
        UpsPushManager.getInstance(context).register(context , clientID,secretKey,clientToken,callBack);

    }

    @Override
    public void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        UpsPushManager.getInstance(context).unregister(context,callBack);
    }

    @Override
    public void turnOnPush(Context context, UPSTurnCallBack callBack) {
        UpsPushManager.getInstance(context).turnOnPush(context,callBack);

    }

    @Override
    public void turnOffPush(Context context, UPSTurnCallBack callBack) {
        UpsPushManager.getInstance(context).turnOffPush(context,callBack);
    }
}
