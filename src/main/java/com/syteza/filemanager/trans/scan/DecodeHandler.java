/*
 * Decodes barcodes from camera preview frames on the decode thread's looper. A decode message
 * carries the frame bytes, with the width in arg1 and the height in arg2. The activity's camera
 * manager turns the frame into a luminance source and a ZXing reader scans it. The outcome goes
 * back to the activity's handler as decode_succeeded, with the result and a JPEG thumbnail, or as
 * decode_failed. A quit message stops the looper, which ends the thread's run loop.
 */
package com.syteza.filemanager.trans.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

final class DecodeHandler extends Handler {
    private static final String TAG;
    private final PTCaptureActivity activity;
    /**
     * One reader is reused for every frame; its hints are set once in the constructor.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    static {
        TAG = "b";
    }

    DecodeHandler(PTCaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    private void decode(byte[] data, int width, int height) {
        camera.CameraManager cameraManager = this.activity.getCameraManager();
        if (cameraManager == null) {
            // Without a camera manager no frame can be decoded, so failure is reported at once.
            this.activity.getHandler().obtainMessage(R.id.decode_failed).sendToTarget();
        } else {
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
            Result rawResult;
            if (source != null) {
                try {
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    // decodeWithState keeps the hints set earlier; a ReaderException means no code
                    // was found in this frame and becomes a null result.
                    rawResult = this.multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException e) {
                    rawResult = null;
                } finally {
                    // Reset runs after every attempt, found or not, so no reader state carries
                    // into the next frame.
                    this.multiFormatReader.reset();
                }
            } else {
                rawResult = null;
            }

            Handler handler = this.activity.getHandler();
            if (rawResult != null) {
                // With no activity handler to receive it, the result is dropped; the same holds
                // for failures.
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                    Bundle bundle = new Bundle();
                    // attach a JPEG thumbnail of the decoded frame and its scale
                    int[] pixels = source.renderThumbnail();
                    int thumbnailWidth = source.getThumbnailWidth();
                    Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    byte[] jpegBytes = out.toByteArray();
                    bundle.putByteArray("barcode_bitmap", jpegBytes);
                    // Ratio of thumbnail width to frame width; a 240-pixel-wide thumbnail of a
                    // 480-pixel-wide source gives 0.5.
                    float scaledFactor = (float) thumbnailWidth / (float) source.getWidth();
                    bundle.putFloat("barcode_scaled_factor", scaledFactor);
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else if (handler != null) {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
            }

        }
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        case R.id.decode:
            LogUtil.d(TAG, "Got decode message");

            try {
                // Any exception from decoding is caught and printed, so the looper keeps serving
                // later messages.
                this.decode((byte[]) message.obj, message.arg1, message.arg2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.quit:
            LogUtil.d(TAG, "Got quit message");
            Looper.myLooper().quit();
        }

    }
}
