package com.lenovo.leos.cloud.lcp.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * Screenshot and blur helpers for covering a window while it shows in the recent-apps list.
 */
public class BlurUtils {

    private static final String TAG = "BlurUtils";

    /**
     * Draws the activity's decor view into a new bitmap of the same size. A view not laid out yet
     * gives a 1x1 bitmap.
     */
    public static Bitmap activityShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Blurs a copy of the source with RenderScript's intrinsic blur. The radius is clamped to the
     * 1..25 range the intrinsic accepts. Where RenderScript is not available, a box blur of the same
     * radius is used instead.
     */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius) {
        int r = Math.max(1, Math.min(25, radius));
        Bitmap input = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript renderScript = null;
        try {
            renderScript = RenderScript.create(context);
            Allocation in = Allocation.createFromBitmap(renderScript, input);
            Allocation out = Allocation.createTyped(renderScript, in.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setRadius(r);
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(input);
            return input;
        } catch (Throwable e) {
            LogUtil.d(TAG, "renderscript blur unavailable: " + e);
            return boxBlur(input, r);
        } finally {
            if (renderScript != null) {
                try {
                    renderScript.destroy();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * One horizontal and one vertical pass of a box filter over the ARGB channels.
     */
    private static Bitmap boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                tmp[y * w + x] = average(pixels, y * w, 1, x, w, radius);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = average(tmp, x, w, y, h, radius);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int average(int[] src, int base, int step, int pos, int length, int radius) {
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        int from = Math.max(0, pos - radius);
        int to = Math.min(length - 1, pos + radius);
        for (int i = from; i <= to; i++) {
            int c = src[base + i * step];
            a += (c >>> 24) & 0xff;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
            count++;
        }
        return (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
    }
}
