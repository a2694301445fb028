/*
 * Lazily built singleton that holds the application Context from ContextUtil, a
 * LenovoId.LenovoIdImpl, and a replaceable LenovoPsService that starts as LsfService4_2_1. init()
 * creates it on first call under a class lock and returns the same instance afterwards.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.resources.LenovoId;

public final class LcpConfigHub {
    private static LcpConfigHub instance = null;
    private boolean inited = false;
    private Context context;
    private LenovoPsService lenovoPsService;
    private LenovoId lenovoId;

    private LcpConfigHub() {
        lenovoId = new LenovoId.LenovoIdImpl();
        context = ContextUtil.getContext();
        // A null context throws AssertionError before inited is set, so instance keeps its
        // previous value and the next init() tries again.
        if (context == null) {
            throw new AssertionError();
        }
        inited = true;

            this.lenovoPsService = new LsfService4_2_1();

    }

    public Context getContext() {
        return context;
    }

    public LenovoPsService getLenovoPsService() {
        return lenovoPsService;
    }

    public void setLenovoPsService(LenovoPsService lenovoPsService) {
        this.lenovoPsService = lenovoPsService;
    }
    public LenovoId getLenovoId() {
        return lenovoId;
    }

    public static LcpConfigHub init() {
        if (instance == null || !instance.inited) {
            synchronized (LcpConfigHub.class) {
                if (instance == null || !instance.inited) {
                    instance = new LcpConfigHub();
                }
            }
        }
        return instance;
    }
}
