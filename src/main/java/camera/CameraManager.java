package camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.trans.camera.CameraFacing;

import java.io.IOException;
import java.util.List;

/**
 * Opens the camera for QR scanning, runs its preview on a surface and hands single preview frames
 * to a handler. The framing rect is the square in the middle of the screen that the scanner view
 * draws; previewFramingRect is the same square in preview-frame coordinates.
 */
public final class CameraManager {
    private static final String TAG = "CameraManager";
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 1080;

    private final Context context;
    private final CameraFacing facing;
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this(context, CameraFacing.BACK);
    }

    public CameraManager(Context context, CameraFacing facing) {
        this.context = context.getApplicationContext();
        this.facing = facing;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera of the wanted facing and starts showing nothing yet; the preview begins with
     * startPreview. Throws IOException when the device has no such camera or it cannot be opened.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int cameraId = findCameraId();
            if (cameraId < 0) {
                throw new IOException("No camera facing " + facing);
            }
            Camera opened;
            try {
                opened = Camera.open(cameraId);
            } catch (RuntimeException e) {
                throw new IOException("Camera " + cameraId + " cannot be opened", e);
            }
            if (opened == null) {
                throw new IOException("Camera " + cameraId + " cannot be opened");
            }
            camera = opened;
            configure(camera);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to the handler as message what, with the frame width in arg1,
     * its height in arg2 and the YUV bytes in obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            final Point resolution = cameraResolution;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    if (handler != null && resolution != null) {
                        handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                    } else {
                        LogUtil.d(TAG, "Got preview callback, but no handler or resolution available");
                    }
                }
            });
        }
    }

    /**
     * A square of 5/8 of the shorter screen side, kept between 240 and 1080 px, centred on the
     * screen. Null until the camera has been opened.
     */
    public synchronized Rect framingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rect scaled from screen pixels to preview-frame pixels. In portrait the preview
     * frame is turned upright first (see buildLuminanceSource), so its width and height swap.
     */
    public synchronized Rect previewFramingRect() {
        if (framingRectInPreview == null) {
            Rect frame = framingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            int previewWidth = isPortrait() ? cameraResolution.y : cameraResolution.x;
            int previewHeight = isPortrait() ? cameraResolution.x : cameraResolution.y;
            Rect rect = new Rect(frame);
            rect.left = rect.left * previewWidth / screenResolution.x;
            rect.right = rect.right * previewWidth / screenResolution.x;
            rect.top = rect.top * previewHeight / screenResolution.y;
            rect.bottom = rect.bottom * previewHeight / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Wraps the luminance of a preview frame, cropped to previewFramingRect. Returns null when
     * there is no rect yet.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = previewFramingRect();
        if (rect == null) {
            return null;
        }
        if (isPortrait()) {
            // The sensor delivers landscape frames; the luma plane is turned 90 degrees clockwise
            // so it matches what the user sees.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int tmp = width;
            width = height;
            height = tmp;
            data = rotated;
        }
        if (rect.right > width || rect.bottom > height) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private int findCameraId() {
        int wanted = facing == CameraFacing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the preview size whose aspect is closest to the screen's (in landscape terms) and, on
     * a tie, the larger one; turns the display upright in portrait and asks for continuous focus.
     */
    private void configure(Camera c) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        Camera.Parameters parameters = c.getParameters();
        float screenAspect = (float) Math.max(screenResolution.x, screenResolution.y)
                / Math.max(1, Math.min(screenResolution.x, screenResolution.y));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float aspect = (float) Math.max(size.width, size.height) / Math.max(1, Math.min(size.width, size.height));
                float diff = Math.abs(aspect - screenAspect);
                if (best == null || diff < bestDiff
                        || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            c.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtil.w(TAG, "camera rejected the parameters", e);
        }
        Camera.Size previewSize = c.getParameters().getPreviewSize();
        cameraResolution = previewSize == null
                ? new Point(screenResolution.y, screenResolution.x)
                : new Point(previewSize.width, previewSize.height);
        if (isPortrait()) {
            c.setDisplayOrientation(90);
        }
    }
}
