/*
 * Runs a background thread whose own looper serves a DecodeHandler. The constructor builds the
 * hint table, and run prepares the looper, creates the handler, releases the latch and then loops.
 * getHandler waits on that latch, so a caller on another thread receives the handler only after
 * run has made it.
 */
package com.syteza.filemanager.trans.scan;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
    private final Hashtable<DecodeHintType, Object> hints;
    private final PTCaptureActivity activity;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    DecodeThread(PTCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        this.handlerInitLatch = new CountDownLatch(1);
        this.hints = new Hashtable<>(3);
        // Base hints are copied first, so the formats, character set and result-point callback put
        // below replace any of the same keys.
        if (baseHints != null) {
            this.hints.putAll(baseHints);
        }

        Vector<BarcodeFormat> formats;
        // A null or empty format list falls back to the product, one-dimensional, QR code and data
        // matrix groups combined.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            formats = decodeFormats;
        } else {
            formats = new Vector<>();
            formats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
            formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }

        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            this.hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // Hashtable rejects null values, so a null callback throws NullPointerException here.
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    // blocks until run() has created the handler
    Handler getHandler() {
        // An interrupt ends the wait early, and the call then returns the handler field as it
        // stands, which can still be null.
        try {
            this.handlerInitLatch.await();
        } catch (InterruptedException e) {
        }

        return this.handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new DecodeHandler(this.activity, this.hints);
        this.handlerInitLatch.countDown();
        Looper.loop();
        LogUtil.d("DecodeHandler", "DecodeThread run end");
    }
}
