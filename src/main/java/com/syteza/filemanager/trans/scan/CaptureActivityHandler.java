package com.syteza.filemanager.trans.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;

import camera.CameraManager;

/**
 * The capture screen's handler on the main thread: it starts the decode thread and the preview,
 * asks for one frame at a time and passes a decoded result back to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    private static final String TAG = "CaptureActivityHandler";

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final PTCaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;

    public CaptureActivityHandler(PTCaptureActivity activity, CameraManager cameraManager, ResultPointCallback resultPointCallback) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.decodeThread = new DecodeThread(activity, null, null, null, resultPointCallback);
        this.decodeThread.start();
        this.state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                byte[] compressed = bundle.getByteArray("barcode_bitmap");
                if (compressed != null) {
                    barcode = BitmapFactory.decodeByteArray(compressed, 0, compressed.length, null);
                }
                scaleFactor = bundle.getFloat("barcode_scaled_factor", 1.0f);
            }
            activity.handleDecode((Result) message.obj, barcode, scaleFactor);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: ask for the next one.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread; waits at most half a second for the thread.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "interrupted while waiting for the decode thread");
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * After a result has been handled, scanning starts again with a fresh viewfinder.
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }
}
